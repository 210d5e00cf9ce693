/*
 * Modal dialog that explains the state of the free period or of the license and accepts an
 * activation code. The constructor turns days used, documents issued and an optional
 * days-to-expiry value into one of four states held in flags: trial over, license expired, license
 * expiring, or trial running. updateMessages then picks the texts and which buttons show, and adds
 * link buttons from Common.links. The same flags later decide which page onOrderCode opens. The
 * window close button is inert, so the dialog ends only through Continuare, Iesire din aplicatie
 * or a successful activation.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.swingutils.SBDatePicker;

public class JDialogTrial extends javax.swing.JDialog {
  /** Creates new form JDialogTrial */
  public JDialogTrial(java.awt.Frame parent, boolean modal, int nr_zile,
      int nrDocumente) {
    // Passes -1 as days-to-expiry, so this constructor can never produce the license-expiring
    // state, which needs a value of 0 or more.
    this(parent, modal, nr_zile, nrDocumente, -1);
  }

  public JDialogTrial(java.awt.Frame parent, boolean modal, int nr_zile,
      int nrDocumente, int zilePanaLaExpirare) {
    super(parent, modal);
    // Runs before the flag logic because updateMessages writes into components created here.
    initComponents();

    this.daysUsed = nr_zile;
    this.documentsIssued = nrDocumente;

    // Trial is over after more than 30 days once at least MAX_FREE_DOCUMENTS (10) documents exist,
    // or after more than 60 days regardless. For example, 31 days with 10 documents is over, 31
    // days with 9 is not, 61 days with 0 is over, and 30 days with 50 is not.
    expired = (nr_zile > 30 && documentsIssued >= MAX_FREE_DOCUMENTS) || nr_zile > 60;
    if (nr_zile == 23833) { // sentinel value
      // The expired flag must be cleared, because updateMessages tests it before licenseExpired
      // and would otherwise never reach the license-expired branch.
      expired = false;
      licenseExpired = true;
    }
    // A days-used value of -1 never sets expired, since it is not over 30 or 60, so the expiring
    // state applies cleanly.
    if (nr_zile == -1 && zilePanaLaExpirare >= 0) {
      licenseExpiring = true;
      daysToExpiry = zilePanaLaExpirare;
    }
    updateMessages();
    // Closing the window has no effect, so the user must pick one of the dialog's buttons.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // datePicker is created by its field initializer before this constructor body runs, so it
    // exists at this point.
    datePickerPanel.add(datePicker);
    this.pack();
    setLocationRelativeTo(parent);
  }

  /**
   * Exactly one branch applies, with priority trial over, then license expired, then license
   * expiring, then trial running. Each branch sets messageText and the activation text, and the
   * warning area receives messageText at the end.
   */
  private void updateMessages() {
    if (expired) {
      // Common.getVersiune must return a numeric string; otherwise Integer.parseInt throws and the
      // dialog cannot be built. The same holds in every branch.
      messageText = "Versiunea gratuita Smart Bill "
          + Common.getEditionName(Integer.parseInt(Common.getVersiune()))
          + " a expirat! "
          + "Pentru a comanda o licenta va rugam sa apasati butonul de 'Comanda cod' de mai jos.";
      activationText = "Pentru a activa Smart Bill "
          + Common
              .getEditionName(Integer.parseInt(Common.getVersiune()))
          + " este nevoie sa cumparati o licenta. Daca aveti deja codul de activare "
          + "va rugam sa-l introduceti aici: ";
      activationInfoText.setText(activationText);
      // In both expired states only the exit button remains, so the user can leave only by
      // activating or by quitting the program.
      this.continueButton.setVisible(false);
      this.exitAppButton.setVisible(true);
    } else if (licenseExpired) {
      Date dataExp = Common.getExpiryDate(DBAccess.getFirmakey(), Common
          .getCif());
      messageText = "Licenta Dvs. de Smart Bill "
          + Common.getEditionName(Integer.parseInt(Common.getVersiune()))
          + " a expirat la data de " + Common.dateFormat.format(dataExp) + "! "
          + "Pentru a prelungi licenta si a beneficia in continuare de actualizari si "
          + "suport tehnic va rugam sa apasati pe butonul 'Prelungire licenta' de mai jos.";
      activationText = "Pentru a activa Smart Bill "
          + Common
              .getEditionName(Integer.parseInt(Common.getVersiune()))
          + " este nevoie sa cumparati o licenta. Daca aveti deja codul de activare "
          + "va rugam sa-l introduceti aici: ";
      // Both license states relabel the order button; onOrderCode then opens the renewal page
      // instead of the registration page.
      orderCodeButton.setText("Prelungire licenta");
      activationInfoText.setText(activationText);
      this.continueButton.setVisible(false);
      this.exitAppButton.setVisible(true);
    } else if (licenseExpiring) {
      Date dataExp = Common.getExpiryDate(DBAccess.getFirmakey(), Common.getCif());
      // An expiring license can still continue, so the exit button is hidden and Continuare stays.
      this.exitAppButton.setVisible(false);
      messageText = "Licenta Dvs. de Smart Bill "
          + Common.getEditionName(Integer.parseInt(Common.getVersiune())) + ""
          + (daysToExpiry > 0 ? " va expira peste " + daysToExpiry
              + ((daysToExpiry > 1) ? " zile" : " zi") + ", la data de "
              + Common.dateFormat.format(dataExp) : " expira azi") + "! "
          + "Pentru a prelungi licenta si a beneficia in continuare de actualizari si "
          + "suport tehnic va rugam sa apasati pe butonul 'Prelungire licenta' de mai jos.";
      activationText = "Pentru a activa Smart Bill "
          + Common
              .getEditionName(Integer.parseInt(Common.getVersiune()))
          + " este nevoie sa cumparati o licenta. Daca aveti deja codul de activare "
          + "va rugam sa-l introduceti aici: ";
      orderCodeButton.setText("Prelungire licenta");
      activationInfoText.setText(activationText);
    } else {
      this.exitAppButton.setVisible(false);
      messageText = "Momentan folositi versiunea gratuita a Smart Bill "
          + Common.getEditionName(Integer.parseInt(Common.getVersiune())) + ". ";
      if (daysUsed <= 30) {
        // Days left are counted as 31 minus days used; for example, 10 days used shows 21.
        messageText += " Mai aveti " + (31 - daysUsed) + " zile"
            + " pana la expirarea acesteia. ";
      } else if (documentsIssued < MAX_FREE_DOCUMENTS) {
        // Reached only between 31 and 60 days with fewer than 10 documents. For example, 7
        // documents shows "3 documente" and 9 shows "1 document".
        messageText += "Programul a expirat deoarece au trecut cele 30 de zile "
            + "Gratuite! Mai puteti insa emite "
            + (MAX_FREE_DOCUMENTS - documentsIssued)
            + ((MAX_FREE_DOCUMENTS - documentsIssued) > 1 ? " documente "
                : " document ") + "pana la expirarea sa definitiva!";
      }
      activationText = "Pentru a activa Smart Bill "
          + Common
              .getEditionName(Integer.parseInt(Common.getVersiune()))
          + " este nevoie sa cumparati o licenta. Daca aveti deja codul de activare "
          + "va rugam sa-l introduceti aici: ";
      activationInfoText.setText(activationText);
    }

    // GridBagLayout keeps its own copy of the constraints on each add, so this one object is
    // reused with only gridy changed per button.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    // Row index for the link buttons, which stack vertically in the key iteration order of
    // Common.links.
    int i = 0;
    // initialize and add buttons for links
    try {
      // With no links, the whole section is hidden, including the question text above it.
      if (Common.links != null && !Common.links.isEmpty()) {
        for (final String title : Common.links.keySet()) {
          final JButton jBLink;
          jBLink = new javax.swing.JButton(title);
          jBLink.setForeground(new Color(0x33, 0x99, 0xff));
          jBLink.setBorder(null);
          jBLink.setBorderPainted(false);
          jBLink.setContentAreaFilled(false);
          jBLink.setFocusPainted(false);
          jBLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = i++;
          gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
          jBLink.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
              // The URL is looked up by title at click time, not captured when the button is
              // built.
              openUrl(Common.links.get(title));
            }
          });
          linksPanel.add(jBLink, gridBagConstraints);
        }
      } else {
        linksSection.setVisible(false);
      }
    } catch (Exception e) {
      // Any failure while building the links hides the section instead of leaving it partly
      // filled.
      linksSection.setVisible(false);
      e.printStackTrace();
    }

    warningText.setText(messageText);
    // The dialog is packed again because the new text and link buttons change its preferred size.
    pack();
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  //GEN-BEGIN:initComponents
  private void initComponents() {
    // Stacks three sections in the content pane: warning at row 0, links at row 1 and activation
    // at row 2.
    java.awt.GridBagConstraints gridBagConstraints;

    warningPanel = new javax.swing.JPanel();
    warningText = new javax.swing.JTextArea();
    warningButtonPanel = new javax.swing.JPanel();
    orderCodeButton = new javax.swing.JButton();
    continueButton = new javax.swing.JButton();
    linksSection = new javax.swing.JPanel();
    linksPanel = new javax.swing.JPanel();
    doubtText = new javax.swing.JTextArea();
    activationPanel = new javax.swing.JPanel();
    activationInfoText = new javax.swing.JTextArea();
    htmlPane = new javax.swing.JEditorPane();
    codePanel = new javax.swing.JPanel();
    activationCodeLabel = new javax.swing.JLabel();
    activationCodeField = new javax.swing.JTextField();
    activateButton = new javax.swing.JButton();
    datePickerPanel = new javax.swing.JPanel();
    expiryDateLabel = new javax.swing.JLabel();
    exitPanel = new javax.swing.JPanel();
    exitAppButton = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Atentie!");
    setMinimumSize(new java.awt.Dimension(428, 310));
    setModal(true);
    getContentPane().setLayout(new java.awt.GridBagLayout());

    warningPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Atentionare"));
    warningPanel.setMinimumSize(new java.awt.Dimension(420, 120));
    warningPanel.setPreferredSize(new java.awt.Dimension(420, 130));
    warningPanel.setLayout(new java.awt.GridBagLayout());

    warningText.setEditable(false);
    warningText.setFont(new java.awt.Font("Verdana", 0, 10));
    // Nearly black text.
    warningText.setForeground(new java.awt.Color(0, 0, 1));
    warningText.setLineWrap(true);
    warningText.setRows(3);
    warningText.setWrapStyleWord(true);
    warningText.setAutoscrolls(false);
    warningText.setFocusable(false);
    warningText.setMinimumSize(new java.awt.Dimension(350, 35));
    warningText.setOpaque(false);
    warningText.setRequestFocusEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    warningPanel.add(warningText, gridBagConstraints);

    orderCodeButton.setText("Comanda cod");
    orderCodeButton.setIcon(new javax.swing.ImageIcon("./images/buttons/lock.png"));
    orderCodeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onOrderCode(evt);
      }
    });

    warningButtonPanel.add(orderCodeButton);

    continueButton.setText("Continuare");
    continueButton.setIcon(new javax.swing.ImageIcon("./images/buttons/inainte.gif"));
    continueButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onContinue(evt);
      }
    });

    warningButtonPanel.add(continueButton);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    warningPanel.add(warningButtonPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(4, 4, 1, 4);
    getContentPane().add(warningPanel, gridBagConstraints);

    linksSection.setMinimumSize(new java.awt.Dimension(420, 420));
    linksSection.setLayout(new java.awt.GridBagLayout());

    linksPanel.setLayout(new java.awt.GridBagLayout());

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 14, 0, 0);
    linksSection.add(linksPanel, gridBagConstraints);

    doubtText.setEditable(false);
    doubtText.setFont(new java.awt.Font("Verdana", 0, 10));
    doubtText.setForeground(new java.awt.Color(0, 0, 1));
    doubtText.setRows(1);
    doubtText.setText("Aveti inca indoieli ca Smart Bill este solutia potrivita pentru Dvs?");
    doubtText.setWrapStyleWord(true);
    doubtText.setAutoscrolls(false);
    doubtText.setFocusable(false);
    doubtText.setOpaque(false);
    doubtText.setRequestFocusEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    linksSection.add(doubtText, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 4, 4, 4);
    getContentPane().add(linksSection, gridBagConstraints);

    activationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Activare produs"));
    activationPanel.setMinimumSize(new java.awt.Dimension(420, 155));
    activationPanel.setPreferredSize(new java.awt.Dimension(420, 250));
    activationPanel.setLayout(new java.awt.GridBagLayout());

    activationInfoText.setEditable(false);
    activationInfoText.setFont(new java.awt.Font("Verdana", 0, 10));
    activationInfoText.setForeground(new java.awt.Color(0, 0, 1));
    activationInfoText.setLineWrap(true);
    activationInfoText.setRows(3);
    // Placeholder text only; every branch of updateMessages replaces it.
    activationInfoText.setText("Pentru a activa Smart Bill 2009 este nevoie sa cumparati o licenta. Daca aveti deja codul de activare va rugam sa-l introduceti aici: ");
    activationInfoText.setWrapStyleWord(true);
    activationInfoText.setAutoscrolls(false);
    activationInfoText.setFocusable(false);
    activationInfoText.setMinimumSize(new java.awt.Dimension(350, 50));
    activationInfoText.setOpaque(false);
    activationInfoText.setPreferredSize(new java.awt.Dimension(350, 50));
    activationInfoText.setRequestFocusEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    activationPanel.add(activationInfoText, gridBagConstraints);

    htmlPane.setContentType("text/html");
    htmlPane.setEditable(false);
    htmlPane.setMinimumSize(null);
    htmlPane.setOpaque(false);
    htmlPane.setPreferredSize(null);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    activationPanel.add(htmlPane, gridBagConstraints);

    // Code entry grid: label and field on row 0, expiry label and date picker on row 1, Activeaza
    // on row 2.
    codePanel.setLayout(new java.awt.GridBagLayout());

    activationCodeLabel.setText("Cod activare");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    codePanel.add(activationCodeLabel, gridBagConstraints);

    activationCodeField.setColumns(14);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    codePanel.add(activationCodeField, gridBagConstraints);

    activateButton.setText("Activeaza");
    activateButton.setIcon(new javax.swing.ImageIcon("./images/buttons/key.gif"));
    activateButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onActivate(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    codePanel.add(activateButton, gridBagConstraints);

    datePickerPanel.setLayout(new javax.swing.BoxLayout(datePickerPanel, javax.swing.BoxLayout.LINE_AXIS));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    codePanel.add(datePickerPanel, gridBagConstraints);

    expiryDateLabel.setText("Data expirarii");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    codePanel.add(expiryDateLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    activationPanel.add(codePanel, gridBagConstraints);

    exitAppButton.setText("Iesire din aplicatie");
    exitAppButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
    exitAppButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onExit(evt);
      }
    });

    exitPanel.add(exitAppButton);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    activationPanel.add(exitPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
    getContentPane().add(activationPanel, gridBagConstraints);

    pack();
  }//GEN-END:initComponents

  /**
   * Computes the expected code from the CIF, the numeric version and the expiry date picked in
   * datePicker. It compares that code with the typed one after uppercasing and trimming, so " ab12
   * " is compared as "AB12". On a match it stores the normalized code and date under the firm key
   * and closes the dialog; otherwise the dialog stays open with an error.
   */
  private void onActivate(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onActivate
    String cif = Common.getCif();
    if (Common.computeKey(cif, Integer.parseInt(Common.getVersiune()),
        datePicker.getDate()).equals(
        activationCodeField.getText().toUpperCase().trim())) {
      Common.saveExpiryDate(activationCodeField.getText().toUpperCase()
          .trim(), DBAccess.getFirmakey(), datePicker.getDate());
      Messages.showSuccess(this, "Programul a fost activat cu succes!",
          "Felicitari!");
      this.dispose();
    } else
      Messages.showError(
          this,
          "<html>Codul introdus nu este corect! Va rugam sa verificati daca <b>versiunea folosita</b> este<br/>"
              + " cea achizitionata iar <b>CIF-ul introdus</b> in program este cel pentru care v-a fost generat codul.",
          "Eroare!");

  }//GEN-LAST:event_onActivate

  private void onOrderCode(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onOrderCode
    // Either license state leads to renewal; both trial states lead to registration.
    if (licenseExpired || licenseExpiring)
      Common.openRenewalPage();
    else
      Common.openRegistrationPage();
  }//GEN-LAST:event_onOrderCode

  private void onExit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onExit
    // Ends the whole program, not just this dialog.
    System.exit(0);
  }//GEN-LAST:event_onExit

  private void onContinue(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onContinue
    // Closes the dialog without changing any stored state.
    this.dispose();
  }//GEN-LAST:event_onContinue

  /**
   * Handle a link press and its related URL
   *
   * @param url
   */
  private void openUrl(String url) {
    // Does nothing when the platform has no desktop browser support. A malformed URL or a browse
    // failure is only logged.
    if (Desktop.isDesktopSupported()) {
      Desktop desktop = Desktop.getDesktop();

      if (desktop.isSupported(Desktop.Action.BROWSE)) {
        try {
          URI uri = new URI(url);
          desktop.browse(uri);
        } catch (Exception ex) {
          // The stack trace is captured into a string so it prints in one error line.
          final StringWriter sw = new StringWriter();
          final PrintWriter pw = new PrintWriter(sw);
          ex.printStackTrace(pw);
          System.err.println("Error " + sw.toString());
        }
      }
    }
  }

  //GEN-BEGIN:variables
  private javax.swing.JButton activateButton;
  private javax.swing.JLabel activationCodeLabel;
  private javax.swing.JTextField activationCodeField;
  private javax.swing.JTextArea activationInfoText;
  private javax.swing.JPanel activationPanel;
  private javax.swing.JPanel codePanel;
  private javax.swing.JButton continueButton;
  private javax.swing.JPanel datePickerPanel;
  private javax.swing.JLabel expiryDateLabel;
  private javax.swing.JTextArea doubtText;
  private javax.swing.JButton exitAppButton;
  private javax.swing.JPanel exitPanel;
  private javax.swing.JEditorPane htmlPane;
  private javax.swing.JPanel linksPanel;
  private javax.swing.JPanel linksSection;
  private javax.swing.JButton orderCodeButton;
  private javax.swing.JPanel warningButtonPanel;
  private javax.swing.JPanel warningPanel;
  private javax.swing.JTextArea warningText;

  // End of variables declaration//GEN-END:variables

  boolean expired = false;
  /**
   * These flags are set once by the constructor and then read by updateMessages and onOrderCode.
   */
  boolean licenseExpired = false;
  boolean licenseExpiring = false;
  /**
   * Sets the document threshold for the trial-over rule and the base for the remaining-documents
   * count in the message.
   */
  public static final int MAX_FREE_DOCUMENTS = 10;
  /**
   * Static, so all instances share it; each updateMessages call overwrites it before it is
   * displayed.
   */
  private static String messageText;
  private static String activationText;
  int daysUsed = 0;
  int documentsIssued = 0;

  /**
   * The date chosen here is both part of the expected activation code and the expiry date saved on
   * success.
   */
  SBDatePicker datePicker = new SBDatePicker(null);
  /**
   * Stays -1 unless the constructor enters the license-expiring state.
   */
  int daysToExpiry = -1;
}
