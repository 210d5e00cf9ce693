/*
 * A modal dialog that shows one Articol from an inventory count and lets the user enter only its
 * counted (faptica) quantity. The constructor builds the widgets through initComponents and copies
 * the gestiune, name, code, UM and book (scriptica) quantity into disabled fields. It then reads
 * the cod_produs and cod_bare settings from Config to decide whether, and under which label, the
 * code row is shown. Pressing Modifica runs saveInventory, which validates the typed quantity and,
 * on success, writes it into the same Articol and disposes the dialog. Inapoi disposes it without
 * touching the Articol, and the caller reads the result through getArticol or its own reference.
 */
package norsatro.frames;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.beans.Articol;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Dialog for editing an article inside an inventory snapshot.
 */
public class JDialogEditArticolInventar extends JDialog {
    /**
     * The object under edit; saveInventory changes it in place, so the caller's reference and
     * getArticol both see the new inventory quantity.
     */
    private Articol articol = null;
    /**
     * Copied from getGestiunePredatoare in the constructor and shown in gestiuneField; no other
     * shown code reads it.
     */
    private String gestiune = "";
    private JButton modifyButton;
    private JButton backButton;
    private JLabel actualQuantityLabel;
    private JLabel scripticQuantityLabel;
    private JLabel productCodeLabel;
    private JLabel nameLabel;
    private JLabel gestiuneLabel;
    private JLabel umLabel;
    private JPanel buttonPanel;
    private JPanel formPanel;
    private JTextField actualQuantityField;
    private JTextField scripticQuantityField;
    private JTextField productCodeField;
    /**
     * Used here only to display the article name and disabled in the constructor, so it offers no
     * search while editing.
     */
    private SBACPanel articleSearchPanel;
    private JTextField gestiuneField;
    private JTextField umField;

    /**
     * Creates new form JDialogEditArticolInventar.
     *
     * @param parent parent window
     */
    public JDialogEditArticolInventar(java.awt.Window parent,Articol articol) {
        // APPLICATION_MODAL makes setVisible(true) block the caller until dispose runs, so the
        // caller can read the Articol right after that call returns.
        super(parent,Dialog.ModalityType.APPLICATION_MODAL);
        // Must run before anything below, because every widget field stays null until
        // initComponents creates it.
        initComponents();
        this.articol = articol;
        // Runs after the pack at the end of initComponents, so the dialog's final size is known
        // when it is centred on the parent.
        setLocationRelativeTo(parent);
        //1. populate the form fields.
        //1.1. set articolul
        this.articol = articol;
        //1.1. se seteaza gestiunea.
        gestiune = articol.getGestiunePredatoare();
        gestiuneField.setText(gestiune); gestiuneField.setEnabled(false);//!!! nu se poate edita`
        //1.2. se seteaza denumirea
        articleSearchPanel.setText(articol.getDenumire()); articleSearchPanel.setEnabled(false);//!!! nu se poate edita`
        //1.3 se seteaza codul articolului:
        productCodeField.setText(articol.getCod()); productCodeField.setEnabled(false);//!!! nu se poate edita
        //1.4. se seteaza UM.
        umField.setText(articol.getUM()); umField.setEnabled(false);//!!! nu se poate edita`
        //1.5. se seteaza cantitatea scriptica.
        scripticQuantityField.setText(articol.getCantitate()+""); scripticQuantityField.setEnabled(false);//!!! nu se poate edita`
        //1.6. se seteaza cantitatea faptica.
        actualQuantityField.setText(articol.getCantitateInventar() +"");
        // Each flag is true only when getValue returns exactly the lowercase string "true"; any
        // other value or casing, such as "TRUE", leaves it false.
        Config config = new Config();
        boolean codProdus = config.getValue("cod_produs").
                compareTo("true") == 0;
        boolean codBare = config.getValue("cod_bare").
                compareTo("true") == 0;
        //2. Manage visibility for code labels.
        productCodeLabel.setVisible(false);
        productCodeField.setVisible(false);
        //2.1. Because it is a label that is not editable, then allow code display based on preferences.
        if (codProdus) {
            productCodeLabel.setVisible(true);
            productCodeField.setVisible(true);
        }
        // Runs after the cod_produs branch, so with both flags on the row is labelled "Cod de
        // bare"; the field still shows articol.getCod() in either case.
        if (codBare) {
            productCodeLabel.setVisible(true);
            productCodeField.setVisible(true);
            productCodeLabel.setText("Cod de bare");
        }
        //3. give focus to the actual quantity field.
        actualQuantityField.requestFocus();
        Common.setupNumericField(scripticQuantityField);
        Common.setupNumericField(actualQuantityField);
    }

