/*
 * Integration tests of the program's report windows, run against documents saved through the same
 * calls the program's own dialogs use. The @BeforeClass step starts the test company and creates
 * stores and a client for this class alone. It then saves, in stock order, a NIR for each store,
 * an invoice with its receipt, an aviz, a proforma, a transfer note, a consumption note and a
 * price change. Each test opens a report from the menu and drives it through helpers that post
 * work to the event thread and poll until the expected rows show, then checks the rows, the Excel
 * export or the printed PDF. A daemon thread collects the program's error windows into a shared
 * list; every wait checks that list, and the @After step empties it and closes the dialogs left
 * open.
 */
package norsatro;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import norsatro.db.DBAccess;
import norsatro.db.beans.*;
import norsatro.frames.JDialogDraftFactura;
import norsatro.frames.JDialogDraftNir;
import norsatro.frames.MainJFrame;
import norsatro.frames.reports.JDialogRaport;
import norsatro.frames.reports.JDialogRaportTabs;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.EditDeleteButtonCell;
import norsatro.swingutils.JDialogPrintAll;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 51, 52, 55-63, 71, B3, B6, B10: the reports, on documents made through the program's save paths. */
public class ReportsTest {
    /**
     * The main window whose menu bar every test drives; seed sets it once and all tests share it.
     */
    static MainJFrame frame;
    /**
     * Today as an ISO string. Documents and day() parse it back with java.sql.Date.valueOf, and
     * the 394 and chart tests cut the year and month from it.
     */
    static String today = Common.isoDateFormat.format(new java.util.Date());
    /**
     * Numbers returned by the save calls for the seeded documents. Tests build the row texts they
     * look for from a series plus one of these, e.g. "TST" + facturaNr.
     */
    static String nirNr, nirMagazinNr, facturaNr, chitantaNr, avizNr, proformaNr, btNr, bcNr;
    /** This test's own stores and client, so that other tests' documents change none of its balances and totals. */
    static final String DEPOZIT = "Depozit Rapoarte", DEPOZIT2 = "Depozit Rapoarte 2", MAGAZIN = "Magazin Rapoarte",
            CLIENT = "SC Rapoarte Test SRL", CIF = "RO33333338";
    /**
     * Database ids of the fixtures above; fixture() fills them in seed before any document is
     * built.
     */
    static int depozit, depozit2, magazin, clientId;

