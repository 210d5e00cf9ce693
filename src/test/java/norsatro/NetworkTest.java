/*
 * Tests the network mode: this test JVM is the server, and a second JVM runs ClientEnd from a copy
 * of ../dist whose sb.properties point to a port where nothing listens. ClientEnd drives the
 * client's windows: it corrects the port, opens the server's company and issues an invoice, then
 * reports through its printed output and exit code, both written to client.log. The parent test
 * then checks that log, the port the client saved and the invoice in the server's database. A
 * second test checks the network settings tab, and the class teardown deletes the company created
 * for the client.
 */
package norsatro;

import static norsatro.Gui.edt;
import static norsatro.Gui.field;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import norsatro.db.DBAccess;
import norsatro.db.DBConnection;
import norsatro.frames.JDialogClientConfig;
import norsatro.frames.JDialogConfigurare;
import norsatro.frames.JDialogFacturaNormala;
import norsatro.frames.JDialogFirme;
import norsatro.frames.MainJFrame;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.JPanelFirma;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.xmlrpc.Server;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs A5, A6, A7 and 47: the test program is the network server; a second program, started from
 * a run folder of its own as a network client (ClientEnd), works on the server's company.
 */
public class NetworkTest {
    /**
     * Name of the company copied onto the server for the client to open; its folder is deleted
     * after the class.
     */
    static final String FIRMA = "RETEA";
    static MainJFrame frame;

    @BeforeClass public static void start() throws Exception {
        frame = TestCompany.start();
    }

    /** The other test classes see the server's companies as they were. */
    @AfterClass public static void removeCompany() throws Exception {
        // A connection is taken and released for the company only when its database file exists,
        // and only then is the company folder deleted.
        if (new File(Common.getFirmaDbPath(FIRMA)).exists()) {
            DBConnection.acquireConnection(DBAccess.serverUser, FIRMA).close();
            DBConnection.releaseConnection(FIRMA);
        }
        Common.deleteRecursively(new File(SBConstants.companiesPath + FIRMA));
    }

