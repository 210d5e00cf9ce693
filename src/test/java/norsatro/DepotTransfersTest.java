/*
 * Drives the program's depot-to-depot and depot-to-shop transfer dialogs through its menus with
 * the Gui helpers and the helpers of StockDocumentsTest, then checks the results by stock amounts
 * and SQL on the company database. The class setup starts the depot edition, sets the frame those
 * shared helpers use and creates a second depot whose id the tests share. Each test reads stock
 * before acting and asserts only the difference, and the last test adds stock only when there is
 * none, so the tests hold whatever stock earlier tests have left.
 */
package norsatro;

import static norsatro.Gui.field;
import static norsatro.StockDocumentsTest.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JTextField;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import norsatro.db.beans.Articol;
import norsatro.db.beans.ModificarePret;
import norsatro.frames.JDialogBonTransfer;
import norsatro.frames.JDialogTransferDepozitMagazin;
import norsatro.jasper.JRViewerPlus;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 4 and 5, in the depot edition (5): the depot-to-depot transfer note (Bon transfer), and the depot-to-shop transfer,
 * an aviz out of the depot and a NIR into the shop.
 */
public class DepotTransfersTest {
    /**
     * Id of "Depozit 2" as gestiune returned it, set once in start; the dialogs choose that depot
     * by its name, while the stock checks and the expected transaction text use this id.
     */
    static int DEPOZIT2;

    /**
     * The frame is stored in StockDocumentsTest first, because the helpers imported from there
     * work on that frame.
     */
    @BeforeClass public static void start() throws Exception {
        StockDocumentsTest.frame = TestCompany.start("5");
        noProductCodes();
        DEPOZIT2 = gestiune("Depozit 2", 2);
    }

    /**
     * 3 pens at the lot's purchase price of 1.5 give the 4.50 total that the printed voucher is
     * checked for.
     */
    @Test public void bonTransferMovesGoodsOutOfOneDepotIntoTheOther() throws Exception {
        nir(DEPOZIT, "FF BT1", new String[][] {{"Pix albastru", "5", "1.5", null}});
        BigDecimal from = stoc(DEPOZIT, PIX), to = stoc(DEPOZIT2, PIX);
        JDialogBonTransfer d = open();
        set(d, "cantitateField", "3");
        add(d, "articole");
        // The note's number is read before finalizing, because the transactions are looked up by
        // it afterwards.
        String numar = ((JTextField) field(d, "numarField")).getText();
        Gui.click(d.getContentPane(), "Spre finalizare");
        JDialog viewer = preview();
        // the voucher printed twice on its page (model 4), each with its total
        assertEquals(2, text(viewer).split("Total: 4.50", -1).length - 1);
        finalizeAndSavePdf(viewer);
        Gui.awaitClosed(JDialogBonTransfer.class);
        assertEquals(from.subtract(new BigDecimal(3)), stoc(DEPOZIT, PIX));
        assertEquals(to.add(new BigDecimal(3)), stoc(DEPOZIT2, PIX));
        // two transactions, out of the source depot and into the destination, of the lot at its purchase price
        assertEquals("I " + DEPOZIT2 + " 1.5,O " + DEPOZIT + " 1.5", one("select group_concat(x) from (select t.tip_operatie || ' ' || "
                + "case t.tip_operatie when 'O' then t.predator_gestiune_id else t.primitor_gestiune_id end || ' ' || r.pret_intrare as x "
                + "from tranzactii t join serii s on s.serie_id = t.serie_id join tranzactii_detalii d on d.tranzactie_id = t.tranzactie_id "
                + "join tranzactii_detalii_reale r on r.tranzactie_detaliu_id = d.tranzactie_detaliu_id "
                + "where t.tip_doc = 'BT' and s.serie = 'TBT' and t.nr_doc = ? order by t.tip_operatie)", numar));
    }

    @Test public void bonTransferRefusesMoreThanTheSourceDepotHolds() throws Exception {
        nir(DEPOZIT, "FF BT2", new String[][] {{"Pix albastru", "2", "1.5", null}});
        BigDecimal stoc = stoc(DEPOZIT, PIX);
        JDialogBonTransfer d = open();
        set(d, "cantitateField", stoc.add(BigDecimal.ONE).toPlainString());
        Gui.click(d.getContentPane(), "Adauga");
        assertEquals("Cantitatea de pe stoc este mai mica decat cantitatea introdusa!", Gui.answer("Ok"));
        // no line, and the quantity offered is the stock
        final JTextField cantitate = (JTextField) field(d, "cantitateField");
        final String offered = stoc.toPlainString();
        // The offered quantity is written later on the event thread, so the test polls for it
        // instead of reading it once.
        Gui.until("the stock offered", new Callable<Boolean>() {
            public Boolean call() {
                return offered.equals(cantitate.getText());
            }
        });
        // The dialog's list of lines must stay empty after the refusal.
        assertEquals(0, ((List<?>) field(d, "articole")).size());
        close(d);
    }

