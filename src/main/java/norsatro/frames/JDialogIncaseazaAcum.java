/*
 * Records a payment against one invoice. The constructor prefills the form: it preselects the
 * payment type from the client's stored preference, or else from whether a receipt series exists,
 * and fills the amount with the invoice's outstanding balance. On confirm, performIncasare builds
 * an IncasarePlata. A receipt ('Chitanta') goes through ReportGenerator's preview and is linked to
 * the invoice only if the preview reports it finalized. Any other type is saved, linked and
 * journaled inside one client transaction. The receipt series combo and number field are shown
 * only while 'Chitanta' is selected, and a successful save refreshes the invoice's paid status and
 * disposes the dialog.
 */
package norsatro.frames;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Messages;
import norsatro.SBConstants;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;
import norsatro.db.beans.Factura;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.db.beans.Serie;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.SBDatePicker;

public class JDialogIncaseazaAcum extends JDialog {
  /**
   * Invoice being paid, assigned only in the constructor. It is read for the outstanding balance,
   * client precision, exchange rate, dates, language and contact data.
   */
  private Factura factura;
  /**
   * Payment date picker, created after initComponents because its host panel pnlDataIncasare
   * exists only once the layout is built.
   */
  private SBDatePicker dpDataIncasare;
  /**
   * HTML confirmation that performIncasare shows when the company uses VAT on collection and the
   * invoice date is not before the payment date. It is wrapped in a JLabel so the HTML renders.
   */
  String tvaWarningMessage = "<html><div style=\"font-size:11;margin:5px;\">Data facturii selectate este ulterioara datei incasarii, iar valoarea <b>TVA colectat</b> de pe factura ar putea sa nu mai corespunda.<br>Sunteti sigur ca doriti sa continuati?</div></html>";

  /**
   * initComponents must run first because every later step uses the widgets it creates. The type
   * selection then relies on the series helpers in Common to choose between receipt and transfer.
   */
  public JDialogIncaseazaAcum(Window parent, boolean modal, Factura factura) {
    super(parent, Dialog.ModalityType.APPLICATION_MODAL);
    this.factura = factura;
    initComponents();
    setLocationRelativeTo(parent);
    dpDataIncasare = new SBDatePicker(new Date());
    pnlDataIncasare.add(dpDataIncasare);
    // The appended WHERE clause drops 'Bon' and 'Compensare facturi', so the list does not offer
    // them.
    cbTipIncasare.setModel(new DefaultComboBoxModel<>(Common.queryTipuriIncasari(" where nume!='Bon' AND nume <> 'Compensare facturi' ").toArray(new String[0])));
    // Receipt series for document kind 'c'. The items are Serie objects, which performIncasare and
    // updateNumarChitanta cast back.
    cbSerieChitanta.setModel(new DefaultComboBoxModel<>(Common.getSeries('c')));
    // Client's stored payment type with 'Bon' and 'Bon fiscal' excluded. An empty result means
    // there is no preference, and the choice falls through to the series-based default.
    String inc = Client.findTipIncasare(factura.getClient().getDenumire(), factura.getClient().getCif(), " tip_incasare!='Bon' AND tip_incasare!='Bon fiscal'", 'n');
    if (!inc.isEmpty()) {
      // Set on the model directly, which accepts the stored value even if it is not one of the
      // listed types.
      cbTipIncasare.getModel().setSelectedItem(inc);
    } else if (!Common.isSerieDefinita('c')) {
      cbTipIncasare.setSelectedItem("Ordin plata");
    } else {
      cbTipIncasare.setSelectedItem("Chitanta");
    }
    // Guarded because updateNumarChitanta dereferences the selected Serie. The receipt controls
    // show only when a series exists and 'Chitanta' is selected.
    if (Common.isSerieDefinita('c')) {
      updateNumarChitanta();
      setChitantaVisible(cbTipIncasare.getModel().getSelectedItem().equals("Chitanta"));
    } else {
      setChitantaVisible(false);
    }
    // Prefills the outstanding balance, which is also the upper bound that validateValoareIncasata
    // enforces.
    tfValoareIncasata.setText(factura.getRestDeIncasat() + "");
  }

