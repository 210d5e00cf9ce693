/*
 * Closes or reopens stock months, one at a time, from a small dialog. refresh reads the last
 * closed month-end into lastClosed, shows it, proposes a month in the spinner and enables the
 * reopen button. closeMonth and reopenMonth both depend on that field, and both call refresh again
 * after a success. Closing checks that the chosen month has begun and is not already closed, then
 * asks for confirmation. It saves the stock at the month's last day inside a client transaction
 * and then writes a log entry. Reopening deletes the saved stock for lastClosed, so it undoes the
 * latest closing only.
 */
package norsatro.frames;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.WindowConstants;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.db.beans.StocArticoleSalvate;
import norsatro.utils.Ajutor;

/**
 * Month closing. Closing a month saves the stock at its last day in stoc_articole_salvate; from
 * then on no stock document dated up to that day can be entered, changed or deleted
 * (Common.isStockDateAllowed), and the stock reports start from the saved stock. The last closed
 * month can be opened again, which deletes its saved stock. Both operations go to the activity
 * log ("Inchidere luna" / "Deschidere luna").
 */
public class JDialogInchideLuna extends JDialog {

    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MM/yyyy");

    private JLabel lastClosedLabel = new JLabel();
    /**
     * Steps by months and starts at today; refresh overwrites the value before the dialog is
     * shown.
     */
    private JSpinner monthSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.MONTH));
    private JButton closeButton = new JButton("Inchide luna", new ImageIcon("./images/buttons/documents.gif"));
    /**
     * Enabled only while lastClosed is set, which reopenMonth relies on when it formats lastClosed
     * without a null check.
     */
    private JButton reopenButton = new JButton("Redeschide ultima luna inchisa", new ImageIcon("./images/buttons/document_plain.png"));
    private JButton helpButton = new JButton("Ajutor");
    private JButton exitButton = new JButton("Iesire", new ImageIcon("./images/buttons/arrow_left.gif"));
    /** Last day of the last closed month, null when no month is closed. */
    private java.sql.Date lastClosed;

    public JDialogInchideLuna(Frame parent, boolean modal) {
        super(parent, modal);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inchidere luna");

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createTitledBorder("Inchidere luna"));
        monthSpinner.setEditor(new JSpinner.DateEditor(monthSpinner, "MM/yyyy"));
        mainPanel.add(lastClosedLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        mainPanel.add(new JLabel("Luna (LL/AAAA)"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
        mainPanel.add(monthSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
        JPanel buttonPanel = new JPanel();
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onButtonClicked(evt);
            }
        };
        for (JButton b : new JButton[] { closeButton, reopenButton, helpButton, exitButton }) {
            b.addActionListener(al);
            buttonPanel.add(b);
        }
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        getContentPane().add(mainPanel);

        refresh();
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Shows the last closed month and proposes the month after it; with no closed month, the
     * previous calendar month.
     */
    private void refresh() {
        try {
            // Read again after every change, so the label, spinner and reopen button match the
            // database.
            lastClosed = StocArticoleSalvate.getMaxData();
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed read is treated as if no month were closed.
            lastClosed = null;
        }
        Calendar c = Calendar.getInstance();
        if (lastClosed != null) {
            lastClosedLabel.setText("Ultima luna inchisa: " + monthFormat.format(lastClosed));
            c.setTime(lastClosed);
            // Proposes the month after the last closed one; a closing at the end of March proposes
            // April.
            c.add(Calendar.MONTH, 1);
        } else {
            lastClosedLabel.setText("Nu a fost inchisa nici o luna.");
            // With nothing closed, proposes the month before the current one.
            c.add(Calendar.MONTH, -1);
        }
        monthSpinner.setValue(c.getTime());
        reopenButton.setEnabled(lastClosed != null);
    }

    private void onButtonClicked(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == closeButton) {
            closeMonth();
        } else if (source == reopenButton) {
            reopenMonth();
        } else if (source == helpButton) {
            Ajutor.showHelp(Ajutor.monthClosingPage);
        } else {
            // Any other source is the exit button.
            dispose();
        }
    }

    private void closeMonth() {
        Calendar c = Calendar.getInstance();
        c.setTime((Date) monthSpinner.getValue());
        // The first day of the chosen month is compared with now, so the current month may be
        // closed but a later one may not.
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (c.getTime().after(new Date())) {
            Messages.showError(this, "Nu puteti inchide o luna care nu a inceput!", "Atentie");
            return;
        }
        // Moves to the month's last day through getActualMaximum; for a leap-year February this is
        // the 29th.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Formats and re-parses to get a java.sql.Date for that day without a time part;
        // Common.isoDateFormat must produce text that java.sql.Date.valueOf accepts, or valueOf
        // throws IllegalArgumentException.
        java.sql.Date monthEnd = java.sql.Date.valueOf(Common.isoDateFormat.format(c.getTime()));
        String luna = monthFormat.format(monthEnd);
        // A month-end on which stock documents are no longer allowed lies within a period that is
        // already closed.
        if (!Common.isStockDateAllowed(monthEnd)) {
            Messages.showError(this, "Luna " + luna + " este deja inchisa!", "Atentie");
            return;
        }
        if (Messages.askYesNo(this, "Dupa inchiderea lunii " + luna + " nu mai puteti introduce, modifica sau sterge\n"
                + "documente de stoc cu data pana la " + Common.dateFormat.format(monthEnd) + " inclusiv.\nDoriti sa continuati?",
                "Inchidere luna") != JOptionPane.YES_OPTION) {
            return;
        }
        // The insert runs inside a client transaction, so a failure rolls back the rows of a
        // partial save.
        DBAccess.beginClientTransaction();
        try {
            StocArticoleSalvate.insertStocAt(monthEnd);
            DBAccess.commitClientTransaction();
        } catch (SQLException e) {
            DBAccess.rollbackClientTransaction();
            e.printStackTrace();
            Messages.showError(this, "Luna " + luna + " nu a fost inchisa!", "Eroare");
            return;
        }
        // The log entry, success message and refresh follow only a committed save.
        log("Inchidere luna " + luna);
        Messages.showSuccess(this, "Luna " + luna + " a fost inchisa.", "Inchidere luna");
        refresh();
    }

    private void reopenMonth() {
        // lastClosed is non-null here because the reopen button is disabled otherwise.
        String luna = monthFormat.format(lastClosed);
        if (Messages.askYesNo(this, "Doriti sa redeschideti luna " + luna + "?", "Deschidere luna") != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Deletes only the stock saved for lastClosed; earlier closed months stay closed, and
            // refresh then finds the one before it.
            StocArticoleSalvate.deleteByDate(lastClosed);
        } catch (SQLException e) {
            e.printStackTrace();
            Messages.showError(this, "Luna " + luna + " nu a fost redeschisa!", "Eroare");
            return;
        }
        log("Deschidere luna " + luna);
        Messages.showSuccess(this, "Luna " + luna + " a fost redeschisa.", "Deschidere luna");
        refresh();
    }

    private void log(String descriere) {
        // The entry carries the server date and the logged user's name; the two empty strings and
        // the null fill the remaining OperatiuneJurnal fields.
        OperatiuneJurnal.insert(new OperatiuneJurnal(descriere, "", "", Common.getServerDate(),
                Common.getLoggedUser().getUserName(), null));
    }
}
