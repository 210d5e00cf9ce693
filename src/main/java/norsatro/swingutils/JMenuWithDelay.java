package norsatro.swingutils;

import javax.swing.JMenu;

/**
 * Submenu that opens its popup only after the pointer rests on it for a while, so the menu entry
 * itself can be clicked (it has its own click action) without the submenu getting in the way.
 */
public class JMenuWithDelay extends JMenu {
    /**
     * Milliseconds, as JMenu.setDelay takes them, that the pointer must rest before the popup
     * opens.
     */
    public static final int POPUP_DELAY = 600;

    public JMenuWithDelay() {
        super();
        setDelay(POPUP_DELAY);
    }
}