    /**
     * Texts of the error windows the watcher closed. It is a copy-on-write list because the
     * watcher thread adds to it while the test thread reads and clears it.
     */
    static final java.util.List<String> errors = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /**
     * Runs once before all tests. The documents are saved in an order the stock needs: both NIRs
     * come before the invoice that sells from them, and the price change comes last, when 25 of
     * the shop's 30 notebooks are left after the invoice's 5.
     */
    @BeforeClass public static void seed() throws Exception {
        frame = TestCompany.start();
        // the program's error window (an SQL error, for one) is noted and closed, so that a test fails on it instead of
        // waiting behind it
        Thread watch = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    // Each pass looks at every window. An error dialog counts only while it is
                    // showing, so one already disposed is not noted twice.
                    for (Window w : Window.getWindows())
                        if (w instanceof norsatro.frames.JDialogError && w.isShowing()) {
                            StringBuilder sb = new StringBuilder();
                            // The text of every text area of the dialog is gathered before
                            // disposal, so the failure message can name the error.
                            for (javax.swing.JTextArea a : Gui.all(((JDialog) w).getContentPane(), javax.swing.JTextArea.class)) sb.append(a.getText());
                            errors.add(sb.toString());
                            w.dispose();
                        }
                    Gui.pause(200);
                }
            }
        });
        // As a daemon the thread does not keep the JVM running after the tests end, even though
        // its loop never returns.
        watch.setDaemon(true);
        watch.start();
        // the main window's first run of the test company goes on after its windows close (on the event thread): it
        // closes the connection and turns the cash book on; a transaction open at that moment would lose its connection
        SwingUtilities.invokeAndWait(new Runnable() {
            // An empty task waited on with invokeAndWait returns only after every event queued
            // before it has run, including that first-run work.
            public void run() {
            }
        });
        // the first-use question of the NIR dialog about product codes, answered "no" as in the stock documents' tests
        Config config = new Config();
        // With these three values set, the NIR dialog does not ask its first-use question about
        // product codes, so no test blocks on it.
        config.setValue("cod_produs", "false");
        config.setValue("cod_bare", "false");
        config.setValue("is_cod_configurat", "true");
        // The two depots are inserted with type 2 and the shop with type 1. Because fixture()
        // reuses rows by name, a later run against the same database finds these rows again.
        depozit = fixture("gestiuni", "gestiune_id", "insert into gestiuni (denumire, tip) values (?, 2)", DEPOZIT);
        depozit2 = fixture("gestiuni", "gestiune_id", "insert into gestiuni (denumire, tip) values (?, 2)", DEPOZIT2);
        magazin = fixture("gestiuni", "gestiune_id", "insert into gestiuni (denumire, tip) values (?, 1)", MAGAZIN);
        clientId = fixture("clienti", "client_id", "insert into clienti (denumire, cif, reg_com, adresa, localitate, judet, tara, platitor_TVA) "
                + "values (?, '" + CIF + "', 'J40/9/2014', 'Str. Rapoartelor nr. 9', 'Bucuresti', 'Bucuresti', 'Romania', 'y')", CLIENT);
        // The order matters: the invoice takes 10 pens from the depot and 5 notebooks from the
        // shop, both received by the NIRs. The aviz, the consumption note and the transfer all
        // draw on the depot NIR.
        nirNr = nirDepozit();
        nirMagazinNr = nirMagazin();
        facturaNr = factura();
        avizNr = aviz();
        proformaNr = proforma();
        btNr = bonTransfer();
        bcNr = bonConsum();
        modificarePret();
    }

    /** The id of the row of this name, inserted first when absent. */
    static int fixture(String table, String id, String insert, String denumire) throws Exception {
        // The name is looked up first, so a repeated run reuses the row instead of inserting a
        // duplicate. After an insert the same select runs again to get the new id.
        String select = "select " + id + " from " + table + " where denumire = ?";
        java.sql.ResultSet rs = DBAccess.queryRowsWithParams(select, denumire);
        if (!rs.next()) {
            DBAccess.fetchUidWithParams(insert, new Object[] {denumire});
            rs = DBAccess.queryRowsWithParams(select, denumire);
            rs.next();
        }
        return rs.getInt(1);
    }

    static Articol articol(int id, String den, String cod, double pret, double cant) {
        // Price and quantity get scale 2, the value is price × quantity and the VAT is 20% of the
        // value, rounded half up. For example, price 1 and quantity 100 give 100.00 and 20.00, and
        // price 1.5 and quantity 10 give 15.00 and 3.00.
        BigDecimal p = BigDecimal.valueOf(pret).setScale(2), c = BigDecimal.valueOf(cant).setScale(2);
        BigDecimal v = p.multiply(c).setScale(2, BigDecimal.ROUND_HALF_UP);
        Articol a = new Articol(den, "buc", "", "", "RO", "RON", 'n', 9, -1, p, c, v,
                v.multiply(BigDecimal.valueOf(20)).divide(BigDecimal.valueOf(100)).setScale(2, BigDecimal.ROUND_HALF_UP), 'n', "articol", -1, p);
        // The id, code and 20% rate are set after construction; the report rows are matched on the
        // resulting names, codes and amounts.
        a.setArticol_id(id);
        a.setCod(cod);
        a.setCota_tva(20);
        return a;
    }

    /** Saves a NIR as the NIR preview's finalization does. */
    static String nir(int gestiuneId, ArrayList<Articol> articole, BigDecimal total) throws Exception {
        // The NIR's rows, its journal entry and the invoice link are written inside one client
        // transaction. The first string that getRowsForTranzactie returns is the NIR number the
        // tests look for.
        NIR nir = buildNir(gestiuneId, articole, total);
        Tranzactie t = nir.getTranzactie();
        DBAccess.beginClientTransaction();
        String nr = nir.getRowsForTranzactie(t).get(0);
        OperatiuneJurnal.insert(new OperatiuneJurnal("Emitere  NIR", "NIR" + nr, "NIR", new java.util.Date(),
                Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey())));
        Common.updateNirInvoiceLink(nir, false);
        DBAccess.commitClientTransaction();
        return nr;
    }

    /** A NIR as the NIR dialog builds it from its form. */
    static NIR buildNir(int gestiuneId, ArrayList<Articol> articole, BigDecimal total) throws Exception {
        Gestiune g = Gestiune.get(gestiuneId);
        // Each line takes the receiving store's name before the transaction is built.
        for (Articol a : articole) a.setGestiunePrimitoare(g.getDenumire());
        Tranzactie t = new Tranzactie(-1, 1, Common.getNrFactura(1), "NIR", "I", Date.valueOf(today), 0, 1, 0, gestiuneId, "", "F100", 2, 0, -1,
                "", "", "", "", "", "NIR", 'f', "v");
        Furnizor furnizor = new Furnizor(1, "SC Furnizor de Test SRL", "RO112233", "", "", "", "", "", "", "", "", "", "", "", "n");
        // The supplier given here is the one the drafts test later finds listed for the NIR draft.
        return new NIR(t, articole, null, "NIR", t.getNrDoc(), new Gestiune(0, "", "y", -1), g, new Angajat(0, "", "", ""),
                furnizor, 3, total, 2, -1);
    }

    static String nirDepozit() throws Exception {
        ArrayList<Articol> articole = new ArrayList<Articol>();
        // Depot NIR: 100 pens at 1.00 and 50 notebooks at 3.00, so the total is 100 + 150 =
        // 250.00.
        articole.add(articol(1, "Pix albastru", "P001", 1, 100));
        articole.add(articol(2, "Caiet A4", "C001", 3, 50));
        return nir(depozit, articole, new BigDecimal("250.00"));
    }

    static String nirMagazin() throws Exception {
        // Shop NIR of 30 notebooks at a cost of 3.00. A markup of 66.67% makes 5.00, and 20% VAT
        // brings that to 6.00. The value is 30 × 6.00 = 180.00, of which 30.00 is VAT (180 × 20 /
        // 120). These set values replace the cost value of 90.00 and the VAT of 18.00 that
        // articol() computed.
        Articol a = articol(2, "Caiet A4", "C001", 3, 30);
        a.setAdaosProcent(new BigDecimal("66.67"));
        a.setPretCuAdaos(new BigDecimal("6.00"));
        a.setValoare(new BigDecimal("180.00"));
        a.setValoareTva(new BigDecimal("30.00"));
        a.setCantitateConfDoc(new BigDecimal("30.00"));
        ArrayList<Articol> articole = new ArrayList<Articol>();
        articole.add(a);
        return nir(magazin, articole, new BigDecimal("180.00"));
    }

    /** An invoice collected by a receipt issued with it, saved as JRViewerPlus finalizes it. */
    static String factura() throws Exception {
        // saveFactura writes the invoice and its receipt inside one client transaction. chitantaNr
        // is read from the invoice's receipt list only after the save, so it is set only once this
        // method has run.
        Factura f = buildFactura();
        DBAccess.beginClientTransaction();
        Common.saveFactura(f);
        DBAccess.commitClientTransaction();
        chitantaNr = f.getLista_chitante().get(0).getNumar();
        return f.getNumar();
    }

    /** The invoice as the invoice dialog builds it from its form: a line from the depot, one from the shop, a receipt. */
    static Factura buildFactura() throws Exception {
        // Invoice lines: 10 pens at 2.00 from the depot (base 20.00, VAT 4.00) and 5 notebooks
        // from the shop, whose base and VAT are set to 25.00 and 5.00. That gives totals of 45
        // base, 9 VAT and 54 with VAT, the numbers passed to the constructor and to the receipt.
        Client client = client();
        Articol a = articol(1, "Pix albastru", "P001", 2, 10);
        a.setGestiunePredatoare(DEPOZIT);
        Articol b = articol(2, "Caiet A4", "C001", 6, 5);
        b.setGestiunePredatoare(MAGAZIN);
        b.setValoare(new BigDecimal("25.00"));
        b.setValoareTva(new BigDecimal("5.00"));
        b.setPretFaraTVA(new BigDecimal("6.00"));
        b.setPretCuAdaos(new BigDecimal("6.00"));
        ArrayList<Articol> articole = new ArrayList<Articol>();
        articole.add(a);
        articole.add(b);
        // The first four entries of getIbans fill the invoice's account fields; the receipt takes
        // the first.
        int[] ibans = Common.getIbans();
        ArrayList<IncasarePlata> incasari = new ArrayList<IncasarePlata>();
        // The receipt, in series TCH, collects the full 54 of the invoice.
        incasari.add(new IncasarePlata(3, today, "TCH", Common.getNrFactura(3), "RON", "RO", 'y', 'n', 54, 54, 1,
                Common.getLastConfiguratieId(), Common.getLastFlagId(), ibans[0], client, "Contravaloarea facturii", "", 1, "Chitanta", "",
                "", "", "", IncasarePlata.TIP_INCASARE));
        Factura f = new Factura(Common.getLastConfiguratieId(), 2, Common.getLastFlagId(), 1, 1, Common.getLoggedUser().getId(), ibans[0],
                ibans[1], ibans[2], ibans[3], Common.getNrFactura(2), "TST", "RON", "RO", "", "", 45, 9, 54, 45, 9, 54, 1, 0, 'n', 'n', 'n', 'y',
                'n', 'n', today, today, client, new Delegat(client, "", "", ""), new Intocmitor("", ""), articole, incasari,
                Common.isoDateTimeFormat.format(new java.util.Date()), "", "", null, null, false, BigDecimal.ZERO, BigDecimal.ZERO,
                BigDecimal.ZERO, BigDecimal.ZERO, false);
        // The stock reports below count the invoice's 10 pens and 5 notebooks as exits, which
        // depends on this flag being set.
        f.setDescarcaGestiune(true);
        return f;
    }

    static Client client() {
        // Loads the fixture client again by its id each time a document is built.
        return Client.findClientById(String.valueOf(clientId));
    }

    /** An aviz from the depot, saved as JRViewerPlus finalizes it. */
    static String aviz() throws Exception {
        Client client = client();
        // Aviz of 4 notebooks at 5.00 from the depot: base 20, VAT 4, total 24, as passed to the
        // constructor.
        Articol a = articol(2, "Caiet A4", "C001", 5, 4);
        a.setGestiunePredatoare(DEPOZIT);
        ArrayList<Articol> articole = new ArrayList<Articol>();
        articole.add(a);
        int[] ibans = Common.getIbans();
        Aviz aviz = new Aviz(Common.getLastConfiguratieId(), 4, Common.getLastFlagId(), 1, 3, Common.getLoggedUser().getId(), ibans[0],
                ibans[1], ibans[2], ibans[3], Common.getNrFactura(4), "TAV", "RON", "RO", "", 20, 4, 24, 20, 4, 24, 1, 0, Aviz.FLAG_NO, 'n',
                'n', 'n', 'n', 'n', today, today, client, new Delegat(client, "", "", ""), new Intocmitor("", ""), articole,
                Common.isoDateTimeFormat.format(new java.util.Date()), "", "");
        DBAccess.beginClientTransaction();
        Common.saveAviz(aviz);
        DBAccess.commitClientTransaction();
        return aviz.getNumar();
    }

    /** A proforma, saved as JRViewerPlus finalizes it. */
    static String proforma() throws Exception {
        Client client = client();
        ArrayList<Articol> articole = new ArrayList<Articol>();
        // Proforma of 10 transport units at 1.50: base 15, VAT 3, total 18. Unlike the invoice and
        // the aviz, it is saved without an enclosing client transaction.
        articole.add(articol(3, "Transport", "S001", 1.5, 10));
        int[] ibans = Common.getIbans();
        Proforma p = new Proforma(Common.getLastConfiguratieId(), 5, Common.getLastFlagId(), 1, 3, Common.getLoggedUser().getId(),
                ibans[0], ibans[1], ibans[2], ibans[3], Common.getNrFactura(5), "TPF", "RON", "RO", "", "", 15, 3, 18, 15, 3, 18, 1, 0, 'n',
                'n', 'n', 'n', today, today, client, new Delegat(client, "", "", ""), new Intocmitor("", ""), articole,
                Common.isoDateTimeFormat.format(new java.util.Date()), "", "");
        Common.saveProforma(p);
        return p.getNumar();
    }

    /** A transfer note between two depots, saved as the stock-document preview finalizes it. */
    static String bonTransfer() throws Exception {
        // 20 of the depot's pens go to the second depot, worth 20 × 1.00 = 20.00, the amount the
        // transfer-note tab shows.
        Articol a = articol(1, "Pix albastru", "P001", 1, 20);
        a.setGestiunePredatoare(DEPOZIT);
        a.setGestiunePrimitoare(DEPOZIT2);
        ArrayList<Articol> articole = new ArrayList<Articol>();
        articole.add(a);
        Tranzactie t = new Tranzactie(-1, 6, Common.getNrFactura(6), "BT", "I", Date.valueOf(today), 0, 0, depozit, depozit2, "", "", 2, 0, 0, "", "",
                "", "", "", "TBT", 'a', "v");
        BonTransfer bt = new BonTransfer(t, articole, null, "TBT", t.getNrDoc(), Gestiune.get(depozit), Gestiune.get(depozit2),
                new Angajat(0, "", "", ""), new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y"), 4);
        return saveDocumentStoc(bt, t, "bon transfer");
    }

    /** A consumption note from the depot, saved as the stock-document preview finalizes it. */
    static String bonConsum() throws Exception {
        // 2 notebooks at 3.00 consumed in the depot, which shows as 6.00 in the reports.
        Articol a = articol(2, "Caiet A4", "C001", 3, 2);
        a.setGestiunePredatoare(DEPOZIT);
        ArrayList<Articol> articole = new ArrayList<Articol>();
        articole.add(a);
        Tranzactie t = new Tranzactie(-1, 7, Common.getNrFactura(7), "BC", "O", Date.valueOf(today), 0, 0, depozit, 0, "", "", 2, 0, 0, "", "",
                "", "", "", "TBC", 'a', "v");
        BonConsum bc = new BonConsum(t, articole, null, "TBC", t.getNrDoc(), Gestiune.get(depozit), new Gestiune(0, "", "n", 0),
                new Angajat(0, "", "", ""), new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y"), 4);
        return saveDocumentStoc(bc, t, "bon consum");
    }

    static String saveDocumentStoc(DocumentStoc d, Tranzactie t, String tip) throws Exception {
        // The same commit path as nir() but without the invoice link. The journal entry's document
        // text is the note's series followed by its number, e.g. TBT plus the number.
        DBAccess.beginClientTransaction();
        String nr = d.getRowsForTranzactie(t).get(0);
        OperatiuneJurnal.insert(new OperatiuneJurnal("Emitere  " + tip, d.getSerie() + nr, tip, new java.util.Date(),
                Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey())));
        DBAccess.commitClientTransaction();
        return nr;
    }

    /** A price change of the notebooks in the shop, saved as JDialogModificarePret saves it. */
    static void modificarePret() throws Exception {
        // The 25 notebooks left in the shop after the invoice's 5 are repriced from 6.00 to 7.00,
        // a difference of 25 × 1.00 = 25.00 that the daily report adds.
        Articol a = articol(2, "Caiet A4", "C001", 7, 25);
        a.setGestiunePrimitoare(MAGAZIN);
        a.setModificarePret(new ModificarePret(2, new BigDecimal("25"), BigDecimal.ZERO, new BigDecimal("6.00"), new BigDecimal("7.00"), -1, 9, 9));
        ArrayList<Articol> articole = new ArrayList<Articol>();
        articole.add(a);
        Tranzactie t = new Tranzactie(-1, 0, "", "PVMP", "M", Date.valueOf(today), 0, 0, 0, magazin, "", "", 2, 0, 0, "", "", "", "", "", "",
                'a', "v");
        // The outer ModificarePret gets -1 in every numeric field; the actual change travels in
        // the line set above, and getRowsForTranzactie writes it inside the transaction.
        ModificarePret mdp = new ModificarePret(-1, BigDecimal.valueOf(-1), BigDecimal.valueOf(-1), BigDecimal.valueOf(-1),
                BigDecimal.valueOf(-1), -1, -1, -1);
        mdp.setTranzactie(t);
        mdp.setPrimitor(Gestiune.get(magazin));
        mdp.setArticoleForSave(articole);
        mdp.setArticoleForPrint(articole);
        DBAccess.beginClientTransaction();
        mdp.getRowsForTranzactie(t);
        DBAccess.commitClientTransaction();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Driving the report windows
    // ---------------------------------------------------------------------------------------------------------------

    /** Chooses the menu item and waits for its report window; answers the one-time notices it shows first. */
    static <T extends JDialog> T open(Class<T> type, String... path) throws Exception {
        // The path lists the item texts from the menu bar down, e.g. Rapoarte, Stocuri, Preturi.
        Gui.menu(frame.getJMenuBar(), path);
        return shown(type);
    }

    /** Waits for the window of this type; answers the one-time notices it shows first (queued while it was built). */
    static <T extends JDialog> T shown(final Class<T> type) throws Exception {
        // A one-element array carries the match out of the anonymous Callable.
        final Object[] found = new Object[1];
        try {
            Gui.until(type.getSimpleName() + " shown", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    noError();
                    // Each pass checks the error list again; if several modal dialogs match the
                    // wanted type, the last one listed is kept.
                    for (JDialog d : Gui.modalDialogs()) if (type.isInstance(d)) found[0] = d;
                    if (found[0] == null) return false;
                    // a notice the window queued while it was built shows before this runs
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                        }
                    });
                    // The last modal dialog in the list is treated as the top one, and the report
                    // counts as ready only when it is that dialog.
                    List<JDialog> modal = Gui.modalDialogs();
                    JDialog top = modal.get(modal.size() - 1);
                    if (top == found[0]) return true;
                    // A message box owned by the report is answered with Ok and the check runs
                    // again on the next pass. Any other dialog on top just makes the wait
                    // continue.
                    if (top.getOwner() == found[0] && !Gui.all(top.getContentPane(), JOptionPane.class).isEmpty()) Gui.answer("Ok");
                    return false;
                }
            });
        } catch (AssertionError e) {
            // When the wait fails, the message of every open message box is added, so the failure
            // shows what the program was saying.
            StringBuilder sb = new StringBuilder(e.getMessage());
            for (JDialog d : Gui.modalDialogs())
                for (JOptionPane o : Gui.all(d.getContentPane(), JOptionPane.class)) sb.append("; message: ").append(o.getMessage());
            throw new AssertionError(sb.toString());
        }
        return type.cast(found[0]);
    }

    static void noError() {
        // Every wait calls this on each pass, so an error window fails the test at once instead of
        // after the wait runs out.
        if (!errors.isEmpty()) fail("error window: " + errors.get(0));
    }

    /** Clicks the showing button whose text starts with this text, once it shows and is enabled (a report hides its
     *  results and disables its filter while it loads). */
    static void click(final Container root, final String text) throws Exception {
        final AbstractButton[] button = new AbstractButton[1];
        Gui.until("button " + text, new Callable<Boolean>() {
            public Boolean call() {
                noError();
                // A button counts only when it is showing, is enabled and has text starting with
                // the given text, so "Export" would also match "Export Excel". Among several
                // matches the last one found is clicked.
                for (AbstractButton b : Gui.all(root, AbstractButton.class))
                    if (b.isShowing() && b.isEnabled() && b.getText() != null && b.getText().startsWith(text)) button[0] = b;
                return button[0] != null;
            }
        });
        // The click is posted rather than waited on: a button that opens a modal dialog does not
        // return until that dialog closes, which would block the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button[0].doClick();
            }
        });
    }

    /** The report table in this container (in the tabbed window, pass the selected tab). */
    static JTable table(Container root) {
        // Only JDialogRaport.RaportTable counts, so other tables in the window are skipped. When
        // none is found, the error lists the table classes that are present.
        List<JDialogRaport.RaportTable> tables = Gui.all(root, JDialogRaport.RaportTable.class);
        if (tables.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (JTable t : Gui.all(root, JTable.class)) sb.append(t.getClass().getName()).append(' ');
            throw new AssertionError("no report table among " + sb + " in " + root);
        }
        return tables.get(0);
    }

    /** The rows of the table's model, each as its cells joined by " | ". */
    static List<String> rows(final JTable t) throws Exception {
        final List<String> rows = new ArrayList<String>();
        // The model is read on the event thread, the thread the report's own Swing updates are
        // meant to run on.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // Each row becomes its cells joined by " | " with a trailing separator, e.g.
                    // "Caiet A4 | 25.00 | ", so a check can match a cell together with its
                    // neighbour.
                    for (int r = 0; r < t.getModel().getRowCount(); r++) {
                        StringBuilder sb = new StringBuilder();
                        for (int c = 0; c < t.getModel().getColumnCount(); c++) sb.append(t.getModel().getValueAt(r, c)).append(" | ");
                        rows.add(sb.toString());
                    }
                } catch (RuntimeException e) {
                    // the report is loading its rows on its worker thread: none to read yet
                    rows.clear();
                }
            }
        });
        return rows;
    }

    /** Waits until the report table has a row containing all of these texts; returns that row. */
    static String row(final Container root, final String... texts) throws Exception {
        final String[] found = new String[1];
        final List<String> last = new ArrayList<String>();
        try {
            Gui.until("a row with " + Arrays.toString(texts), new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    noError();
                    last.clear();
                    last.addAll(rows(table(root)));
                    // A row matches only when it contains every one of the texts; when several
                    // rows match, the last one is returned.
                    for (String r : last) {
                        boolean all = true;
                        for (String t : texts) all &= r.contains(t);
                        if (all) found[0] = r;
                    }
                    return found[0] != null;
                }
            });
        } catch (AssertionError e) {
            // The last snapshot of rows read goes into the failure message.
            throw new AssertionError(e.getMessage() + " in " + last);
        }
        return found[0];
    }

    /** Sets the showing "from" and "to" date pickers of the report, then filters. */
    static void period(final Container root, final java.util.Date from, final java.util.Date to) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List<SBDatePicker> pickers = new ArrayList<SBDatePicker>();
                // Pickers that are not showing, such as those on other tabs, are skipped; the
                // first two showing ones are taken as from and to.
                for (SBDatePicker p : Gui.all(root, SBDatePicker.class)) if (p.isShowing()) pickers.add(p);
                try {
                    pickers.get(0).setDate(from);
                    pickers.get(1).setDate(to);
                } catch (PropertyVetoException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        click(root, "Filtreaza");
    }

    /** Waits for a file chooser and approves this file in it. */
    static File choose(final File file) throws Exception {
        // The target is deleted first, so the file the test reads can only be what this export
        // wrote.
        file.delete();
        Gui.until("the file chooser", new Callable<Boolean>() {
            public Boolean call() {
                noError();
                for (JDialog m : Gui.modalDialogs())
                    for (final JFileChooser fc : Gui.all(m, JFileChooser.class)) {
                        // Selection and approval are posted to the event thread, and the Callable
                        // returns true without waiting for them; the first chooser in any modal
                        // dialog is used.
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

    /** Clicks the report's export button and returns the text of every cell of the .xls it wrote. */
    static String exportXls(Container root, String button) throws Exception {
        click(root, button);
        // A fresh name from System.nanoTime() in the working directory keeps the exports of
        // different tests apart.
        File xls = choose(new File("reports-" + System.nanoTime() + ".xls").getAbsoluteFile());
        // The message answered must be the export's success message; any other text fails here.
        assertEquals("Exportul a fost realizat cu succes!", Gui.answer("Ok"));
        StringBuilder text = new StringBuilder();
        FileInputStream in = new FileInputStream(xls);
        try {
            HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
            for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
                HSSFRow row = sheet.getRow(r);
                if (row == null) continue;
                // getFirstCellNum returns -1 for a row without cells, which the c >= 0 guard
                // skips; empty gaps inside a row are skipped as well.
                for (int c = row.getFirstCellNum(); c >= 0 && c < row.getLastCellNum(); c++) {
                    HSSFCell cell = row.getCell(c);
                    if (cell == null) continue;
                    // Numeric cells come out as Java doubles, e.g. 54 becomes "54.0", so the
                    // checks on exports look for document numbers and names rather than formatted
                    // amounts.
                    text.append(cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC ? String.valueOf(cell.getNumericCellValue())
                            : cell.getRichStringCellValue().getString()).append(" | ");
                }
                text.append("\n");
            }
        } finally {
            in.close();
        }
        return text.toString();
    }

    /** In the report viewer that opens next, exports the report as PDF; returns the file and closes the viewer. */
    static File savePdf() throws Exception {
        final JDialog[] viewer = new JDialog[1];
        // The viewer is found as the modal dialog that contains a JRViewerPlus.
        Gui.until("the report viewer", new Callable<Boolean>() {
            public Boolean call() {
                noError();
                for (JDialog d : Gui.modalDialogs())
                    if (!Gui.all(d.getContentPane(), JRViewerPlus.class).isEmpty()) viewer[0] = d;
                return viewer[0] != null;
            }
        });
        click(viewer[0].getContentPane(), "Exporta ca PDF");
        File pdf = choose(new File("reports-" + System.nanoTime() + ".pdf").getAbsoluteFile());
        assertEquals("Fisierul a fost salvat cu succes", Gui.answer("Ok"));
        // The viewer is disposed on the event thread after the success message, so the next call
        // finds only the next viewer.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                viewer[0].dispose();
            }
        });
        return pdf;
    }

    /** Types a value in the auto-suggest field that stands right of this label. */
    static void field(final Container root, final String label, final String value) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                javax.swing.JLabel l = null;
                // The label is matched on its trimmed text and must be showing; the last such
                // label is used.
                for (javax.swing.JLabel x : Gui.all(root, javax.swing.JLabel.class))
                    if (x.isShowing() && label.equals(x.getText().trim())) l = x;
                assertNotNull("label " + label, l);
                java.awt.Point lp = l.getLocationOnScreen();
                SBACPanel best = null;
                int bestDx = Integer.MAX_VALUE;
                // Picks the showing SBACPanel to the right of the label whose vertical centre is
                // within 15 pixels of the label's centre, preferring the nearest one. For example,
                // a field 40 px to the right on the same line wins over one 200 px away.
                for (SBACPanel f : Gui.all(root, SBACPanel.class)) {
                    if (!f.isShowing()) continue;
                    java.awt.Point fp = f.getLocationOnScreen();
                    int dx = fp.x - lp.x;
                    if (dx > 0 && Math.abs(fp.y + f.getHeight() / 2 - lp.y - l.getHeight() / 2) < 15 && dx < bestDx) {
                        best = f;
                        bestDx = dx;
                    }
                }
                assertNotNull("field " + label, best);
                best.setText(value);
            }
        });
    }

    /** The text of the PDF's first page (read by the PDF library, so the file is a PDF). */
    static String pdfText(File pdf) throws Exception {
        // Only the first page is read; a file the reader cannot open as a PDF makes the test fail.
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getPath());
        try {
            return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(1);
        } finally {
            reader.close();
        }
    }

    static void close(final Window w) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                w.dispose();
            }
        });
    }

    static java.util.Date day(int offset) {
        // Midnight of today moved by whole days of 86,400,000 ms. day(0) is today and day(-3) is
        // three days earlier, which the tests use to ask for a period with no seeded documents.
        return new java.util.Date(Date.valueOf(today).getTime() + offset * 86400000L);
    }

    static String evolutieText() {
        // Searches Rapoarte, then Stocuri, for the item whose text starts with "Evolutie stoc".
        // The rest of the text is not fixed in this class, and the result is null when there is no
        // such item.
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
            if ("Rapoarte".equals(frame.getJMenuBar().getMenu(i).getText())) {
                javax.swing.JMenu r = frame.getJMenuBar().getMenu(i);
                for (int j = 0; j < r.getItemCount(); j++)
                    if (r.getItem(j) != null && "Stocuri".equals(r.getItem(j).getText())) {
                        javax.swing.JMenu s = (javax.swing.JMenu) r.getItem(j);
                        for (int k = 0; k < s.getItemCount(); k++)
                            if (s.getItem(k).getText().startsWith("Evolutie stoc")) return s.getItem(k).getText();
                    }
            }
        return null;
    }

    /** A test fails on an error window shown after its last check, and leaves no window behind for the next one. */
    @After public void closeDialogs() throws Exception {
        // The errors are copied and cleared before the dialogs close, so an error window raised by
        // the closing counts against the next test. The assertion comes last so the windows are
        // gone even when it fails.
        List<String> shown = new ArrayList<String>(errors);
        errors.clear();
        for (final JDialog d : Gui.modalDialogs()) close(d);
        assertTrue("error window: " + shown, shown.isEmpty());
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Tests
    // ---------------------------------------------------------------------------------------------------------------

    /** Job 51: each item of Documente emise opens its tab, and every tab lists the documents of the chosen period. */
    @Test public void issuedDocumentTabsListTheDocumentsOfThePeriod() throws Exception {
        // Each item's text paired with the tab index it must select.
        String[][] items = {{"Facturi", "0"}, {"Chitante", "1"}, {"Proforme", "2"}, {"Avize", "3"}, {"NIR-uri", "4"},
            {"Bonuri de consum", "5"}, {"Alte documente", "6"}};
        for (String[] item : items) {
            JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", item[0]);
            // The first tabbed pane of the window holds the report tabs.
            assertEquals(item[0], Integer.parseInt(item[1]), Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0).getSelectedIndex());
            close(tabs);
        }
        JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Facturi");
        final JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
        period(tabs, day(0), day(0));
        // Expected texts per tab index: the invoice at 54.00 (45 + 9 VAT), the receipt together
        // with its invoice, the proforma at 18.00, the aviz at 24.00, the shop NIR, the
        // consumption note at 6.00 (2 × 3.00) and the price change at 25.00 (25 × 1.00).
        String[][] expected = {{"TST" + facturaNr, "54.00"}, {"TCH" + chitantaNr, "TST" + facturaNr, "54.00"}, {"TPF" + proformaNr, "18.00"},
            {"TAV" + avizNr, "24.00"}, {"NIR" + nirMagazinNr, MAGAZIN, "108.00"}, {"TBC | " + bcNr, DEPOZIT, "6.00"},
            {"Modificare pret", MAGAZIN, "25.00"}};
        for (int i = 0; i < expected.length; i++) {
            select(tp, i);
            row(tab(tp), expected[i]);
        }
        // a period without documents lists none of them
        period(tabs, day(-3), day(-2));
        for (int i = 0; i < expected.length; i++) {
            select(tp, i);
            final int tab = i;
            final String number = expected[i][0];
            // Each tab is polled until its document number is gone, because the reload runs after
            // the click has returned.
            Gui.until("tab " + i + " without " + number, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !rows(table(tab(tp))).toString().contains(number);
                }
            });
        }
        close(tabs);
    }

    /** Job 51: the avize tab's advanced search by client code leaves out the avize of other clients. */
    @Test public void avizeTabFiltersByClientCode() throws Exception {
        JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Avize");
        final JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
        period(tabs, day(0), day(0));
        row(tab(tp), "TAV" + avizNr);
        // A client code that no seeded client has is typed into the avize report's second search
        // tab, and the aviz must drop out.
        advancedSearch(tabs, tp, "raportAvize", "searchTabbedPane", "codClientField2", "COD-ALT-CLIENT");
        leftOut(tab(tp), "TAV" + avizNr);
        close(tabs);
    }

    /** Job 51: a report hides and shows its results while it loads on the event thread only, not on its worker thread. */
    @Test public void reportLoadChangesItsWindowOnTheEventThreadOnly() throws Exception {
        JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Proforme");
        final JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
        final Container report = tab(tp);
        period(tabs, day(0), day(0));
        row(report, "TPF" + proformaNr);
        final List<String> offEdt = new java.util.concurrent.CopyOnWriteArrayList<String>();
        RepaintManager old = RepaintManager.currentManager(report);
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                // Only repaints requested from a thread other than the event thread, on components
                // inside the report, are recorded.
                if (!SwingUtilities.isEventDispatchThread() && SwingUtilities.isDescendingFrom(c, report))
                    offEdt.add(c.getClass().getSimpleName() + " on " + Thread.currentThread().getName());
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            // the proforma leaves the table only once the new load has read its rows
            period(tabs, day(-3), day(-2));
            leftOut(report, "TPF" + proformaNr);
        } finally {
            // The previous repaint manager is put back even when the wait fails, so other tests
            // repaint normally.
            RepaintManager.setCurrentManager(old);
        }
        assertTrue(offEdt.toString(), offEdt.isEmpty());
        close(tabs);
    }

    /** The receipts tab's advanced search by client code matches the code of the receipt's invoice, not its CIF. */
    @Test public void chitanteTabFiltersByClientCode() throws Exception {
        // A client code is put on the seeded invoice for this test only, and the finally block
        // empties it again.
        DBAccess.fetchUidWithParams("update facturi set cod_client = 'COD-RAPOARTE' where serie = 'TST' and numar = ?", new Object[] {facturaNr});
        try {
            JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Chitante");
            final JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
            period(tabs, day(0), day(0));
            row(tab(tp), "TCH" + chitantaNr);
            // the client's CIF is no client code
            advancedSearch(tabs, tp, "raportChitante", "searchTabs", "clientCodeField", CIF);
            leftOut(tab(tp), "TCH" + chitantaNr);
            advancedSearch(tabs, tp, "raportChitante", "searchTabs", "clientCodeField", "COD-RAPOARTE");
            row(tab(tp), "TCH" + chitantaNr);
            close(tabs);
        } finally {
            DBAccess.fetchUidWithParams("update facturi set cod_client = '' where serie = 'TST' and numar = ?", new Object[] {facturaNr});
        }
    }

    /** The NIR tab's advanced search by product lists the NIRs holding it with the value of all their lines. */
    @Test public void nirTabFilterByProductKeepsTheWholeValue() throws Exception {
        JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "NIR-uri");
        final JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
        period(tabs, day(0), day(0));
        row(tab(tp), "NIR" + nirMagazinNr);
        // Filtering by pens must keep the depot NIR with the total of both its lines, not just the
        // pen line.
        advancedSearch(tabs, tp, "raportNIR", "tabbedSearch", "fieldProduct", "Pix albastru");
        // the shop's NIR holds only notebooks
        leftOut(tab(tp), "NIR" + nirMagazinNr);
        // the depot's NIR: 100 pens at 1.00 and 50 notebooks at 3.00
        row(tab(tp), "NIR" + nirNr, "250.00");
        close(tabs);
    }

    /** The transfer, consumption and other-document tabs' search by product lists the documents holding it with the value of
     *  all their lines: each document gets a line like its own of a product it does not hold (notebooks for the transfer of
     *  pens, pens for the others), and the search is for that product. */
    @Test public void stockDocumentTabsFilterByProductKeepTheWholeValue() throws Exception {
        // Triples of a where clause, its parameter and the id of the article to add. The transfer
        // of pens gets notebooks (2); the consumption note and the shop's price change get pens
        // (1).
        String[] docs = {"t.tip_doc = 'BT' and t.nr_doc = ?", btNr, "2", "t.tip_doc = 'BC' and t.nr_doc = ?", bcNr, "1",
            "t.tip_doc = 'PVMP' and t.primitor_gestiune_id = ?", String.valueOf(magazin), "1"};
        List<Integer> added = new ArrayList<Integer>();
        // The transfer-note item is opened under version 5, as in the transfer test; the old value
        // is restored in finally.
        String versiune = Common.getVersiune();
        Common.properties.setProperty("versiune", "5");
        try {
            for (int i = 0; i < docs.length; i += 3) {
                // All line ids are read into a list before any insert, so the new copies are never
                // copied themselves.
                java.sql.ResultSet rs = DBAccess.queryRowsWithParams("select td.tranzactie_detaliu_id from tranzactii_detalii td "
                        + "join tranzactii t on t.tranzactie_id = td.tranzactie_id where " + docs[i], docs[i + 1]);
                List<Integer> lines = new ArrayList<Integer>();
                while (rs.next()) lines.add(rs.getInt(1));
                for (int line : lines) {
                    // Each copy keeps the original line's quantity, price and VAT but takes the
                    // other article's id, name and code, so the document's value doubles.
                    DBAccess.fetchUidWithParams("insert into tranzactii_detalii (tranzactie_id, articol_id, cantitate, pret, tva_id, "
                            + "articol_denumire, articol_um, articol_cod, cota_tva) select d.tranzactie_id, a.articol_id, d.cantitate, "
                            + "d.pret, d.tva_id, a.denumire, d.articol_um, a.cod, d.cota_tva from tranzactii_detalii d, articole a "
                            + "where d.tranzactie_detaliu_id = ? and a.articol_id = ?", new Object[] {line, Integer.valueOf(docs[i + 2])});
                    // The highest line id is taken as the copy's id and recorded, so that finally
                    // can delete both rows of each copy.
                    int copy = DBAccess.queryInt("select max(tranzactie_detaliu_id) from tranzactii_detalii", new Object[0]);
                    added.add(copy);
                    // The row of tranzactii_detalii_reale is copied as well, with its prices and
                    // markup, under the new line id.
                    DBAccess.fetchUidWithParams("insert into tranzactii_detalii_reale (tranzactie_detaliu_id, cantitate, cantitate_stornata, "
                            + "cantitate_conform_doc, pret_intrare, pret_iesire, pret_cu_adaos, adaos_procent, valoare_discount, "
                            + "data_intrarii) select ?, cantitate, cantitate_stornata, cantitate_conform_doc, pret_intrare, pret_iesire, "
                            + "pret_cu_adaos, adaos_procent, valoare_discount, data_intrarii from tranzactii_detalii_reale "
                            + "where tranzactie_detaliu_id = ?", new Object[] {copy, line});
                }
            }
            JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Bonuri de transfer");
            final JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
            // tab title, report, its search tabs, the product added, the document's row with the value of both lines
            String[][] reports = {
                {"Raport bonuri transfer", "raportBonuriTransfer", "searchTabs", "Caiet A4",
                    "TBT | " + btNr + " | " + DEPOZIT + " | " + DEPOZIT2 + " | 40.00"},
                {"Raport bonuri consum", "raportBonuriConsum", "searchTabs", "Pix albastru", "TBC | " + bcNr, DEPOZIT, "12.00"},
                {"Raport alte documente", "raportAlteDocumente", "tabbedPane", "Pix albastru", "Modificare pret", MAGAZIN, "50.00"}};
            // The expected values are twice the seeded ones: transfer 20 → 40, consumption 6 → 12,
            // price change 25 → 50.
            for (final String[] r : reports) {
                select(tp, tp.indexOfTab(r[0]));
                final Object report = Gui.field(tabs, r[1]);
                // The report's second search tab is selected on the event thread before the period
                // is set.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            ((JTabbedPane) Gui.field(report, r[2])).setSelectedIndex(1);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                period(tabs, day(0), day(0));
                // first a product none holds, so that the rows shown after it come from the search for the added product
                for (final String product : new String[] {"Fara asemenea produs", r[3]}) {
                    advancedSearch(tabs, tp, r[1], r[2], "productField", product);
                    // After the search for the missing product, waiting until the row is gone
                    // shows the table was reloaded, so the row found next comes from the real
                    // search.
                    if (product.startsWith("Fara"))
                        Gui.until(r[0] + " without " + r[4], new Callable<Boolean>() {
                            public Boolean call() throws Exception {
                                return !rows(table(tab(tp))).toString().contains(r[4]);
                            }
                        });
                }
                // The texts from index 4 on must all appear in one row.
                row(tab(tp), Arrays.copyOfRange(r, 4, r.length));
            }
            close(tabs);
        } finally {
            Common.properties.setProperty("versiune", versiune);
            for (int copy : added) {
                DBAccess.fetchUidWithParams("delete from tranzactii_detalii_reale where tranzactie_detaliu_id = ?", new Object[] {copy});
                DBAccess.fetchUidWithParams("delete from tranzactii_detalii where tranzactie_detaliu_id = ?", new Object[] {copy});
            }
        }
    }

    /** Waits until the report's table no longer lists this text. */
    static void leftOut(final Container root, final String text) throws Exception {
        Gui.until(text + " left out", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !rows(table(root)).toString().contains(text);
            }
        });
    }

    /** Types the text in a field of the advanced search of this report of the tabs, then filters. */
    static void advancedSearch(JDialogRaportTabs tabs, JTabbedPane tp, String report, final String searchTabs, final String field,
            final String text) throws Exception {
        // Each report and its fields are found by field name through Gui.field. The second search
        // tab is selected and the text set on the event thread before Filtreaza is clicked in the
        // shown tab.
        final Object raport = Gui.field(tabs, report);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    ((JTabbedPane) Gui.field(raport, searchTabs)).setSelectedIndex(1);
                    ((javax.swing.JTextField) Gui.field(raport, field)).setText(text);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        click(tab(tp), "Filtreaza");
    }

    static Container tab(JTabbedPane tp) {
        // The component of the selected tab; the row helpers look for the report table in it.
        return (Container) tp.getSelectedComponent();
    }

    static void select(final JTabbedPane tp, final int i) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The call waits for the selection, so the new tab is in place before the next
                // lookup.
                tp.setSelectedIndex(i);
            }
        });
    }

    /** Job 51, B6: every tab exports its rows to an .xls file. */
    @Test public void issuedDocumentTabsExportToExcel() throws Exception {
        JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Facturi");
        final JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
        period(tabs, day(0), day(0));
        // One expected text per tab index; the consumption and other-document tabs are checked by
        // the store name their rows hold.
        String[] expected = {"TST" + facturaNr, "TCH" + chitantaNr, "TPF" + proformaNr, "TAV" + avizNr, "NIR" + nirMagazinNr, DEPOZIT, MAGAZIN};
        for (int i = 0; i < expected.length; i++) {
            select(tp, i);
            row(tab(tp), expected[i]);
            String xls = exportXls(tabs, "Export Excel");
            assertTrue(i + ": " + xls, xls.contains(expected[i]));
        }
        close(tabs);
    }

    /** A cancelled receipt of two invoice lines is left out of the export, and its invoices are not given to another receipt. */
    @Test public void cancelledReceiptIsLeftOutOfTheExport() throws Exception {
        // A cancelled copy of the receipt, with A appended to its number, is linked twice to the
        // same invoice; finally deletes the links and the copy.
        DBAccess.fetchUidWithParams("insert into incasari (data_incasare, serie_id, serie, numar, chitanta, valoare, v_valoare_incasata, anulata, "
                + "denumire_client, cif_client) select data_incasare, serie_id, serie, numar || 'A', chitanta, valoare, v_valoare_incasata, 'y', "
                + "denumire_client, cif_client from incasari where serie = 'TCH' and numar = ?", new Object[] {chitantaNr});
        int anulata = DBAccess.queryInt("select max(incasare_id) from incasari", new Object[0]);
        for (int i = 0; i < 2; i++)
            DBAccess.fetchUidWithParams("insert into incasari_facturi (incasare_id, factura_id) select ?, factura_id from facturi "
                    + "where serie = 'TST' and numar = ?", new Object[] {anulata, facturaNr});
        try {
            JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Chitante");
            period(tabs, day(0), day(0));
            // The cancelled receipt is still listed in the window; only the export leaves it out.
            row(tab(Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0)), "TCH" + chitantaNr + "A");
            String xls = exportXls(tabs, "Export Excel");
            assertTrue(xls, xls.contains("TCH" + chitantaNr) && !xls.contains("TCH" + chitantaNr + "A"));
            assertFalse(xls, xls.contains("TST" + facturaNr + ","));
            close(tabs);
        } finally {
            DBAccess.fetchUidWithParams("delete from incasari_facturi where incasare_id = ?", new Object[] {anulata});
            DBAccess.fetchUidWithParams("delete from incasari where incasare_id = ?", new Object[] {anulata});
        }
    }

    /** B3: "Tipareste toate doc." of each tab sends the listed documents to the printer; with no printer installed it says so. */
    @Test public void printAllWalksTheListedDocuments() throws Exception {
        JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Facturi");
        JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
        period(tabs, day(0), day(0));
        // Each entry gives the tab index, a row that must be listed and the start of the progress
        // label for the first document printed. The consumption-note tab, index 5, is not
        // included.
        String[][] printed = {{"0", "TST" + facturaNr, "Se tipareste factura nr. "}, {"1", "TCH" + chitantaNr, "Se tipareste chitanta nr. "},
            {"2", "TPF" + proformaNr, "Se tipareste proforma nr. "}, {"3", "TAV" + avizNr, "Se tipareste avizul nr. "},
            {"4", "NIR" + nirNr, "Se tipareste nir-ul nr. "}, {"6", "Modificare pret", "Se tipareste modificarea de pret nr. "}};
        for (String[] p : printed) {
            select(tp, Integer.parseInt(p[0]));
            row(tab(tp), p[1]);
            click(tabs, "Tipareste toate doc.");
            // With no printer installed the run ends in an error message, and the progress
            // dialog's first label still names the document it started with.
            assertTrue(Gui.answer("Da").startsWith("Ati ales sa printati toate"));
            JDialogPrintAll progress = Gui.await(JDialogPrintAll.class);
            String message = Gui.answer("Ok");
            assertTrue(message, message.startsWith("Eroare la tiparirea documentelor"));
            String label = Gui.all(progress.getContentPane(), javax.swing.JLabel.class).get(0).getText();
            assertTrue(label, label.startsWith(p[2]));
        }
        close(tabs);
    }

    /** B3: "Tipareste toate doc." of the proforma tab starts with the first listed proforma, even when a later page is shown. */
    @Test public void printAllFromALaterPageStartsWithTheFirstListedProforma() throws Exception {
        // A second proforma dated today gives the tab two rows to page through.
        String second = proforma();
        JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Proforme");
        final JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
        period(tabs, day(0), day(0));
        // the filter's load, started by the click queued before this, hides the table until it ends
        Gui.edt(new Callable<Object>() {
            public Object call() {
                return null;
            }
        });
        Gui.until("the filtered load", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return table(tab(tp)).isShowing();
            }
        });
        row(tab(tp), "TPF" + proformaNr);
        row(tab(tp), "TPF" + second);
        final PagingModel pm = (PagingModel) table(tab(tp)).getModel();
        final Proforma[] first = new Proforma[1];
        Gui.edt(new Callable<Object>() {
            public Object call() {
                // one proforma a page, the last page shown
                pm.setPageSize(1);
                pm.lastPage();
                // records[0] is the first record of the whole list, so this loads the proforma the
                // print run must begin with, whatever page is shown.
                first[0] = Proforma.load("select * from proforme where proforma_id=?", new Object[] {pm.records[0].getId()});
                return null;
            }
        });
        click(tabs, "Tipareste toate doc.");
        assertTrue(Gui.answer("Da").startsWith("Ati ales sa printati toate"));
        JDialogPrintAll progress = Gui.await(JDialogPrintAll.class);
        String message = Gui.answer("Ok");
        assertTrue(message, message.startsWith("Eroare la tiparirea documentelor"));
        String label = Gui.all(progress.getContentPane(), javax.swing.JLabel.class).get(0).getText();
        // The label must name exactly that proforma's series and number.
        assertEquals("Se tipareste proforma nr. " + first[0].getSerie() + first[0].getNumar(), label);
        close(tabs);
    }

    /** Job 51 in the depot edition: the transfer-note tab lists the transfer between the depots. */
    @Test public void transferNotesTabListsTheTransfer() throws Exception {
        String versiune = Common.getVersiune();
        Common.properties.setProperty("versiune", "5");
        try {
            JDialogRaportTabs tabs = open(JDialogRaportTabs.class, "Rapoarte", "Documente emise", "Bonuri de transfer");
            JTabbedPane tp = Gui.all(tabs.getContentPane(), JTabbedPane.class).get(0);
            // The menu item must select the tab titled Raport bonuri transfer.
            assertEquals("Raport bonuri transfer", tp.getTitleAt(tp.getSelectedIndex()));
            period(tabs, day(0), day(0));
            // 20 pens at 1.00 moved from the first depot to the second make the row 20.00.
            row(tab(tp), "TBT | " + btNr + " | " + DEPOZIT + " | " + DEPOZIT2 + " | 20.00");
            assertTrue(exportXls(tabs, "Export Excel").contains("TBT"));
            close(tabs);
        } finally {
            Common.properties.setProperty("versiune", versiune);
        }
    }

    /** Job 52: the shop's daily report runs the balance at sale prices (entry, sale, price change), prints and exports. */
    @Test public void dailyStoreReportRunsTheShopBalance() throws Exception {
        JDialog d = open(norsatro.frames.reports.JDialogRaportGestiune.class, "Rapoarte", "Raport gestiune zilnic");
        field(d.getContentPane(), "Gestiune", MAGAZIN);
        period(d.getContentPane(), day(0), day(0));
        // Entry: 30 notebooks × 6.00 = 180.00. Sale: 5 × 6.00 = 30.00, leaving 150.00. Price
        // change: 25 × (7.00 − 6.00) = 25.00, bringing it to 175.00. Day totals: 180 + 25 = 205
        // in, 30 out, 175 left.
        row(d.getContentPane(), "NIR" + nirMagazinNr, "Intrare marfuri", "180.00");
        row(d.getContentPane(), "TST" + facturaNr, "Vanzare marfuri", "30.00", "150.00");
        row(d.getContentPane(), "Modificare pret", "25.00", "175.00");
        row(d.getContentPane(), "Total zi:", "205.00 | 30.00 | 175.00");
        click(d.getContentPane(), "Tipareste");
        // The PDF is read back as text, and the closing 175 must be on it.
        String pdf = pdfText(savePdf());
        assertTrue(pdf, pdf.contains("TST" + facturaNr) && pdf.contains("175"));
        String xls = exportXls(d.getContentPane(), "Export Excel");
        assertTrue(xls, xls.contains("NIR" + nirMagazinNr) && xls.contains("TST" + facturaNr));
        close(d);
    }

    /** Job 55: the stock of a store at its entry and sale prices; exports to Excel. */
    @Test public void stockAtPriceListsTheStoreStock() throws Exception {
        JDialog d = open(norsatro.frames.reports.JDialogRaportStocPret.class, "Rapoarte", "Stocuri", "Preturi");
        field(d.getContentPane(), "Gestiune", MAGAZIN);
        click(d.getContentPane(), "Filtreaza");
        // 25 notebooks left in the shop, at a cost of 3.00 and a sale price of 7.00 after the
        // price change.
        row(d.getContentPane(), "Caiet A4", "25.00", "3.00", "7.00");
        field(d.getContentPane(), "Gestiune", DEPOZIT);
        click(d.getContentPane(), "Filtreaza");
        // pens: 100 received, 10 invoiced, 20 moved to the other depot
        row(d.getContentPane(), "Pix albastru | 70.00 | 1.00");
        // Notebooks in the depot: 50 received, 4 on the aviz, 2 consumed, 44 left.
        row(d.getContentPane(), "Caiet A4 | 44.00 | 3.00");
        assertTrue(exportXls(d.getContentPane(), "Export Excel").contains("Pix albastru"));
        close(d);
    }

    /** Job 56: the entries and exits of a store over the period, in quantity and value, with the profit of the sales. */
    @Test public void stockInOutShowsQuantitiesValuesAndProfit() throws Exception {
        JDialog d = open(norsatro.frames.reports.JDialogRaportStocIntrariIesiri.class, "Rapoarte", "Stocuri", "Intrari Iesiri");
        field(d.getContentPane(), "Gestiune", MAGAZIN);
        period(d.getContentPane(), day(0), day(0));
        // notebooks: 30 in, 5 sold, 25 left; 90 in, 15 out at cost, 10 profit (25 net sale - 15), 75 left
        row(d.getContentPane(), "Caiet A4 | 0.00 | 30.00 | 5.00 | 25.00 | 0.00 | 90.00 | 15.00 | 10.00 | 75.00");
        assertTrue(exportXls(d.getContentPane(), "Export Excel").contains("Caiet A4"));
        close(d);
    }

    /** Job 57: the stock evolution of a depot, its stock card and its trial balance, printed to PDF and exported. */
    @Test public void stockEvolutionCardAndBalance() throws Exception {
        JDialog d = open(norsatro.frames.reports.JDialogRaportEvolutieStoc.class, "Rapoarte", "Stocuri", evolutieText());
        field(d.getContentPane(), "Gestiune", DEPOZIT);
        period(d.getContentPane(), day(0), day(0));
        // The depot's pen lines show the NIR entry of 100 and the invoice's exit.
        row(d.getContentPane(), "Pix albastru", "NIR", nirNr, "100.00");
        row(d.getContentPane(), "Pix albastru", "TST", facturaNr);
        assertTrue(exportXls(d.getContentPane(), "Export Excel").contains("Pix albastru"));
        click(d.getContentPane(), "Balanta analitica a stocurilor");
        String balanta = pdfText(savePdf());
        assertTrue(balanta, balanta.contains("Pix albastru") && balanta.contains("Caiet A4"));
        // The product is typed only after the balance is printed and before the stock card is
        // requested.
        field(d.getContentPane(), "Produs", "Pix albastru");
        click(d.getContentPane(), "Fisa magazie");
        String fisa = pdfText(savePdf());
        assertTrue(fisa, fisa.contains("Pix albastru") && fisa.contains("NIR"));
        close(d);
    }

    /** Job 58: the 394 declaration of the month writes its TXT and XML files with the client's base and VAT. */
    @Test public void declaration394WritesItsFiles() throws Exception {
        final JDialog d = open(norsatro.frames.declaratia394.JDialogDeclaratia394.class, "Rapoarte", "Alte rapoarte", "Declaratia 394");
        // In the ISO date, characters 5 to 6 give the month and 0 to 3 the year.
        final String month = today.substring(5, 7), year = today.substring(0, 4);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Gui.all(d.getContentPane(), javax.swing.JSpinner.class).get(0).setValue(month);
                text(d.getContentPane(), "Anul").setText(year);
                text(d.getContentPane(), "Nume:").setText("Popescu");
                text(d.getContentPane(), "Prenume:").setText("Ion");
                text(d.getContentPane(), "Functie:").setText("Administrator");
            }
        });
        String[][] formats = {{"Salveaza TXT", ".txt"}, {"Salveaza XML", ".xml"}};
        for (String[] format : formats) {
            click(d.getContentPane(), format[0]);
            File file = choose(new File("reports-394-" + System.nanoTime() + format[1]).getAbsoluteFile());
            assertEquals("Fisierul a fost salvat cu succes!", Gui.answer("Ok"));
            // the conclusions follow when some client's code is not valid (other tests' clients)
            SwingUtilities.invokeAndWait(new Runnable() {
                // An empty task waited on lets the conclusions dialog come up before the modal
                // dialogs are checked.
                public void run() {
                }
            });
            for (JDialog m : Gui.modalDialogs())
                if (m instanceof norsatro.frames.declaratia394.JDialogConcluziiDecl394) close(m);
            String content = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
            // The TXT check wants an L line with the CIF minus its first two characters, the
            // client's name, 1 invoice, base 45 and VAT 9. The XML check wants the same values as
            // attributes of an op1 element.
            assertTrue(content, content.contains(format[1].equals(".txt") ? "#L#," + CIF.substring(2) + ",#" + CLIENT + "#,1,45,9"
                    : "<op1 baza=\"45\" cuiP=\"" + CIF.substring(2) + "\" denP=\"" + CLIENT + "\" nrFact=\"1\" tip=\"L\" tva=\"9\"/>"));
        }
        close(d);
    }

    /** The text field that stands right of this label. */
    static javax.swing.JTextField text(Container root, String label) {
        // The last label whose text is exactly this is used; unlike field(), the text is not
        // trimmed.
        javax.swing.JLabel l = null;
        for (javax.swing.JLabel x : Gui.all(root, javax.swing.JLabel.class))
            if (label.equals(x.getText())) l = x;
        assertNotNull(label, l);
        javax.swing.JTextField best = null;
        // The field must share the label's parent, overlap it vertically and start to its right;
        // the leftmost such field wins.
        for (javax.swing.JTextField f : Gui.all(l.getParent(), javax.swing.JTextField.class))
            if (f.getParent() == l.getParent() && f.getY() < l.getY() + l.getHeight() && l.getY() < f.getY() + f.getHeight() && f.getX() > l.getX()
                    && (best == null || f.getX() < best.getX())) best = f;
        assertNotNull(label, best);
        return best;
    }

    /** Job 59: the monthly chart holds this month's sales and collections; the clients chart names the client. */
    @Test public void chartsShowTheSalesOfTheYear() throws Exception {
        final JDialog d = open(norsatro.frames.JDialogGrafice.class, "Rapoarte", "Alte rapoarte", "Grafice");
        String[] luni = {"Ian", "Feb", "Mar", "Apr", "Mai", "Iun", "Iul", "Aug", "Sep", "Oct", "Noi", "Dec"};
        // The month's abbreviation, e.g. month 03 gives index 2, Mar.
        String luna = luni[Integer.parseInt(today.substring(5, 7)) - 1];
        org.jfree.data.category.CategoryDataset months = Gui.all(d.getContentPane(), org.jfree.chart.ChartPanel.class).get(0).getChart()
                .getCategoryPlot().getDataset();
        // At least 54, because other tests' invoices of the same month add to the same bar.
        assertTrue(months.getValue("Vanzari", luna).doubleValue() >= 54);
        assertTrue(months.getValue("Incasari", luna).doubleValue() >= 54);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The combo's second entry switches the first chart panel to the clients chart,
                // which is then read again.
                Gui.all(d.getContentPane(), javax.swing.JComboBox.class).get(0).setSelectedIndex(1);
            }
        });
        org.jfree.data.general.PieDataset clients = ((org.jfree.chart.plot.PiePlot) Gui.all(d.getContentPane(),
                org.jfree.chart.ChartPanel.class).get(0).getChart().getPlot()).getDataset();
        // The client's slice key must start with its name followed by the 54 it was invoiced.
        assertTrue(clients.getKeys().toString(), clients.getKeys().toString().contains(CLIENT + " (54"));
        close(d);
    }

    /** Job 60: the series decision lists the company's series and prints to PDF. */
    @Test public void seriesDecisionPrintsTheSeries() throws Exception {
        JDialog d = open(norsatro.frames.JDialogDecizieInseriere.class, "Rapoarte", "Alte rapoarte", "Decizie inseriere documente");
        // The first table of the window must list the invoice series TST.
        assertTrue(rows(Gui.all(d.getContentPane(), JTable.class).get(0)).toString().contains("Facturi | TST"));
        click(d.getContentPane(), "Spre finalizare declaratie");
        String pdf = pdfText(savePdf());
        assertTrue(pdf, pdf.contains("TST") && pdf.contains("TCH") && pdf.contains("SC Firma de Test SRL"));
        close(d);
    }

    /** Job 61: the client's operations sheet lists its invoice, receipt, aviz and proforma; exports to Excel. */
    @Test public void clientOperationsSheetListsTheClientsDocuments() throws Exception {
        final JDialog d = open(norsatro.frames.reports.JDialogRaportFisaOper.class, "Rapoarte", "Alte rapoarte", "Fisa operatiuni client");
        period(d.getContentPane(), day(0), day(0));
        row(d.getContentPane(), "Factura", "TST" + facturaNr, "54.00");
        row(d.getContentPane(), "Incasare", "TCH" + chitantaNr, "54.00");
        row(d.getContentPane(), "Aviz", "TAV" + avizNr, "24.00");
        row(d.getContentPane(), "Proforma", "TPF" + proformaNr, "18.00");
        String xls = exportXls(d.getContentPane(), "ExportExcel");
        assertTrue(xls, xls.contains("TST" + facturaNr) && xls.contains("TCH" + chitantaNr));
        // without grouping the documents are listed with no client heading row
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The checkbox is taken as the component right after the Grupeaza clientii label
                // in its parent's component order.
                for (javax.swing.JLabel l : Gui.all(d.getContentPane(), javax.swing.JLabel.class))
                    if ("Grupeaza clientii".equals(l.getText())) {
                        Container p = l.getParent();
                        ((javax.swing.JCheckBox) p.getComponent(Arrays.asList(p.getComponents()).indexOf(l) + 1)).setSelected(false);
                    }
            }
        });
        period(d.getContentPane(), day(0), day(0));
        Gui.until("the sheet without client headings", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String r = rows(table(d.getContentPane())).toString();
                // Rows with no client heading contain no "(CIF:" text.
                return r.contains("TST" + facturaNr) && !r.contains("(CIF:");
            }
        });
        close(d);
    }

    /** Job 62: the activity log lists the documents issued in the period, with their user; exports to Excel. */
    @Test public void activityLogListsTheDocumentsIssued() throws Exception {
        JDialog d = open(norsatro.frames.reports.JDialogRaportJurnal.class, "Rapoarte", "Alte rapoarte", "Jurnal activitate");
        period(d.getContentPane(), day(0), day(0));
        // Journal entries written by the save paths, each under the admin user.
        row(d.getContentPane(), "Emitere factura", "TST" + facturaNr, "admin");
        row(d.getContentPane(), "NIR" + nirNr, "NIR", "admin");
        row(d.getContentPane(), "Emitere aviz", "TAV" + avizNr);
        assertTrue(exportXls(d.getContentPane(), "Export").contains("TST" + facturaNr));
        close(d);
    }

    /** Job 62: sorting the activity log by a negative column orders it by its first column, the running number. */
    @Test public void activityLogSortsByItsRunningNumber() throws Exception {
        JDialog d = open(norsatro.frames.reports.JDialogRaportJurnal.class, "Rapoarte", "Alte rapoarte", "Jurnal activitate");
        period(d.getContentPane(), day(0), day(0));
        row(d.getContentPane(), "Emitere factura", "TST" + facturaNr);
        row(d.getContentPane(), "Emitere aviz", "TAV" + avizNr);
        final PagingModel pm = (PagingModel) table(d.getContentPane()).getModel();
        final List<Object> numbers = new ArrayList<Object>();
        Gui.edt(new Callable<Object>() {
            public Object call() {
                // Column -1 with an empty sort map, first descending and then ascending; the first
                // record's number is taken after each sort.
                pm.sortRecords(new java.util.LinkedHashMap<Integer, Integer>(), -1, false);
                numbers.add(pm.records[0].getValueAt(pm.getRecordIndex(0)));
                pm.sortRecords(new java.util.LinkedHashMap<Integer, Integer>(), -1, true);
                numbers.add(pm.records[0].getValueAt(pm.getRecordIndex(0)));
                numbers.add(pm.getRealRowCount());
                return null;
            }
        });
        // A descending sort starts at the highest running number, which equals the real row count;
        // an ascending sort starts at 1.
        assertEquals(String.valueOf(numbers.get(2)), String.valueOf(numbers.get(0)));
        assertEquals("1", String.valueOf(numbers.get(1)));
        close(d);
    }

    /** Job 71: the sales journal (opened as MainJFrame's handler does) lists the invoice's base and VAT; exports to Excel. */
    @Test public void salesJournalListsTheInvoices() throws Exception {
        // Opened directly rather than from the menu, and posted, because setVisible on a modal
        // dialog does not return until it closes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new norsatro.frames.reports.JDialogRaportJurnalVanzari(frame, true).setVisible(true);
            }
        });
        JDialog d = shown(norsatro.frames.reports.JDialogRaportJurnalVanzari.class);
        period(d.getContentPane(), day(0), day(0));
        // Total 54.00, base 45.00 and VAT 9.00 in neighbouring cells.
        row(d.getContentPane(), "TST" + facturaNr, "54.00 | 45.00 | 9.00");
        assertTrue(exportXls(d.getContentPane(), "Export Excel").contains("TST" + facturaNr));
        close(d);
    }

    /** Job 63, B10: the drafts of the document dialogs are listed, resumed in their dialog, and deleted. */
    @Test public void draftsAreListedResumedAndDeleted() throws Exception {
        // saved as the invoice and NIR dialogs save their drafts
        Factura f = buildFactura();
        // The draft ids are kept so that their rows and database records can be found later.
        final int facturaDraft = DocumentDraft.saveDraft(f.toDraft(), f.toArticoleMaps());
        ArrayList<Articol> articole = new ArrayList<Articol>();
        articole.add(articol(1, "Pix albastru", "P001", 1, 7));
        // A NIR draft of 7 pens at 1.00 for the first depot.
        NIR nir = buildNir(depozit, articole, new BigDecimal("7.00"));
        final int nirDraft = DocumentDraft.saveDraft(nir.toHeaderMap(), nir.toArticoleMaps());
        final JDialog d = open(norsatro.frames.reports.JDialogRaportDraft.class, "Rapoarte", "Alte rapoarte", "Ciorne");
        period(d.getContentPane(), day(0), day(0));
        row(d.getContentPane(), "Factura", CLIENT, "admin");
        row(d.getContentPane(), "NIR", "SC Furnizor de Test SRL", "admin");

        // true clicks the edit button, which must open the draft in its document dialog with its
        // lines.
        draftButton(d, facturaDraft, true);
        JDialogDraftFactura resumed = shown(JDialogDraftFactura.class);
        assertTrue(rowsOf(resumed).contains("Pix albastru") && rowsOf(resumed).contains("Caiet A4"));
        close(resumed);
        draftButton(d, nirDraft, true);
        JDialogDraftNir resumedNir = shown(JDialogDraftNir.class);
        assertTrue(rowsOf(resumedNir).contains("Pix albastru"));
        close(resumedNir);

        // false clicks the delete button, and its confirmation is answered Da.
        draftButton(d, nirDraft, false);
        Gui.answer("Da");
        Gui.until("the NIR draft gone", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The wait ends only when both the database record and the listed row are gone.
                return !DBAccess.queryRowsWithParams("select id from document_draft where id = ?", nirDraft).next()
                        && !rows(table(d.getContentPane())).toString().contains("SC Furnizor de Test SRL");
            }
        });
        // Deleting the NIR draft must leave the invoice draft in place.
        assertTrue(DBAccess.queryRowsWithParams("select id from document_draft where id = ?", facturaDraft).next());
        close(d);
    }

    /** The rows of every table of the window. */
    static String rowsOf(JDialog d) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (JTable t : Gui.all(d.getContentPane(), JTable.class)) sb.append(rows(t));
        return sb.toString();
    }

    /** Clicks the edit (or delete) button of the drafts table on the row of this draft, once the table lists it. */
    static void draftButton(JDialog d, final int draftId, final boolean edit) throws Exception {
        final JTable t = table(d.getContentPane());
        // State 0 means a posted search has not run yet, 1 that it ran without finding the draft,
        // and 2 that it clicked.
        final java.util.concurrent.atomic.AtomicInteger state = new java.util.concurrent.atomic.AtomicInteger();
        final boolean[] started = new boolean[1];
        Gui.until("the draft " + draftId + " clicked", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // While a posted search is still pending, the poll waits instead of posting
                // another.
                if (state.get() == 0 && started[0]) return false;
                started[0] = true;
                if (state.get() == 2) return true;
                // At the start, or after a miss while the rows are still loading, the search is
                // posted again.
                state.set(0);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        EditDeleteButtonCell cell = null;
                        try {
                            PagingModel pm = (PagingModel) t.getModel();
                            // Only the page being shown is searched, matching on the model's
                            // record id.
                            for (int row = 0; row < pm.getPageRowCount() && cell == null; row++)
                                if (pm.getId(row) == draftId) {
                                    t.setRowSelectionInterval(row, row);
                                    // Editing the last column makes its editor the
                                    // EditDeleteButtonCell whose buttons are clicked.
                                    t.editCellAt(row, t.getColumnCount() - 1);
                                    cell = (EditDeleteButtonCell) t.getCellEditor(row, t.getColumnCount() - 1);
                                }
                        } catch (RuntimeException e) {
                            // the drafts are being listed again
                        }
                        // The state is set before the click, so the poll sees 2 even while a
                        // dialog opened by the click keeps the event thread busy.
                        state.set(cell == null ? 1 : 2);
                        if (cell != null) (edit ? cell.getEditButton() : cell.getDeleteButton()).doClick();
                    }
                });
                return false;
            }
        });
    }
}