  /**
   * Builds a four-column grid. Row 0 holds type and series, row 1 holds amount and receipt number,
   * and row 2 holds the date. A separate button panel sits below, and listeners route edits to the
   * handlers further down.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    pnlIncasare = new JPanel();
    lblValoareIncasata = new JLabel();
    tfValoareIncasata = new JTextField();
    lblSerieChitanta = new JLabel();
    cbSerieChitanta = new JComboBox<>();
    tfNumarChitanta = new JTextField();
    lblNumarChitanta = new JLabel();
    cbTipIncasare = new JComboBox<>();
    lblTipIncasare = new JLabel();
    pnlDataIncasare = new JPanel();
    lblDataIncasare = new JLabel();
    pnlButoane = new JPanel();
    btnIncaseaza = new JButton();
    btnIesire = new JButton();
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Incaseaza acum");
    // Every close path ends in dispose: the Iesire button, the frame's close box and a successful
    // save. dispose fires windowClosed, which lands here.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosed(java.awt.event.WindowEvent evt) {
        onWindowClosed(evt);
      }
    });
    getContentPane().setLayout(new GridBagLayout());
    pnlIncasare.setBorder(BorderFactory.createTitledBorder(""));
    pnlIncasare.setLayout(new GridBagLayout());
    lblValoareIncasata.setText("Valoare incasata");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlIncasare.add(lblValoareIncasata, gridBagConstraints);
    tfValoareIncasata.setName("tfValoareIncasata");
    tfValoareIncasata.setPreferredSize(new Dimension(60, 20));
    // Runs on every key release, so the amount is checked while it is typed and not only on
    // submit.
    tfValoareIncasata.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        validateValoareIncasata(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlIncasare.add(tfValoareIncasata, gridBagConstraints);
    lblSerieChitanta.setText("Serie chitanta");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 25, 5, 5);
    pnlIncasare.add(lblSerieChitanta, gridBagConstraints);
    cbSerieChitanta.setName("cbSerieChitanta");
    cbSerieChitanta.setPreferredSize(new Dimension(110, 20));
    // Fires on each selection change, keeping the read-only receipt number in step with the chosen
    // series.
    cbSerieChitanta.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onSerieChanged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.ipadx = 40;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlIncasare.add(cbSerieChitanta, gridBagConstraints);
    // Not editable: updateNumarChitanta fills it from Common.getNrFactura for the selected series.
    tfNumarChitanta.setEditable(false);
    tfNumarChitanta.setToolTipText("Nu puteti modifica aceasta valoare!");
    tfNumarChitanta.setPreferredSize(new Dimension(40, 20));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 40;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlIncasare.add(tfNumarChitanta, gridBagConstraints);
    lblNumarChitanta.setText("Numar chitanta");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 25, 5, 5);
    pnlIncasare.add(lblNumarChitanta, gridBagConstraints);
    cbTipIncasare.setPreferredSize(new Dimension(120, 20));
    // Item events arrive for both the deselected and the selected entry. The handler reads the
    // model's current selection rather than the event's item.
    cbTipIncasare.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        onTipIncasareChanged(evt);
      }
    });
    cbTipIncasare.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        onTipIncasareFocusLost(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlIncasare.add(cbTipIncasare, gridBagConstraints);
    lblTipIncasare.setText("Tip incasare");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlIncasare.add(lblTipIncasare, gridBagConstraints);
    pnlDataIncasare.setMinimumSize(new Dimension(80, 20));
    pnlDataIncasare.setPreferredSize(new Dimension(120, 20));
    // Left empty here; the constructor adds the date picker once this panel exists.
    pnlDataIncasare.setLayout(new BoxLayout(pnlDataIncasare, BoxLayout.LINE_AXIS));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlIncasare.add(pnlDataIncasare, gridBagConstraints);
    lblDataIncasare.setText("Data incasare");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlIncasare.add(lblDataIncasare, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    // Weights give the input panel all extra space when the dialog grows, while the button panel
    // only stretches horizontally.
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    getContentPane().add(pnlIncasare, gridBagConstraints);
    pnlButoane.setBorder(BorderFactory.createTitledBorder(""));
    pnlButoane.setLayout(new GridBagLayout());
    // The icon path is relative to the working directory. A missing file leaves the button without
    // an image rather than throwing.
    btnIncaseaza.setIcon(new ImageIcon("./images/buttons/coins.gif"));
    btnIncaseaza.setText("Incaseaza");
    btnIncaseaza.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        performIncasare(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlButoane.add(btnIncaseaza, gridBagConstraints);
    btnIesire.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
    btnIesire.setText("Iesire");
    btnIesire.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onIesireClicked(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    pnlButoane.add(btnIesire, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    getContentPane().add(pnlButoane, gridBagConstraints);
    pack();
  }//GEN-END:initComponents

  /**
   * An empty field passes silently, and any parsable amount up to the outstanding balance is
   * accepted. With 100 outstanding, typing 120 warns and resets the field to 100. Typing '12a'
   * shows an error but keeps the text, which performIncasare rejects again on submit.
   */
  private void validateValoareIncasata(KeyEvent evt) {//GEN-FIRST:event_validateValoareIncasata
    if (!tfValoareIncasata.getText().equals("")) {
      try {
        BigDecimal valoare = new BigDecimal(tfValoareIncasata.getText());
        // compareTo ignores scale, so '100.00' against a balance of 100 passes. Only amounts above
        // the balance reach the warning branch.
        if (valoare.compareTo(BigDecimal.valueOf(factura.getRestDeIncasat())) <= 0) {
        } else {
          Messages.showWarning(this, "Suma incasata este mai mare decat suma totala a facturii!", "Atentie");
          tfValoareIncasata.setText(factura.getRestDeIncasat() + "");
        }

      } catch (NumberFormatException ex) {
        Messages.showError(this, "Trebuie sa introduceti un numar valid ca valoarea incasata sau total general!", "Eroare");
      }
    }
  }//GEN-LAST:event_validateValoareIncasata