    /**
     * A client set up on a port where no server listens asks for the server ("Conectare la
     * server"), is given the right port, lists the server's companies, opens one and issues an
     * invoice; the invoice is in the server's database and none is on the client.
     */
    @Test public void aClientIssuesAnInvoiceIntoTheServersDatabase() throws Exception {
        assertTrue(Server.isRunning());
        // The server's real port, which the client is given in its connection dialog and must
        // later have saved.
        String port = Common.properties.getProperty("port");
        // a company of the server: a copy of the test company's database under ./firme
        File db = new File(Common.getFirmaDbPath(FIRMA));
        // The server's company is a copy of the test database, placed at the path the program uses
        // for this company.
        db.getParentFile().mkdirs();
        Common.copyFile(new File(Common.testDbPath), db);

        // The client's run folder is cleared, then filled from ../dist, with the firme and bonuri
        // folders added.
        File dir = new File("../testrun-client").getCanonicalFile();
        Common.deleteRecursively(dir);
        copyTree(new File("../dist").toPath(), dir.toPath());
        new File(dir, "firme").mkdirs();
        new File(dir, "bonuri").mkdirs();
        Properties p = new Properties();
        File props = new File(dir, "sb.properties");
        try (FileInputStream in = new FileInputStream(props)) {
            p.load(in);
        }
        int wrongPort;
        // Binding port 0 gets a free port from the system, and closing the socket leaves nothing
        // listening there, so the client's first connection fails.
        try (ServerSocket s = new ServerSocket(0)) {
            wrongPort = s.getLocalPort();
        }
        p.setProperty("client", "true");
        p.setProperty("server", "127.0.0.1");
        p.setProperty("port", String.valueOf(wrongPort));
        p.setProperty("tips", "false");
        try (FileOutputStream out = new FileOutputStream(props)) {
            p.store(out, null);
        }

        // The nanoTime suffix makes the client name unique, so the query below finds only the
        // invoice made in this run.
        String client = "Client retea " + System.nanoTime();
        File log = new File(dir, "client.log");
        // Starts the same Java binary with the test classpath (the surefire property when it is
        // set, otherwise java.class.path), runs it in the client folder and sends both output
        // streams to client.log.
        Process proc = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.sql.rowset/com.sun.rowset=ALL-UNNAMED",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                ClientEnd.class.getName(), FIRMA, client, port)
                .directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        String out;
        try {
            // A client that hangs is caught by this 150 s limit, and the finally block force-stops
            // the process in every case.
            boolean ended = proc.waitFor(150, TimeUnit.SECONDS);
            out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue("the client did not end:\n" + tail(out), ended);
            assertEquals(tail(out), 0, proc.exitValue());
        } finally {
            proc.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
        // ClientEnd prints the companies it was offered, and the server's company must be among
        // them.
        assertTrue(tail(out), out.contains("FIRME [") && out.contains(FIRMA));
        // The properties are read again, because the client should have stored the corrected port.
        try (FileInputStream in = new FileInputStream(props)) {
            p.load(in);
        }
        assertEquals(port, p.getProperty("port"));

        // The server's database is queried as the server user; exactly one line is expected, of 2
        // x 50 = 100.
        ResultSet rs = DBAccess.queryPreparedRowSet("select a.cantitate, a.valoare from facturi f join facturi_articole a "
                + "on a.factura_id = f.factura_id where f.client_denumire = ? and a.denumire = 'Serviciu retea'",
                new Object[] {client}, DBAccess.serverUser, FIRMA);
        assertTrue("no invoice of " + client + " on the server", rs.next());
        assertEquals(2.0, rs.getDouble(1), 0.001);
        assertEquals(100.0, rs.getDouble(2), 0.001);
        assertFalse(rs.next());
        // No invoice database is created on the client, so the invoice lives only on the server.
        assertFalse(new File(dir, "firme/" + FIRMA + "/dbfile/facturi.db").exists());
        // the company's logo folder the invoice asked the server for: nothing there, nothing made here
        assertFalse(new File(dir, "firme/" + FIRMA + "/logos").isFile());
    }

    /** Job 47: the network settings refuse a port out of range and keep the address and port a client connects to. */
    @Test public void networkSettingsRefuseABadPortAndKeepTheServerAddress() throws Exception {
        // The current port is expected to be saved again unchanged after the bad value is refused.
        String port = Common.properties.getProperty("port");
        Gui.menu(frame.getJMenuBar(), "Configurare", "Configurari program", "Configurari generale");
        final JDialogConfigurare d = Gui.await(JDialogConfigurare.class);
        final JTabbedPane tabs = Gui.all(d.getContentPane(), JTabbedPane.class).get(0);
        final int i = tabs.indexOfTab("Retea");
        JComponent retea = (JComponent) tabs.getComponentAt(i);
        // The first text field found in the tab is the address and the second is the port, in the
        // order the component tree is walked.
        final List<JTextField> f = Gui.all(retea, JTextField.class); // address, port
        edt(new Callable<Object>() {
            public Object call() {
                tabs.setSelectedIndex(i);
                f.get(0).setText("127.0.0.1");
                // 70000 is above 65535, so saving must be refused with the range message.
                f.get(1).setText("70000");
                return null;
            }
        });
        Gui.click(retea, "Salvare");
        assertEquals("Portul trebuie sa fie un numar valid intre 1 si 65535", answer("Ok"));
        edt(new Callable<Object>() {
            public Object call() {
                f.get(1).setText(Common.properties.getProperty("port"));
                return null;
            }
        });
        Gui.click(retea, "Salvare");
        assertEquals("Setarile de retea au fost salvate.", answer("Ok"));
        assertEquals("127.0.0.1", Common.properties.getProperty("server"));
        assertEquals(port, Common.properties.getProperty("port"));
        // This program stays a server: saving the network settings keeps "client" at "false".
        assertEquals("false", Common.properties.getProperty("client"));
        Gui.click(d.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogConfigurare.class);
    }

    // ---------------------------------------------------------------------------------------

    /**
     * The client end, run in its own JVM from the client's run folder: the program's start as a
     * user runs it, driven through its windows. Arguments: company, client name, server port.
     * Prints the companies it was offered; exits 0 once the invoice is saved, 1 on any failure.
     */
    public static class ClientEnd {
        /**
         * The parent test reads this exit code: 0 once the invoice is saved, 1 when anything
         * throws.
         */
        public static void main(String[] args) {
            try {
                run(args[0], args[1], args[2]);
                System.exit(0);
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(1);
            }
        }

        static void run(String firma, String client, final String port) throws Exception {
            // The program's start runs on a thread of its own, so this thread stays free to poll
            // and drive its windows.
            new Thread(new Runnable() {
                public void run() {
                    Main.main(new String[] {Common.okArgument});
                }
            }).start();
            // no server on the configured port: the program asks for the server
            // (built on the start thread: its fields are read once they are seen set)
            Gui.until("the server connection dialog", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    JDialogClientConfig cc = showing(JDialogClientConfig.class);
                    // The dialog is used only once its port field is set; until then the check
                    // keeps polling.
                    return cc != null && field(cc, "portField") != null;
                }
            });
            final JDialogClientConfig cc = showing(JDialogClientConfig.class);
            final JTextField portField = (JTextField) field(cc, "portField");
            edt(new Callable<Object>() {
                public Object call() throws Exception {
                    portField.setText(port);
                    return null;
                }
            });
            Gui.click(cc.getContentPane(), "Conectare");

            // one company on the server: a notice first; several: the list at once
            Gui.until("the list of companies", new Callable<Boolean>() {
                public Boolean call() {
                    return showing(JDialogFirme.class) != null || messageBox() != null;
                }
            });
            // When the list is not yet showing, the notice for a single company came first; it is
            // answered before waiting for the list.
            if (showing(JDialogFirme.class) == null) {
                answer("Ok");
            }
            JDialogFirme firme = Gui.await(JDialogFirme.class);
            StringBuilder names = new StringBuilder();
            JPanelFirma ales = null;
            // Each company panel shows its name in its first text component; every name is
            // collected and the panel of the wanted company is kept.
            for (JPanelFirma pf : Gui.all(firme.getContentPane(), JPanelFirma.class)) {
                String name = Gui.all(pf, JTextComponent.class).get(0).getText().trim();
                names.append(names.length() > 0 ? ", " : "").append(name);
                if (name.equals(firma)) ales = pf;
            }
            System.out.println("FIRME [" + names + "]");
            assertNotNull("no company " + firma, ales);
            Gui.click(ales, "Selecteaza");
            final MainJFrame frame = Gui.await(MainJFrame.class);
            // The company counts as open only when its key and a logged user are set, the frame is
            // enabled and no modal dialog is left.
            Gui.until("the company opened", new Callable<Boolean>() {
                public Boolean call() {
                    return firma.equals(DBAccess.getFirmakey()) && Common.getLoggedUser() != null && frame.isEnabled()
                            && Gui.modalDialogs().isEmpty();
                }
            });

            Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
            final JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
            final String nume = client;
            // Fills in a new client (second tab), a service line of 2 at 50 and the unit, by
            // reflection on the event thread.
            edt(new Callable<Object>() {
                public Object call() throws Exception {
                    ((JTabbedPane) field(d, "tabClient")).setSelectedIndex(1);
                    ((JTextField) field(d, "campClientNou")).setText(nume);
                    ((JTextField) field(d, "campCif")).setText("RO999");
                    ((AbstractButton) field(d, "rbServiciu")).doClick();
                    ((SBACPanel) field(d, "acServiciu")).setText("Serviciu retea");
                    ((JTextField) field(d, "umField")).setText("buc");
                    ((JTextField) field(d, "cantitateField")).setText("2");
                    ((JTextField) field(d, "pretField")).setText("50");
                    return null;
                }
            });
            final List<?> articole = (List<?>) field(d, "articole");
            Gui.click(d.getContentPane(), "Adauga");
            Gui.until("the line added", new Callable<Boolean>() {
                public Boolean call() {
                    return articole.size() == 1;
                }
            });
            // Counted before the preview, because only a company's first invoice brings up the
            // hint about print layouts.
            boolean first = DBAccess.queryInt("select count(*) from facturi", null) == 0;
            Gui.click(d.getContentPane(), "Previzualizare");
            // One-element array, so the polling callback can hand the viewer it finds back to this
            // method.
            final JDialog[] viewer = new JDialog[1];
            Gui.until("the preview", new Callable<Boolean>() {
                public Boolean call() {
                    for (JDialog w : Gui.modalDialogs())
                        if (!Gui.all(w, JRViewerPlus.class).isEmpty()) viewer[0] = w;
                    return viewer[0] != null;
                }
            });
            if (first) answer("Ok"); // the hint about the print layouts, at a company's first invoice
            Gui.click(viewer[0].getContentPane(), "Finalizare");
            String saved = answer("Ok");
            System.out.println("SAVED " + saved);
            assertTrue(saved, saved.contains("salvat"));
        }
    }

    /**
     * Unlike Gui.await, returns null at once when no such window is showing.
     */
    static <T extends java.awt.Window> T showing(Class<T> type) {
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (type.isInstance(w) && w.isShowing()) return type.cast(w);
        return null;
    }

    /**
     * The first modal dialog that holds a JOptionPane, or null.
     */
    static JDialog messageBox() {
        for (JDialog m : Gui.modalDialogs())
            if (!Gui.all(m.getContentPane(), JOptionPane.class).isEmpty()) return m;
        return null;
    }

    /** Answers the next message box with this button and waits until it has closed; returns its message. */
    static String answer(String button) throws Exception {
        Gui.until("a message box", new Callable<Boolean>() {
            public Boolean call() {
                return messageBox() != null;
            }
        });
        final JDialog box = messageBox();
        String message = String.valueOf(Gui.all(box.getContentPane(), JOptionPane.class).get(0).getMessage());
        Gui.click(box.getContentPane(), button);
        Gui.until("the message box closed", new Callable<Boolean>() {
            public Boolean call() {
                return !box.isShowing();
            }
        });
        return message;
    }

    /**
     * Files.walk visits each directory before its contents, so a folder exists before files are
     * copied into it; files already present are replaced.
     */
    static void copyTree(final Path from, final Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Keeps only the last 6000 characters of the client log for assertion messages.
     */
    static String tail(String s) {
        return s.length() > 6000 ? s.substring(s.length() - 6000) : s;
    }
}
