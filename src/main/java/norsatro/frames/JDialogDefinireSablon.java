/*
 * Lets the user type a numbering template and returns it only after it passes three checks. Each
 * key release redraws a preview of the first number under the template. Ok stores the trimmed text
 * in sablon and closes the dialog, so getSablon gives null when the dialog is cancelled or closed.
 * The first number, given by the caller, drives both the preview and the check that the template
 * has enough digit places.
 */
package norsatro.frames;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Messages;

/**
 * Defines the numbering template of a series: each 'n' holds one digit of the document number
 * (zero-padded, see Common.padWithZeros), the other characters are printed as typed. "nnnn" gives
 * 0001, "A-nnnnn" gives A-00001.
 */
public class JDialogDefinireSablon extends JDialog {

    /**
     * Must be set before initComponents, which fills the preview from it.
     */
    private final int primulNumar;
    private String sablon;
    private JTextField sablonField;
    private JLabel exempluLabel;

    public JDialogDefinireSablon(Window owner, boolean modal, String numberTemplate, int pn) {
        super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        primulNumar = pn;
        initComponents(numberTemplate);
        setLocationRelativeTo(owner);
    }

    /** The template chosen, or null when the dialog was closed without choosing one. */
    public String getSablon() {
        // Only onOk assigns sablon, so Renunta, the window close button or a failed check leave it
        // null.
        return sablon;
    }

    private void initComponents(String numberTemplate) {
        setTitle("Definire sablon");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Sablonul de numerotare"));

        JTextArea info = new JTextArea("Fiecare litera n tine locul unei cifre a numarului, completat cu zerouri. "
                + "Celelalte caractere apar pe document asa cum le scrieti. De exemplu nnnn da 0001, iar A-nnnnn da A-00001.", 3, 32);
        info.setEditable(false);
        info.setLineWrap(true);
        info.setWrapStyleWord(true);
        info.setOpaque(false);
        GridBagConstraints g = new GridBagConstraints();
        g.gridwidth = 2;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.insets = new Insets(5, 5, 5, 5);
        panel.add(info, g);

        g = new GridBagConstraints();
        g.gridy = 1;
        g.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel("Sablon"), g);
        sablonField = new JTextField(numberTemplate, 20);
        sablonField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                actualizeazaExemplu();
            }
        });
        g.gridx = 1;
        g.anchor = GridBagConstraints.WEST;
        panel.add(sablonField, g);

        exempluLabel = new JLabel();
        g.gridy = 2;
        panel.add(exempluLabel, g);
        // Filling the preview before pack lets the dialog size itself to the example text.
        actualizeazaExemplu();

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton("Ok", new ImageIcon("./images/buttons/disks.gif"));
        okButton.addActionListener(e -> onOk());
        buttons.add(okButton);
        JButton exitButton = new JButton("Renunta", new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(e -> dispose());
        buttons.add(exitButton);
        g = new GridBagConstraints();
        g.gridy = 3;
        g.gridwidth = 2;
        g.anchor = GridBagConstraints.EAST;
        panel.add(buttons, g);

        getContentPane().add(panel);
        pack();
    }

    private void actualizeazaExemplu() {
        // The template is trimmed here just as onOk trims it, so the preview matches what would be
        // saved.
        exempluLabel.setText("Primul numar: " + Common.padWithZeros(sablonField.getText().trim(), primulNumar));
    }

    private void onOk() {
        String s = sablonField.getText().trim();
        // JDialogDefinireSerie reads the number back from the first run of 'n', so there must be
        // exactly one run, with room for every digit of the first number.
        if (!s.matches("[^n]*n+[^n]*")) {
            Messages.showError(this, "Sablonul trebuie sa contina un singur grup de litere n consecutive (de ex. nnnn)!", "Eroare sablon");
            return;
        }
        // Counts the n characters against the digits of the first number. With primulNumar 12345,
        // "nnnn" has four places for five digits and is refused.
        if (s.replaceAll("[^n]", "").length() < String.valueOf(primulNumar).length()) {
            Messages.showError(this, "Sablonul are prea putine litere n pentru numarul " + primulNumar + "!", "Eroare sablon");
            return;
        }
        // Rejects any of / \ * ? : | < > and the double quote. The checks run in order, and the
        // first failure keeps the dialog open with sablon unchanged.
        if (!s.matches("[^/\\\\*?:|<>\"]+")) {
            Messages.showError(this, "Sablonul nu poate contine caracterele / \\ * ? : | < > \"", "Eroare sablon");
            return;
        }
        sablon = s;
        dispose();
    }
}
