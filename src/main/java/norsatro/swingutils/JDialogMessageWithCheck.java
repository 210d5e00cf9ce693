/*
 * Builds a warning dialog: the message beside the look-and-feel warning icon, a check box labelled
 * with checkText, and an Ok button that is the default button and disposes the dialog. The caller
 * shows it and reads the box through isCheck once it closes, whether by Ok or by the close box.
 * When modal, showing it blocks until then.
 */
package norsatro.swingutils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Warning message with a check box (e.g. "do not show this again") and an Ok button; after the
 * dialog closes, isCheck tells whether the box was ticked.
 */
public class JDialogMessageWithCheck extends JDialog {
    /**
     * Kept as a field so that isCheck can read the box after the dialog has been disposed.
     */
    private JCheckBox checkBox;

    public JDialogMessageWithCheck(Window owner, boolean modal, String title, String message, String checkText) {
        // Modal means APPLICATION_MODAL, which blocks every window of the application; otherwise
        // the dialog is modeless.
        super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // The message is wrapped at a fixed width through html.
        JLabel messageLabel = new JLabel("<html><div style=\"width:320px\">" + message + "</div></html>",
                UIManager.getIcon("OptionPane.warningIcon"), JLabel.LEFT);
        messageLabel.setIconTextGap(10);
        checkBox = new JCheckBox(checkText);
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 12));
        content.add(messageLabel, BorderLayout.NORTH);
        content.add(checkBox, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);
        content.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
        // The size comes only from pack, and the label wraps at a fixed 320 pixels, so resizing
        // would add nothing.
        setResizable(false);
        pack();
        setLocationRelativeTo(owner);
    }

    public boolean isCheck() {
        return checkBox.isSelected();
    }
}
