/*
 * Shows an activation dialog where the user types a code of four letters, a dash and four letters,
 * then either activates or quits the whole program. The constructor builds the mask formatter
 * first, because initComponents passes it to the code field. The activate button runs activate,
 * which checks the first two characters and then a check-digit test on the code without its dash.
 * On success it sets the activated flag and disposes the dialog. Closing the window never disposes
 * it: confirmClose either ends the process or leaves the dialog open. Callers read the outcome
 * through isOk and the raw text through getCode.
 */
package norsatro.frames;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.text.MaskFormatter;

import norsatro.Messages;
import norsatro.utils.ISO7064.CheckDigits;

public class JDialogBeginTrial extends javax.swing.JDialog {

    /**
     * Only its length is used: activate takes that many leading characters, here 2, as the header
     * it compares.
     */
    public static final String PREFIX_MASK = "UU";
    public static final String FULL_MASK = PREFIX_MASK + "-UUU";
    public static final String LETTER_MASK = "U";
    public static final String DIGIT_MASK = "X";
    //mask formatter for serial number
    MaskFormatter codeFormatter;
    //variable keeping if program was activated
    boolean activated = false;

    /** Creates new form JDialogBeginTrial */
    public JDialogBeginTrial(java.awt.Frame parent, boolean modal) {
        // With modal set to true, setVisible(true) blocks the caller until the dialog is disposed,
        // and only then does isOk give the final answer.
        super(parent, modal);
        try {
            // In MaskFormatter each U accepts one letter and upper-cases it, and the dash is a
            // literal, so typing dnab and cdef yields DNAB-CDEF and digits are refused.
            codeFormatter = new MaskFormatter("UUUU-UUUU");
        } catch (ParseException ex) {
            // If the pattern fails to parse, the error is only logged and a formatter with no mask
            // is used, so the field is still built.
            Logger.getLogger(JDialogBeginTrial.class.getName()).log(Level.SEVERE, null, ex);
            codeFormatter = new MaskFormatter();
        }
        // Positions not yet typed are shown as underscores.
        codeFormatter.setPlaceholderCharacter('_');
        // This must come after the formatter setup above, because initComponents hands
        // codeFormatter to the JFormattedTextField it creates.
        initComponents();
        // This runs after pack has sized the dialog inside initComponents, so the centring uses
        // the final size.
        setLocationRelativeTo(parent);
    }

