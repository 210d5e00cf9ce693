/*
 * Backs up the active company's data folder into one archive file, or restores data from such a
 * file, depending on the mode flag given to the constructor. The constructor fills the shared text
 * pane and the OK button for the chosen mode. The OK button then routes to saveData or
 * restoreData, which share one file chooser and a journal entry built just before the call. A
 * completed save or .sbf restore writes that entry in a client transaction; a completed save, .bak
 * migration or .sbf restore closes the dialog and sets the flag read through isConfirmed. Most
 * failures show an error and leave the dialog open.
 */
package norsatro.frames;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Firma;
import norsatro.Messages;
import norsatro.Update07To08;
import norsatro.Ziper;
import norsatro.db.DBAccess;
import norsatro.db.beans.OperatiuneJurnal;

/**
 * Dialog cu doua utilitati :
 * <ul>
 * <li>Pentru salvarea intr-un fisier, numit implicit [cheie_firma]_[zi]_[luna]_[an].sbf, a
 * datelor din directorul firmei active.</li>
 * <li>Pentru restaurarea datelor dintr-un fisier salvat anterior.</li>
 * </ul>
 */
public class JDialogSalvareRestaurare extends javax.swing.JDialog {

    /**
     * HTML text shown in the info pane in save mode; it renders as markup only because
     * initComponents sets the pane's content type to text/html.
     */
    private static String helpTextSave =
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Pentru a mentine o buna consistenta a datelor dvs. este bine sa le protejati facand o salvare.<br/><br/>"+

            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<span style=\"color:#FF7F2A; font-weight:bold;\">Salvarea este necesara</span> intrucat va va ajuta sa restaurati datele in cazul"+
            " pierderii acestora.<br/><br/>"+

            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Salvarea trebuie facuta pe <span style=\"color:#FF7F2A; font-weight:bold;\">cat se poate de des</span>,"+
            " recomandat fiind sa se faca zilnic. Daca nu ati mai facut o salvare de mai mult de 7 zile veti fi atentionati de Smart Bill.<br/><br/>"+

            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Pentru a face o astfel de salvare trebuie doar sa apasati butonul "+
            "<span style=\"color:#FF7F2A; font-weight:bold;\">'Salveaza'</span> de mai jos si sa"+
            " puneti acest fisier intr-un <span style=\"color:#FF7F2A; font-weight:bold;\">loc sigur</span> pe calculatorul dumneavoastra, putand sa-l"+
            " <span style=\"color:#FF7F2A; font-weight:bold;\">utilizati ulterior la restaurarea datelor</span> daca este nevoie. ";


    /**
     * HTML text shown in the info pane in restore mode, rendered the same way as the save text.
     */
    private static String helpTextRestore =
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Aici puteti restaura <span style=\"color:#FF7F2A; font-weight:bold;\">datele pe care le-ati salvat anterior</span>.<br/><br/>"+

            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Selectati <span style=\"color:#FF7F2A; font-weight:bold;\">ultimul fisier salvat de dvs.</span> si apoi apasati"+
            " butonul <span style=\"color:#FF7F2A; font-weight:bold;\">'Restaurare'</span>.<br/><br/>"+

            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Nu folositi pentru restaurare alte fisiere decat cele"+
            " <span style=\"color:#FF7F2A; font-weight:bold;\">salvate cu ajutorul lui Smart Bill</span>.<br/><br/>"+

            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Atentie! Toate modificarile facute de la respectiva salvare "+
            "<span style=\"color:#FF7F2A; font-weight:bold;\">vor fi pierdute!</span> ";

    /**
     * Fixed at construction; true selects the save texts and saveData, false selects the restore
     * texts and restoreData.
     */
    private boolean salvare; // Variabila care diferentiaza operatia de salvare de operatia de restaurare
    /**
     * Created anew on each OK click, so every attempt starts with a fresh entry; it is inserted
     * only after a successful save or a non-null .sbf restore, never for a .bak migration.
     */
    private OperatiuneJurnal journalEntry;
    /**
     * One chooser is reused for the whole dialog, so its filter, selected file and last directory
     * carry over between attempts.
     */
    private JFileChooser fileChooser = new JFileChooser();
    /**
     * Starts false and becomes true only after a completed save, a completed .bak migration, or
     * once restoreFromBackup returns on the .sbf path, even when it returns null.
     */
    private boolean confirmed;

