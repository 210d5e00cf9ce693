/*
 * Drives the program's sales windows through Swing the way a user does, then checks the database
 * afterwards. A class-wide setup starts the test company and enters stock by direct SQL; the main
 * frame it returns is shared by every test. Each test opens a document window from the frame's
 * menus and fills it through the window's private fields (Gui.field). It then passes through
 * preview, Finalizare and PDF export, and reads rows back with one() and stock with stoc(). All
 * tests share one database, so stock is read just before an action and expected values are worked
 * as differences from it. Clicks that open further dialogs are queued with invokeLater, which
 * keeps the test thread free to find and answer them through answer() and Gui.until; waits also
 * check for the program's error dialog.
 */
package norsatro;

import static norsatro.Gui.edt;
import static norsatro.Gui.field;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.Client;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.Proforma;
import norsatro.db.beans.StocArticol;
import norsatro.frames.JDialogAdaugaStornare;
import norsatro.frames.JDialogAdaugaStornareAviz;
import norsatro.frames.JDialogAplicaDiscount;
import norsatro.frames.JDialogCreareBazaAvize;
import norsatro.frames.JDialogCreareBazaProforme;
import norsatro.frames.JDialogEditareArticol;
import norsatro.frames.JDialogEditareFactura;
import norsatro.frames.JDialogError;
import norsatro.frames.JDialogFacturaNormala;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereEmiteri;
import norsatro.frames.MainJFrame;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.autosuggesters.SBACPanel;

import net.sf.jasperreports.engine.JasperPrint;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 8, 9, 11, 12, 13, 16, 17 and 25: each sales document issued from the main window on the
 * test company with two products, finalized in its preview and saved as PDF, checked in its rows
 * and its stock; editing and cancelling issued documents; invoices from proformas and delivery
 * notes, with a payment, to a new client, with a discount; the print layouts of the preview.
 */
public class SalesDocumentsTest {
    /**
     * Row ids used directly in SQL and stock queries: the two gestiuni that start() stocks and the
     * two products it enters. The gestiune names Magazin and Depozit typed into lines must be
     * gestiuni 3 and 4, or the stock checks will not see the movement.
     */
    static final int MAGAZIN = 3, DEPOZIT = 4, PIX = 1, CAIET = 2;
    /**
     * Main window of the started test company, kept for the whole class; closeWindows leaves it
     * open, and every test starts from its menu bar or panes.
     */
    static MainJFrame frame;

    /**
     * Runs once before all tests; afterwards each of the two gestiuni holds 100 of each product.
     */
    @BeforeClass public static void start() throws Exception {
        frame = TestCompany.start();
        // stock to sell: 100 of each product in both gestiuni, entered by a NIR
        for (int gestiune : new int[] {MAGAZIN, DEPOZIT}) {
            // One NIR per gestiune, numbered SALES3 and SALES4; the Common.getLastInsertId call
            // right after it gives its id, so nothing may insert between the two calls.
            DBAccess.fetchUidWithParams("insert into tranzactii (serie_id, nr_doc, tip_doc, tip_operatie, status, data, primitor_gestiune_id) "
                    + "values (0, ?, 'NIR', 'I', 'v', '2020-01-01', ?)", new Object[] {"SALES" + gestiune, gestiune});
            int tranzactie = Common.getLastInsertId();
            // Each row holds id, name, unit, code, entry price and sale price; the Pix enters at 1
            // and sells at 2.40, the Caiet enters at 4 and sells at 6.00.
            for (Object[] p : new Object[][] {{PIX, "Pix albastru", "buc", "P001", 1, 2.40}, {CAIET, "Caiet A4", "buc", "C001", 4, 6.00}}) {
                // The document line carries the sale price (p[5]) and a VAT rate of 20; its id is
                // fetched by the next getLastInsertId.
                DBAccess.fetchUidWithParams("insert into tranzactii_detalii (tranzactie_id, articol_id, cantitate, tva_id, articol_denumire, "
                        + "articol_um, articol_cod, pret_vanzare, cota_tva) values (?, ?, 100, 9, ?, ?, ?, ?, 20)",
                        new Object[] {tranzactie, p[0], p[1], p[2], p[3], p[5]});
                // The real-stock row of that line: 100 pieces at the entry price, with the sale
                // price stored as pret_cu_adaos.
                DBAccess.fetchUidWithParams("insert into tranzactii_detalii_reale (tranzactie_detaliu_id, cantitate, pret_intrare, pret_cu_adaos, "
                        + "data_intrarii) values (?, 100, ?, ?, '2020-01-01')", new Object[] {Common.getLastInsertId(), p[4], p[5]});
            }
        }
    }

    /** A failed test leaves no window behind for the next one. */
    @After public void closeWindows() throws Exception {
        // Runs on the event thread through Gui.edt. It disposes every other showing window,
        // message boxes included, so that a later lookup of a dialog or message box does not pick
        // up one left by this test.
        edt(new Callable<Object>() {
            public Object call() {
                for (Window w : Window.getWindows())
                    if (w != frame && w.isShowing()) w.dispose();
                return null;
            }
        });
    }

    /**
     * Expected values follow from issueInvoice: 3 × 2 + 2 × 5 = 16 net, plus 20% VAT gives 19.2 in
     * total, over two lines, with 3 Pix and 2 Caiet fewer in Depozit.
     */
    @Test public void invoiceLeavesTheStockOfItsGestiune() throws Exception {
        BigDecimal pix = stoc(DEPOZIT, PIX), caiet = stoc(DEPOZIT, CAIET);
        int id = issueInvoice();
        assertEquals("n", one("select tip_factura from facturi where factura_id = ?", id));
        // one() returns text, so the logged user's id is turned into a string before comparing.
        assertEquals(String.valueOf(Common.getLoggedUser().getId()), one("select user_id from facturi where factura_id = ?", id));
        assertEquals("19.2", one("select valoare_totala from facturi where factura_id = ?", id));
        assertEquals("2", one("select count(*) from facturi_articole where factura_id = ?", id));
        // BigDecimal.equals counts the scale; stoc() sets scale 2, and subtracting an integer
        // keeps it, so 100.00 - 3 equals 97.00.
        assertEquals(pix.subtract(new BigDecimal(3)), stoc(DEPOZIT, PIX));
        assertEquals(caiet.subtract(new BigDecimal(2)), stoc(DEPOZIT, CAIET));
    }

