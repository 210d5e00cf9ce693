package norsatro.utils;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Swing helpers.
 */
public final class SBSwingUtils {

	private SBSwingUtils() {
	}

	/**
	 * Call once the dialog is laid out: it cannot be shrunk below its packed size, and Escape
	 * closes it as the window's close button does (through its default close operation).
	 */
	public static void setupDialog(final JDialog dialog) {
		// The current size becomes the minimum, so call this after pack.
		dialog.setMinimumSize(dialog.getSize());
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component of the dialog has the
		// focus.
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "closeDialog");
		dialog.getRootPane().getActionMap().put("closeDialog", new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				// A WINDOW_CLOSING event rather than dispose, so window listeners and the default
				// close operation decide what happens.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			}
		});
	}
}
