package norsatro.swingutils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A Swing Panel containing a Label and an arrow
 * 
 */
public class JPanelSegetileCrt extends JPanel {
    
    /** Creates new form JPanelSegetileCrt */
    public JPanelSegetileCrt() {
        
        initComponents();
        
    }
    
    /**
     *  set the '<b>crt.</b>' text a bit dirty and fast
     */
    public void setLabel(String label) {
        
        textLabel.setText(label);
        
        
    }

    /**
     * gets the 'crt.' label
     */
    public String getLabel() {
        
        return textLabel.getText();
        
        
    }
    
    /**
     * set icon visible or not
     */
    public void setIconVisible(boolean iconVisible) {
        
        arrowLabel.setVisible(iconVisible);
        
    }
    
    /**
     *  set the '<b>crt.</b>' text a bit dirty and fast
     */
    public void setText(String text) {
        
        textLabel.setText(text);
        
        
    }
    
    /**
     *  set icon
     */
    public void setIcon(Icon icon) {
        
        
        // With no icon the arrow cell collapses to nothing, so the text moves left.
        if( icon == null) {
            
            arrowLabel.setPreferredSize(new Dimension(0,0));
            
        }
        
        arrowLabel.setIcon(icon);
        
        
    }
    
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        arrowLabel = new JLabel();
        textLabel = new JLabel();

        // A zero preferred size leaves the size to the container.
        setPreferredSize(new Dimension(0, 0));
        setLayout(new GridBagLayout());

        arrowLabel.setBackground(new Color(204, 255, 204));
        arrowLabel.setPreferredSize(new Dimension(20, 10));
        arrowLabel.setIcon(new ImageIcon("./images/other/tabel_arrow_green.png")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(arrowLabel, gridBagConstraints);

        textLabel.setBackground(new Color(255, 255, 255));
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        textLabel.setText("crt.");
        textLabel.setPreferredSize(new Dimension(30, 14));
        gridBagConstraints = new GridBagConstraints();
        // gridx 2 leaves an empty column 1 between the arrow and the text.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(textLabel, gridBagConstraints);
    }
    // </editor-fold>//GEN-END:initComponents
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel arrowLabel;
    private JLabel textLabel;
    // End of variables declaration//GEN-END:variables
    
}
