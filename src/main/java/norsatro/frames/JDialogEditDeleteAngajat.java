/*
 * A dialog that shows one employee row (name, function, CNP) and either lets the user edit it or
 * asks them to confirm deleting it, chosen by the isEditDialog flag. The constructor fills the
 * three fields from row[0] to row[2], then retitles the panel and the confirm button for the mode.
 * In delete mode it also makes the text components in mainPanel read-only. On confirm in edit mode
 * it validates the name, may update the matching users row and saves an Intocmitor built from name
 * and CNP. In both modes it then sets confirmed and hides the dialog, and the caller reads
 * isConfirmed and getRow; in delete mode the dialog itself writes nothing.
 */
package norsatro.frames;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Intocmitor;
import norsatro.db.beans.User;

/**
 * Dialogul pentru stergerea/editarea unui angajat.
 *
 */
public class JDialogEditDeleteAngajat extends JDialog
{

    /** Stocheaza informatia despre confirmarea schimbarilor facute */
    private boolean confirmed = false;
    /** boolean true => edit data; false => delete woker */
    private boolean editMode;
    /** linia ce se va edita in baza de date */
    private Object[] rowData;
    /** Stocheaza id-ul angajatului */
    private int employeeId;

    /**
     * Creates new form JDialogEditDeleteAngajat 
     */
    public JDialogEditDeleteAngajat(java.awt.Dialog parent, boolean modal,boolean isEditDialog,Object[] row,int id)
    {
        // When modal is true, setVisible(true) blocks the caller until the dialog is hidden or
        // disposed.
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        //selecteaza modul edit/delete
        this.editMode = isEditDialog;
        this.employeeId = id;
        //customize the back button
        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        //populeaza formularul
        nameField.setText(row[0].toString());
        functionField.setText(row[1].toString());
        cnpField.setText(row[2].toString());
        //set title,labels, and buttons to fit mode.
        if(isEditDialog)
        {
          mainPanel.setBorder(BorderFactory.createTitledBorder("Editare angajat"));
          messageLabel.setText("Ati ales sa schimbati datele urmatorului angajat:");
          confirmButton.setText("Schimba date");
          confirmButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
          setTitle("Editare angajat");
        }//else editwoker
        else
        {
           mainPanel.setBorder(BorderFactory.createTitledBorder("Stergere angajat"));
          messageLabel.setText("Ati ales sa stergeti urmatorul angajat din baza de date:");
          confirmButton.setText("Sterge angajat");
          confirmButton.setIcon(new ImageIcon("./images/buttons/sterge.gif"));
          setTitle("Stergere angajat");
          //disable all text fields to indicate that no change is allowed.
          for(int i=0;i<mainPanel.getComponents().length;i++)
          {
                Component component = mainPanel.getComponent(i);
                if(component instanceof JTextComponent)
                {
                       ((JTextComponent)component).setEditable(false);
                }
                if(component instanceof JScrollPane)
                {
                      Component view = ((JScrollPane)component).getViewport().getView();
                      if(view instanceof JTextComponent)
                      {
                           ((JTextComponent)view).setEditable(false);
                      }
                }
          }//for
        }//else
        // Packs again because the message and button texts set above differ from those used by the
        // first pack.
        pack();
    }
    
    /*
     * Metoda de accesare a variabilei de confirmare.
     */
    public boolean isConfirmed()
    {
        // Stays false unless onConfirmClicked ran, so closing the window or pressing Inapoi reads
        // as a cancel.
        return this.confirmed;
    }

