/*
 * Shows a dialog where the user picks one of three document formats, each with a radio button and
 * a clickable preview image. The constructor builds the layout through initComponents, preselects
 * the first format, and wires each preview to open a JDialogFormatView with that preview's number.
 * Alege sets the confirmed flag and disposes the dialog, while Iesire or closing the window only
 * disposes it. Callers show the dialog and, once it is gone, read isConfirmed and
 * getSelectedFormat, which stay readable after dispose.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog folosit pentru alegerea formatului documentului
 */
public class JDialogAlegereFormat extends JDialog
{
    /**
     * Starts false and is set true only by onChooseClicked, so dismissing the dialog any other way
     * leaves it false.
     */
    boolean confirmed=((Boolean)false).booleanValue();

    private ButtonGroup formatGroup;
    private JButton chooseButton;
    private JButton exitButton;
    private JLabel preview1Label,preview2Label,preview3Label,titleLabel;
    private JPanel formatPanel,mainPanel,buttonPanel;
    private JRadioButton format1Button,format2Button,format3Button;

    public JDialogAlegereFormat(Dialog parent, boolean modal)
    {
        super(parent, modal);
        
        initComponents();
        // Preselecting the first button means getSelectedFormat returns 1 by default rather than
        // falling through to 3 with nothing selected.
        formatGroup.setSelected(format1Button.getModel(), ((Boolean)true).booleanValue());
        
        Toolkit toolkit = Toolkit.getDefaultToolkit ();
        // The hotspot (1,1) makes the click point sit near the top-left corner of the cursor
        // image.
        Point hotSpot= new Point(1,1);
        // The relative path resolves against the process working directory, not the classpath.
        Image zoominImg=new ImageIcon("./images/buttons/" + "ZoomIn.png").getImage();
        Cursor zoomInCursor = toolkit.createCustomCursor(zoominImg,hotSpot, "ZOOM_IN_CURSOR") ;
        
        // All three previews share one cursor object to signal that clicking them opens a larger
        // view.
        preview1Label.setCursor(zoomInCursor);
        preview2Label.setCursor(zoomInCursor);
        preview3Label.setCursor(zoomInCursor);
        
        // The number passed to JDialogFormatView matches the value getSelectedFormat returns for
        // the same column.
        preview1Label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                (new JDialogFormatView(JDialogAlegereFormat.this,1)).setVisible(true);
            }
        });
        
        preview2Label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                (new JDialogFormatView(JDialogAlegereFormat.this,2)).setVisible(true);
            }
        });
        
        preview3Label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                (new JDialogFormatView(JDialogAlegereFormat.this,3)).setVisible(true);
            }
        });
        
        // Runs after pack in initComponents so the dialog's final size is known; a null parent
        // centers it on the screen.
        this.setLocationRelativeTo(parent);
    }
    
    /** Iniializarea componentelor */
    private void initComponents()
    {
        formatGroup = new ButtonGroup();
        mainPanel = new JPanel();
        formatPanel = new JPanel();
        titleLabel = new JLabel();
        format1Button = new JRadioButton();
        format2Button = new JRadioButton();
        format3Button = new JRadioButton();
        preview1Label = new JLabel();
        preview2Label = new JLabel();
        preview3Label = new JLabel();
        buttonPanel = new JPanel();
        chooseButton = new JButton();
        exitButton = new JButton();

        // Closing from the title bar disposes the dialog just like Iesire, leaving confirmed
        // false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Formate document");
        // mainPanel is the only child of the content pane.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        mainPanel.setBorder(BorderFactory.createTitledBorder("Alegeti formatul documentului"));
        mainPanel.setLayout(new GridBagLayout());

        formatPanel.setLayout(new GridBagLayout());

        // Builds the three-column grid of formatPanel: row 0 holds titleLabel, row 1 the radio
        // buttons and row 2 the previews, so each preview sits under its button in columns 0 to 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        formatPanel.add(titleLabel, gridBagConstraints);

        // Adding each button to formatGroup makes the three choices mutually exclusive.
        formatGroup.add(format1Button);
        format1Button.setText("Formatul 1");
        // Empty border and zero margin keep the buttons compact above their previews.
        format1Button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        format1Button.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        formatPanel.add(format1Button, gridBagConstraints);

        formatGroup.add(format2Button);
        format2Button.setText("Formatul 2");
        format2Button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        format2Button.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        formatPanel.add(format2Button, gridBagConstraints);

        formatGroup.add(format3Button);
        format3Button.setText("Formatul 3");
        format3Button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        format3Button.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        formatPanel.add(format3Button, gridBagConstraints);

        // The label must be opaque for its white background to be painted, since JLabel is
        // transparent by default.
        preview1Label.setBackground(new Color(255, 255, 255));
        preview1Label.setBorder(BorderFactory.createTitledBorder(""));
        // Equal minimum and preferred sizes keep GridBagLayout from shrinking the preview when the
        // dialog is smaller than its preferred size.
        preview1Label.setMinimumSize(new Dimension(205, 270));
        preview1Label.setOpaque(true);
        preview1Label.setPreferredSize(new Dimension(205, 270));
        preview1Label.setIcon(new ImageIcon("./images/icons/layout1_mic.jpg"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(3, 3, 7, 3);
        formatPanel.add(preview1Label, gridBagConstraints);

        preview2Label.setBackground(new Color(255, 255, 255));
        preview2Label.setBorder(BorderFactory.createTitledBorder(""));
        preview2Label.setMinimumSize(new Dimension(205, 270));
        preview2Label.setOpaque(true);
        preview2Label.setPreferredSize(new Dimension(205, 270));
        preview2Label.setIcon(new ImageIcon("./images/icons/layout2_mic.jpg"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(3, 3, 8, 3);
        formatPanel.add(preview2Label, gridBagConstraints);

        preview3Label.setBackground(new Color(255, 255, 255));
        preview3Label.setBorder(BorderFactory.createTitledBorder(""));
        preview3Label.setMinimumSize(new Dimension(205, 270));
        preview3Label.setOpaque(true);
        preview3Label.setPreferredSize(new Dimension(205, 270));
        preview3Label.setIcon(new ImageIcon("./images/icons/layout3_mic.png"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(3, 3, 7, 3);
        formatPanel.add(preview3Label, gridBagConstraints);

        // formatPanel takes row 0 of mainPanel and, with the only nonzero weights, receives the
        // extra space when the dialog is resized.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 6, 6, 5);
        mainPanel.add(formatPanel, gridBagConstraints);

        chooseButton.setText("Alege");
        chooseButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
        // The listener only forwards to onChooseClicked so the handling stays in a named method.
        chooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseClicked(evt);
            }
        });

        buttonPanel.add(chooseButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExitClicked(evt);
            }
        });

        buttonPanel.add(exitButton);

        // The button row goes under the formats, anchored NORTHEAST so the buttons sit at the
        // right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(buttonPanel, gridBagConstraints);

        getContentPane().add(mainPanel);

        // Sizes the dialog to the preferred sizes set above, including the fixed 205 by 270
        // previews.
        pack();
    }

    private void onExitClicked(ActionEvent evt) {
        dispose();
    }

    /**
     * The flag is set before dispose so a caller that resumes when a modal dialog closes already
     * sees true.
     */
    private void onChooseClicked(ActionEvent evt) {
        confirmed=true;
        dispose();
    }
    
    /**
     * Checks buttons 1 and 2 in turn and returns 3 for anything else; for example with the second
     * button chosen it returns 2.
     */
    public int getSelectedFormat()
    {
        if(format1Button.isSelected())
            return 1;
        else
            if(format2Button.isSelected())
                return 2;
            else
                return 3;
    }
    
    /**
     * Opens the dialog by itself, modal and without a parent, on the event dispatch thread.
     */
    public static void main(String args[])
    {
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                new JDialogAlegereFormat(null,((Boolean)true).booleanValue()).setVisible(((Boolean)true).booleanValue());
            }
        });
    }

    /**
     * True only if the user pressed Alege; pair it with getSelectedFormat to know which format was
     * confirmed.
     */
    public boolean isConfirmed()
    {
        return confirmed;
    }
    
}
