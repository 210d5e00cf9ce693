/*
 * Shows one Firma as a card: a logo on the left, the company name, and a select button under it.
 * The two-argument constructor fills the card from the Firma and wires the caller's listener to
 * the button. loadLogo reads the logo file, asking Client.fetch for it first when running as a
 * client and the file is missing, and scales it to fit a box. If there is no logo, or it cannot be
 * loaded, the default question icon is used instead. The border color depends on whether the firma
 * is active.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import norsatro.Common;
import norsatro.Firma;
import norsatro.frames.JDialogFirme;
import norsatro.xmlrpc.Client;

/**
 * A swing JPanel to  show a Firma    
 * 
 */
public class JPanelFirma extends JPanel {

    /**
     * Stays null when the no-argument constructor is used, so getFirma then returns null.
     */
    Firma firma = null;

    /** 
     * Creates new form JPanelFirma 
     */
    public JPanelFirma() {
        initComponents();
        }

    /**
     * @param f Firma to show
     * @param al ActionListener to be added to the select button
     */
    public JPanelFirma( Firma f ,ActionListener al) {

        // initComponents must run first, since it creates the name area, button and logo label
        // that are filled below.
        initComponents();
        firma = f;
        nameArea.setText(f.getDenumire());

        selectButton.addActionListener(al );
        // Naming the button after the company name lets the shared listener tell the cards apart
        // when their names differ.
        selectButton.setName("selectFirma"+f.getDenumire());
        Object buf = null;

        // A null or empty logo path skips loading, which leaves buf null and falls through to the
        // default icon.
        if(f.getLogoPath() != null && !"".equals(f.getLogoPath())) {
            buf = loadLogo(getLogoLabel(), new File(f.getLogoPath()));
        }

        // buf is also null when loadLogo fails or rejects the image, so every failure leads to the
        // question icon.
        if( buf == null) {
            // load default image
            loadLogo(getLogoLabel(), new File("./images/dialogs/icon_question.png"));

        }

        if(firma.isActive()) {

           this.setBorder(BorderFactory.createLineBorder(UIManager.getColor("TableHeader.background")));
           this.setToolTipText("firma activa");
           SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
               }

           }
           );
        }  else {

            // Inactive firms get a border in the table's odd-row color, and active ones get the
            // header color.
            this.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Table.oddRowColor")));

        }

    }

    /**
     *
     * @return Firma that this panel contains
     */
    public Firma getFirma() {

        return firma;
    }

    /**
     *
     * @return logo label
     */
    public JLabel getLogoLabel() {

        return logoLabel;
    }

    /**
     *
     * @return the select button
     */
    public JButton getButton() {

        return selectButton;
    }
    /**
     * util to load Image to label
     * @return buffered image
     * @param label 
     * @param file 
     */
    private BufferedImage loadLogo(JLabel label, File file) {

        BufferedImage bufimg = null;
        Dimension imageDimension ;

        String imgPath = file.getPath();

        // This matches the default icon's path as File.getPath reports it with backslash
        // separators, and gives it a 90x90 box. Any other file gets 100x100.
        if(imgPath.equals(".\\images\\dialogs\\icon_question.png"))
        {
         imageDimension = new Dimension(90, 90);
        }else
        {
         imageDimension = new Dimension(100, 100);
        }

        try {
            // check if exists
            if ((Common.isClient() == true) && (file.exists() == false )) {
                
                Client.fetch(file);
            }
            // ImageIO.read returns null when no installed reader accepts the file, which is
            // handled below.
            bufimg = ImageIO.read(file);
           
        } catch (IOException ex) {
             label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        }catch (OutOfMemoryError ome) {
             // Running out of memory on a huge image is treated like a read error. The icon is
             // cleared and the label is collapsed to a 100x10 strip.
             label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        }

        // With a null read, the label is left as it was and the caller falls back to the default
        // icon.
        if (bufimg == null) {

            return null;
        }

        // set off for large images
        if (bufimg.getWidth() > 3000 && bufimg.getHeight() > 3000) {

            // Only images larger than 3000 pixels in both directions are rejected. For example,
            // 4000x2000 is still scaled.
            label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        }

        int width, height;


        // Images more than 1.67 times wider than tall are fitted to the box width, and all others
        // to its height. The integer product (w*6)/10 makes the comparison a little rough.
        if ((bufimg.getWidth() * 6) / 10 > bufimg.getHeight()) {

            width = (int) imageDimension.getWidth();
            // Example: 400x100 in a 100 box gives 240 > 100, so width = 100 and height = 100 /
            // (400/100.0) = 25.
            height = (int) (bufimg.getHeight() /
                    (bufimg.getWidth() / imageDimension.getWidth()));
        } else {

            // Example: 200x300 in a 100 box gives 120, which is not > 300, so height = 100 and
            // width = (int)(200 / 3.0) = 66.
            height = (int) imageDimension.getHeight();
            width = (int) (bufimg.getWidth() /
                    (bufimg.getHeight() / imageDimension.getHeight()));
        }

        ImageIcon scaledIcon = new ImageIcon(bufimg.getScaledInstance(width, height,Image.SCALE_DEFAULT));

         // The label's preferred size follows the scaled image, so the layout reserves exactly the
         // logo's area.
         label.setPreferredSize(new Dimension(width, height));
        label.setIcon(scaledIcon);


                // The original unscaled image is returned, and callers only check it for null.
                return bufimg;


    }
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Test launcher: it opens the JDialogFirme dialog on the event thread and exits the VM
        // when the dialog window closes.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                JDialogFirme dialog = new JDialogFirme(null, true);


                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify
    private JButton selectButton;
    private JTextArea nameArea;
    private JPanel logoPanel;
    private JLabel logoLabel;

    // End of variables declaration

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        selectButton = new JButton();
        nameArea = new JTextArea();
        logoPanel = new JPanel();
        logoLabel = new JLabel();

        // The card's maximum height of 100 keeps stacked cards from growing vertically.
        setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
        setMaximumSize(new Dimension(450, 100));
        setLayout(new GridBagLayout());

        selectButton.setText("Selecteaza");
        selectButton.setPreferredSize(new Dimension(120, 23));
        gridBagConstraints = new GridBagConstraints();
        // The button sits in column 1, row 1, under the name. Column 0 belongs to the logo across
        // both rows.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(selectButton, gridBagConstraints);

        nameArea.setEditable(false);
        nameArea.setFont(new Font("Tahoma", 1, 14));
        nameArea.setLineWrap(true);
        nameArea.setRows(2);
        // Placeholder text, replaced by the company name in the two-argument constructor.
        nameArea.setText("SC De Test SRL DOUA RANDURI UNU DOI TREI PATRU\n");
        nameArea.setWrapStyleWord(true);
        nameArea.setBorder(null);
        nameArea.setMaximumSize(new Dimension(200, 200));
        nameArea.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(nameArea, gridBagConstraints);

        logoPanel.setOpaque(false);
        logoPanel.setPreferredSize(new Dimension(105, 105));
        logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.LINE_AXIS));

        logoLabel.setToolTipText("");
        logoLabel.setMinimumSize(new Dimension(100, 100));
        logoLabel.setPreferredSize(new Dimension(100, 100));
        logoPanel.add(logoLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // gridheight 2 lets the logo span the name row and the button row.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        add(logoPanel, gridBagConstraints);



    }


}
