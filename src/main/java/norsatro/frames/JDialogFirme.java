/*
 * Builds a company picker: the constructor lays out the window, stacks one JPanelFirma per entry
 * of Firma.getFirmeList() in a scrollable column, then sizes the dialog and centres it on the
 * parent. Each panel's button calls select, which closes the dialog and passes the company name to
 * Common.selecteazaFirma. The close box and the exit button both go through exit, whose behaviour
 * depends on the atStart flag.
 */
package norsatro.frames;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import norsatro.Common;
import norsatro.Firma;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.swingutils.JPanelFirma;

/**
 * Lists the companies, each with its logo and a select button, and makes the chosen one the
 * active company. The start-up flow opens it modal, before any company is open: closing it then
 * ends the program, after a confirmation. Opened from the menu (not modal) it just closes.
 */
public class JDialogFirme extends JDialog {

    private JLabel infoLabel;
    private JPanel firmePanel;
    private JScrollPane firmeScrollPane;
    private JPanel buttonPanel;
    private JButton exitButton;
    /**
     * Set from the modal argument, so modality alone decides whether select and exit act as at
     * start-up or as from the menu.
     */
    private final boolean atStart;

    public JDialogFirme(Frame parent, boolean modal) {
        super(parent, modal);
        atStart = modal;
        initComponents();
        // Runs after initComponents because firmePanel must already exist; an empty list leaves
        // only the info label and the exit button.
        for (final Firma firma : Firma.getFirmeList()) {
            firmePanel.add(new JPanelFirma(firma, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Each listener captures its own final firma, so every button selects the
                    // company of its own panel.
                    select(firma);
                }
            }));
        }
        // Packed only after the panels are added; the scroll pane's fixed 480x360 preferred size
        // keeps a long list from stretching the dialog.
        pack();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        infoLabel = new JLabel();
        firmePanel = new JPanel();
        firmeScrollPane = new JScrollPane();
        buttonPanel = new JPanel();
        exitButton = new JButton();

        // The close box does nothing by itself, so closing is routed through exit, which can keep
        // the dialog open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle("Selectare firma");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // exit ignores its argument, so null is enough here.
                exit(null);
            }
        });
        getContentPane().setLayout(new BorderLayout());

        infoLabel.setText("Selectati firma cu care doriti sa lucrati:");
        infoLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(infoLabel, BorderLayout.NORTH);

        firmePanel.setLayout(new BoxLayout(firmePanel, BoxLayout.PAGE_AXIS));
        firmeScrollPane.setViewportView(firmePanel);
        firmeScrollPane.setPreferredSize(new Dimension(480, 360));
        firmeScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        getContentPane().add(firmeScrollPane, BorderLayout.CENTER);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exit(evt);
            }
        });
        buttonPanel.add(exitButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Opens the chosen company (Common.selecteazaFirma also initialises it in the main window);
     * from the menu, choosing the company already open only closes the dialog.
     */
    private void select(Firma firma) {
        // Disposed first, so the dialog is gone before the company is opened.
        dispose();
        // A match with DBAccess.getFirmakey() means the chosen company is already open, so nothing
        // is reloaded; at start-up this check is skipped.
        if (!atStart && firma.getDenumire().equals(DBAccess.getFirmakey())) {
            return;
        }
        Common.selecteazaFirma(firma.getDenumire());
    }

    private void exit(ActionEvent evt) {
        if (atStart) {
            // Any answer other than YES leaves the dialog open and the program running.
            if (Messages.askYesNo(this, "Nu ati selectat nicio firma. Sunteti sigur ca vreti sa inchideti programul?",
                    "Atentie") == JOptionPane.YES_OPTION) {
                System.exit(0);
            }
            return;
        }
        dispose();
    }
}
