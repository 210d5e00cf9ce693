/*
 * End-to-end tests of receipts, collections of issued invoices, payments of supplier invoices,
 * their reports and the cash register, each driven through the real main window, which start opens
 * once for the whole class. Each test opens screens from the menus, fills fields on the event
 * thread through edt, waits for windows, rows and message boxes with Gui.until, and then checks
 * the saved rows with SQL through one. Exceptions that reach the default handler on any thread are
 * collected in thrown, and closeWindows fails the test that caused them and disposes every window
 * it left open. The tests share one database, so a test that books a cash operation in a foreign
 * currency, or a receipt-linked storno, deletes those rows at the end so the balances other tests
 * compute stay in RON. Private helpers (issueInvoice, supplierInvoice, pay, tick, book, answer,
 * preview, exit) carry out the common steps in the order a user would.
 */
package norsatro;

import static norsatro.Gui.edt;
import static norsatro.Gui.field;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import norsatro.db.DBAccess;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Moneda;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereAchizitii;
import norsatro.frames.JDialogChitanta;
import norsatro.frames.JDialogEditDeleteOperatiune;
import norsatro.frames.JDialogError;
import norsatro.frames.JDialogFacturaAchizitie;
import norsatro.frames.JDialogFacturaNormala;
import norsatro.frames.JDialogIncasariPaginare;
import norsatro.frames.JDialogIncaseazaAcum;
import norsatro.frames.JDialogOperatiuniCasa;
import norsatro.frames.JDialogPlatesteAcum;
import norsatro.frames.JDialogPlatiPaginare;
import norsatro.frames.MainJFrame;
import norsatro.frames.reports.JDialogRaportGeneral;
import norsatro.frames.reports.JDialogRaportIncasariPlati;
import norsatro.frames.reports.JDialogRaportOperatiuni;
import norsatro.frames.reports.JDialogRaportTabs;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 18, 19, 20, 22, 53, 54 and B12: receipts, collections of issued invoices, payments of supplier
 * invoices, their report in its three modes and the cash register book, each from the main window.
 */
public class CollectionsPaymentsTest {
    /**
     * Kept across tests: closeWindows disposes every other window but never this one, and every
     * test starts from its menu bar or home panes.
     */
    static MainJFrame frame;
    /** The exceptions thrown on the event thread while a job runs. */
    static final java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();

