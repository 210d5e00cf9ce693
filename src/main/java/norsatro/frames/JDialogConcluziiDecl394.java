/*
 * Shows a read-only summary built from three client lists. Each non-empty list becomes a titled
 * block of indented names, and the blocks share one scrolling text area. Above it is a heading
 * with the semester and the year, and below it a single button that disposes the dialog. The
 * constructor does all the work, and appendList only builds the text.
 */
package norsatro.frames;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Conclusions shown after the semester 394 declaration is written: clients whose CIF is not
 * valid, clients left out because their total is 0, and foreign clients registered for VAT, which
 * are not declared.
 */
public class JDialogConcluziiDecl394 extends JDialog {

    /**
     * semestru must not be null, because it is upper-cased for the heading. lastTwoYearDigits is
     * placed after a literal "20", so "s1" with "25" gives the heading "semestrul S1 / 2025".
     */
    public JDialogConcluziiDecl394(JDialogDecl394 owner, boolean modal, ArrayList<String> clientsWithInvalidCif,
            ArrayList<String> clientsWithoutTotals, ArrayList<String> foreignVatPayers, String semestru, String lastTwoYearDigits) {
        super(owner, modal);
        setTitle("Concluzii Declaratia 394");
        // Closing the window releases the dialog the same way the Inchide button does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        StringBuilder text = new StringBuilder();
        appendList(text, "Clienti cu cod fiscal invalid; verificati-i inainte de depunerea declaratiei:", clientsWithInvalidCif);
        appendList(text, "Clienti cu valoare totala 0, neinclusi in declaratie:", clientsWithoutTotals);
        appendList(text, "Clienti din afara tarii, platitori de TVA, neinclusi in declaratie:", foreignVatPayers);

        // The 20 rows by 60 columns set the preferred size that the scroll pane and pack() work
        // from. The area stays empty when all three lists are null or empty.
        JTextArea area = new JTextArea(text.toString(), 20, 60);
        area.setEditable(false);
        JButton closeButton = new JButton("Inchide", new ImageIcon("./images/buttons/arrow_left.gif"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel("Declaratia 394 - semestrul " + semestru.toUpperCase() + " / 20" + lastTwoYearDigits), BorderLayout.NORTH);
        content.add(new JScrollPane(area), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(closeButton);
        content.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(content);
        // pack() runs before setLocationRelativeTo so that the final size is known when the dialog
        // is centred on its owner.
        pack();
        setLocationRelativeTo(owner);
    }

    private static void appendList(StringBuilder text, String title, ArrayList<String> values) {
        // A null or empty list adds nothing at all, not even its title, so only the categories
        // that have clients appear.
        if (values == null || values.isEmpty()) {
            return;
        }
        // Each earlier block already ends in a newline, so the extra newline leaves a blank line
        // between blocks. The first block gets none. For example, the first block is "T1\n   a\n"
        // and the next one starts "\nT2\n".
        text.append(text.length() > 0 ? "\n" : "").append(title).append('\n');
        for (String v : values) {
            text.append("   ").append(v).append('\n');
        }
    }
}