  private void onSerieChanged(ActionEvent evt) {//GEN-FIRST:event_onSerieChanged
    updateNumarChitanta();
  }//GEN-LAST:event_onSerieChanged

  /**
   * Shows the receipt controls only for 'Chitanta'. Without a receipt series, a client-mode
   * install is only told to define one on the server. Otherwise the user may open configuration,
   * and the selection falls back to 'Alta incasare' when no series results.
   */
  private void onTipIncasareChanged(ItemEvent evt) {//GEN-FIRST:event_onTipIncasareChanged
    if (cbTipIncasare.getModel().getSelectedItem().toString().equals("Chitanta")) {
      if (!Common.isSerieDefinita('c')) {
        if (Common.isClient() == true) {
          Messages.showSuccess(this, "Trebuie sa definiti o serie pentru chitante pe server inainte de a le emite!", "Atentie");
        } else if (Messages.askYesNo(null,
                "Trebuie sa definiti o serie pentru chitante inainte de a le emite. \nDoriti sa definiti una acum?",
                "Atentie ") == JOptionPane.YES_OPTION) {
          new JDialogConfigurare(Common.getMainFrame(), true, 1, 'c');
          // Re-checked because the user may leave configuration without defining a series.
          if (!Common.isSerieDefinita('c')) {
            // When the item is listed, changing the selection re-enters this handler with a
            // non-receipt type, which hides the receipt controls.
            cbTipIncasare.setSelectedItem("Alta incasare");
          } else {
            // Reloads the series so the new one appears, selects the first, shows the receipt
            // controls and recomputes its number.
            cbSerieChitanta.setModel(new DefaultComboBoxModel<>(Common.getSeries('c')));
            cbSerieChitanta.setSelectedIndex(0);
            setChitantaVisible(true);
            updateNumarChitanta();
          }
        } else {
          cbTipIncasare.setSelectedItem("Alta incasare");
        }
      } else {
        setChitantaVisible(true);
      }
    } else {
      setChitantaVisible(false);
    }
  }//GEN-LAST:event_onTipIncasareChanged