    /**
     * The company is started before the hints are switched off, so the values are written into the
     * configuration of the running program.
     */
    @BeforeClass public static void start() throws Exception {
        frame = TestCompany.start();
        // the hints some screens show once, when their window is first activated (no window manager here to tell when)
        for (String hint : new String[] {"hide_popup_sold_initial_oper", "hide_popup_observatii_oper", "hide_popup_initial_Reg_casa", "hide_popup_observatii"})
            new Config().setValue(hint, "true");
        // Set as the default handler, so it receives only exceptions that no thread or event
        // handler caught itself; each one is both recorded and printed.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                thrown.add(e);
                e.printStackTrace();
            }
        });
    }

    /** A failed test leaves no window behind for the next one; a job's exception fails its test. */
    @After public void closeWindows() throws Exception {
        // Windows are disposed on the event thread, and only those still showing, so a test that
        // failed midway cannot leave a dialog that blocks the next one.
        edt(new Callable<Object>() {
            public Object call() {
                for (Window w : Window.getWindows())
                    if (w != frame && w.isShowing()) w.dispose();
                return null;
            }
        });
        // An empty list prints as "[]", so any exception from this test shows up in the failure
        // message; the finally block clears the list even when the assertion fails.
        try {
            assertEquals("exceptions on the event thread", "[]", thrown.toString());
        } finally {
            thrown.clear();
        }
    }

    @Test public void receiptIsIssuedPrintedAndBookedAfterTheInitialBalance() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Incasari", "Chitanta");
        final JDialogChitanta d = Gui.await(JDialogChitanta.class);
        // Picking the client fills its details on its own, so the test waits until the CIF field
        // shows the test client's code before going on.
        pick((SBACPanel) field(d, "clientNameSuggest"), "Client de Test");
        Gui.until("the client's data filled in", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "RO654321".equals(((JTextField) field(d, "cifField")).getText());
            }
        });
        text(d, "valueField", "123.45");
        Gui.click(d.getContentPane(), "Spre finalizare chitanta");
        // The receipt is saved only from its preview, with Finalizare, and the message box has to
        // say it was saved.
        JDialog viewer = preview();
        Gui.click(viewer.getContentPane(), "Finalizare");
        assertTrue(answer("Ok").contains("salvat"));
        int id = DBAccess.queryInt("select max(incasare_id) from incasari", null);
        // The newest receipt id has to carry this amount and the receipt flag, otherwise one
        // returns null; series and number are concatenated, as in the PDF's name.
        String numar = one("select serie || numar from incasari where incasare_id = ? and valoare = 123.45 and chitanta = 'y'", id);
        assertNotNull(numar);
        final File pdf = new File(Common.receiptReportsDir + "chitanta" + numar + ".pdf");
        // The PDF is awaited until it exceeds 1000 bytes, so a file that exists but is still empty
        // or partly written does not count.
        Gui.until("the receipt's PDF", new Callable<Boolean>() {
            public Boolean call() {
                return pdf.length() > 1000;
            }
        });
        // The receipt is booked as a cash operation whose fk_id is the receipt id and whose number
        // is the receipt's, while operation 1 stays the initial balance.
        assertEquals("Chitanta 123.45", one("select nume_operatiune || ' ' || valoare from operatiuni_casa where fk_id = ? and numar_document = ?", id, numar));
        assertEquals("Sold initial", one("select nume_operatiune from operatiuni_casa where operatiune_id = 1"));
        // the receipt dialog opened from the menu offers the next receipt in place of Iesire, which opens a new one
        final JButton next = nextDocumentButton(viewer);
        assertEquals("Chitanta noua", next.getText());
        // The click is posted with invokeLater so the test thread does not wait for its handler,
        // which opens another receipt dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                next.doClick();
            }
        });
        // The dialog sought must differ from d, the first receipt's dialog, which rules out a
        // match on a window that is still closing.
        Gui.until("a new receipt dialog", new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialogChitanta && w != d && w.isShowing()) return true;
                return false;
            }
        });
        Gui.click(Gui.await(JDialogChitanta.class).getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogChitanta.class);
    }

    @Test public void invoiceIsCollectedInPartThenInFullAndShowsSoInTheReports() throws Exception {
        // 100 km at 1.50 comes to 150, plus 20% VAT, which makes the 180.0 checked below.
        final int id = issueInvoice("100");
        final String numar = one("select serie || numar from facturi where factura_id = ?", id);
        assertEquals("180.0", one("select valoare_totala from facturi where factura_id = ?", id));

        Gui.menu(frame.getJMenuBar(), "Incasari", "Incasare factura emisa");
        JDialogIncasariPaginare d = Gui.await(JDialogIncasariPaginare.class);
        // A first, partial collection of 80 out of 180 by receipt goes through a preview, after
        // which the invoice is marked p.
        tick(d, "tabel", numar, "80", "Chitanta");
        Gui.click(d.getContentPane(), "Incaseaza");
        JDialog viewer = preview();
        Gui.click(viewer.getContentPane(), "Finalizare");
        assertTrue(answer("Ok").contains("salvat"));
        exit(viewer);
        assertEquals("p", one("select incasata from facturi where factura_id = ?", id));
        assertEquals("Chitanta 80.0", one("select o.nume_operatiune || ' ' || o.valoare from operatiuni_casa o join incasari_facturi l "
                + "on l.incasare_id = o.fk_id where l.factura_id = ?", id));

        // A null amount leaves the remaining 100 to be collected by Ordin plata, which produces no
        // preview, only a message box; the two links then add up to 180.
        tick(d, "tabel", numar, null, "Ordin plata");
        Gui.click(d.getContentPane(), "Incaseaza");
        assertTrue(answer("Ok").contains("succes"));
        assertEquals("y", one("select incasata from facturi where factura_id = ?", id));
        assertEquals("180.0", one("select sum(val_factura) from incasari_facturi where factura_id = ?", id));
        Gui.click(d.getContentPane(), "Iesire");

        Gui.menu(frame.getJMenuBar(), "Incasari", "Raport incasari");
        JDialogRaportIncasariPlati r = Gui.await(JDialogRaportIncasariPlati.class);
        assertEquals("Raport incasari", r.getTitle());
        // Filtered on collected invoices, the row shows value, collected and remaining as 180.00,
        // 180.00 and 0.00.
        assertEquals("180.00 180.00 0.00", reportRow(r, "statusCombo", "Incasate", numar, "Valoare", "Incasat", "De incasat"));
        // The same dialog in its combined mode labels its columns Incasat/platit and De
        // incasat/platit.
        tab(r, "Incasari si Plati");
        assertEquals("180.00 180.00 0.00", reportRow(r, "statusCombo", "Incasate", numar, "Valoare", "Incasat/platit", "De incasat/platit"));
    }

    @Test public void supplierInvoiceIsPaidAndShowsSoInTheReports() throws Exception {
        // The totals given are 200 without VAT plus 48 VAT, which makes 248; the invoice date has
        // to be today.
        String numar = supplierInvoice("200", "48", "248");
        int id = Integer.parseInt(one("select document_achizitie_id from documente_achizitii where serie_numar = ?", numar));
        assertEquals(Common.isoDateFormat.format(new java.util.Date()), one("select data from documente_achizitii where document_achizitie_id = ?", id));
        pay(numar);
        // The single payment link holds the full 248 as a p (payment) of type Ordin plata.
        assertEquals("p 248.0 Ordin plata", one("select i.tip_incasare_plata || ' ' || l.val_factura || ' ' || i.tip_incasare from incasari i "
                + "join incasari_facturi l on l.incasare_id = i.incasare_id where l.document_achizitie_id = ?", id));

        Gui.menu(frame.getJMenuBar(), "Plati", "Raport plati");
        JDialogRaportIncasariPlati r = Gui.await(JDialogRaportIncasariPlati.class);
        assertEquals("Raport plati", r.getTitle());
        assertEquals("248.00 248.00 0.00", reportRow(r, "paymentStatusCombo", "Platite", numar, "Valoare", "Platit", "De platit"));
        Gui.click(r.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogRaportIncasariPlati.class);
        // The home pane's raportincasari link opens the same report in its combined mode, titled
        // incasari/plati.
        link(frame, "incasariPane", "raportincasari");
        r = Gui.await(JDialogRaportIncasariPlati.class);
        assertEquals("Raport incasari/plati", r.getTitle());
        assertEquals("248.00 248.00 0.00", reportRow(r, "paymentStatusCombo", "Platite", numar, "Valoare", "Incasat/platit", "De incasat/platit"));
    }

    @Test public void supplierChosenForPaymentsFillsItsOwnCif() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Plati", "Plata factura furnizor");
        final JDialogPlatiPaginare d = Gui.await(JDialogPlatiPaginare.class);
        pick((SBACPanel) field(d, "furnizorPanel"), "Furnizor de Test");
        final JTextField cif = (JTextField) field(d, "cifField");
        // The focus is moved to the CIF field and the test waits until it arrives, as happens when
        // a user tabs out of the suggester.
        edt(new Callable<Object>() {
            public Object call() {
                cif.requestFocusInWindow();
                return null;
            }
        });
        Gui.until("the focus in the CIF field", new Callable<Boolean>() {
            public Boolean call() {
                return cif.hasFocus();
            }
        });
        // An empty round trip through the event thread, so events queued ahead of it, such as
        // those raised by the focus change, have run before the CIF is read.
        edt(new Callable<Object>() {
            public Object call() {
                return null;
            }
        });
        assertEquals("RO112233", cif.getText());
        Gui.click(d.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogPlatiPaginare.class);
    }

    @Test public void supplierInvoiceInEuroKeepsTheFourDecimalsOfItsRate() throws Exception {
        String numar = supplierInvoice("100", "0", "100");
        // The rate is written straight into the table, bypassing any screen, so the check covers
        // only what findBySerieNumar reads back; toPlainString has to keep all four decimals.
        DBAccess.fetchUidWithParams("update documente_achizitii set moneda = 'EUR', curs = 4.9751 where serie_numar = ?", new Object[] {numar});
        assertEquals("4.9751", DocumentAchizitie.findBySerieNumar(numar).getCursSchimb().toPlainString());
    }

    @Test public void supplierStornoTurnedBackToRonIssuesItsReceiptAtRateOne() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Intrari", "Factura storno furnizor");
        final JDialogFacturaAchizitie f = Gui.await(JDialogFacturaAchizitie.class);
        pick((SBACPanel) field(f, "acFurnizor"), "Furnizor de Test");
        // EUR, then back to RON, which empties the rate field
        currency(f, "comboMoneda", "EUR");
        currency(f, "comboMoneda", "RON");
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JCheckBox) field(f, "checkPlata")).doClick();
                ((JComboBox<?>) field(f, "comboTipIncasare")).setSelectedItem("Chitanta");
                return null;
            }
        });
        // The issue-receipt button appears only once payment is ticked and Chitanta is chosen, so
        // the test waits until it is showing before clicking.
        final JButton emite = (JButton) field(f, "emiteChitantaButton");
        Gui.until("the button that issues a receipt", new Callable<Boolean>() {
            public Boolean call() {
                return emite.isShowing();
            }
        });
        // The click is posted with invokeLater because its handler opens the receipt dialog, which
        // Gui.await then picks up.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                emite.doClick();
            }
        });
        JDialogChitanta c = Gui.await(JDialogChitanta.class);
        // Going back to RON empties the rate, and the receipt has to fall back to a rate of 1.
        assertEquals("1", ((JTextField) field(c, "exchangeRateField")).getText());
    }

    @Test public void cashInAndOutAreBookedAndTheRegisterBookShowsTheRunningBalanceAndPrints() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Rapoarte", "Registru casa", "Operatiuni casa");
        JDialogOperatiuniCasa d = Gui.await(JDialogOperatiuniCasa.class);
        // The last five digits of the clock make document numbers that can be told apart from
        // those of earlier runs in the same database.
        String in = "DI" + System.currentTimeMillis() % 100000, out = "DP" + System.currentTimeMillis() % 100000;
        book(d, "incasare", "Dispozitie de incasare", in, "50");
        JDialog viewer = preview();
        // The receipt order's preview is exported as a PDF before being closed, and the file has
        // to exceed 1000 bytes.
        String pdf = savePdf(viewer, "Exporta ca PDF");
        assertTrue(pdf, new File(pdf).length() > 1000);
        exit(viewer);
        book(d, "plata", "Dispozitie de plata", out, "20");
        exit(preview());
        int idIn = Integer.parseInt(one("select operatiune_id from operatiuni_casa where numar_document = ? and tip_operatiune = 'incasare' and v_valoare = 50", in));
        int idOut = Integer.parseInt(one("select operatiune_id from operatiuni_casa where numar_document = ? and tip_operatiune = 'plata' and v_valoare = 20", out));
        Gui.click(d.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogOperatiuniCasa.class);

        Gui.menu(frame.getJMenuBar(), "Rapoarte", "Registru casa", "Vizualizare registru");
        JDialogRaportOperatiuni r = Gui.await(JDialogRaportOperatiuni.class);
        // The running balance up to an operation: payments count negative, everything else
        // positive, taking all non-deleted operations from earlier days plus today's up to that
        // id; if the balance before was 100, the receipt row shows 150.00 and the payment row
        // 130.00.
        String sold = "select total(case when tip_operatiune = 'plata' then -v_valoare else v_valoare end) from operatiuni_casa "
                + "where deleted = 'n' and (date(data) < date('now', 'localtime') or operatiune_id <= ?)";
        JTable table = (JTable) field(r, "table");
        int rowIn = row(table, "Nr. document", in), rowOut = row(table, "Nr. document", out);
        // total returns a value like 150.0, and setScale(2) turns it into the 150.00 the register
        // displays.
        assertEquals(new BigDecimal(one(sold, idIn)).setScale(2).toString(), cell(table, rowIn, "Sold"));
        assertEquals(new BigDecimal(one(sold, idOut)).setScale(2).toString(), cell(table, rowOut, "Sold"));
        assertEquals("50.00", cell(table, rowIn, "Incasari"));
        assertEquals("20.00", cell(table, rowOut, "Plati"));
        Gui.click(r.getContentPane(), "Registru casa"); // the print button
        pdf = savePdf(preview(), "Exporta ca PDF");
        assertTrue(pdf, new File(pdf).length() > 1000);
    }

    @Test public void invoiceIsCollectedNowFromTheInvoiceReport() throws Exception {
        // 50 km at 1.50 is 75, plus 20% VAT, which gives the 90.0 the collect-now dialog offers by
        // default.
        int id = issueInvoice("50");
        final String numar = one("select serie || numar from facturi where factura_id = ?", id);
        Gui.menu(frame.getJMenuBar(), "Rapoarte", "Documente emise", "Facturi");
        JDialogRaportTabs tabs = Gui.await(JDialogRaportTabs.class);
        final JDialogRaportGeneral r = (JDialogRaportGeneral) field(tabs, "raportGeneral");
        final JTable table = (JTable) field(r, "table");
        final int row = row(table, "Factura", numar);
        // The gear button and the menu item are pressed in one posted task, because the menu
        // item's handler opens the collect-now dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((SBJTable) table).fireButtonPushedAt(1, row, 0, 0); // the row's gear button opens its menu
                try {
                    ((JMenuItem) field(r, "collectMenuItem")).doClick();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        final JDialogIncaseazaAcum d = Gui.await(JDialogIncaseazaAcum.class);
        assertEquals("90.0", ((JTextField) field(d, "tfValoareIncasata")).getText());
        // An empty amount has to be refused with a message; then 30 paid by card is accepted.
        text(d, "tfValoareIncasata", "");
        Gui.click(d.getContentPane(), "Incaseaza");
        assertTrue(answer("Ok").startsWith("Trebuie sa introduceti un numar valid"));
        text(d, "tfValoareIncasata", "30");
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JComboBox) field(d, "cbTipIncasare")).setSelectedItem("Card");
                return null;
            }
        });
        Gui.click(d.getContentPane(), "Incaseaza");
        assertEquals("Incasarea prin Card a fost emisa cu succes.", answer("Ok"));
        Gui.awaitClosed(JDialogIncaseazaAcum.class);
        // 30 out of 90 leaves the invoice only partly collected.
        assertEquals("p", one("select incasata from facturi where factura_id = ?", id));
        assertEquals("30.0 Card", one("select l.val_factura || ' ' || i.tip_incasare from incasari_facturi l join incasari i on i.incasare_id = l.incasare_id "
                + "where l.factura_id = ?", id));
    }

    @Test public void supplierPaymentIsChangedNowFromModificareDocumenteFurnizori() throws Exception {
        // A total unique to this run lets the row be found by its value; when nanoTime mod 100000
        // is 4242, the total is 14242.00.
        final String total = "1" + System.nanoTime() % 100000 + ".00";
        String numar = supplierInvoice(total, "0", total);
        pay(numar);
        int plata = Integer.parseInt(one("select l.incasare_id from incasari_facturi l join documente_achizitii d "
                + "on d.document_achizitie_id = l.document_achizitie_id where d.serie_numar = ?", numar));
        Gui.menu(frame.getJMenuBar(), "Operatiuni", "Modificare documente", "Modificare documente furnizori");
        final JDialogAnulareEditareStergereAchizitii list = Gui.await(JDialogAnulareEditareStergereAchizitii.class);
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JComboBox) field(list, "documentTypeCombo")).setSelectedItem("Plati");
                return null;
            }
        });
        Gui.click(list.getContentPane(), "Filtreaza");
        final JTable table = (JTable) field(list, "table");
        final int row = row(table, "Valoare cu TVA (RON)", total);
        // In the last column the editor component holds the row's buttons, and the first of them
        // is edit.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(row, row);
                table.editCellAt(row, table.getColumnCount() - 1);
                ((JButton) ((Container) table.getEditorComponent()).getComponent(0)).doClick(); // edit
            }
        });
        JDialogPlatesteAcum d = Gui.await(JDialogPlatesteAcum.class);
        text(d, "valoareField", "100");
        Gui.click(d.getContentPane(), "Modifica");
        assertEquals("Plata a fost modificata cu succes.", answer("Ok"));
        // The payment's value and the amount of its invoice link both have to change to 100.
        assertEquals("100.0 100.0", one("select i.valoare || ' ' || l.val_factura from incasari i join incasari_facturi l on l.incasare_id = i.incasare_id "
                + "where i.incasare_id = ?", plata));
    }

    @Test public void newReceiptPaymentOfASupplierInvoiceBooksItsCashOperationLinkedToIt() throws Exception {
        String numar = supplierInvoice("30", "0", "30");
        final int doc = Integer.parseInt(one("select document_achizitie_id from documente_achizitii where serie_numar = ?", numar));
        // The payment dialog is opened directly for this document, bypassing the list of unpaid
        // invoices.
        final JDialogPlatesteAcum d = open(doc);
        final String chitanta = "CH" + System.nanoTime() % 1000000;
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JComboBox) field(d, "tipPlataComboBox")).setSelectedItem("Chitanta");
                ((JTextField) field(d, "serieNrField")).setText(chitanta);
                ((JTextField) field(d, "valoareField")).setText("30");
                return null;
            }
        });
        Gui.click(d.getContentPane(), "Plateste");
        assertEquals("Plata a fost executata cu succes.", answer("Ok"));
        int plata = Integer.parseInt(one("select incasare_id from incasari where numar = ? and tip_incasare = 'Chitanta'", chitanta));
        // A receipt payment also books a cash payment operation linked to it through fk_id and
        // carrying the receipt's number.
        assertEquals("Chitanta", one("select nume_operatiune from operatiuni_casa where fk_id = ? and tip_operatiune = 'plata' and numar_document = ?", plata, chitanta));
        assertEquals("30.0", one("select val_factura from incasari_facturi where incasare_id = ? and document_achizitie_id = ?", plata, doc));
        // a storno paid by a receipt is only linked to the receipt picked in its suggester
        final JDialogPlatesteAcum s = open(doc);
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                // Storno mode and the receipt picked are forced through reflection, standing in
                // for what the storno flow and the receipt suggester would set.
                java.lang.reflect.Field storno = JDialogPlatesteAcum.class.getDeclaredField("storno"), picked = JDialogPlatesteAcum.class.getDeclaredField("selectedIncasareId");
                storno.setAccessible(true);
                storno.setBoolean(s, true);
                picked.setAccessible(true);
                picked.setInt(s, plata);
                ((JComboBox) field(s, "tipPlataComboBox")).setSelectedItem("Chitanta");
                ((JTextField) field(s, "serieNrField")).setText(chitanta);
                ((JTextField) field(s, "valoareField")).setText("-10");
                return null;
            }
        });
        Gui.click(s.getContentPane(), "Plateste");
        // Each poll first checks for the error dialog, so an exception fails the test at once and
        // does not wait out the timeout.
        Gui.until("the storno linked to the receipt", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                noErrorDialog();
                return "1".equals(one("select count(*) from incasari_facturi where incasare_id = ? and val_factura = -10", plata));
            }
        });
        s.dispose();
        // the register's balances of the other jobs are counted without it
        DBAccess.fetchUidWithParams("delete from operatiuni_casa where numar_document = ?", new Object[] {chitanta});
    }

    /** Opens the cash operation of this document number for editing, by its row's edit button. */
    static JDialogEditDeleteOperatiune edit(JDialogOperatiuniCasa d, String numar) throws Exception {
        // The row is found by document number; the button press is posted with invokeLater because
        // it opens the edit dialog that Gui.await waits for.
        final JTable table = (JTable) field(d, "tabelOperatiuni");
        final int row = row(table, "Nr. document", numar);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(row, row);
                ((SBJTable) table).fireButtonPushed(0, row); // the row's edit button
            }
        });
        return Gui.await(JDialogEditDeleteOperatiune.class);
    }

    /** Opens the payment dialog of this purchase document in its new-payment mode. */
    static JDialogPlatesteAcum open(final int doc) {
        // The dialog is shown from a posted task, which lets the test thread return at once and
        // wait for it with Gui.await.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new JDialogPlatesteAcum(frame, true, doc, false).setVisible(true);
            }
        });
        return Gui.await(JDialogPlatesteAcum.class);
    }

    @Test public void cashPaymentBeyondTheBalanceIsRefusedAndNotBooked() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Rapoarte", "Registru casa", "Operatiuni casa");
        JDialogOperatiuniCasa d = Gui.await(JDialogOperatiuniCasa.class);
        String out = "DP" + System.nanoTime() % 1000000;
        // 999999 is more than the register holds, so finalizing has to be refused and no operation
        // with this number saved.
        fill(d, "plata", "Dispozitie de plata", out, "999999");
        JDialog viewer = preview();
        Gui.click(viewer.getContentPane(), "Finalizare");
        String refused = answer("Ok");
        assertTrue(refused, refused.contains("soldul pe Registrul de casa va fi negativ"));
        assertEquals("0", one("select count(*) from operatiuni_casa where numar_document = ?", out));
    }

    @Test public void cashReceiptMovedPastThePaymentItCoversIsRefused() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Rapoarte", "Registru casa", "Operatiuni casa");
        final JDialogOperatiuniCasa d = Gui.await(JDialogOperatiuniCasa.class);
        String in = "DI" + System.nanoTime() % 1000000, out = "DP" + System.nanoTime() % 1000000;
        // The current RON balance, counting the initial balance and receipts as plus and payments
        // as minus.
        BigDecimal sold = new BigDecimal(one("select total(case when nume_operatiune = 'Sold initial' or tip_operatiune = 'incasare' then v_valoare "
                + "when tip_operatiune = 'plata' then -v_valoare else 0 end) from operatiuni_casa where deleted = 'n' and moneda = 'RON'"));
        book(d, "incasare", "Dispozitie de incasare", in, "100");
        exit(preview());
        // The payment is one more than the old balance and fits only thanks to the 100 receipt;
        // with an old balance of 500, it is 501 and leaves 99.
        book(d, "plata", "Dispozitie de plata", out, sold.add(BigDecimal.ONE).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        exit(preview());
        final JDialogEditDeleteOperatiune e = edit(d, in);
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((SBDatePicker) field(e, "datePicker")).setDate(new java.util.Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
                return null;
            }
        });
        Gui.click(e.getContentPane(), "Schimba date");
        String refused = answer("Ok");
        assertTrue(refused, refused.contains("soldul pe Registrul de casa va fi negativ"));
        assertEquals("1", one("select count(*) from operatiuni_casa where numar_document = ? and date(data) = date('now', 'localtime')", in));
    }

    @Test public void cashOperationChangedToAnotherCurrencyTakesThatCurrencysRate() throws Exception {
        // Fixed rates let the expected values be computed: USD at 4.5 and EUR at 4.9.
        Common.properties.setProperty("curs_data", Common.isoDateFormat.format(new java.util.Date())); // no download of today's rates
        Common.properties.setProperty("curs_EUR", "4.9");
        Common.properties.setProperty("curs_USD", "4.5");
        Gui.menu(frame.getJMenuBar(), "Rapoarte", "Registru casa", "Operatiuni casa");
        final JDialogOperatiuniCasa d = Gui.await(JDialogOperatiuniCasa.class);
        // the add form: after EUR, USD shows its own rate
        currency(d, "comboMoneda", "EUR");
        // Every foreign currency chosen on the add form brings up a warning that has to be
        // dismissed before the next step.
        assertTrue(answer("Ok").contains("numai in RON")); // the warning of a foreign currency
        currency(d, "comboMoneda", "USD");
        assertTrue(answer("Ok").contains("numai in RON"));
        assertEquals(Common.getExchangeRate("USD"), ((JTextField) field(d, "campCurs")).getText());
        currency(d, "comboMoneda", "RON");
        String in = "DI" + System.nanoTime() % 1000000;
        book(d, "incasare", "Dispozitie de incasare", in, "2");
        exit(preview());
        // the edit form: a receipt in RON (rate 1) moved to EUR takes the EUR rate
        JDialogEditDeleteOperatiune e = edit(d, in);
        currency(e, "currencyComboBox", "EUR");
        String rate = Common.getExchangeRate("EUR");
        assertEquals(rate, ((JTextField) field(e, "exchangeRateField")).getText());
        Gui.click(e.getContentPane(), "Schimba date");
        assertEquals("Operatiunea a fost editata cu succes!", answer("Ok"));
        assertEquals("EUR", one("select moneda from operatiuni_casa where numar_document = ?", in));
        // compareTo checks the saved rate by value, ignoring scale, so 4.9 and 4.90 count as
        // equal.
        assertEquals(0, new BigDecimal(rate).compareTo(new BigDecimal(one("select curs from operatiuni_casa where numar_document = ?", in))));
        // The value in RON has to be the rate times the amount of 2; at 4.9 that is 9.8.
        assertEquals(0, new BigDecimal(rate).multiply(new BigDecimal(2)).compareTo(new BigDecimal(one("select v_valoare from operatiuni_casa where numar_document = ?", in))));
        // the register's balances of the other jobs are counted in RON, without it
        DBAccess.fetchUidWithParams("delete from operatiuni_casa where numar_document = ?", new Object[] {in});
    }

    // ---------------------------------------------------------------------------------------

    /** Issues an invoice of this many km of the Transport service (1.50 + 20% VAT) to the test client; returns its id. */
    static int issueInvoice(String km) throws Exception {
        // The invoice goes from the menu through its preview to Finalizare, and its id is then
        // read as the highest one in the table.
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        final JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        // Counted before saving, because only the very first invoice in the database shows the
        // extra hint about print layouts.
        boolean first = DBAccess.queryInt("select count(*) from facturi", null) == 0;
        pick((SBACPanel) field(d, "acClient"), "Client de Test");
        Gui.click(d.getContentPane(), "Serviciu");
        pick((SBACPanel) field(d, "acServiciu"), "Transport");
        // The quantity is typed only after the service's price of 1.50 has loaded.
        Gui.until("the service's price", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "1.50".equals(((JTextField) field(d, "pretField")).getText());
            }
        });
        text(d, "cantitateField", km);
        Gui.click(d.getContentPane(), "Adauga");
        Gui.click(d.getContentPane(), "Previzualizare");
        JDialog viewer = preview();
        if (first) answer("Ok"); // the hint about the print layouts, at the first invoice
        Gui.click(viewer.getContentPane(), "Finalizare");
        assertTrue(answer("Ok").contains("salvat"));
        exit(viewer);
        Gui.awaitClosed(JDialogFacturaNormala.class);
        return DBAccess.queryInt("select max(factura_id) from facturi", null);
    }

    /** Enters a supplier invoice from the test supplier with these totals; returns its number. */
    static String supplierInvoice(String faraTva, String tva, String total) throws Exception {
        // The invoice number is unique to the run; the three totals are typed as given, and
        // whether they add up is left to the caller.
        Gui.menu(frame.getJMenuBar(), "Intrari", "Factura furnizor");
        JDialogFacturaAchizitie f = Gui.await(JDialogFacturaAchizitie.class);
        pick((SBACPanel) field(f, "acFurnizor"), "Furnizor de Test");
        String numar = "FF" + System.nanoTime() % 1000000;
        text(f, "campNumarFactura", numar);
        text(f, "campTotalFaraTva", faraTva);
        text(f, "campTotalTva", tva);
        text(f, "campTotal", total);
        Gui.click(f.getContentPane(), "Finalizare factura");
        assertTrue(answer("Ok").contains("salvat"));
        Gui.awaitClosed(JDialogFacturaAchizitie.class);
        return numar;
    }

    /** Pays the whole of this supplier invoice by Ordin plata from Plati > Plata factura furnizor. */
    static void pay(String numar) throws Exception {
        // Pays the full remaining amount, since tick gets a null amount, using Ordin plata, and
        // closes the list afterwards.
        Gui.menu(frame.getJMenuBar(), "Plati", "Plata factura furnizor");
        JDialogPlatiPaginare d = Gui.await(JDialogPlatiPaginare.class);
        tick(d, "platiTable", numar, null, "Ordin plata");
        Gui.click(d.getContentPane(), "Plateste");
        assertEquals("Plata a fost emisa cu succes!", answer("Ok"));
        Gui.click(d.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogPlatiPaginare.class);
    }

    /** Ticks the row of this invoice in the table of a collecting or paying dialog, types the amount (null: all that is left), chooses the type. */
    static void tick(JDialog d, String tableField, String numar, final String suma, final String tip) throws Exception {
        // Column 5 holds the checkbox and the amount and column 7 the payment type; the amount is
        // committed with stopCellEditing before the next cell is edited.
        final JTable table = (JTable) field(d, tableField);
        final int row = row(table, "Factura", numar);
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                table.setRowSelectionInterval(row, row);
                table.editCellAt(row, 5);
                Container cell = (Container) table.getEditorComponent();
                Gui.all(cell, JCheckBox.class).get(0).doClick();
                if (suma != null) Gui.all(cell, JTextField.class).get(0).setText(suma);
                table.getCellEditor().stopCellEditing();
                table.editCellAt(row, 7);
                // Item labels may contain HTML, so tags are stripped before the prefix match; the
                // combo must hold an item starting with tip.
                JComboBox combo = Gui.all((Container) table.getEditorComponent(), JComboBox.class).get(0);
                int i = 0;
                while (!combo.getItemAt(i).toString().replaceAll("<[^>]*>", "").startsWith(tip)) i++;
                combo.setSelectedIndex(i); // choosing ends the editing
                return null;
            }
        });
    }

    /** Chooses this status in the report's combo, filters and returns the named columns of the document's row. */
    static String reportRow(final JDialogRaportIncasariPlati r, final String combo, final String status, final String numar, String... columns)
            throws Exception {
        // Only the status is chosen here; filtering happens in the polling loop below.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JComboBox) field(r, combo)).setSelectedItem(status);
                return null;
            }
        });
        final JTable table = (JTable) field(r, "table");
        final int[] row = {-1};
        Gui.until("the row of " + numar + " in " + r.getTitle(), new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The search button is enabled only while the report is not loading, so that state
                // is read both before and after the lookup, and the row is accepted only when the
                // report was idle both times.
                boolean idle = r.getJBSearchButton().isEnabled();
                row[0] = find(table, "Factura", numar);
                // Filtreaza again while the report is idle without the row: a load already running ignores the press
                if (row[0] < 0 && idle) Gui.click(r.getContentPane(), "Filtreaza");
                return row[0] >= 0 && idle && r.getJBSearchButton().isEnabled();
            }
        });
        StringBuilder b = new StringBuilder();
        for (String c : columns) b.append(b.length() > 0 ? " " : "").append(cell(table, row[0], c));
        return b.toString();
    }

    /** Waits for the row whose named column shows this value (spaces left out); returns its index. */
    static int row(final JTable table, final String column, final String value) throws Exception {
        // Waits until find returns a row index other than -1.
        final int[] found = {-1};
        Gui.until("the row of " + value, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                found[0] = find(table, column, value);
                return found[0] >= 0;
            }
        });
        return found[0];
    }

    /** The row whose named column shows this value (spaces left out), or -1. */
    static int find(final JTable table, final String column, final String value) throws Exception {
        // Values are compared with all spaces removed, so "1 234.00" matches "1234.00"; if several
        // rows match, the last one is returned.
        final int[] found = {-1};
        edt(new Callable<Object>() {
            public Object call() {
                try {
                    // The inner loop runs only for the column whose name matches exactly, so the
                    // other columns are skipped.
                    for (int col = 0; col < table.getColumnCount(); col++)
                        for (int r = 0; r < table.getRowCount() && table.getColumnName(col).equals(column); r++)
                            if (value.equals(String.valueOf(table.getValueAt(r, col)).replace(" ", ""))) found[0] = r;
                } catch (RuntimeException e) {
                    found[0] = -1; // a report's model is refilled off the event thread: read again
                }
                return null;
            }
        });
        return found[0];
    }

    /** The value shown in the named column (its " (RON)" left out) of this row. */
    static String cell(final JTable table, final int row, final String column) throws Exception {
        // Column names are compared without " (RON)", so "Valoare (RON)" is found as "Valoare"; a
        // cell holding null comes back as the text "null", which also ends the wait.
        final String[] value = new String[1];
        Gui.until("the " + column + " of row " + row, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                edt(new Callable<Object>() {
                    public Object call() {
                        try {
                            for (int col = 0; col < table.getColumnCount(); col++)
                                if (table.getColumnName(col).replace(" (RON)", "").equals(column)) value[0] = String.valueOf(table.getValueAt(row, col));
                        } catch (RuntimeException e) {
                            value[0] = null; // refilled off the event thread: read again
                        }
                        return null;
                    }
                });
                return value[0] != null;
            }
        });
        return value[0];
    }

    /** Follows a link of one of the main window's home panes, as a click on it does. */
    static void link(Object frame, String pane, final String href) throws Exception {
        // Each hyperlink listener gets an ACTIVATED event with no URL and href as its description,
        // posted to run later because the link opens a dialog.
        final JEditorPane p = (JEditorPane) field(frame, pane);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (HyperlinkListener l : p.getHyperlinkListeners())
                    l.hyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, null, href));
            }
        });
    }

    /**
     * Selects the tab with this trimmed title in the first tabbed pane found in the container.
     */
    static void tab(final Container c, final String title) throws Exception {
        edt(new Callable<Object>() {
            public Object call() {
                JTabbedPane tabs = Gui.all(c, JTabbedPane.class).get(0);
                for (int i = 0; i < tabs.getTabCount(); i++)
                    if (tabs.getTitleAt(i).trim().equals(title)) tabs.setSelectedIndex(i);
                return null;
            }
        });
    }

    /** Fills in a cash operation of the cash operations screen and adds it; a Dispozitie then shows its preview, finalized here. */
    static void book(JDialogOperatiuniCasa d, String tip, String nume, String numar, String suma) throws Exception {
        // For a Dispozitie, adding opens a preview; Finalizare then saves it, and the confirmation
        // has to mention Registru de casa.
        fill(d, tip, nume, numar, suma);
        Gui.click(preview().getContentPane(), "Finalizare");
        String saved = answer("Ok");
        assertTrue(saved, saved.contains("Registru de casa"));
    }

    /** Fills in a cash operation of the cash operations screen and presses Adauga operatiune. */
    static void fill(final JDialogOperatiuniCasa d, final String tip, final String nume, final String numar, final String suma) throws Exception {
        // The type is chosen before the name, then the document number and amount are typed, all
        // on the event thread; the button is pressed afterwards.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JComboBox) field(d, "comboTipOperatiune")).setSelectedItem(tip);
                ((JComboBox) field(d, "comboNumeOperatiune")).setSelectedItem(nume);
                ((JTextField) field(d, "campNumarDocument")).setText(numar);
                ((JTextField) field(d, "campSuma")).setText(suma);
                return null;
            }
        });
        Gui.click(d.getContentPane(), "Adauga operatiune");
    }

    /** Chooses the currency of this symbol in a currency combo of a dialog, as a user does. */
    static void currency(final Object dialog, final String combo, final String simbol) throws Exception {
        // Each item is cast to Moneda and matched by symbol; a symbol that is not there leaves the
        // selection as it was.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                JComboBox c = (JComboBox) field(dialog, combo);
                for (int i = 0; i < c.getItemCount(); i++)
                    if (((Moneda) c.getItemAt(i)).getSimbol().equals(simbol)) c.setSelectedIndex(i);
                return null;
            }
        });
    }

    /** Presses the export button of a preview, saves into a file of the run folder; returns its path. */
    static String savePdf(JDialog viewer, final String button) throws Exception {
        // The file goes in the working folder under a name made unique by nanoTime; Gui.choose
        // enters it in the save dialog opened by the button.
        final File pdf = new File("cash-" + System.nanoTime() + ".pdf").getAbsoluteFile();
        Gui.click(viewer.getContentPane(), button);
        Gui.choose(pdf);
        assertEquals("Fisierul a fost salvat cu succes", answer("Ok"));
        return pdf.getPath();
    }

    /** Types into a suggester as a user does and takes its first suggestion with Enter. */
    static void pick(SBACPanel panel, final String typed) throws Exception {
        // The text is typed only once the field holds the focus, and Enter's action runs only once
        // the suggestion popup is showing, so the pick acts on suggestions that have loaded.
        final SBAutoSuggesterJTextField tf = panel.getSbTextField();
        edt(new Callable<Object>() {
            public Object call() {
                tf.requestFocusInWindow();
                return null;
            }
        });
        Gui.until("the focus in the suggester", new Callable<Boolean>() {
            public Boolean call() {
                return tf.hasFocus();
            }
        });
        edt(new Callable<Object>() {
            public Object call() {
                tf.setText(typed);
                return null;
            }
        });
        Gui.until("the suggestions for " + typed, new Callable<Boolean>() {
            public Boolean call() {
                return tf.getPopUp().isVisible();
            }
        });
        edt(new Callable<Object>() {
            public Object call() {
                tf.getActionMap().get("selectaction").actionPerformed(new ActionEvent(tf, ActionEvent.ACTION_PERFORMED, ""));
                return null;
            }
        });
    }

    /**
     * Sets the text of the named text field of a dialog on the event thread.
     */
    static void text(final Object dialog, final String field, final String value) throws Exception {
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JTextField) field(dialog, field)).setText(value);
                return null;
            }
        });
    }

    /**
     * Finds a showing dialog that contains a report viewer; the error dialog is checked on every
     * poll so a failure surfaces at once.
     */
    static JDialog preview() throws Exception {
        final JDialog[] found = new JDialog[1];
        Gui.until("the preview", new Callable<Boolean>() {
            public Boolean call() {
                noErrorDialog();
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && !Gui.all((JDialog) w, JRViewerPlus.class).isEmpty()) found[0] = (JDialog) w;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Presses Iesire of a finalized preview, once the finalization has turned Inapoi into it. */
    static void exit(final JDialog viewer) throws Exception {
        // Iesire appears only after finalizing has replaced Inapoi with it, so clicking earlier
        // would hit the wrong button or none at all.
        Gui.until("the document finalized", new Callable<Boolean>() {
            public Boolean call() {
                for (JButton b : Gui.all(viewer.getContentPane(), JButton.class))
                    if ("Iesire".equals(b.getText()) && b.isShowing()) return true;
                return false;
            }
        });
        Gui.click(viewer.getContentPane(), "Iesire");
    }

    /** The exit button of a finalized preview, once the finalization has turned Inapoi into Iesire or a next-document button. */
    static JButton nextDocumentButton(final JDialog viewer) throws Exception {
        // For a receipt opened from the menu, finalizing shows Chitanta noua where Iesire would
        // otherwise be; whichever of the two is showing is returned.
        final JButton[] found = new JButton[1];
        Gui.until("the document finalized", new Callable<Boolean>() {
            public Boolean call() {
                for (JButton b : Gui.all(viewer.getContentPane(), JButton.class))
                    if (b.isShowing() && ("Iesire".equals(b.getText()) || "Chitanta noua".equals(b.getText()))) found[0] = b;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Answers the next message box with this button and waits until it has closed; returns its message. */
    static String answer(String button) throws Exception {
        // Only modal dialogs containing a JOptionPane count as message boxes; the message is kept
        // so that a missing button can be reported together with the box's text.
        final JDialog[] box = new JDialog[1];
        final String[] message = new String[1];
        Gui.until("a message box", new Callable<Boolean>() {
            public Boolean call() {
                noErrorDialog();
                for (JDialog m : Gui.modalDialogs())
                    for (JOptionPane p : Gui.all(m.getContentPane(), JOptionPane.class)) {
                        box[0] = m;
                        message[0] = String.valueOf(p.getMessage());
                    }
                return box[0] != null;
            }
        });
        try {
            Gui.click(box[0].getContentPane(), button);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in: " + message[0]);
        }
        // Waits until the box has closed, so the next step does not find the same box again.
        Gui.until("the message box closed", new Callable<Boolean>() {
            public Boolean call() {
                return !box[0].isShowing();
            }
        });
        return message[0];
    }

    /** Fails with its text when the program shows its error dialog (an exception). */
    static void noErrorDialog() {
        // The first text area of the error dialog carries the exception's text, which becomes the
        // failure message.
        for (Window w : Window.getWindows())
            if (w instanceof JDialogError && w.isShowing())
                throw new AssertionError(Gui.all((JDialogError) w, javax.swing.JTextArea.class).get(0).getText());
    }

    /**
     * Returns the first column of the first row as text, or null when there are no rows; the
     * result set is closed even if reading it fails.
     */
    static String one(String sql, Object... params) throws Exception {
        ResultSet rs = DBAccess.queryRowsWithParams(sql, params);
        try {
            return rs.next() ? rs.getString(1) : null;
        } finally {
            rs.close();
        }
    }
}
