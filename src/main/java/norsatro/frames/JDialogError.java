/*
 * Modal error dialog, built entirely in the constructor. It puts an HTML label with the
 * exception's message over a scrollable, read-only stack trace, and its Ok button, which is also
 * the default button, disposes it.
 */
package norsatro.frames;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Modal dialog showing an exception: its message on top and the full stack trace below, so the
 * user can copy it for support. It is shown by setVisible(true).
 */
public class JDialogError extends JDialog {

    public JDialogError(Window owner, Exception e) {
        super(owner, "Eroare", ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // An exception without a message shows its class name instead, so the label is never
        // blank.
        String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
        // The & is escaped before the < so the &lt; it produces is not escaped a second time; a
        // message such as "a<b" then shows literally instead of being read as a tag, and newlines
        // become <br> breaks.
        JLabel messageLabel = new JLabel("<html><b>A aparut o eroare:</b><br>"
                + message.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>",
                UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEFT);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        JTextArea traceArea = new JTextArea(trace.toString());
        traceArea.setEditable(false);
        // Places the caret at the first character so the trace opens at its first line, which
        // holds the exception itself.
        traceArea.setCaretPosition(0);
        JScrollPane traceScroll = new JScrollPane(traceArea);
        traceScroll.setPreferredSize(new Dimension(560, 220));
        traceScroll.setBorder(BorderFactory.createTitledBorder("Detalii"));

        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(messageLabel, BorderLayout.NORTH);
        getContentPane().add(traceScroll, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter presses Ok, which closes the dialog.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }
}