  private void onTipIncasareFocusLost(FocusEvent evt) {//GEN-FIRST:event_onTipIncasareFocusLost
  }//GEN-LAST:event_onTipIncasareFocusLost

  private void onIesireClicked(ActionEvent evt) {//GEN-FIRST:event_onIesireClicked
    closeDialog();
  }//GEN-LAST:event_onIesireClicked

  /**
   * Validates the date and amount, rounds the amount to the client's precision and converts it
   * with the invoice's exchange rate, then picks a save path by payment type. Each validation
   * failure returns early with focus on the offending field and the dialog still open.
   */
  private void performIncasare(ActionEvent evt) {//GEN-FIRST:event_performIncasare
    // 'y' or 'n' flag passed to IncasarePlata and used below to choose the save path.
    char chitanta = cbTipIncasare.getModel().getSelectedItem().equals("Chitanta") ? 'y' : 'n';
    // For non-receipt payments the series id is 0 and the series text is empty, and getNrFactura
    // is called with that 0.
    int serie_ch_id = chitanta == 'y' ? ((Serie) cbSerieChitanta.getSelectedItem()).getSerieId() : 0;
    String serie_ch = chitanta == 'y' ? ((Serie) cbSerieChitanta.getSelectedItem()).getSerie() : "";
    String no = Common.getNrFactura(serie_ch_id);
    String data_incasarii = "";
    try {
      // Any failure formatting the picker's date becomes an empty string, so the check below
      // reports it.
      data_incasarii = Common.isoDateFormat.format(dpDataIncasare.getDate());
    } catch (Exception ex) {
      data_incasarii = "";
    }

    if (data_incasarii.equals("")) {
      Messages.showError(this, "Introduceti data emiterii incasarii.", "Atentie!");
      pnlDataIncasare.requestFocus();
      return;
    }

    BigDecimal valoare;
    try {
      valoare = new BigDecimal(tfValoareIncasata.getText());
    } catch (NumberFormatException ex) {
      Messages.showError(this, "Trebuie sa introduceti un numar valid ca valoarea incasata sau total general!", "Eroare");
      tfValoareIncasata.requestFocus();
      return;
    }
    // Example: with precision 2, an input of 10.005 becomes 10.01 (HALF_UP). At a rate of 4.9 the
    // product 49.049 rounds to 49.05.
    valoare = valoare.setScale(factura.getClient().getPrecizie(), RoundingMode.HALF_UP);
    BigDecimal curs = new BigDecimal(factura.getCurs_schimb());
    BigDecimal v_valoare = valoare.multiply(curs);
    v_valoare = v_valoare.setScale(factura.getClient().getPrecizie(), RoundingMode.HALF_UP);

    // 'p' (partial) when the amount is below the invoice total, else 't'. The comparison uses the
    // full total, not the balance: with a total of 500 and 300 entered, 500 > 300 gives 'p'.
    char tip_incasare = factura.getValoare_totala() > valoare.doubleValue() ? 'p' : 't';
    String dataFactura = "";
    try {
      // Converts the invoice date from its stored ISO form to display form for the receipt text. A
      // parse failure leaves it empty.
      dataFactura = SBConstants.dateFormat.format(SBConstants.isoDateFormat.parse(factura.getData_emiterii()));
    } catch (ParseException ex) {
      ex.printStackTrace();
    }

    SimpleDateFormat sqlitedf = Common.isoDateFormat;
    Date data_emiterii = null;
    try {
      // Parsed again as a Date for the comparison with the payment date below.
      data_emiterii = sqlitedf.parse(factura.getData_emiterii());
    } catch (ParseException ex) {
      ex.printStackTrace();
    }
    // Company settings of the latest configuration; their 'tva_la_incasare' flag decides whether
    // the warning applies.
    Map<String, String> dateFirma = Common.getDateFirma(Common.getLastConfiguratieId());
    // TVA la incasare si factura nu e emisa inaintea datei incasarii: se cere confirmare
    if (data_emiterii.compareTo(dpDataIncasare.getDate()) >= 0 && dateFirma.get("tva_la_incasare").equals("y")) {
      if (Messages.askYesNo(this, new JLabel(tvaWarningMessage), "Atentie!") != JOptionPane.YES_OPTION) {
        // Declining keeps the dialog open with focus on the date so it can be changed.
        pnlDataIncasare.requestFocus();
        return;
      }
    }
    // Invoice reference, stored on the payment, made of series, space, number, ' / ' and the
    // display date.
    String serie_no_factura = factura.getSerie() + " " + factura.getNumar() + " / " + dataFactura;

    // Receipt wording. For Romanian invoices, text carries the full series, number and date. For
    // other languages, text is a bare phrase and text_tr its translation, and neither includes the
    // reference. Non-receipt payments keep both empty.
    String text = "";
    String text_tr = "";
    if (chitanta == 'y') {
      if (tip_incasare == 'p') {
        if (!factura.getCod_limba().equals("RO")) {
          text_tr = "contravaloarea partiala a facturii nr ";
          text_tr = Common.translate(text_tr, factura.getCod_limba());
          text = "contravaloarea partiala a facturii nr";
        } else {
          text = "contravaloarea partiala a facturii seria " + factura.getSerie() + " nr " + factura.getNumar() + " din data de " + dataFactura;
        }
      } else {
        if (!factura.getCod_limba().equals("RO")) {
          text_tr = "contravaloarea facturii nr ";
          text_tr = Common.translate(text_tr, factura.getCod_limba());
          text = "contravaloarea facturii nr";
        } else {
          text = "contravaloarea facturii seria " + factura.getSerie() + " nr " + factura.getNumar() + " din data de " + dataFactura;
        }
      }
    }

    // Only the first 10 characters of the formatted payment date are passed on. Amounts go in both
    // as entered and as converted, alongside the invoice's rate, language and client contact data.
    IncasarePlata incasare = new IncasarePlata(
            serie_ch_id, data_incasarii.substring(0, 10), serie_ch, no, factura.getMoneda(), factura.getCod_limba(), chitanta, 'n',
            valoare.doubleValue(), v_valoare.doubleValue(), factura.getCurs_schimb(),
            Common.getLastConfiguratieId(), Common.getLastFlagId(), factura.getIban_id1(), factura.getClient(), text, text_tr,
            serie_no_factura, 1, cbTipIncasare.getSelectedItem().toString(), "",
            factura.getClient().getEmail(),
            factura.getClient_pers_contact(), factura.getClient_telefon(), IncasarePlata.TIP_INCASARE);
    try {
      if (chitanta == 'y') {
        // The receipt preview drives this path. Only when it reports finalized is the invoice
        // linked, using the id now held by incasare.
        ReportGenerator r = new ReportGenerator(incasare);
        r.showIncasarePreview();
        if (r.isFinalized()) {
          // introducem chitanta in incasari_facturi
          DBAccess.fetchUidWithParams("insert into incasari_facturi (incasare_id, factura_id, val_factura) values (?, ?, ?)",
                  new Object[]{incasare.getIncasare_id(), factura.getFactura_id(), incasare.getValoare()});
          Common.refreshPaidStatus(factura.getFactura_id());
          closeDialog();
        }
      } else { // altfel
        // Save, invoice link and journal entry share one transaction, so an SQLException in any of
        // them reaches the rollback below.
        DBAccess.beginClientTransaction();
        incasare.save();
        // Read straight after save, before the next insert, so it is the id of this payment's row.
        int incasare_id = Common.getLastInsertId();
        DBAccess.fetchUidWithParams("INSERT INTO incasari_facturi (incasare_id, factura_id, val_factura) VALUES (?,?,?)",
                new Object[]{incasare_id, factura.getFactura_id(), valoare});
        // The journal entry is keyed by series plus number. It carries the server date, the
        // logged-in user and the current lock for the company key.
        OperatiuneJurnal o = new OperatiuneJurnal("Incasare factura", incasare.getSerie() + incasare.getNumar(), incasare.getTipIncasare(),
                Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
        o.setDocument(incasare.getSerie() + incasare.getNumar());
        OperatiuneJurnal.insert(o);
        DBAccess.commitClientTransaction();
        // Confirmed only after commit, before the paid status is refreshed and the dialog closes.
        Messages.showSuccess(this, "Incasarea prin " + cbTipIncasare.getSelectedItem().toString() + " a fost emisa cu succes.", "Atentie");
        Common.refreshPaidStatus(factura.getFactura_id());
        closeDialog();
      }
    } catch (SQLException ex) {
      // No closeDialog here, so after a failure the dialog stays open for another attempt.
      ex.printStackTrace();
      // Only the non-receipt path runs in a client transaction here, so only it is rolled back.
      if (chitanta != 'y') {
        DBAccess.rollbackClientTransaction();
      }
    }
  }//GEN-LAST:event_performIncasare

  private void onWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_onWindowClosed
    closeDialog();
  }//GEN-LAST:event_onWindowClosed

