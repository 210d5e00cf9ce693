package norsatro.swingutils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import norsatro.Messages;

/**
 * Progress dialog for printing every document listed in a report. The report's worker does the
 * printing and fires a "printing" property for each document; its text is shown here. The worker
 * starts when the dialog opens and the dialog closes when it ends; "Opreste" cancels it.
 */
public class JDialogPrintAll extends JDialog {

    private final SwingWorker<?, ?> worker;
    private final JLabel messageLabel = new JLabel("Se pregateste tiparirea...");

    public JDialogPrintAll(Window owner, SwingWorker<?, ?> worker) {
        super(owner, "Tiparire documente", ModalityType.APPLICATION_MODAL);
        this.worker = worker;
        // The window close button is ignored. Only the worker ending closes the dialog, so it
        // cannot vanish while printing goes on.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        JButton stopButton = new JButton("Opreste", new ImageIcon("./images/buttons/arrow_left.gif"));
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // cancel(true) also interrupts the worker thread. The worker then reaches DONE,
                // and finish reports the stop.
                JDialogPrintAll.this.worker.cancel(true);
            }
        });

        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 12));
        content.add(messageLabel, BorderLayout.NORTH);
        content.add(progressBar, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(stopButton);
        content.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(content);

        // The listener is added before execute, so no event is missed. SwingWorker delivers these
        // events on the event dispatch thread.
        worker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("printing".equals(evt.getPropertyName())) {
                    messageLabel.setText(String.valueOf(evt.getNewValue()));
                } else if ("state".equals(evt.getPropertyName()) && evt.getNewValue() == SwingWorker.StateValue.DONE) {
                    finish();
                }
            }
        });
        // The worker is started once the dialog is on screen, so a fast worker cannot end before
        // the modal dialog opens.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                JDialogPrintAll.this.worker.execute();
            }
        });
        setResizable(false);
        setSize(420, 140);
        setLocationRelativeTo(owner);
    }

    /** Closes the dialog and reports a printing error, if the worker ended with one. */
    private void finish() {
        // Disposing first releases the modal dialog before any message box is shown.
        dispose();
        try {
            // The worker is already DONE, so get does not block; it rethrows how the worker ended.
            worker.get();
        } catch (CancellationException ex) {
            Messages.showWarning(getOwner(), "Tiparirea a fost oprita.", "Tiparire");
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (ExecutionException ex) {
            // The cause is the exception thrown by the worker's background task.
            ex.getCause().printStackTrace();
            Messages.showError(getOwner(), "Eroare la tiparirea documentelor:\n" + ex.getCause().getMessage(), "Eroare");
        }
    }
}
