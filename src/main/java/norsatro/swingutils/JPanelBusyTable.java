/*
 * Shows an animated busy indicator: a white panel whose GridBagLayout, with default constraints,
 * centers one 100x100 label that holds the busy.gif icon from the images folder, for use while a
 * table is loading.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JPanelBusyTable extends JPanel {
    private JLabel busyLabel;

    public JPanelBusyTable() {
        initComponents();
    }
    
    private void initComponents() {
        busyLabel = new JLabel();
        
        setLayout(new GridBagLayout());
        setBackground(new Color(255, 255, 255));
        busyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        busyLabel.setMaximumSize(new Dimension(100,100));
        busyLabel.setPreferredSize(new Dimension(100,100));
        busyLabel.setIcon(new ImageIcon("./images/icons/busy.gif"));
       
        add(busyLabel, new GridBagConstraints());
    }
}