    /*
     * Furnizeaza array-ul de obiecte
     * asociat linii modificate din tabel
     */
    public Object[] getRow()
    {
        // Built from the current trimmed field text, with employeeId autoboxed as the fourth
        // element. Because confirm only hides the dialog, these fields are still readable after it
        // closes.
        Object[] result = new Object[] {nameField.getText().trim(),functionField.getText().trim(),cnpField.getText().trim(),this.employeeId};
        return result;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {

        mainPanel = new JPanel();
        messageLabel = new JLabel();
        buttonPanel = new JPanel();
        confirmButton = new JButton();
        backButton = new JButton();
        nameField = new JTextField();
        nameLabel = new JLabel();
        functionLabel = new JLabel();
        functionField = new JTextField();
        cnpLabel = new JLabel();
        cnpField = new JTextField();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        mainPanel.setBorder(BorderFactory.createTitledBorder(""));
        mainPanel.setPreferredSize(new Dimension(400, 250));
        mainPanel.setLayout(new GridBagLayout());

        // This text is replaced in the constructor for both modes.
        messageLabel.setText("Ati ales sa schimbati datele urmatorului angajat:                     ");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 20, 20);
        mainPanel.add(messageLabel, gridBagConstraints);

        confirmButton.setText("Ok");
        confirmButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onConfirmClicked(evt);
            }
        });
        buttonPanel.add(confirmButton);

        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif")); // NOI18N
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBackClicked(evt);
            }
        });
        buttonPanel.add(backButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        // weighty 0.1 gives the button row the extra vertical space when the panel is taller than
        // its contents need.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 20, 0);
        mainPanel.add(buttonPanel, gridBagConstraints);

        nameField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(nameField, gridBagConstraints);

        nameLabel.setText("Nume ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 25, 5, 5);
        mainPanel.add(nameLabel, gridBagConstraints);

        functionLabel.setText("Functie");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 25, 5, 5);
        mainPanel.add(functionLabel, gridBagConstraints);

        functionField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(functionField, gridBagConstraints);

        cnpLabel.setText("CNP sau Cod angajat");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 25, 5, 5);
        mainPanel.add(cnpLabel, gridBagConstraints);

        cnpField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(cnpField, gridBagConstraints);

        getContentPane().add(mainPanel);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /*
     * Inchide dialogul curent.
     */
    private void onBackClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onBackClicked
    {//GEN-HEADEREND:event_onBackClicked
        // Disposes without setting confirmed, so the caller sees isConfirmed() return false.
        dispose();
    }//GEN-LAST:event_onBackClicked

    private void onConfirmClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onConfirmClicked
    {//GEN-HEADEREND:event_onConfirmClicked
        //1.check received confirmation
        if(editMode)//if editMode == true => edit data
        {
            //verifica daca campurile au fost completate corespunzator
            if(nameField.getText().trim().equals(""))
            {
                Messages.showError(this, "Va rugam sa introduceti numele angajatului!", "Eroare date angajat");
                return;
            }
            if(!cnpField.getText().trim().equals(""))
            {
            }
            //update all db fields.            
            User user = Angajat.getUser(employeeId);
            if (user != null)
            {
                int sync = Messages.askYesNo(this, "Doriti sa se actualizeze si datele userului aferent acestui angajat?", "Atentie");
                if (sync == 0)
                {
                    try
                    {
                        // Parameterised UPDATE that copies the trimmed name and CNP into the
                        // linked users row. A SQLException is printed and reported, and the
                        // confirmation still proceeds.
                        DBAccess.fetchUidWithParams("UPDATE users SET nume=?, cnp=? WHERE user_id=?",
                                new Object[]
                        {
                            nameField.getText().trim(), cnpField.getText().trim(), Integer.valueOf(user.getId())
                        });
                        Messages.showWarning(this,
                                "Datele utilizatorului au fost updatate!", "Atentie!");
                    }
                    catch (SQLException ex)
                    {
                        ex.printStackTrace();
                        Messages.showError(this, "Datele utilizatorului nu au fost updatate!", "Eroare!");
                    }
                }
            }
            // Built from the trimmed name and CNP; the function field is not passed. A save
            // failure is only printed, and the dialog still reports confirmed.
            Intocmitor intocmitor = new Intocmitor(nameField.getText().trim(), cnpField.getText().trim());
            try
            {
                intocmitor.save();
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
            }
        }
        // Reached in delete mode straight away and in edit mode after the saves. setVisible(false)
        // rather than dispose keeps the fields alive for getRow.
        this.confirmed = true;
        setVisible(false);
    }//GEN-LAST:event_onConfirmClicked
    // Variables declaration - do not modify
    private JButton backButton;
    private JButton confirmButton;
    private JLabel messageLabel;
    private JLabel nameLabel;
    private JLabel cnpLabel;
    private JLabel functionLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JTextField cnpField;
    private JTextField functionField;
    private JTextField nameField;
    // End of variables declaration
}
