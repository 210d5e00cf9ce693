/*
 * Offers three ways to start when no company is defined, each shown as a row with a button and its
 * explanation. Each button ends the dialog differently. The test button sets test before
 * disposing, and the new-company button just disposes. restore disposes only after a successful
 * restore, with restaurat set. The two flags are the dialog's whole result, and both stay false
 * when the window is closed. restore runs the backup restore, syncs the owner's company list when
 * the owner is the main frame and applies Updates before it reports success.
 */
package norsatro.frames;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import norsatro.Common;
import norsatro.Firma;
import norsatro.Messages;
import norsatro.Updates;

/**
 * First run, no company defined yet: the user restores a backup, tries the program with the test
 * company or goes on to define a new company. The caller reads isRestaurat() and isTest() once the
 * dialog closes; closing it any other way means a new company.
 */
public class JDialogInitial extends JDialog {

    /**
     * Set only when the restore, the company sync and Updates.apply have all finished without an
     * exception.
     */
    private boolean restaurat = false;
    /**
     * Set by the test button just before dispose.
     */
    private boolean test = false;

    private JPanel mainPanel;
    private JLabel titleLabel;
    private JButton restoreButton;
    private JButton testButton;
    private JButton newButton;
    private JTextArea restoreArea;
    private JTextArea testArea;
    private JTextArea newArea;

    public JDialogInitial(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Centering comes after initComponents, whose pack gives the size it needs.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        titleLabel = new JLabel();
        restoreButton = new JButton();
        testButton = new JButton();
        newButton = new JButton();
        restoreArea = new JTextArea();
        testArea = new JTextArea();
        newArea = new JTextArea();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Bine ati venit!");
        setResizable(false);
        mainPanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Verdana", Font.BOLD, 12));
        titleLabel.setText("Cum doriti sa incepeti?");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The title spans both columns above the three option rows, numbered 1 to 3 by the
        // addOption calls.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 15, 10);
        mainPanel.add(titleLabel, gridBagConstraints);

        restoreButton.setText("Restaurare date");
        restoreButton.setIcon(new ImageIcon("./images/buttons/disks.gif"));
        restoreButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                restore(evt);
            }
        });
        addOption(restoreButton, restoreArea, 1, "Aveti un fisier de salvare (.sbf) facut cu acest program? "
                + "Restaurati datele si continuati lucrul cu firma salvata.");

        testButton.setText("Testare program");
        testButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                test = true;
                dispose();
            }
        });
        addOption(testButton, testArea, 2, "Incercati programul cu o firma de test, cu date predefinite. "
                + "Documentele emise in modul test nu au valoare legala.");

        newButton.setText("Firma noua");
        newButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Leaves both flags false, which the caller reads as a new company.
                dispose();
            }
        });
        addOption(newButton, newArea, 3, "Introduceti datele firmei dvs. si incepeti sa emiteti documente.");

        getContentPane().add(mainPanel);
        pack();
    }

    /**
     * Places one choice on its row: the button on the left, its explanation on the right.
     */
    private void addOption(JButton button, JTextArea area, int row, String text) {
        // A fixed preferred size keeps the three buttons the same width whatever their text and
        // icon.
        button.setPreferredSize(new Dimension(160, 25));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 15, 10);
        mainPanel.add(button, gridBagConstraints);

        area.setText(text);
        // Thirty-two columns set the area's preferred width, and line wrapping breaks the text
        // into lines within that width.
        area.setColumns(32);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        // Without opacity or border the read-only area looks like a label while still wrapping
        // whole words.
        area.setOpaque(false);
        area.setBorder(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The only non-zero weightx, so extra width goes to the explanation column.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 0, 15, 10);
        mainPanel.add(area, gridBagConstraints);
    }

    /**
     * Restores a .sbf backup. On success the restored company joins the owner's company list, so
     * the start-up flow goes on to select it; on failure the dialog stays open.
     */
    private void restore(ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileNameExtensionFilter("Fisiere de restaurare NorsaTro", "sbf"));
        // Cancelling the chooser returns without any change.
        if (fileChooser.showDialog(this, "Restaurare") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The finally block resets the cursor on every path, the early return included.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // A null result means the restore was not done; it is shown as a warning and the
            // dialog stays open for another choice.
            if (Common.restoreFromBackup(fileChooser.getSelectedFile()) == null) {
                Messages.showWarning(this, "Restaurarea datelor nu a fost efectuata! ", "Restaurare date");
                return;
            }
            // The company list is synced only when the owner is a MainJFrame.
            if (getOwner() instanceof MainJFrame) {
                Firma.syncFirme(((MainJFrame) getOwner()).firme);
            }
            // The start-up flow goes on with the default key (tips, company choice).
            Updates.apply();
            // Set after Updates.apply, so an exception there leaves restaurat false and the catch
            // reports an invalid file.
            restaurat = true;
            Messages.showSuccess(this, "Restaurarea datelor a fost efectuata cu succes! ", "Restaurare date");
            dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showError(this, "Restaurarea datelor nu a fost efectuata! Fisierul nu este valid.", "Restaurare date");
        } finally {
            setCursor(null);
        }
    }

    public boolean isRestaurat() {
        return restaurat;
    }

    public boolean isTest() {
        return test;
    }
}
