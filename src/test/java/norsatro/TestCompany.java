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
    private static MainJFrame frame;

    private TestCompany() {
    }

    public static synchronized MainJFrame start() throws Exception {
        if (frame != null) return frame;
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
        main.join(60000);
        frame = Gui.await(MainJFrame.class);
        Gui.until("the end of the company's start", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                JMenuBar bar = frame.getJMenuBar();
                return Common.getLoggedUser() != null && bar != null && frame.isEnabled()
                        && Gui.modalDialogs().isEmpty();
            }
        });
        // the company's first run goes on on the event thread (it closes the database connection at its end)
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        return frame;
    }
}
