/*
 * Shows a read-only table built once from a list of ArticolUpdatat and lets the user export it to
 * an Excel file. The constructor copies each item into the table model with a running row number.
 * It then lays out the title, the table, an optional footer and the buttons. save hands that same
 * model to Export with a file the user chooses, asking before it overwrites an existing file.
 */
package norsatro.frames;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import norsatro.Messages;
import norsatro.excel.Export;

/**
 * Lists the inventory articles whose book quantity changed since the draft was saved (old and new
 * quantity), with a button that saves the list as an .xls file.
 */
public class JDialogListAndSave extends JDialog {

    /**
     * Filled only in the constructor; save exports it exactly as the table shows it.
     */
    private final DefaultTableModel model;

    public JDialogListAndSave(Window owner, boolean modal, ArrayList<JDialogInventar.ArticolUpdatat> items, String title, String footer) {
        // A Window owner lets both frames and dialogs own it; the boolean maps to application-wide
        // modality or none.
        super(owner, "Articole actualizate", modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        model = new DefaultTableModel(new Object[]{"Nr. crt.", "Denumire", "Cod", "Scriptic vechi", "Scriptic nou"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell is read-only, so the exported list matches what was loaded.
                return false;
            }
        };
        for (JDialogInventar.ArticolUpdatat a : items) {
            // The number is the row count before the add plus one, so rows are numbered 1, 2, 3 in
            // list order.
            model.addRow(new Object[]{model.getRowCount() + 1, a.getDenumire(), a.getCod(), a.getCantScripticaVeche(), a.getCantScripticaNoua()});
        }
        JTable table = new JTable(model);

        JButton saveButton = new JButton("Salveaza", new ImageIcon("./images/buttons/excel.gif"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        JButton closeButton = new JButton("Inchide", new ImageIcon("./images/buttons/arrow_left.gif"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(title), BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel bottom = new JPanel(new BorderLayout());
        // A null or empty footer adds no label, and the bottom panel then holds only the buttons.
        if (footer != null && !footer.isEmpty()) {
            bottom.add(new JLabel(footer), BorderLayout.NORTH);
        }
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(saveButton);
        buttonPanel.add(closeButton);
        bottom.add(buttonPanel, BorderLayout.SOUTH);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);
        setSize(640, 400);
        setLocationRelativeTo(owner);
    }

    private void save() {
        JFileChooser fc = new JFileChooser();
        // Proposes a default file name in the chooser's current folder.
        fc.setSelectedFile(new File("Articole actualizate.xls"));
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        // An answer of 0, JOptionPane.YES_OPTION, overwrites; any other answer keeps the existing
        // file and returns.
        if (file.exists() && Messages.askYesNo(this, "Fisierul exista deja! Doriti sa suprascrieti?", "Salvare fisier") != 0) {
            return;
        }
        try {
            // The Export constructor writes the file; any exception it throws is reported as a
            // file that was not saved.
            new Export(model, file, new Font("Arial", Font.PLAIN, 10));
            Messages.showSuccess(this, "Lista a fost salvata cu succes!", "Salvare");
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showError(this, "Fisierul nu a fost salvat!", "Eroare");
        }
    }
}
