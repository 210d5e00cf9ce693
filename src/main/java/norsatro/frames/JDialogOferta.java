/*
 * Shows a small modal dialog with an icon, an HTML text pane and an exit button, and opens a fixed
 * web page in the system browser through java.awt.Desktop. The constructor fills the pane with
 * websiteAddress. Both a mouse click on the pane and an activated hyperlink call openLink.
 */
package norsatro.frames;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;

/**
 * Pagina pentru oferta speciala
 *
 */
public class JDialogOferta extends JDialog implements HyperlinkListener {

    /**
     * Text placed in the message pane by the constructor; since the field is public and static,
     * changing it affects dialogs created afterwards.
     */
    public static String websiteAddress = "www.offer-site.example";
    private JButton exitButton;
    private JEditorPane messageEditor;
    private JLabel iconLabel;

    public JDialogOferta(Window parent, boolean modal) {
        // The owner is always Common.getMainFrame() and the modality is always APPLICATION_MODAL;
        // parent is used only to position the dialog.
        super(Common.getMainFrame(), Dialog.ModalityType.APPLICATION_MODAL);
        initComponents();
        setLocationRelativeTo(parent);
        messageEditor.setText(websiteAddress);
        messageEditor.setEditable(false);
        // Registered here so that activated links in the pane reach hyperlinkUpdate.
        messageEditor.addHyperlinkListener(this);
    }

    private void initComponents() {
        messageEditor = new JEditorPane();
        exitButton = new JButton();
        iconLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Oferta speciala");
        // The 400 by 280 minimum keeps the dialog from packing smaller than that.
        setMinimumSize(new Dimension(400, 280));
        getContentPane().setLayout(new GridBagLayout());

        messageEditor.setContentType("text/html");
        messageEditor.setEditable(false);
        messageEditor.setMinimumSize(new Dimension(300, 150));
        // Non-opaque, so the dialog background shows behind the text.
        messageEditor.setOpaque(false);
        messageEditor.setPreferredSize(new Dimension(300, 150));
        // Any click in the pane, not only a click on a link, leads to openLink.
        messageEditor.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    onLinkClicked(evt);
                }
            });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        getContentPane().add(messageEditor, gridBagConstraints);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onExitClicked(evt);
                }
            });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(exitButton, gridBagConstraints);

        // The icon sits at column 0, row 0, the text at column 1, row 0, and the exit button spans
        // both columns in row 1.
        iconLabel.setPreferredSize(new Dimension(90, 90));
        iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_exclamare.png"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(iconLabel, gridBagConstraints);

        pack();
    }

    private void onExitClicked(ActionEvent evt) {
        dispose();
    }

    private void onLinkClicked(MouseEvent evt) {
        openLink();
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        // Only ACTIVATED events open the page; ENTERED and EXITED events from hovering are
        // ignored.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            openLink();
        }
    }

    public void openLink() {
        // When Desktop or its BROWSE action is not supported, the method returns without doing
        // anything or telling the user.
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();

            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    // The target address is fixed here and does not depend on websiteAddress.
                    URI uri = new URI("http://www.invoice-site.example/neplatitori-tva/");
                    desktop.browse(uri);
                } catch (Exception ex) {
                    // Failures in building the URI or launching the browser are caught, and the
                    // stack trace is written to a string and printed to standard error with an
                    // "Error " prefix.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    System.err.println("Error " + sw.toString());
                }
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // Test entry point: a throwaway JFrame serves only to position the dialog, and
                    // closing the window from its title bar ends the process with System.exit(0).
                    JDialogOferta dialog = new JDialogOferta(new javax.swing.JFrame(), true);
                    dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                            @Override
                            public void windowClosing(java.awt.event.WindowEvent e) {
                                System.exit(0);
                            }
                        });
                    dialog.setVisible(true);
                }
            });
    }
}
