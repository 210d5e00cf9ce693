/*
 * Runs the program's outward-facing features end to end against local helper servers: the update,
 * offer, licence and suggestion web services, the help pages, the tray start mode, the fiscal cash
 * register and e-mail sending. Before any test, start() compiles the helper servers, launches a
 * vendor web service, an SMTP server and a register process on local ports, and points the
 * site_url setting at the vendor service; stop() kills them and resets the settings changed here.
 * Tests drive the one shared main window through menus and dialogs and check the vendor log, the
 * register journal, the mail folder and the database through one(). Some tests start separate
 * program runs in folders built by runFolder().
 */
package norsatro;

import static norsatro.Gui.edt;
import static norsatro.Gui.field;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import norsatro.db.DBAccess;
import norsatro.db.beans.Client;
import norsatro.frames.JDialogConfigurare;
import norsatro.frames.JDialogDespreProgram;
import norsatro.frames.JDialogEmail;
import norsatro.frames.JDialogFacturaNormala;
import norsatro.frames.JDialogIncasariPaginare;
import norsatro.frames.JDialogSugestii;
import norsatro.frames.JDialogUpdate;
import norsatro.frames.MainJFrame;
import norsatro.frames.reports.JDialogRaportBonuriECR;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.utils.Ajutor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 10, 21, 66-69, A3, B4, B5, B20, B23: the parts that reach outside the program, against the stand-ins of stubs/
 * run on this machine (the vendor's web services through the setting site_url, the cash register's software on its
 * folder, a mail server).
 */
public class OutsidePartsTest {
    /**
     * The test company's main window, opened once in start() and shared by every test, so invoices
     * and receipts pile up across tests.
     */
    static MainJFrame frame;
    /**
     * stop() destroys each of these that is not null; the withdrawn-receipt test kills register
     * and starts a fresh one in its place.
     */
    static Process vendor, smtp, register;
    /**
     * ecrDir is absolute because its path is both stored in the register settings and given to the
     * register process, so both name the same folder.
     */
    static File vendorLog = new File("stub-vendor.log"), data = new File("stub-data"), mail = new File("stub-mail"),
            ecrDir = new File("stub-ecr").getAbsoluteFile(), journal = new File("stub-ecr-journal.txt");
    /**
     * site is the vendor service's base URL with a trailing slash; siteBefore keeps the earlier
     * site_url, or null if there was none, so stop() can restore or remove it.
     */
    static String site, siteBefore;
    /**
     * Kept in a field because the e-mail test types it into the mail settings.
     */
    static int smtpPort;

    /**
     * The order matters: compile, pick ports, start the processes, wait for both servers to accept
     * connections, and only then open the program and point site_url at the vendor service.
     */
    @BeforeClass public static void start() throws Exception {
        // startRegister() uses "../stubs" as its class path, so this compile step must come before
        // it.
        File classes = new File("../stubs").getAbsoluteFile();
        classes.mkdirs();
        List<String> javac = new ArrayList<String>();
        javac.add("-d");
        javac.add(classes.getPath());
        for (File f : new File("../../stubs/src/stubs").listFiles()) javac.add(f.getPath());
        // A result of 0 means every source compiled; any error fails the class before a server
        // starts. getSystemJavaCompiler returns null on a runtime without a compiler, so a JDK is
        // required.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));
        int vendorPort = freePort();
        smtpPort = freePort();
        // The vendor service is given the data folder; the update test puts its package into its
        // updates subfolder and the offers test writes offers.properties there.
        new File(data, "updates").mkdirs();
        vendor = process(new File("."), vendorLog, java(), "-cp", classes.getPath(), "stubs.VendorServices", "" + vendorPort, data.getPath());
        // The SMTP server is started from a shell script with its port and the mail folder; the
        // e-mail test later reads the delivered messages from mail/new.
        smtp = process(new File("."), new File("stub-smtp.log"), "sh", "../../stubs/smtp.sh", "" + smtpPort, mail.getPath());
        register = startRegister();
        awaitPort(vendorPort);
        awaitPort(smtpPort);
        site = "http://127.0.0.1:" + vendorPort + "/";
        frame = TestCompany.start();
        // From here on, checkForUpdates calls and the online help URLs in the tests resolve
        // against the vendor service.
        siteBefore = Common.properties.getProperty("site_url");
        Common.properties.setProperty("site_url", site);
        // the first run of the test company ends after its main window shows, turning on the cash book
        Gui.until("the end of the first run", () -> "true".equals(one("select value from config_company where key = ?", "enable_registru_casa")));
    }

