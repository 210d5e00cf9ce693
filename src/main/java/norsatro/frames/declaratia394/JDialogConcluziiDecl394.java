/*
 * Builds a read-only text report from up to four lists: invalid fiscal codes, clients and
 * suppliers skipped for zero base and VAT, and the codes included. It shows the report under a
 * period header, with a single close button. Any list that is null or empty is left out, and
 * skippedCifs as a whole may be null.
 */
package norsatro.frames.declaratia394;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * Conclusions shown after the 394 declaration is generated: the fiscal codes that are not valid,
 * the clients and suppliers left out because their base and VAT are 0, and, when given, the codes
 * that went into the declaration.
 */
public class JDialogConcluziiDecl394 extends JDialog {

    /**
     * skippedCifs is read only under the keys "clienti" and "furnizori"; other keys are ignored.
     */
    public JDialogConcluziiDecl394(JDialogDeclaratia394 owner, boolean modal, ArrayList<String> validCifs,
            HashMap<String, ArrayList<String>> skippedCifs, List actualCifs, String year, String period) {
        super(owner, modal);
        setTitle("Concluzii Declaratia 394");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        StringBuilder text = new StringBuilder();
        // validCifs holds the codes that failed the CIF check (see Utils.buildValidCifs).
        appendList(text, "Urmatoarele coduri fiscale nu sunt valide; verificati-le inainte de depunerea declaratiei:", validCifs);
        if (skippedCifs != null) {
            appendList(text, "Clienti cu baza impozabila si TVA 0, neinclusi in declaratie:", skippedCifs.get("clienti"));
            appendList(text, "Furnizori cu baza impozabila si TVA 0, neinclusi in declaratie:", skippedCifs.get("furnizori"));
        }
        appendList(text, "Coduri fiscale incluse in declaratie:", actualCifs);

        // A 20-row by 60-column area sets the preferred size, and the scroll pane handles longer
        // reports.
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
        // period is "month_type", e.g. "12_T".
        content.add(new JLabel("Declaratia 394 - perioada " + period.replace('_', ' ') + " / " + year), BorderLayout.NORTH);
        content.add(new JScrollPane(area), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(closeButton);
        content.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Adds nothing for a null or empty list. Otherwise it writes the title and then one value per
     * line, each indented by three spaces and printed through its toString.
     */
    private static void appendList(StringBuilder text, String title, List values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        // A blank line separates sections except before the first. Example: after existing text,
        // title "A" with values x and y appends "\nA\n   x\n   y\n".
        text.append(text.length() > 0 ? "\n" : "").append(title).append('\n');
        for (Object v : values) {
            text.append("   ").append(v).append('\n');
        }
    }
}
