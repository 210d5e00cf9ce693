package norsatro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Drives the program's own windows from a test thread: waits for a window, finds and clicks its buttons. */
public final class Gui {
    private Gui() {
    }

    /** The first showing window of this type, waiting up to 30 s for it. */
    public static <T extends Window> T await(Class<T> type) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            pause(100);
        }
        StringBuilder open = new StringBuilder();
        for (Window w : Window.getWindows())
            if (w.isShowing()) open.append(' ').append(w.getClass().getSimpleName());
        throw new AssertionError("no " + type.getSimpleName() + " appeared; showing:" + open);
    }

    /** Waits up to 60 s for a condition of the program's state, e.g. the end of a flow on the event thread. */
    public static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) return;
            pause(100);
        }
        StringBuilder open = new StringBuilder();
        for (Window w : Window.getWindows())
            if (w.isShowing()) open.append(' ').append(w.getClass().getSimpleName());
        throw new AssertionError(what + " did not happen; showing:" + open);
    }

    /** Waits until no showing window of this type is left. */
    public static void awaitClosed(Class<? extends Window> type) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            boolean open = false;
            for (Window w : Window.getWindows()) open |= type.isInstance(w) && w.isShowing();
            if (!open) return;
            pause(100);
        }
        throw new AssertionError(type.getSimpleName() + " stayed open");
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** Clicks the button whose text starts with this text, later on the event thread (a modal dialog it opens does not block the test). */
    public static void click(Container root, String text) {
        for (final AbstractButton b : all(root, AbstractButton.class))
            if (b.getText() != null && b.getText().startsWith(text)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
                return;
            }
        throw new AssertionError("no button " + text);
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
