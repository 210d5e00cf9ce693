package norsatro.swingutils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import norsatro.SBConstants;

/**
 * Start-up splash: the splash image with a progress bar and a status line under it. It shows on
 * construction; each advanceProgress moves the bar one step and shows the step's text. Hidden by
 * setVisible(false) once the main window is up, which also releases it. Without the image file the
 * image area stays blank.
 */
public class JDialogSplashScreen extends JDialog {
    private JProgressBar progressBar;
    private JLabel statusLabel;
    private Color defaultColor;

    public JDialogSplashScreen() {
        setUndecorated(true);
        // Non-modal, so the setVisible(true) call in the constructor returns and start-up
        // continues.
        setModal(false);

        ImageIcon image = new ImageIcon(SBConstants.splashImagePath);
        JLabel imageLabel = new JLabel(image);
        // A missing image file gives a width of -1. A fixed 450x250 blank area then keeps the
        // layout.
        if (image.getIconWidth() <= 0) {
            imageLabel.setIcon(null);
            imageLabel.setPreferredSize(new Dimension(450, 250));
        }
        // The maximum of 1 holds until setBarMaximum is given the number of steps.
        progressBar = new JProgressBar(0, 1);
        // The single space keeps the label's height before the first status text.
        statusLabel = new JLabel(" ");
        // This colour is used by advanceProgress(text), so a coloured step does not carry over to
        // later ones.
        defaultColor = statusLabel.getForeground();

        JPanel bottomPanel = new JPanel(new BorderLayout(0, 3));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(4, 6, 6, 6));
        bottomPanel.add(progressBar, BorderLayout.NORTH);
        bottomPanel.add(statusLabel, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        content.add(imageLabel, BorderLayout.CENTER);
        content.add(bottomPanel, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Hiding releases the splash (and with it the shared owner frame), so that once the main window
     * is disposed no window keeps the process alive.
     */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (!b) {
            dispose();
        }
    }

    public void setBarMaximum(int max) {
        progressBar.setMaximum(max);
    }

    public void advanceProgress(String text) {
        advanceProgress(text, defaultColor);
    }

    /**
     * Moves the bar one step (it stops at the maximum) and shows text in the given colour.
     */
    public void advanceProgress(String text, Color color) {
        // Steps past the maximum leave the bar full.
        progressBar.setValue(Math.min(progressBar.getValue() + 1, progressBar.getMaximum()));
        statusLabel.setForeground(color);
        statusLabel.setText(text);
    }
}
