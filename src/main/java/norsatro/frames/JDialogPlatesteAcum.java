/*
 * Records a payment against a supplier purchase document, or edits an existing payment, and writes
 * it to the database. The constructor loads the document and its supplier, using a document id for
 * a new payment and a payment id when editing, and sets the storno flag from document type 's'
 * before building the form. updateFormState switches the form between typing a receipt number and
 * picking an existing supplier receipt; picking applies only to a storno document paid with type
 * "Chitanta". onPayClicked validates the input, then either links the picked receipt to the storno
 * document, updates the edited payment, or inserts a new payment with its document link and
 * journal entry. Each of these runs in a client transaction, and selectedIncasareId is filled by
 * the suggester's focus handler before onPayClicked reads it.
 */
package norsatro.frames;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.swingutils.JTextAreaSb;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * Formular plata factura achizitie primita de la un furnizor
 * Genereaza un document de incasare (plata) si o tranzactie in casa
 */
public class JDialogPlatesteAcum extends JDialog {

    /**
     * It is handed to the IncasarePlata built in onPayClicked, so a new payment carries -1 and an
     * edited one its stored id. When editing, it is also the fk_id used to find the cash operation
     * and the incasare_id of the link row that gets updated.
     */
    private int incasareId = -1; //Schimbat daca se editeaza o plata existenta
    /**
     * Set only by onSerieNrFocusLost, which puts it back to -1 when the suggester's id is missing
     * or not an integer. onPayClicked refuses to link a receipt in storno Chitanta mode while it
     * is still -1.
     */
    private int selectedIncasareId = -1; //Id-ul incasarii inregistrate la un furnizor cand se selecteaza un document din autosuggester la storno factura de achizitie

    /**
     * Loaded only in edit mode, where its date, type, value, number and observations prefill the
     * form.
     */
    private IncasarePlata incasarePlata = null;
    private DocumentAchizitie documentAchizitie = null; //Factura achizitie pe care se va emite plata
    /**
     * Supplier of documentAchizitie. It must be set before initComponents runs, because the
     * receipt filter built there reads its name and CIF. onPayClicked copies its details into the
     * Client stored with the payment.
     */
    private Furnizor furnizor = null;
    private boolean editare = false; //true daca se editeaza o plata existenta
    /**
     * True when the purchase document's type is 's'. It decides the sign the payment value must
     * have, adds the storno marker to the labels, and together with type Chitanta makes
     * updateFormState show the receipt picker.
     */
    private boolean storno = false;
    /**
     * Created after initComponents, because it is added to datePanel, which initComponents
     * creates. Its date is written with Common.isoDateFormat.
     */
    private SBDatePicker datePicker;

    /**
     * Creates new form JDialogPlatesteAcum
     */