    @AfterClass public static void stop() throws Exception {
        for (Process p : new Process[] {vendor, smtp, register})
            if (p != null) p.destroy();
        // the cash register and the mail server set up here are not the other tests' business
        Config c = new Config();
        // Register type 0 and an empty mail host, so later test classes see neither the register
        // nor the mail server set up here.
        c.setValue("ecr", "0");
        c.setValue("smtp_host", "");
        // Reverts the receipt visibility on the frame that setting up the register may have turned
        // on.
        frame.setBonFiscalVisible(false);
        // Saving the properties keeps the local vendor URL out of the settings file once the class
        // ends.
        if (siteBefore == null) Common.properties.remove("site_url");
        else Common.properties.setProperty("site_url", siteBefore);
        Common.saveProperties();
    }

    // ------------------------------------------------------------------------------- the web services

    @Test public void updateCheckAtStartAsksTheServiceOfTheSetting() throws Exception {
        // installedAgo 0 makes this run folder a fresh installation.
        File dir = runFolder("start-run", 0);
        // Requests counted before the run, so only a new request with query version 4 and this app
        // version satisfies the wait.
        int asked = count(vendorLog, "GET /update/?versiune=4&app=" + Common.appVersion);
        // A separate program run with argument "ok", its output going to out.log in its own
        // folder.
        Process p = process(dir, new File(dir, "out.log"), program("ok"));
        try {
            Gui.until("the update check of the start", () -> count(vendorLog, "GET /update/?versiune=4&app=" + Common.appVersion) > asked);
        } finally {
            // Destroyed in finally so the child run does not outlive a failed wait.
            p.destroy();
        }
    }