  /**
   * Toggles the four receipt widgets together so the series and number never show apart.
   */
  private void setChitantaVisible(boolean visible) {
    lblSerieChitanta.setVisible(visible);
    lblNumarChitanta.setVisible(visible);
    tfNumarChitanta.setVisible(visible);
    cbSerieChitanta.setVisible(visible);
  }

  /**
   * Reads the Serie at the selected index and assumes one is selected, since it calls getSerieId
   * on it directly.
   */
  private void updateNumarChitanta() {
    Serie s = (Serie) cbSerieChitanta.getItemAt(cbSerieChitanta.getSelectedIndex());
    tfNumarChitanta.setText(Common.getNrFactura(s.getSerieId()));
  }

  /**
   * Single place where the dialog is disposed; the button, window-closed and save paths all call
   * it.
   */
  private void closeDialog() {
    dispose();
  }

  /**
   * Standalone launcher that builds the dialog on the event thread with no invoice and a throwaway
   * frame. It exits the JVM when the window is closed.
   */
  public static void main(String args[]) {
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        JDialogIncaseazaAcum dialog = new JDialogIncaseazaAcum(new JFrame(), true, null);
        dialog.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            System.exit(0);
          }
        });
        dialog.setVisible(true);
      }
    });
  }
  // Variables declaration - do not modify//GEN-BEGIN:variables
  protected JButton btnIesire;
  protected JButton btnIncaseaza;
  /**
   * Raw combo types: this one holds Serie objects, while the type combo below holds the strings
   * from the payment-type lookup.
   */
  protected JComboBox cbSerieChitanta;
  protected JComboBox cbTipIncasare;
  protected JLabel lblDataIncasare;
  protected JLabel lblTipIncasare;
  protected JLabel lblNumarChitanta;
  protected JLabel lblSerieChitanta;
  protected JLabel lblValoareIncasata;
  protected JPanel pnlDataIncasare;
  protected JPanel pnlIncasare;
  protected JPanel pnlButoane;
  protected JTextField tfNumarChitanta;
  protected JTextField tfValoareIncasata;
  // End of variables declaration//GEN-END:variables
}
