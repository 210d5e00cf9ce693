/*
 * Accessory component for a JFileChooser that shows a thumbnail of the selected file. The
 * constructor subscribes to the chooser's property changes. A directory or selection change clears
 * the cached icon and reloads it at once only if the component is showing; otherwise
 * paintComponent loads it lazily on the next paint.
 */
package norsatro.swingutils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class ImagePreview extends JComponent 
                          implements PropertyChangeListener {
    ImageIcon previewIcon = null;
    File selectedFile = null;

    public ImagePreview(JFileChooser fc) {
        setPreferredSize(new Dimension(100, 50));
        fc.addPropertyChangeListener(this);
    }

    public void loadPreview() {

        if (selectedFile == null) {
            previewIcon = null;
            return;
        }

        ImageIcon tmpIcon = new ImageIcon(selectedFile.getPath());
        if (tmpIcon != null) {
            // Wider images are scaled to 90 pixels wide, and the -1 height keeps the aspect ratio,
            // so a 180 by 120 image becomes 90 by 60; narrower images are used as they are.
            if (tmpIcon.getIconWidth() > 90) {
                previewIcon = new ImageIcon(tmpIcon.getImage().
                                            getScaledInstance(90, -1,
                                                              Image.SCALE_DEFAULT));
            } else { //no need to miniaturize
                previewIcon = tmpIcon;
            }
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
      boolean update = false;
      String prop = e.getPropertyName();

      //The directory or the selected file changed, update the preview.
      if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
        // A directory change leaves no file selected, so the preview becomes empty.
        selectedFile = null;
        update = true;
      } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
        selectedFile = (File) e.getNewValue();
        update = true;
      }

      //Update preview
      if (update) {
        previewIcon = null;
        if(isShowing()) {
          loadPreview();
          repaint();
        }
      }
    }

    protected void paintComponent(Graphics g) {
      if (previewIcon == null) {
   	    loadPreview();
      }
      if (previewIcon != null) {  //center it
        // Centres the icon, but keeps it at least 5 pixels from the left edge and never above the
        // top: at a 100 by 50 size with a 90 by 60 icon, x is 50 - 45 = 5 and y is 25 - 30 = -5,
        // clamped to 0.
        int x = getWidth()/2 - previewIcon.getIconWidth()/2;
        int y = getHeight()/2 - previewIcon.getIconHeight()/2;
        if(y < 0) {
        	y = 0;
        }
        if(x < 5) {
        	x = 5;
        }
        previewIcon.paintIcon(this, g, x, y);
      }
    }
}