    /**
     * Reverses a whole invoice issued just before, through the storno window opened from the
     * Intrari menu.
     */
    @Test public void stornoInvoiceReturnsTheStockAndMarksTheInvoiceReversed() throws Exception {
        int id = issueInvoice();
        // Stock is read after the invoice took its 3 Pix, so the reversal must put those 3 back on
        // top of this value.
        BigDecimal pix = stoc(DEPOZIT, PIX);
        Gui.menu(frame.getJMenuBar(), "Intrari", "Factura storno");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        // The invoice's number, without its series, is matched in column 2 of the pick list; 2 is
        // the number of reversed lines awaited.
        pickToReverse(d, "Alege factura de stornat", JDialogAdaugaStornare.class,
                one("select numar from facturi where factura_id = ?", id), 2);
        finalizeAndSavePdf(d, "facturi");
        // The newest invoice is taken as the storno.
        int storno = DBAccess.queryInt("select max(factura_id) from facturi", null);
        assertEquals("s", one("select tip_factura from facturi where factura_id = ?", storno));
        // The storno total is the negated 19.2 of the reversed invoice.
        assertEquals("-19.2", one("select valoare_totala from facturi where factura_id = ?", storno));
        // stornari links the storno back to the invoice it reverses.
        assertEquals(String.valueOf(id), one("select factura_id from stornari where factura_storno_id = ?", storno));
        assertEquals("y", one("select stornata from facturi where factura_id = ?", id));
        assertEquals(pix.add(new BigDecimal(3)), stoc(DEPOZIT, PIX));
    }

    /**
     * issueAviz gives 4 × 0.5 + 1 × 4 = 6 net and 7.2 with VAT; 4 Pix and 1 Caiet leave Depozit.
     */
    @Test public void avizLeavesTheStock() throws Exception {
        BigDecimal pix = stoc(DEPOZIT, PIX), caiet = stoc(DEPOZIT, CAIET);
        int id = issueAviz();
        assertEquals("2", one("select count(*) from avize_articole where aviz_id = ?", id));
        assertEquals(String.valueOf(Common.getLoggedUser().getId()), one("select user_id from avize where aviz_id = ?", id));
        // The discount flag is read through the Aviz bean instead of SQL and turned into a string
        // to compare with 'n'.
        assertEquals("n", String.valueOf(Aviz.getAviz(id).getDiscount()));
        assertEquals(pix.subtract(new BigDecimal(4)), stoc(DEPOZIT, PIX));
        assertEquals(caiet.subtract(new BigDecimal(1)), stoc(DEPOZIT, CAIET));
    }

    /**
     * Stock is read after the aviz, so the reversal must add back the 4 Pix and 1 Caiet it took.
     */
    @Test public void avizStornoReturnsTheStock() throws Exception {
        int id = issueAviz();
        BigDecimal pix = stoc(DEPOZIT, PIX), caiet = stoc(DEPOZIT, CAIET);
        Gui.menu(frame.getJMenuBar(), "Intrari", "Aviz storno");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        pickToReverse(d, "Alege avizul de stornat", JDialogAdaugaStornareAviz.class,
                one("select numar from avize where aviz_id = ?", id), 2);
        finalizeAndSavePdf(d, "avize");
        int storno = DBAccess.queryInt("select max(aviz_id) from avize", null);
        // -7.2 is the negated total of the aviz made by issueAviz.
        assertEquals("-7.2", one("select valoare_totala from avize where aviz_id = ?", storno));
        assertEquals(pix.add(new BigDecimal(4)), stoc(DEPOZIT, PIX));
        assertEquals(caiet.add(new BigDecimal(1)), stoc(DEPOZIT, CAIET));
    }

