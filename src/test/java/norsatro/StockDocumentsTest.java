/*
 * Drives the program's purchase and stock dialogs through Swing, then checks the database rows,
 * the stock totals and the exported PDFs. Each test opens a dialog from the main window's menus
 * and fills it through the helpers at the bottom: choose for suggesters, set for text fields and
 * add for lines. It then calls issue or issueTransfer, which open the report preview, press
 * Finalizare, export a PDF and wait for the window to close. UI work runs on the event thread
 * through edt, and until polls for a state while answering notices and expected questions and
 * recording them in seen. All tests share one database and the frame built in start, so most
 * compare stock with a value read just before they act.
 */
package norsatro;

import static norsatro.Gui.edt;
import static norsatro.Gui.field;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.ProcesVerbalPredarePrimire;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereAchizitii;
import norsatro.frames.JDialogAdaugaAngajat;
import norsatro.frames.JDialogAlegeBC;
import norsatro.frames.JDialogBonConsum;
import norsatro.frames.JDialogBonRestituire;
import norsatro.frames.JDialogCreareBazaNir;
import norsatro.frames.JDialogEditArticolInventar;
import norsatro.frames.JDialogEditareArticolBC;
import norsatro.frames.JDialogEditareArticolNir;
import norsatro.frames.JDialogEditareArticolModificarePret;
import norsatro.frames.JDialogEditareProcentModificarePret;
import norsatro.frames.JDialogFacturaAchizitie;
import norsatro.frames.JDialogInventar;
import norsatro.frames.JDialogModificarePret;
import norsatro.frames.JDialogNIR;
import norsatro.frames.JDialogNomenclatorAngajati;
import norsatro.frames.JDialogTransferMagazinMagazin;
import norsatro.frames.JDialogTransferObiecteInventar;
import norsatro.frames.MainJFrame;
import norsatro.frames.reports.JDialogRaportStocPret;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.JPanelBusyTable;
import norsatro.swingutils.PMJPanel;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 1-3, 6, 7, 14, 15, 26-28, B21, B22: the purchase and stock documents, each entered from the main window of the
 * test company, finalized in its preview and exported as PDF; the rows and the stock they move. Its edition (4) hides the
 * depot transfers (jobs 4, 5); the Bon Restituire (72), in no menu, is opened by its item, as its handler does.
 */
public class StockDocumentsTest {
    /**
     * Database ids of the test company's gestiuni (OBIECTE_INVENTAR to DEPOZIT) and products (PIX,
     * CAIET), passed to stoc and name as gestiune_id and articol_id; the query checks below also
     * spell DEPOZIT as the 4 in "O 4 ..." and "R -1 4 ...".
     */
    static final int OBIECTE_INVENTAR = 1, IN_FOLOSINTA = 2, MAGAZIN = 3, DEPOZIT = 4, PIX = 1, CAIET = 2;
    /**
     * Id of the second shop, looked up or created in start so it stays the same on reruns against
     * the same database; only the shop-to-shop transfer uses it.
     */
    static int MAGAZIN2;
    /**
     * Texts of the message boxes answered by until, shared by every test; callers clear it just
     * before a step whose confirmation they wait for, so a message from an earlier step cannot
     * satisfy awaitSaved or a later check.
     */
    static final List<String> seen = new ArrayList<String>();
    static MainJFrame frame;
    /**
     * PDF of the last NIR issued by nir; every call overwrites it, so a test reads it right after
     * its own NIR.
     */
    static File nirPdf;

    /**
     * Runs once before the tests: the main window, product codes switched off, a second shop and
     * the employee Ion Consum; each insert is preceded by a lookup, so a rerun on an existing
     * database adds no duplicates.
     */
    @BeforeClass public static void start() throws Exception {
        frame = TestCompany.start();
        noProductCodes();
        // a second shop, for the shop-to-shop transfer
        MAGAZIN2 = gestiune("Magazin 2", 1);
        // an employee, to receive the Bon Consum
        if (one("select angajat_id from angajati where nume = 'Ion Consum'") == null)
            DBAccess.fetchUidWithParams("insert into angajati (nume, cnp, functie) values ('Ion Consum', '', '')", new Object[0]);
    }

    @Test public void nirBringsAnExistingAndANewProductIntoTheShopAndTheStockShowsThem() throws Exception {
        // Stock before the NIR, since earlier tests may already have moved Pix into the shop; the
        // check is on the difference.
        BigDecimal pix = stoc(MAGAZIN, PIX);
        // purchase prices no other test uses, so the report shows these lots apart; the new product's sale price from its markup
        String nr = nir(MAGAZIN, "FF NIR1", new String[][] {{"Pix albastru", "10", "1.25", "3"}, {"Marker rosu", "4", "2.5", "60%", "buc"}});
        // BigDecimal.equals compares the scale too; stoc returns scale 2, and pix (scale 2) plus
        // 10 (scale 0) keeps scale 2, so 5.00 + 10 gives 15.00, which matches.
        assertEquals(pix.add(new BigDecimal(10)), stoc(MAGAZIN, PIX));
        // the new product is in the catalogue once, with the NIR's quantity in stock
        int marker = Integer.parseInt(one("select max(articol_id) from articole where denumire = 'Marker rosu' having count(*) = 1"));
        // The new product had no stock before, so its stock is just the NIR's 4, at the scale 2
        // that stoc returns.
        assertEquals(new BigDecimal(4).setScale(2), stoc(MAGAZIN, marker));
        // The invoice number FF NIR1 together with the NIR number picks out this test's
        // transaction.
        int id = Integer.parseInt(one("select tranzactie_id from tranzactii where tip_doc = 'NIR' and nr_doc = ? and numar_factura = 'FF NIR1'", nr));
        // purchase 1.25, sale 3 with 20% VAT: 2.50 without VAT, a markup of 100%
        assertEquals("1.25 3.0 100.0", one("select r.pret_intrare || ' ' || r.pret_cu_adaos || ' ' || r.adaos_procent from tranzactii_detalii d "
                + "join tranzactii_detalii_reale r on r.tranzactie_detaliu_id = d.tranzactie_detaliu_id where d.tranzactie_id = ? and d.articol_id = ?", id, PIX));
        // Text of the first page of the PDF the NIR's preview exported; it is also the assertion's
        // message, shown when a name is missing.
        String printed = new PdfTextExtractor(new PdfReader(nirPdf.getPath())).getTextFromPage(1);
        assertTrue(printed, printed.contains("Pix albastru") && printed.contains("Marker rosu"));
        // Rapoarte > Stocuri > Preturi on the shop lists the received lots: 2.50 with 60% and the standard 24% VAT sells at 4.96
        assertStockReportShows("Magazin", "Pix albastru 10.00 1.25 3.00", "Marker rosu 4.00 2.50 4.96");
    }

    /** A NIR line whose quantity is edited with a decimal comma, copied into the quantity per documents, is saved with it. */
    @Test public void nirLineEditedWithADecimalCommaIsSaved() throws Exception {
        // Stock before, compared after as a difference; the line starts at 2 and is edited to 2,5,
        // so the expected rise is 2.5.
        BigDecimal pix = stoc(MAGAZIN, PIX);
        Gui.menu(frame.getJMenuBar(), "Intrari", "NIR");
        JDialogNIR d = Gui.await(JDialogNIR.class);
        // The gestiune is chosen by its name, read from the database for the MAGAZIN id.
        choose(d, "gestiunePanel", name("gestiuni", "gestiune_id", MAGAZIN));
        choose(d, "acFurnizor", "SC Furnizor de Test SRL");
        ((SBACPanel) field(d, "facturaSeriePanel")).setText("FF NIR2");
        choose(d, "acProdus", "Pix albastru");
        set(d, "cantitateField", "2");
        set(d, "cantitateDocField", "2");
        set(d, "priceField", "1.25");
        set(d, "fieldPretCuAdaos", "3");
        // Adds the line and waits until the dialog's "articole" list has grown.
        add(d, "articole");
        // Row 0 is the line just added; its "modifica" button opens the line's editor.
        cellButton((JTable) field(d, "articlesTable"), 0, "modifica");
        final JDialogEditareArticolNir line = Gui.await(JDialogEditareArticolNir.class);
        set(line, "campCantitate", "2,5");
        // The "2,5" typed above, with a decimal comma, is what this test checks is accepted and
        // saved as 2.5.
        Gui.click(line.getContentPane(), "Modifica");
        // Waits for the editor to close; a question containing "Ati modificat pretul de vanzare"
        // may come on the way and is answered Da, while any other question or an error message
        // fails the test.
        until("the line edited", new Callable<Boolean>() {
            public Boolean call() {
                return !line.isShowing();
            }
        }, "Ati modificat pretul de vanzare");
        // Previews, finalizes and exports the NIR; the stock check below runs only after its
        // window has closed.
        issue(d, "Spre finalizare");
        assertEquals(pix.add(new BigDecimal("2.5")), stoc(MAGAZIN, PIX));
    }

