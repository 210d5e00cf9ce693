/*
 * Checks the program's start end to end. One test reuses the shared test-company start inside this
 * JVM. The other runs the program twice in child JVMs on a temporary copy of the dist folder:
 * first it defines a company, then it reopens it. The child runs Restart, which drives the dialogs
 * through the Gui helpers while Main runs on a thread of its own. The parent only reads each exit
 * code and then binds the configured port, to prove the program let it go.
 */
package norsatro;

import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import norsatro.db.DBAccess;
import norsatro.frames.JDialogConfigurare;
import norsatro.frames.JDialogInitial;
import norsatro.frames.JDialogTips;
import norsatro.frames.MainJFrame;

import org.junit.Test;

/** Jobs A1, A2, A4, A4b, A4c: the program's start on a new run folder, and again after a restart; its end. */
public class StartTest {

    /**
     * TestCompany.start hands back the same cached window to every test in this JVM, so these
     * checks hold whichever test ran first.
     */
    @Test public void firstRunWithTheTestCompanyOpensTheMainWindow() throws Exception {
        MainJFrame frame = TestCompany.start();
        assertEquals("_FIRMATEST_", DBAccess.getFirmakey());
        assertTrue(new File(Common.getFirmaDbPath("_FIRMATEST_")).exists());
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("Intrari", bar.getMenu(0).getText());
        assertEquals("admin", Common.getLoggedUser().getUserName());
    }

    /**
     * A new company defined at the first start; after a restart the program opens it with the user logged in. Each
     * time closing the main window (the backup question answered) ends the program, its server's port closed.
     */
    @Test public void restartOpensTheDefinedCompanyWithTheUserLoggedIn() throws Exception {
        Path run = Files.createTempDirectory("run");
        // Files.walk visits each directory before its contents, so copying a directory first
        // creates the empty folder its files go into. The root maps to run itself, which is still
        // empty, so REPLACE_EXISTING lets that copy pass.
        try (Stream<Path> dist = Files.walk(new File("../dist").toPath())) {
            for (Path p : (Iterable<Path>) dist::iterator)
                Files.copy(p, run.resolve(new File("../dist").toPath().relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        new File(run.toFile(), "firme").mkdir();
        File props = new File(run.toFile(), "sb.properties");
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed at once so the
        // child program can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The (?m) flag makes ^ and $ match at each line, so only the port= line of the copied
        // settings is rewritten.
        Files.write(props.toPath(), (new String(Files.readAllBytes(props.toPath()), "UTF-8")
                .replaceAll("(?m)^port=.*$", "port=" + port)).getBytes("UTF-8"));
        assertEquals(0, start(run, "first"));
        // The constructor throws if anything still holds the port, so the test fails when the
        // first run's server outlived the program.
        new ServerSocket(port).close();
        assertTrue(new File(run.toFile(), "firme/Firma Start/dbfile/facturi.db").exists());
        // The second child starts on the same folder, so it finds the company that the first one
        // made.
        assertEquals(0, start(run, "restart"));
        new ServerSocket(port).close();
    }

    private static int start(Path run, String step) throws Exception {
        // The child gets this JVM's class path and the export of com.sun.rowset to unnamed
        // modules. It runs in the copied folder, so relative paths such as firme resolve there,
        // and inheritIO puts its output into the test log.
        Process p = new ProcessBuilder("java", "--add-exports", "java.sql.rowset/com.sun.rowset=ALL-UNNAMED", "-cp",
                System.getProperty("java.class.path"), Restart.class.getName(), step).directory(run.toFile()).inheritIO().start();
        // A child still running after 120 s is killed, so the test fails instead of hanging.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail(step + " did not end");
        }
        // An exit code of 0 means the step ran through and the program then ended; 1 is a failure
        // inside Restart, and 2 is the watchdog's halt.
        return p.exitValue();
    }

    /**
     * Runs in a program of its own: "first" defines a company at the first start, "restart" checks the next start;
     * both close the main window, after which the program has to end by itself (exit code 2 if not within 10 s).
     */
    public static class Restart {
        public static void main(String[] args) {
            try {
                drive(args[0]);
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(1);
            }
        }

        private static void drive(String step) throws Exception {
            // Main.main runs on a thread of its own, so this thread is free to wait for and answer
            // the dialogs it opens.
            new Thread(new Runnable() {
                public void run() {
                    Main.main(new String[] {Common.okArgument});
                }
            }).start();
            if (step.equals("first")) {
                Gui.click(Gui.await(JDialogInitial.class).getContentPane(), "Firma noua");
                Gui.click(Gui.await(JDialogTips.class).getContentPane(), "Inchide");
                JDialogConfigurare wizard = Gui.await(JDialogConfigurare.class);
                // The first two text fields of the tab the wizard shows get the company's name and
                // a code; their order in the container decides which is which.
                java.awt.Container data = (java.awt.Container) Gui.all(wizard.getContentPane(), javax.swing.JTabbedPane.class)
                        .get(0).getSelectedComponent();
                Gui.all(data, JTextField.class).get(0).setText("Firma Start");
                Gui.all(data, JTextField.class).get(1).setText("RO7770099");
                Gui.click(wizard.getContentPane(), "Inainte");
                final JDialogConfigurare made = wizard;
                // Polls until the wizard shows a Finalizare button and DBAccess already reports
                // the new company, and only then clicks that button.
                Gui.until("the company made", new Callable<Boolean>() {
                    public Boolean call() {
                        for (javax.swing.AbstractButton b : Gui.all(made.getContentPane(), javax.swing.AbstractButton.class))
                            if ("Finalizare".equals(b.getText())) return "Firma Start".equals(DBAccess.getFirmakey());
                        return false;
                    }
                });
                Gui.click(wizard.getContentPane(), "Finalizare");
                Gui.answer("Nu");
            } else {
                // On the restart only the tips dialog comes before the main window.
                Gui.click(Gui.await(JDialogTips.class).getContentPane(), "Inchide");
            }
            final MainJFrame frame = Gui.await(MainJFrame.class);
            // The window counts as ready only when the company key, the logged user, the title and
            // the absence of modal dialogs all agree.
            Gui.until("the company open with its user", new Callable<Boolean>() {
                public Boolean call() {
                    return "Firma Start".equals(DBAccess.getFirmakey()) && Common.getLoggedUser() != null
                            && frame.getTitle().contains("Firma Start") && Gui.modalDialogs().isEmpty();
                }
            });
            // invokeLater returns at once, so this thread stays free to answer the modal question
            // that the closing raises on the event thread.
            SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            // Checks the text that Gui.answer returns: it must contain niciodata.
            assertTrue(Gui.answer("Nu").contains("niciodata"));
            // If the program has not ended within 10 s of the close, halt ends the JVM with code 2
            // without running shutdown hooks. The thread is a daemon, so it never keeps the JVM
            // alive by itself.
            Thread watchdog = new Thread(() -> {
                Gui.pause(10000);
                Runtime.getRuntime().halt(2);
            });
            watchdog.setDaemon(true);
            watchdog.start();
        }
    }
}
