package norsatro;

import javax.swing.JMenuBar;

import norsatro.frames.JDialogInitial;
import norsatro.frames.JDialogTips;
import norsatro.frames.MainJFrame;

/**
 * Starts the program once per test JVM as a user does on a new run folder: Main, the first-run choice "Testare
 * program" and its tip, up to the main window on the test company. The tests of the jobs open their screens from it.
 */
public final class TestCompany {
    /**
     * Set once per JVM; every later call to start returns this window without starting the program
     * again.
     */
    private static MainJFrame frame;

    private TestCompany() {
    }

    public static MainJFrame start() throws Exception {
        return start("4");
    }

    /** The same on a run folder installed for this edition ("versiune" of sb.properties). */
    public static synchronized MainJFrame start(String versiune) throws Exception {
        if (frame != null) return frame;
        newRunFolder(versiune);
        // Main runs on a thread of its own, so this thread is free to answer the first-run dialogs
        // it waits on below.
        Thread main = new Thread(new Runnable() {
            public void run() {
                Main.main(new String[] {Common.okArgument});
            }
        });
        main.start();
        JDialogInitial initial = Gui.await(JDialogInitial.class);
        Gui.click(initial.getContentPane(), "Testare program");
        JDialogTips tips = Gui.await(JDialogTips.class);
        Gui.click(tips.getContentPane(), "Inchide");
        // The wait is bounded: after 60 s it goes on without error, and the await below then waits
        // for the window itself.
        main.join(60000);
        frame = Gui.await(MainJFrame.class);
        // The window counts as ready only once a user is logged in, the menu bar exists, the frame
        // is enabled and no modal dialog is open.
        Gui.until("the end of the company's start", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                JMenuBar bar = frame.getJMenuBar();
                return Common.getLoggedUser() != null && bar != null && frame.isEnabled()
                        && Gui.modalDialogs().isEmpty();
            }
        });
        // the company's first run goes on on the event thread (it closes the database connection at its end)
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            // This task is empty on purpose. invokeAndWait returns only after the events queued
            // before it, the company's first run among them, have been handled.
            public void run() {
            }
        });
        return frame;
    }

    /** Each test class (a JVM of its own) starts on a new run folder: the companies and settings of the last one go. */
    private static void newRunFolder(String versiune) throws Exception {
        // Only firme and bonuri are made again, and they start empty.
        for (String d : new String[] {"demo", "firme", "temp", "userdata", "reports", "bonuri"}) delete(new java.io.File(d));
        new java.io.File("firme").mkdir();
        new java.io.File("bonuri").mkdir();
        java.nio.file.Path props = java.nio.file.Paths.get("sb.properties");
        java.util.Properties settings = new java.util.Properties();
        // Read as UTF-8 text, because Properties.load on a stream would take the bytes as
        // ISO-8859-1.
        settings.load(new java.io.StringReader(new String(java.nio.file.Files.readAllBytes(props), "UTF-8")));
        // The port of this run folder is kept. All other settings come fresh from
        // ../dist/sb.properties, with versiune set to the edition asked for.
        String port = settings.getProperty("port");
        String fresh = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("../dist/sb.properties")), "UTF-8");
        java.nio.file.Files.write(props, fresh.replaceAll("(?m)^port=.*$", "port=" + port).replaceAll("(?m)^versiune=.*$", "versiune=" + versiune).getBytes("UTF-8"));
    }

    /**
     * Children go first, since File.delete fails on a non-empty folder. A missing path is skipped,
     * and failed deletes are ignored.
     */
    private static void delete(java.io.File f) {
        java.io.File[] children = f.listFiles();
        if (children != null) for (java.io.File c : children) delete(c);
        f.delete();
    }
}