    /**
     * Returns the code entered by the user.
     *
     * @return the code entered by the user.
     */
    public String getCode() {
        // Returns the field's document text with the dash included, not a committed formatter
        // value.
        return codeField.getText();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        logoPanel = new javax.swing.JPanel();
        logoLabel = new javax.swing.JLabel();
        taglineLabel = new javax.swing.JLabel();
        textPanel = new javax.swing.JPanel();
        introLabel1 = new javax.swing.JLabel();
        introLabel2 = new javax.swing.JLabel();
        introLabel3 = new javax.swing.JLabel();
        codePanel = new javax.swing.JPanel();
        codeLabel = new javax.swing.JLabel();
        codeField = new javax.swing.JFormattedTextField(codeFormatter);
        activateButton = new javax.swing.JButton();
        cdPanel = new javax.swing.JPanel();
        cdIconLabel = new javax.swing.JLabel();

        // The close button does nothing by itself; the listener below calls confirmClose, so the
        // dialog goes away only through a successful activate or a process exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Activare");
        // pack at the end of initComponents uses this preferred size, and setResizable(false)
        // keeps the dialog at that size.
        setPreferredSize(new java.awt.Dimension(750, 430));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                confirmClose(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBackground(new java.awt.Color(245, 245, 245));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        logoPanel.setOpaque(false);
        logoPanel.setLayout(new java.awt.GridBagLayout());

        // ImageIcon treats these as file paths relative to the process working directory, not the
        // classpath; a missing file leaves the label without an image instead of throwing.
        logoLabel.setIcon(new javax.swing.ImageIcon("./images/icons/logo_btrial.png"));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        logoPanel.add(logoLabel, gridBagConstraints);

        taglineLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        taglineLabel.setForeground(new java.awt.Color(253, 145, 20));
        taglineLabel.setText("Cel mai Usor de Utilizat Program de Gestiune Stocuri");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        logoPanel.add(taglineLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        // The 50-pixel bottom inset separates the logo block from the text below it.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 50, 0);
        mainPanel.add(logoPanel, gridBagConstraints);

        textPanel.setOpaque(false);
        textPanel.setLayout(new java.awt.GridBagLayout());

        introLabel1.setFont(new java.awt.Font("Verdana", 1, 11));
        introLabel1.setForeground(new java.awt.Color(150, 149, 149));
        introLabel1.setText("Pentru a activa programul si a beneficia de program timp");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        textPanel.add(introLabel1, gridBagConstraints);

        introLabel2.setFont(new java.awt.Font("Verdana", 1, 11));
        introLabel2.setForeground(new java.awt.Color(150, 149, 149));
        introLabel2.setText("de 30 de zile fara nici o restrictie sau obligatie va rugam");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        textPanel.add(introLabel2, gridBagConstraints);

        introLabel3.setFont(new java.awt.Font("Verdana", 1, 11));
        introLabel3.setForeground(new java.awt.Color(150, 149, 149));
        introLabel3.setText("introduceti codul de pe CD-ul dvs in casuta de mai jos:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        textPanel.add(introLabel3, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 0);
        mainPanel.add(textPanel, gridBagConstraints);

        codePanel.setOpaque(false);
        codePanel.setLayout(new java.awt.GridBagLayout());

        codeLabel.setFont(new java.awt.Font("Verdana", 1, 11));
        codeLabel.setForeground(new java.awt.Color(150, 149, 149));
        codeLabel.setText("Cod de Activare");
        codePanel.add(codeLabel, new java.awt.GridBagConstraints());

        codeField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        codeField.setPreferredSize(new java.awt.Dimension(150, 23));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The small weightx still gives the field the extra horizontal space in codePanel, since
        // the label and the button have none.
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        codePanel.add(codeField, gridBagConstraints);

        activateButton.setIcon(new javax.swing.ImageIcon("./images/buttons/key.gif"));
        activateButton.setText("Activeaza");
        activateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activate(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        codePanel.add(activateButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(30, 5, 0, 0);
        mainPanel.add(codePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // Only mainPanel has a horizontal weight in the content pane, so any extra width goes to
        // it, while cdPanel keeps its preferred width at the right.
        gridBagConstraints.weightx = 0.02;
        gridBagConstraints.weighty = 0.02;
        getContentPane().add(mainPanel, gridBagConstraints);

        cdPanel.setBackground(new java.awt.Color(245, 245, 245));
        cdPanel.setLayout(new java.awt.GridBagLayout());

        cdIconLabel.setIcon(new javax.swing.ImageIcon("./images/icons/cd.png"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        cdPanel.add(cdIconLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.weighty = 0.01;
        getContentPane().add(cdPanel, gridBagConstraints);

        // Sizes the dialog from the preferred sizes set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Performs activation of the program
     *
     * @param evt
     */
    private void activate(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_activate
        try {
            // Takes the first PREFIX_MASK.length() characters, so DNAB-CDEF gives DN. Text shorter
            // than two characters makes substring throw, and the catch below only logs it.
            String header = codeField.getText().substring(0, PREFIX_MASK.length());
            // The mask has already upper-cased the input, so typing dn also passes this check.
            if (!header.equals("DN")) {
                Messages.showError(this, "Codul introdus nu este valid", "Eroare");
                return;
            }
            String code = codeField.getText();
            // The dash is a mask literal and is not part of the check, so DNAB-CDEF becomes
            // DNABCDEF.
            code = code.replace("-", "");
            // CheckDigits.verify receives the eight characters and false. A failed check shows the
            // same message as a bad header, so the user cannot tell which test failed.
            if (!CheckDigits.verify(code, false)) {
                Messages.showError(this, "Codul introdus nu este valid", "Eroare");
                return;
            }
            // The flag is set before dispose so that isOk already returns true when the caller's
            // blocked setVisible call returns.
            activated = true;
            this.dispose();
        } catch (Exception ex) {
            // Any exception, such as text that is too short, is only logged; no message is shown
            // and the dialog stays open for another try.
            Logger.getLogger(JDialogBeginTrial.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_activate
    /**
     * Asks for confirmation when the window is being closed and exits the program
     *
     * @param evt
     */
    private void confirmClose(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_confirmClose
        // A YES answer ends the whole JVM with status 1, not just the dialog. Any other answer
        // leaves the dialog open, since its close operation does nothing.
        if (Messages.askYesNo(this,
                "Sunteti sigur ca vreti sa inchideti programul?",
                "Atentie") == JOptionPane.YES_OPTION) {
            System.exit(1);
        }
    }//GEN-LAST:event_confirmClose
    /**
     * Check if the program was activated
     *
     * @return<ul>
     *  <li><b>true</b> if program is activated</li>
     *  <li><b>false</b> if program was not activated</li>
     * </ul>
     */
    public boolean isOk() {
        // Stays false until activate has passed both checks.
        return activated;
    }
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /*
         * Set the Nimbus look and feel
         */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // Nimbus is applied only when it is installed; otherwise the loop ends and the current
            // look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure is logged and startup goes on with the look and feel already in place.
            Logger.getLogger(JDialogBeginTrial.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(JDialogBeginTrial.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(JDialogBeginTrial.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(JDialogBeginTrial.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {

            // Runs on the event dispatch thread through invokeLater, as Swing requires for
            // creating and showing components.
            public void run() {
                // The new JFrame is never shown, so setLocationRelativeTo in the constructor
                // centres the dialog on the screen.
                JDialogBeginTrial dialog = new JDialogBeginTrial(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton activateButton;
    /**
     * Built around codeFormatter; activate and getCode read its text.
     */
    private javax.swing.JFormattedTextField codeField;
    private javax.swing.JLabel cdIconLabel;
    private javax.swing.JLabel codeLabel;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JLabel introLabel1;
    private javax.swing.JLabel introLabel2;
    private javax.swing.JLabel introLabel3;
    private javax.swing.JLabel taglineLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel cdPanel;
    private javax.swing.JPanel logoPanel;
    private javax.swing.JPanel textPanel;
    private javax.swing.JPanel codePanel;
    // End of variables declaration//GEN-END:variables
}