    @Test public void nirStornoReturnsTheGoodsOfADepotNirToTheSupplier() throws Exception {
        // The NIR to be returned: 6 Pix at 1 and 2 Caiet at 3 into the depot, with no sale price
        // given.
        String nr = nir(DEPOZIT, "FF RET1", new String[][] {{"Pix albastru", "6", "1", null}, {"Caiet A4", "2", "3", null}});
        final int id = Integer.parseInt(one("select tranzactie_id from tranzactii where tip_doc = 'NIR' and nr_doc = ? and numar_factura = 'FF RET1'", nr));
        // Stock read after that NIR, so the storno must take off exactly its quantities, 6 and 2.
        BigDecimal pix = stoc(DEPOZIT, PIX), caiet = stoc(DEPOZIT, CAIET);
        Gui.menu(frame.getJMenuBar(), "Iesiri", "NIR storno");
        final JDialogCreareBazaNir baza = Gui.await(JDialogCreareBazaNir.class);
        // The chooser's results table; each model row carries the transaction id the loop below
        // compares with the NIR's.
        final SBAbstractTableModel model = (SBAbstractTableModel) ((JTable) field(baza, "tblResults")).getModel();
        final boolean[] checked = new boolean[1];
        // Polls until the list has loaded and this NIR's row is found; the model is read and
        // changed on the event thread, as a Swing table model needs.
        Gui.until("the NIR listed and checked", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                edt(new Callable<Object>() {
                    public Object call() {
                        // While the model is still loading the loop ends at once, and the next
                        // poll tries again.
                        for (int i = 0; !model.isBusyLoading() && i < model.getRowCount(); i++)
                            if (model.getId(i) == id) {
                                // Setting true in column 6 marks the row for the storno, as
                                // ticking its box does.
                                model.setValueAt(true, i, 6);
                                checked[0] = true;
                            }
                        return null;
                    }
                });
                return checked[0];
            }
        });
        // Builds a storno NIR from the checked document.
        Gui.click(baza.getContentPane(), "Storneaza");
        final JDialogNIR d = Gui.await(JDialogNIR.class);
        final List<?> articole = (List<?>) field(d, "articole");
        // The storno copies the original's two lines; the invoice field is set only once they have
        // loaded.
        Gui.until("the NIR's lines loaded", new Callable<Boolean>() {
            public Boolean call() {
                return articole.size() == 2;
            }
        });
        ((SBACPanel) field(d, "facturaSeriePanel")).setText("FF RET1 S");
        issue(d, "Spre finalizare");
        // Both lines leave the depot: 6 Pix and 2 Caiet fewer than before the storno.
        assertEquals(pix.subtract(new BigDecimal(6)), stoc(DEPOZIT, PIX));
        assertEquals(caiet.subtract(new BigDecimal(2)), stoc(DEPOZIT, CAIET));
        // The storno is a NIR with tip_operatie Z whose tranzactie_stornata_id points at the
        // original NIR's transaction.
        assertEquals("Z " + id, one("select tip_operatie || ' ' || tranzactie_stornata_id from tranzactii where tip_doc = 'NIR' and numar_factura = 'FF RET1 S'"));
    }

    @Test public void supplierInvoicePaidAtOnceIsSavedWithItsVatAndPaymentAndPrinted() throws Exception {
        // One payment of 120, the full total of 100 plus 20% VAT.
        File pdf = supplierInvoice("Factura furnizor", "FF 501", "100", "120");
        // Worked: 100 at 20% gives VAT 20 and a total of 120; the leading n is the tip_document
        // this menu item stores, and the last value is the test supplier's furnizor_id.
        assertEquals("n 100.0 20.0 120.0 1", one("select tip_document || ' ' || valoare || ' ' || valoare_tva || ' ' || valoare_totala || ' ' || furnizor_id "
                + "from documente_achizitii where serie_numar = 'FF 501'"));
        // the payment's date stored as ISO, printed in the Data column of its row of the payments
        Date azi = new Date();
        // The payment is joined to the invoice through incasari_facturi; its date is compared with
        // today's date in ISO form, so the test must not run across midnight.
        assertEquals(Common.isoDateFormat.format(azi) + " 120.0", one("select i.data_incasare || ' ' || i.valoare from incasari i join incasari_facturi f "
                + "on f.incasare_id = i.incasare_id join documente_achizitii d on d.document_achizitie_id = f.document_achizitie_id where d.serie_numar = 'FF 501'"));
        String printed = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        // The PDF shows the same date in the display format, followed by the payment kind.
        assertTrue(printed, printed.contains(Common.dateFormat.format(azi) + " Ordin plata"));
    }

    @Test public void supplierInvoiceStornoIsSavedNegative() throws Exception {
        // No amount after the total, so supplierInvoice leaves out the payment fields.
        supplierInvoice("Factura storno furnizor", "FS 502", "-50");
        // The storno item stores tip_document s and negative amounts: -50 at 20% gives VAT -10 and
        // a total of -60.
        assertEquals("s -50.0 -10.0 -60.0", one("select tip_document || ' ' || valoare || ' ' || valoare_tva || ' ' || valoare_totala "
                + "from documente_achizitii where serie_numar = 'FS 502'"));
    }

    @Test public void supplierInvoiceWithSddProductsShowsAndSavesTheirTotals() throws Exception {
        // Filled by hand rather than through supplierInvoice, since it needs other VAT rates and
        // the SDD box.
        Gui.menu(frame.getJMenuBar(), "Intrari", "Factura furnizor");
        final JDialogFacturaAchizitie d = Gui.await(JDialogFacturaAchizitie.class);
        // choose types the supplier, waits for it among the suggestions and picks it.
        choose(d, "acFurnizor", "SC Furnizor de Test SRL");
        set(d, "campNumarFactura", "FF SDD1");
        // The rate and box changes run in one event-thread call, so the visibility check between
        // the two clicks sees the panel the reverse-charge box shows.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                // 5: "Taxare inversa"; its box shows the reverse-charge totals, and is cleared again
                JComboBox<?> cote = (JComboBox<?>) field(d, "comboCotaTva");
                for (int i = 0; i < cote.getItemCount(); i++)
                    if (((CotaTva) cote.getItemAt(i)).getTvaId() == 5) cote.setSelectedIndex(i);
                ((JCheckBox) field(d, "taxareInversaCheckBox")).doClick();
                assertTrue(((Component) field(d, "panelTvaDeductibil")).isVisible());
                ((JCheckBox) field(d, "taxareInversaCheckBox")).doClick();
                // 3: "Scutit cu drept de deducere", a 0% rate that offers the SDD/SFDD products
                for (int i = 0; i < cote.getItemCount(); i++)
                    if (((CotaTva) cote.getItemAt(i)).getTvaId() == 3) cote.setSelectedIndex(i);
                return null;
            }
        });
        set(d, "campTotalFaraTva", "100");
        // the VAT field, focused next and emptied of its 0.00, left as a click elsewhere leaves it
        leave((Component) field(d, "campTotalTva"));
        // Ticking SDD once the totals are in makes the dialog show the SDD totals, filled from the
        // total without VAT.
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JCheckBox) field(d, "checkSDD")).doClick();
                return null;
            }
        });
        assertTrue(((Component) field(d, "sddTotalsPanel")).isVisible());
        // The 100 typed earlier reappears with two decimals in the SDD total.
        assertEquals("100.00", ((JTextField) field(d, "campTotalFaraTvaSDD")).getText());
        // Previzualizare factura is this dialog's button to its preview.
        issue(d, "Previzualizare factura");
        // The SDD total is saved on the invoice's detail row.
        assertEquals("100.0", one("select dd.total_f_tva_SDD from documente_achizitii_detalii dd join documente_achizitii d "
                + "on d.document_achizitie_id = dd.document_achizitie_id where d.serie_numar = 'FF SDD1'"));
    }

    @Test public void shopToShopTransferMovesTheGoodsByAnAvizAndANir() throws Exception {
        // Puts 5 Pix into the first shop, so there is stock to move whatever earlier tests left
        // there.
        nir(MAGAZIN, "FF MM1", new String[][] {{"Pix albastru", "5", "1", "3"}});
        // Both stocks read before the transfer; each is checked as a change of 2.
        BigDecimal from = stoc(MAGAZIN, PIX), to = stoc(MAGAZIN2, PIX);
        Gui.menu(frame.getJMenuBar(), "Intrari", "Transfer produse", "Magazin - Magazin");
        JDialogTransferMagazinMagazin d = Gui.await(JDialogTransferMagazinMagazin.class);
        choose(d, "sourceStoreField", "Magazin");
        choose(d, "destStoreField", "Magazin 2");
        choose(d, "productField", "Pix albastru");
        set(d, "quantityField", "2");
        set(d, "docQuantityField", "2");
        // add waits for the line, or lines, one per lot, in "articles".
        add(d, "articles");
        // The aviz number is read while the window is still open; it finds the link row
        // afterwards.
        String aviz = ((JTextField) field(d, "avizNumberField")).getText();
        // Finalizing the aviz also makes and saves the receiving shop's NIR.
        issueTransfer(d);
        assertEquals(from.subtract(new BigDecimal(2)), stoc(MAGAZIN, PIX));
        assertEquals(to.add(new BigDecimal(2)), stoc(MAGAZIN2, PIX));
        // Exactly one link row ties this aviz to a NIR.
        assertEquals("1", one("select count(*) from transfer_aviz_nir l join avize a on a.aviz_id = l.aviz_id where a.numar = ?", aviz));
    }

    @Test public void pvPredarePrimireHandsObjectsInUseToAnEmployeeAddedFromIt() throws Exception {
        // objects bought into "Obiecte inventar" by a NIR, which also gives them into use by its Bon Consum
        BigDecimal stored = stoc(OBIECTE_INVENTAR, CAIET), inUse = stoc(IN_FOLOSINTA, CAIET);
        // Into OBIECTE_INVENTAR with the default Bon Consum, so the 3 go straight on into use.
        nir(OBIECTE_INVENTAR, "FF OB1", new String[][] {{"Caiet A4", "3", "2", null}});
        // Net zero in the store: 3 in by the NIR and 3 out by its Bon Consum.
        assertEquals(stored, stoc(OBIECTE_INVENTAR, CAIET));
        assertEquals(inUse.add(new BigDecimal(3)), stoc(IN_FOLOSINTA, CAIET));

        // The item's text carries HTML and is matched exactly as the menu holds it.
        Gui.menu(frame.getJMenuBar(), "Intrari", "Transfer produse", "<html>Proces Verbal Predare Primire <font color = 'gray'>(Obiecte inventar)</font></html>");
        final JDialogTransferObiecteInventar d = Gui.await(JDialogTransferObiecteInventar.class);
        // A fresh name on every run, so the employee and his gestiune are new and his stock starts
        // at zero.
        final String angajat = "Angajat PV " + System.nanoTime();
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JButton) field(d, "addReceiverButton")).doClick();
                return null;
            }
        });
        JDialogAdaugaAngajat nou = Gui.await(JDialogAdaugaAngajat.class);
        ((JTextField) field(nou, "nameField")).setText(angajat);
        // Adding him makes the handover dialog take him as receiver; the wait below checks the
        // suggester's text.
        Gui.click(nou.getContentPane(), "Adauga angajat");
        Gui.until("the employee chosen as receiver", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return angajat.equals(((SBACPanel) field(d, "receiverSuggester")).getText());
            }
        });
        // The handover's source is not chosen here; the assertion below finds it is the in-use
        // gestiune.
        choose(d, "productSuggester", "Caiet A4");
        set(d, "quantityField", "2");
        add(d, "articole");
        // The PDF is kept to check the printed total.
        File pdf = issue(d, "Spre finalizare");
        // The employee's gestiune, made with him, is where the objects go.
        int gestiune = Integer.parseInt(one("select gestiune_id from angajati where nume = ?", angajat));
        // Worked: in use rose by 3 through the NIR and falls by the 2 handed over, a net of +1.
        assertEquals(inUse.add(new BigDecimal(1)), stoc(IN_FOLOSINTA, CAIET));
        // The new gestiune held nothing, so it now holds just the 2, at scale 2.
        assertEquals(new BigDecimal(2).setScale(2), stoc(gestiune, CAIET));
        // stored as two transactions (out of one gestiune, into the other), read back as one document of one line
        String[] doc = one("select serie_id || ' ' || nr_doc from tranzactii where tip_doc = 'PVPP' and primitor_gestiune_id = ?", gestiune).split(" ");
        // Loads the PV by its series id and number, split from the one string the query built.
        ProcesVerbalPredarePrimire pv = ProcesVerbalPredarePrimire.load(Integer.parseInt(doc[0]), doc[1], null);
        // One printed line from the in-use gestiune to the employee, although two transactions
        // store it.
        assertEquals("Obiecte inventar in folosinta -> " + angajat + ": 1", pv.getPredator().getDenumire() + " -> " + pv.getPrimitor().getDenumire()
                + ": " + pv.getDataForPrint().length);
        // the printed total is the value of the lines
        assertTrue(new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1).contains("Total: " + pv.getTotal().toPlainString()));
    }

    /** Job 7 to an employee added in Nomenclatoare > Angajati, which gives him the gestiune the objects go to. */
    @Test public void pvPredarePrimireHandsObjectsToAnEmployeeOfTheEmployeeList() throws Exception {
        // One Caiet into OBIECTE_INVENTAR, passed on into use by the NIR's Bon Consum, so the
        // in-use gestiune has one to hand over.
        nir(OBIECTE_INVENTAR, "FF OB3", new String[][] {{"Caiet A4", "1", "2", null}});
        // Unique per run, so the count check below can only find this employee.
        final String angajat = "Angajat lista " + System.nanoTime();
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Angajati");
        final JDialogNomenclatorAngajati list = Gui.await(JDialogNomenclatorAngajati.class);
        // The list's busy panels are visible while it loads; nothing is typed until all of them
        // are hidden.
        Gui.until("the list loaded", new Callable<Boolean>() {
            public Boolean call() {
                for (JPanelBusyTable b : Gui.all(list, JPanelBusyTable.class))
                    if (b.isVisible()) return false;
                return true;
            }
        });
        set(list, "nameField", angajat);
        Gui.click(list.getContentPane(), "Adaugare angajat");
        // Polls the database, since adding gives no window to wait on.
        Gui.until("the employee added", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "1".equals(one("select count(*) from angajati where nume = ?", angajat));
            }
        });
        // Closes the list as its close box does before the next dialog opens.
        close(list);
        Gui.menu(frame.getJMenuBar(), "Intrari", "Transfer produse", "<html>Proces Verbal Predare Primire <font color = 'gray'>(Obiecte inventar)</font></html>");
        JDialogTransferObiecteInventar d = Gui.await(JDialogTransferObiecteInventar.class);
        choose(d, "receiverSuggester", angajat);
        choose(d, "productSuggester", "Caiet A4");
        set(d, "quantityField", "1");
        add(d, "articole");
        issue(d, "Spre finalizare");
        // His gestiune, looked up by his name, holds exactly the one Caiet.
        assertEquals(BigDecimal.ONE.setScale(2), stoc(Integer.parseInt(one("select gestiune_id from angajati where nume = ?", angajat)), CAIET));
    }

    @Test public void bonConsumGivesDepotGoodsToAnEmployee() throws Exception {
        // 8 Pix at 1.5 into the depot, so there is stock for the voucher.
        nir(DEPOZIT, "FF BC1", new String[][] {{"Pix albastru", "8", "1.5", null}});
        BigDecimal pix = stoc(DEPOZIT, PIX);
        // added as 1 (one lot), changed to 3 on its line: split again over the lots
        String numar = bonConsum("1", "3");
        // 3 leave the depot, the quantity finally set on the line.
        assertEquals(pix.subtract(new BigDecimal(3)), stoc(DEPOZIT, PIX));
        // Given and needed quantities both sum to 3 over all lot rows of the voucher.
        assertEquals("3.0 3.0", one("select sum(r.cantitate) || ' ' || sum(r.cantitate_conform_doc) from tranzactii t join tranzactii_detalii d on d.tranzactie_id = t.tranzactie_id "
                + "join tranzactii_detalii_reale r on r.tranzactie_detaliu_id = d.tranzactie_detaliu_id where t.tip_doc = 'BC' and t.nr_doc = ?", numar));
        // O is the giving voucher's tip_operatie, 4 the DEPOZIT id it gives from, and the name
        // comes through the employee tied to it.
        assertEquals("O 4 Ion Consum", one("select t.tip_operatie || ' ' || t.predator_gestiune_id || ' ' || a.nume from tranzactii t "
                + "join angajati a on a.angajat_id = t.angajat_id where t.tip_doc = 'BC' and t.nr_doc = ?", numar));
    }

    @Test public void bonConsumClosesOnceItsLinesAreDeletedAfterItsClosingWasDeclined() throws Exception {
        // Two Pix in the depot, so a line can be added.
        nir(DEPOZIT, "FF BC3", new String[][] {{"Pix albastru", "2", "1.5", null}});
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Bon consum");
        final JDialogBonConsum d = Gui.await(JDialogBonConsum.class);
        choose(d, "gestiuneACPanel", "Depozit");
        choose(d, "produsACPanel", "Pix albastru");
        set(d, "cantEliberataField", "1");
        set(d, "cantNecesaraField", "1");
        add(d, "articole");
        SwingUtilities.invokeLater(new Runnable() { // not waited for: it asks, modally, whether to close
            public void run() {
                d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
            }
        });
        // Declines the question; the voucher stays open with its line.
        Gui.answer("Nu");
        // The dialog's own line list, watched until the deletion empties it.
        final List<?> articole = (List<?>) field(d, "articole");
        // Row 0's delete button, pressed as a click on it does.
        cellButton((JTable) field(d, "articoleTable"), 0, "sterge");
        until("the line deleted", new Callable<Boolean>() {
            public Boolean call() {
                return articole.isEmpty();
            }
        });
        // With no lines left the close box closes the voucher, and close returns once the window
        // is hidden.
        close(d);
    }

    @Test public void bonConsumInReturnModeTakesBackWhatABonConsumGave() throws Exception {
        // 5 Pix into the depot, enough for the 2 given.
        nir(DEPOZIT, "FF BC2", new String[][] {{"Pix albastru", "5", "1.5", null}});
        // A voucher giving 2 Pix to Ion Consum, which this test takes back.
        final String given = bonConsum("2");
        // Depot stock after the giving voucher, the base of the final check.
        BigDecimal pix = stoc(DEPOZIT, PIX);
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Bon consum");
        JDialogBonConsum d = Gui.await(JDialogBonConsum.class);
        choose(d, "gestiuneACPanel", "Depozit");
        // The employee whose vouchers the chooser lists.
        choose(d, "angajatACPanel", "Ion Consum");
        // the articles table's context menu
        returnLines(d, "alegeBonMenuItem", given);
        // the first line (one per lot given) changed to return 1
        BigDecimal first = ((Articol) ((List<?>) field(d, "articole")).get(0)).getCantitate().negate();
        // The first line is set to return 1 instead of its lot's amount.
        editFirstLine(d, "1");
        issue(d, "Spre finalizare");
        // Worked: the lines return 2 in all, so after the edit the total is 2 - first + 1, the 3 -
        // first checked here; if one lot gave both, first is 2 and the depot gains 1.
        assertEquals(pix.add(new BigDecimal(3)).subtract(first), stoc(DEPOZIT, PIX));
        // The return is a BC of tip_operatie R whose tranzactie_stornata_id is the giving
        // voucher's transaction.
        assertEquals("R", one("select tip_operatie from tranzactii where tip_doc = 'BC' and tranzactie_stornata_id = "
                + "(select tranzactie_id from tranzactii where tip_doc = 'BC' and nr_doc = ?)", given));
    }

    @Test public void bonRestituireBringsBackIntoTheDepotWhatABonConsumGave() throws Exception {
        // 4 Pix into the depot for the voucher given below.
        nir(DEPOZIT, "FF BR1", new String[][] {{"Pix albastru", "4", "1.5", null}});
        final String given = bonConsum("2");
        // The voucher's series and number joined, the form the Bon Restituire keeps in
        // serie_factura.
        String bon = one("select s.serie || t.nr_doc from tranzactii t join serii s on s.serie_id = t.serie_id where t.tip_doc = 'BC' and t.nr_doc = ?", given);
        BigDecimal pix = stoc(DEPOZIT, PIX);
        // in no menu: opened by its item, as its handler does
        final JMenuItem item = (JMenuItem) field(frame, "bonRestituireItem");
        // Clicked on the event thread without waiting, so the test thread can await the dialog the
        // handler opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
        final JDialogBonRestituire d = Gui.await(JDialogBonRestituire.class);
        // Whose vouchers are listed; the next line picks where the goods go back to.
        choose(d, "employeePicker", "Ion Consum");
        choose(d, "destWarehousePicker", "Depozit");
        // Here returButton is the button to the voucher chooser.
        returnLines(d, "returButton", given);
        issue(d, "Spre finalizare Bon Restituire");
        // Both Pix given come back into the depot.
        assertEquals(pix.add(new BigDecimal(2)), stoc(DEPOZIT, PIX));
        // a BT of operation R into the depot (no predator: -1, as a NIR), naming the Bon Consum and taking back its lots
        String lines = "sum(r.cantitate) || ' ' || sum(r.cantitate * r.pret_intrare) from tranzactii t join tranzactii_detalii d on d.tranzactie_id = t.tranzactie_id "
                + "join tranzactii_detalii_reale r on r.tranzactie_detaliu_id = d.tranzactie_detaliu_id where t.tip_doc = ";
        // Worked: the quantity and the purchase value summed over the Bon Consum's lot rows must
        // equal those of the BT, so each lot comes back at its own price.
        assertEquals("R -1 4 " + one("select " + lines + "'BC' and t.nr_doc = ?", given),
                one("select t.tip_operatie || ' ' || t.predator_gestiune_id || ' ' || t.primitor_gestiune_id || ' ' || " + lines + "'BT' and t.serie_factura = ?", bon));
    }

    @Test public void bonConsumFromInventoryObjectsGivesThemIntoUseByABonConsumOb() throws Exception {
        // false leaves out the NIR's own Bon Consum, so the 4 stay in OBIECTE_INVENTAR.
        nir(OBIECTE_INVENTAR, "FF OB2", false, new String[][] {{"Pix albastru", "4", "1", null}});
        // Both read after that NIR, so the checks are on the 3 handed over.
        BigDecimal stored = stoc(OBIECTE_INVENTAR, PIX), inUse = stoc(IN_FOLOSINTA, PIX);
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Bon consum");
        JDialogBonConsum bc = Gui.await(JDialogBonConsum.class);
        // Choosing OBIECTE_INVENTAR in a Bon Consum makes the program open the handover dialog.
        choose(bc, "gestiuneACPanel", "Obiecte inventar");
        // the program sends inventory objects to their own document, the BCOB mode of the handover dialog
        final JDialogTransferObiecteInventar[] d = new JDialogTransferObiecteInventar[1];
        // Takes any showing handover dialog; a question containing "obiecte de inventar" on the
        // way is answered Da.
        until("the handover dialog in BCOB mode", new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialogTransferObiecteInventar && w.isShowing()) d[0] = (JDialogTransferObiecteInventar) w;
                return d[0] != null;
            }
        }, "obiecte de inventar");
        // In this mode the receiver is the in-use gestiune.
        choose(d[0], "receiverSuggester", "Obiecte inventar in folosinta");
        choose(d[0], "productSuggester", "Pix albastru");
        set(d[0], "quantityField", "3");
        add(d[0], "articole");
        issue(d[0], "Spre finalizare");
        // 3 leave the objects' store, and the next check finds the same 3 in use.
        assertEquals(stored.subtract(new BigDecimal(3)), stoc(OBIECTE_INVENTAR, PIX));
        assertEquals(inUse.add(new BigDecimal(3)), stoc(IN_FOLOSINTA, PIX));
    }

    @Test public void inventoryWithADifferenceBringsTheStockToTheCount() throws Exception {
        // 5 Caiet into the depot.
        nir(DEPOZIT, "FF INV1", new String[][] {{"Caiet A4", "5", "2.2", null}});
        // The booked stock the inventory should show for Caiet.
        final BigDecimal caiet = stoc(DEPOZIT, CAIET);
        Gui.menu(frame.getJMenuBar(), "Operatiuni", "Inventar");
        final JDialogInventar d = Gui.await(JDialogInventar.class);
        choose(d, "gestiune", "Depozit");
        final JRadioButton individual = (JRadioButton) field(d, "radioIndividual");
        // Switches to the individual mode only when it is not already on, since clicking it is
        // done by its label.
        if (!individual.isSelected()) Gui.click(d.getContentPane(), individual.getText());
        choose(d, "denumireProdus", "Caiet A4");
        // The booked quantity shown equals the depot's stock; the field's text is compared as a
        // number, so 7 and 7.00 both match.
        assertEquals(caiet.doubleValue(), Double.parseDouble(((JTextField) field(d, "fieldCantScriptica")).getText()), 0.001);
        set(d, "fieldCantFaptica", caiet.toPlainString());
        // The line, counted equal to the books, is added with btnAdauga.
        add(d, "articole", "btnAdauga");
        // the count corrected on its line (B21): 2 missing
        cellButton((JTable) field(d, "tableArticole"), 0, "modifica");
        // The line's editor, opened by the "modifica" button above.
        JDialogEditArticolInventar line = Gui.await(JDialogEditArticolInventar.class);
        ((JTextField) field(line, "actualQuantityField")).setText(caiet.subtract(new BigDecimal(2)).toPlainString());
        Gui.click(line.getContentPane(), "Modifica");
        // Waits for the editor to close before issuing.
        Gui.awaitClosed(JDialogEditArticolInventar.class);
        issue(d, "Spre finalizare"); // (after a question when other tests left other products in the depot)
        // Worked: with 9 booked and 7 counted, the depot ends at 7.
        assertEquals(caiet.subtract(new BigDecimal(2)), stoc(DEPOZIT, CAIET));
    }

    @Test public void inventoryFindsAnInvoiceOfItsDayNotYetTakenFromTheGestiune() throws Exception {
        // An invoice dated the period's last day, issued from the depot and with no stock
        // transaction: the case the inventory looks for.
        DBAccess.fetchUidWithParams("insert into facturi (serie_id, serie, numar, data_emiterii) values (0, 'INV', '1', '2019-06-03')", new Object[0]);
        // The id the new invoice got, used for its article row and for the cleanup.
        int id = Common.getLastInsertId();
        try {
            DBAccess.fetchUidWithParams("insert into facturi_articole (factura_id, gestiune_predatoare) values (?, 'Depozit')", new Object[] {id});
            // The period runs up to the invoice's day, and the gestiune is given by name.
            assertTrue(Inventar.hasUnrecordedFacturi(Common.isoDateFormat.parse("2019-06-01"), Common.isoDateFormat.parse("2019-06-03"), "Depozit"));
        } finally {
            // Both rows are removed whatever the check gives, so no later inventory on the depot
            // meets them.
            DBAccess.fetchUidWithParams("delete from facturi_articole where factura_id = ?", new Object[] {id});
            DBAccess.fetchUidWithParams("delete from facturi where factura_id = ?", new Object[] {id});
        }
    }

    @Test public void priceChangeRaisesTheSalePriceOfTheShopStock() throws Exception {
        // a shop of its own, so that no other test meets the new price
        int magazin = gestiune("Magazin PVMP", 1);
        // 4 Caiet at 2.5 selling at 6, the price the change starts from.
        nir(magazin, "FF MP1", new String[][] {{"Caiet A4", "4", "2.5", "6"}});
        Gui.menu(frame.getJMenuBar(), "Operatiuni", "Modificare Pret");
        JDialogModificarePret d = Gui.await(JDialogModificarePret.class);
        choose(d, "gestiuneSuggester", "Magazin PVMP");
        JRadioButton individual = (JRadioButton) field(d, "individualRadio");
        // Switches to the individual mode only when it is not already on.
        if (!individual.isSelected()) Gui.click(d.getContentPane(), individual.getText());
        // a new price typed before a product is chosen: no current price to work a markup from, and no error
        final JTextField pretNou = (JTextField) field(d, "pretNouField");
        edt(new Callable<Object>() {
            public Object call() {
                pretNou.setText("7");
                for (KeyListener k : pretNou.getKeyListeners())
                    k.keyReleased(new KeyEvent(pretNou, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_7, '7'));
                return null;
            }
        });
        choose(d, "produsSuggester", "Caiet A4");
        // Quantity and current price of the chosen product in this shop, as the NIR left them.
        assertEquals("4.0 6.0", ((JTextField) field(d, "cantitateField")).getText() + " " + ((JTextField) field(d, "pretCurentField")).getText());
        set(d, "pretNouField", "7");
        // The new price 7 added as a line with addIndividualButton.
        add(d, "articole", "addIndividualButton");
        // "Sterge toate articolele", its question closed by its close box instead of answered: the line stays
        final JMenuItem stergeToate = (JMenuItem) field(d, "stergeToateItem");
        // Clicked later on the event thread, since its question is modal and would hold the call.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                stergeToate.doClick();
            }
        });
        final JDialog[] question = new JDialog[1];
        // The question is any modal dialog holding a JOptionPane.
        Gui.until("the question to delete every line", new Callable<Boolean>() {
            public Boolean call() {
                for (JDialog m : Gui.modalDialogs())
                    if (!Gui.all(m.getContentPane(), JOptionPane.class).isEmpty()) question[0] = m;
                return question[0] != null;
            }
        });
        // Closed as its close box does, answering neither choice.
        close(question[0]);
        // An empty call on the event thread returns only after what the closed question queued has
        // run, so the list is read after it.
        edt(new Callable<Object>() {
            public Object call() {
                return null;
            }
        });
        assertEquals(1, ((List<?>) field(d, "articole")).size());
        // a markup of 25% on the current price for every line (B21): 7.50
        final JMenuItem procent = (JMenuItem) field(d, "modificaProcentItem");
        // Clicked later on the event thread, as it opens a dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                procent.doClick();
            }
        });
        JDialogEditareProcentModificarePret markup = Gui.await(JDialogEditareProcentModificarePret.class);
        ((JTextField) field(markup, "percentField")).setText("25");
        Gui.click(markup.getContentPane(), "Modifica");
        // Waits for the percent dialog to close before the line is edited.
        Gui.awaitClosed(JDialogEditareProcentModificarePret.class);
        // then the new price of the line typed in its editor: 9, its markup 50%
        cellButton((JTable) field(d, "articoleTable"), 0, "modifica");
        // The line's editor, opened by the "modifica" button above.
        JDialogEditareArticolModificarePret line = Gui.await(JDialogEditareArticolModificarePret.class);
        set(line, "pretNouField", "9");
        // Worked: 9 on a current price of 6 is (9 - 6) / 6 = 50%.
        assertEquals("50.00", ((JTextField) field(line, "adaosField")).getText());
        Gui.click(line.getContentPane(), "Modifica");
        Gui.awaitClosed(JDialogEditareArticolModificarePret.class);
        // a preview closed without Finalizare changes nothing
        Gui.click(d.getContentPane(), "Spre finalizare");
        // The preview is closed without Finalizare.
        close(preview());
        // So no PVMP transaction into this shop exists yet.
        assertEquals("0", one("select count(*) from tranzactii where tip_doc = 'PVMP' and primitor_gestiune_id = ?", magazin));
        // compareTo ignores the scale, so 6 matches 6.00 as well as 6.
        assertEquals(0, new BigDecimal(6).compareTo(Common.getPretArticolInGestiune(String.valueOf(CAIET), "Magazin PVMP")));
        issue(d, "Spre finalizare");
        // A price change moves no goods: still 4.00.
        assertEquals(new BigDecimal(4).setScale(2), stoc(magazin, CAIET));
        assertEquals(0, new BigDecimal("9").compareTo(Common.getPretArticolInGestiune(String.valueOf(CAIET), "Magazin PVMP")));
        // One change row: old price 6, new 9, quantity 4 and markup 50, as the line editor left
        // it.
        assertEquals("1 6.0 9.0 4.0 50.0", one("select count(*) || ' ' || max(pret_vechi) || ' ' || max(pret_nou) || ' ' || max(cantitate) || ' ' || max(procent) from modificari_pret mp "
                + "join tranzactii t on t.tranzactie_id = mp.tranzactie_id where t.primitor_gestiune_id = ?", magazin));
    }

    /** A price change listing the same product twice prints each line once, with the value of its own change. */
    @Test public void priceChangeWithAProductTwicePrintsEachChangeOnce() throws Exception {
        // A shop of its own, so only this test's lines are in it.
        int magazin = gestiune("Magazin PVMP 2", 1);
        nir(magazin, "FF MP2", new String[][] {{"Caiet A4", "4", "2.5", "6"}});
        // Two lines built directly, the same product at new prices 7 and 8, without the dialog.
        ArrayList<Articol> articole = new ArrayList<Articol>();
        for (String pretNou : new String[] {"7", "8"}) {
            // p is the new price and c the quantity, both at scale 2; p times c is the line's
            // value.
            BigDecimal p = new BigDecimal(pretNou).setScale(2), c = new BigDecimal(4).setScale(2);
            Articol a = new Articol("Caiet A4", "buc", "", "", "RO", "RON", 'n', 9, -1, p, c, p.multiply(c), BigDecimal.ZERO, 'n', "articol", -1, p);
            a.setArticol_id(CAIET);
            a.setGestiunePrimitoare("Magazin PVMP 2");
            // Each line's change runs from 6.00 to its own new price.
            a.setModificarePret(new ModificarePret(CAIET, c, BigDecimal.ZERO, new BigDecimal("6.00"), p, -1, 9, 9));
            articole.add(a);
        }
        Tranzactie model = new Tranzactie(-1, 0, "", "PVMP", "M", new java.sql.Date(System.currentTimeMillis()), 0, 0, 0, magazin, "", "", 2, 0, 0,
                "", "", "", "", "", "", 'a', "v");
        // Created inside a client transaction, committed before the document is read back.
        DBAccess.beginClientTransaction();
        Tranzactie.createPriceChangeDocuments(articole, "", "", model);
        DBAccess.commitClientTransaction();
        // The newest PVMP into this shop, the one just created.
        int id = Integer.parseInt(one("select max(tranzactie_id) from tranzactii where tip_doc = 'PVMP' and primitor_gestiune_id = ?", magazin));
        // (7 - 6) x 4 = 4.00 and (8 - 6) x 4 = 8.00
        List<String> printed = new ArrayList<String>();
        for (Articol a : ModificarePret.getForPrint(id).getArticoleForPrint())
            printed.add(a.getModificarePret().getPretNou() + " " + a.getModificarePret().getValoare());
        // Sorted, so the check does not depend on the order the lines are printed in.
        Collections.sort(printed);
        assertEquals("[7.00 4.00, 8.00 8.00]", printed.toString());
    }

    @Test public void supplierDocumentsAreEditedAndDeletedFromModificareDocumenteFurnizori() throws Exception {
        // One invoice to edit and one to delete, both without a payment.
        supplierInvoice("Factura furnizor", "FF EDIT1", "100");
        supplierInvoice("Factura furnizor", "FF DEL1", "40");
        // Ids of both documents, used to find their rows in the list.
        final int edited = Integer.parseInt(one("select document_achizitie_id from documente_achizitii where serie_numar = 'FF EDIT1'"));
        int deleted = Integer.parseInt(one("select document_achizitie_id from documente_achizitii where serie_numar = 'FF DEL1'"));
        Gui.menu(frame.getJMenuBar(), "Operatiuni", "Modificare documente", "Modificare documente furnizori");
        JDialogAnulareEditareStergereAchizitii d = Gui.await(JDialogAnulareEditareStergereAchizitii.class);

        // Presses "modifica" in the row of the document to edit.
        rowButton(d, edited, "modifica");
        final JDialogFacturaAchizitie f = Gui.await(JDialogFacturaAchizitie.class);
        // The loaded invoice shows its total without VAT with two decimals.
        assertEquals("100.00", ((JTextField) field(f, "campTotalFaraTva")).getText());
        set(f, "campTotalFaraTva", "150");
        // Saving from the editing dialog goes through the same preview and Finalizare.
        issue(f, "Previzualizare factura");
        // Worked: 150 at 20% gives VAT 30 and a total of 180.
        assertEquals("150.0 30.0 180.0", one("select valoare || ' ' || valoare_tva || ' ' || valoare_totala from documente_achizitii where document_achizitie_id = ?", edited));
        // Still one document with this number: the edit changed the existing row.
        assertEquals("1", one("select count(*) from documente_achizitii where serie_numar = 'FF EDIT1'"));

        // Cleared so the success message found below is this deletion's.
        seen.clear();
        rowButton(d, deleted, "sterge");
        // The question about deleting, containing "stergerea acestui document", is answered Da;
        // the success notice is answered Ok and recorded in seen.
        until("the deletion", new Callable<Boolean>() {
            public Boolean call() {
                return seen.contains("Stergerea a fost efectuata cu succes!");
            }
        }, "stergerea acestui document");
        // No row is left for the deleted id, so one returns null.
        assertNull(one("select serie_numar from documente_achizitii where document_achizitie_id = ?", deleted));
        d.dispose();
    }

    @Test public void editionFourOffersOnlyTheShopTransfers() throws Exception {
        // sb.properties versiune=4: Versiuni.isBlocked(GESTIUNE_DEPOZIT) is false there, which hides the depot transfers
        assertEquals("4", Common.getVersiune());
        // Menu 0 of the bar is Intrari.
        JMenu intrari = frame.getJMenuBar().getMenu(0), transfer = null;
        // JMenu.getItem gives null for separators, which are skipped.
        for (int i = 0; i < intrari.getItemCount(); i++)
            if (intrari.getItem(i) != null && "Transfer produse".equals(intrari.getItem(i).getText())) transfer = (JMenu) intrari.getItem(i);
        List<String> shown = new ArrayList<String>();
        // Only visible items count, and HTML tags are stripped so the PV item reads as plain text.
        for (Component c : transfer.getMenuComponents())
            if (c.isVisible()) shown.add(((JMenuItem) c).getText().replaceAll("<[^>]*>", ""));
        assertEquals("[Magazin - Magazin, Proces Verbal Predare Primire (Obiecte inventar)]", shown.toString());
    }

    // ---------------------------------------------------------------------------------------

    /** Presses the button (by its tooltip) in the last cell of the row of this document id, as a click on it does. */
    static void rowButton(JDialog d, final int id, String tooltip) throws Exception {
        // Table model whose rows carry the document ids.
        final SBAbstractTableModel model = (SBAbstractTableModel) field(d, "tableModel");
        // Panel that maps the model's rows to the rows shown.
        final PMJPanel panel = (PMJPanel) field(d, "tablePanel");
        // Stays -1 until the document is found; the wait ends once it is 0 or more.
        final int[] row = {-1};
        Gui.until("the document " + id + " listed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                edt(new Callable<Object>() {
                    public Object call() {
                        // Rows are looked at only once loading has finished, on the event thread.
                        for (int i = 0; !model.isBusyLoading() && i < model.getRowCount(); i++)
                            if (model.getId(i) == id) row[0] = panel.getRowFromRealRow(i);
                        return null;
                    }
                });
                return row[0] >= 0;
            }
        });
        // Presses the button in the last cell of that row.
        cellButton((JTable) field(d, "table"), row[0], tooltip);
    }

    /** Presses the button named so (tooltip or text) in the last cell of a table row, as a click on it does. */
    static void cellButton(final JTable table, final int row, final String name) throws Exception {
        edt(new Callable<Object>() {
            public Object call() {
                // Selects the row, so a handler reading the selection finds this line.
                table.setRowSelectionInterval(row, row);
                // Editing the last column creates that cell's editor component, the container
                // whose buttons are searched.
                table.editCellAt(row, table.getColumnCount() - 1);
                // Every button whose tooltip or text equals the name is pressed.
                for (final JButton b : Gui.all((Container) table.getEditorComponent(), JButton.class))
                    if (name.equals(b.getToolTipText()) || name.equals(b.getText()))
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                b.doClick();
                            }
                        });
                return null;
            }
        });
    }

    /**
     * Iesiri > Bon consum: the quantity of Pix albastru given out of the depot to Ion Consum (or, changed on the first line, the
     * quantity edited); returns the voucher's number.
     */
    static String bonConsum(String cantitate, String... edited) throws Exception {
        // The voucher is filled in through the Bon consum menu item, like the other documents.
        Gui.menu(frame.getJMenuBar(), "Iesiri", "Bon consum");
        JDialogBonConsum d = Gui.await(JDialogBonConsum.class);
        choose(d, "gestiuneACPanel", "Depozit");
        choose(d, "angajatACPanel", "Ion Consum");
        choose(d, "produsACPanel", "Pix albastru");
        set(d, "cantEliberataField", cantitate);
        set(d, "cantNecesaraField", cantitate);
        // Waits for the line, or one line per stock lot.
        add(d, "articole");
        for (String q : edited) editFirstLine(d, q);
        // The number is read before issuing, which closes the window.
        String numar = ((JTextField) field(d, "numarField")).getText();
        issue(d, "Spre finalizare");
        return numar;
    }

    /** A Bon Consum's first line: the quantity given (or returned) and the one needed changed in its editor. */
    static void editFirstLine(JDialogBonConsum d, String q) throws Exception {
        // Row 0's editor, opened by its "modifica" button.
        cellButton((JTable) field(d, "articoleTable"), 0, "modifica");
        JDialogEditareArticolBC line = Gui.await(JDialogEditareArticolBC.class);
        ((JTextField) field(line, "cantitateField")).setText(q);
        ((JTextField) field(line, "cantitateNecesaraField")).setText(q);
        Gui.click(line.getContentPane(), "Modifica");
        // Waits for the editor to close, so the next step sees the changed line.
        Gui.awaitClosed(JDialogEditareArticolBC.class);
    }

    /** The document's button to the Bon Consum chooser, the Bon Consum of this number checked, Restituie; waits for its lines. */
    static void returnLines(JDialog d, String buttonField, final String bonConsum) throws Exception {
        // The field name differs per dialog: a menu item in Bon Consum, a button in Bon
        // Restituire.
        final AbstractButton retur = (AbstractButton) field(d, buttonField);
        // Pressed later on the event thread, so the test thread can await the chooser it opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                retur.doClick();
            }
        });
        JDialogAlegeBC alege = Gui.await(JDialogAlegeBC.class);
        // Model of the chooser's list of vouchers.
        final SBAbstractTableModel model = (SBAbstractTableModel) field(alege, "bcTableModel");
        final boolean[] checked = new boolean[1];
        Gui.until("the Bon Consum listed and checked", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                edt(new Callable<Object>() {
                    public Object call() {
                        // Stops at the first match, so only one row is checked.
                        for (int i = 0; !model.isBusyLoading() && !checked[0] && i < model.getRowCount(); i++)
                            if (bonConsum.equals(model.getValueAt(i, 2))) {
                                // True in the second-to-last column checks the row.
                                model.setValueAt(true, i, model.getColumnCount() - 2);
                                checked[0] = true;
                            }
                        return null;
                    }
                });
                return checked[0];
            }
        });
        // Restituie copies the checked voucher's lines into the document.
        Gui.click(alege.getContentPane(), "Restituie");
        final List<?> articole = (List<?>) field(d, "articole");
        // Waits until the document's list holds the copied lines.
        Gui.until("the lines to return", new Callable<Boolean>() {
            public Boolean call() {
                return !articole.isEmpty();
            }
        });
    }

    /** The id of a gestiune of this name and type, added when missing. */
    static int gestiune(String denumire, int tip) throws Exception {
        // Looks the gestiune up by name and inserts it only when missing, so reruns reuse it.
        if (one("select gestiune_id from gestiuni where denumire = ?", denumire) == null)
            DBAccess.fetchUidWithParams("insert into gestiuni (denumire, tip) values (?, ?)", new Object[] {denumire, tip});
        // Read again to get the id in both cases; parseInt fails if the row is still missing.
        return Integer.parseInt(one("select gestiune_id from gestiuni where denumire = ?", denumire));
    }

    /**
     * Intrari > (menu item): the test supplier, the number, the total without VAT at 20%, paid at once by Ordin plata with
     * the sum given, previewed, finalized and printed; returns the PDF.
     */
    static File supplierInvoice(String item, String numar, String faraTva, String... platit) throws Exception {
        Gui.menu(frame.getJMenuBar(), "Intrari", item);
        final JDialogFacturaAchizitie d = Gui.await(JDialogFacturaAchizitie.class);
        choose(d, "acFurnizor", "SC Furnizor de Test SRL");
        set(d, "campNumarFactura", numar);
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                // The VAT rate combo; any rate whose procent is 20 is selected, the last one
                // winning.
                JComboBox<?> cote = (JComboBox<?>) field(d, "comboCotaTva");
                for (int i = 0; i < cote.getItemCount(); i++)
                    if (((CotaTva) cote.getItemAt(i)).getProcent() == 20) cote.setSelectedIndex(i);
                return null;
            }
        });
        set(d, "campTotalFaraTva", faraTva);
        // One payment round per amount given; none when platit is empty.
        for (String suma : platit) {
            // Plateste cu shows the payment fields.
            Gui.click(d.getContentPane(), "Plateste cu");
            final Component valoare = (Component) field(d, "campValoarePlata");
            // Waits for the value field to show before filling it.
            until("the payment's fields", new Callable<Boolean>() {
                public Boolean call() {
                    return valoare.isShowing();
                }
            });
            // The payment kind is chosen on the event thread, as Swing needs.
            edt(new Callable<Object>() {
                public Object call() throws Exception {
                    ((JComboBox<?>) field(d, "comboTipIncasare")).setSelectedItem("Ordin plata");
                    return null;
                }
            });
            set(d, "campValoarePlata", suma);
        }
        // Previews, finalizes, exports and returns the PDF.
        return issue(d, "Previzualizare factura");
    }

    static String nir(int gestiune, String factura, String[][] lines) throws Exception {
        // With the default true, a NIR into the objects' store keeps its Bon Consum into use.
        return nir(gestiune, factura, true, lines);
    }

    /**
     * Intrari > NIR: gestiune, the test supplier, the invoice number and the lines {name, qty, purchase, sale or markup "N%"},
     * a new product typed in the "Produs nou" tab with its unit as a fifth; into the inventory objects with or without their
     * Bon Consum into use; returns the NIR's number, its PDF in {@link #nirPdf}.
     */
    static String nir(int gestiune, String factura, final boolean bonConsum, String[][] lines) throws Exception {
        Gui.menu(frame.getJMenuBar(), "Intrari", "NIR");
        final JDialogNIR d = Gui.await(JDialogNIR.class);
        // The gestiune is chosen by its name, read from the database for the id.
        choose(d, "gestiunePanel", name("gestiuni", "gestiune_id", gestiune));
        final JCheckBox box = (JCheckBox) field(d, "bcobCheckBox");
        // Only into the objects' store without its Bon Consum: the box is clicked once and the
        // wait checks it ended unticked.
        if (gestiune == OBIECTE_INVENTAR && !bonConsum) {
            Gui.click(d.getContentPane(), box.getText());
            until("the Bon Consum left out", new Callable<Boolean>() {
                public Boolean call() {
                    return !box.isSelected();
                }
            });
        }
        choose(d, "acFurnizor", "SC Furnizor de Test SRL");
        ((SBACPanel) field(d, "facturaSeriePanel")).setText(factura);
        for (String[] l : lines) {
            // Read on every line, as it is the same tab pane each time.
            final JTabbedPane tabs = (JTabbedPane) field(d, "tabbedPane");
            // A line of five entries, with its unit, is a new product and goes to tab 1; four
            // entries pick an existing product on tab 0.
            final int tab = l.length > 4 ? 1 : 0;
            edt(new Callable<Object>() {
                public Object call() {
                    // The tab is switched on the event thread.
                    tabs.setSelectedIndex(tab);
                    return null;
                }
            });
            if (tab == 1) {
                set(d, "productNameField", l[0]);
                set(d, "umField", l[4]);
            } else {
                choose(d, "acProdus", l[0]);
            }
            set(d, "cantitateField", l[1]);
            set(d, "cantitateDocField", l[1]);
            set(d, "priceField", l[2]);
            // "60%" puts 60 into the markup field, "3" into the sale price field; null sets
            // neither.
            if (l[3] != null) set(d, l[3].endsWith("%") ? "adaosProcentField" : "fieldPretCuAdaos", l[3].replace("%", ""));
            // Adds the line and waits for it.
            add(d, "articole");
        }
        // The NIR's number is read before issuing, which closes the window.
        String nr = ((JTextField) field(d, "documentSerialNumber")).getText();
        // The PDF is kept in nirPdf for tests that read the printed document.
        nirPdf = issue(d, "Spre finalizare");
        return nr;
    }

    /** The first-use question about product codes, answered "no" as the documents of these tests expect. */
    static void noProductCodes() {
        Config config = new Config();
        config.setValue("cod_produs", "false");
        config.setValue("cod_bare", "false");
        config.setValue("is_cod_configurat", "true");
    }

    /** Adauga, then waits for the new line (or lines: one per stock lot). */
    static void add(JDialog d, String listField) throws Exception {
        add(d, listField, null);
    }

    /** The same with a button of the dialog other than the first "Adauga". */
    static void add(JDialog d, String listField, final String buttonField) throws Exception {
        // The dialog's line list, watched for growth.
        final List<?> lines = (List<?>) field(d, listField);
        // Count before the click; the wait ends when the list is longer.
        final int n = lines.size();
        if (buttonField == null) {
            // The first button labelled Adauga in the dialog.
            Gui.click(d.getContentPane(), "Adauga");
        } else {
            final AbstractButton button = (AbstractButton) field(d, buttonField);
            // Pressed later on the event thread, since its handler may open a modal dialog.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    button.doClick();
                }
            });
        }
        // Grows by one line or more, one per stock lot.
        until("the line added", new Callable<Boolean>() {
            public Boolean call() {
                return lines.size() > n;
            }
        });
    }

    /** Rapoarte > Stocuri > Preturi filtered on a gestiune shows these rows "product quantity purchase sale". */
    static void assertStockReportShows(String gestiune, final String... expected) throws Exception {
        Gui.menu(frame.getJMenuBar(), "Rapoarte", "Stocuri", "Preturi");
        final JDialogRaportStocPret r = Gui.await(JDialogRaportStocPret.class);
        // The gestiune is chosen by name before filtering.
        choose(r, "gestiunePanel", gestiune);
        Gui.click(r.getContentPane(), "Filtreaza");
        final JTable table = (JTable) field(r, "table");
        final List<String> rows = new ArrayList<String>();
        try {
            // Polls until every expected row is shown; rows the test did not list may also be
            // there.
            Gui.until("the stock report's rows", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    edt(new Callable<Object>() {
                        public Object call() {
                            // Rebuilt on every poll, from the table as it stands.
                            rows.clear();
                            for (int i = 0; i < table.getRowCount(); i++)
                                rows.add(table.getValueAt(i, 1) + " " + table.getValueAt(i, 2) + " " + table.getValueAt(i, 3) + " " + table.getValueAt(i, 4));
                            return null;
                        }
                    });
                    return rows.containsAll(Arrays.asList(expected));
                }
            });
        } catch (AssertionError e) {
            // On timeout the rows shown become the failure's message.
            throw new AssertionError(rows.toString(), e);
        }
        // Disposed, so the report does not stay among the open windows.
        r.dispose();
    }

    static String name(String table, String id, int value) throws Exception {
        // The table and column names go into the SQL text; only the value is bound.
        return one("select denumire from " + table + " where " + id + " = ?", value);
    }

    static BigDecimal stoc(int gestiune, int articol) throws Exception {
        // BigDecimal.setScale(2) without a rounding mode throws ArithmeticException when rounding
        // is needed; scale 2 makes equals match values such as 4.00.
        return StocArticol.sumCantitate(gestiune, articol).setScale(2);
    }

    /** Types into a text field of the dialog (its key listeners see the last key) and leaves it. */
    static void set(final Object d, final String fieldName, final String text) throws Exception {
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                JTextField f = (JTextField) field(d, fieldName);
                // setText fires no key events, so the listeners are called by hand below.
                f.setText(text);
                // One KEY_TYPED event with the text's last character; the text must not be empty,
                // since its last character is read.
                for (KeyListener k : f.getKeyListeners())
                    k.keyTyped(new KeyEvent(f, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
                return null;
            }
        });
        // Leaving the field runs its focus-lost handlers, which several dialogs use to act on the
        // value.
        leave((JTextField) field(d, fieldName));
    }

    /**
     * Leaves a field: moves the focus on if the field has it, else gives its focus listeners the focus-lost event (its handler may
     * open a modal dialog, so later on the event thread); returns once the handler ran.
     */
    static void leave(final Component c) throws Exception {
        final boolean[] owner = new boolean[1];
        edt(new Callable<Object>() {
            public Object call() {
                // Whether the field has the focus decides between a real focus move and a made-up
                // event.
                owner[0] = c.isFocusOwner();
                // transferFocus moves the focus to the next component, which fires the real
                // focus-lost event.
                if (owner[0]) c.transferFocus();
                return null;
            }
        });
        if (owner[0]) {
            // Waits until the field no longer owns the focus.
            Gui.until("the focus moved on", new Callable<Boolean>() {
                public Boolean call() {
                    return !c.isFocusOwner();
                }
            });
        } else {
            // Without the focus, each focus listener gets a FOCUS_LOST event, later on the event
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (FocusListener l : c.getFocusListeners()) l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
                }
            });
        }
        // An empty call queued behind the focus-lost work, so it returns only once the event
        // thread has reached it.
        edt(new Callable<Object>() {
            public Object call() {
                return null;
            }
        });
    }

    /** Types a name into a suggester, picks it from the suggestions and leaves the field. */
    static void choose(final Object d, final String panelName, final String text) throws Exception {
        // The suggester's text field inside the panel.
        final SBAutoSuggesterJTextField tf = ((SBACPanel) field(d, panelName)).getSbTextField();
        final Object[] before = new Object[1];
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                // The suggestions array before typing, so the wait below accepts only a new list.
                before[0] = field(tf, "listItems");
                tf.setText(text);
                // Starts the suggester's query for the typed text.
                tf.showSuggestionsFor(text);
                return null;
            }
        });
        // the suggestions of this text, once the suggester's query has delivered them
        final Object[] item = new Object[1];
        Gui.until(text + " suggested", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                edt(new Callable<Object>() {
                    public Object call() throws Exception {
                        Object[] items = (Object[]) field(tf, "listItems");
                        // Only a new, non-null array counts, so a stale list from an earlier
                        // choice is never picked.
                        for (int i = 0; items != before[0] && items != null && i < items.length; i++)
                            if (items[i].toString().replaceAll("</?(html|b)>", "").replaceAll("<font(.*)font>", "").trim().equals(text))
                                item[0] = items[i];
                        return null;
                    }
                });
                return item[0] != null;
            }
        });
        // picked from the list, then focus moves on
        edt(new Callable<Object>() {
            public Object call() throws Exception {
                // The private selectedItem is set by reflection, as picking the item from the list
                // leaves it.
                Field f = SBAutoSuggesterJTextField.class.getDeclaredField("selectedItem");
                f.setAccessible(true);
                f.set(tf, item[0]);
                // Hides the suggestions popup.
                tf.hidePopup();
                return null;
            }
        });
        // Leaving the field lets its focus-lost handler act on the chosen item.
        leave(tf);
    }

    /**
     * Waits for a state of the program, answering on the way its notices with Ok and, with Da, its questions that contain one
     * of these texts; an error message or another question fails the test. The messages answered are in {@link #seen}.
     */
    static void until(String what, final Callable<Boolean> done, final String... yesTo) throws Exception {
        // Answered messages go into the shared seen list.
        final List<String> messages = seen;
        // Panes answered are remembered by identity, so one still closing is not clicked again on
        // the next poll.
        final Set<JOptionPane> answered = Collections.newSetFromMap(new IdentityHashMap<JOptionPane, Boolean>());
        Gui.until(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (JDialog m : Gui.modalDialogs())
                    for (JOptionPane p : Gui.all(m.getContentPane(), JOptionPane.class)) {
                        // A pane already answered is skipped.
                        if (!answered.add(p)) continue;
                        String message = String.valueOf(p.getMessage());
                        // An error message is recognized by its icon, whose description contains
                        // "icon_x".
                        boolean error = p.getIcon() instanceof ImageIcon && String.valueOf(((ImageIcon) p.getIcon()).getDescription()).contains("icon_x");
                        if (error) throw new AssertionError(message);
                        // A plain notice is answered Ok.
                        if (p.getOptionType() == JOptionPane.DEFAULT_OPTION) {
                            Gui.click(m.getContentPane(), "Ok");
                        } else {
                            boolean yes = false;
                            // A question is answered Da only if its message contains one of the
                            // yesTo texts; otherwise the test fails with the message.
                            for (String y : yesTo) yes |= message.contains(y);
                            if (!yes) throw new AssertionError(message);
                            Gui.click(m.getContentPane(), "Da");
                        }
                        messages.add(message);
                    }
                // The wanted state is checked after the messages, on every poll.
                return done.call();
            }
        });
    }

    /** The preview (report viewer) that opens next, other than these, answering the notices before it (and a transfer's question). */
    static JDialog preview(final JDialog... other) throws Exception {
        final JDialog[] found = new JDialog[1];
        // The last showing dialog with a report viewer not in other is taken; questions containing
        // "salvati avizul" or "toate produsele" are answered Da.
        until("the preview", new Callable<Boolean>() {
            public Boolean call() {
                // Every open window is looked at, as the preview is not among this class's fields.
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && !Gui.all((JDialog) w, JRViewerPlus.class).isEmpty()
                            && !Arrays.asList(other).contains(w))
                        found[0] = (JDialog) w;
                return found[0] != null;
            }
        }, "salvati avizul", "toate produsele");
        return found[0];
    }

    /** Waits for the message that the document (whose name starts the message) was saved. */
    static void awaitSaved(final String document) throws Exception {
        until(document + " saved", new Callable<Boolean>() {
            public Boolean call() {
                for (String m : seen)
                    if (m.startsWith(document) && m.contains("salvat")) return true;
                return false;
            }
        });
    }

    /**
     * A transfer's Spre Finalizare: finalizing the aviz (after a question) saves it and opens the receiving shop's NIR, saved
     * at once; both printed to PDF; waits for the transfer's window to close.
     */
    static void issueTransfer(JDialog d) throws Exception {
        // Opens the aviz's preview.
        Gui.click(d.getContentPane(), "Spre Finalizare");
        JDialog avizViewer = preview();
        // Cleared so the NIR's save message found below is this transfer's.
        seen.clear();
        Gui.click(avizViewer.getContentPane(), "Finalizare");
        // The NIR's preview, told apart from the aviz viewer that is still open.
        JDialog nirViewer = preview(avizViewer);
        awaitSaved("NIR");
        // Both viewers export their PDF and close, the NIR's first.
        savePdfAndClose(nirViewer);
        savePdfAndClose(avizViewer);
        // Waits for the transfer dialog's class to be closed.
        Gui.awaitClosed(d.getClass());
    }

    /** The document's button to its preview, then Finalizare and the PDF; waits for the document's window to close, returns the PDF. */
    static File issue(final JDialog document, String button) throws Exception {
        Gui.click(document.getContentPane(), button);
        // The preview, Finalizare and the PDF export.
        File pdf = finalizeAndSavePdf(preview());
        // The document's window closes after it is finalized; the caller's checks wait for that.
        Gui.until("the document's window closed", new Callable<Boolean>() {
            public Boolean call() {
                return !document.isShowing();
            }
        });
        return pdf;
    }

    /** Finalizare in the preview, then "Exporta ca PDF" into a file of the run folder; closes the preview and returns the PDF. */
    static File finalizeAndSavePdf(final JDialog viewer) throws Exception {
        // Cleared so only this Finalizare's save message ends the wait.
        seen.clear();
        Gui.click(viewer.getContentPane(), "Finalizare");
        // Any message containing "salvat" is taken as the save.
        awaitSaved("");
        return savePdfAndClose(viewer);
    }

    static File savePdfAndClose(final JDialog viewer) throws Exception {
        Gui.click(viewer.getContentPane(), "Exporta ca PDF");
        // A new name in the working folder for each export, from the nanosecond clock.
        final File pdf = new File("stock-" + System.nanoTime() + ".pdf").getAbsoluteFile();
        // The file is given to the save dialog.
        Gui.choose(pdf);
        // The save notice is answered Ok and its text must be the success message.
        assertEquals("Fisierul a fost salvat cu succes", Gui.answer("Ok"));
        close(viewer);
        // The file must exist and not be empty.
        assertTrue(pdf.getPath(), pdf.length() > 0);
        return pdf;
    }

    /** Closes a window as its close box does. */
    static void close(final JDialog viewer) throws Exception {
        edt(new Callable<Object>() {
            public Object call() {
                // WINDOW_CLOSING runs the window's own close handling, as its close box does.
                viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
                return null;
            }
        });
        // Waits until the window is hidden.
        Gui.until("the window closed", new Callable<Boolean>() {
            public Boolean call() {
                return !viewer.isShowing();
            }
        });
    }

    static String one(String sql, Object... params) throws Exception {
        ResultSet rs = DBAccess.queryRowsWithParams(sql, params);
        try {
            // First column of the first row as a string, or null when there is no row, which
            // callers use as "not found".
            return rs.next() ? rs.getString(1) : null;
        } finally {
            // Closed in every case, even when reading the row throws.
            rs.close();
        }
    }
}
