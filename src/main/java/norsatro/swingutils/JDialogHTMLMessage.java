/*
 * Builds a dialog with the HTML in a read-only editor pane above one Ok button, which is also the
 * default button, so Enter closes it as well. The pane's hyperlink listener works out the target
 * address for each click and hands it to the desktop browser, while the dialog itself stays open.
 * Ok and the window's close box both dispose the dialog.
 */
package norsatro.swingutils;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows an html message (e.g. from the licence server). A clicked link opens in the browser,
 * with params (the query parameters identifying the company, may be empty) appended to it.
 */
public class JDialogHTMLMessage extends JDialog {

    public JDialogHTMLMessage(Frame owner, boolean modal, String htmlMessage, final String params) {
        super(owner, "Mesaj", modal);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JEditorPane messagePane = new JEditorPane("text/html", htmlMessage);
        messagePane.setEditable(false);
        // Puts the caret at the start, so the scroll pane opens at the top of the message rather
        // than where the text was inserted.
        messagePane.setCaretPosition(0);
        messagePane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Hover enter and exit events also arrive here; only an actual click goes on.
                if (!HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                    return;
                }
                // Falls back to the raw href text when the link could not be turned into a URL.
                String url = e.getURL() != null ? e.getURL().toString() : e.getDescription();
                String p = params == null ? "" : params.replaceFirst("^[?&]", "");
                if (!p.isEmpty()) {
                    url += (url.contains("?") ? "&" : "?") + p;
                }
                try {
                    // Without desktop support the click does nothing, and a bad address or a
                    // failed browser launch is only printed.
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().browse(new URI(url));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(messagePane);
        scrollPane.setPreferredSize(new Dimension(520, 300));
        scrollPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }
}
