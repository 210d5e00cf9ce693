package norsatro.utils;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Contains utility methods related to combo boxes.
 */
public class SBComboBoxUtils {

	/**
	 * Set the drop down list of the specified JComboBox to a more reasonable width when the list only contains
	 * short strings.
	 */
	public static void setPopupWidth(JComboBox comboBox, int width) {

		// does the cast to 'BasicComboPopup' work on all kinds of machines?
		Object child = comboBox.getUI().getAccessibleChild(comboBox, 0);
		// If the look and feel does not expose a BasicComboPopup here, the width is silently left
		// unchanged.
		if (child instanceof BasicComboPopup) {
			BasicComboPopup popup = (BasicComboPopup) child;
			popup.addPopupMenuListener(new SBPopupMenuListener(width));
		}

	}

	/**
	 * Listener used for changing the popup window of a JComboBox when it's about to be displayed.
	 */
	public static class SBPopupMenuListener implements PopupMenuListener {
		int popupWidth = 100;

		public SBPopupMenuListener(int width) {
			popupWidth = width;
		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			// Only the width is forced; the height keeps the scroll pane's own preferred height.
			JPopupMenu popup = (JPopupMenu) e.getSource();
			// Assumes the popup's first child is its scroll pane, as in BasicComboPopup; otherwise
			// this cast throws.
			JScrollPane scrollPane = (JScrollPane) popup.getComponent(0);

			Dimension size = scrollPane.getPreferredSize();
			size.width = popupWidth;
			scrollPane.setMinimumSize(size);
			scrollPane.setPreferredSize(size);
			scrollPane.setMaximumSize(size);
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
			// do nothing here
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			// do nothing here
		}

	}

}
