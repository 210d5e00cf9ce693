/*
 * Drives the running main window through Swing, as a user would, to check the master-data screens
 * (clients, suppliers, products, services, employees, gestiuni, users), Excel import and export,
 * backup and restore, month closing, blank document previews and switching between companies, and
 * checks each result in the database or on screen. Every test shares the one main window opened
 * before the first test. Each opens its dialog from the menu, fills fields found by the label
 * beside them, clicks buttons by their text, answers message boxes with reply, and then polls with
 * Gui.until, because the program does its work on the event thread and in the background.
 * Component changes go through edt when nothing modal can open, and through invokeLater when a
 * click may show a modal dialog that would block the caller. closeDialogs runs after every test,
 * and the company tests end in backToTestCompany so that later tests find the test company active
 * again.
 */
package norsatro;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import norsatro.db.DBAccess;
import norsatro.db.DBConnection;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.User;
import norsatro.frames.JDialogAdaugareStergereFirma;
import norsatro.frames.JDialogChangePass;
import norsatro.frames.JDialogConfigurare;
import norsatro.frames.JDialogDateContactClienti;
import norsatro.frames.JDialogDateContactFurnizori;
import norsatro.frames.JDialogEditDeleteAngajat;
import norsatro.frames.JDialogEditDeleteClient;
import norsatro.frames.JDialogEditDeleteFurnizor;
import norsatro.frames.JDialogEditDeleteGestiune;
import norsatro.frames.JDialogEditDeleteProdus;
import norsatro.frames.JDialogEditDeleteUser;
import norsatro.frames.JDialogEmitereInAlb;
import norsatro.frames.JDialogError;
import norsatro.frames.JDialogFirme;
import norsatro.frames.JDialogImportExcelEx;
import norsatro.frames.JDialogImportStocInitial;
import norsatro.frames.JDialogInchideLuna;
import norsatro.frames.JDialogNomenclatorAngajati;
import norsatro.frames.JDialogNomenclatorClienti;
import norsatro.frames.JDialogNomenclatorFurnizori;
import norsatro.frames.JDialogNirStornoStocInitial;
import norsatro.frames.JDialogNomenclatorProduse;
import norsatro.frames.JDialogSalvareRestaurare;
import norsatro.frames.JDialogSchimbaCotaTVA;
import norsatro.frames.JDialogTipPrintare;
import norsatro.frames.JDialogUtilizatori;
import norsatro.frames.MainJFrame;
import norsatro.frames.reports.JDialogRaportNIR;
import norsatro.frames.reports.JDialogRaportTabs;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.JPanelBusyTable;
import norsatro.swingutils.SBJTable;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 23, 24, 29-37, 46, B7, B8, B17-B19: master data and company operations, from the main window (the series and
 * translations of B15, B16 are in ConfigurationTest).
 */
public class MasterDataTest {
    /**
     * The main window that every test drives. It is set once by start and is left out of
     * closeDialogs' sweep.
     */
    private static MainJFrame frame;

    @BeforeClass public static void start() throws Exception {
        // Runs once for the whole class, so all tests work on the same window, the same session
        // and the same company database that TestCompany.start opened.
        frame = TestCompany.start();
    }

    /** Job 36, B18: a client is added, its contact data viewed, edited and deleted (soft) from Nomenclatoare > Clienti. */
    @Test public void clientIsAddedEditedAndDeleted() throws Exception {
        // Each menu step is matched by the item's text, so these strings must stay equal to the
        // program's menu labels.
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Clienti");
        // Waits for the list's busy panel to go before the add form is filled.
        final JDialogNomenclatorClienti list = loaded(Gui.await(JDialogNomenclatorClienti.class));
        // The CIF is typed with a space and a hyphen, and the check below looks for 'RO991122'.
        // The test therefore also proves that the client is saved with both removed.
        type(list, "CIF", "RO 9911-22");
        type(list, "Denumire", "Client Master 1");
        type(list, "Localitate", "Iasi");
        type(list, "Judet", "Iasi");
        Gui.click(list.getContentPane(), "Adaugare client");
        // The name is passed as a query parameter while the other values are written inline. count
        // only says whether at least one such row exists, and Gui.until polls it until it does.
        Gui.until("the client row", count("select count(*) from clienti where denumire=? and cif='RO991122' and deleted!='y'", "Client Master 1"));

        // Filters the list on its "Cautare client" tab and waits until exactly one row is left.
        // Row 0 below is therefore this client.
        search(list, "Cautare client", "Client Master 1", "Cautare client");
        rowButton(list, 0, "Vezi date client");
        JDialogDateContactClienti contact = Gui.await(JDialogDateContactClienti.class);
        // The contact dialog shows the CIF in the stripped form the database holds, not in the
        // form it was typed.
        assertEquals("RO991122", field(contact, "CIF").getText());
        assertEquals("Iasi", field(contact, "Localitate").getText());
        // close clicks the button and then waits until no dialog of that class is showing, so the
        // next await can't pick up the old dialog.
        close(contact, "OK");
        // The filter from the search still holds, so row 0 is still the same client after the
        // contact dialog closes.
        rowButton(list, 0, "modifica");
        JDialogEditDeleteClient edit = Gui.await(JDialogEditDeleteClient.class);
        type(edit, "Localitate", "Pascani");
        Gui.click(edit.getContentPane(), "Schimba date");
        Gui.until("the edited client", count("select count(*) from clienti where denumire=? and localitate='Pascani'", "Client Master 1"));

        // Deletion is soft. The check below looks for the row flagged deleted='y', not for the row
        // being gone.
        rowButton(list, 0, "sterge");
        JDialogEditDeleteClient delete = Gui.await(JDialogEditDeleteClient.class);
        Gui.click(delete.getContentPane(), "Sterge client");
        Gui.until("the deleted client", count("select count(*) from clienti where denumire=? and deleted='y'", "Client Master 1"));
        close(list, "Iesire");
    }

    /** Job 35, B18: a supplier is added, its contact data viewed, edited and deleted from Nomenclatoare > Furnizori. */
    @Test public void supplierIsAddedEditedAndDeleted() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Furnizori");
        JDialogNomenclatorFurnizori list = loaded(Gui.await(JDialogNomenclatorFurnizori.class));
        // As with clients, the space and the hyphen are typed here, and 'RO771133' is expected in
        // the database.
        type(list, "CIF", "RO 7711-33");
        type(list, "Denumire", "Furnizor Master 1");
        type(list, "Localitate", "Arad");
        type(list, "Judet", "Arad");
        Gui.click(list.getContentPane(), "Adaugare furnizor");
        Gui.until("the supplier row", count("select count(*) from furnizori where denumire=? and cif='RO771133' and deleted!='y'", "Furnizor Master 1"));

        // The supplier list names its search tab and its button differently from the client list,
        // which is why search takes both texts.
        search(list, "Cautare", "Furnizor Master 1", "Filtreaza");
        // The supplier list's contact button has the same tooltip as the client list's.
        rowButton(list, 0, "Vezi date client");
        JDialogDateContactFurnizori contact = Gui.await(JDialogDateContactFurnizori.class);
        assertEquals("RO771133", field(contact, "CIF").getText());
        assertEquals("Arad", field(contact, "Localitate").getText());
        close(contact, "OK");
        rowButton(list, 0, "modifica");
        JDialogEditDeleteFurnizor edit = Gui.await(JDialogEditDeleteFurnizor.class);
        type(edit, "Localitate", "Lipova");
        type(edit, "E-mail", "ana@master1.ro");
        type(edit, "Pers contact", "Ana Pop");
        // The phone is typed with a hyphen and a space and is expected back as '0257111222', so
        // those characters must be stripped on save.
        type(edit, "Telefon", "0257-111 222");
        Gui.click(edit.getContentPane(), "Schimba date");
        Gui.until("the edited supplier", count("select count(*) from furnizori where denumire=? and localitate='Lipova' and email='ana@master1.ro' "
                + "and pers_contact='Ana Pop' and telefon='0257111222'", "Furnizor Master 1"));
        // the list's row shows the new contact data
        rowButton(list, 0, "Vezi date client");
        // Opening the contact dialog again from the same row shows whether the list row picked up
        // the edit, not just the database.
        contact = Gui.await(JDialogDateContactFurnizori.class);
        assertEquals("ana@master1.ro Ana Pop 0257111222", field(contact, "E-mail").getText() + " " + field(contact, "Pers contact").getText()
                + " " + field(contact, "Telefon").getText());
        close(contact, "OK");

