package norsatro.swingutils;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * ProgressMonitor for the long stock jobs; finish closes it once the work is done.
 */
public class SBProgressMonitor extends ProgressMonitor {

    public SBProgressMonitor(Component parentComponent, String message, String note, int min, int max) {
        super(parentComponent, message, note, min, max);
    }

    /**
     * Closes the monitor (its dialog, if it popped up).
     */
    public void finish() {
        // This ends the monitor even if progress never reached max. Reaching max would otherwise
        // close it automatically.
        close();
    }
}