    public JDialogPlatesteAcum(java.awt.Window parent, boolean modal, int id, boolean isEditare) {
        // Application modality blocks input to the other windows of the application, and
        // setVisible does not return until the dialog is closed.
        super(parent, ModalityType.APPLICATION_MODAL);

        editare = isEditare;

        // In new mode id is a purchase document id. In edit mode it is the id of an existing
        // payment, and the document is found through that payment.
        if (!editare) {
            //Luam factura achizitie in baza id-ului transmis si verificam daca e storno
            try {
                documentAchizitie = DocumentAchizitie.getDocument(id);
                furnizor = documentAchizitie.getFurnizor();
                storno = (documentAchizitie.getTipDocument() == 's');
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.getLogger(JDialogPlatesteAcum.class.getName()).log(Level.SEVERE, null, ex);
            }
            // initComponents must come after furnizor is loaded, since it builds the receipt
            // search filter from the supplier name and CIF.
            initComponents();
            // The picker starts at today and goes into datePanel, which exists only once
            // initComponents has run.
            datePicker = new SBDatePicker(new Date());
            datePanel.add(datePicker);
            // Payment types come from Common.queryTipuriIncasari with an empty argument.
            // updateFormState then reads the selected type, and the picker must already exist
            // because updateFormState enables or disables it.
            tipPlataComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(
                    Common.queryTipuriIncasari("").toArray(new String[0])));
            updateFormState();
        } else { //In cazul in care se editeaza o plata existenta
            this.setTitle("Editeaza Plata");
            try {
                // Both lookups use the payment id: one loads the payment itself, the other the
                // purchase document it is linked to.
                incasareId = id;
                incasarePlata = IncasarePlata.getIncasarePlata(incasareId);
                documentAchizitie = DocumentAchizitie.getDocumentAchizitie(incasareId);
                furnizor = documentAchizitie.getFurnizor();
                storno = (documentAchizitie.getTipDocument() == 's');
                initComponents();
                datePicker = new SBDatePicker(new Date());
                datePanel.add(datePicker);
                // The stored date string is parsed with the same ISO format onPayClicked uses to
                // write it, and it replaces the default of today.
                datePicker.setDate(Common.isoDateFormat.parse(incasarePlata.getData_incasare()));
                tipPlataComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(
                        Common.queryTipuriIncasari("").toArray(new String[0])));
                //Listez evidentiat tipul operatiunii de plata
                for (int i = 0; i < tipPlataComboBox.getItemCount(); i++) {
                    // Items are matched to the stored payment type with equals. On a match the
                    // item is selected and the layout refreshed; when nothing matches, the combo
                    // keeps its default selection and updateFormState is not called from this
                    // loop.
                    if (tipPlataComboBox.getItemAt(i).equals(incasarePlata.getTipIncasare())) {
                        tipPlataComboBox.setSelectedIndex(i);
                        updateFormState();
                        break;
                    }
                }
                tipPlataComboBox.setEnabled(false); //Nu se poate schimba tipul operatiunii de plata in timpul editarii plati
                valoareField.setText(incasarePlata.getValoare() + "");
                serieNrField.setText(incasarePlata.getNumar());
                observatiiArea.setText(incasarePlata.getObservatii());
                // The button keeps the same handler; onPayClicked branches on editare, not on the
                // button text.
                payButton.setText("Modifica");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        furnizorLabel.setText(documentAchizitie.getFurnizor().getDenumire());
        // Series and number, an optional storno marker, then the total with the currency appended
        // without a space. For example, "A 7", a total of -150.00 and currency "RON" on a storno
        // document give "A 7 - (Storno) -150.00RON".
        documentInfoLabel.setText(documentAchizitie.getSerieNumar() + " - " +
                (storno ? "(Storno) " : "") + documentAchizitie.getValoareTotala() + documentAchizitie.getMoneda());
        // The preferred size is set before pack, so pack sizes the dialog to 560x260 rather than
        // to what its components would prefer; it is then centred over the parent.
        setPreferredSize(new java.awt.Dimension(560, 260));
        pack();
        this.setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings({"unchecked", "rawtypes", "deprecation"})
    private void initComponents() {

        mainPanel = new JPanel();
        furnizorPanel = new JPanel();
        furnizorLabel = new JLabel();
        documentInfoLabel = new JLabel();
        emptyLabel = new JLabel();
        paymentPanel = new JPanel();
        valoarePlatitaLabel = new JLabel();
        valoareField = new JTextField();
        tipPlataComboBox = new JComboBox<String>();
        tipPlataLabel = new JLabel();
        dataPlataLabel = new JLabel();
        datePanel = new JPanel();
        detailsPanel = new JPanel();
        observatiiLabel = new JLabel();
        // Extra SQL condition for the receipt suggester: only receipt rows that are not cancelled
        // and whose client name and CIF match this supplier through Common.likePattern. It is
        // built once, from the supplier loaded before this method runs.
        final String wh = " and chitanta = 'y' and denumire_client LIKE "
                + Common.likePattern(furnizor.getDenumire()) + " and cif_client LIKE "
                + Common.likePattern(furnizor.getCif()) + " and anulata = 'n' ";
        // The suggester gets the incasari table, the serieNr and incasare_id columns and the
        // filter above. onSerieNrFocusLost later parses its selected item id and loads that
        // payment with IncasarePlata.get.
        chitantaSuggestPanel = new SBACPanel(new SBAutoSuggesterJTextField("incasari", "serieNr", "incasare_id", false, wh, false));
        serieNrLabel = new JLabel();
        addButtonPanel = new JPanel();
        addChitantaButton = new JButton();
        spacerLabel = new JLabel();
        serieNrField = new JTextField();
        observatiiScrollPane = new JScrollPane();
        observatiiArea = new JTextAreaSb();
        buttonPanel = new JPanel();
        payButton = new JButton();
        exitButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Plateste acum");
        // Closing the window goes through closeDialog, the same path the exit button takes.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                onWindowClosed(evt);
            }
        });
        // The content pane holds mainPanel in row 0 and buttonPanel in row 1. Inside mainPanel the
        // supplier panel spans two columns in row 0, with paymentPanel and detailsPanel side by
        // side in row 1.
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBorder(BorderFactory.createTitledBorder(""));
        mainPanel.setLayout(new GridBagLayout());

        furnizorPanel.setBorder(BorderFactory.createTitledBorder("Factura furnizor"));
        furnizorPanel.setLayout(new GridBagLayout());

        // Style 1 is Font.BOLD, so the supplier name shows in bold 12-point Tahoma.
        furnizorLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        furnizorPanel.add(furnizorLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        furnizorPanel.add(documentInfoLabel, gridBagConstraints);

        // The empty label in column 2 takes all the horizontal weight, so spare width gathers
        // there and the two info labels stay at the left edge.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        furnizorPanel.add(emptyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        mainPanel.add(furnizorPanel, gridBagConstraints);

        // Label and field pairs run type in row 1, value in row 2 and date in row 3. GridBagLayout
        // places them by these row numbers, not by the order they are added.
        paymentPanel.setLayout(new java.awt.GridBagLayout());

        valoarePlatitaLabel.setText("Valoare platita");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(valoarePlatitaLabel, gridBagConstraints);

        valoareField.setName("tfValoareIncasata");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(valoareField, gridBagConstraints);

        tipPlataComboBox.setPreferredSize(new java.awt.Dimension(100, 20));
        // An item change delivers events for both the deselected and the newly selected entry, so
        // updateFormState runs twice. It only sets visibility and enabled flags, so repeating it
        // gives the same result.
        tipPlataComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                tipPlataChanged(evt);
            }
        });
        tipPlataComboBox.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onTipFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(tipPlataComboBox, gridBagConstraints);

        tipPlataLabel.setText("Tip plata");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(tipPlataLabel, gridBagConstraints);

        dataPlataLabel.setText("Data plata");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(dataPlataLabel, gridBagConstraints);

        // A fixed 120x20 size and a horizontal BoxLayout let the date picker, added later by the
        // constructor, fill this panel.
        datePanel.setMinimumSize(new java.awt.Dimension(120, 20));
        datePanel.setPreferredSize(new java.awt.Dimension(120, 20));
        datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        paymentPanel.add(datePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        mainPanel.add(paymentPanel, gridBagConstraints);

        detailsPanel.setLayout(new java.awt.GridBagLayout());

        observatiiLabel.setText("Observatii");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(observatiiLabel, gridBagConstraints);

        chitantaSuggestPanel.setAlertIfNoMatch(true);
        // Leaving the receipt suggester loads the chosen receipt into the form through
        // onSerieNrFocusLost.
        chitantaSuggestPanel.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onSerieNrFocusLost(evt);
            }
        });
        // The suggester and serieNrField share cell (1,1) of detailsPanel. updateFormState shows
        // one and hides the other, so only one occupies the cell on screen.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(chitantaSuggestPanel, gridBagConstraints);

        serieNrLabel.setText("Serie Nr.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(serieNrLabel, gridBagConstraints);

        addButtonPanel.setMaximumSize(new java.awt.Dimension(23, 23));
        addButtonPanel.setMinimumSize(new java.awt.Dimension(23, 23));
        addButtonPanel.setOpaque(false);
        addButtonPanel.setLayout(new java.awt.GridBagLayout());

        // Alt+A triggers the button. Because it is not focusable, clicking it does not move
        // keyboard focus away from the current field.
        addChitantaButton.setMnemonic('a');
        addChitantaButton.setToolTipText("Adauga chitanta");
        addChitantaButton.setFocusable(false);
        addChitantaButton.setPreferredSize(new java.awt.Dimension(23, 23));
        addChitantaButton.setContentAreaFilled(false);
        addChitantaButton.setBorder(null);
        addChitantaButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Icons are read from paths relative to the working directory. A missing file gives an
        // empty icon rather than an error.
        addChitantaButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
        addChitantaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddChitantaClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // The add button sits in its own small panel, placed in column 2 of row 1 beside the
        // receipt suggester.
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        addButtonPanel.add(addChitantaButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        detailsPanel.add(addButtonPanel, gridBagConstraints);

        // A fixed 23x23 entry in column 2, row 4 keeps that column's width when the add button is
        // hidden.
        spacerLabel.setMaximumSize(new java.awt.Dimension(23, 23));
        spacerLabel.setMinimumSize(new java.awt.Dimension(23, 23));
        spacerLabel.setPreferredSize(new java.awt.Dimension(23, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        detailsPanel.add(spacerLabel, gridBagConstraints);

        // Starts empty. While editing it is replaced with the stored number.
        serieNrField.setText("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // When shown, the typed number field spans columns 1 and 2, covering the add-button column
        // as well.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(serieNrField, gridBagConstraints);

        observatiiScrollPane.setPreferredSize(new java.awt.Dimension(527, 40));

        observatiiArea.setLineWrap(true);
        observatiiArea.setRows(3);
        observatiiArea.setName("tfMentiunii");
        observatiiArea.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                onObservatiiFocusGained(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                onObservatiiFocusLost(evt);
            }
        });
        observatiiArea.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                onObservatiiKeyPressed(evt);
            }
        });
        observatiiScrollPane.setViewportView(observatiiArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        // The observations area spans columns 1 and 2 over rows 2 to 4, and its vertical weight
        // gives it any spare height.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 10, 5);
        detailsPanel.add(observatiiScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        // detailsPanel sits right of paymentPanel; the 20-pixel right inset on paymentPanel
        // separates them.
        mainPanel.add(detailsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(mainPanel, gridBagConstraints);

        buttonPanel.setBorder(BorderFactory.createTitledBorder(""));
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        payButton.setIcon(new ImageIcon("./images/buttons/coins.gif"));
        payButton.setText("Plateste");
        payButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPayClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(payButton, gridBagConstraints);

        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.setText("Iesire");
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExitClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(exitButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 10, 5);
        getContentPane().add(buttonPanel, gridBagConstraints);

        // The constructor packs again after setting its fixed preferred size, and that second pack
        // decides the final size.
        pack();
    }

    private void tipPlataChanged(java.awt.event.ItemEvent evt) {                                 
        updateFormState();
    }                                

    private void onTipFocusLost(java.awt.event.FocusEvent evt) {                                
    }                               

    private void onExitClicked(java.awt.event.ActionEvent evt) {                               
        closeDialog();
    }                              

    /**
     * Checks run in order and stop at the first failure with a message: date, non-empty value,
     * parsable value, sign against storno, non-zero, a confirmation when the value exceeds the
     * document total, then the receipt number. Only after all of them does one of the three saving
     * paths run.
     */
    private void onPayClicked(java.awt.event.ActionEvent evt) {                              
        String tipPlata = "";
        String dataPlata = "";
        BigDecimal valoare = BigDecimal.ZERO;
        BigDecimal v_valoare = BigDecimal.ZERO;
        String serieNr = "";
        String obs = "";

        // Expects the combo to have a selected item, since toString is called on it directly.
        tipPlata = tipPlataComboBox.getSelectedItem().toString();
        try {
            // Any exception from reading or formatting the date is caught and turned into an empty
            // string, which the next check reports.
            dataPlata = Common.isoDateFormat.format(datePicker.getDate());
        } catch (Exception e) {
            dataPlata = "";
        }
        if (dataPlata.equals("")) {
            Messages.showError(this, "Introduceti data emiterii platii.", "Atentie!");
            datePanel.requestFocus();
            return;
        }
        // Whitespace-only text counts as empty. The parse below uses the untrimmed text, so " 100"
        // passes this check and then fails the parse with the same message.
        if (valoareField.getText().trim().isEmpty()) {
            Messages.showError(this, "Introduceti o valoare valida a platii.", "Atentie!");
            return;
        }
        try {
            // BigDecimal takes a dot decimal such as "1200.50" or a signed value such as "-300". A
            // comma decimal such as "12,5" throws NumberFormatException and is reported.
            valoare = new BigDecimal(valoareField.getText());
        } catch (NumberFormatException ex) {
            Messages.showError(this, "Introduceti o valoare valida a platii.", "Atentie!");
            valoareField.requestFocus();
            return;
        }
        // A normal document needs a positive value and a storno one a negative value, and zero is
        // refused in both cases. For example, 300 on a storno document hits the second branch and
        // -300 on a normal one hits the first.
        if (valoare.compareTo(BigDecimal.ZERO) < 0 && !storno) { //Factura normala
            Messages.showError(this, "Introduceti o valoare pozitiva a platii.", "Atentie!");
            valoareField.requestFocus();
            return;
        } else if (valoare.compareTo(BigDecimal.ZERO) > 0 && storno) { //Factura storno
            Messages.showError(this, "Introduceti o valoare negativa a platii.", "Atentie!");
            valoareField.requestFocus();
            return;
        } else if (valoare.compareTo(BigDecimal.ZERO) == 0) {
            Messages.showError(this, "Introduceti o valoare diferita de 0 a platii.", "Atentie!");
            valoareField.requestFocus();
            return;
        } else if (valoare.compareTo(documentAchizitie.getValoareTotala()) > 0) {
            if (Messages.askYesNo(this,
                    "Valoarea pe care ati introdus-o pentru plata depaseste valoarea facturii de la furnizor.\n" +
                            "Doriti sa finalizati modificarea?", "Atentie!") == 1) {
                valoareField.requestFocus();
                return;
            }
        }
        // A typed receipt number is required only for type Chitanta and only while serieNrField is
        // shown. In storno Chitanta mode the field is hidden and the receipt comes from the
        // suggester instead.
        if (serieNrField.isVisible() && (tipPlata.equals("Chitanta") && serieNrField.getText().trim().isEmpty())) {
            Messages.showError(this, "Introduceti seria si numarul chitantei.", "Atentie!");
            return;
        }

        serieNr = serieNrField.getText();
        obs = observatiiArea.getText();
        // The supplier is stored as the payment's Client with its CIF upper-cased and spaces
        // removed, so "ro 123 45" becomes "RO12345".
        Client cl = new Client(furnizor.getDenumire(), furnizor.getAdresa(), furnizor.getLocalitate(),
                furnizor.getJudet(),
                furnizor.getCif().toUpperCase().replace(" ", ""),
                2, furnizor.getRegCom());

        String text = "";
        String textTradus = "";
        // The payment carries incasareId, so it is -1 for a new payment and the stored id when
        // editing. The chitanta flag is 'y' only for type Chitanta, both amounts are converted to
        // double, and currency and exchange rate come from the purchase document.
        IncasarePlata plata = new IncasarePlata(
                incasareId, dataPlata, "", serieNr, documentAchizitie.getMoneda(),
                "RO", tipPlata.equals("Chitanta") ? 'y' : 'n', 'n', valoare.doubleValue(),
                valoare.doubleValue(), documentAchizitie.getCursSchimb().doubleValue(),
                Common.getLastConfiguratieId(), Common.getLastFlagId(),
                0, cl, text, textTradus, 0, tipPlata, obs,
                furnizor.getEmail(), furnizor.getPers_contact(), furnizor.getTelefon(), IncasarePlata.TIP_PLATA);
        plata.setIncasare_id(incasareId);
        if (storno && tipPlata.equals("Chitanta") && !editare) { //Daca se storneaza o factura de la un furnizor si se emite o chitanta se leaga direct cu incasare existenta
            // Nothing is saved until a receipt has been picked from the suggester.
            if (selectedIncasareId == -1) {
                Messages.showError(this, "Selectati chitanta.", "Atentie!");
                return;
            }
            try {
                // The link insert has its own transaction. On SQLException it is rolled back and
                // an error message is shown.
                DBAccess.beginClientTransaction();
                // No new payment, cash operation or journal entry is written on this path, only a
                // link row tying the picked receipt to the storno document. Its val_factura is the
                // smaller of the document total and the entered value, so a total of -500 and a
                // value of -300 give -500.
                DBAccess.fetchUidWithParams(
                        "INSERT INTO incasari_facturi (factura_id, incasare_id, document_achizitie_id, val_factura) VALUES (?, ?, ?, ?)",
                        new Object[]{0, selectedIncasareId, documentAchizitie.getDocumentId(),
                                minValue(documentAchizitie.getValoareTotala(), valoare)});
                DBAccess.commitClientTransaction();
            } catch (SQLException ex) {
                ex.printStackTrace();
                DBAccess.rollbackClientTransaction();
                Messages.showError(this, "Eroare la adaugarea platii.", "Atentie!");
            }
        } else {
            if (editare) {
                try {
                    DBAccess.beginClientTransaction();
                    // Only Chitanta and Bon payments have a cash operation. It is looked up by
                    // payment id and type "plata", and only the first match is updated; when none
                    // is found, the payment is still saved.
                    if (tipPlata.equals("Chitanta") || tipPlata.equals("Bon")) {
                        //Editare operatiune casa
                        ArrayList<Operatiune> list = Operatiune.findOperatiuni(
                                "SELECT * FROM operatiuni_casa WHERE fk_id = ? AND tip_operatiune = ?",
                                new Object[]{incasareId, "plata"});
                        if (list != null && list.size() > 0) {
                            Operatiune op = list.get(0);
                            op.setData(Common.isoDateFormat.parse(plata.getData_incasare()));
                            op.setNumar_document(serieNr);
                            op.setValoare(valoare);
                            op.setV_valoare(valoare);
                            op.setDescriere(obs);
                            op.setData(Common.isoDateFormat.parse(dataPlata));
                            Operatiune.update(op);
                        }
                    }
                    // The payment is saved carrying its existing id. The link row's val_factura is
                    // then set to the new value, looked up by payment id.
                    IncasarePlata.saveAndGetId(plata);
                    DBAccess.fetchUidWithParams("UPDATE incasari_facturi SET val_factura = ? WHERE incasare_id = ?",
                            new Object[]{plata.getValoare(), plata.getIncasare_id()});
                    //Scriere in jurnalul operatiunilor
                    OperatiuneJurnal o = new OperatiuneJurnal("Editare plata" +
                            (storno ? " (Storno factura furnizor)" : ""),
                            serieNr, tipPlata, Common.getServerDate(),
                            Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                    OperatiuneJurnal.insert(o);
                    DBAccess.commitClientTransaction();
                    Messages.showSuccess(this, "Plata a fost modificata cu succes.", "Atentie!");
                    dispose();
                } catch (Exception ex) {
                    // Any exception, a date parse failure included, rolls back the transaction
                    // begun above. The exception's own message is shown when it is non-empty,
                    // otherwise a generic one, and the dialog stays open.
                    ex.printStackTrace();
                    DBAccess.rollbackClientTransaction();
                    if (ex.getMessage() != null && !ex.getMessage().isEmpty())
                        Messages.showError(this, ex.getMessage(), "Atentie!");
                    else
                        Messages.showError(this, "Eroare la modificarea platii.", "Atentie!");
                }
            } else { //Incasare noua
                try {
                    DBAccess.beginClientTransaction();
                    Operatiune op = null;
                    // A cash operation is prepared only for Chitanta and Bon; other types save
                    // only the payment, its document link and the journal entry. The operation's
                    // fk id is filled in once the payment id is known.
                    if (tipPlata.equals("Chitanta") || tipPlata.equals("Bon")) {
                        op = new Operatiune(0, 0, "", "", "",
                                "plata", tipPlata, serieNr, obs, documentAchizitie.getMoneda(), valoare,
                                v_valoare, documentAchizitie.getCursSchimb(),
                                Common.isoDateFormat.parse(plata.getData_incasare()), 0);
                    }
                    // Saved in the same transaction as the cash operation and the journal entry,
                    // so all three are committed or rolled back together. The payment is saved
                    // first, because the cash operation is inserted linked to its new id.
                    int plataId = IncasarePlata.saveAndGetId(plata);
                    if (op != null) {
                        op.setFkId(plataId);
                        Operatiune.insert(op);
                    }
                    // The payment is linked to the purchase document it pays.
                    IncasarePlata.insertFacturaLink(0, documentAchizitie.getDocumentId(), plataId, valoare);
                    //Scriere in jurnalul operatiunilor
                    OperatiuneJurnal o = new OperatiuneJurnal("Emitere plata",
                            serieNr, tipPlata, Common.getServerDate(),
                            Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                    OperatiuneJurnal.insert(o);
                    DBAccess.commitClientTransaction();
                    Messages.showSuccess(this, "Plata a fost executata cu succes.", "Atentie!");
                    dispose();
                } catch (Exception ex) {
                    // Rolls back the transaction begun above before reporting, and the dialog
                    // stays open so the user can correct the input and retry.
                    DBAccess.rollbackClientTransaction();
                    ex.printStackTrace();
                    Messages.showError(this, "Eroare la adaugarea platii.", "Atentie!");
                }
            }
        }
    }                              

    private void onWindowClosed(java.awt.event.WindowEvent evt) {                                
        closeDialog();
    }                               

    /**
     * Opens the receipt dialog with the next-document button hidden, prefilled with the supplier,
     * the document total as text, the chosen date (empty if it cannot be formatted), the currency
     * and the exchange rate. After setVisible returns, a non-null incasarePlata on that dialog is
     * copied into the form.
     */
    private void onAddChitantaClicked(java.awt.event.ActionEvent evt) {                                      
        String dataPl = "";
        try {
            dataPl = Common.isoDateFormat.format(datePicker.getDate());
        } catch (Exception e) {
            dataPl = "";
        }
        JDialogChitanta jdc = new JDialogChitanta(this, true);
        jdc.setShowNextDocButton(false);
        jdc.fillFromSupplier(documentAchizitie.getFurnizor(), documentAchizitie.getValoareTotala() + "", dataPl,
                documentAchizitie.getMoneda(), documentAchizitie.getCursSchimb());
        jdc.setVisible(true);
        // Copying the receipt here does not set selectedIncasareId; that field is set only when
        // the suggester loses focus.
        if (jdc.incasarePlata != null) {
            // Series and number are joined without a separator, so "AB" and "123" give "AB123".
            chitantaSuggestPanel.setText(jdc.incasarePlata.getSerie() + jdc.incasarePlata.getNumar());
            valoareField.setText(jdc.incasarePlata.getValoare() + "");
            observatiiArea.setText(jdc.incasarePlata.getObservatii());
            try {
                // A parse or veto failure is only printed, and the picker keeps its previous date.
                datePicker.setDate(Common.isoDateFormat.parse(jdc.incasarePlata.getData_incasare()));
            } catch (ParseException ex) {
                ex.printStackTrace();
            } catch (PropertyVetoException ex) {
                ex.printStackTrace();
            }
        }
    }                                     

    /**
     * Reads the suggester's selected id. When it is missing or not an integer, selectedIncasareId
     * stays -1 and IncasarePlata.get is still called with -1. The loaded receipt's
     * v_valoare_incasata, observations and date then overwrite the matching fields, which
     * updateFormState keeps disabled in this mode.
     */
    private void onSerieNrFocusLost(java.awt.event.FocusEvent evt) {                                    
        selectedIncasareId = -1;
        try {
            selectedIncasareId = Integer.parseInt(chitantaSuggestPanel.getIdOfSelectedItem());
        } catch (Exception ex) {
            selectedIncasareId = -1;
        }
        IncasarePlata incasare = IncasarePlata.get(selectedIncasareId);
        valoareField.setText(incasare.getV_valoare_incasata() + "");
        observatiiArea.setText(incasare.getObservatii());
        try {
            datePicker.setDate(Common.isoDateFormat.parse(incasare.getData_incasare()));
        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
    }                                   

    private void onObservatiiFocusGained(java.awt.event.FocusEvent evt) {                                         
    }                                        

    private void onObservatiiFocusLost(java.awt.event.FocusEvent evt) {                                       
    }                                      

    private void onObservatiiKeyPressed(java.awt.event.KeyEvent evt) {                                        
    }                                       
    // Variables declaration

    protected JButton addChitantaButton;
    protected JButton exitButton;
    protected JButton payButton;
    /**
     * Declared with a raw type, so getItemAt returns Object and updateFormState casts the selected
     * item to String.
     */
    protected JComboBox tipPlataComboBox;
    protected JLabel dataPlataLabel;
    protected JLabel furnizorLabel;
    protected JLabel observatiiLabel;
    protected JLabel serieNrLabel;
    protected JLabel documentInfoLabel;
    protected JLabel tipPlataLabel;
    protected JLabel valoarePlatitaLabel;
    protected JLabel emptyLabel;
    protected JLabel spacerLabel;
    protected JPanel addButtonPanel;
    protected JPanel detailsPanel;
    protected JPanel datePanel;
    protected JPanel furnizorPanel;
    protected JPanel mainPanel;
    protected JPanel paymentPanel;
    protected JPanel buttonPanel;
    protected JScrollPane observatiiScrollPane;
    protected JTextArea observatiiArea;
    protected JTextField serieNrField;
    protected SBACPanel chitantaSuggestPanel;
    protected JTextField valoareField;
    // End of variables declaration                   

    private void closeDialog() {
        // Both the exit button and the window-closed handler end here.
        dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Starts the dialog on the event thread for manual use, in edit mode with payment
                // id -1. Closing its window exits the JVM.
                JDialogPlatesteAcum dialog = new JDialogPlatesteAcum(new javax.swing.JFrame(), true, -1, true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Configureaza vizibilitatea si activitatea campurilor din formular in functie
     * de tipul operatiunii de iesire din casa
     */
    private void updateFormState() {
        // Expects a selected payment type, since the selected item is cast and compared directly.
        // In picker mode the suggester and add button are shown and the typed number field hidden;
        // date, observations and value are disabled because they are filled from the picked or
        // newly created receipt.
        if (((String) tipPlataComboBox.getModel().getSelectedItem()).equals("Chitanta") && storno) {
            addChitantaButton.setVisible(true);
            chitantaSuggestPanel.setVisible(true);
            serieNrField.setVisible(false);
            datePanel.setEnabled(false);
            datePicker.setEnabled(false);
            observatiiArea.setEnabled(false);
            valoareField.setEnabled(false);
        } else {
            // Every other type, and every type on a normal document: the receipt number is typed
            // and all fields are editable.
            addChitantaButton.setVisible(false);
            chitantaSuggestPanel.setVisible(false);
            serieNrField.setVisible(true);
            datePanel.setEnabled(true);
            datePicker.setEnabled(true);
            observatiiArea.setEnabled(true);
            valoareField.setEnabled(true);
        }
    }

    /**
     * Returns the smaller of the two amounts, or valIncasare on a tie. For example, (1000, 800)
     * gives 800 and (-500, -300) gives -500.
     */
    private BigDecimal minValue(BigDecimal valFactura, BigDecimal valIncasare) {
        if (valFactura.compareTo(valIncasare) >= 0) {
            return valIncasare;
        } else {
            return valFactura;
        }
    }
}
