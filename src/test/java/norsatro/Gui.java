package norsatro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the program's own windows from a test thread: waits for a window, finds and clicks its buttons. */
public final class Gui {
    private Gui() {
    }

    /** The first showing window of this type, waiting up to 30 s for it. */
    public static <T extends Window> T await(Class<T> type) {
        // Wall-clock deadline polled every 100 ms, so a window is seen up to 100 ms after it
        // shows. Window.getWindows() also lists hidden, undisposed windows, hence the isShowing
        // test.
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

    /** Waits for the file chooser the program opens and approves this file in it, as a user does. */
    public static java.io.File choose(final java.io.File file) throws Exception {
        // The chooser is looked for only among modal dialogs.
        until("the file chooser", new Callable<Boolean>() {
            public Boolean call() {
                for (JDialog m : modalDialogs())
                    for (final JFileChooser fc : all(m, JFileChooser.class)) {
                        // Selecting and approving run on the event thread. choose returns once
                        // they are queued, so the chooser may still be showing.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                fc.setSelectedFile(file);
                                fc.approveSelection();
                            }
                        });
                        return true;
                    }
                return false;
            }
        });
        return file;
    }

    /** Waits up to 60 s for a condition of the program's state, e.g. the end of a flow on the event thread. */
    public static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // The condition runs on the test thread; an exception from it ends the wait at once.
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

    /**
     * Depth-first, each component before its children, so callers taking get(0) get the first
     * match in tree order. Every Swing component is a Container, so the walk also enters buttons,
     * fields and tables.
     */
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
                // Queued rather than run, so a modal dialog the click opens does not block the
                // test thread. The action has not run yet when click returns.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** Chooses a menu item by its path of texts, e.g. menu(frame.getJMenuBar(), "Iesiri", "Factura"), as a click does. */
    public static void menu(JMenuBar bar, String... path) {
        JMenuItem item = null;
        // Exact text match, so trailing spaces in a menu's text must be in the path too.
        for (int i = 0; i < bar.getMenuCount() && item == null; i++)
            if (bar.getMenu(i) != null && path[0].equals(bar.getMenu(i).getText())) item = bar.getMenu(i);
        for (int p = 1; p < path.length && item != null; p++) {
            // Every path element but the last must name a submenu; a plain item there fails the
            // cast.
            JMenu menu = (JMenu) item;
            item = null;
            for (int i = 0; i < menu.getItemCount() && item == null; i++)
                if (menu.getItem(i) != null && path[p].equals(menu.getItem(i).getText())) item = menu.getItem(i);
        }
        if (item == null) throw new AssertionError("no menu item " + java.util.Arrays.toString(path));
        final JMenuItem chosen = item;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chosen.doClick();
            }
        });
    }

    /** The modal dialogs showing now. */
    public static List<JDialog> modalDialogs() {
        List<JDialog> found = new ArrayList<JDialog>();
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) found.add((JDialog) w);
        return found;
    }

    /** Waits for a message box (JOptionPane) and answers it with the button of this text; returns its message. */
    public static String answer(String button) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (JDialog d : modalDialogs()) {
                List<JOptionPane> panes = all(d.getContentPane(), JOptionPane.class);
                if (!panes.isEmpty()) {
                    // Read before the click, while the pane is still up.
                    Object message = panes.get(0).getMessage();
                    // Returns once the click is queued; the box may still be showing.
                    click(d.getContentPane(), button);
                    return String.valueOf(message);
                }
            }
            pause(100);
        }
        throw new AssertionError("no message box to answer " + button);
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Unchecked, so pause fits loops and callables with no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** A field of an object (or of its superclasses), whatever its access. */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only the class's own fields, so the chain is walked up. A field in
        // a subclass hides one of the same name further up.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Runs on the event thread and waits; its exception is thrown here. */
    public static void edt(final Callable<?> r) throws Exception {
        final Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    r.call();
                } catch (Exception e) {
                    err[0] = e;
                }
            }
        });
        // Rethrown on the test thread as the same exception object.
        if (err[0] != null) throw err[0];
    }
}