        rowButton(list, 0, "sterge");
        JDialogEditDeleteFurnizor delete = Gui.await(JDialogEditDeleteFurnizor.class);
        Gui.click(delete.getContentPane(), "Sterge furnizor");
        Gui.until("the deleted supplier", count("select count(*) from furnizori where denumire=? and deleted='y'", "Furnizor Master 1"));
        close(list, "Iesire");
    }

    /** B18: Rapoarte > Documente emise > NIR-uri, a NIR's "Date furnizor" shows its supplier from the database with the contact data. */
    @Test public void nirReportShowsTheSupplierContactData() throws Exception {
        // Writes the contact data straight into supplier 1's row, so the dialog can only show them
        // if it reads the supplier from the database.
        DBAccess.fetchUidWithParams("update furnizori set email=?, pers_contact=?, telefon=? where furnizor_id=1", new Object[] {"test@furnizor.ro", "Ion Test", "0264123456"});
        StockDocumentsTest.noProductCodes();
        // The nir helper of StockDocumentsTest drives a window held in its own static field, so
        // that field must point at this test's window first.
        StockDocumentsTest.frame = frame;
        // Creates a NIR for one line of the product and returns its number, which identifies the
        // report row below.
        String nr = StockDocumentsTest.nir(StockDocumentsTest.DEPOZIT, "FF CONTACT1", new String[][] {{"Pix albastru", "1", "1", null}});
        Gui.menu(frame.getJMenuBar(), "Rapoarte", "Documente emise", "NIR-uri");
        JDialogRaportTabs tabs = ReportsTest.shown(JDialogRaportTabs.class);
        final Container tab = ReportsTest.tab(Gui.all(tabs.getContentPane(), javax.swing.JTabbedPane.class).get(0));
        // The view index of the NIR's row in the report table, used to press that row's button.
        final int row = ReportsTest.rows(ReportsTest.table(tab)).indexOf(ReportsTest.row(tab, "NIR" + nr + " "));
        // The NIR report dialog is reached through the tab dialog's private field raportNIR, read
        // by reflection.
        final JDialogRaportNIR report = (JDialogRaportNIR) Gui.field(tabs, "raportNIR");
        // Posted with invokeLater because the menu item opens a modal dialog. Waiting on it would
        // block the test until that dialog closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((SBJTable) ReportsTest.table(tab)).fireButtonPushedAt(1, row, 0, 0); // the row's gear button opens its menu
                try {
                    ((javax.swing.JMenuItem) Gui.field(report, "menuItemSupplierData")).doClick();
                } catch (Exception e) {
                    // Runnable.run can't throw checked exceptions, so a reflection failure
                    // surfaces as an AssertionError on the event thread.
                    throw new AssertionError(e);
                }
            }
        });
        JDialogDateContactFurnizori contact = Gui.await(JDialogDateContactFurnizori.class);
        // The name, CIF and address are the supplier's as the test company's database holds them.
        // Only the contact data come from the update at the start of the test.
        assertEquals("SC Furnizor de Test SRL", field(contact, "Denumire furnizor").getText());
        assertEquals("RO112233 Str. Furnizorului nr. 3 Cluj-Napoca", field(contact, "CIF").getText() + " " + field(contact, "Adresa").getText()
                + " " + field(contact, "Localitate").getText());
        assertEquals("test@furnizor.ro Ion Test 0264123456", field(contact, "E-mail").getText() + " " + field(contact, "Pers contact").getText()
                + " " + field(contact, "Telefon").getText());
        close(contact, "OK");
        // Closes the report tabs through ReportsTest's own helper, which the report tests also
        // use.
        ReportsTest.close(tabs);
    }

    /** Job 34, B18: a product is added, edited and deleted from Nomenclatoare > Produse. */
    @Test public void productIsAddedEditedAndDeleted() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Produse");
        JDialogNomenclatorProduse list = loaded(Gui.await(JDialogNomenclatorProduse.class));
        type(list, "Denumire", "Produs Master 1");
        // A product gets a unit but no price here. The service test types a price as well.
        type(list, "UM", "kg");
        Gui.click(list.getContentPane(), "Adaugare produs");
        // is_serviciu=0 is what tells a product row apart from a service row in the shared
        // articole table.
        Gui.until("the product row", count("select count(*) from articole where denumire=? and um='kg' and is_serviciu=0 and deleted!='y'", "Produs Master 1"));

        search(list, "Cautare", "Produs Master 1", "Filtreaza");
        // The search left exactly one row, so row 0 is the new product.
        rowButton(list, 0, "modifica");
        JDialogEditDeleteProdus edit = Gui.await(JDialogEditDeleteProdus.class);
        type(edit, "UM", "t");
        Gui.click(edit.getContentPane(), "Schimba date");
        // Only the unit is checked after the edit. The name stays the key that finds the row.
        Gui.until("the edited product", count("select count(*) from articole where denumire=? and um='t'", "Produs Master 1"));

        rowButton(list, 0, "sterge");
        JDialogEditDeleteProdus delete = Gui.await(JDialogEditDeleteProdus.class);
        Gui.click(delete.getContentPane(), "Sterge produs");
        // As with clients, the product row is flagged deleted='y' rather than removed.
        Gui.until("the deleted product", count("select count(*) from articole where denumire=? and deleted='y'", "Produs Master 1"));
        close(list, "Iesire");
    }

    /** Job 34: a service, with its price, is added, edited and deleted from Nomenclatoare > Servicii. */
    @Test public void serviceIsAddedEditedAndDeleted() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Servicii");
        // Services use the same list dialog class as products. The menu item decides which kind it
        // shows and which add button it offers.
        JDialogNomenclatorProduse list = loaded(Gui.await(JDialogNomenclatorProduse.class));
        type(list, "Denumire", "Serviciu Master 1");
        type(list, "UM", "ora");
        // The price is typed as text and checked as the number 12.5 in the query below.
        type(list, "Pret", "12.5");
        Gui.click(list.getContentPane(), "Adaugare serviciu");
        // is_serviciu=1 together with the price shows that the service form saved both.
        Gui.until("the service row", count("select count(*) from articole where denumire=? and pret=12.5 and is_serviciu=1 and deleted!='y'", "Serviciu Master 1"));

        search(list, "Cautare", "Serviciu Master 1", "Filtreaza");
        rowButton(list, 0, "modifica");
        JDialogEditDeleteProdus edit = Gui.await(JDialogEditDeleteProdus.class);
        // Only the price changes in the edit, and the check below compares it numerically with 20.
        type(edit, "Pret", "20");
        Gui.click(edit.getContentPane(), "Schimba date");
        Gui.until("the edited service", count("select count(*) from articole where denumire=? and pret=20", "Serviciu Master 1"));

        rowButton(list, 0, "sterge");
        JDialogEditDeleteProdus delete = Gui.await(JDialogEditDeleteProdus.class);
        Gui.click(delete.getContentPane(), "Sterge serviciu");
        // The service is soft-deleted like a product, through its own "Sterge serviciu" button.
        Gui.until("the deleted service", count("select count(*) from articole where denumire=? and deleted='y'", "Serviciu Master 1"));
        close(list, "Iesire");
    }

    /** Job 37, B18: an employee is added, edited and deleted from Nomenclatoare > Angajati. */
    @Test public void employeeIsAddedEditedAndDeleted() throws Exception {
        // a preparer whose name only begins with the employee's, kept as it is when the employee is saved as preparer
        DBAccess.fetchUidWithParams("insert into intocmitori (nume, cnp) values ('Angajat Master 10', '')", new Object[0]);
        // No search is done here. The row is located by its exact text with rowOf.
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Angajati");
        JDialogNomenclatorAngajati list = loaded(Gui.await(JDialogNomenclatorAngajati.class));
        type(list, "Nume", "Angajat Master 1");
        type(list, "Functie", "Gestionar");
        Gui.click(list.getContentPane(), "Adaugare angajat");
        // The employee is saved with the role typed in the add form.
        Gui.until("the employee row", count("select count(*) from angajati where nume=? and functie='Gestionar' and deleted!='y'", "Angajat Master 1"));

        // rowOf compares whole trimmed cell texts, so "Angajat Master 10", the preparer inserted
        // above, can never be taken for "Angajat Master 1".
        rowButton(list, rowOf(list, "Angajat Master 1"), "modifica");
        JDialogEditDeleteAngajat edit = Gui.await(JDialogEditDeleteAngajat.class);
        type(edit, "Functie", "Casier");
        Gui.click(edit.getContentPane(), "Schimba date");
        Gui.until("the edited employee", count("select count(*) from angajati where nume=? and functie='Casier'", "Angajat Master 1"));
        // After the edit both preparers must exist. The longer name was neither renamed nor
        // replaced through a prefix match, and a preparer with the employee's exact name is there
        // too.
        assertTrue("the other preparer", count("select count(*) from intocmitori where nume=?", "Angajat Master 10").call());
        assertTrue("the employee's preparer", count("select count(*) from intocmitori where nume=?", "Angajat Master 1").call());

        // The row is looked up again because the list reloads after the edit and the row's
        // position may change.
        rowButton(list, rowOf(list, "Angajat Master 1"), "sterge");
        JDialogEditDeleteAngajat delete = Gui.await(JDialogEditDeleteAngajat.class);
        Gui.click(delete.getContentPane(), "Sterge angajat");
        Gui.until("the deleted employee", count("select count(*) from angajati where nume=? and deleted='y'", "Angajat Master 1"));
        close(list, "Iesire");
    }

    /** Job 33, B18: a gestiune is added, renamed and deleted from Nomenclatoare > Gestiuni. */
    @Test public void gestiuneIsAddedRenamedAndDeleted() throws Exception {
        // The trailing spaces are part of the menu item's text, and the match needs them.
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Gestiuni      ");
        // The gestiuni screen is a JDialogConfigurare, the same class the new-company wizard uses
        // further down.
        JDialogConfigurare conf = Gui.await(JDialogConfigurare.class);
        type(conf, "Denumire", "Gestiune Master 1");
        Gui.click(conf.getContentPane(), "Adauga gestiune");
        // With Tip left alone, the new gestiune is stored with tip=1. The opening-stock test
        // chooses "Depozit" and expects tip=2.
        Gui.until("the gestiune row", count("select count(*) from gestiuni where denumire=? and tip=1 and deleted!='y'", "Gestiune Master 1"));

        // Editare and Stergere act on the selected row, so the row is selected first.
        select(conf, "Gestiune Master 1");
        Gui.click(conf.getContentPane(), "Editare");
        JDialogEditDeleteGestiune edit = Gui.await(JDialogEditDeleteGestiune.class);
        type(edit, "Denumire gestiune", "Gestiune Master 2");
        Gui.click(edit.getContentPane(), "Schimba date");
        // The rename is checked by the new name alone.
        Gui.until("the renamed gestiune", count("select count(*) from gestiuni where denumire=?", "Gestiune Master 2"));

        // The row is found again under its new name before deletion.
        select(conf, "Gestiune Master 2");
        Gui.click(conf.getContentPane(), "Stergere");
        JDialogEditDeleteGestiune delete = Gui.await(JDialogEditDeleteGestiune.class);
        Gui.click(delete.getContentPane(), "Sterge gestiune");
        Gui.until("the deleted gestiune", count("select count(*) from gestiuni where denumire=? and deleted='y'", "Gestiune Master 2"));
        close(conf, "Iesire");
    }

    /** B17: the VAT rate of every product on one rate is changed to another from the product list; services keep theirs. */
    @Test public void productVatRateIsChangedInBulk() throws Exception {
        // A product and a service are inserted directly with the same tva_id, so the bulk change
        // has one of each to act on.
        DBAccess.fetchUidWithParams("insert into articole (denumire, um, cod, moneda, pret, tva_id, cu_tva, deleted, is_serviciu)"
                + " values (?, 'buc', '', 'RON', 0, 8, 'n', 'n', ?)", new Object[] {"Produs Cota Master", 0});
        DBAccess.fetchUidWithParams("insert into articole (denumire, um, cod, moneda, pret, tva_id, cu_tva, deleted, is_serviciu)"
                + " values (?, 'ora', '', 'RON', 1, 8, 'n', 'n', ?)", new Object[] {"Serviciu Cota Master", 1});
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Produse");
        JDialogNomenclatorProduse list = loaded(Gui.await(JDialogNomenclatorProduse.class));
        // The rate change is opened from the product list, and the service inserted above must not
        // be touched.
        Gui.click(list.getContentPane(), "Modifica cota TVA");
        final JDialogSchimbaCotaTVA d = Gui.await(JDialogSchimbaCotaTVA.class);
        edt(new Runnable() {
            public void run() {
                // The first combo is the rate to replace and the second is the rate to apply.
                // rate() turns a percentage into the index of the first item with that percentage.
                java.util.List<javax.swing.JComboBox> combos = Gui.all(d.getContentPane(), javax.swing.JComboBox.class);
                combos.get(0).setSelectedIndex(rate(combos.get(0), 5));
                combos.get(1).setSelectedIndex(rate(combos.get(1), 9));
            }
        });
        Gui.click(d.getContentPane(), "Modifica");
        // reply answers the confirmation with "Ok" and returns its text.
        assertEquals("Modificarea fost efectuata", reply("Ok"));
        // The product must end up on the row id the 9% item stands for.
        Gui.until("the product on 9%", count("select count(*) from articole where denumire=? and tva_id=7", "Produs Cota Master"));
        // The service keeps the tva_id it was inserted with.
        assertTrue(count("select count(*) from articole where denumire=? and tva_id=8", "Serviciu Cota Master").call());
        close(list, "Iesire");
    }

    /** B19: the logged-in administrator changes the password, name and CNP from the users screen ("Date administrator"). */
    @Test public void administratorDataAreChangedFromTheUsersScreen() throws Exception {
        // The administrator's current password, name and CNP are kept so that the finally block
        // can put them back, whatever happens in between.
        final User admin = Common.getLoggedUser();
        final String parola = admin.getParola(), nume = admin.getNume(), cnp = admin.getCnp();
        // The other tests log in as the same user, so the original data must be restored even if a
        // check here fails.
        try {
            Gui.menu(frame.getJMenuBar(), "Configurare", "Configurari program", "Utilizatori");
            JDialogUtilizatori list = Gui.await(JDialogUtilizatori.class);
            Gui.click(list.getContentPane(), "Date administrator");
            JDialogChangePass d = Gui.await(JDialogChangePass.class);
            // The two passwords differ on purpose, to go through the refusal first.
            type(d, "Parola", "nou1");
            type(d, "Reintroduceti parola", "nou2");
            Gui.click(d.getContentPane(), "Ok");
            // After the refusal the dialog stays open, so the second password field can be typed
            // again.
            assertEquals("Nu ati introdus aceeasi parola!", reply("Ok"));
            type(d, "Reintroduceti parola", "nou1");
            type(d, "Nume", "Admin Master");
            type(d, "CNP", "1700101000011");
            // The second "Ok" is pressed with matching passwords, a new name and a new CNP.
            Gui.click(d.getContentPane(), "Ok");
            assertEquals("Parola a fost salvata cu succes!", reply("Ok"));
            // The password is stored encrypted, so the expected value is the encrypter's output
            // for the new password, not the plain text.
            Gui.until("the administrator's data", count("select count(*) from users where user_id=? and nume='Admin Master'"
                    + " and cnp='1700101000011' and parola=?", admin.getId(), Common.getEncrypter().encrypt("nou1")));
            // Logging in with the new password must resolve to the same user id.
            assertEquals(admin.getId(), User.authenticate(admin.getUserName(), "nou1").getId());
            // rowOf waits until the users list shows the new name, and fails on timeout otherwise.
            rowOf(list, "Admin Master");
            close(list, "Iesire");
        } finally {
            admin.setParola(parola);
            admin.setNume(nume);
            admin.setCnp(cnp);
            // Writes the restored fields back through the program's own update, in every case.
            User.updateUser(admin);
        }
    }

    /** B8: an opening stock is imported from an .xls into a new depot, from the gestiuni screen. */
    @Test public void initialStockIsImportedIntoAGestiune() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Gestiuni      ");
        JDialogConfigurare conf = Gui.await(JDialogConfigurare.class);
        type(conf, "Denumire", "Stoc Initial Master");
        // Choosing "Depozit" makes the gestiune tip=2, as the next check expects.
        combo(conf, "Tip", "Depozit");
        Gui.click(conf.getContentPane(), "Adauga gestiune");
        Gui.until("the depot", count("select count(*) from gestiuni where denumire=? and tip=2", "Stoc Initial Master"));
        select(conf, "Stoc Initial Master");
        // The import acts on the selected gestiune, whose name the import dialog shows as the
        // receiving one.
        Gui.click(conf.getContentPane(), "Import stoc initial");
        JDialogImportStocInitial is = Gui.await(JDialogImportStocInitial.class);
        assertEquals("Stoc Initial Master", field(is, "Gestiune primitoare").getText());
        Gui.click(is.getContentPane(), "Incarca Fisier");
        // The sheet has the import's five columns and one product line: 3 pieces at 10 each, at a
        // VAT rate of 20.
        Gui.choose(xls("stoc-initial", new String[] {"Denumire", "Pret achizitie", "Cantitate", "UM", "Cota TVA"},
                new String[] {"Produs Stoc Master", "10", "3", "buc", "20"}));
        // Only the start is compared because the message goes on after the count.
        assertTrue(reply("Ok").startsWith("Importul a fost efectuat cu succes! \nNumarul de produse importate este: 1."));
        // The import must have created a transaction into this depot with a line of quantity 3 at
        // price 10 for the product.
        Gui.until("the opening stock", count("select count(*) from tranzactii t join tranzactii_detalii td on td.tranzactie_id=t.tranzactie_id"
                + " join gestiuni g on g.gestiune_id=t.primitor_gestiune_id join articole a on a.articol_id=td.articol_id"
                + " where g.denumire='Stoc Initial Master' and a.denumire=? and td.cantitate=3 and td.pret=10", "Produs Stoc Master"));
        // its reversal: the line ticked in the list of the opening stock keeps the VAT rate of the imported line
        final int depot = DBAccess.queryInt("select gestiune_id from gestiuni where denumire=?", new Object[] {"Stoc Initial Master"});
        // The anonymous Runnable needs a final reference to the import dialog as owner.
        final JDialog parent = is;
        // The reversal dialog is modal, so setVisible blocks. It is therefore shown from
        // invokeLater, and the test waits for it with Gui.await.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new JDialogNirStornoStocInitial(parent, true, depot).setVisible(true);
            }
        });
        JDialogNirStornoStocInitial storno = Gui.await(JDialogNirStornoStocInitial.class);
        // table waits until the reversal list has its opening-stock lines.
        final JTable lines = table(storno);
        edt(new Runnable() {
            public void run() {
                lines.setRowSelectionInterval(0, 0);
                // Editing the last cell brings up its editor, whose check box the next line clicks
                // to tick the line.
                lines.editCellAt(0, lines.getColumnCount() - 1); // the quantity to reverse, with its check box
                Gui.all((Container) lines.getEditorComponent(), javax.swing.JCheckBox.class).get(0).doClick();
            }
        });
        // "Creeaza" closes the reversal dialog, and the list of selected lines stays readable on
        // it.
        close(storno, "Creeaza");
        // The first selected line's VAT id must equal that of the opening-stock line in the depot.
        // queryInt expects that query to give a single value.
        assertEquals(DBAccess.queryInt("select td.tva_id from tranzactii_detalii td join tranzactii t on t.tranzactie_id=td.tranzactie_id"
                + " where t.tip_doc='SI' and t.primitor_gestiune_id=?", new Object[] {depot}), storno.getListaArticoleSelectate().get(0).getTva_id());
        close(is, "Iesire");
        // Both dialogs are closed, the import dialog first because it sits on top of the gestiuni
        // screen.
        close(conf, "Iesire");
    }

    /** Job 46, B18: a user is added, edited and deleted from Configurare > Configurari program > Utilizatori. */
    @Test public void userIsAddedEditedAndDeleted() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Configurare", "Configurari program", "Utilizatori");
        JDialogUtilizatori list = Gui.await(JDialogUtilizatori.class);
        type(list, "Nume utilizator", "master1");
        type(list, "Parola", "p1");
        type(list, "Reintroduceti parola", "p1");
        Gui.click(list.getContentPane(), "Adauga utilizator");
        // The user is only saved after the success message, which reply answers and returns.
        assertEquals("Utilizatorul a fost adaugat cu succes!", reply("Ok"));
        Gui.until("the user row", count("select count(*) from users where username=? and deleted!='y'", "master1"));
        // rights in the grid: the edit right (with the issue right), then the issue right taken back takes the edit right too
        final JTable users = table(list);
        // rowOf gives a view row, while setValueAt below goes to the model, so the index is
        // converted.
        final int row = users.convertRowIndexToModel(rowOf(list, "master1"));
        // The model is changed on the event thread, as an editor would change it. The program must
        // then write both flags to the users row.
        edt(new Runnable() {
            public void run() {
                users.getModel().setValueAt(true, row, 6);
                users.getModel().setValueAt(false, row, 5);
            }
        });
        // The user must end with both flags set to 'n'.
        Gui.until("both rights taken back", count("select count(*) from users where username=? and drept_emitere='n' and drept_editare='n'", "master1"));

        // The row is looked up again because the list reloads after the rights change.
        rowButton(list, rowOf(list, "master1"), "modifica");
        JDialogEditDeleteUser edit = Gui.await(JDialogEditDeleteUser.class);
        type(edit, "CNP", "1800101000000");
        Gui.click(edit.getContentPane(), "Salveaza");
        assertEquals("Datele au fost salvate cu succes!", reply("Ok"));
        // The edit dialog closes itself after the success message, and the test waits for that
        // before looking at the list.
        Gui.awaitClosed(JDialogEditDeleteUser.class);
        Gui.until("the edited user", count("select count(*) from users where username=? and cnp='1800101000000'", "master1"));

        // As with the edit, the row is found again after the list has reloaded.
        rowButton(list, rowOf(list, "master1"), "sterge");
        JDialogEditDeleteUser delete = Gui.await(JDialogEditDeleteUser.class);
        Gui.click(delete.getContentPane(), "Sterge utilizator");
        assertEquals("Utilizatorul a fost sters cu succes!", reply("Ok"));
        // The user is soft-deleted, like clients and products.
        Gui.until("the deleted user", count("select count(*) from users where username=? and deleted='y'", "master1"));
        close(list, "Iesire");
    }

    /** B18: a user added with a name gets its employee, and saving the user keeps the two linked. */
    @Test public void userKeepsItsEmployeeWhenEdited() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Configurare", "Configurari program", "Utilizatori");
        JDialogUtilizatori list = Gui.await(JDialogUtilizatori.class);
        type(list, "Nume utilizator", "master2");
        type(list, "Parola", "p2");
        type(list, "Reintroduceti parola", "p2");
        // Giving a name when adding the user is what creates its employee and the angajat_user
        // link checked below.
        type(list, "Nume", "Angajat User Master");
        Gui.click(list.getContentPane(), "Adauga utilizator");
        assertEquals("Utilizatorul a fost adaugat cu succes!", reply("Ok"));
        String linked = "select count(*) from angajat_user au join users u on u.user_id=au.user_id where u.username=?";
        Gui.until("the user's employee", count(linked, "master2"));

        rowButton(list, rowOf(list, "master2"), "modifica");
        // The dialog is saved without changes, and the check is that the link survives.
        Gui.click(Gui.await(JDialogEditDeleteUser.class).getContentPane(), "Salveaza");
        // Answers "Nu" to the question that precedes the save message. Its text isn't checked.
        reply("Nu");
        assertEquals("Datele au fost salvate cu succes!", reply("Ok"));
        Gui.awaitClosed(JDialogEditDeleteUser.class);
        assertTrue("the link to the employee", count(linked, "master2").call());

        rowButton(list, rowOf(list, "master2"), "sterge");
        Gui.click(Gui.await(JDialogEditDeleteUser.class).getContentPane(), "Sterge utilizator");
        // Deleting a user with an employee asks first, then shows two messages in this order: the
        // employee deleted, then the user deleted.
        reply("Da");
        assertEquals("Angajatul a fost sters cu succes!", reply("Ok"));
        assertEquals("Utilizatorul a fost sters cu succes!", reply("Ok"));
        close(list, "Iesire");
    }

    /** B7, B6: clients are imported from an .xls laid out as the program exports it, then exported to one. */
    @Test public void clientsAreImportedFromExcelAndExportedToIt() throws Exception {
        // The header names are those of the program's export. The first client fills most columns,
        // and the second leaves most of them empty and has a dotted phone.
        File in = xls("clienti-import", new String[] {"Denumire client", "CIF", "Reg com", "Cod client", "Adresa", "Localitate",
                "Judet", "Banca", "IBAN", "Tara", "E-mail", "Pers contact", "Telefon"},
                new String[] {"Client Import 1", "RO445566", "J08/5/2015", "", "Str. Lunga 5", "Brasov", "Brasov", "",
                        "", "Romania", "import@client.example", "", "0268-111 222"},
                new String[] {"Client Import 2", "RO445567", "", "", "", "Brasov", "Brasov", "", "", "Romania", "", "", "0268.111.223"});
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Clienti");
        JDialogNomenclatorClienti list = loaded(Gui.await(JDialogNomenclatorClienti.class));
        Gui.click(list.getContentPane(), "Import");
        JDialogImportExcelEx ie = Gui.await(JDialogImportExcelEx.class);
        Gui.click(ie.getContentPane(), "Incarca Fisier");
        Gui.choose(in);
        // Both clients are new, so none are overwritten and two are added.
        assertEquals("Au fost modificate/suprascrise 0 inregistrari si au fost adaugate 2 inregistrari.", reply("Ok"));
        // The first client's phone, "0268-111 222", must be stored as '0268111222', with the
        // hyphen and the space removed.
        Gui.until("the imported client", count("select count(*) from clienti where denumire=? and cif='RO445566' and localitate='Brasov'"
                + " and email='import@client.example' and telefon='0268111222' and deleted!='y'", "Client Import 1"));
        // Dots are removed from the phone too: "0268.111.223" becomes '0268111223'.
        Gui.until("the client with a dotted phone", count("select count(*) from clienti where denumire=? and telefon='0268111223' and deleted!='y'", "Client Import 2"));

        // A name taken from nanoTime keeps one run's export from colliding with another's.
        File out = new File(System.getProperty("java.io.tmpdir"), "clienti-export-" + System.nanoTime() + ".xls");
        // The import reloads the list, and the export must see the full list.
        loaded(list);
        Gui.click(list.getContentPane(), "Export");
        Gui.choose(out);
        assertEquals("Exportul a fost realizat cu succes!", reply("Ok"));
        // xlsRow finds the exported row whose first filled cell is the client's name.
        java.util.List<String> row = xlsRow(out, "Client Import 1");
        // The header row comes out with the same first column name that the import used.
        assertEquals("Denumire client", xlsRow(out, "Denumire client").get(0));
        // The first three exported columns are in import order, name, CIF and trade register
        // number.
        assertEquals(java.util.Arrays.asList("Client Import 1", "RO445566", "J08/5/2015"), row.subList(0, 3));
        assertTrue(row.contains("import@client.example"));
        close(list, "Iesire");
    }

    /** B7, B6: products are imported from an .xls laid out as the program exports it (rate and currency by name), then exported. */
    @Test public void productsAreImportedFromExcelAndExportedToIt() throws Exception {
        // The rate and the currency are given by name, "9" and "EUR", not by database id.
        File in = xls("produse-import", new String[] {"Denumire produs", "UM", "Moneda", "Cota TVA"},
                new String[] {"Produs Import 1", "litru", "EUR", "9"});
        Gui.menu(frame.getJMenuBar(), "Nomenclatoare", "Produse");
        JDialogNomenclatorProduse list = loaded(Gui.await(JDialogNomenclatorProduse.class));
        Gui.click(list.getContentPane(), "Import");
        JDialogImportExcelEx ie = Gui.await(JDialogImportExcelEx.class);
        Gui.click(ie.getContentPane(), "Incarca Fisier");
        Gui.choose(in);
        assertEquals("Au fost modificate/suprascrise 0 inregistrari si au fost adaugate 1 inregistrari.", reply("Ok"));
        // Joining cote_tva checks that the rate "9" was resolved to a rate whose percentage is 9.
        Gui.until("the imported product", count("select count(*) from articole a join cote_tva c on c.tva_id=a.tva_id where a.denumire=?"
                + " and a.um='litru' and a.moneda='EUR' and c.procent=9 and a.is_serviciu=0 and a.deleted!='y'", "Produs Import 1"));

        File out = new File(System.getProperty("java.io.tmpdir"), "produse-export-" + System.nanoTime() + ".xls");
        // The list is waited on again after the import reload, before export.
        loaded(list);
        Gui.click(list.getContentPane(), "Export");
        Gui.choose(out);
        assertEquals("Exportul a fost realizat cu succes!", reply("Ok"));
        // xlsRow reads numeric cells back without trailing zeros, so a rate written as 9.0 still
        // compares equal to "9".
        assertEquals(java.util.Arrays.asList("Produs Import 1", "litru", "EUR", "9"), xlsRow(out, "Produs Import 1").subList(0, 4));
        close(list, "Iesire");
    }

    /** Job 23: the active company's data folder is saved to an .sbf archive; a restore is refused on the test company. */
    @Test public void backupIsSavedAndRestoreIsRefusedOnTheTestCompany() throws Exception {
        // The archive goes to the temp directory under a unique name.
        File sbf = new File(System.getProperty("java.io.tmpdir"), "salvare-" + System.nanoTime() + ".sbf");
        // The last-save time recorded by the save must not be older than this, one second before
        // the save starts.
        long before = System.currentTimeMillis() - 1000;
        Gui.menu(frame.getJMenuBar(), "Operatiuni", "Salvare/restaurare date", "Salvare date");
        JDialogSalvareRestaurare save = Gui.await(JDialogSalvareRestaurare.class);
        Gui.click(save.getContentPane(), "Salvare");
        // Gui.choose answers the file chooser that "Salvare" opens with this file.
        Gui.choose(sbf);
        assertEquals("Salvarea a fost efectuata cu succes!", reply("Ok"));
        Gui.awaitClosed(JDialogSalvareRestaurare.class);
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(sbf);
        // The archive must hold the company's database under its folder, at
        // demo/dbfile/facturi.db.
        assertNotNull(zip.getEntry("demo/dbfile/facturi.db"));
        zip.close();
        // The session's last-save time was updated by this save.
        assertTrue(Common.getLastSave().getTime() >= before);
        Gui.until("the journal entry", count("select count(*) from jurnal where descriere=?", "Salvare date"));

        Gui.menu(frame.getJMenuBar(), "Operatiuni", "Salvare/restaurare date", "Restaurare date");
        JDialogSalvareRestaurare restore = Gui.await(JDialogSalvareRestaurare.class);
        Gui.click(restore.getContentPane(), "Restaurare");
        // The test company refuses a restore before any file is chosen, so no file is given here.
        assertTrue(reply("Ok").startsWith("Nu este permis sa restaurati o baza de date"));
        // After the refusal the test company is still the active one, and its database file is
        // still in place.
        assertEquals("_FIRMATEST_", DBAccess.getFirmakey());
        assertTrue(new File(Common.getFirmaDbPath("_FIRMATEST_")).exists());
        close(restore, "Iesire");
    }

    /** Job 29: a month is closed (its stock saved, later stock dates refused) and reopened again. */
    @Test public void monthIsClosedAndReopened() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Operatiuni", "Alte operatiuni", "Inchidere luna");
        JDialogInchideLuna d = Gui.await(JDialogInchideLuna.class);
        // One month before now, then the last day of that month. If the previous month has 28
        // days, monthEnd is its 28th.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.MONTH, -1);
        c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        // Formatting and parsing again drops the time of day, so the date compares equal to the
        // dates stored for the month close.
        final java.sql.Date monthEnd = java.sql.Date.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        // The "MM/yyyy" form is how the program names the month in its messages.
        String luna = new java.text.SimpleDateFormat("MM/yyyy").format(monthEnd);
        // Whatever fails, the month is reopened in finally, because a closed month would refuse
        // stock dates in later tests.
        try {
            Gui.click(d.getContentPane(), "Inchide luna");
            // The close asks for confirmation first. "Da" answers it, and only the start of the
            // warning is compared.
            assertTrue(reply("Da").startsWith("Dupa inchiderea lunii " + luna));
            assertEquals("Luna " + luna + " a fost inchisa.", reply("Ok"));
            // Closing saves the month's stock under the month's last day.
            Gui.until("the saved stock", count("select count(*) from stoc_articole_salvate where data=?", monthEnd.toString()));
            // Once the month is closed its last day is refused, while the next day, 86,400,000 ms
            // or 24 hours later, is still allowed.
            assertFalse(Common.isStockDateAllowed(monthEnd));
            assertTrue(Common.isStockDateAllowed(new java.sql.Date(monthEnd.getTime() + 86400000L)));
            Gui.until("the journal entry", count("select count(*) from jurnal where descriere=?", "Inchidere luna " + luna));
        } finally {
            Gui.click(d.getContentPane(), "Redeschide ultima luna inchisa");
            // Reopening asks which month first and then confirms, which gives two replies.
            assertEquals("Doriti sa redeschideti luna " + luna + "?", reply("Da"));
            assertEquals("Luna " + luna + " a fost redeschisa.", reply("Ok"));
        }
        // The reopen may take effect after the message box closes, so the check is polled.
        Gui.until("the month reopened", new Callable<Boolean>() {
            public Boolean call() {
                return Common.isStockDateAllowed(monthEnd);
            }
        });
        close(d, "Iesire");
    }

    /** Job 30: each blank document the dialog offers is previewed, on at least one page. */
    @Test public void blankDocumentsPrint() throws Exception {
        Gui.menu(frame.getJMenuBar(), "Operatiuni", "Alte operatiuni", "Emitere documente in alb");
        final JDialogEmitereInAlb d = Gui.await(JDialogEmitereInAlb.class);
        // The document types come from the combo right of the "Tip document" label, and every one
        // of them is tried.
        final javax.swing.JComboBox<?> types = (javax.swing.JComboBox<?>) labelled(d, "Tip document", javax.swing.JComboBox.class);
        for (int i = 0; i < types.getItemCount(); i++) {
            // Each pass needs a final copy of the index for the Runnable.
            final int index = i;
            edt(new Runnable() {
                public void run() {
                    types.setSelectedIndex(index);
                }
            });
            Gui.click(d.getContentPane(), "Alege");
            // viewer waits for the preview, choosing the print layout when asked and failing on an
            // error dialog.
            JDialog viewer = viewer(String.valueOf(types.getItemAt(i)));
            // The JasperPrint sits in a private field declared on JRViewer, so it is read through
            // that class. The viewer object is a JRViewerPlus.
            JasperPrint jp = (JasperPrint) field(Gui.all(viewer.getContentPane(), JRViewerPlus.class).get(0), JRViewer.class, "jasperPrint");
            // A preview with no pages fails the test and names the document type in the message.
            assertFalse(types.getItemAt(i) + " has pages", jp.getPages().isEmpty());
            // Every open preview is disposed before the next type is tried. Otherwise viewer would
            // find the old preview again.
            edt(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing() && !Gui.all((JDialog) w, JRViewerPlus.class).isEmpty()) w.dispose();
                }
            });
        }
        // The blank-documents dialog itself is closed only after all types have been tried.
        close(d, "Iesire");
    }

    /**
     * Jobs 31, 32: from a real company a second one is added (its wizard makes it active), the first is made active
     * again from "Selecteaza firma activa", and the second is deleted from the company list.
     */
    @Test public void secondCompanyIsAddedMadeActiveAndDeleted() throws Exception {
        try {
            // Works on a copy of the test company under another name, since the test company
            // refuses some of these operations.
            realCompany("Firma Master Unu", "RO5550001");
            Gui.menu(frame.getJMenuBar(), "Operatiuni", "Alte operatiuni", "Adaugare/stergere firma");
            JDialogAdaugareStergereFirma list = Gui.await(JDialogAdaugareStergereFirma.class);
            Gui.click(list.getContentPane(), "Firma noua");
            JDialogConfigurare wizard = Gui.await(JDialogConfigurare.class);
            // The wizard's labels carry the " *" of required fields, and labelled matches it
            // literally.
            type(wizard, "Denumire firma *", "Firma Master Doi");
            type(wizard, "CIF *", "RO5550002");
            Gui.click(wizard.getContentPane(), "Inainte");
            // "Inainte" already writes the new company's row, before the wizard is finished.
            Gui.until("the new company", count("select count(*) from date_firma where denumire=?", "Firma Master Doi"));
            Gui.click(wizard.getContentPane(), "Finalizare");
            // Finishing warns that no invoice series is defined. "Nu" is answered, and the new
            // company becomes the active one.
            assertTrue(reply("Nu").startsWith("Nu ati definit nicio serie pentru facturi."));
            assertEquals("Firma Master Doi este firma activa selectata.", reply("Ok"));
            assertEquals("Firma Master Doi", DBAccess.getFirmakey());

            Gui.menu(frame.getJMenuBar(), "Operatiuni", "Selecteaza firma activa");
            JDialogFirme firme = Gui.await(JDialogFirme.class);
            // The select button is found by its component name, "selectFirma" followed by the
            // company name.
            for (JButton b : Gui.all(firme.getContentPane(), JButton.class))
                if ("selectFirmaFirma Master Unu".equals(b.getName())) click(b);
            // The switch is done when the key is back to the first company and no modal dialog is
            // left open.
            Gui.until("the first company active again", new Callable<Boolean>() {
                public Boolean call() {
                    return "Firma Master Unu".equals(DBAccess.getFirmakey()) && Gui.modalDialogs().isEmpty();
                }
            });
            // The session's CIF is the first company's, which realCompany wrote into its copy.
            assertEquals("RO5550001", Common.getCif());

            Gui.menu(frame.getJMenuBar(), "Operatiuni", "Alte operatiuni", "Adaugare/stergere firma");
            list = Gui.await(JDialogAdaugareStergereFirma.class);
            // A null tooltip takes any button in the row's last cell. When there are several, the
            // last one found is used.
            rowButton(list, rowOf(list, "Firma Master Doi"), null);
            // "Da" answers the deletion question, whose text names the company and its CIF.
            assertEquals("Stergeti firma Firma Master Doi (CIF: RO5550002)", reply("Da"));
            assertEquals("Firma a fost stearsa cu succes", reply("Ok"));
            // The deleted company's database file is gone, and the company list no longer has it.
            assertFalse(new File(Common.getFirmaDbPath("Firma Master Doi")).exists());
            for (Firma f : Firma.getFirmeList()) assertNotEquals("Firma Master Doi", f.getDenumire());
            close(list, "Iesire");
        } finally {
            // Always returns to the test company and removes both companies' folders, even after a
            // failure.
            backToTestCompany("Firma Master Unu", "Firma Master Doi");
        }
    }

    /**
     * Job 24: a real company's backup is restored over a later change; the company stays active and the test company
     * the other tests use is left whole (the restore also deletes the temporary company, Common.session.firmaKey).
     */
    @Test public void backupIsRestoredOverLaterChanges() throws Exception {
        try {
            // Backup and restore run on a copy, since the test company refuses restores.
            realCompany("Firma Master Trei", "RO5550003");
            File sbf = new File(System.getProperty("java.io.tmpdir"), "restaurare-" + System.nanoTime() + ".sbf");
            Gui.menu(frame.getJMenuBar(), "Operatiuni", "Salvare/restaurare date", "Salvare date");
            Gui.click(Gui.await(JDialogSalvareRestaurare.class).getContentPane(), "Salvare");
            Gui.choose(sbf);
            assertEquals("Salvarea a fost efectuata cu succes!", reply("Ok"));
            Gui.awaitClosed(JDialogSalvareRestaurare.class);
            // A client inserted after the backup, which the restore must remove.
            DBAccess.fetchUidWithParams("insert into clienti (denumire, cif, localitate, judet) values (?, ?, ?, ?)",
                    new Object[] {"Client Dupa Salvare", "RO5550009", "Iasi", "Iasi"});

            Gui.menu(frame.getJMenuBar(), "Operatiuni", "Salvare/restaurare date", "Restaurare date");
            Gui.click(Gui.await(JDialogSalvareRestaurare.class).getContentPane(), "Restaurare");
            Gui.choose(sbf);
            // The success message ends in a space, as the program writes it. The active-company
            // message follows it.
            assertEquals("Restaurarea datelor a fost efectuata cu succes! ", reply("Ok"));
            assertEquals("Firma Master Trei este firma activa.", reply("Ok"));
            Gui.awaitClosed(JDialogSalvareRestaurare.class);
            assertEquals("Firma Master Trei", DBAccess.getFirmakey());
            // The client added after the backup is gone, so the database really came from the
            // archive.
            assertFalse(count("select count(*) from clienti where denumire=?", "Client Dupa Salvare").call());
            assertTrue(count("select count(*) from jurnal where descriere=?", "Restaurare date").call());
            assertTrue(new File(Common.getFirmaDbPath("Firma Master Trei")).exists());
            // The test company's database is still there after the restore.
            assertTrue(new File(Common.getFirmaDbPath("_FIRMATEST_")).exists());
            // Reads the test company's database through its own "server" connection, so the check
            // is independent of which company is active. Its latest date_firma row must still hold
            // the test company's CIF.
            assertEquals("RO123456", DBAccess.queryWithHandlerFor("select cif from date_firma order by configuratie_id desc limit 1",
                    new Object[0], new ResultSetHandler() {
                        public Object handle(ResultSet rs) throws java.sql.SQLException {
                            return rs.next() ? rs.getString(1) : null;
                        }
                    }, "server", "_FIRMATEST_"));
        } finally {
            // Returns to the test company and removes this company's folder, even after a failure.
            backToTestCompany("Firma Master Trei");
        }
    }

    /** A failed test leaves no window of its own behind for the next one. */
    @After public void closeDialogs() throws Exception {
        // Up to 20 rounds, 300 ms apart. Disposing a modal dialog lets the code that showed it go
        // on, and that code may open another window. Windows still open after the last round are
        // left as they are.
        for (int i = 0; i < 20; i++) {
            final java.util.List<Window> open = new java.util.ArrayList<Window>();
            // Every showing window except the main window is collected, whatever its type.
            for (Window w : Window.getWindows())
                if (w.isShowing() && w != frame) open.add(w);
            // Returns as soon as a round finds nothing showing.
            if (open.isEmpty()) return;
            edt(new Runnable() {
                public void run() {
                    // Disposes in reverse order of collection, on the event thread.
                    for (int k = open.size() - 1; k >= 0; k--) open.get(k).dispose();
                }
            });
            Gui.pause(300);
        }
    }

    // ---- helpers ----

    private static Callable<Boolean> count(final String sql, final Object... params) {
        // Gives a poll for Gui.until. It is true when the query's first row has a first column
        // above zero, and false when there is no row.
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ResultSet rs = DBAccess.queryRowsWithParams(sql, params);
                return rs.next() && rs.getInt(1) > 0;
            }
        };
    }

    private static void edt(Runnable r) throws Exception {
        // invokeAndWait waits for the Runnable and throws if called on the event thread itself. It
        // is used only for actions that open nothing modal.
        SwingUtilities.invokeAndWait(r);
    }

    /** The text field right of the label with this text (same row of the form), as the user sees it. */
    private static JTextComponent field(Container root, String label) throws Exception {
        // Casts the component labelled finds, which it only takes from text components.
        return (JTextComponent) labelled(root, label, JTextComponent.class);
    }

    /** The component of this type right of the label with this text (same row of the form). */
    private static Container labelled(final Container root, final String label, final Class<? extends Container> type) throws Exception {
        // A one-element array carries the result out of the Runnable run on the event thread.
        final Container[] found = new Container[1];
        edt(new Runnable() {
            public void run() {
                for (JLabel l : Gui.all(root, JLabel.class)) {
                    // Labels that are hidden, such as those on other tabs, are skipped, and label
                    // texts are compared trimmed.
                    if (!l.isShowing() || !label.equals(l.getText().trim())) continue;
                    // Label and candidate are converted into root's coordinates, so they compare
                    // even when they sit in different panels.
                    Rectangle lb = SwingUtilities.convertRectangle(l.getParent(), l.getBounds(), root);
                    int best = Integer.MAX_VALUE;
                    for (Container t : Gui.all(root, type)) {
                        if (!t.isShowing()) continue;
                        Rectangle tb = SwingUtilities.convertRectangle(t.getParent(), t.getBounds(), root);
                        // Only components to the right of the label and less than 15 pixels off
                        // its row are candidates.
                        int dy = Math.abs(tb.y - lb.y);
                        // The score is the horizontal gap plus ten per pixel of vertical offset.
                        // With the label at (10,50), a field at (120,52) scores 110+20=130 and
                        // beats one at (90,60), which scores 80+100=180.
                        if (tb.x > lb.x && dy < 15 && tb.x - lb.x + dy * 10 < best) {
                            best = tb.x - lb.x + dy * 10;
                            found[0] = t;
                        }
                    }
                    // The first label with any candidate decides. Later labels with the same text
                    // are not looked at.
                    if (found[0] != null) return;
                }
            }
        });
        // Fails with the label's text when no label or no component matches.
        if (found[0] == null) throw new AssertionError("no field " + label);
        return found[0];
    }

    /** Chooses an item of the combo box right of this label. */
    private static void combo(final Container root, final String label, final String item) throws Exception {
        // Finds the combo right of the label, then chooses the item by equality on the event
        // thread.
        final Container c = labelled(root, label, javax.swing.JComboBox.class);
        edt(new Runnable() {
            public void run() {
                ((javax.swing.JComboBox) c).setSelectedItem(item);
            }
        });
    }

    private static void type(Container root, String label, final String text) throws Exception {
        // Sets the text directly rather than typing keys, on the event thread.
        final JTextComponent t = field(root, label);
        edt(new Runnable() {
            public void run() {
                t.setText(text);
            }
        });
    }

    /**
     * A real company to work on: a copy of the test company's database under this name and CIF in the company folder,
     * made active as the start does with the company it opens (Common.selecteazaFirma).
     */
    private static void realCompany(final String name, String cif) throws Exception {
        // The copy goes where the program looks for that company's database.
        File db = new File(Common.getFirmaDbPath(name));
        // Creates the company's folders, which the copy below needs to exist.
        db.getParentFile().mkdirs();
        // Files.copy refuses to overwrite, so a folder left over under this name would fail the
        // copy. backToTestCompany removes these folders.
        java.nio.file.Files.copy(new File(Common.getFirmaDbPath("_FIRMATEST_")).toPath(), db.toPath());
        // The copy is changed through its own SQLite connection, before the program opens it.
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
        // The update has no WHERE clause, so every date_firma row in the copy gets this name and
        // CIF.
        java.sql.PreparedStatement ps = c.prepareStatement("update date_firma set denumire=?, cif=?");
        ps.setString(1, name);
        ps.setString(2, cif);
        ps.executeUpdate();
        c.close();
        // Selecting a company may show dialogs, so it is posted with invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Common.selecteazaFirma(name);
            }
        });
        // Done when the company is active and no modal dialog is left open.
        Gui.until(name + " active", new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(DBAccess.getFirmakey()) && Gui.modalDialogs().isEmpty();
            }
        });
    }

    /** Back on the test company the other tests use, the companies of the test removed from the company folder. */
    private void backToTestCompany(String... firme) throws Exception {
        // Closes whatever the test left open, so that switching company can't be blocked by a
        // modal dialog.
        closeDialogs();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Common.selecteazaFirma("_FIRMATEST_");
            }
        });
        // Done when the session is on the test company again with no modal dialog open.
        Gui.until("back on the test company", new Callable<Boolean>() {
            public Boolean call() {
                return Common.isFirmaTest() && Gui.modalDialogs().isEmpty();
            }
        });
        for (String f : firme) {
            // Takes and closes a program connection to the company's database when the file still
            // exists, then releases the company's connections before the files are deleted.
            if (new File(Common.getFirmaDbPath(f)).exists()) DBConnection.acquireConnection("server", f).close();
            DBConnection.releaseConnection(f);
            // Deletes the folder two levels above the database file, the company's whole folder.
            Common.deleteRecursively(new File(Common.getFirmaDbPath(f)).getParentFile().getParentFile());
            // The company remembered in the program's properties is cleared if it is one of those
            // removed, then the properties are saved.
            if (f.equals(Common.properties.getProperty("firma"))) Common.properties.remove("firma");
        }
        Common.saveProperties();
        edt(new Runnable() {
            public void run() {
                // Refreshes the main window for the active company on the event thread.
                frame.refreshFirma();
            }
        });
    }

    private static void click(final JButton b) {
        // Posted and not waited for, since the click may open a modal dialog that would block the
        // caller.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** Index of the first rate of this percentage in a combo of VAT rates. */
    private static int rate(javax.swing.JComboBox<?> combo, int procent) {
        // The combo's items are CotaTva. The first item with this percentage wins.
        for (int i = 0; i < combo.getItemCount(); i++)
            if (((CotaTva) combo.getItemAt(i)).getProcent() == procent) return i;
        // Fails when no rate in the combo has this percentage.
        throw new AssertionError("no " + procent + "% rate");
    }

    /** Answers the next message box with this button, as Gui.answer does, and waits until it has closed; returns its message. */
    private static String reply(String button) throws Exception {
        final JDialog[] box = new JDialog[1];
        final Object[] message = new Object[1];
        // Polls until a modal dialog holds an option pane. When several do, the last one found is
        // used.
        Gui.until("a message box to answer " + button, new Callable<Boolean>() {
            public Boolean call() {
                for (JDialog d : Gui.modalDialogs())
                    for (javax.swing.JOptionPane p : Gui.all(d.getContentPane(), javax.swing.JOptionPane.class)) {
                        box[0] = d;
                        // Keeps the pane's message to return once the box has closed.
                        message[0] = p.getMessage();
                    }
                return box[0] != null;
            }
        });
        // Clicks the button with this text in the box.
        Gui.click(box[0].getContentPane(), button);
        // Waits until the box has closed, so the next reply can't find it again.
        Gui.until("the message box closed", new Callable<Boolean>() {
            public Boolean call() {
                return !box[0].isShowing();
            }
        });
        // String.valueOf also turns messages that are not strings into text.
        return String.valueOf(message[0]);
    }

    /** The print preview the program shows, answering its print-layout choice when it asks for one. */
    private static JDialog viewer(String what) throws Exception {
        final JDialog[] found = new JDialog[1];
        Gui.until("the preview of " + what, new Callable<Boolean>() {
            public Boolean call() {
                // Each poll looks at every window, so a layout question that comes up late is
                // still answered.
                for (Window w : Window.getWindows()) {
                    // The print layout question is answered by its "Spre" button, each time it
                    // shows.
                    if (w instanceof JDialogTipPrintare && w.isShowing()) Gui.click((JDialogTipPrintare) w, "Spre");
                    if (w instanceof JDialog && w.isShowing() && !Gui.all((JDialog) w, JRViewerPlus.class).isEmpty()) found[0] = (JDialog) w;
                    // An error dialog fails the wait at once, with the document name, instead of
                    // waiting for a preview that won't come.
                    if (w instanceof JDialogError && w.isShowing()) throw new AssertionError(what + ": error dialog");
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static Object field(Object o, Class<?> declaring, String name) throws Exception {
        // getDeclaredField sees only fields of that exact class, not inherited ones, which is why
        // the declaring class is passed in.
        java.lang.reflect.Field f = declaring.getDeclaredField(name);
        // setAccessible lets the private field be read.
        f.setAccessible(true);
        return f.get(o);
    }

    /** An .xls of one sheet: a header row and one data row of text cells, as excel.Export writes them. */
    private static File xls(String name, String[] header, String[]... values) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        // Row 0 is the header and rows 1 to values.length hold the data, so two value arrays give
        // three rows.
        for (int r = 0; r <= values.length; r++) {
            HSSFRow row = sheet.createRow(r);
            String[] cells = r == 0 ? header : values[r - 1];
            for (int c = 0; c < cells.length; c++)
                row.createCell((short) (c + 1)).setCellValue(new HSSFRichTextString(cells[c]));
        }
        // Written to a temp file under this name prefix, which the file chooser is then given.
        File f = File.createTempFile(name, ".xls");
        FileOutputStream out = new FileOutputStream(f);
        wb.write(out);
        out.close();
        return f;
    }

    /** The texts of the first row of an .xls whose first filled cell is this text, from that cell on. */
    private static java.util.List<String> xlsRow(File f, String first) throws Exception {
        // Only the first sheet is read.
        HSSFSheet sheet = new HSSFWorkbook(new POIFSFileSystem(new FileInputStream(f))).getSheetAt(0);
        for (int r = 0; r <= sheet.getLastRowNum(); r++) {
            HSSFRow row = sheet.getRow(r);
            if (row == null) continue;
            java.util.List<String> cells = new java.util.ArrayList<String>();
            // All cells up to getLastCellNum are read, empty ones included.
            for (short c = 0; c < row.getLastCellNum(); c++) {
                HSSFCell cell = row.getCell(c);
                // Missing cells read as "". Numbers pass through BigDecimal without trailing
                // zeros, so 9.0 becomes "9" and 12.50 becomes "12.5".
                String v = cell == null ? "" : cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC
                        ? new java.math.BigDecimal(cell.getNumericCellValue()).stripTrailingZeros().toPlainString()
                        : cell.getRichStringCellValue().getString();
                // Leading empty cells are dropped, so the list starts at the first filled cell.
                // Empty cells after it are kept as "".
                if (!cells.isEmpty() || !v.isEmpty()) cells.add(v);
            }
            // The first row whose first filled cell equals the text is returned.
            if (!cells.isEmpty() && first.equals(cells.get(0))) return cells;
        }
        // Fails with the text and the file when no row matches.
        throw new AssertionError("no row " + first + " in " + f);
    }

    /** Waits until a list dialog has loaded its rows (its busy panel is gone). */
    private static <T extends Window> T loaded(final T dialog) throws Exception {
        // Polls until no busy panel in the dialog is visible.
        Gui.until("the list loaded", new Callable<Boolean>() {
            public Boolean call() {
                for (JPanelBusyTable b : Gui.all(dialog, JPanelBusyTable.class))
                    if (b.isVisible()) return false;
                return true;
            }
        });
        return dialog;
    }

    /** The program's table of this dialog, once it has rows. */
    private static JTable table(final Container root) throws Exception {
        // Waits for a showing table with at least one row.
        Gui.until("the table rows", new Callable<Boolean>() {
            public Boolean call() {
                for (JTable t : Gui.all(root, JTable.class))
                    if (t.isShowing() && t.getRowCount() > 0) return true;
                return false;
            }
        });
        // The table is looked up again after the wait. The first showing table with rows is
        // returned.
        for (JTable t : Gui.all(root, JTable.class))
            if (t.isShowing() && t.getRowCount() > 0) return t;
        // Reached only if the table emptied between the wait and this lookup.
        throw new AssertionError();
    }

    /** Clicks the button of this tooltip in the button cell (last column) of a table row, as a user does. */
    private static void rowButton(final Container root, final int row, final String tip) throws Exception {
        final JButton[] button = new JButton[1];
        // the list may still be reloading in the background after the last change, so the cell is asked again until it has the button
        Gui.until("the row button " + tip, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                final JTable table = table(root);
                edt(new Runnable() {
                    public void run() {
                        // The row's buttons live in the editor of the last column.
                        int col = table.getColumnCount() - 1;
                        // Selecting the row and starting an edit of its last cell brings up that
                        // editor, which holds the buttons.
                        table.setRowSelectionInterval(row, row);
                        table.editCellAt(row, col);
                        Component editor = table.getEditorComponent();
                        // With no tooltip given, an editor that is itself a button is taken.
                        if (editor instanceof JButton && tip == null) button[0] = (JButton) editor;
                        // Otherwise the editor's buttons are searched. With no tooltip given, the
                        // last one found is kept.
                        if (editor instanceof Container)
                            for (JButton b : Gui.all((Container) editor, JButton.class))
                                if (tip == null || tip.equals(b.getToolTipText())) button[0] = b;
                    }
                });
                return button[0] != null;
            }
        });
        // The button may open a modal dialog, so the click is posted rather than waited for.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button[0].doClick();
            }
        });
    }

    /** The view row of the table showing this text in one of its cells. */
    private static int rowOf(Container root, final String text) throws Exception {
        // The table is looked up once, and then only its cells are polled.
        final JTable t = table(root);
        final int[] row = {-1};
        Gui.until("a row " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                edt(new Runnable() {
                    public void run() {
                        // Every cell is compared trimmed. When several rows match, the last one
                        // wins.
                        for (int r = 0; r < t.getRowCount(); r++)
                            for (int c = 0; c < t.getColumnCount(); c++)
                                if (text.equals(String.valueOf(t.getValueAt(r, c)).trim())) row[0] = r;
                    }
                });
                // Keeps polling until some cell shows the text. Gui.until fails on timeout
                // otherwise.
                return row[0] >= 0;
            }
        });
        return row[0];
    }

    /** Selects the table row showing this text, as a click on it does. */
    private static void select(Container root, String text) throws Exception {
        // Selection is set on the view row that rowOf returns.
        final JTable t = table(root);
        final int r = rowOf(root, text);
        edt(new Runnable() {
            public void run() {
                t.setRowSelectionInterval(r, r);
            }
        });
    }

    /** Searches by name in the search tab of a master-data list and waits for the single matching row. */
    private static void search(final Window list, final String tab, String name, String button) throws Exception {
        edt(new Runnable() {
            public void run() {
                // Each tabbed pane in the list is moved to the tab with this title.
                for (javax.swing.JTabbedPane p : Gui.all(list, javax.swing.JTabbedPane.class))
                    p.setSelectedIndex(p.indexOfTab(tab));
            }
        });
        // labelled only matches showing labels, so after the switch "Denumire" is the search tab's
        // field.
        type(list, "Denumire", name);
        // The search or filter button is clicked by its text.
        Gui.click(list, button);
        Gui.until("one row found", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JTable t = table(list);
                // The wait holds until the filter leaves exactly one row.
                return t.getRowCount() == 1;
            }
        });
        // Waits again for the busy panel to go, so later calls see a settled list.
        loaded(list);
    }

    private static void close(Window w, String button) {
        // Clicks the button, then waits until no window of this class is showing.
        Gui.click(w, button);
        Gui.awaitClosed(w.getClass());
    }
}