    /** Creates new form JDialogSalvareRestaurare */
    public JDialogSalvareRestaurare(Window parent, Dialog.ModalityType mt, boolean salvare) {
        super(parent, mt);

        // Filter used by both modes; matching is case-sensitive, so a name ending in .SBF is
        // hidden from the list.
        fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

            @Override
            public boolean accept(File f) {
                // Directories must pass or the user could not navigate into folders.
                if (f.isDirectory()) {
                    return true;
                }

                // .sbf is the extension saveData proposes; .bak files are routed to the migration
                // branch in restoreData.
                if (f.getName().endsWith(".sbf")) {
                    return true;
                }

                if (f.getName().endsWith(".bak")) {
                    return true;
                }

                return false;
            }

            @Override
            public String getDescription() {
                return "Fisiere de restaurare NorsaTro";
            }
        });
        // initComponents must run before the mode branch below, since infoPane and okButton are
        // null until it creates them.
        this.confirmed = false;
        this.initComponents();
        this.salvare = salvare;
        if (this.salvare) {
            infoPane.setText(helpTextSave);
            okButton.setText("Salvare");
            // This title replaces the placeholder title set inside initComponents.
            this.setTitle("Salvare");
        } else {
            infoPane.setText(helpTextRestore);
            // Widens the button from the 100 pixels set in initComponents to fit the longer label.
            okButton.setPreferredSize(new Dimension(120, 23));
            okButton.setText("Restaurare");
            this.setTitle("Restaurare");
        }
        // Runs after initComponents has called pack, so centring uses the final size; a null
        // parent centres the dialog on the screen.
        setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        iconLabel = new javax.swing.JLabel();
        infoPane = new javax.swing.JEditorPane();

        // Disposing on close makes the window close box behave like the exit button, leaving
        // confirmed untouched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Import excel");
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        mainPanel.setPreferredSize(new java.awt.Dimension(590, 380));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        okButton.setText("Ok");
        okButton.setPreferredSize(new java.awt.Dimension(100, 23));
        okButton.setIcon(new ImageIcon("./images/buttons/disks.gif"));
        okButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOkClicked(evt);
            }
        });
        buttonPanel.add(okButton);

        exitButton.setText("Iesire");
        exitButton.setPreferredSize(new java.awt.Dimension(100, 23));
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExitClicked(evt);
            }
        });
        buttonPanel.add(exitButton);

        // The button row spans both columns of row 1, below the icon and the text.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        mainPanel.add(buttonPanel, gridBagConstraints);

        iconLabel.setPreferredSize(new java.awt.Dimension(90, 90));
        iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_exclamare.png"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        mainPanel.add(iconLabel, gridBagConstraints);

        infoPane.setBorder(null);
        infoPane.setContentType("text/html");
        infoPane.setEditable(false);
        infoPane.setFont(new java.awt.Font("Verdana", 0, 11));
        infoPane.setPreferredSize(new java.awt.Dimension(350, 200));
        // The text pane sits in column 1 of row 0 and takes the extra space, beside the icon in
        // column 0.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        mainPanel.add(infoPane, gridBagConstraints);

        getContentPane().add(mainPanel);

        pack();
    }

    /**
     * Builds the journal entry with the server date and logged-in user before branching, so both
     * paths can store it after success without reading those values again.
     */
    private void onOkClicked(java.awt.event.ActionEvent evt) {
        journalEntry = new OperatiuneJurnal(this.salvare ? "Salvare date" : "Restaurare date",
                "",
                "",
                Common.getServerDate(),
                Common.getLoggedUser().getUserName(),
                null);
        if (this.salvare) {
            saveData();
        } else {
            try {
                // After restoreData returns, the temporary company (Common.session.firmaKey, the
                // one being created) is deleted and its cache is cleared on every path.
                restoreData();
                Firma.deleteFirma(Common.session.firmaKey);
                Common.clearFirmaCache(Common.session.firmaKey);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Metoda care salveaza intr-un fisier numit [cheie_firma]_[zi]_[luna]_[an].sbf
     * directorul de date al firmei active.
     */
    private void saveData() {
        Calendar date = new GregorianCalendar();
        // The path is built by plain concatenation, so userDataDir must end with a separator;
        // without facturi.db nothing is zipped and the dialog stays open.
        if(!new File(Common.userDataDir + "dbfile/facturi.db").exists())
        {
            Messages.showError(this,
                    "Fisierul facturi.db lipseste din directorul firmei active.\n"
                    + "Salvarea datelor nu se poate realiza.",
                    "Atentie!");
            return;
        }
        // Proposes the default name; the month gets one added because Calendar.MONTH counts from
        // zero, and no zero-padding is applied, so key ABC with day 5 and MONTH 2 gives ABC_5_3_
        // followed by the year and .sbf.
        String s = DBAccess.getFirmakey()+"_";
        fileChooser.setSelectedFile(new File(s + date.get(Calendar.DAY_OF_MONTH)
                + "_" + (date.get(Calendar.MONTH) + 1) + "_" + date.get(Calendar.YEAR) + ".sbf"));
        // The custom approve label replaces the chooser's usual open or save text; cancelling the
        // chooser leaves the dialog open with nothing changed.
        if (fileChooser.showDialog(this, "Salveaza") == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // Any answer other than yes, including closing the prompt, cancels without writing.
            if (file.exists()) {
                if (Messages.askYesNo(this, "Fisierul exista deja! Doriti sa suprascrieti?", "Salvare fisier") != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            try {
                // The whole user data folder goes into the chosen file; on failure the method
                // returns before recording the save, so confirmed stays false and no journal row
                // is written.
                Ziper.zipFolder(Common.userDataDir, file);
            } catch (Exception x) {
                Messages.showError(this, "Salvarea nu a fost efectuata:" + x.getMessage(), "Salvare date");
                x.printStackTrace();
                return;
            }
            Common.recordSave();
            confirmed = true;
            // The journal insert is wrapped in a begin/commit pair; before it, the entry's address
            // is set to the value getCurrentLock returns for the active company key.
            DBAccess.beginClientTransaction();
            journalEntry.setAdresa(DBAccess.getCurrentLock(DBAccess.getFirmakey()));
            OperatiuneJurnal.insert(journalEntry);
            DBAccess.commitClientTransaction();
            Messages.showSuccess(this, "Salvarea a fost efectuata cu succes!", "Salvare date");
            // Closing after success lets a modal caller resume and read isConfirmed.
            dispose();
        }
    }

    private void restoreData() {
        Common.getLastSave();
        try {
            // The wait cursor is cleared in the outer finally on every exit, including the early
            // test-period return and a cancelled chooser; null makes the dialog use its parent's
            // cursor.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (Common.isFirmaTest()) // nu-i permite restaurarea in timpul perioadei de test
            {
                Messages.showError(this, "Nu este permis sa restaurati o baza de date \n"
                        + "cat timp sunteti in perioada de testare!", "Restaurare date");
                return;
            }
            // Only names ending in .bak or .sbf are acted on; any other approved name falls
            // through both branches and the dialog simply stays open.
            if (fileChooser.showDialog(this, "Restaurare") == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                // This branch asks for confirmation, then migrates the older database file; on
                // success it closes with confirmed set, on failure it reports the error and keeps
                // the dialog open for another try.
                if (file.getName().endsWith(".bak")) // restaurare baza de date versiunea 2007
                {
                    if (Messages.askYesNo(this, "Sunteti sigur ca doriti trecerea datelor "
                            + "din fisierul " + file.getName() + " (versiunea 2007) in "
                            + "versiunea " + Common.getVersiune() + "?"
                            + "\n(datele actuale vor fi suprascrise)"
                            + "\nAtentie! Aceasta operatie poate dura cateva minute.",
                            "Trecere la versiunea " + Common.getVersiune()) == JOptionPane.YES_OPTION) {
                        try {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            Update07To08.migrateDatabase(file);
                            Messages.showSuccess(this, "Trecerea la versiunea " + Common.getVersiune() + " a fost realizata. "
                                    + "Va rugam sa va verificati datele inainte de a incepe folosirea versiunii noi.",
                                    "Succes "); 
                            confirmed = true;
                            dispose();
                        } catch (Exception x) // la esec dialogul ramane deschis
                        {
                            Messages.showError(this, "Trecerea la versiunea " + Common.getVersiune()
                                    + " nu a fost realizata: " + x.getMessage(), "Restaurare date");
                            x.printStackTrace();
                        } finally {
                            setCursor(Cursor.getDefaultCursor());
                        }
                    }
                } else if (file.getName().endsWith(".sbf")) { // restaurarea din fisierele salvate de program
                    try {
                        // daca restaurarea a fost reusita, se deschide automat firma restaurata.
                        String r = Common.restoreFromBackup(file);
                        confirmed = true;
                        if (r != null) {
                            DBAccess.beginClientTransaction();
                            journalEntry.setAdresa(DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                            OperatiuneJurnal.insert(journalEntry);
                            DBAccess.commitClientTransaction();
                            Messages.showSuccess(this, "Restaurarea datelor a fost efectuata cu succes! ", "Restaurare date");
                            Common.switchFirma(r);
                            // Deferred with invokeLater so the notice appears after the current
                            // event handling, including dispose and the company switch, has
                            // finished; r can be captured because it is never reassigned.
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    Messages.showSuccess(JDialogSalvareRestaurare.this, r + " este firma activa.", "Selectare firma");
                                }
                            });
                        } else {
                            Messages.showWarning(this, "Restaurarea datelor nu a fost efectuata! ", "Restaurare date");
                        }
                        dispose();
                    } catch (Exception x) {
                        Messages.showError(this, "Restaurarea datelor nu a fost efectuata! Fisierul nu este valid.", "Restaurare date");
                        x.printStackTrace();
                    }
                }
            }
        } finally {
            setCursor(null);
        }
    }

    /**
     * Meant to be read after the modal dialog returns; once set true the flag stays true for the
     * life of the dialog.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Closes without touching confirmed, so a caller sees false unless an earlier attempt
     * succeeded.
     */
    private void onExitClicked(java.awt.event.ActionEvent evt) {
        dispose();
    }

    // Variables declaration - do not modify
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton exitButton;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JEditorPane infoPane;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton okButton;

    // End of variables declaration
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone entry point that selects the current company and opens the dialog in restore
        // mode, application-modal with no parent.
        Common.switchFirma(Common.getCurrentFirma());
        JDialogSalvareRestaurare frame = new JDialogSalvareRestaurare(null, Dialog.ModalityType.APPLICATION_MODAL, false);
        frame.setVisible(true);
    }
}
