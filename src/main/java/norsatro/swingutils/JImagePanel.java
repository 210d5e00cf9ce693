package norsatro.swingutils;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel painting an image file as its background at the image's own size, under its child
 * components. A missing or unreadable file paints nothing.
 */
public class JImagePanel extends JPanel {
    /**
     * Null until a path with a readable image is set, and reset to null when a later path cannot
     * be read.
     */
    ImageIcon image = null;

    public void setImgPath(String imgPath) {
        ImageIcon icon = new ImageIcon(imgPath);
        // ImageIcon does not throw for a missing or unreadable file. It reports a width or height
        // of 0 or less, which leaves the panel with no image.
        if (icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
            image = icon;
            setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        } else {
            image = null;
        }
        // The new preferred size reaches the layout only after revalidate, and repaint removes the
        // previous image.
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image.getImage(), 0, 0, this);
        }
    }
}