    @Test public void updatePackageIsDownloadedAndUnpackedIntoTheRunFolder() throws Exception {
        // The package name carries version 99.0; its single entry should land in this JVM's
        // working folder as update-test.txt.
        File zip = new File(data, "updates/norsatro-99.0.zip"), unpacked = new File("update-test.txt");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("update-test.txt"));
            z.write("versiunea 99.0".getBytes(StandardCharsets.UTF_8));
        }
        try {
            // Reads the offered version from the vendor service into Common.updateVersion, which
            // the dialog then downloads.
            Common.checkForUpdates(Firma.getFirmeList());
            assertEquals("99.0", Common.updateVersion);
            // invokeLater keeps the test thread free to answer the dialog's message while the
            // dialog is shown.
            SwingUtilities.invokeLater(() -> new JDialogUpdate(frame, true).setVisible(true));
            // Reaching this message, answered with "Nu", shows the package was fetched; the file
            // check below proves it was unpacked.
            assertTrue(Gui.answer("Nu").startsWith("Pentru a definitiva actualizarea"));
            Gui.awaitClosed(JDialogUpdate.class);
            assertEquals("versiunea 99.0", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
        } finally {
            zip.delete();
            unpacked.delete();
            // Static state is reset so later tests do not see a pending update or a leftover
            // message.
            Common.updateVersion = "";
            Common.lastMessage = "";
        }
    }

    @Test public void offersOfTheUpdateCheckAreShownInTheFooterAndAskTheDesktopForTheirLinks() throws Exception {
        File list = new File(data, "offers.properties");
        // Each line maps an image file name to its link; the vendor service reads them from the
        // data folder.
        String[] offers = {"a.png=http://oferte.example/a?id=1", "b.png=http://oferte.example/b?id=2", "c.png=http://oferte.example/c?id=3"};
        Files.write(list.toPath(), java.util.Arrays.asList(offers));
        // The footer slots and the toggle are private fields, read by reflection through field().
        JComponent slot2 = (JComponent) field(frame, "footerImage2"), slot3 = (JComponent) field(frame, "footerImage3");
        JButton toggle = (JButton) field(frame, "toggleOffersButton");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        try {
            Common.checkForUpdates(Firma.getFirmeList()); // as at the start, then the company's setup
            // initFirma lays out the footer from the offers just fetched.
            SwingUtilities.invokeLater(frame::initFirma);
            Gui.until("the footer", slot3::isShowing);
            // An empty task on the event thread, so work queued by initFirma has run before the
            // slots are read.
            edt(() -> null);
            for (int i = 0; i < 3; i++)
                assertEquals("./temp/" + offers[i].replaceFirst("=", " "), footerImage(i + 1) + " " + Common.offers.get(footerImage(i + 1)));
            // The first click hides both slots and the second shows them again.
            SwingUtilities.invokeAndWait(toggle::doClick);
            assertFalse(slot3.isShowing() || slot2.isShowing());
            SwingUtilities.invokeAndWait(toggle::doClick);
            assertTrue(slot3.isShowing() && slot2.isShowing());
            // stderr is captured only from here, with autoflush on, so the click's log line is in
            // err before the check.
            System.setErr(new PrintStream(err, true));
            // invokeAndWait makes sure the click handler has finished before err is read.
            SwingUtilities.invokeAndWait(() -> slot3.dispatchEvent(new MouseEvent(slot3, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
            // Xvfb has no browser: the footer logs the refused browse of the offer's link with "&r=" and the reseller code
            assertTrue(err.toString(), err.toString().contains("BROWSE action is not supported"));
            // two offers take the outer slots
            Files.write(list.toPath(), java.util.Arrays.asList(offers[0], offers[1]));
            // With two offers slot 2 is hidden and the second offer moves to slot 3, so slot 3
            // shows "./temp/b.png".
            Common.checkForUpdates(Firma.getFirmeList());
            SwingUtilities.invokeLater(frame::initFirma);
            Gui.until("two offers", () -> !slot2.isVisible());
            edt(() -> null);
            assertEquals("./temp/b.png", footerImage(3));
        } finally {
            // stderr is restored and the offer list removed even if an assertion fails.
            System.setErr(stderr);
            list.delete();
        }
    }

    /** The image file that a slot of the footer shows. */
    static String footerImage(int slot) throws Exception {
        // Takes the slot component's private image field and returns its ImageIcon description,
        // which holds the file path such as "./temp/a.png".
        return ((javax.swing.ImageIcon) field(field(frame, "footerImage" + slot), "image")).getDescription();
    }

    @Test public void licenceIsNeitherGrantedByTheServiceNorByAWrongCodeAndTheTrialStays() throws Exception {
        // the start asks the service about each company's licence: it grants none
        Firma firma = new Firma(Common.getDenumireFirma(), "", Common.getCif(), "", true, 0);
        // Exactly one more /update/ request with this CIF is expected after the single call below.
        int asked = count(vendorLog, "GET /update/", "cif=" + Common.getCif());
        Common.checkForUpdates(new java.util.Vector<Firma>(java.util.Collections.singletonList(firma)));
        assertEquals(asked + 1, count(vendorLog, "GET /update/", "cif=" + Common.getCif()));
        // A null online status means the service granted no licence.
        assertNull(firma.getOnlineStatus());
        int used = Common.getTrialDaysUsed();
        assertTrue(used >= 0);
        click((javax.swing.JMenuItem) field(frame, "despreItem")); // Ajutor > Despre program
        JDialogDespreProgram about = Gui.await(JDialogDespreProgram.class);
        String text = ((JEditorPane) field(about, "aboutEditorPane")).getText();
        // The about text reports the days left as 31 minus the days used; with 5 days used it must
        // contain "Mai aveti <strong>26 zile</strong>".
        assertTrue(text, text.contains("Mai aveti <strong>" + (31 - used) + " zile</strong>"));
        edt(() -> {
            ((JTextField) field(about, "activationCodeField")).setText("ABCD-EFGH-IJKL");
            return null;
        });
        Gui.click(about.getContentPane(), "Activeaza");
        // The wrong code is rejected with a message answered "Ok".
        assertTrue(Gui.answer("Ok").contains("Codul introdus nu este corect"));
        Gui.click(about.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogDespreProgram.class);
        // No expiry date is stored and the days used are unchanged, so the failed activation left
        // the trial as it was.
        assertNull(Common.getExpiryDate(DBAccess.getFirmakey(), Common.getCif()));
        assertEquals(used, Common.getTrialDaysUsed());
    }

    @Test public void suggestionIsPostedToTheServiceOfTheSetting() throws Exception {
        // The suggestions menu reacts to a mouse click, so a MOUSE_CLICKED event is dispatched to
        // it; invokeLater lets the test thread wait for the dialog it opens.
        final JComponent menu = (JComponent) field(frame, "sugestiiMenu");
        SwingUtilities.invokeLater(() -> menu.dispatchEvent(new MouseEvent(menu, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                1, 1, 1, false, MouseEvent.BUTTON1)));
        JDialogSugestii d = Gui.await(JDialogSugestii.class);
        // nanoTime makes the subject unique, so exactly one log line can match even when the log
        // holds earlier posts.
        String subject = "Sugestie " + System.nanoTime();
        edt(() -> {
            ((JTextField) field(d, "subjectField")).setText(subject);
            ((JTextField) field(d, "emailField")).setText("user@example.test");
            ((javax.swing.JTextArea) field(d, "messageTextArea")).setText("Un raport nou, va rog.");
            return null;
        });
        Gui.click(d.getContentPane(), "Trimite");
        assertTrue(Gui.answer("Ok").startsWith("Sugestiile au fost trimise cu succes"));
        Gui.awaitClosed(JDialogSugestii.class);
        // The vendor log records the POST with its form fields; path, subject and message must all
        // be on one line.
        assertEquals(1, count(vendorLog, "POST /sugestii/ ", "subiect=" + subject, "mesaj=Un raport nou, va rog."));
    }

    @Test public void helpOpensTheLocalPagesWhenInstalledElseTheOnlineOnesOfTheSetting() throws Exception {
        // With no local help folder, both the index and the users page open as URLs under site +
        // "ajutor/".
        assertEquals(URI.create(site + "ajutor/index.htm"), Ajutor.openHelpIndex(Ajutor.indexPage));
        assertEquals(URI.create(site + "ajutor/scr/help%2017/Utilizatori.htm"), Ajutor.showHelp(Ajutor.usersPage));
        // Creating ajutor/scr/index.htm makes the local help count as installed; both pages then
        // open as canonical file URIs.
        File local = new File("ajutor/scr/index.htm");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "<html>Ajutor</html>".getBytes(StandardCharsets.UTF_8));
        try {
            assertEquals(new File("ajutor/scr/Utilizatori.htm").getCanonicalFile().toURI(), Ajutor.showHelp(Ajutor.usersPage));
            assertEquals(new File("ajutor/index.htm").getCanonicalFile().toURI(), Ajutor.openHelpIndex(Ajutor.indexPage));
        } finally {
            // The file is deleted first, then the scr and ajutor folders, since a folder can be
            // deleted only once it is empty.
            local.delete();
            local.getParentFile().delete();
            local.getParentFile().getParentFile().delete();
        }
    }

    // ------------------------------------------------------------------------------- the tray

    @Test public void trayModeStartsOnlyBetweenAWeekAfterInstallationAndTheEndOfTheTrial() throws Exception {
        // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        // Three installations, made now, 10 days ago and 70 days ago, through the install_time
        // written into each folder's settings.
        File fresh = runFolder("tray-new", 0), week = runFolder("tray-week", 10 * day), over = runFolder("tray-over", 70 * day);
        for (File dir : new File[] {fresh, over}) {
            Process p = process(dir, new File(dir, "out.log"), program("/s"));
            // A run still alive after 60 seconds makes waitFor return false and fails with the
            // folder name; an exit code of 0 and no SysTray line mean the program quit without
            // trying the tray.
            assertTrue(dir.getName(), p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
            assertEquals(0, count(new File(dir, "out.log"), "SysTray"));
        }
        // Xvfb has no system tray: SysTray is built and refuses to go on without one
        final File out = new File(week, "out.log");
        // The 10-day run does reach the tray and keeps running, so it is destroyed in finally.
        Process p = process(week, out, program("/s"));
        try {
            Gui.until("the tray", () -> count(out, "No system tray supported") == 1);
        } finally {
            p.destroy();
        }
    }

    // ------------------------------------------------------------------------------- the cash register

    @Test public void cashSaleReceiptIsPrintedByTheRegisterAndListedInTheReceiptReport() throws Exception {
        // setUpRegister() configures the register only once; later calls return early.
        setUpRegister();
        // Receipts already in the journal are counted so the new one is expected to be numbered
        // printed + 1.
        int printed = count(journal, "BON FISCAL");
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Bon fiscal", "Fara factura");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        // One service line of quantity 2 at price 6.
        service(d, "2", "6");
        Gui.click(d.getContentPane(), "Finalizeaza bonul");
        String saved = Gui.answer("Ok");
        assertTrue(saved, saved.startsWith("Bonul fiscal nr. "));
        // Strips every non-digit from the message, so "Bonul fiscal nr. 17" gives "17".
        String bon = saved.replaceAll("\\D", "");
        // The collected amount, reached through the receipt's collection row and formatted with
        // two decimals, e.g. 12 becomes "12.00", as the journal writes it.
        String total = String.format("%.2f", Double.valueOf(one("select valoare from incasari where incasare_id = "
                + "(select incasare_id from bonuri where bon_id = ?)", bon)));
        Gui.until("the receipt printed", () -> count(journal, "BON FISCAL") > printed);
        // The journal line starts with "#n " for the n-th receipt and reports one article, the
        // total and cash payment.
        assertEquals(1, count(journal, "#" + (printed + 1) + " ", "BON FISCAL articole=1 total=" + total + " plata=numerar"));
        Gui.menu(frame.getJMenuBar(), "Incasari", "Raport bonuri");
        JDialogRaportBonuriECR report = Gui.await(JDialogRaportBonuriECR.class);
        // The table can still be null or empty while the report loads, so the check repeats until
        // the receipt's number shows up in column 1.
        Gui.until("receipt " + bon + " in the report", () -> {
            JTable table = (JTable) field(report, "table");
            for (int r = 0; table != null && r < table.getRowCount(); r++)
                if (bon.equals(String.valueOf(table.getModel().getValueAt(r, 1)))) {
                    assertEquals("Numar", table.getModel().getColumnName(1));
                    // The amounts are compared as numbers, so "12.0" and "12.00" both match.
                    assertEquals(Double.valueOf(total), Double.valueOf(String.valueOf(table.getModel().getValueAt(r, 5))));
                    return true;
                }
            return false;
        });
        Gui.click(report.getContentPane(), "Iesire");
    }

    @Test public void receiptForAnIssuedInvoiceIsPrintedByTheRegister() throws Exception {
        setUpRegister();
        // The invoice from issueInvoice, quantity 1 at price 10, which the register prints with a
        // total of 12.00.
        String factura = issueInvoiceAndExit();
        int printed = count(journal, "BON FISCAL");
        JDialog d = collectWithReceipt(factura);
        Gui.until("the receipt printed", () -> count(journal, "BON FISCAL") > printed);
        assertEquals(1, count(journal, "#" + (printed + 1) + " ", "BON FISCAL articole=1 total=12.00 plata=numerar"));
        // Answering "Da" confirms the print; the collection is then linked to the invoice and the
        // invoice marked collected with "y".
        assertEquals("A fost bonul tiparit cu succes?", Gui.answer("Da"));
        // The receipt id is taken from the invoice's lines, the largest if there are several.
        String bon = one("select max(bon_id) from facturi_articole where factura_id = ?", factura);
        assertEquals(factura, one("select factura_id from incasari_facturi where incasare_id = (select incasare_id from bonuri where bon_id = ?)", bon));
        assertEquals("y", one("select incasata from facturi where factura_id = ?", factura));
        Gui.click(d.getContentPane(), "Iesire");
    }

    @Test public void receiptTheRegisterDidNotPrintIsWithdrawnAndTheCollectionUndone() throws Exception {
        setUpRegister();
        String factura = issueInvoiceAndExit();
        // With the register killed and awaited, nothing processes the receipt file the program
        // leaves in ecrDir.
        register.destroy();
        register.waitFor();
        try {
            JDialog d = collectWithReceipt(factura);
            // Answering "Nu" says the receipt was not printed.
            assertEquals("A fost bonul tiparit cu succes?", Gui.answer("Nu"));
            // The program deletes the bon.inp file it left for the register.
            Gui.until("the receipt withdrawn", () -> !new File(ecrDir, "bon.inp").exists());
            // Neither a receipt on the invoice lines nor a collection row for the invoice may
            // remain.
            assertNull(one("select max(bon_id) from facturi_articole where factura_id = ?", factura));
            assertEquals("0", one("select count(*) from incasari_facturi where factura_id = ?", factura));
            Gui.click(d.getContentPane(), "Iesire");
        } finally {
            // A new register is started in finally so later tests still have one.
            register = startRegister();
        }
    }

    // ------------------------------------------------------------------------------- e-mail

    @Test public void pdfInvoiceIsEmailedThroughTheMailServerOfTheSettings() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Configurare", "Configurari program", "Trimitere documente pe email");
        JDialogConfigurare conf = Gui.await(JDialogConfigurare.class);
        Container tab = selectedTab(conf);
        // The fields are filled by their order in the tab: host, port, sender address and
        // password.
        List<JTextField> fields = Gui.all(tab, JTextField.class);
        edt(() -> {
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText("" + smtpPort);
            fields.get(2).setText("test@firma-test.example");
            fields.get(3).setText("parola");
            return null;
        });
        Gui.click(tab, "Salvare");
        assertEquals("Setarile de email au fost salvate.", Gui.answer("Ok"));
        Gui.click(conf.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogConfigurare.class);
        // The preview is left open; its E-Mail button sends the invoice as PDF.
        JDialog viewer = issueInvoice();
        Gui.click(viewer.getContentPane(), "E-Mail");
        JDialogEmail email = Gui.await(JDialogEmail.class);
        assertTrue(Gui.answer("Ok").startsWith("Pentru a testa aceasta facilitate"));
        // A unique recipient lets this message be told apart from earlier ones in the mail folder.
        String to = "client" + System.nanoTime() + "@example.test";
        edt(() -> {
            // an empty entry between two addresses is skipped
            ((JTextField) field(email, "toField")).setText(to + ";;contabil@example.test");
            return null;
        });
        Gui.click(email.getContentPane(), "Trimite");
        assertEquals("Mesajul a fost trimis cu succes!", Gui.answer("Ok"));
        Gui.click(email.getContentPane(), "Iesire");
        Gui.click(viewer.getContentPane(), "Iesire");
        String message = null;
        // Scans every delivered message and keeps the last one addressed to this recipient;
        // ISO-8859-1 maps every byte to a character, so any message decodes.
        for (File f : new File(mail, "new").listFiles()) {
            String m = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
            if (m.contains(to)) message = m;
        }
        assertNotNull("no message to " + to + " in " + mail, message);
        assertTrue(message, message.contains("application/pdf"));
        // The sender may appear bare or in angle brackets.
        assertTrue(message, message.contains("From: test@firma-test.example") || message.contains("<test@firma-test.example>"));
    }

    @Test public void emailGivenItsSubjectBodyAndReceiptChoiceShowsThemAndNotTheTemplates() throws Exception {
        // A one-element array lets the lambda hand the dialog back to the test thread.
        final JDialogEmail[] email = new JDialogEmail[1];
        edt(() -> {
            // Built on the event thread and never shown; only the initial field values are
            // checked.
            email[0] = new JDialogEmail(frame, null, "test@firma-test.example", "client@example.test", "Corpul dat", "Subiectul dat", false);
            return null;
        });
        try {
            assertEquals("Subiectul dat", ((JTextField) field(email[0], "subjectField")).getText());
            assertEquals("Corpul dat", ((JTextArea) field(email[0], "messageArea")).getText());
            assertFalse(((JCheckBox) field(email[0], "receiptCheckBox")).isSelected());
        } finally {
            // Disposed on the event thread in finally so the dialog never outlives the test.
            edt(() -> {
                email[0].dispose();
                return null;
            });
        }
    }

    // -------------------------------------------------------------------------------

    /** Datecs, with its folder watched by the register's stand-in, chosen in Configurari program > Casa de marcat. */
    static void setUpRegister() throws Exception {
        // The register settings persist across tests until stop() sets ecr back to 0.
        if (Common.isECRSetup()) return;
        Gui.menu(frame.getJMenuBar(), "Configurare", "Configurari program", "Casa de marcat");
        JDialogConfigurare conf = Gui.await(JDialogConfigurare.class);
        Container tab = selectedTab(conf);
        edt(() -> {
            // The first combo box picks the register type and the first text field takes the
            // folder it watches.
            Gui.all(tab, JComboBox.class).get(0).setSelectedItem("Datecs");
            Gui.all(tab, JTextField.class).get(0).setText(ecrDir.getPath());
            return null;
        });
        Gui.click(tab, "Salvare");
        assertEquals("Casa de marcat a fost configurata.", Gui.answer("Ok"));
        Gui.click(conf.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogConfigurare.class);
    }

    /** Iesiri > Bon fiscal > Pentru factura deja emisa: ticks the invoice and presses Incaseaza cu bon. */
    static JDialog collectWithReceipt(String factura) throws Exception {
        // SQL string concatenation of series and number, e.g. "ABC" and "12" give "ABC12", the
        // text the list shows in column 1.
        String document = one("select serie || numar from facturi where factura_id = ?", factura);
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Bon fiscal", "Pentru factura deja emisa");
        JDialogIncasariPaginare d = Gui.await(JDialogIncasariPaginare.class);
        JTable table = Gui.all(d.getContentPane(), JTable.class).get(0);
        // A one-element array so the lambda can store the row; it stays -1 until found, and the
        // last matching row wins.
        int[] row = {-1};
        Gui.until("invoice " + document + " in the list", () -> {
            for (int r = 0; r < table.getRowCount(); r++)
                if (document.equals(String.valueOf(table.getValueAt(r, 1)))) row[0] = r;
            return row[0] >= 0;
        });
        edt(() -> {
            table.setRowSelectionInterval(row[0], row[0]);
            // Opening the editor of column 5 exposes its check box, which is clicked to tick the
            // invoice; this must run on the event thread.
            table.editCellAt(row[0], 5);
            Gui.all((Container) table.getEditorComponent(), JCheckBox.class).get(0).doClick();
            return null;
        });
        // Returns right after the click; the caller checks the journal and answers the messages
        // that follow.
        Gui.click(d.getContentPane(), "Incaseaza cu bon");
        return d;
    }

    /** An invoice issued and its preview left; returns its id. */
    static String issueInvoiceAndExit() throws Exception {
        JDialog viewer = issueInvoice();
        Gui.click(viewer.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogFacturaNormala.class);
        // The newest invoice is taken as the one with the largest id; a null parameter means the
        // query has none.
        return one("select max(factura_id) from facturi", null);
    }

    /** Issues an invoice to the test client for one service, finalized in its preview; returns the preview. */
    static JDialog issueInvoice() throws Exception {
        // Decided before issuing, because only the first invoice shows an extra hint that must be
        // answered.
        boolean first = DBAccess.queryInt("select count(*) from facturi", null) == 0;
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        edt(() -> {
            // The test company's client with id 1; fillClient fills the rest of the client's data
            // after the name is typed.
            Client c = Client.findClientById("1");
            ((SBACPanel) field(d, "acClient")).setText(c.getDenumire());
            d.fillClient(c);
            return null;
        });
        service(d, "1", "10");
        Gui.click(d.getContentPane(), "Previzualizare");
        JDialog[] viewer = {null};
        // The preview is whichever showing JDialog contains a JRViewerPlus.
        Gui.until("the preview", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !Gui.all((JDialog) w, JRViewerPlus.class).isEmpty()) viewer[0] = (JDialog) w;
            return viewer[0] != null;
        });
        if (first) Gui.answer("Ok"); // the hint about the print layouts, at the first invoice
        edt(() -> null);
        Gui.click(viewer[0].getContentPane(), "Finalizare");
        String saved;
        // Messages containing "Aveti posibilitatea alegerii" are answered and skipped; the first
        // other message must report that the invoice was saved.
        do saved = Gui.answer("Ok");
        while (saved.contains("Aveti posibilitatea alegerii"));
        assertTrue(saved, saved.contains("salvat"));
        return viewer[0];
    }

    /** Adds a line of the test company's service Transport and waits for it. */
    static void service(JDialogFacturaNormala d, String cantitate, String pret) throws Exception {
        // The dialog's private line list, read by reflection; its size before the click is the
        // baseline for the wait.
        List<?> articole = (List<?>) field(d, "articole");
        int n = articole.size();
        // The service radio button is chosen first, then unit, quantity and price are typed.
        edt(() -> {
            ((JRadioButton) field(d, "rbServiciu")).doClick();
            ((SBACPanel) field(d, "acServiciu")).setText("Transport");
            ((JTextField) field(d, "umField")).setText("km");
            ((JTextField) field(d, "cantitateField")).setText(cantitate);
            ((JTextField) field(d, "pretField")).setText(pret);
            return null;
        });
        Gui.click(d.getContentPane(), "Adauga");
        Gui.until("the line added", () -> articole.size() == n + 1);
    }

    /** Chooses a menu item as a click does (Gui.menu stops at the glue before the menus on the right). */
    static void click(javax.swing.AbstractButton item) {
        // invokeLater keeps the test thread from blocking on a modal dialog the item opens.
        SwingUtilities.invokeLater(item::doClick);
    }

    static Container selectedTab(JDialog d) {
        // The first tabbed pane's selected tab, the one the menu item chose.
        return (Container) Gui.all(d.getContentPane(), JTabbedPane.class).get(0).getSelectedComponent();
    }

    /** A run folder of its own with a copy of the test company, installed this long ago, on the stand-ins. */
    static File runFolder(String name, long installedAgo) throws Exception {
        // Absolute so the child process started in it and the copies below name the same folder.
        File dir = new File(name).getAbsoluteFile();
        copy(new File("log"), new File(dir, "log"));
        // The test company's database goes to firme/Test/dbfile/facturi.db inside the run folder.
        copy(new File(Common.getFirmaDbPath("_FIRMATEST_")), new File(dir, "firme/Test/dbfile/facturi.db"));
        String settings = new String(Files.readAllBytes(new File("sb.properties").toPath()), StandardCharsets.ISO_8859_1)
                .replaceAll("(?m)^(port|install_time|site_url)=.*$", "");
        // A port of its own for each run; installedAgo of 10 days gives install_time = now -
        // 864,000,000.
        settings += "\nport=" + freePort() + "\nsite_url=" + site + "\ninstall_time=" + (System.currentTimeMillis() - installedAgo) + "\n";
        Files.write(new File(dir, "sb.properties").toPath(), settings.getBytes(StandardCharsets.ISO_8859_1));
        return dir;
    }

    /**
     * Copies files and folders recursively, creating parent folders and replacing existing files.
     */
    static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
        } else {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Process startRegister() throws IOException {
        // The register process watches ecrDir and writes printed receipts to the journal; its
        // classes come from the folder compiled in start().
        return process(new File("."), new File("stub-ecr.log"), java(), "-cp", "../stubs", "stubs.EcrRegister", "datecs", ecrDir.getPath(),
                journal.getPath());
    }

    static String[] program(String argument) {
        // Runs the program's main class on this JVM's test class path, taken from
        // surefire.test.class.path when set, else java.class.path; the export opens com.sun.rowset
        // to unnamed modules.
        return new String[] {java(), "--add-exports", "java.sql.rowset/com.sun.rowset=ALL-UNNAMED", "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "norsatro.Main", argument};
    }

    static String java() {
        // The java launcher of the runtime running the tests.
        return new File(System.getProperty("java.home"), "bin/java").getPath();
    }

    static Process process(File dir, File log, String... command) throws IOException {
        // stdout and stderr are merged into the log, which is overwritten on each start.
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
    }

    static int freePort() throws IOException {
        // Port 0 lets the system choose a port; the socket is closed before the number is
        // returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void awaitPort(int port) throws Exception {
        Gui.until("a server on port " + port, () -> {
            // A successful connection means something is listening; an IOException means not yet.
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** The lines of a file that contain all these texts. */
    static int count(File f, String... texts) throws IOException {
        // A missing file counts as 0, so counts taken before a server writes anything still work.
        if (!f.exists()) return 0;
        int n = 0;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1)) {
            boolean all = true;
            // A line counts only if it contains every text; with no texts every line counts.
            for (String t : texts) all &= line.contains(t);
            if (all) n++;
        }
        return n;
    }

    static String one(String sql, Object param) throws Exception {
        // A null param runs the query with no parameters; the result is the first column of the
        // first row, or null when there is no row, and the ResultSet is closed in every case.
        java.sql.ResultSet rs = DBAccess.queryRowsWithParams(sql, param == null ? new Object[0] : new Object[] {param});
        try {
            return rs.next() ? rs.getString(1) : null;
        } finally {
            rs.close();
        }
    }
}
