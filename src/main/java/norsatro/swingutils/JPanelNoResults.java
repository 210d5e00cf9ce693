/*
 * Shows a panel for an empty table: a large results icon and a short message, laid out side by
 * side by a centered FlowLayout. It starts hidden, and callers change the text or icon and then
 * show it.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel containing Label used when showing an empty tables
 */
public class JPanelNoResults extends JPanel {
    private JLabel iconLabel;
    private JLabel textLabel;
    
    public JPanelNoResults() {
        initComponents();
        // The panel starts hidden, and callers are expected to call setVisible(true) when a table
        // has no rows.
        setVisible(false);
    }
    
    /**
     *  set the '<b>Nici o factura</b>' text
     */
    public void setLabel(String label) {
        textLabel.setText(label);
    }

    /**
     * gets the main label
     */
    public String getLabel() {
        return textLabel.getText();
    }
    
    /**
     * set icon visible or not
     */
    public void setIconVisible(boolean iconVisible) {
        iconLabel.setVisible(iconVisible);
    }
    
    /**
     *  set icon
     */
    public void setIcon(Icon icon) {
        
        // A null icon also shrinks the label to 0x0, so the FlowLayout gives it no room and the
        // text moves over to fill the gap.
        if (icon == null) {
            iconLabel.setPreferredSize(new Dimension(0, 0));
          }
        iconLabel.setIcon(icon);
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        iconLabel = new JLabel();
        textLabel = new JLabel();

        setPreferredSize(new Dimension(220, 259));
        // Gaps of 15 pixels horizontally and 30 vertically keep the icon and text apart and push
        // them down from the top edge.
        setLayout(new FlowLayout(FlowLayout.CENTER, 15, 30));

        iconLabel.setBackground(new Color(255, 255, 255));
        iconLabel.setFont(new Font("Tahoma", 0, 48)); // NOI18N
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // A fixed 100x100 size reserves room for the icon even before the image has loaded.
        iconLabel.setPreferredSize(new Dimension(100, 100));
        iconLabel.setIcon(new ImageIcon("./images/dialogs/icon_results.png")); // NOI18N
        add(iconLabel);

        textLabel.setText("Nu exista nici...");
        add(textLabel);
    }
    // </editor-fold>//GEN-END:initComponents
    
}
