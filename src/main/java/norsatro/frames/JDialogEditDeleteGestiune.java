/*
 * Shows one record's name in a small form and lets the caller either edit it or confirm its
 * removal, with the mode fixed by the constructor flag. The constructor builds the widgets, fills
 * in the name, and then relabels the form, locking it when deleting. The OK handler checks the
 * name only in edit mode, then sets confirmed and hides the dialog, so the caller reads
 * isConfirmed and then getRow. Back and window close dispose the dialog and leave confirmed false.
 */
package norsatro.frames;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import norsatro.Messages;
import norsatro.db.beans.Gestiune;

public class JDialogEditDeleteGestiune extends JDialog {

    /**
     * Set to true only by the OK handler once its checks pass.
     */
    private boolean confirmed = false;
    private boolean editMode;
    private int rowId;
    private JButton backButton;
    private JButton okButton;
    private JLabel messageLabel;
    private JLabel nameLabel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JScrollPane nameScroll;
    private JTextArea nameArea;

    /**
     * row must hold at least one element. Element 0 is the name, and a null becomes an empty
     * string.
     */
    public JDialogEditDeleteGestiune(Dialog parent, boolean modal, boolean isEditDialog, Object[] row, int id) {
        super(parent, modal);
        // Runs first because nameArea and the buttons used below only exist after initComponents.
        initComponents();
        this.setLocationRelativeTo(parent);
        editMode = isEditDialog;
        rowId = id;
        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));

        nameArea.setText((row[0] == null) ? "" : row[0].toString());

        if (isEditDialog) {
            formPanel.setBorder(BorderFactory.createTitledBorder("Editare gestiune"));
            messageLabel.setText("Ati ales sa schimbati datele urmatoarei gestiuni:");
            okButton.setText("Schimba date");
            okButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
            setTitle("Editare gestiune");
        } else {
            formPanel.setBorder(BorderFactory.createTitledBorder("Stergere gestiune"));
            messageLabel.setText("Ati ales sa stergeti urmatoarea gestiune din baza de date:");
            okButton.setText("Sterge gestiune");
            okButton.setIcon(new ImageIcon("./images/buttons/sterge.gif"));
            setTitle("Stergere gestiune");
            // Visits the direct children of formPanel and unwraps the scroll pane to reach
            // nameArea, making it read-only. The buttons sit inside buttonPanel and are left
            // active.
            for (int i = 0; i < formPanel.getComponents().length; i++) {
                Component c = formPanel.getComponent(i);
                if (c instanceof JTextComponent) {
                    ((JTextComponent) c).setEditable(false);
                }
                if (c instanceof JScrollPane) {
                    Component t = ((JScrollPane) c).getViewport().getView();
                    if (t instanceof JTextComponent) {
                        ((JTextComponent) t).setEditable(false);
                    }
                }
            }
        }
        // Packs again because the border, message and button text changed after initComponents
        // packed.
        pack();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Returns two elements: the name as typed (untrimmed) and the rowId given to the constructor.
     */
    public Object[] getRow() {
        return new Object[]{nameArea.getText(), rowId};
    }

    
    /**
     * Lays out a two-column GridBagLayout: the message spans the top, the name label and its
     * wrapped text area share row 1, and the buttons sit on row 12 with the only vertical weight.
     */
    private void initComponents() {

        formPanel = new JPanel();
        nameLabel = new JLabel();
        messageLabel = new JLabel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        backButton = new JButton();
        nameScroll = new JScrollPane();
        nameArea = new JTextArea();

        // Closing the window disposes the dialog with confirmed left false, the same outcome as
        // pressing Back.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        formPanel.setBorder(BorderFactory.createTitledBorder(""));
        formPanel.setPreferredSize(new Dimension(470, 460));
        formPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Denumire gestiune");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        formPanel.add(nameLabel, gridBagConstraints);

        messageLabel.setText("Ati ales sa schimbati datele urmatoarei gestiuni:                     ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 20, 20);
        formPanel.add(messageLabel, gridBagConstraints);

        okButton.setText("Ok");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        backButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(backButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 20, 0);
        formPanel.add(buttonPanel, gridBagConstraints);

        nameScroll.setMinimumSize(new Dimension(150, 50));
        nameScroll.setPreferredSize(new Dimension(150, 50));

        nameArea.setLineWrap(true);
        nameArea.setWrapStyleWord(true);
        nameScroll.setViewportView(nameArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(nameScroll, gridBagConstraints);

        getContentPane().add(formPanel);

        pack();
    }

    /**
     * Disposes the dialog without confirming, so isConfirmed reports false.
     */
    private void backButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * In delete mode this goes straight to confirmation. In edit mode a name that is blank after
     * trimming shows an error, and the dialog stays open.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        Gestiune g;        
        if (editMode) {
            String denumire = nameArea.getText().trim();            
            if (denumire.length() == 0) {
                Messages.showError(this, "Va rugam sa introduceti numele gestiunii !", "Eroare date gestiune");
                return;
            }
            // verifica sa nu existe gestiune cu aceeasi denumire
            g = Gestiune.findByDenumire(denumire);            
            if (g != null) {                
                Messages.showError(this, "Gestiunea " + denumire + " exista deja!", "Eroare adaugare gestiune");
                return;
            }
        }
        confirmed = true;
        // Hides instead of disposing so getRow can still read nameArea after a modal show returns.
        setVisible(false);
    }
   
}