    @Test public void depotToShopTransferMovesTheGoodsByAnAvizAndANirAtTheShopSalePrice() throws Exception {
        nir(DEPOZIT, "FF DM1", new String[][] {{"Pix albastru", "5", "1", null}});
        BigDecimal from = stoc(DEPOZIT, PIX), to = stoc(MAGAZIN, PIX);
        Gui.menu(frame.getJMenuBar(), "Intrari", "Transfer produse", "Depozit - Magazin");
        JDialogTransferDepozitMagazin d = Gui.await(JDialogTransferDepozitMagazin.class);
        choose(d, "acGestiuneDepozit", "Depozit");
        choose(d, "acGestiuneMagazin", "Magazin");
        choose(d, "acProduse", "Pix albastru");
        // the purchase price comes from the depot's lot; the shop's sale price is typed
        set(d, "fieldPretVanzare", "3");
        set(d, "fieldCantitate", "2");
        set(d, "fieldCantDoc", "2");
        add(d, "articole", "butonAdauga");
        // Both document numbers are read before issuing, because the queries below use them to
        // find the aviz, the NIR and the link between them.
        String aviz = ((JTextField) field(d, "fieldNumarAviz")).getText(), nr = ((JTextField) field(d, "fieldNumarNir")).getText();
        issueTransfer(d);
        assertEquals(from.subtract(new BigDecimal(2)), stoc(DEPOZIT, PIX));
        assertEquals(to.add(new BigDecimal(2)), stoc(MAGAZIN, PIX));
        // the aviz at the purchase price (2 x 1.00 + 20% VAT) to the company itself (no contact person: '', not NULL),
        // the NIR's lot at the sale price, the two linked
        assertEquals("2.0 0.4 2.4 []", one("select valoare || ' ' || valoare_tva || ' ' || valoare_totala || ' [' || client_pers_contact || ']' "
                + "from avize where numar = ?", aviz));
        assertEquals("1.0 3.0", one("select r.pret_intrare || ' ' || r.pret_cu_adaos from tranzactii t "
                + "join tranzactii_detalii d on d.tranzactie_id = t.tranzactie_id join tranzactii_detalii_reale r on r.tranzactie_detaliu_id = d.tranzactie_detaliu_id "
                + "where t.tip_doc = 'NIR' and t.nr_doc = ? and t.primitor_gestiune_id = ?", nr, MAGAZIN));
        assertEquals("1", one("select count(*) from transfer_aviz_nir l join avize a on a.aviz_id = l.aviz_id join tranzactii t on t.tranzactie_id = l.tranzactie_id "
                + "where a.numar = ? and t.nr_doc = ?", aviz, nr));
    }

    @Test public void depotToShopTransferAtANewSalePriceRecordsThePriceChangeOverTheShopPrice() throws Exception {
        // stock in the depot (at the bon transfer tests' price) and in the shop
        if (stoc(DEPOZIT, PIX).signum() == 0) nir(DEPOZIT, "FF DM2", new String[][] {{"Pix albastru", "5", "1.5", null}});
        if (stoc(MAGAZIN, PIX).signum() == 0) nir(MAGAZIN, "FF DM2 M", new String[][] {{"Pix albastru", "1", "1", "3"}});
        BigDecimal shop = Common.getPretArticolInGestiune("" + PIX, "Magazin");
        Gui.menu(frame.getJMenuBar(), "Intrari", "Transfer produse", "Depozit - Magazin");
        JDialogTransferDepozitMagazin d = Gui.await(JDialogTransferDepozitMagazin.class);
        choose(d, "acGestiuneDepozit", "Depozit");
        choose(d, "acGestiuneMagazin", "Magazin");
        choose(d, "acProduse", "Pix albastru");
        // The new price is one above the shop's price, at two decimals, e.g. 3.00 gives "4.00".
        String price = shop.add(BigDecimal.ONE).setScale(2).toPlainString();
        set(d, "fieldPretVanzare", price);
        set(d, "fieldCantitate", "1");
        set(d, "fieldCantDoc", "1");
        // The dialog's own list is held, so the polling below sees the line as soon as it is
        // added.
        final List<?> lines = (List<?>) field(d, "articole");
        Gui.click(d.getContentPane(), "Adauga");
        // The extra argument given to this helper is the start of the price-change question that
        // comes up before the line is added.
        until("the line added after the price question", new Callable<Boolean>() {
            public Boolean call() {
                return lines.size() == 1;
            }
        }, "Ati modificat pretul de vanzare");
        // the change is the new price over the shop's, e.g. 4.00 over 3.00 gives 33.33%
        ModificarePret change = ((Articol) lines.get(0)).getModificarePret();
        // Expected percentage: new price x 100 / shop price, rounded half-up to 2 places, minus
        // 100; 4.00 x 100 / 3.00 = 133.33, which gives 33.33.
        assertEquals(new BigDecimal(price).multiply(new BigDecimal(100)).divide(shop, 2, java.math.RoundingMode.HALF_UP)
                .subtract(new BigDecimal(100)), change.getProcent());
        close(d);
    }

    /** The texts of the preview's print, one a line. */
    static String text(JDialog viewer) throws Exception {
        // Walks every page of the print held by the first JRViewerPlus in the viewer and collects
        // the text of each JRPrintText element that sits directly on a page.
        StringBuilder s = new StringBuilder();
        for (Object page : ((JasperPrint) field(Gui.all(viewer, JRViewerPlus.class).get(0), "jasperPrint")).getPages())
            for (Object e : ((JRPrintPage) page).getElements())
                if (e instanceof JRPrintText) s.append(((JRPrintText) e).getText()).append('\n');
        return s.toString();
    }

    /** Intrari > Transfer produse > Bon transfer: from Depozit to Depozit 2, Pix albastru chosen. */
    static JDialogBonTransfer open() throws Exception {
        // Opens the note dialog and fills in the same source depot, destination depot and product
        // for each Bon transfer test.
        Gui.menu(frame.getJMenuBar(), "Intrari", "Transfer produse", "Bon transfer (Depozit - Depozit)");
        JDialogBonTransfer d = Gui.await(JDialogBonTransfer.class);
        choose(d, "gestiunePredField", "Depozit");
        choose(d, "gestiunePrimField", "Depozit 2");
        choose(d, "produsField", "Pix albastru");
        return d;
    }
}
