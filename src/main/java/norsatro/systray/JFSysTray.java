/*
 * Builds a window that shows an HTML message beside a warning icon, with three buttons below it.
 * The Comanda button opens a purchase page in the default browser, using Common.getVersiune() in
 * its path. The start button hides this window and then either brings the running main frame
 * forward or starts norsatro.Main on a new thread. The exit button ends the process with status 1.
 * Activated hyperlinks inside the message open in the browser.
 */
package norsatro.systray;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;

public class JFSysTray extends JFrame {

    /** Creates new form JFSysTray */
    public JFSysTray(String text, int d) {
        // Every component field is created inside initComponents, so it must run before the text,
        // icons and listeners below are applied.
        initComponents();
        messagePane.setText(text);
        orderButton.setIcon(new ImageIcon("./images/buttons/lock.png"));
        startButton.setIcon(new ImageIcon("./images/buttons/roti.png"));
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        // The start button is enabled only while d is below 31: a value of 30 enables it, and 31
        // or more disables it.
        startButton.setEnabled(d < 31);
        startButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                // A main frame that is already showing is reused rather than starting a second
                // instance.
                if (Common.getMainFrame() != null && Common.getMainFrame().isShowing()) {
                    Common.getMainFrame().toFront();
                } else {
                    launchMain();
                }
            }
        });
        setTitle("Smart Bill");
        // This replaces the EXIT_ON_CLOSE set in initComponents, so closing the window only hides
        // it and the process keeps running.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        ArrayList<Image> imageList = new ArrayList<Image>();
        imageList.add(new ImageIcon("./images/icons/icon.png").getImage());
        imageList.add(new ImageIcon("./images/icons/icon_mic.png").getImage());
        setIconImages(imageList);
        messagePane.addHyperlinkListener(new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent e) {
                try {
                    // Only clicks (ACTIVATED) are handled, not hover events. Links whose URL
                    // cannot be formed arrive with a null URL and are ignored. Browser failures,
                    // including bad URI syntax, are printed, not thrown.
                    if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && e.getURL() != null && Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().browse(e.getURL().toURI());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // This runs after pack() in initComponents, so the window's final size is known when it is
        // centred on screen.
        this.setLocationRelativeTo(null);
    }

    public static void launchMain() {
        // Main.main runs with the single argument "ok" on its own thread, so the calling thread,
        // usually the event thread, is not blocked while the application starts.
        new Thread(new Runnable() {

            public void run() {
                norsatro.Main.main(new String[]{"ok"});
            }
        }).start();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        messagePane = new javax.swing.JEditorPane();
        buttonPanel = new javax.swing.JPanel();
        orderButton = new javax.swing.JButton();
        startButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        warningLabel = new javax.swing.JLabel();

        // The constructor later replaces this close operation with HIDE_ON_CLOSE.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        mainPanel.setOpaque(false);
        mainPanel.setPreferredSize(new java.awt.Dimension(750, 250));
        // The grid has two columns: the warning icon sits at (0,0), the message at (1,0), and the
        // button row spans both columns in row 1.
        mainPanel.setLayout(new java.awt.GridBagLayout());

        messagePane.setContentType("text/html");
        messagePane.setEditable(false);
        messagePane.setMinimumSize(new java.awt.Dimension(300, 70));
        messagePane.setOpaque(false);
        messagePane.setPreferredSize(new java.awt.Dimension(400, 150));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // Nonzero weights together with fill BOTH let the message cell absorb any extra space when
        // the window grows.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(30, 30, 10, 30);
        mainPanel.add(messagePane, gridBagConstraints);

        buttonPanel.setOpaque(false);

        orderButton.setText("Comanda");
        orderButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openOrderPage(evt);
            }
        });
        buttonPanel.add(orderButton);

        startButton.setText("Porneste Smart Bill");
        buttonPanel.add(startButton);

        exitButton.setText("Iesire");
        exitButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitApplication(evt);
            }
        });
        buttonPanel.add(exitButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The button row spans both grid columns, so it sits under the icon and the message
        // together.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 20, 20);
        mainPanel.add(buttonPanel, gridBagConstraints);

        warningLabel.setPreferredSize(new java.awt.Dimension(90, 90));
        warningLabel.setIcon(new javax.swing.ImageIcon("./images/dialogs/icon_exclamare.png")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(30, 30, 30, 0);
        mainPanel.add(warningLabel, gridBagConstraints);

        getContentPane().add(mainPanel);

        // pack() sizes the frame from the preferred sizes, so it has to follow all the add calls
        // above.
        pack();
    }

    private void exitApplication(java.awt.event.ActionEvent evt) {
        // The process ends with status 1 here, while the tray menu's exit uses 0.
        System.exit(1);
    }

    private void openOrderPage(java.awt.event.ActionEvent evt) {
        if (Desktop.isDesktopSupported()) {
            try {
                // If the version string contains characters not allowed in a URI, a
                // URISyntaxException is thrown, printed, and no page opens.
                URI uri = new URI("http://www.order-site.example/purchase/" + Common.getVersiune() + "/");
                Desktop.getDesktop().browse(uri);
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // This is a standalone entry point for viewing the window. With d = 2 the start
                // button is enabled.
                new JFSysTray("test", 2).setVisible(true);
            }
        });
    }
    // Variables declaration
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton exitButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JEditorPane messagePane;
    private javax.swing.JButton orderButton;
    private javax.swing.JButton startButton;
    private javax.swing.JLabel warningLabel;
    // End of variables declaration
}