    /**
     * The cash sale is opened from the link on the main window's exits pane rather than from a
     * menu.
     */
    @Test public void cashSaleWithoutCashRegisterSavesTheReceiptAndLeavesTheStock() throws Exception {
        BigDecimal pix = stoc(MAGAZIN, PIX), caiet = stoc(MAGAZIN, CAIET);
        int bonuri = DBAccess.queryInt("select count(*) from bonuri", null);
        // The frame's exits panel; its link whose description is bonfiscal opens the cash sale.
        final JEditorPane iesiri = (JEditorPane) field(frame, "iesiriPane");
        // Queued rather than run in place, so the test thread stays free to wait for the window
        // the listener opens. Every listener of the pane gets a synthetic ACTIVATED event that has
        // no URL, only the description.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (HyperlinkListener l : iesiri.getHyperlinkListeners())
                    l.hyperlinkUpdate(new HyperlinkEvent(iesiri, HyperlinkEvent.EventType.ACTIVATED, null, "bonfiscal"));
            }
        });
        final JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        // Prices are typed as the sale price; 5 × 2.40 + 1 × 6.00 = 18.00 is the cash taken,
        // checked in incasari below.
        line(d, "Magazin", "Pix albastru", "5", "2.40");
        line(d, "Magazin", "Caiet A4", "1", "6.00");
        Gui.click(d.getContentPane(), "Finalizeaza bonul");
        // The save message carries the receipt number and is answered before waiting for the
        // window to close.
        String saved = answer("Ok");
        assertTrue(saved, saved.startsWith("Bonul fiscal nr."));
        Gui.until("the cash sale closed", new Callable<Boolean>() {
            public Boolean call() {
                return !d.isShowing();
            }
        });
        // Counted before and after, so exactly one receipt row must be added.
        assertEquals(bonuri + 1, DBAccess.queryInt("select count(*) from bonuri", null));
        int bon = DBAccess.queryInt("select max(bon_id) from bonuri", null);
        // The receipt's lines are stored in facturi_articole, tied to the receipt by bon_id.
        assertEquals("2", one("select count(*) from facturi_articole where bon_id = ?", bon));
        assertEquals("18.0", one("select valoare from incasari where incasare_id = (select incasare_id from bonuri where bon_id = ?)", bon));
        assertEquals(pix.subtract(new BigDecimal(5)), stoc(MAGAZIN, PIX));
        assertEquals(caiet.subtract(new BigDecimal(1)), stoc(MAGAZIN, CAIET));
    }

    /**
     * Uses service lines only, with no gestiune, so no stock moves; 100 + 50 = 150 net, 180 with
     * 20% VAT, stored as type 'a'.
     */
    @Test public void advanceInvoiceIsSavedWithoutMovingStock() throws Exception {
        BigDecimal pix = stoc(DEPOZIT, PIX);
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura avans");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        service(d, "Avans Pix albastru", "100");
        service(d, "Avans Caiet A4", "50");
        finalizeAndSavePdf(d, "facturi");
        int id = DBAccess.queryInt("select max(factura_id) from facturi", null);
        assertEquals("a", one("select tip_factura from facturi where factura_id = ?", id));
        assertEquals("180.0", one("select valoare_totala from facturi where factura_id = ?", id));
        assertEquals(pix, stoc(DEPOZIT, PIX));
    }

    /**
     * Uses the same lines as issueInvoice, so the total is the same 19.2, yet Depozit stock stays
     * unchanged.
     */
    @Test public void proformaIsSavedWithoutMovingStock() throws Exception {
        BigDecimal pix = stoc(DEPOZIT, PIX);
        int id = issueProforma();
        assertEquals("2", one("select count(*) from proforme_articole where proforma_id = ?", id));
        assertEquals("19.2", one("select valoare_totala from proforme where proforma_id = ?", id));
        assertEquals("n", one("select discount from proforme where proforma_id = ?", id));
        assertEquals(pix, stoc(DEPOZIT, PIX));
    }

    /** A proforma whose second line cannot be read is not loaded with its first line only, which a save would keep alone. */
    @Test public void proformaWithAnUnreadableLineIsNotLoadedWithPartOfItsLines() throws Exception {
        // Blanks tva_id on the line with the highest pa_id of this proforma, which is the second
        // line entered.
        int id = issueProforma();
        DBAccess.fetchUidWithParams("update proforme_articole set tva_id = '' where pa_id = (select max(pa_id) from proforme_articole where proforma_id = ?)",
                new Object[] {id});
        // Loads the proforma straight through the bean, with no window involved.
        Proforma p = Proforma.load("select * from proforme where proforma_id = ?", new Object[] {id});
        // Passes when the load refuses the proforma (null) or returns both lines; only a partial
        // list fails, and the message gives its size.
        assertTrue("loaded with " + (p == null ? 0 : p.getLista_articole().size()) + " of its 2 lines", p == null || p.getLista_articole().size() == 2);
    }

    /**
     * The invoice is edited, then suspended, then cancelled from one list window.
     */
    @Test public void issuedInvoiceIsEditedThenCancelledFromModificareDocumente() throws Exception {
        int id = issueInvoice();
        // The list filters on series and number as one string, so the series TST is put before the
        // stored number.
        String numar = "TST" + one("select numar from facturi where factura_id = ?", id);
        BigDecimal pix = stoc(DEPOZIT, PIX);
        JDialog list = modificareDocumente(numar);
        // Raises the Pix from 3 to 4: 4 × 2 + 2 × 5 = 18 net, 21.6 with VAT, and one more Pix
        // leaves the stock.
        editFirstLineQuantity(list, numar, "4", "Salvare date factura", true);
        assertEquals("21.6", one("select valoare_totala from facturi where factura_id = ?", id));
        assertEquals(pix.subtract(BigDecimal.ONE), stoc(DEPOZIT, PIX));
        rowButton(list, numar, 2); // a document that moved stock is suspended before it is cancelled
        assertEquals("Sunteti sigur ca doriti suspendarea documentului?", answer("Da"));
        assertEquals("Suspendarea a fost efectuata cu succes!", answer("Ok"));
        rowButton(list, numar, 3);
        answer("Da");
        assertEquals("Anularea a fost efectuata cu succes!", answer("Ok"));
        assertEquals("y", one("select anulata from facturi where factura_id = ?", id));
        // Cancelling returns all 4 Pix of the edited invoice: pix - 1 + 4 = pix + 3, where pix is
        // the stock read right after the issue.
        assertEquals(pix.add(new BigDecimal(3)), stoc(DEPOZIT, PIX));
        closeList(list);
    }

    @Test public void issuedAvizAndProformaAreEditedFromModificareDocumente() throws Exception {
        int aviz = issueAviz();
        String numar = "TAV" + one("select numar from avize where aviz_id = ?", aviz);
        BigDecimal pix = stoc(DEPOZIT, PIX);
        JDialog list = modificareDocumente(numar);
        // Raises the Pix on the aviz from 4 to 6, so 2 more leave the stock.
        editFirstLineQuantity(list, numar, "6", "Salvare date aviz", true);
        assertEquals("6.0", one("select cantitate from avize_articole where aviz_id = ? and articol_id = ?", aviz, PIX));
        assertEquals(pix.subtract(new BigDecimal(2)), stoc(DEPOZIT, PIX));
        // The list is closed, then reopened filtered to the proforma's TPF number.
        closeList(list);
        int proforma = issueProforma();
        numar = "TPF" + one("select numar from proforme where proforma_id = ?", proforma);
        list = modificareDocumente(numar);
        // The proforma goes to 5 Pix: 5 × 2 + 2 × 5 = 20 net, 24.0 with VAT. message is false
        // because no message box follows its Finalizare.
        editFirstLineQuantity(list, numar, "5", "Salvare date factura", false);
        assertEquals("24.0", one("select valoare_totala from proforme where proforma_id = ?", proforma));
        closeList(list);
    }

    /** A shop line of a new invoice, its price changed in the line editor: the editor asks for and keeps a price change to the typed price. */
    @Test public void shopLineRepricedInTheLineEditorGetsAPriceChange() throws Exception {
        // Current sale price of the Pix in Magazin; the new price is one unit above it, so 2.40
        // would become 3.40.
        BigDecimal pretMagazin = Common.getPretArticolInGestiune(String.valueOf(PIX), "Magazin");
        final String pretNou = pretMagazin.add(BigDecimal.ONE).toPlainString();
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        final JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        // The line is first entered at the current price, so that only the editor changes it.
        line(d, "Magazin", "Pix albastru", "2", pretMagazin.toPlainString());
        reprice(d, pretNou);
        // The editor's question about the changed sale price must appear, and is answered Da,
        // before the editor closes.
        assertTrue(answer("Da").startsWith("Ati modificat pretul de vanzare al produsului Pix albastru."));
        Gui.awaitClosed(JDialogEditareArticol.class);
        // The edited line is read from the window's own articole list. Old and new price are
        // compared with compareTo, so the scale does not matter.
        ModificarePret change = ((Articol) ((List<?>) field(d, "articole")).get(0)).getModificarePret();
        assertNotNull(change);
        assertEquals(0, pretMagazin.compareTo(change.getPretVechi()));
        assertEquals(0, new BigDecimal(pretNou).compareTo(change.getPretNou()));
    }

    /** The same in a shop whose stock has no sale price: no price change to work a percent from, and the line takes the typed price. */
    @Test public void shopLineWithoutASalePriceIsRepricedInTheLineEditor() throws Exception {
        // Created only when missing; later runs on the same database reuse the gestiune and its
        // stock.
        if (one("select gestiune_id from gestiuni where denumire = 'Magazin Fara Pret'") == null) {
            DBAccess.fetchUidWithParams("insert into gestiuni (denumire, tip) values ('Magazin Fara Pret', 1)", new Object[0]);
            DBAccess.fetchUidWithParams("insert into tranzactii (serie_id, nr_doc, tip_doc, tip_operatie, status, data, primitor_gestiune_id) "
                    + "values (0, 'SALESFP', 'NIR', 'I', 'v', '2020-01-01', (select gestiune_id from gestiuni where denumire = 'Magazin Fara Pret'))", new Object[0]);
            int tranzactie = Common.getLastInsertId();
            // The line is entered without pret_vanzare, and its real stock has pret_cu_adaos 0,
            // which gives stock with no sale price.
            DBAccess.fetchUidWithParams("insert into tranzactii_detalii (tranzactie_id, articol_id, cantitate, tva_id, articol_denumire, articol_um, articol_cod, cota_tva) "
                    + "values (?, ?, 100, 9, 'Pix albastru', 'buc', 'P001', 20)", new Object[] {tranzactie, PIX});
            DBAccess.fetchUidWithParams("insert into tranzactii_detalii_reale (tranzactie_detaliu_id, cantitate, pret_intrare, pret_cu_adaos, data_intrarii) "
                    + "values (?, 100, 1, 0, '2020-01-01')", new Object[] {Common.getLastInsertId()});
        }
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        final JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        // The line is entered at 2 and then repriced to 3 in the editor.
        line(d, "Magazin Fara Pret", "Pix albastru", "2", "2");
        reprice(d, "3");
        Gui.awaitClosed(JDialogEditareArticol.class);
        Articol pix = (Articol) ((List<?>) field(d, "articole")).get(0);
        // No price change is recorded, and the line's pret_cu_adaos becomes the typed 3.
        assertNull(pix.getModificarePret());
        assertEquals(0, new BigDecimal("3").compareTo(pix.getPretCuAdaos()));
    }

    /** Types this price for the first line of the invoice in its line editor ("Modifica pozitia selectata"), then Modifica. */
    static void reprice(JDialogFacturaNormala d, final String price) throws Exception {
        // The window's first table is taken as its line table; the first row, selected on the
        // event thread, is the one the editor opens.
        final JTable lines = Gui.all(d.getContentPane(), JTable.class).get(0);
        edt(new Callable<Object>() {
            public Object call() {
                lines.setRowSelectionInterval(0, 0);
                return null;
            }
        });
        // The menu click is queued, and the editor dialog is then awaited by class.
        choose(d, "articolMenuItem");
        final JDialogEditareArticol line = Gui.await(JDialogEditareArticol.class);
        // campPret is set on the event thread before Modifica is clicked. Callers wait for
        // JDialogEditareArticol to close themselves, after answering any question it asks.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JTextField) field(line, "campPret")).setText(price);
                return null;
            }
        });
        Gui.click(line.getContentPane(), "Modifica");
    }

    @Test public void invoicePaidByFiscalReceiptGivesItsLinesTheReceipt() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        final JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        line(d, "Depozit", "Pix albastru", "1", "2");
        line(d, "Depozit", "Caiet A4", "1", "5");
        // Opens the payment part of the window; the payment type is then switched to Bon before
        // finalizing.
        Gui.click(d.getContentPane(), "Incaseaza documentul");
        // The payment type is chosen by its item text in the combo.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JComboBox<?>) field(d, "comboTipIncasare")).setSelectedItem("Bon");
                return null;
            }
        });
        finalizeAndSavePdf(d, "facturi");
        int id = DBAccess.queryInt("select max(factura_id) from facturi", null);
        // The receipt is found through the invoice's payment: incasari_facturi gives incasare_id,
        // and bonuri gives the bon of that payment.
        String bon = one("select bon_id from bonuri where incasare_id = (select incasare_id from incasari_facturi where factura_id = ?)", id);
        assertNotNull(bon);
        // Both invoice lines must carry that bon_id.
        assertEquals("2", one("select count(*) from facturi_articole where factura_id = ? and bon_id = ?", id, bon));
        assertEquals("y", one("select incasata from facturi where factura_id = ?", id));
    }

    @Test public void invoiceToANewClientAddsTheClientToTheCatalogue() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        final JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        // Tab 1 of tabClient is the new-client form; the name and CIF typed there are looked up in
        // clienti afterwards.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JTabbedPane) field(d, "tabClient")).setSelectedIndex(1);
                ((JTextField) field(d, "campClientNou")).setText("SC Client Nou Vanzari SRL");
                ((JTextField) field(d, "campCif")).setText("RO998877");
                return null;
            }
        });
        line(d, "Depozit", "Pix albastru", "1", "2");
        line(d, "Depozit", "Caiet A4", "1", "5");
        finalizeAndSavePdf(d, "facturi");
        int id = DBAccess.queryInt("select max(factura_id) from facturi", null);
        // Both CIF and name must match the typed values.
        String client = one("select client_id from clienti where cif = 'RO998877' and denumire = 'SC Client Nou Vanzari SRL'");
        assertNotNull(client);
        assertEquals(client, one("select client_id from facturi where factura_id = ?", id));
    }

    @Test public void invoiceFromAProformaRecordsTheProformaAsInvoiced() throws Exception {
        int proforma = issueProforma();
        String numar = one("select numar from proforme where proforma_id = ?", proforma);
        BigDecimal pix = stoc(DEPOZIT, PIX);
        // The Proforme item is queued on the new invoice, and the pick dialog is then awaited.
        final JDialogFacturaNormala d = openInvoiceFromEarlierDocuments("proformeMenuItem");
        JDialog pick = Gui.await(JDialogCreareBazaProforme.class);
        // Ticks the row whose column 2 holds the proforma number; its check box is in column 7.
        tick(pick, numar, 2, 7);
        Gui.click(pick.getContentPane(), "Creeaza");
        // Creeaza copies the proforma's two lines into the invoice.
        awaitLines(d, 2);
        finalizeAndSavePdf(d, "facturi");
        int id = DBAccess.queryInt("select max(factura_id) from facturi", null);
        assertEquals(String.valueOf(id), one("select factura_id from incasari_proforme where proforma_id = ?", proforma));
        // 16.0 is the proforma's net value, 3 × 2 + 2 × 5.
        assertEquals("16.0", one("select valoare_fara_tva from incasari_proforme where proforma_id = ?", proforma));
        // The invoice made from the proforma is what takes the 3 Pix out, since the proforma
        // itself moved none.
        assertEquals(pix.subtract(new BigDecimal(3)), stoc(DEPOZIT, PIX));
    }

    @Test public void invoiceFromAnAvizDoesNotLeaveTheStockAgain() throws Exception {
        int aviz = issueAviz();
        String numar = "TAV" + one("select numar from avize where aviz_id = ?", aviz);
        BigDecimal pix = stoc(DEPOZIT, PIX);
        JDialogFacturaNormala d = openInvoiceFromEarlierDocuments("avizeMenuItem");
        JDialog pick = Gui.await(JDialogCreareBazaAvize.class);
        // The aviz list is matched by series and number in column 1; its check box is in column 9.
        tick(pick, numar, 1, 9);
        Gui.click(pick.getContentPane(), "Creeaza");
        awaitLines(d, 2);
        finalizeAndSavePdf(d, "facturi");
        int id = DBAccess.queryInt("select max(factura_id) from facturi", null);
        assertEquals(String.valueOf(id), one("select factura_id from avize_facturate where aviz_id = ?", aviz));
        // The invoice total is the 7.2 carried over from the aviz.
        assertEquals("7.2", one("select valoare_totala from facturi where factura_id = ?", id));
        // The stock already left with the aviz, so the invoice leaves it unchanged.
        assertEquals(pix, stoc(DEPOZIT, PIX));
    }

    @Test public void invoiceWithReceiptPreviewsInEveryPrintLayout() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        line(d, "Depozit", "Pix albastru", "1", "2");
        line(d, "Depozit", "Caiet A4", "1", "5");
        Gui.click(d.getContentPane(), "Incaseaza documentul"); // paid by a receipt (Chitanta), for the whole total
        JDialog viewer = previewOf(d, "facturi");
        final JRViewerPlus jr = Gui.all(viewer.getContentPane(), JRViewerPlus.class).get(0);
        // Both layout combos of the report viewer are tried. The Swing name of each combo is
        // checked first, so a swap of the two fields fails here.
        for (String name : new String[] {"cModulPrintare", "cFormat"}) {
            final JComboBox<?> combo = (JComboBox<?>) field(jr, name.equals("cFormat") ? "cboFormatFact" : "cboModulPrintare");
            assertEquals(name, combo.getName());
            // Goes from the last item down to the first, and each choice must produce a new
            // report; the loop ends on item 0.
            for (int i = combo.getItemCount() - 1; i >= 0; i--) {
                final int index = i;
                // jp is the viewer's current JasperPrint. A new object, compared by reference,
                // shows the report was filled again.
                final Object before = field(jr, "jp");
                edt(new Callable<Object>() {
                    public Object call() {
                        combo.setSelectedIndex(index);
                        return null;
                    }
                });
                Gui.until(combo.getItemAt(index) + " printed", new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        // An error dialog during the refill fails the test at once instead of at
                        // the timeout.
                        noErrorDialog();
                        return field(jr, "jp") != before;
                    }
                });
                // The combo must still show the chosen item after the refill.
                assertEquals(combo.getItemAt(index) + " kept", index, combo.getSelectedIndex());
                assertFalse(((JasperPrint) field(jr, "jp")).getPages().isEmpty());
            }
        }
        // The same open preview is finalized after all the layout changes.
        finalizeAndSavePdf(d, viewer, "facturi");
        int id = DBAccess.queryInt("select max(factura_id) from facturi", null);
        // The payment made by receipt is flagged chitanta 'y', and the invoice is marked as paid.
        assertEquals("y", one("select i.chitanta from incasari i join incasari_facturi f using(incasare_id) where f.factura_id = ?", id));
        assertEquals("y", one("select incasata from facturi where factura_id = ?", id));
    }

    @Test public void invoicePrintsTwoCopiesOnOneA4Page() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        line(d, "Depozit", "Pix albastru", "3", "2");
        line(d, "Depozit", "Caiet A4", "2", "5");
        JDialog viewer = previewOf(d, "facturi");
        final JRViewerPlus jr = Gui.all(viewer.getContentPane(), JRViewerPlus.class).get(0);
        final JComboBox<?> combo = (JComboBox<?>) field(jr, "cboModulPrintare");
        final Object before = field(jr, "jp");
        SwingUtilities.invokeLater(new Runnable() { // not waited for: the warning that the copies do not fit is modal
            public void run() {
                combo.setSelectedItem("2 facturi");
            }
        });
        Gui.until("2 facturi printed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Any message box during the wait fails the test with its text, after closing it
                // with Ok.
                for (JDialog m : Gui.modalDialogs())
                    if (!Gui.all(m.getContentPane(), JOptionPane.class).isEmpty()) fail(answer("Ok"));
                return field(jr, "jp") != before;
            }
        });
        // The exported PDF is read back with the iText reader.
        PdfReader pdf = new PdfReader(finalizeAndSavePdf(d, viewer, "facturi").getPath());
        assertEquals(1, pdf.getNumberOfPages());
        // 595 × 842 points is an A4 page.
        assertEquals("595.0x842.0", pdf.getPageSize(1).getWidth() + "x" + pdf.getPageSize(1).getHeight());
        String text = new PdfTextExtractor(pdf).getTextFromPage(1);
        // Each text must occur exactly twice; 3 × 2.00 = 6.00 with 1.20 VAT, and 2 × 5.00 = 10.00
        // with 2.00. A split with limit -1 keeps the trailing empty piece, so n occurrences give n
        // + 1 pieces: 'aXbX' split on X gives a, b and an empty piece, 3 pieces for 2 occurrences.
        // Pattern.quote makes the dots in the prices literal.
        for (String s : new String[] {"Client: " + Client.findClientById("1").getDenumire(), "1 Pix albastru buc 3 2.00 6.00 1.20",
                "2 Caiet A4 buc 2 5.00 10.00 2.00", "Total 16.00 3.20", "Total plata 19.20"})
            assertEquals(s + " in both copies", 2, text.split(java.util.regex.Pattern.quote(s), -1).length - 1);
    }

    @Test public void discountOnTheLastProductLowersTheInvoice() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        final JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        line(d, "Depozit", "Pix albastru", "3", "2");
        line(d, "Depozit", "Caiet A4", "2", "5");
        choose(d, "discountMenuItem"); // Aplica discount
        final JDialogAplicaDiscount discount = Gui.await(JDialogAplicaDiscount.class);
        // Sets percent mode, applied to the last product only, at 10.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JRadioButton) field(discount, "rbProcent")).setSelected(true);
                ((JRadioButton) field(discount, "rbUltimulProdus")).setSelected(true);
                ((JTextField) field(discount, "tfProcentDiscount")).setText("10");
                return null;
            }
        });
        // The button is matched by its exact text and queued, so this thread goes on to wait for
        // the discount line.
        for (final JButton b : Gui.all(discount.getContentPane(), JButton.class))
            if ("Aplica discount".equals(b.getText())) SwingUtilities.invokeLater(new Runnable() { // not its radio buttons "Aplica discount pentru..."
                public void run() {
                    b.doClick();
                }
            });
        // The discount arrives as a third line.
        awaitLines(d, 3);
        finalizeAndSavePdf(d, "facturi");
        int id = DBAccess.queryInt("select max(factura_id) from facturi", null);
        // 10% of the Caiet A4 line (10.00); without reverse charge (taxare inversa) a discount carries no VAT
        assertEquals("18.2", one("select valoare_totala from facturi where factura_id = ?", id));
        // The discount line is marked isDiscount 'd' and stored as a negative value.
        assertEquals("-1.0", one("select valoare from facturi_articole where factura_id = ? and isDiscount = 'd'", id));
        // discount_articole links the discount line (xa_id_discount) to the product it lowers
        // (pt_xa_id); that product must be the Caiet, the last one entered.
        assertEquals("Caiet A4", one("select p.denumire from discount_articole da join facturi_articole d on d.fa_id = da.xa_id_discount "
                + "join facturi_articole p on p.fa_id = da.pt_xa_id where d.factura_id = ?", id));
    }

    /**
     * Iesire closes the list, and the wait for it to be gone means the next modificareDocumente
     * opens a fresh one.
     */
    static void closeList(JDialog list) {
        Gui.click(list.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogAnulareEditareStergereEmiteri.class);
    }

    /** Operatiuni > Modificare documente > Modificare documente emise, filtered to one series and number in every gestiune. */
    static JDialog modificareDocumente(final String serieNumar) throws Exception {
        // Read before the menu opens, because the notice is expected only while this config value
        // is "true".
        boolean notice = "true".equals(new Config().getValue("show_mesaj_posibilitate_suspendare"));
        Gui.menu(frame.getJMenuBar(), "Operatiuni", "Modificare documente", "Modificare documente emise");
        final JDialog list = Gui.await(JDialogAnulareEditareStergereEmiteri.class);
        if (notice) answer("Ok"); // the notice about suspending documents, shown once
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JComboBox<?>) field(list, "gestiuneCombo")).setSelectedIndex(0); // every gestiune; a proforma has none
                ((JTextField) field(list, "serieNrField")).setText(serieNumar);
                return null;
            }
        });
        // Filtreaza only starts the filter; rowButton waits for the single matching row.
        Gui.click(list.getContentPane(), "Filtreaza");
        return list;
    }

    /** Edits the document: the quantity of its first line in the line editor, then saved through its preview. */
    static void editFirstLineQuantity(JDialog list, String serieNumar, final String cantitate, String save, boolean message) throws Exception {
        // Button 0 opens the document in JDialogEditareFactura, which is awaited and used as a
        // JDialogFacturaNormala.
        rowButton(list, serieNumar, 0);
        final JDialogFacturaNormala e = Gui.await(JDialogEditareFactura.class);
        // The first table of the edit window holds the lines, and its first row is the one edited.
        final JTable lines = Gui.all(e.getContentPane(), JTable.class).get(0);
        edt(new Callable<Object>() {
            public Object call() {
                lines.setRowSelectionInterval(0, 0);
                return null;
            }
        });
        choose(e, "articolMenuItem"); // Modifica pozitia selectata
        final JDialogEditareArticol line = Gui.await(JDialogEditareArticol.class);
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JTextField) field(line, "campCantitate")).setText(cantitate);
                return null;
            }
        });
        Gui.click(line.getContentPane(), "Modifica");
        // Waits for the line editor to close before saving, so the new quantity is on the line.
        Gui.awaitClosed(JDialogEditareArticol.class);
        // save is the button text, which differs between invoice and aviz windows; the proforma
        // uses the invoice text.
        Gui.click(e.getContentPane(), save);
        JDialog viewer = preview();
        Gui.click(viewer.getContentPane(), "Finalizare");
        // message is true for the invoice and the aviz, which confirm the save in a message box;
        // otherwise the switch to the PDF button is awaited.
        if (message) answer("Ok");
        else awaitFinalized(viewer);
        Gui.click(viewer.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogEditareFactura.class);
    }

    /** A new invoice to the test client, then "Alte optiuni" and the item that takes earlier documents. */
    static JDialogFacturaNormala openInvoiceFromEarlierDocuments(final String menuItem) throws Exception {
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        final JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        // The item's click is queued, so the caller awaits the pick dialog it opens.
        choose(d, menuItem);
        return d;
    }

    /** Chooses an item of the "Alte optiuni" menu of the document window, later on the event thread (it opens a modal dialog). */
    static void choose(JDialogFacturaNormala d, String menuItem) throws Exception {
        // The item is read from the window's field by name, so no menu needs to be open.
        final JMenuItem item = (JMenuItem) field(d, menuItem);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
    }

    /**
     * Waits for exactly n lines, not at least n, reading the size from the window's live list.
     */
    static void awaitLines(JDialogFacturaNormala d, final int n) throws Exception {
        final List<?> articole = (List<?>) field(d, "articole");
        Gui.until(n + " lines on the document", new Callable<Boolean>() {
            public Boolean call() {
                noErrorDialog();
                return articole.size() == n;
            }
        });
    }

    /**
     * Ticks the check box of the row whose column holds this text, as a click on it does: the
     * cell's editor starts and its check box is pressed.
     */
    static void tick(JDialog pick, final String text, final int column, final int checkColumn) throws Exception {
        // The first table of the pick dialog is taken as its list.
        final JTable table = Gui.all(pick.getContentPane(), JTable.class).get(0);
        // A one-element array lets the inner class hand out the row it found; when several rows
        // match, the last one wins.
        final int[] row = {-1};
        // Waits because the list may not be filled yet when the dialog appears.
        Gui.until(text + " in the list", new Callable<Boolean>() {
            public Boolean call() {
                for (int r = 0; r < table.getRowCount(); r++)
                    if (text.equals(table.getModel().getValueAt(r, column))) row[0] = r;
                return row[0] >= 0;
            }
        });
        // Queued, so a dialog that the tick opens does not hold the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // editCellAt starts the cell's editor, which is either the check box itself or a
                // container holding one; the first check box found is clicked.
                table.editCellAt(row[0], checkColumn);
                Component editor = table.getEditorComponent();
                (editor instanceof JCheckBox ? (JCheckBox) editor : Gui.all((Container) editor, JCheckBox.class).get(0)).doClick();
            }
        });
    }

    /** Issues an invoice to the test client of 3 Pix albastru and 2 Caiet A4 from Depozit; returns its id. */
    static int issueInvoice() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        line(d, "Depozit", "Pix albastru", "3", "2");
        line(d, "Depozit", "Caiet A4", "2", "5");
        finalizeAndSavePdf(d, "facturi");
        return DBAccess.queryInt("select max(factura_id) from facturi", null);
    }

    /**
     * Issues an aviz to client 1 of 4 Pix at 0.5 and 1 Caiet at 4 from Depozit (6 net, 7.2 with
     * VAT) and returns the newest aviz id.
     */
    static int issueAviz() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Aviz");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        line(d, "Depozit", "Pix albastru", "4", "0.5");
        line(d, "Depozit", "Caiet A4", "1", "4");
        finalizeAndSavePdf(d, "avize");
        return DBAccess.queryInt("select max(aviz_id) from avize", null);
    }

    /**
     * Issues a proforma to client 1 with the same lines as issueInvoice and returns the newest
     * proforma id.
     */
    static int issueProforma() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Factura proforma");
        JDialogFacturaNormala d = Gui.await(JDialogFacturaNormala.class);
        client(d, 1);
        line(d, "Depozit", "Pix albastru", "3", "2");
        line(d, "Depozit", "Caiet A4", "2", "5");
        finalizeAndSavePdf(d, "proforme");
        return DBAccess.queryInt("select max(proforma_id) from proforme", null);
    }

    // ---------------------------------------------------------------------------------------

    static BigDecimal stoc(int gestiune, int articol) throws Exception {
        // Scale 2 lets equals compare sums such as 97 and 97.00; setScale without a rounding mode
        // throws when the sum has more than two decimals.
        return StocArticol.sumCantitate(gestiune, articol).setScale(2);
    }

    /** The existing client picked from the list, as its focus-lost handler fills it. */
    static void client(final JDialogFacturaNormala d, final int clientId) throws Exception {
        // On the event thread, puts the client's name into the autosuggest field and passes the
        // bean to fillClient, as picking it does; findClientById takes the id as a string.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                Client c = Client.findClientById(String.valueOf(clientId));
                ((SBACPanel) field(d, "acClient")).setText(c.getDenumire());
                d.fillClient(c);
                return null;
            }
        });
    }

    /** Types a product line (gestiune, name, quantity, price) and presses Adauga. */
    static void line(final JDialogFacturaNormala d, final String gestiune, final String produs, final String cantitate, final String pret)
            throws Exception {
        // The window's own list of lines; its size before the click shows when Adauga has added
        // exactly one more.
        final List<?> articole = (List<?>) field(d, "articole");
        final int n = articole.size();
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                // When gestiune is null the gestiune field is left as it is.
                if (gestiune != null) ((SBACPanel) field(d, "acGestiune")).setText(gestiune);
                ((SBACPanel) field(d, "acArticol")).setText(produs);
                ((JTextField) field(d, "umField")).setText("buc");
                ((JTextField) field(d, "cantitateField")).setText(cantitate);
                ((JTextField) field(d, "pretField")).setText(pret);
                return null;
            }
        });
        // Waits for the list to grow by one instead of taking the click as having added the line
        // at once.
        Gui.click(d.getContentPane(), "Adauga");
        Gui.until("line " + produs + " added", new Callable<Boolean>() {
            public Boolean call() {
                return articole.size() == n + 1;
            }
        });
    }

    /** Types a service line (name, quantity 1, price) and presses Adauga. */
    static void service(final JDialogFacturaNormala d, final String denumire, final String pret) throws Exception {
        // Same steps as line(), but the name goes into the service field, no gestiune is set and
        // the quantity is always 1.
        final List<?> articole = (List<?>) field(d, "articole");
        final int n = articole.size();
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((SBACPanel) field(d, "acServiciu")).setText(denumire);
                ((JTextField) field(d, "umField")).setText("buc");
                ((JTextField) field(d, "cantitateField")).setText("1");
                ((JTextField) field(d, "pretField")).setText(pret);
                return null;
            }
        });
        Gui.click(d.getContentPane(), "Adauga");
        Gui.until("service " + denumire + " added", new Callable<Boolean>() {
            public Boolean call() {
                return articole.size() == n + 1;
            }
        });
    }

    /**
     * Opens the dialog that picks the document to reverse, ticks the row of this number as a click
     * on its check box does, presses Storneaza and waits for the reversed lines.
     */
    static void pickToReverse(JDialogFacturaNormala d, String button, Class<? extends JDialog> type, String numar, int lines)
            throws Exception {
        // button is the window's text for its reverse pick, which differs between invoices and
        // avize.
        Gui.click(d.getContentPane(), button);
        JDialog pick = Gui.await(type);
        // The check-box column index comes from the pick dialog's own field: colCheckbox for
        // invoices, coloanaSelectie for avize. The number is in column 2 in both.
        tick(pick, numar, 2, (Integer) field(pick, pick instanceof JDialogAdaugaStornare ? "colCheckbox" : "coloanaSelectie"));
        Gui.click(pick.getContentPane(), "Storneaza");
        // lines is the count of lines expected once the reversal has been copied in, 2 in both
        // tests.
        awaitLines(d, lines);
    }

    /** Presses one of the buttons (0 edit, 1 delete, 2 suspend, 3 cancel) of the document, the list filtered to it. */
    static void rowButton(final JDialog list, final String serieNumar, final int button) throws Exception {
        final JTable table = Gui.all(list.getContentPane(), JTable.class).get(0);
        // Waits for a single row whose columns 4 and 5, joined, give serieNumar, for example TST
        // followed by the number.
        Gui.until("the list filtered to the document " + serieNumar, new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 1 && serieNumar.equals("" + table.getValueAt(0, 4) + table.getValueAt(0, 5));
            }
        });
        // Queued, because the buttons open windows or message boxes that the test thread must be
        // free to answer.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(0, 0);
                // The editor started on the last column is a container whose child components are
                // the buttons, picked by index.
                table.editCellAt(0, table.getColumnCount() - 1);
                ((JButton) ((Container) table.getEditorComponent()).getComponent(button)).doClick();
            }
        });
    }

    /** Waits until the preview's Finalizare button has turned into the PDF export of the saved document. */
    static void awaitFinalized(final JDialog viewer) throws Exception {
        // A showing "Exporta ca PDF" button marks the document as saved; an error dialog on the
        // way fails the test at once.
        Gui.until("the document saved", new Callable<Boolean>() {
            public Boolean call() {
                noErrorDialog();
                for (JButton b : Gui.all(viewer.getContentPane(), JButton.class))
                    if ("Exporta ca PDF".equals(b.getText()) && b.isShowing()) return true;
                return false;
            }
        });
    }

    /**
     * Scans every showing JDialog for a JRViewerPlus inside it and returns the last one found.
     * Exceptions from the wait become an AssertionError, so the method declares none.
     */
    static JDialog preview() {
        final JDialog[] found = new JDialog[1];
        try {
            Gui.until("the preview", new Callable<Boolean>() {
                public Boolean call() {
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing() && !Gui.all((JDialog) w, JRViewerPlus.class).isEmpty()) found[0] = (JDialog) w;
                    return found[0] != null;
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found[0];
    }

    /**
     * Previzualizare, Finalizare (answering the messages on the way), then "Exporta ca PDF" into a
     * file of the run folder, checked, and Iesire.
     */
    static void finalizeAndSavePdf(JDialogFacturaNormala d, String table) throws Exception {
        finalizeAndSavePdf(d, previewOf(d, table), table);
    }

    /** Presses Previzualizare and returns the preview window. */
    static JDialog previewOf(JDialogFacturaNormala d, String table) throws Exception {
        // Counted before the click, because only the first document of its table shows the hint.
        // The table name is inserted into the SQL as given.
        boolean first = DBAccess.queryInt("select count(*) from " + table, null) == 0;
        Gui.click(d.getContentPane(), "Previzualizare");
        JDialog viewer = preview();
        if (first) answer("Ok"); // the hint about the print layouts, at the first document of its kind
        return viewer;
    }

    /** Finalizare, PDF and Iesire in a preview already open; returns the PDF. */
    static File finalizeAndSavePdf(final JDialogFacturaNormala d, final JDialog viewer, String table) throws Exception {
        // Invoices and avize confirm the save with a message containing "salvat".
        Gui.click(viewer.getContentPane(), "Finalizare");
        if (!table.equals("proforme")) { // a saved proforma only turns its button into the PDF export
            String saved = answer("Ok");
            assertTrue(saved, saved.contains("salvat"));
        }
        awaitFinalized(viewer);
        Gui.click(viewer.getContentPane(), "Exporta ca PDF");
        // The name comes from System.nanoTime in the working folder and is made absolute, so each
        // export gets its own file.
        final File pdf = new File("sales-" + System.nanoTime() + ".pdf").getAbsoluteFile();
        Gui.choose(pdf);
        assertEquals("Fisierul a fost salvat cu succes", answer("Ok"));
        // The file must be over 1000 bytes, so an empty or near-empty export fails.
        assertTrue(pdf.getPath(), pdf.length() > 1000);
        Gui.click(viewer.getContentPane(), "Iesire");
        // Iesire must close both the preview and the document window before the method returns.
        Gui.until("the document window closed", new Callable<Boolean>() {
            public Boolean call() {
                return !d.isShowing() && !viewer.isShowing();
            }
        });
        return pdf;
    }

    /** Answers the next message box with this button and waits until it has closed; returns its message. */
    static String answer(String button) throws Exception {
        // Arrays let the inner classes pass back the box and its message.
        final JDialog[] box = new JDialog[1];
        final String[] message = new String[1];
        Gui.until("a message box", new Callable<Boolean>() {
            public Boolean call() {
                noErrorDialog();
                // Any modal dialog holding a JOptionPane counts; when there are several, the last
                // one seen is answered.
                for (JDialog m : Gui.modalDialogs())
                    for (JOptionPane p : Gui.all(m.getContentPane(), JOptionPane.class)) {
                        box[0] = m;
                        message[0] = String.valueOf(p.getMessage());
                    }
                return box[0] != null;
            }
        });
        // The button is found by its text inside the box.
        Gui.click(box[0].getContentPane(), button);
        // Waits for the box to close, so the next answer() cannot find it again.
        Gui.until("the message box closed", new Callable<Boolean>() {
            public Boolean call() {
                return !box[0].isShowing();
            }
        });
        return message[0];
    }

    /** Fails with its text when the program shows its error dialog (an exception). */
    static void noErrorDialog() {
        // Called inside wait conditions, so the program's exception surfaces at once, with the
        // text of the dialog's first text area, instead of as a timeout.
        for (Window w : Window.getWindows())
            if (w instanceof JDialogError && w.isShowing())
                throw new AssertionError(Gui.all((JDialogError) w, javax.swing.JTextArea.class).get(0).getText());
    }

    /**
     * Returns the first column of the first row as a string, or null when there is no row;
     * count(*) gives "2", and decimals come back as the driver's text, such as "19.2". The result
     * set is closed even when reading fails.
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
