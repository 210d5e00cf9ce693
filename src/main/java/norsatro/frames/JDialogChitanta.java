/*
 * Issues a cash receipt, or edits an existing one, in a Swing dialog: it collects a client,
 * series, date, currency, value and descriptive text, then hands the result to the report
 * generator for preview and finalization. A single client details panel holds every client field,
 * and setClientMode moves it between the existing-client and new-client tabs. The tabs' show and
 * hide handlers copy those shared fields into existingClient or newClient and restore them later.
 * The base constructor builds the widgets and loads series, languages and currencies; the edit
 * constructor then overwrites them from the stored receipt. saveReceipt validates the form, builds
 * the receipt and client objects and, after finalization in edit mode, adjusts the amounts
 * recorded in incasari_facturi.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.beans.Client;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Factura;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Limba;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.EditablePropertyChangeListener;
import norsatro.swingutils.JDialogMessageWithCheck;
import norsatro.swingutils.JTextAreaSb;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

public class JDialogChitanta extends JDialog {

    /**
     * Number of decimals used when rounding amounts. It is taken from the client's precizie column
     * or stored value, and is raised to 2 whenever that value is lower; for example, 0 becomes 2
     * while 4 stays 4.
     */
    int precision = 2;

    /**
     * Id of the receipt being edited. It stays -1 for a new receipt, and saveReceipt treats any
     * value above 0 as edit mode.
     */
    int incasareId = -1;
    /**
     * Receipt value as stored before editing, scaled to precision. saveReceipt compares the new
     * value against it to decide whether the linked invoice amounts must change.
     */
    BigDecimal initialValue;
    SBDatePicker datePicker;
    /**
     * While this is false, the check in checkExistingClient may redirect the user to the
     * existing-client tab.
     */
    boolean autoFillDone = false;
    /**
     * Snapshot of the client fields taken when the existing-client tab is hidden, and written back
     * when that tab is shown again.
     */
    Client existingClient;
    /**
     * Snapshot of the client fields for the new-client tab, filled on tab hide or by
     * fillFromSupplier. It is restored when the new-client tab is shown.
     */
    Client newClient;
    /**
     * True when the edited receipt is linked to more than one row in incasari_facturi. In that
     * case saveReceipt adjusts all linked rows through Common by the value difference, instead of
     * updating a single row.
     */
    boolean multipleInvoices = false;
    /**
     * Ids of the documents linked to the edited receipt, sorted ascending. They are read as
     * factura_id in the edit constructor and may be reloaded as document_achizitie_id by
     * getDocumentAchizitieId.
     */
    ArrayList<Integer> invoiceIds = null;
    /**
     * The receipt built by the last saveReceipt call; it is passed to the report generator
     * together with a full Client.
     */
    IncasarePlata incasarePlata = null;
    /**
     * Passed to the report generator: true shows its next-document button.
     */
    private boolean showNextDocButton = true;

    /**
     * The modal flag is not read; the dialog is always application-modal. The feature checks below
     * hide the language and currency controls when their feature is allowed, exactly as written.
     */
    public JDialogChitanta(java.awt.Window parent, boolean modal) {
        super(parent, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        initComponents();
        // The county suggester starts disabled. It is enabled only when the client fields become
        // editable.
        countySuggest.setEnabled(false);
        // The warning about editing documents is hidden for new receipts; the edit constructor
        // shows it.
        warningPanel.setVisible(false);

        if (Versiuni.isAllowed(Facilitate.FACTURI_EXTERNE)) {
            languageLabel.setVisible(false);
            languageCombo.setVisible(false);
        }

        if (Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
            this.currencyLabel.setVisible(false);
            this.currencyCombo.setVisible(false);
        }

        // Each tab change moves the shared client panel into the selected tab. setClientMode
        // returns early when the panel is already there, so calls from both tab listeners leave
        // the layout unchanged.
        clientTabs.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                setClientMode(clientTabs.getSelectedIndex());
            }
        });

        existingClientTab.addComponentListener(new ComponentAdapter() {

            // Before the panel leaves this tab, the current field values are kept as
            // existingClient and the fields are cleared. This stops the other tab from showing
            // them.
            @Override
            public void componentHidden(ComponentEvent e) {
                existingClient = getClientFromPanel(existingClientTab);
                Common.clearPanel(existingClientTab);
            }

            @Override
            public void componentShown(ComponentEvent e) {
                // Restores the snapshot when there is one; otherwise the fields are cleared so
                // that nothing from the new-client tab shows through.
                if (existingClient != null) {
                    fillFieldsFromClient(existingClient);
                } else {
                    Common.clearPanel(existingClientTab);
                }
            }
        });

        newClientTab.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(ComponentEvent e) {
                newClient = getClientFromPanel(newClientTab);
                Common.clearPanel(newClientTab);
            }

            @Override
            public void componentShown(ComponentEvent e) {
                // The isShowing check skips the restore when the tab is not actually on screen,
                // and the fields are cleared instead.
                if (newClient != null && newClientTab.isShowing()) {
                    fillFieldsFromClient(newClient);
                } else {
                    Common.clearPanel(newClientTab);
                }
            }
        });

        clientNameSuggest.setAlertIfNoMatch(true);
        // Loads series, languages and currencies and places the client panel. It must run before
        // the editability block below, which depends on where loadInitialData left the panel.
        loadInitialData();
        setLocationRelativeTo(parent);

        // Client fields are editable only when the panel sits in the new-client tab. In the
        // existing-client tab they stay read-only until a client is picked in loadSelectedClient.
        if (this.clientDetailsPanel.getParent() == this.newClientTab) {
            cifField.setEditable(true);
            regComField.setEditable(true);
            clientCodeField.setEditable(true);
            localityField.setEditable(true);
            countySuggest.setEnabled(true);
            addressArea.setEditable(true);
            countryField.setEditable(true);
            ibanField.setEditable(true);
            bankField.setEditable(true);
            emailField.setEditable(true);
            contactField.setEditable(true);
            phoneField.setEditable(true);
        } else {
            cifField.setEditable(false);
            regComField.setEditable(false);
            clientCodeField.setEditable(false);
            localityField.setEditable(false);
            countySuggest.setEnabled(false);
            addressArea.setEditable(false);
            countryField.setEditable(false);
            ibanField.setEditable(false);
            bankField.setEditable(false);
            emailField.setEditable(false);
            contactField.setEditable(false);
            phoneField.setEditable(false);
        }
        clientNameSuggest.getSbTextField().setName("tbClientExistent");
    }

    /**
     * Edit constructor: builds the dialog for a new receipt, then loads receipt id and overwrites
     * every control with its stored values.
     */
    public JDialogChitanta(java.awt.Window parent, int id) {
        this(parent, true);
        incasareId = id;
        // For a new receipt the new-client tab is preselected when recent receipts used new
        // clients. When editing, the existing-client tab is always shown.
        if (id <= 0) {
            if (Common.hasNewClientsInLastDocs('c')) {
                clientTabs.setSelectedIndex(1);
            }
        } else {
            clientTabs.setSelectedIndex(0);
        }

        IncasarePlata c = IncasarePlata.get(id);
        // When no receipt exists for this id, the dialog is disposed and the rest of the set-up is
        // skipped.
        if (c == null) {
            this.dispose();
            return;
        }

        try {
            // Collects the invoices this receipt pays. With an empty result, multipleInvoices
            // keeps its default of false and the list stays empty.
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT factura_id FROM incasari_facturi WHERE incasare_id=? order by factura_id asc", new Object[]{id});
            invoiceIds = new ArrayList<>();
            while (rs.next()) {
                invoiceIds.add(rs.getInt("factura_id"));
            }
            rs.close();
            if (invoiceIds.size() == 1) {
                multipleInvoices = false;
            } else if (invoiceIds.size() > 1) {
                multipleInvoices = true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        this.warningPanel.setVisible(true);
        // Precision comes from the receipt's client and is raised to at least 2, exactly as in
        // loadSelectedClient.
        precision = c.getClient().getPrecizie();
        precision = precision < 2 ? 2 : precision;
        initialValue = BigDecimal.valueOf(c.getValoare());
        // Rounds half up to the precision; for example, a stored 12.345 at precision 2 becomes
        // 12.35. saveReceipt later compares the entered value against this rounded figure.
        initialValue = initialValue.setScale(precision, RoundingMode.HALF_UP);
        BigDecimal fechivalent = BigDecimal.valueOf(c.getV_valoare_incasata());
        fechivalent = fechivalent.setScale(precision, RoundingMode.HALF_UP);
        Client cl = c.getClient();
        clientNameSuggest.setText(cl.getDenumire());
        cifField.setText(cl.getCif());
        regComField.setText(cl.getReg_com());
        clientCodeField.setText(cl.getCod_client());
        addressArea.setText(cl.getAdresa());
        localityField.setText(cl.getLocalitate());
        countySuggest.setText(cl.getJudet());
        // A null or empty stored country shows as Romania, the same default the field gets in
        // initComponents.
        countryField.setText(cl.getTara() != null && !cl.getTara().equals("") ? cl.getTara() : "Romania");
        ibanField.setText(cl.getIBAN());
        bankField.setText(cl.getBanca());
        emailField.setText(c.getClient_email());
        contactField.setText(c.getClient_pers_contact());
        phoneField.setText(c.getClient_telefon());

        // Selecting an item fires the combo's action listener, which fills the exchange rate field
        // with the current rate. The stored rate is written only at the exchangeRateField line
        // after these loops, so it wins. When no symbol matches, the selection is unchanged.
        for (int i = 0; i < currencyCombo.getItemCount(); i++) {
            if (((Moneda) currencyCombo.getItemAt(i)).getSimbol().equals(c.getMoneda())) {
                currencyCombo.setSelectedItem(currencyCombo.getItemAt(i));
            }
        }

        // Choosing a language other than RO makes onLanguageChanged overwrite the translation with
        // a placeholder. This is why the stored translation is set only after these loops.
        for (int i = 0; i < languageCombo.getItemCount(); i++) {
            if (((Limba) languageCombo.getItemAt(i)).getCodLimba().equals(c.getCod_limba())) {
                languageCombo.setSelectedItem(languageCombo.getItemAt(i));
            }
        }

        // Selecting the series makes onSeriesChanged put the next free number in the number field.
        // The stored receipt number set just after replaces it.
        for (int i = 0; i < seriesCombo.getItemCount(); i++) {
            if (((Serie) seriesCombo.getItemAt(i)).getSerie().equals(c.getSerie())) {
                seriesCombo.setSelectedItem(seriesCombo.getItemAt(i));
            }
        }

        receiptNumberField.setText(c.getNumar());
        // Double.toString formats the stored rate, so a rate of 1 is shown as 1.0 and 4.97 as
        // 4.97.
        exchangeRateField.setText(Double.valueOf(c.getCurs()).toString());
        valueField.setText(Double.valueOf(c.getValoare()).toString());
        representativeArea.setText(c.getText());
        translationArea.setText(c.getText_tradus());
        try {
            // The stored date is parsed with the ISO format used when saving. On a parse failure
            // the picker keeps today's date.
            datePicker.setDate(Common.isoDateFormat.parse(c.getData_incasare()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        observationsField.setText(c.getObservatii());

        // The series cannot change while editing, since the receipt number belongs to it. All
        // client fields become editable whichever tab is selected.
        seriesCombo.setEnabled(false);
        cifField.setEditable(true);
        regComField.setEditable(true);
        clientCodeField.setEditable(true);
        localityField.setEditable(true);
        countySuggest.setEnabled(true);
        addressArea.setEditable(true);
        countryField.setEditable(true);
        ibanField.setEditable(true);
        bankField.setEditable(true);
        emailField.setEditable(true);
        contactField.setEditable(true);
        phoneField.setEditable(true);
        nextButton.setText("Salvare date chitanta");
        this.setTitle("Editare chitanta");
        clientNameSuggest.getSbTextField().setName("tbClientExistent");
    }

    /**
     * Builds the whole widget tree: receipt details, buttons and warning in mainPanel, plus a
     * tabbed pane holding the client fields. It ends with pack, so the dialog size follows the
     * preferred sizes set here.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        receiptPanel = new JPanel();
        contentPanel = new JPanel();
        representativePanel = new JPanel();
        representativeLabel = new JLabel();
        representativeScroll = new JScrollPane();
        representativeArea = new JTextArea();
        translationPanel = new JPanel();
        translatedLabel = new JLabel();
        translationScroll = new JScrollPane();
        translationArea = new JTextArea();
        detailsPanel = new JPanel();
        dateLanguagePanel = new JPanel();
        datePanel = new JPanel();
        dateLabel = new JLabel();
        languageLabel = new JLabel();
        valueLabel = new JLabel();
        valueField = new JTextField();
        languageCombo = new JComboBox<>();
        languageMarkerPanel = new JPanel();
        seriesPanel = new JPanel();
        currencyCombo = new JComboBox<>();
        observationsLabel = new JLabel();
        seriesLabel = new JLabel();
        seriesCombo = new JComboBox<>();
        observationsField = new JTextField();
        currencyLabel = new JLabel();
        numberRatePanel = new JPanel();
        receiptNumberField = new JTextField();
        numberLabel = new JLabel();
        rateLabel = new JLabel();
        exchangeRateField = new JTextField();
        buttonsPanel = new JPanel();
        nextButton = new JButton();
        exitButton = new JButton();
        warningPanel = new JPanel();
        warningArea = new JTextArea();
        clientTabs = new JTabbedPane();
        existingClientTab = new JPanel();
        clientDetailsPanel = new JPanel();
        clientFieldsPanel = new JPanel();
        denumireLabel = new JLabel();
        cifLabel = new JLabel();
        cifField = new JTextField();
        regComLabel = new JLabel();
        regComField = new JTextField();
        clientCodeLabel = new JLabel();
        clientCodeField = new JTextField();
        newClientNameField = new JTextField();
        // Suggests client names from the clienti table, with client_id as the item id. The
        // trailing SQL fragment filters out rows marked deleted and orders names
        // case-insensitively.
        clientNameSuggest = new SBACPanel("clienti", "denumire", "client_id", " and deleted!='y' order by lower(denumire) asc");
        refreshButton = new JButton();
        netMarkerPanel = new JPanel();
        addressPanel = new JPanel();
        addressLabel = new JLabel();
        addressScroll = new JScrollPane();
        addressArea = new JTextAreaSb();
        addressArea.addPropertyChangeListener(new EditablePropertyChangeListener());
        localityLabel = new JLabel();
        localityField = new JTextField();
        // County suggestions come from valori_generale rows whose key is judet.
        countySuggest = new SBACPanel("valori_generale", "value", "id", " and key='judet'");
        countyLabel = new JLabel();
        countryLabel = new JLabel();
        // The country field suggests values already present in the tara column of clienti.
        countryField = new SBAutoSuggesterJTextField("clienti", "tara", true);
        bankPanel = new JPanel();
        ibanLabel = new JLabel();
        ibanField = new JTextField();
        bankLabel = new JLabel();
        bankField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        contactLabel = new JLabel();
        contactField = new JTextField();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        newClientTab = new JPanel();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Emitere chitanta");
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));
        mainPanel.setLayout(new GridBagLayout());

        receiptPanel.setBorder(BorderFactory.createTitledBorder("Chitanta"));
        receiptPanel.setLayout(new GridBagLayout());

        contentPanel.setLayout(new GridBagLayout());

        representativePanel.setLayout(new GridBagLayout());

        representativeLabel.setText("Reprezentand");
        representativeLabel.setPreferredSize(new Dimension(80, 14));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        representativePanel.add(representativeLabel, gridBagConstraints);

        representativeArea.setColumns(78);
        representativeArea.setLineWrap(true);
        representativeArea.setRows(3);
        // Placeholder text: unless the user replaces it, it is saved as the receipt's description.
        representativeArea.setText("Aici scrieti ce reprezinta chitanta (ex: avans excursie Grecia)");
        representativeArea.setWrapStyleWord(true);
        representativeScroll.setViewportView(representativeArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        representativePanel.add(representativeScroll, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 3.0;
        gridBagConstraints.insets = new Insets(12, 2, 0, 0);
        contentPanel.add(representativePanel, gridBagConstraints);

        translationPanel.setLayout(new GridBagLayout());

        translatedLabel.setText("Tradus");
        translatedLabel.setPreferredSize(new Dimension(80, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        translationPanel.add(translatedLabel, gridBagConstraints);

        translationArea.setColumns(78);
        translationArea.setRows(3);
        translationScroll.setViewportView(translationArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        translationPanel.add(translationScroll, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 3.0;
        gridBagConstraints.insets = new Insets(1, 2, 0, 0);
        contentPanel.add(translationPanel, gridBagConstraints);

        detailsPanel.setLayout(new GridBagLayout());

        dateLanguagePanel.setLayout(new GridBagLayout());

        datePanel.setMinimumSize(new Dimension(80, 20));
        datePanel.setPreferredSize(new Dimension(200, 20));
        datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 19, 4, 4);
        dateLanguagePanel.add(datePanel, gridBagConstraints);

        dateLabel.setText("Data");
        dateLabel.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        dateLanguagePanel.add(dateLabel, gridBagConstraints);

        languageLabel.setText("Limba");
        languageLabel.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        dateLanguagePanel.add(languageLabel, gridBagConstraints);

        valueLabel.setText("Valoare");
        valueLabel.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        dateLanguagePanel.add(valueLabel, gridBagConstraints);

        valueField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(4, 19, 4, 4);
        dateLanguagePanel.add(valueField, gridBagConstraints);

        languageCombo.setPreferredSize(new Dimension(200, 20));
        languageCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onLanguageChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 19, 4, 4);
        dateLanguagePanel.add(languageCombo, gridBagConstraints);

        // With setOpaque(false) the background colour is not painted, so this panel only reserves
        // space beside the language combo.
        languageMarkerPanel.setBackground(new Color(204, 255, 0));
        languageMarkerPanel.setOpaque(false);
        languageMarkerPanel.setPreferredSize(new Dimension(49, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 2, 4, 0);
        dateLanguagePanel.add(languageMarkerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 6, 4, 4);
        detailsPanel.add(dateLanguagePanel, gridBagConstraints);

        seriesPanel.setLayout(new GridBagLayout());

        currencyCombo.setPreferredSize(new Dimension(200, 20));
        currencyCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onCurrencyChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        seriesPanel.add(currencyCombo, gridBagConstraints);

        observationsLabel.setText("Observatii");
        observationsLabel.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(4, 27, 4, 4);
        seriesPanel.add(observationsLabel, gridBagConstraints);

        seriesLabel.setText("Serie      ");
        seriesLabel.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 27, 4, 4);
        seriesPanel.add(seriesLabel, gridBagConstraints);

        seriesCombo.setPreferredSize(new Dimension(200, 20));
        seriesCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onSeriesChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        seriesPanel.add(seriesCombo, gridBagConstraints);

        observationsField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        seriesPanel.add(observationsField, gridBagConstraints);

        currencyLabel.setText("Moneda");
        currencyLabel.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 27, 4, 4);
        seriesPanel.add(currencyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        detailsPanel.add(seriesPanel, gridBagConstraints);

        numberRatePanel.setLayout(new GridBagLayout());

        // The receipt number is read-only. onSeriesChanged, loadInitialData or the edit
        // constructor fill it from the selected series.
        receiptNumberField.setBackground(new Color(235, 235, 235));
        receiptNumberField.setEditable(false);
        receiptNumberField.setToolTipText("Nu puteti modifica aceasta valoare!");
        receiptNumberField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        numberRatePanel.add(receiptNumberField, gridBagConstraints);

        numberLabel.setText("Numar ");
        numberLabel.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        numberRatePanel.add(numberLabel, gridBagConstraints);

        rateLabel.setText("Curs");
        rateLabel.setPreferredSize(new Dimension(60, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        numberRatePanel.add(rateLabel, gridBagConstraints);

        exchangeRateField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        numberRatePanel.add(exchangeRateField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        detailsPanel.add(numberRatePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        contentPanel.add(detailsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        receiptPanel.add(contentPanel, gridBagConstraints);

        nextButton.setText("Spre finalizare chitanta");
        nextButton.setPreferredSize(new Dimension(190, 23));
        // ImageIcon with a plain path loads the file relative to the working directory. A missing
        // file leaves the button without an icon.
        nextButton.setIcon(new ImageIcon("./images/buttons/inainte.gif"));
        nextButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Validates the form and builds the receipt. The dialog closes only when the
                // report preview is finalized.
                saveReceipt(evt);
            }
        });
        buttonsPanel.add(nextButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onExit(evt);
            }
        });
        buttonsPanel.add(exitButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        receiptPanel.add(buttonsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(receiptPanel, gridBagConstraints);

        warningPanel.setBorder(BorderFactory.createTitledBorder(""));
        warningPanel.setLayout(new BoxLayout(warningPanel, BoxLayout.LINE_AXIS));

        warningArea.setColumns(20);
        warningArea.setEditable(false);
        warningArea.setForeground(new Color(255, 0, 51));
        warningArea.setLineWrap(true);
        warningArea.setRows(2);
        warningArea.setText("Aceste facilitati sunt pentru a va ajuta la corectarea unor greseli. Recomandam modificarea documentelor doar in cazul schimbarilor minore. Pentru schimbari majore va sugeram anularea.");
        warningArea.setWrapStyleWord(true);
        warningArea.setOpaque(false);
        // The warning text is only made visible by the edit constructor.
        warningPanel.add(warningArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(warningPanel, gridBagConstraints);

        // This listener repeats the work of the one added in the constructor. Both end in
        // setClientMode, which makes the second call a no-op once the panel has moved.
        clientTabs.setName("pClient");
        clientTabs.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                onTabChanged(evt);
            }
        });

        existingClientTab.setLayout(new BoxLayout(existingClientTab, BoxLayout.LINE_AXIS));

        clientDetailsPanel.setLayout(new GridBagLayout());

        clientFieldsPanel.setLayout(new GridBagLayout());

        denumireLabel.setText("Denumire");
        denumireLabel.setPreferredSize(new Dimension(67, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 7, 4, 4);
        clientFieldsPanel.add(denumireLabel, gridBagConstraints);

        cifLabel.setText("CIF/CNP");
        cifLabel.setPreferredSize(new Dimension(67, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 7, 4, 4);
        clientFieldsPanel.add(cifLabel, gridBagConstraints);

        cifField.setEditable(false);
        cifField.setMinimumSize(new Dimension(200, 20));
        cifField.setPreferredSize(new Dimension(200, 20));
        // When the CIF field loses focus, checkExistingClient may switch to the existing-client
        // tab if the entered data matches a stored client.
        cifField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onCifFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                checkExistingClient(evt);
            }
        });
        // Typing in the CIF field enables the Net button, which starts disabled.
        cifField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent evt) {
                onCifKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 16, 4, 0);
        clientFieldsPanel.add(cifField, gridBagConstraints);

        regComLabel.setText("Reg com");
        regComLabel.setPreferredSize(new Dimension(67, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 7, 4, 4);
        clientFieldsPanel.add(regComLabel, gridBagConstraints);

        regComField.setEditable(false);
        regComField.setMinimumSize(new Dimension(200, 20));
        regComField.setPreferredSize(new Dimension(200, 20));
        regComField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onRegComFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onRegComFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 16, 4, 0);
        clientFieldsPanel.add(regComField, gridBagConstraints);

        clientCodeLabel.setText("Cod client   ");
        clientCodeLabel.setPreferredSize(new Dimension(67, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 7, 4, 4);
        clientFieldsPanel.add(clientCodeLabel, gridBagConstraints);

        clientCodeField.setEditable(false);
        clientCodeField.setMinimumSize(new Dimension(200, 20));
        clientCodeField.setPreferredSize(new Dimension(200, 20));
        clientCodeField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onClientCodeFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onClientCodeFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.001;
        gridBagConstraints.insets = new Insets(4, 16, 4, 0);
        clientFieldsPanel.add(clientCodeField, gridBagConstraints);

        newClientNameField.setMinimumSize(new Dimension(200, 20));
        newClientNameField.setPreferredSize(new Dimension(200, 20));
        newClientNameField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onNewNameFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onNewNameFocusLost(evt);
            }
        });
        newClientNameField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent evt) {
                onNewNameKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 16, 4, 0);
        clientFieldsPanel.add(newClientNameField, gridBagConstraints);

        clientNameSuggest.setMaximumPopupSize(new Dimension(400, 500));
        clientNameSuggest.setPreferredSize(new Dimension(200, 20));
        // On focus gain an empty name suggester opens its list. On focus loss, the chosen client's
        // data is loaded into the fields.
        clientNameSuggest.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onClientNameFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                loadSelectedClient(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 16, 4, 0);
        clientFieldsPanel.add(clientNameSuggest, gridBagConstraints);

        // Net button: fetchClientData fills the new-client fields from an online lookup by CIF.
        // setClientMode shows it only in the new-client tab.
        refreshButton.setText("Net");
        refreshButton.setToolTipText("Preia datele de pe datefirme.ro");
        refreshButton.setEnabled(false);
        refreshButton.setIcon(new ImageIcon("./images/buttons/refresh.png"));
        refreshButton.setContentAreaFilled(false);
        refreshButton.setBorder(null);
        refreshButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        refreshButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent evt) {
                onRefreshMouseEntered(evt);
            }
        });
        refreshButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                fetchClientData(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(4, 0, 4, 4);
        clientFieldsPanel.add(refreshButton, gridBagConstraints);

        // Transparent spacer, like the one beside the language combo.
        netMarkerPanel.setBackground(new Color(204, 255, 0));
        netMarkerPanel.setOpaque(false);
        netMarkerPanel.setPreferredSize(new Dimension(49, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 2, 4, 0);
        clientFieldsPanel.add(netMarkerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        clientDetailsPanel.add(clientFieldsPanel, gridBagConstraints);

        addressPanel.setLayout(new GridBagLayout());

        addressLabel.setText("Adresa");
        addressLabel.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 30, 4, 4);
        addressPanel.add(addressLabel, gridBagConstraints);

        addressScroll.setPreferredSize(new Dimension(200, 48));

        addressArea.setEditable(false);
        addressArea.setLineWrap(true);
        addressArea.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onAddressFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onAddressFocusLost(evt);
            }
        });
        addressArea.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                onAddressKeyPressed(evt);
            }
        });
        addressScroll.setViewportView(addressArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        addressPanel.add(addressScroll, gridBagConstraints);

        localityLabel.setText("Localitate");
        localityLabel.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 30, 4, 4);
        addressPanel.add(localityLabel, gridBagConstraints);

        localityField.setEditable(false);
        localityField.setMinimumSize(new Dimension(110, 20));
        localityField.setPreferredSize(new Dimension(200, 20));
        localityField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onLocalityFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onLocalityFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        addressPanel.add(localityField, gridBagConstraints);

        countySuggest.setMaximumPopupSize(new Dimension(400, 500));
        countySuggest.setName("sbClient");
        countySuggest.setPreferredSize(new Dimension(200, 20));
        countySuggest.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onCountyFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onCountyFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        addressPanel.add(countySuggest, gridBagConstraints);

        countyLabel.setText("Judet");
        countyLabel.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 30, 4, 4);
        addressPanel.add(countyLabel, gridBagConstraints);

        countryLabel.setText("Tara");
        countryLabel.setVerticalAlignment(SwingConstants.TOP);
        countryLabel.setPreferredSize(new Dimension(65, 14));
        countryLabel.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 30, 4, 4);
        addressPanel.add(countryLabel, gridBagConstraints);

        // The country is set twice to the same default value. It appears when a client has no
        // country of its own.
        countryField.setEditable(false);
        countryField.setText("Romania");
        countryField.setMinimumSize(new Dimension(110, 20));
        countryField.setPreferredSize(new Dimension(200, 20));
        countryField.setText("Romania");
        countryField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onCountryFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onCountryFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        addressPanel.add(countryField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        clientDetailsPanel.add(addressPanel, gridBagConstraints);

        bankPanel.setLayout(new GridBagLayout());

        ibanLabel.setText("IBAN");
        ibanLabel.setPreferredSize(new Dimension(65, 14));
        ibanLabel.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        bankPanel.add(ibanLabel, gridBagConstraints);

        ibanField.setEditable(false);
        ibanField.setFont(new Font("Tahoma", Font.PLAIN, 10));
        ibanField.setMinimumSize(new Dimension(110, 20));
        ibanField.setPreferredSize(new Dimension(200, 20));
        // IBAN format is checked only on focus loss; an empty IBAN is accepted.
        ibanField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onIbanFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                validateIban(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 2);
        bankPanel.add(ibanField, gridBagConstraints);

        bankLabel.setText("Banca");
        bankLabel.setPreferredSize(new Dimension(65, 14));
        bankLabel.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        bankPanel.add(bankLabel, gridBagConstraints);

        bankField.setEditable(false);
        bankField.setMinimumSize(new Dimension(110, 20));
        bankField.setPreferredSize(new Dimension(200, 20));
        bankField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onBankFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onBankFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 2);
        bankPanel.add(bankField, gridBagConstraints);

        emailLabel.setText("E-mail");
        emailLabel.setPreferredSize(new Dimension(65, 14));
        emailLabel.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        bankPanel.add(emailLabel, gridBagConstraints);

        emailField.setEditable(false);
        emailField.setPreferredSize(new Dimension(200, 20));
        emailField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onEmailFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onEmailFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 2);
        bankPanel.add(emailField, gridBagConstraints);

        contactLabel.setText("Pers contact");
        contactLabel.setPreferredSize(new Dimension(65, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        bankPanel.add(contactLabel, gridBagConstraints);

        contactField.setEditable(false);
        contactField.setMinimumSize(new Dimension(110, 20));
        // The contact and phone fields carry component names that differ from their role. Code
        // that looks components up by name will find them under these names.
        contactField.setName("tfLocalitate");
        contactField.setPreferredSize(new Dimension(200, 20));
        contactField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onContactFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onContactFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 0, 4, 2);
        bankPanel.add(contactField, gridBagConstraints);

        phoneLabel.setText("Telefon");
        phoneLabel.setPreferredSize(new Dimension(65, 14));
        phoneLabel.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        bankPanel.add(phoneLabel, gridBagConstraints);

        phoneField.setEditable(false);
        phoneField.setName("tfEmail");
        phoneField.setPreferredSize(new Dimension(200, 20));
        phoneField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt) {
                onPhoneFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                onPhoneFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 0, 4, 2);
        bankPanel.add(phoneField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        clientDetailsPanel.add(bankPanel, gridBagConstraints);

        // The shared client panel starts inside the existing-client tab, and the new-client tab
        // starts empty. loadInitialData then moves the panel with setClientMode.
        existingClientTab.add(clientDetailsPanel);
        clientTabs.addTab("Client existent", existingClientTab);

        newClientTab.setLayout(new BoxLayout(newClientTab, BoxLayout.LINE_AXIS));
        clientTabs.addTab("Client nou", newClientTab);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(clientTabs, gridBagConstraints);

        getContentPane().add(mainPanel);

        pack();
    }

    /**
     * Closes the dialog without saving; dispose runs because the close operation is
     * DISPOSE_ON_CLOSE.
     */
    private void onExit(ActionEvent evt) {
        dispose();
    }

    /**
     * Validates the form step by step, returning early on any rejected check, then builds the
     * receipt and client objects and opens the report preview. Only a finalized preview leads to
     * database updates in edit mode and to closing the dialog.
     */
    private void saveReceipt(ActionEvent evt) {
        // Language, currency and series come from the current combo selections. Each combo must
        // have a selection, since the selected item is cast and read directly.
        String limba = ((Limba) languageCombo.getItemAt(languageCombo.getSelectedIndex())).getCodLimba();
        String mon = ((Moneda) currencyCombo.getItemAt(currencyCombo.getSelectedIndex())).getSimbol();
        int serie_id = ((Serie) seriesCombo.getItemAt(seriesCombo.getSelectedIndex())).getSerieId();
        String serie = ((Serie) seriesCombo.getItemAt(seriesCombo.getSelectedIndex())).getSerie();
        BigDecimal curs = BigDecimal.ZERO;
        // setClientMode shows the free-text name field only in the new-client tab, so its
        // visibility tells which tab the data comes from.
        boolean clientNou = newClientNameField.isVisible();
        // A name is required from whichever name control is active: the suggester for an existing
        // client, the text field for a new one.
        if ((clientNameSuggest.getText().equals("") && !clientNou)
                || (clientNou == true && newClientNameField.getText().isEmpty())) {
            Messages.showWarning(this, "Trebuie introdusa denumirea clientului!", "Atentie");
            clientNameSuggest.requestFocus();
            return;
        }

        // An empty CIF is accepted only after confirmation, and is then replaced by a dash. The
        // code treats 0 from askYesNo as the affirmative answer.
        if (cifField.getText().trim().equals("")) {
            if (Messages.askYesNo(this, "Nu ati introdus CIF-ul/CNP-ul clientului! Daca veti continua acesta va fi inlocuit pe document cu '-'.\nDoriti sa continuati?", "Atentie") != 0) {
                return;
            }
            cifField.setText("-");
        }

        // A CIF that is neither a dash nor 13 characters long passes straight through. A dash or a
        // 13-character CIF triggers the question about receipts for natural persons, and the save
        // proceeds only if the user confirms. Any other answer moves focus back to the CIF field.
        if ((!cifField.getText().equals("-") && cifField.getText().length() != 13)
                || Messages.askYesNo(this, "Emiterea de chitante catre persoane fizice este interzisa \n(cu exceptia anumitor profesii/domenii de activitate)\nsi trebuie in schimb sa utilizati o casa de marcat! \nDoriti totusi sa continuati?",
                        "Atentie") == 0) {

            // For any currency other than RON an exchange rate is required. For RON the field is
            // hidden and ignored.
            if (exchangeRateField.getText().equals("") && !mon.equals("RON")) {
                Messages.showWarning(this, "Nu exista un curs de schimb!", "Atentie");
                exchangeRateField.requestFocus();
                return;
            }

            java.util.Date data = datePicker.getDate();
            if (data == null) {
                Messages.showWarning(this, "Trebuie sa introduceti o data valida!", "Atentie");
                datePicker.requestFocus();
                return;
            }
            // The date is stored as an ISO-formatted string.
            String data_incasarii = Common.isoDateFormat.format(data);
            // maxData is the latest receipt date in the selected series, and primulNrSerie is that
            // series' first receipt number.
            Date maxData = IncasarePlata.getMaxDataIncasare(((Serie) seriesCombo.getItemAt(seriesCombo.getSelectedIndex())).getSerie());
            int primulNrSerie = Serie.findBySerieAndTip(((Serie) seriesCombo.getItemAt(seriesCombo.getSelectedIndex())).getSerie(), "c").getPrimulNumar();
            // The back-dating question appears only when the date precedes the series' last
            // receipt and the number is past the first. For example, with first number 1 and
            // current number 5, a date before the last receipt asks for confirmation; the first
            // receipt of a series never does.
            if (data.compareTo(maxData) < 0 && Integer.parseInt(receiptNumberField.getText()) > primulNrSerie) {
                if (Messages.askYesNo(this, "Incercati sa emiteti o chitanta cu o data anterioara datei cu care a fost emisa ultima chitanta din seria " + seriesCombo.getSelectedItem() + ".\nDoriti totusi sa continuati?", "Atentie") != 0) {
                    return;
                }
            }

            // Without a licence, receipts may only be dated close to the install date, as
            // Common.isDateNearInstall decides.
            if (!Common.isDateNearInstall(datePicker.getDate()) && !Common.licensed) {
                Messages.showError(this, "Pentru a putea emite documente la distanta mai mare de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
                return;
            }

            // RON uses a rate of 1. Any other currency parses the field, for example 4.97, and a
            // non-numeric rate stops the save.
            if (!mon.equals("RON")) {
                try {
                    curs = new BigDecimal(exchangeRateField.getText());
                } catch (NumberFormatException ex) {
                    Messages.showWarning(this, "Trebuie sa introduceti un curs valid!", "Atentie");
                    return;
                }
            } else {
                curs = BigDecimal.ONE;
            }

            BigDecimal valoare = BigDecimal.ZERO;
            BigDecimal v_valoare_incasata = BigDecimal.ZERO;
            try {
                // The value must parse as a decimal greater than zero; for example, 0 and -5 are
                // rejected with a warning, and abc with an error.
                valoare = new BigDecimal(valueField.getText());
                if (valoare.compareTo(BigDecimal.ZERO) <= 0) {
                    Messages.showWarning(this, "Valoarea trebuie sa fie mai mare decat 0!", "Atentie");
                    valueField.requestFocus();
                    return;
                }
            } catch (NumberFormatException ex) {
                Messages.showError(this, "Nu ati introdus o valoare valida!", "Atentie");
                valueField.requestFocus();
                return;
            }
            // The RON equivalent is the value times the rate, rounded half up to precision. For
            // example, 100 EUR at 4.9753 gives 497.5300, stored as 497.53.
            v_valoare_incasata = valoare.multiply(curs);
            v_valoare_incasata = v_valoare_incasata.setScale(precision, RoundingMode.HALF_UP);
            // The 5000 limit is checked only for receipts in RON. Above it, the user must confirm
            // before continuing.
            if ((v_valoare_incasata.compareTo(new BigDecimal(5000)) > 0) && "RON".equals(mon)) {
                if (Messages.askYesNo(this, "Valoarea unei chitante nu ar trebui sa depaseasca 5000 RON.\nDoriti sa continuati?", "Atentie") != 0) {
                    return;
                }
            }

            // O singura data se intreaba daca se activeaza registrul de casa
            Config config = new Config();
            // The flag is cleared before the question is asked, so the question appears once even
            // if the user cancels the cash register dialog that may follow.
            boolean askRegistru = config.getValue("ask_registru_casa").equals("true");
            if (askRegistru) {
                config.setValue("ask_registru_casa", "false");
                if (Messages.askYesNo(this, "<html>Doriti ca operatiunile efectuate cu numerar sa fie introduse automat intr-un <b>Registru de casa </b> "
                        + "generat de program? <br><br>Bifati <b>DA</b> pentru a activa Registrul de casa si a adauga <b>soldul initial</b>."
                        + "</html>\n"
                        + "<html>Ulterior veti putea modifica starea Registrului de casa accesand in meniu <b>Configurari generale</b></html>",
                        "Atentie") == 0) {
                    config.setValue("enable_registru_casa", "true");
                    new JDialogOperatiuniCasa(Common.getMainFrame(), true).setVisible(true);
                } else {
                    config.setValue("enable_registru_casa", "false");
                }
            }
            // Only the first IBAN id returned by Common is stored on the receipt.
            int ibans[] = Common.getIbans();
            String text = representativeArea.getText();
            String text_tr = translationArea.getText();
            Serie s = (Serie) seriesCombo.getItemAt(seriesCombo.getSelectedIndex());
            String numarChitanta = receiptNumberField.getText();
            // The print type dialog is always created. It is shown only when print preview is
            // configured, and then cancelling it aborts the save; otherwise its default print type
            // is used.
            JDialogTipPrintare tip_printare = new JDialogTipPrintare(JDialogChitanta.this, true);
            tip_printare.setLocationRelativeTo(this);
            if ((new Config()).getValue("show_print_preview").equals("true")) {
                tip_printare.setVisible(true);
                if (!tip_printare.isFinalizare()) {
                    return;
                }
            }
            int print_id = tip_printare.getTipPrint();

            String telefon = phoneField.getText();
            // Keeps digits only; for example, 0721 123-456 becomes 0721123456.
            telefon = telefon.replaceAll("[^\\d]", "");

            // Short client record stored on the receipt itself. The CIF is upper-cased with spaces
            // removed, so ro 123 becomes RO123.
            Client cl = new Client(
                    clientNou ? newClientNameField.getText() : clientNameSuggest.getText(),
                    addressArea.getText(),
                    localityField.getText(),
                    countySuggest.getText(),
                    cifField.getText().toUpperCase().replace(" ", ""),
                    precision,
                    regComField.getText()
            );

            incasarePlata = new IncasarePlata(
                    serie_id,
                    data_incasarii,
                    serie, numarChitanta,
                    mon, limba, 'y', 'n',
                    valoare.doubleValue(),
                    v_valoare_incasata.doubleValue(),
                    curs.doubleValue(),
                    Common.getLastConfiguratieId(),
                    Common.getLastFlagId(),
                    ibans[0],
                    cl,
                    text, text_tr,
                    print_id,
                    "Chitanta", observationsField.getText(),
                    emailField.getText(), contactField.getText(),
                    telefon, IncasarePlata.TIP_INCASARE);

            // Full client record for the report generator, carrying country, bank, IBAN, language
            // and currency as well. In edit mode it is flagged so that it is not saved.
            Client client = new Client(clientNou ? newClientNameField.getText() : clientNameSuggest.getText(),
                    cifField.getText().toUpperCase().replace(" ", ""),
                    regComField.getText(),
                    clientCodeField.getText(),
                    addressArea.getText(),
                    localityField.getText(),
                    countySuggest.getText(),
                    countryField.getText(),
                    bankField.getText(),
                    ibanField.getText(),
                    limba, mon, -1, 'i', 'n', precision, emailField.getText(), contactField.getText(),
                    telefon
            );

            if (clientNou) {
                cl.setClientNou(1);
            }
            // Edit mode reuses the receipt id and marks the receipt dirty. A changed value needs
            // confirmation first, because it can change the paid status of the linked invoices.
            if (incasareId > 0) {
                incasarePlata.setIncasare_id(this.incasareId);
                incasarePlata.setDirty(true);
                client.setDontSave(true);
                if (valoare.compareTo(initialValue) != 0) {
                    if (!confirmValueChange(incasareId, valoare, initialValue)) {
                        return;
                    }
                }
            }

            ReportGenerator r = new ReportGenerator(incasarePlata, client);
            r.setShowNextDocButton(this.showNextDocButton);
            r.showIncasarePreview();
            // Database reconciliation happens only after the preview is finalized. Closing the
            // preview without finalizing keeps this dialog open.
            if (r.isFinalized()) {
                try {
                    if (incasareId > 0) {
                        if (this.multipleInvoices) {
                            // For a receipt spanning several invoices only the difference is
                            // passed on. For example, an initial 100.00 and a new 80.00 report a
                            // decrease of 20.00, while 120.00 would report an increase of 20.00.
                            if (valoare.compareTo(initialValue) < 0) {
                                Common.setIncasariValChitMicsorata(incasareId, initialValue.subtract(valoare).setScale(precision, RoundingMode.HALF_UP)); ////valoarea initiala a chitantei - noua valoare
                            } else if (valoare.compareTo(initialValue) > 0) {
                                Common.setIncasariValChitMarita(incasareId, valoare.subtract(initialValue).setScale(precision, RoundingMode.HALF_UP)); ////valoarea_noua - valoarea_initiala a chitantei
                            }
                        }
                        // For a single invoice, the amount paid on it is set to the smaller of the
                        // invoice total and the receipt value. For example, a 150 invoice with a
                        // 100 receipt records 100.
                        if (!this.multipleInvoices && this.invoiceIds.size() == 1) {
                            String query = "UPDATE incasari_facturi SET val_factura = ? WHERE factura_id = ? AND incasare_id = ?";
                            Factura f = Factura.getFactura(invoiceIds.get(0));
                            if (f != null) {
                                DBAccess.fetchUidWithParams(query, new Object[]{f.getValoare_totala() > incasarePlata.getValoare() ? incasarePlata.getValoare() : f.getValoare_totala(), invoiceIds.get(0), incasareId});
                            } else {
                                // When the id is not an invoice, the links are reloaded as
                                // purchase documents. This replaces invoiceIds and may change
                                // multipleInvoices.
                                getDocumentAchizitieId();
                                DocumentAchizitie ff = DocumentAchizitie.getDocument(invoiceIds.get(0));
                                if (ff == null) {
                                    Messages.showError(this, "Nu sa putut actualiza valoare incasata pentru factura! Factura va ramane incasata cu " + initialValue, "Atentie");
                                    return;
                                }
                                BigDecimal val_chitanta = BigDecimal.valueOf(incasarePlata.getValoare());
                                BigDecimal val_factura = ff.getValoareTotala();
                                // Purchase document totals may be negative, so the absolute value
                                // is compared. The stored amount is the negated smaller one; for
                                // example, a total of -150 with a 100 receipt stores -100.
                                val_factura = val_factura.compareTo(BigDecimal.ZERO) == -1 ? val_factura.negate() : val_factura;
                                query = "UPDATE incasari_facturi SET val_factura = ? WHERE document_achizitie_id = ? AND incasare_id = ?";
                                DBAccess.fetchUidWithParams(query,
                                        new Object[]{
                                            val_factura.compareTo(val_chitanta) > 0 ? val_chitanta.negate() : val_factura.negate(),
                                            invoiceIds.get(0),
                                            this.incasareId
                                        });
                            }
                        }
                        // After any edit, the paid status of the documents linked to this receipt
                        // is recomputed.
                        Common.refreshPaidStatusByIncasare(incasareId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dispose();
                // When the report's next-document button was used, a fresh receipt dialog opens
                // over the same parent.
                if (r.isNextDocPressed()) {
                    new JDialogChitanta((java.awt.Window) getParent(), true).setVisible(true);
                }
            }
        } else {
            cifField.requestFocusInWindow();
        }
    }

    /**
     * Reloads invoiceIds from the document_achizitie_id column for the edited receipt, in
     * ascending order. With no rows the list is empty and multipleInvoices keeps its previous
     * value. SQL errors are only printed.
     */
    private void getDocumentAchizitieId() {
        try {
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT document_achizitie_id FROM incasari_facturi WHERE incasare_id=? order by document_achizitie_id asc", new Object[]{incasareId});
            invoiceIds = new ArrayList<>();
            while (rs.next()) {
                invoiceIds.add(rs.getInt("document_achizitie_id"));
            }
            rs.close();
            if (invoiceIds.size() == 1) {
                multipleInvoices = false;
            } else if (invoiceIds.size() > 1) {
                multipleInvoices = true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This and the other empty focus and key handlers below do nothing. They exist only because
     * initComponents wires every field to a named handler.
     */
    private void onCifFocusGained(FocusEvent evt) {
    }

    /**
     * Deferred with invokeLater so that it runs after the focus change has finished. It acts only
     * in the new-client tab, and only when Common reports a stored client matching the CIF, name
     * and address. The matching client becomes existingClient, and switching tabs lets the
     * existing tab's show handler fill the fields from it.
     */
    private void checkExistingClient(FocusEvent evt) {
        SwingUtilities.invokeLater(
                new Runnable() {

            @Override
            public void run() {
                if (clientTabs.getSelectedIndex() == 1) {
                    if (Common.existsClient(cifField.getText(), newClientNameField.getText(), addressArea.getText())
                            && !autoFillDone) {
                        Messages.showWarning(JDialogChitanta.this, "Clientul cu CIF-ul acesta exista deja. Datele se vor completa automat.", "Atentie");
                        Client c = Client.findClient(cifField.getText(), newClientNameField.getText(), addressArea.getText());
                        if (c != null) {
                            existingClient = c;
                        }
                        clientTabs.setSelectedComponent(existingClientTab);
                    }
                }
            }
        });
    }

    private void onCifKeyTyped(KeyEvent evt) {
        refreshButton.setEnabled(true);
    }

    private void onRegComFocusGained(FocusEvent evt) {
    }

    private void onRegComFocusLost(FocusEvent evt) {
    }

    private void onClientCodeFocusGained(FocusEvent evt) {
    }

    private void onClientCodeFocusLost(FocusEvent evt) {
    }

    private void onNewNameFocusGained(FocusEvent evt) {
    }

    private void onNewNameFocusLost(FocusEvent evt) {
    }

    private void onNewNameKeyTyped(KeyEvent evt) {
        refreshButton.setEnabled(true);
    }

    /**
     * Opens the suggestion list when the field is empty and no search is already running. This way
     * the user sees all clients at once.
     */
    private void onClientNameFocusGained(FocusEvent evt) {
        final SBACPanel sp = clientNameSuggest;
        if (!sp.getSbTextField().isWorking() && sp.getText().isEmpty()) {
            sp.getSbTextField().showSuggestions();
        }
    }

    /**
     * Loads the client picked in the suggester. An empty id, meaning no match was chosen, leaves
     * the fields untouched. The query runs by client_id, and only a found row makes the fields
     * editable and fills them.
     */
    private void loadSelectedClient(FocusEvent evt) {
        String cid = clientNameSuggest.getIdOfSelectedItem();
        if (!cid.equals("")) {
            String query = "SELECT * FROM clienti WHERE client_id = " + cid;
            int client_id = Integer.parseInt(cid);
            try {
                ResultSet rs = DBAccess.queryRows(query);
                if (rs.next()) {
                    cifField.setEditable(true);
                    regComField.setEditable(true);
                    clientCodeField.setEditable(true);
                    localityField.setEditable(true);
                    countySuggest.setEnabled(true);
                    addressArea.setEditable(true);
                    countryField.setEditable(true);
                    ibanField.setEditable(true);
                    bankField.setEditable(true);
                    emailField.setEditable(true);
                    contactField.setEditable(true);
                    phoneField.setEditable(true);
                    String cif = rs.getString("cif");
                    cifField.setText(cif);
                    regComField.setText(rs.getString("reg_com"));
                    clientCodeField.setText(rs.getString("cod_client"));
                    addressArea.setText(rs.getString("adresa"));
                    localityField.setText(rs.getString("localitate"));
                    countySuggest.setText(rs.getString("judet"));
                    countryField.setText(rs.getString("tara"));
                    bankField.setText(rs.getString("banca"));
                    ibanField.setText(rs.getString("IBAN"));
                    String lim = rs.getString("cod_limba");
                    String mon = rs.getString("moneda");
                    // Precision follows the client, with a minimum of 2, and is used for rounding
                    // in saveReceipt.
                    precision = rs.getInt("precizie");
                    precision = precision < 2 ? 2 : precision;
                    emailField.setText(rs.getString("email"));
                    contactField.setText(rs.getString("pers_contact"));
                    phoneField.setText(rs.getString("telefon"));
                    Common.getLastSerieIdForClient('c', cif);
                    // selectDefaultSerie reads the CIF just written to cifField, so this must
                    // follow the field updates above. It picks the series of the client's last
                    // receipt, which in turn updates the receipt number.
                    selectDefaultSerie();
                    valueField.requestFocus();
                    rs.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void onRefreshMouseEntered(MouseEvent evt) {
        Common.postTooltip((JComponent) evt.getSource());
    }

    /**
     * Looks up the CIF online through Common and fills the new-client fields. The lookup is
     * refused only when the CIF fails Common's check and is also not 13 characters long; for
     * example, a 13-digit personal code passes even if that check rejects it. The wait cursor is
     * restored in the finally block on every path, including early returns.
     */
    private void fetchClientData(ActionEvent evt) {
        String cif = cifField.getText();

        if (!Common.isValidCif(cif) && cif.length() != 13) {
            Messages.showWarning(this, "CIF-ul nu pare a fi valid.", "Atentie");
            return;
        }

        try {
            this.refreshButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Client c = Common.fetchClientByCif2(cif);
            if (c.getDenumire() == null || c.getDenumire().isEmpty()) {
                Messages.showWarning(this, "Preluarea datelor de pe internet nu a reusit!", "Atentie");
                return;
            }
            newClientNameField.setText(c.getDenumire());
            addressArea.setText(c.getAdresa());
            localityField.setText(c.getLocalitate());
            countySuggest.setText(c.getJudet());
            regComField.setText(c.getReg_com());
            phoneField.setText(c.getTelefon());
            // Provider 2 returns a VAT status, and the CIF prefix is matched against it: a VAT
            // payer without an RO prefix, or a non-payer with one, leads to an offer to correct
            // the CIF.
            if (c.getProvider().equals("2")) {
                if (c.getPlatitorTVA() == 'y') {
                    if (!(cif.substring(0, 2).equalsIgnoreCase("RO"))) {
                        if (Messages.askYesNo(this, "Clientul " + c.getDenumire() + " figureaza ca platitor de TVA, \n"
                                + "iar CIF-ul introdus de d-voastra nu contine atributul fiscal 'RO'!\nDoriti sa corectati CIF-ul?", "Atentie") == 0) {
                            cifField.setText("RO" + cifField.getText().trim());
                        }
                    }
                }

                if (c.getPlatitorTVA() == 'n') {
                    if (cif.substring(0, 2).equalsIgnoreCase("RO")) {
                        if (Messages.askYesNo(this, "Clientul " + c.getDenumire()
                                + " nu figureaza ca platitor de TVA, \n"
                                + "iar CIF-ul introdus de d-voastra contine atributul fiscal 'RO'!\n"
                                + "Doriti sa corectati CIF-ul?", "Atentie") == 0) {
                            // Every case variant of RO is removed anywhere in the CIF, not just at
                            // the start; for example, RO123 becomes 123.
                            cifField.setText(cifField.getText().replaceAll("RO", "").replaceAll("ro", "").replaceAll("Ro", "").replaceAll("rO", "").trim());
                        }
                    }
                }
            } else {
                // Other providers give no VAT status. A reminder is shown only when
                // show_unknown_tva is true and Common reports -1 remaining days. Ticking the box
                // turns the reminder off for the future.
                Config config = new Config();
                if ("true".equals(config.getValue("show_unknown_tva"))) {
                    if (Common.getRemainingDaysNow() == -1) {
                        String textQuestion = "Pentru clientul "
                                + c.getDenumire()
                                + " nu s-a putut determina daca este platitor de TVA sau nu. "
                                + "Va recomandam sa verificati si sa completati atributul fiscal 'RO' la CIF daca e cazul.";
                        String textCombo = "Bifati daca doriti sa nu se mai afiseze acest dialog";
                        JDialogMessageWithCheck dlg = new JDialogMessageWithCheck(JDialogChitanta.this, true, "Atentionare aducere date", textQuestion, textCombo);
                        dlg.setVisible(true);
                        if (dlg.isCheck()) {
                            config.setValue("show_unknown_tva", "false");
                        }
                    }
                }
            }
        } finally {
            this.refreshButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    private void onAddressFocusGained(FocusEvent evt) {
    }

    private void onAddressFocusLost(FocusEvent evt) {
    }

    private void onAddressKeyPressed(KeyEvent evt) {
    }

    private void onLocalityFocusGained(FocusEvent evt) {
    }

    private void onLocalityFocusLost(FocusEvent evt) {
    }

    private void onIbanFocusGained(FocusEvent evt) {
    }

    /**
     * Spaces are ignored. An empty IBAN is allowed, and an invalid one only produces a warning
     * without clearing the field.
     */
    private void validateIban(FocusEvent evt) {
        String iban = ibanField.getText();
        iban = iban.replace(" ", "");
        if (!iban.isEmpty() && !Common.isValidIban(iban)) {
            Messages.showWarning(this, "IBAN-ul introdus nu pare a fi valid!", "Atentie!");
        }
    }

    private void onCountryFocusGained(FocusEvent evt) {
    }

    private void onCountryFocusLost(FocusEvent evt) {
    }

    private void onBankFocusGained(FocusEvent evt) {
    }

    private void onBankFocusLost(FocusEvent evt) {
    }

    private void onEmailFocusGained(FocusEvent evt) {
    }

    private void onEmailFocusLost(FocusEvent evt) {
    }

    private void onTabChanged(ChangeEvent evt) {
        setClientMode(clientTabs.getSelectedIndex());
    }

    /**
     * Romanian needs no translation, so the translation row is hidden. Any other language shows it
     * and overwrites its text with a placeholder naming that language, replacing what was typed.
     */
    private void onLanguageChanged(ActionEvent evt) {
        if (((Limba) languageCombo.getItemAt(languageCombo.getSelectedIndex())).getCodLimba().equals("RO")) {
            translatedLabel.setVisible(false);
            translationScroll.setVisible(false);
        } else {
            translatedLabel.setVisible(true);
            translationScroll.setVisible(true);
            translationArea.setText("Aici scrieti ce reprezinta chitanta in limba " + ((Limba) languageCombo.getItemAt(languageCombo.getSelectedIndex())).getDenumire());
        }
    }

    /**
     * RON clears and hides the rate. Other currencies show it, prefilled with Common's rate for
     * that symbol; saveReceipt parses it later.
     */
    private void onCurrencyChanged(ActionEvent evt) {
        Moneda mon = (Moneda) currencyCombo.getItemAt(currencyCombo.getSelectedIndex());
        if (mon.getSimbol().equals("RON")) {
            exchangeRateField.setText("");
            exchangeRateField.setVisible(false);
            rateLabel.setVisible(false);
        } else {
            exchangeRateField.setVisible(true);
            rateLabel.setVisible(true);
            exchangeRateField.setText(Common.getExchangeRate(mon.getSimbol()));
        }
    }

    /**
     * Each series change proposes the next number for that series. The number field itself is
     * read-only.
     */
    private void onSeriesChanged(ActionEvent evt) {
        Serie s = (Serie) seriesCombo.getItemAt(seriesCombo.getSelectedIndex());
        receiptNumberField.setText(Common.getNrFactura(s.getSerieId()));
    }

    /**
     * Opens the county list as soon as the field gains focus.
     */
    private void onCountyFocusGained(FocusEvent evt) {
        SBAutoSuggesterJTextField jJudet = countySuggest.getSbTextField();
        jJudet.showSuggestions();
    }

    private void onCountyFocusLost(FocusEvent evt) {
    }

    private void onContactFocusGained(FocusEvent evt) {
    }

    private void onContactFocusLost(FocusEvent evt) {
    }

    private void onPhoneFocusGained(FocusEvent evt) {
    }

    private void onPhoneFocusLost(FocusEvent evt) {
    }

    // Panoul cu datele clientului este mutat intre tabul de client existent si cel de client nou
    public void setClientMode(int i) {
        // Uses the standard Swing rule that adding a component to a new container removes it from
        // the old one. The name and CIF rows also swap grid positions: in the new-client tab CIF
        // sits in the first row and the name in the second, and in the existing tab the name comes
        // first. Because getConstraints returns copies, each swap reads both constraint sets
        // before writing either.
        GridBagConstraints gbc1;
        GridBagConstraints gbc2;
        switch (i) {
            case 0: {
                // A second call for the same tab returns here without swapping rows, which keeps
                // the constraint swap from being undone.
                if (this.clientDetailsPanel.getParent() == this.existingClientTab) {
                    return;
                }
                this.existingClientTab.add(this.clientDetailsPanel);
                refreshButton.setVisible(false);
                // Coming from the new-client layout, the name field sits at row 1 and the CIF
                // field at row 0. Swapping their constraints puts CIF back at row 1 and the name
                // at row 0, where the suggester also sits.
                gbc1 = ((GridBagLayout) this.clientFieldsPanel.getLayout()).getConstraints(newClientNameField);
                gbc2 = ((GridBagLayout) this.clientFieldsPanel.getLayout()).getConstraints(cifField);
                ((GridBagLayout) this.clientFieldsPanel.getLayout()).setConstraints(cifField, gbc1);
                ((GridBagLayout) this.clientFieldsPanel.getLayout()).setConstraints(newClientNameField, gbc2);
                gbc1 = ((GridBagLayout) this.clientFieldsPanel.getLayout()).getConstraints(denumireLabel);
                gbc2 = ((GridBagLayout) this.clientFieldsPanel.getLayout()).getConstraints(cifLabel);
                ((GridBagLayout) this.clientFieldsPanel.getLayout()).setConstraints(cifLabel, gbc1);
                ((GridBagLayout) this.clientFieldsPanel.getLayout()).setConstraints(denumireLabel, gbc2);
                // Fields are locked unless a snapshot with a name and a CIF exists. When one does,
                // the fields keep their current editability.
                if (existingClient == null || (existingClient.getDenumire().isEmpty() || existingClient.getCif().isEmpty())) {
                    cifField.setEditable(false);
                    regComField.setEditable(false);
                    clientCodeField.setEditable(false);
                    localityField.setEditable(false);
                    countySuggest.setEnabled(false);
                    addressArea.setEditable(false);
                    countryField.setEditable(false);
                    ibanField.setEditable(false);
                    bankField.setEditable(false);
                    emailField.setEditable(false);
                    contactField.setEditable(false);
                    phoneField.setEditable(false);
                }
                break;
            }
            case 1: {
                if (this.clientDetailsPanel.getParent() == this.newClientTab) {
                    return;
                }
                this.newClientTab.add(this.clientDetailsPanel);
                refreshButton.setVisible(true);
                // The CIF field takes the suggester's first-row position, and the name field takes
                // the old CIF row, so the user enters the CIF first.
                gbc1 = ((GridBagLayout) this.clientFieldsPanel.getLayout()).getConstraints(clientNameSuggest);
                gbc2 = ((GridBagLayout) this.clientFieldsPanel.getLayout()).getConstraints(cifField);
                ((GridBagLayout) this.clientFieldsPanel.getLayout()).setConstraints(cifField, gbc1);
                ((GridBagLayout) this.clientFieldsPanel.getLayout()).setConstraints(newClientNameField, gbc2);
                gbc1 = ((GridBagLayout) this.clientFieldsPanel.getLayout()).getConstraints(denumireLabel);
                gbc2 = ((GridBagLayout) this.clientFieldsPanel.getLayout()).getConstraints(cifLabel);
                ((GridBagLayout) this.clientFieldsPanel.getLayout()).setConstraints(cifLabel, gbc1);
                ((GridBagLayout) this.clientFieldsPanel.getLayout()).setConstraints(denumireLabel, gbc2);
                this.clientFieldsPanel.revalidate();
                boolean clientNou = i == 1;
                newClientNameField.setVisible(clientNou);
                clientNameSuggest.setVisible(!clientNou);

                cifField.setEditable(clientNou);
                regComField.setEditable(clientNou);
                clientCodeField.setEditable(clientNou);
                localityField.setEditable(clientNou);
                countySuggest.setEnabled(clientNou);
                addressArea.setEditable(clientNou);
                countryField.setEditable(clientNou);
                ibanField.setEditable(clientNou);
                bankField.setEditable(clientNou);
                emailField.setEditable(clientNou);
                contactField.setEditable(clientNou);
                phoneField.setEditable(clientNou);
                break;
            }
        }
        // Runs for both tabs, and also for any index other than 0 and 1, which is treated as the
        // existing-client case.
        boolean clientNou = i == 1;
        newClientNameField.setVisible(clientNou);
        clientNameSuggest.setVisible(!clientNou);
    }

    /**
     * Runs once from the base constructor: it adds the date picker, loads the combos and sets the
     * initial tab. Calling setClientMode first for the new tab and then for the existing one sets
     * the row layout for both modes. It must run before the edit constructor overwrites the
     * controls.
     */
    private void loadInitialData() {
        Common.enableTabNavigation(addressArea);
        Common.enableTabNavigation(representativeArea);
        this.translatedLabel.setVisible(false);
        this.translationScroll.setVisible(false);
        // The date picker starts at today and is created here, so datePicker is null until this
        // method has run.
        java.util.Date data = new java.util.Date();
        datePicker = new SBDatePicker(data);
        datePanel.add(datePicker);

        Serie[] serii = Common.getSeries('c');
        seriesCombo.setModel(new DefaultComboBoxModel<>(serii));
        // At this point the CIF field is empty, so the query finds no receipt and the default is
        // Common's last series for receipts. If that does not select a valid id, the number comes
        // from whichever series is selected.
        int serie_id = selectDefaultSerie();
        if (serie_id < 1) {
            int index = seriesCombo.getSelectedIndex();
            serie_id = serii[index].getSerieId();
        }
        String no = Common.getNrFactura(serie_id);
        receiptNumberField.setText(no);

        Limba[] limbi = Common.getLimbi();
        languageCombo.setModel(new DefaultComboBoxModel<>(limbi));
        Moneda[] monede = Common.getMonede();
        currencyCombo.setModel(new DefaultComboBoxModel<>(monede));
        Moneda mon = (Moneda) currencyCombo.getItemAt(currencyCombo.getSelectedIndex());
        // Same visibility rule as onCurrencyChanged, applied to the first currency in the list.
        if (mon.getSimbol().equals("RON")) {
            exchangeRateField.setVisible(false);
            rateLabel.setVisible(false);
            exchangeRateField.setText("");
        } else {
            exchangeRateField.setVisible(true);
            rateLabel.setVisible(true);
            exchangeRateField.setText(Common.getExchangeRate(mon.getSimbol()));
        }

        setClientMode(1);
        setClientMode(0);

        // When no clients exist at all, the existing-client tab is disabled and the new-client tab
        // is forced.
        if (Common.hasNewClientsInLastDocs('c')) {
            clientTabs.setSelectedIndex(1);
        }
        if (!Common.hasClienti()) {
            clientTabs.setSelectedIndex(1);
            clientTabs.setEnabledAt(0, false);
        }
        clientNameSuggest.setAlertIfNoMatch(true);

        KeyListener kl = new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                // keyTyped fires before the typed character reaches the field, so the lookup is
                // deferred until the field's text includes it.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        fillBankFromIban(e.getSource());
                    }
                });
            }
        };
        ibanField.addKeyListener(kl);
        bankField.addKeyListener(kl);

        if (this.clientDetailsPanel.getParent() == this.newClientTab) {
            cifField.setEditable(true);
            regComField.setEditable(true);
            clientCodeField.setEditable(true);
            localityField.setEditable(true);
            countySuggest.setEnabled(true);
            addressArea.setEditable(true);
            countryField.setEditable(true);
            ibanField.setEditable(true);
            bankField.setEditable(true);
            emailField.setEditable(true);
            contactField.setEditable(true);
            phoneField.setEditable(true);
        } else {
            cifField.setEditable(false);
            regComField.setEditable(false);
            clientCodeField.setEditable(false);
            localityField.setEditable(false);
            countySuggest.setEnabled(false);
            addressArea.setEditable(false);
            countryField.setEditable(false);
            ibanField.setEditable(false);
            bankField.setEditable(false);
            emailField.setEditable(false);
            contactField.setEditable(false);
            phoneField.setEditable(false);
        }
    }

    /**
     * Fills the bank name from the IBAN, and only when typing in the IBAN field itself. The IBAN
     * needs at least 8 characters after spaces are removed and it is upper-cased. Characters 5 to
     * 8 form the bank code looked up in banci; for example, RO12ABCD0000 gives ABCD. An unknown
     * code clears the bank field.
     */
    public void fillBankFromIban(Object source) {
        String iban = ibanField.getText().replace(" ", "");
        iban = iban.toUpperCase();
        if (source == ibanField && iban.length() > 7) {
            String banca = "";
            String swift = "";
            iban = iban.substring(4, 8);
            String query = "SELECT * FROM banci where cod = ?";
            try {
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{iban});
                if (rs.next()) {
                    banca = rs.getString("denumire");
                    swift = rs.getString("swift");
                }
                rs.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            bankField.setText(banca);
        }
    }

    /**
     * Asks for confirmation before a receipt value change that may change invoice paid status.
     * With several linked invoices it always asks; with one invoice it asks only when the value
     * decreases; with none it does not ask. A database error also counts as confirmed.
     */
    public boolean confirmValueChange(int id, BigDecimal valNoua, BigDecimal valInit) {
        try {
            ResultSet rs = DBAccess.queryRows("select count(distinct factura_id) from incasari_facturi where incasare_id=" + id);
            int ri = 0;
            if (rs.next()) {
                ri = rs.getInt(1);
            }
            rs.close();
            if (ri > 1) {
                if (Messages.askYesNo(this, "Aceasta chitanta este comuna mai multor facturi.\n"
                        + "Schimband valoarea chitantei se poate schimba statutul de 'incasata' a facturilor aferente.\nDoriti sa continuati?",
                        "Atentie ") != 0) {
                    return false;
                }
            } else if (ri == 1 && valNoua.compareTo(valInit) < 0) {
                if (Messages.askYesNo(this, "Schimband valoarea chitantei se poate schimba statutul de 'incasata' a facturii aferente\n"
                        + "Doriti sa continuati?",
                        "Atentie ") != 0) {
                    return false;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Standalone start: it switches to the current company through Common, then opens an empty
     * receipt dialog on the event thread.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogChitanta(null, true).setVisible(true);
            }
        });
    }

    /**
     * Captures the shared client fields into a new Client. The name comes from the suggester for
     * the existing tab, from the free-text field for the new tab, and is empty for any other
     * panel. Language, currency and precision are left blank or zero. It returns null only if an
     * exception is thrown.
     */
    public Client getClientFromPanel(JPanel fromPanel) {
        try {
            Client c = new Client("", cifField.getText(),
                    regComField.getText(), clientCodeField.getText(), addressArea.getText(),
                    localityField.getText(), countySuggest.getText(), countryField.getText(),
                    bankField.getText(), ibanField.getText(), "", "", 0,
                    ' ', ' ', 0, emailField.getText(),
                    contactField.getText(), phoneField.getText());
            String den = "";
            int client_id = 0;
            if (fromPanel == existingClientTab) {
                den = clientNameSuggest.getText();
            }
            if (fromPanel == newClientTab) {
                den = newClientNameField.getText();
            }
            c.setDenumire(den);
            return c;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes a client into the shared fields. The name goes to whichever name control is visible,
     * so this must be called after setClientMode has set visibility for the current tab.
     */
    public void fillFieldsFromClient(Client c) {
        try {
            if (this.clientNameSuggest.isVisible()) {
                this.clientNameSuggest.setText(c.getDenumire());
            } else {
                this.newClientNameField.setText(c.getDenumire());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cifField.setText(c.getCif());
        regComField.setText(c.getReg_com());
        clientCodeField.setText(c.getCod_client());
        addressArea.setText(c.getAdresa());
        localityField.setText(c.getLocalitate());
        countySuggest.setText(c.getJudet());
        countryField.setText(c.getTara());
        bankField.setText(c.getBanca());
        ibanField.setText(c.getIBAN());
        emailField.setText(c.getEmail());
        contactField.setText(c.getPers_contact());
        phoneField.setText(c.getTelefon());
    }

    /**
     * Selects a default series. It first tries the series of the last receipt for the CIF in the
     * field, skipping receipts marked cancelled. A result of 0 falls back to Common's last receipt
     * series. A matching combo entry is selected, which also refreshes the receipt number. The id
     * is returned even when no entry matches, and any exception yields -1.
     */
    private int selectDefaultSerie() {
        try {
            int serie_id = (int) DBAccess.queryWithHandler(
                    "select serie_id from incasari where anulata!='y' and chitanta='y' and cif_client=? order by incasare_id desc limit 1",
                    new Object[]{cifField.getText()}, new OneIntegerResultSetHandler());
            if (serie_id == 0) {
                serie_id = Common.getLastSerieId('c');
            }

            for (int i = 0; i < seriesCombo.getItemCount(); i++) {
                if (((Serie) seriesCombo.getItemAt(i)).getSerieId() == serie_id) {
                    seriesCombo.setSelectedItem(seriesCombo.getItemAt(i));
                    return serie_id;
                }
            }
            return serie_id;
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Prefills a receipt from a supplier record and locks the value, currency, date and rate
     * fields. The date is parsed with Common.dateFormat, not the ISO format used elsewhere.
     */
    public void fillFromSupplier(Furnizor f, String valoare, String data, String moneda, BigDecimal curs) {
        valueField.setText(valoare);
        for (int i = 0; i < currencyCombo.getItemCount(); i++) {
            if (((Moneda) currencyCombo.getItemAt(i)).getSimbol().equals(moneda)) {
                currencyCombo.setSelectedItem(currencyCombo.getItemAt(i));
            }
        }
        try {
            datePicker.setDate(Common.dateFormat.parse(data));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Selecting the currency above fills the rate with Common's current rate. This line then
        // replaces it with the supplier's rate.
        this.exchangeRateField.setText(curs.toString());
        valueField.setEnabled(false);
        currencyCombo.setEnabled(false);
        datePicker.setEnabled(false);
        exchangeRateField.setEnabled(false);

        // Cautam clientul existent dupa furnizor
        Client c = Client.findClient(f.getCif(), f.getDenumire(), "");
        // The tab is selected before the fields are written, so the tab show and hide handlers
        // clear or restore first and do not wipe these values. When no client matches, the
        // supplier data goes into newClient, and the new tab's show handler copies it into the
        // fields.
        if (c != null) { //clientul exista
            clientTabs.setSelectedComponent(existingClientTab);
            clientNameSuggest.setText(c.getDenumire());
            cifField.setText(c.getCif());
            regComField.setText(c.getReg_com());
            addressArea.setText(c.getAdresa());
            localityField.setText(c.getLocalitate());
            countySuggest.setText(c.getJudet());
            countryField.setText(c.getTara());
            ibanField.setText(c.getIBAN());
            bankField.setText(c.getBanca());
            emailField.setText(c.getEmail());
            phoneField.setText(c.getTelefon());
            contactField.setText(c.getPers_contact());
        } else { //clientul nu exista
            if (newClient == null) {
                newClient = new Client();
            }
            newClient.setDenumire(f.getDenumire());
            newClient.setCif(f.getCif());
            newClient.setReg_com(f.getRegCom());
            newClient.setAdresa(f.getAdresa());
            newClient.setLocalitate(f.getLocalitate());
            newClient.setJudet(f.getJudet());
            newClient.setTara(f.getTara());
            newClient.setIBAN(f.getIban());
            newClient.setBanca(f.getBanca());
            newClient.setEmail(f.getEmail());
            newClient.setTelefon(f.getTelefon());
            newClient.setPers_contact(f.getPers_contact());
            clientTabs.setSelectedComponent(newClientTab);
        }
    }

    /**
     * Must be called before saveReceipt; the value is read when the report generator is created.
     */
    public void setShowNextDocButton(boolean showNextDocButton) {
        this.showNextDocButton = showNextDocButton;
    }

    private JLabel addressLabel;
    private JLabel bankLabel;
    /**
     * Holds Moneda items; the selected symbol decides whether a rate is needed.
     */
    private JComboBox currencyCombo;
    private JLabel cifLabel;
    private JLabel currencyLabel;
    private JLabel numberLabel;
    private JPanel numberRatePanel;
    private JLabel dateLabel;
    /**
     * Holds the Serie items for receipts. It is disabled in edit mode.
     */
    private JComboBox seriesCombo;
    private JComboBox languageCombo;
    private JLabel observationsLabel;
    private JLabel phoneLabel;
    private JLabel emailLabel;
    private JLabel denumireLabel;
    private JButton exitButton;
    private JTextField observationsField;
    private JLabel localityLabel;
    private JLabel clientCodeLabel;
    private JLabel contactLabel;
    private JButton nextButton;
    private JPanel receiptPanel;
    /**
     * Free-text client name, visible only in the new-client tab; its visibility marks new-client
     * mode in saveReceipt.
     */
    private JTextField newClientNameField;
    private JLabel languageLabel;
    private JLabel countyLabel;
    private JTextField receiptNumberField;
    private JPanel mainPanel;
    private JTextField phoneField;
    private JTextField ibanField;
    private JTextField cifField;
    private JTextField bankField;
    private JTextField valueField;
    private JLabel ibanLabel;
    /**
     * Index 0 is the existing-client tab and index 1 the new-client tab, matching the cases in
     * setClientMode.
     */
    private JTabbedPane clientTabs;
    private JLabel seriesLabel;
    private JTextArea addressArea;
    private JLabel valueLabel;
    private JScrollPane representativeScroll;
    private JTextArea translationArea;
    private JScrollPane translationScroll;
    private JTextArea representativeArea;
    private JLabel representativeLabel;
    private JTextField localityField;
    private JTextArea warningArea;
    private JPanel warningPanel;
    private JScrollPane addressScroll;
    private JPanel addressPanel;
    private JLabel translatedLabel;
    private JTextField contactField;
    private JPanel detailsPanel;
    private JPanel contentPanel;
    private JLabel countryLabel;
    /**
     * County suggester, enabled and disabled together with the other client fields.
     */
    private SBACPanel countySuggest;
    private JPanel representativePanel;
    private JPanel translationPanel;
    private JLabel rateLabel;
    private JPanel newClientTab;
    private JPanel existingClientTab;
    private JTextField emailField;
    private JTextField clientCodeField;
    private JTextField countryField;
    private JTextField exchangeRateField;
    private JLabel regComLabel;
    private JPanel languageMarkerPanel;
    private JButton refreshButton;
    private JTextField regComField;
    private JPanel dateLanguagePanel;
    private JPanel netMarkerPanel;
    private JPanel datePanel;
    private JPanel bankPanel;
    /**
     * Shared client panel that holds every client field; it belongs to exactly one tab at a time.
     */
    private JPanel clientDetailsPanel;
    /**
     * Existing-client name suggester; its selected id drives loadSelectedClient.
     */
    private SBACPanel clientNameSuggest;
    private JPanel clientFieldsPanel;
    private JPanel buttonsPanel;
    private JPanel seriesPanel;
}
