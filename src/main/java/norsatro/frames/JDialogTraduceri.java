/*
 * Shows every stored translation for one language code as an editable list and writes edited rows
 * back to the traduceri table. The constructor builds the layout, then loads one LBPanel row per
 * record. Each row pairs the source text, which also serves as the lookup key, with an editable
 * field and a flag that edits set to true. Saving walks the rows in panel order, updates only the
 * flagged ones and reports a single success or error message. initComponents must run before
 * loadTranslations, because loading writes into panels that are created there.
 */
package norsatro.frames;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;

public class JDialogTraduceri extends JDialog
{

    public JDialogTraduceri(Dialog parent, boolean modal, String codLimba, String denumireLimba)
    {
        super(parent, modal);
        // lang_code filters both the load query and every update; lang_name only feeds titles and
        // messages, and it must be non-null because it is lowercased there.
        this.lang_code = codLimba;
        this.lang_name = denumireLimba;
        // Must come before loadTranslations, which adds rows to translationsPanel and configures
        // scrollPane and mainPanel; both are null until this call.
        initComponents();
        loadTranslations();
    }

    private void initComponents()
    {//GEN-BEGIN:initComponents
        mainPanel = new JPanel();
        scrollPane = new JScrollPane();
        translationsPanel = new JPanel();
        bottomPanel = new JPanel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        exitButton = new JButton();
        // Closing the window behaves like Iesire: edits are discarded without a prompt.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Definire traduceri");
        setResizable(false);
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setLayout(new GridBagLayout());

        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Rows are 600 wide inside a 620-wide viewport with horizontal scrolling disabled, so only
        // vertical scrolling ever occurs.
        scrollPane.setPreferredSize(new Dimension(620, 400));
        // Rows stack top to bottom in query order, and saveTranslations walks them by this same
        // component index.
        translationsPanel.setLayout(new BoxLayout(translationsPanel, BoxLayout.Y_AXIS));

        scrollPane.setViewportView(translationsPanel);

        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weighty = 0.9;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
        mainPanel.add(scrollPane, gridBagConstraints1);

        bottomPanel.setBorder(BorderFactory.createTitledBorder(""));
        bottomPanel.setLayout(new GridBagLayout());

        saveButton.setText("Salveaza traduceri");
        saveButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
        saveButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onSaveClicked(evt);
            }
        });

        buttonPanel.add(saveButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onExitClicked(evt);
            }
        });

        buttonPanel.add(exitButton);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 0.05;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        bottomPanel.add(buttonPanel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
        mainPanel.add(bottomPanel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints1);

        // Packing happens before any row exists; the scroll pane's fixed preferred size keeps the
        // dialog size independent of the row count.
        pack();

    }//GEN-END:initComponents

    private void onSaveClicked(ActionEvent evt)
    {
        saveTranslations();
    }

    private void onExitClicked(ActionEvent evt)
    {
        // Unsaved changes are dropped: nothing checks the rows' changed flags here.
        dispose();
    }

    public static void main(String args[])
    {
        java.awt.EventQueue.invokeLater(new Runnable()
        {

            public void run()
            {
                // Standalone launch on the event thread with a null parent and a sample language
                // code; rows still load through DBAccess.
                new JDialogTraduceri(null, true, "SP", "Spaniola").setVisible(true);
            }
        });
    }
    private JButton exitButton;
    private JButton saveButton;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel translationsPanel;
    private JPanel bottomPanel;
    private JScrollPane scrollPane;

    /**
     * Appends one row per record for lang_code; calling it again adds a second set of rows rather
     * than replacing the first.
     */
    public void loadTranslations()
    {
        try
        {
            ResultSet rs = DBAccess.queryRows("select * from traduceri where cod_limba=" + Common.quoteSql(lang_code));
            while (rs.next())
            {
                translationsPanel.add(new LBPanel(rs.getString("text_romana"), rs.getString("text_tradus")), BorderLayout.NORTH);
            }
            rs.close();
        }
        catch (SQLException sqle)
        {
            // On failure the dialog still opens with any rows added before the error, and the
            // scroll step and title below are still applied.
            sqle.printStackTrace();
        }
        // With scroll_step 3 this gives 9 pixels per scroll-arrow or wheel unit.
        scrollPane.getVerticalScrollBar().setUnitIncrement(3 * scroll_step);
        // For example, "Spaniola" yields the title "Traduceri limba spaniola".
        mainPanel.setBorder(new TitledBorder("Traduceri limba " + lang_name.toLowerCase()));
    }

    /**
     * One row: the label holds the source text and the field holds the translation, which can be
     * edited.
     */
    private class LBPanel extends JPanel
    {

        private JLabel label;
        private JTextField textField;
        /**
         * Starts false and becomes true on the first insert or remove. It is never reset, so a row
         * saved once is sent again on every later save.
         */
        private boolean changed;

        LBPanel(String label, String textfield)
        {
            this.label = new JLabel();
            this.textField = new JTextField();
            changed = false;
            this.label.setText(label);
            textField.setText(textfield);
            // The listener is attached after the initial text is set, so loading a value does not
            // mark the row as changed.
            textField.getDocument().addDocumentListener(new DocumentListener()
            {

                // Plain text fields only report character inserts and removals, so attribute
                // changes are ignored.
                public void changedUpdate(DocumentEvent e)
                {
                }

                public void insertUpdate(DocumentEvent e)
                {
                    changed = true;
                }

                public void removeUpdate(DocumentEvent e)
                {
                    changed = true;
                }
            });
            setPreferredSize(new Dimension(600, 20));
            // Splits the row evenly: label on the left half, field on the right half.
            setLayout(new GridLayout(1, 2, 1, 1));
            add(this.label);
            add(this.textField);
        }

        public String getTextRomana()
        {
            return label.getText();
        }

        public String getTextTradus()
        {
            return textField.getText();
        }

        public boolean isChanged()
        {
            return changed;
        }
    }

    /**
     * Sends an update for each changed row and keeps going after a failure, so one bad row does
     * not stop the others.
     */
    public void saveTranslations()
    {
        boolean failed = false;
        for (int i = 0; i < translationsPanel.getComponents().length; i++)
        {
            String query = "update traduceri set ";
            // The cast holds because loadTranslations is the only code that adds children to
            // translationsPanel.
            LBPanel lbp = (LBPanel) translationsPanel.getComponent(i);
            // Rows are matched on source text plus language code. If two rows share a source text,
            // both records end up with the value from the later row.
            query += "text_tradus=" + Common.quoteSql(lbp.getTextTradus()) + " where text_romana=" + Common.quoteSql(lbp.getTextRomana()) + " and cod_limba=" + Common.quoteSql(lang_code);
            try
            {
                // The query is built for every row but runs only for edited ones; with no edits no
                // database call is made and the success message still appears.
                if (lbp.isChanged())
                {
                    DBAccess.fetchUid(query);
                }
            }
            catch (SQLException e)
            {
                failed = true;
                e.printStackTrace();
            }
        }
        // Each failure is printed and the loop goes on; the success message is shown only if no
        // update threw.
        if (failed)
        {
            Messages.showError(this, "Unele traduceri pentru limba " + lang_name.toLowerCase() + " nu au putut fi salvate!", "Salvare traduceri");
            return;
        }
        Messages.showSuccess(this, "Traducerile pentru limba " + lang_name.toLowerCase() + " au fost salvate cu succes!", "Salvare traduceri");
    }
    private String lang_code;
    private String lang_name;
    /**
     * Multiplied by 3 when it is applied as the scroll unit increment.
     */
    private int scroll_step = 3;
}