    /**
     * The main method of the dialog's GUI. Loads all the components and their
     * properties into this dialog's frame.
     */
    private void initComponents() {

        formPanel = new JPanel();
        nameLabel = new JLabel();
        umLabel = new JLabel();
        umField = new JTextField();
        scripticQuantityLabel = new JLabel();
        scripticQuantityField = new JTextField();
        actualQuantityLabel = new JLabel();
        actualQuantityField = new JTextField();
        // The panel is chosen by the same cod_produs setting, tested here with equals. With it on,
        // the SQL CASE expression yields just denumire when cod is null or empty, and otherwise
        // denumire followed by the cod wrapped in font and bold tags. Both variants read the
        // articole table keyed by articol_id and add conditions that exclude services
        // (is_serviciu=0) and rows marked deleted.
        articleSearchPanel = new Config().getValue("cod_produs").equals(
                "true") ? new SBACPanel("articole",
                        "CASE(cod is null or cod=='') WHEN 1 THEN denumire ELSE denumire||' <font><b> '||cod||'</font>' END",
                        "articol_id",
                        " and is_serviciu=0 " + " and deleted!='y'") : new SBACPanel(
                "articole", "denumire", "articol_id", " and is_serviciu=0" + " and deleted!='y'");
        productCodeLabel = new JLabel();
        productCodeField = new JTextField();
        gestiuneLabel = new JLabel();
        gestiuneField = new JTextField();
        buttonPanel = new JPanel();
        modifyButton = new JButton();
        backButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Editare articol");
        // Y_AXIS stacks children vertically in add order, so formPanel sits above buttonPanel.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        formPanel.setFocusable(false);
        formPanel.setPreferredSize(new Dimension(400, 200));
        // Row placement comes from gridy, not from the order of the add calls. Rows are 0
        // gestiune, 1 name, 2 code, 3 UM, 4 scriptic quantity and 5 faptic quantity, with labels
        // in column 0 and values in column 1.
        formPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Denumire");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(nameLabel, gridBagConstraints);

        umLabel.setText("U.M.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(umLabel, gridBagConstraints);

        umField.setEditable(false);
        umField.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(umField, gridBagConstraints);

        scripticQuantityLabel.setText("Cantitate scriptica");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(scripticQuantityLabel, gridBagConstraints);

        scripticQuantityField.setEditable(false);
        scripticQuantityField.setPreferredSize(new Dimension(120, 20));
        scripticQuantityField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onScripticQuantityAction(evt);
            }
        });
        scripticQuantityField.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(java.awt.event.FocusEvent evt) {
                onScripticQuantityFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(scripticQuantityField, gridBagConstraints);

        actualQuantityLabel.setText("Cantitate faptica");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(actualQuantityLabel, gridBagConstraints);

        actualQuantityField.setPreferredSize(new Dimension(120, 20));
        actualQuantityField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onActualQuantityAction(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(actualQuantityField, gridBagConstraints);

        articleSearchPanel.setMaximumPopupSize(new Dimension(600, 600));
        articleSearchPanel.setMinimumPopupSize(new Dimension(140, 50));
        articleSearchPanel.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // A nonzero weightx on the name row (and on the gestiune row below) lets column 1 absorb
        // extra width when the dialog is wider than its preferred size.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(articleSearchPanel, gridBagConstraints);

        productCodeLabel.setText("Cod produs");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(productCodeLabel, gridBagConstraints);

        productCodeField.setEditable(false);
        productCodeField.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(productCodeField, gridBagConstraints);

        gestiuneLabel.setText("Gestiune");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(gestiuneLabel, gridBagConstraints);

        gestiuneField.setEditable(false);
        gestiuneField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 10, 0, 0);
        formPanel.add(gestiuneField, gridBagConstraints);

        getContentPane().add(formPanel);

        buttonPanel.setLayout(new GridBagLayout());

        modifyButton.setText("Modifica");
        // ImageIcon with a plain path loads from the file system relative to the working
        // directory; launched from elsewhere, the button shows no image instead of throwing.
        modifyButton.setIcon(new ImageIcon("./images/buttons/edit.gif")); 
        // NOI18N
        modifyButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveInventory(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(15, 15, 15, 5);
        buttonPanel.add(modifyButton, gridBagConstraints);

        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif")); 
        // NOI18N
        backButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBackClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(15, 5, 15, 15);
        buttonPanel.add(backButton, gridBagConstraints);

        getContentPane().add(buttonPanel);

        // Sizes the dialog from the preferred sizes set above (formPanel is 400x200) before the
        // constructor centres it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void onScripticQuantityAction(java.awt.event.ActionEvent evt) {
    }

    private void onScripticQuantityFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void onActualQuantityAction(java.awt.event.ActionEvent evt) {
    }

    /*
     * On modify()
     *
     */
    private void saveInventory(java.awt.event.ActionEvent evt) {

        //ensure that all the required fields were filled:
        //1. denumire
        String den = articleSearchPanel.getText();
        //1.1. Check that the name is set
        if (den.trim().length() == 0) {
            Messages.showWarning(this,
                    "Introduceti denumirea articolului!", "Atentie");
            articleSearchPanel.requestFocus();
            return;
        }
        //2. um
        String um = umField.getText();
        //2.1. Check that the um is set
        if (um.trim().length() == 0) {
            Messages.showWarning(this,
                    "Introduceti unitatea de masura a articolului!", "Atentie");
            umField.requestFocus();
            return;
        }
        //3. check that the quantity is set.
        if (scripticQuantityField.getText().trim().length() == 0) {
            Messages.showWarning(this,
                    "Introduceti cantitatea!", "Atentie");
            scripticQuantityField.requestFocus();
            return;
        }
        ///4. look for the quantity (the requested quantity)
        BigDecimal cantScriptica = BigDecimal.ZERO;

        //5. check that the quantity is not negative
        BigDecimal validationQuantity = BigDecimal.ZERO;
        try {

            // Any text BigDecimal cannot parse, such as "abc", "" or "12,5" with a comma, throws
            // and lands in the catch below.
            cantScriptica = new BigDecimal(actualQuantityField.getText());
            // The new scale is the larger of the typed scale and the book quantity's scale. Typing
            // "7" (scale 0) against a book 12.50 (scale 2) gives 7.00. Because the target scale is
            // never below the typed one, setScale only pads zeros, so HALF_UP rounding is never
            // applied.
            int newScale = Math.max(cantScriptica.scale(),
                    articol.getCantitate().scale());
            cantScriptica = cantScriptica.setScale(newScale, RoundingMode.HALF_UP);
            if (cantScriptica == null) {
                Messages.showError(this,
                        "Cantitatea faptica a produsului selectat nu a fost gasita!", "Atentie!");
                actualQuantityField.requestFocus();
                return;
            }
            validationQuantity = cantScriptica;
            // Only negative values are rejected here; for example "-1" fails, while 0 passes on to
            // the next check.
            if (validationQuantity.compareTo(BigDecimal.ZERO) < 0) {
                Messages.showError(this,
                        "Cantitatea faptica trebuie sa fie pozitiva!", "Atentie");
                actualQuantityField.requestFocus();
                return;
            }
        } catch (Exception e) {
            // if it's not a number:
            Messages.showError(this, "Introduceti un numar valid pentru cantitatea faptica!", "Atentie!");
            actualQuantityField.requestFocus();
            return;
        }
        //6. the actual quantity may not be 0 when the scriptic quantity is also 0.
        if (articol.getCantitate().compareTo(BigDecimal.ZERO) == 0 && cantScriptica.compareTo(BigDecimal.ZERO) == 0) {
            Messages.showError(this,
                    "Cantitatea faptica nu poate fi 0!", "Atentie!");
            actualQuantityField.requestFocus();
            return;
        }
        //7. if everything is OK, then store the inventory quantity on the article.
        articol.setCantitateInventar(cantScriptica);
        // Disposing ends the modal wait, returning control to the caller's setVisible call.
        dispose();

    }

    /*
     * On Exit button clicked
     *
     */
    private void onBackClicked(java.awt.event.ActionEvent evt) {
        // Leaves articol as it was; no flag records which button closed the dialog, so a caller
        // can only detect a save by comparing values.
        dispose();
    }

    /**
     * Returns the same instance passed to the constructor, carrying the new cantitateInventar if
     * Modifica succeeded.
     */
    public Articol getArticol() {
        return this.articol;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Picks Nimbus when it is installed and otherwise keeps the default look and feel.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each of these failures is logged at SEVERE and startup continues with the current
            // look and feel.
            java.util.logging.Logger.getLogger(JDialogEditArticolInventar.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JDialogEditArticolInventar.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JDialogEditArticolInventar.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JDialogEditArticolInventar.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {

            // Runs on the Swing event thread through invokeLater, as Swing components require.
            public void run() {
                JDialogEditArticolInventar dialog = new JDialogEditArticolInventar(null,null);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window from the title bar ends the JVM, since this
                        // standalone launch has no other window.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
