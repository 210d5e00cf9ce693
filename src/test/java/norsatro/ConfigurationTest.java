/*
 * Drives the running application's Swing windows the way a user would, to check that each
 * configuration screen writes its change to the database, to Config or to the properties, and
 * shows it again when reopened. Most tests open a JDialogConfigurare through open, which follows a
 * menu path with item and checks the starting tab. Fields are then found by their label's position
 * with field, and tables by their first JTable. Each change is read back by SQL through value and
 * count. Swing state is read or changed on the event thread through edt, while the test thread
 * waits in answer and Gui.await for the dialogs each action raises.
 */
package norsatro;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import norsatro.db.DBAccess;
import norsatro.frames.JDialogAdaugareStergereFirma;
import norsatro.frames.JDialogAlegereFormat;
import norsatro.frames.JDialogChitanta;
import norsatro.frames.JDialogConfigurare;
import norsatro.frames.JDialogDefinireSablon;
import norsatro.frames.JDialogDefinireSerie;
import norsatro.frames.JDialogEditDeleteGestiune;
import norsatro.frames.JDialogError;
import norsatro.frames.JDialogTips;
import norsatro.frames.JDialogTraduceri;
import norsatro.frames.MainJFrame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 33, 38-45, 47-50, 64, 31 and A4's wizard: the configuration screens opened from the Configurare and
 * Nomenclatoare menus, each change read back after reopening, and the new-company wizard. The wizard test leaves the
 * test company, so the tests run in name order and its name puts it last; it comes back to the test company.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigurationTest {
    /**
     * Main window from TestCompany.start, kept for the whole class; item and the wizard test
     * search its menu bar.
     */
    private static MainJFrame frame;

    /**
     * Runs once before the first test, so every test works on the same frame.
     */
    @BeforeClass public static void start() throws Exception {
        frame = TestCompany.start();
    }

    /**
     * Jobs 38, 39: company data saved as a new version keeping the other columns, the VAT rates menu following the
     * VAT payer box; a bank account added and deleted.
     */
    @Test public void companyDataAndBankAccountsAreSavedAndReadBack() throws Exception {
        // The empty CIF is tried first so that its refusal message appears; answer closes it
        // before valid values are typed, so the later Salvare is not confused with it.
        JDialogConfigurare d = open("Date generale", "Configurare", "Date firma", "Generale");
        type(tab(d), "CIF *", "");
        Gui.click(tab(d), "Salvare");
        assertTrue(answer("Ok").contains("denumirea si CIF-ul"));
        type(tab(d), "CIF *", "RO123456");
        type(tab(d), "Telefon", "0219999001");
        check(tab(d), "Platitor de TVA", false);
        Gui.click(tab(d), "Salvare");
        assertEquals("Datele firmei au fost salvate.", answer("Ok"));
        // Both queries read the row with the highest configuratie_id; the second one checks that
        // banca, which this form did not touch, still sits next to the new CIF.
        assertEquals("0219999001 n", value("select telefon || ' ' || platitor_tva from date_firma order by configuratie_id desc limit 1"));
        assertEquals("Banca de Test RO123456", value("select banca || ' ' || cif from date_firma order by configuratie_id desc limit 1"));
        // item asserts that every menu on the path is visible, so only the last item's own
        // visibility is left to check here.
        assertFalse(item("Configurare", "Emitere documente", "Cote TVA").isVisible());
        close(d);
        d = open("Date generale", "Configurare", "Date firma", "Generale");
        assertEquals("0219999001", field(tab(d), "Telefon").getText());
        assertFalse(checked(tab(d), "Platitor de TVA"));
        // Turns the VAT payer flag back on, so the Cote TVA item is visible again for the later
        // test that opens it.
        check(tab(d), "Platitor de TVA", true);
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        assertTrue(item("Configurare", "Emitere documente", "Cote TVA").isVisible());
        close(d);

        d = open("Conturi bancare", "Configurare", "Date firma", "Conturi bancare");
        type(tab(d), "Banca", "Banca Config");
        // The IBAN is typed in lower case with spaces, while the query below expects it in upper
        // case without spaces, so the form must normalise it before storing.
        type(tab(d), "IBAN", "ro49 cfgt 0000 0000 0000 0001");
        Gui.click(tab(d), "Adauga cont");
        // count gives a condition that is true once the query counts at least one row, which
        // Gui.until waits for.
        Gui.until("the account row", count("select count(*) from ibans where iban='RO49CFGT0000000000000001' and folosit='y' and deleted='n'"));
        close(d);
        d = open("Conturi bancare", "Configurare", "Date firma", "Conturi bancare");
        // The row is selected in a freshly reopened dialog, so it comes from the table as loaded,
        // not from the row added in place.
        select(tab(d), "RO49CFGT0000000000000001");
        Gui.click(tab(d), "Sterge cont");
        // Da confirms the deletion prompt; the row is then expected to stay in ibans with
        // deleted='y'.
        answer("Da");
        Gui.until("the deleted account", count("select count(*) from ibans where iban='RO49CFGT0000000000000001' and deleted='y'"));
        close(d);
    }

    /** Job 40, B15: a series defined from the Serii tab, its print format changed, listed after reopening, then deleted. */
    @Test public void seriesIsDefinedListedAfterReopeningAndDeleted() throws Exception {
        JDialogConfigurare d = open("Serii", "Configurare", "Emitere documente", "Serii");
        Gui.click(tab(d), "Adauga serie");
        final JDialogDefinireSerie def = Gui.await(JDialogDefinireSerie.class);
        // The document type combo is the first JComboBox on the series form; it is changed on the
        // event thread, as Swing components must be.
        edt(new Runnable() {
            public void run() {
                Gui.all(def.getContentPane(), JComboBox.class).get(0).setSelectedItem("Chitanta");
            }
        });
        type(def.getContentPane(), "Seria", "CFGC");
        type(def.getContentPane(), "Descriere", "Chitante config");
        // The first number keeps its leading zeros, and the table shows it back as 0050 in column
        // 4.
        type(def.getContentPane(), "Primul numar", "0050");
        Gui.click(def.getContentPane(), "Continua");
        assertEquals("Seria a fost adaugata cu succes!", answer("Ok"));
        Gui.awaitClosed(JDialogDefinireSerie.class);
        // Concatenation checks three columns in one query: denumire, tip_serie 'c' as stored for
        // the Chitanta type, and layout_id 1 before any format change.
        assertEquals("Chitante config c 1", value("select denumire || ' ' || tip_serie || ' ' || layout_id from serii where serie='CFGC'"));
        close(d);

        d = open("Serii", "Configurare", "Emitere documente", "Serii");
        // select waits for the row and returns its index; cell then reads that row by column, with
        // 1 holding the type and 4 the first number.
        int r = select(tab(d), "CFGC");
        assertEquals("Chitanta", cell(tab(d), r, 1));
        assertEquals("0050", cell(tab(d), r, 4));
        // The format step runs only when Versiuni.isBlocked reports MODEL_FACTURI_2A4_2A5;
        // otherwise layout_id stays as checked above.
        if (Versiuni.isBlocked(Facilitate.MODEL_FACTURI_2A4_2A5)) {
            Gui.click(tab(d), "Format document");
            JDialogAlegereFormat format = Gui.await(JDialogAlegereFormat.class);
            Gui.click(format.getContentPane(), "Formatul 2");
            Gui.click(format.getContentPane(), "Alege");
            assertEquals("Formatul seriei a fost schimbat.", answer("Ok"));
            assertEquals("2", value("select layout_id from serii where serie='CFGC'"));
        }
        Gui.click(tab(d), "Sterge serie");
        answer("Da");
        // The series row must disappear entirely, so the count must drop to 0; count only tests
        // for counts above zero, hence the inline Callable.
        Gui.until("the deleted series", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "0".equals(value("select count(*) from serii where serie='CFGC'"));
            }
        });
        close(d);
    }

    /** Job 40: the series form shows its help and hint, fills the first number from "Definire sablon", and "Iesire" leaves it adding nothing. */
    @Test public void seriesFormDefinesATemplateAndIsLeftByIesire() throws Exception {
        JDialogConfigurare d = open("Serii", "Configurare", "Emitere documente", "Serii");
        Gui.click(tab(d), "Adauga serie");
        final JDialogDefinireSerie def = Gui.await(JDialogDefinireSerie.class);
        // Each name is passed to Gui.field on the dialog, and the component it returns must be
        // showing on screen, not just created.
        for (String help : new String[] {"documentTypeHelpButton", "seriesHelpButton", "numberHelpButton", "descriptionHelpButton", "templateHelpButton", "hintArea"})
            assertTrue(help, ((JComponent) Gui.field(def, help)).isShowing());
        type(def.getContentPane(), "Seria", "CFGS");
        type(def.getContentPane(), "Primul numar", "0007");
        // With first number 0007 typed, the template S-nnnn must turn the field into S-0007, its
        // four n places taking the four digits.
        Gui.click(def.getContentPane(), "Definire sablon");
        JDialogDefinireSablon sablon = Gui.await(JDialogDefinireSablon.class);
        type(sablon.getContentPane(), "Sablon", "S-nnnn");
        Gui.click(sablon.getContentPane(), "Ok");
        Gui.awaitClosed(JDialogDefinireSablon.class);
        assertEquals("S-0007", field(def.getContentPane(), "Primul numar").getText());
        Gui.click(def.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogDefinireSerie.class);
        // Iesire must close the form without saving, so no CFGS row may exist.
        assertEquals("0", value("select count(*) from serii where serie='CFGS'"));
        close(d);
    }

    /** Jobs 41, 43: a VAT rate added and deleted (a predefined one stays), a currency marked used, read back after reopening. */
    @Test public void vatRatesAndCurrenciesAreSavedAndReadBack() throws Exception {
        JDialogConfigurare d = open("Cote TVA", "Configurare", "Emitere documente", "Cote TVA");
        type(tab(d), "Denumire", "Cota config");
        type(tab(d), "Procent (%)", "11");
        Gui.click(tab(d), "Adauga cota");
        // procent=11 compares as a number, so the percentage typed as text must be stored as 11.
        Gui.until("the VAT rate", count("select count(*) from cote_tva where denumire='Cota config' and procent=11 and deleted='n'"));
        close(d);
        d = open("Cote TVA", "Configurare", "Emitere documente", "Cote TVA");
        select(tab(d), "Cota config");
        Gui.click(tab(d), "Sterge cota");
        answer("Da");
        Gui.until("the deleted VAT rate", count("select count(*) from cote_tva where denumire='Cota config' and deleted='y'"));
        // TVA inclus is a predefined rate: deleting it gives an Ok message instead of the Da
        // prompt, and its row, checked next, keeps deleted='n'.
        select(tab(d), "TVA inclus");
        Gui.click(tab(d), "Sterge cota");
        assertTrue(answer("Ok").contains("predefinita"));
        assertEquals("n", value("select deleted from cote_tva where tva_id=6"));
        close(d);

        d = open("Monede", "Configurare", "Emitere documente", "Monede");
        // Column 3 of the currency table is the used flag; setCell writes Boolean.TRUE into the
        // table, and the change must reach monede.folosit without any save button.
        setCell(tab(d), select(tab(d), "GBP"), 3, Boolean.TRUE);
        Gui.until("GBP used", count("select count(*) from monede where simbol='GBP' and folosit='y'"));
        close(d);
        d = open("Monede", "Configurare", "Emitere documente", "Monede");
        int r = select(tab(d), "GBP");
        // cell turns the Boolean into text, so a ticked box reads "true".
        assertEquals("true", cell(tab(d), r, 3));
        // Unticked again so the currency list is left as it was for the other tests.
        setCell(tab(d), r, 3, Boolean.FALSE);
        Gui.until("GBP not used", count("select count(*) from monede where simbol='GBP' and folosit='n'"));
        close(d);
    }

    /** Jobs 42, 44, B16: a language with its document phrases, a translation saved; data shown on documents saved as a new version. */
    @Test public void languagesTranslationsAndDocumentDataAreSavedAndReadBack() throws Exception {
        JDialogConfigurare d = open("Limbi", "Configurare", "Emitere documente", "Limbi");
        // The code is typed in lower case; the queries expect 'DE', so the form must upper-case
        // it.
        type(tab(d), "Cod (de ex. EN)", "de");
        type(tab(d), "Limba", "Germana");
        Gui.click(tab(d), "Adauga limba");
        Gui.until("the language", count("select count(*) from limbi where cod_limba='DE' and denumire='Germana'"));
        // Adding the language must also create its translation rows, including one for the
        // Romanian text 'Factura'.
        assertEquals("1", value("select count(*) from traduceri where cod_limba='DE' and text_romana='Factura'"));
        close(d);
        d = open("Limbi", "Configurare", "Emitere documente", "Limbi");
        select(tab(d), "Germana");
        Gui.click(tab(d), "Traduceri");
        JDialogTraduceri tr = Gui.await(JDialogTraduceri.class);
        // In JDialogTraduceri the Romanian text serves as the label of the field that holds its
        // translation.
        type(tr.getContentPane(), "Factura", "Rechnung");
        Gui.click(tr.getContentPane(), "Salveaza traduceri");
        answer("Ok");
        assertEquals("Rechnung", value("select text_tradus from traduceri where cod_limba='DE' and text_romana='Factura'"));
        Gui.click(tr.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogTraduceri.class);
        // Sterge limba acts on the row of the Limbi tab that was selected before the translation
        // dialog opened.
        Gui.click(tab(d), "Sterge limba");
        answer("Da");
        Gui.until("the deleted language", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "0".equals(value("select count(*) from limbi where cod_limba='DE'"));
            }
        });
        close(d);

        d = open("Date afisate pe documente", "Configurare", "Emitere documente", "Date afisate pe documente");
        check(tab(d), "Fax", true);
        type(tab(d), "Date aditionale", "Text config");
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        // f_termen_plata was not touched by this form, so its 'y' shows that the newest flags row
        // kept the other flags from the previous one.
        assertEquals("y Text config y", value("select f_fax || ' ' || date_aditionale || ' ' || f_termen_plata from flags order by flag_id desc limit 1"));
        close(d);
        d = open("Date afisate pe documente", "Configurare", "Emitere documente", "Date afisate pe documente");
        assertTrue(checked(tab(d), "Fax"));
        assertEquals("Text config", field(tab(d), "Date aditionale").getText());
        // Unticked and cleared to leave the flags as the other tests expect; only Fax and the text
        // were changed.
        check(tab(d), "Fax", false);
        type(tab(d), "Date aditionale", "");
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        close(d);
    }

    /** Jobs 45, 49: general settings (a non-number for the rate margin refused) and code settings, read back after reopening. */
    @Test public void generalAndCodeSettingsAreSavedAndReadBack() throws Exception {
        JDialogConfigurare d = open("Configurari generale", "Configurare", "Configurari program", "Configurari generale");
        // A non-numeric margin is refused before anything is stored; answer returns the message so
        // its wording can be checked.
        type(tab(d), "Adaos la cursul BNR (%)", "x");
        Gui.click(tab(d), "Salvare");
        assertTrue(answer("Ok").contains("numar"));
        type(tab(d), "Adaos la cursul BNR (%)", "1.5");
        check(tab(d), "Ascunde TVA pe avize", true);
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        // Each value is read through a new Config after answer has closed the confirmation.
        assertEquals("1.5 true", new Config().getValue("adaos_curs") + " " + new Config().getValue(Config.ASCUNDE_TVA_AVIZ));
        close(d);
        d = open("Configurari generale", "Configurare", "Configurari program", "Configurari generale");
        assertEquals("1.5", field(tab(d), "Adaos la cursul BNR (%)").getText());
        assertTrue(checked(tab(d), "Ascunde TVA pe avize"));
        // Put back to 0 and unticked so the other tests keep their exchange rates and VAT display.
        type(tab(d), "Adaos la cursul BNR (%)", "0");
        check(tab(d), "Ascunde TVA pe avize", false);
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        close(d);

        // the NIR asks about codes until they are configured: that question is left to the other tests as it was
        String configurat = new Config().getValue("is_cod_configurat");
        d = open("Coduri", "Configurare", "Configurari program", "Configurari coduri");
        check(tab(d), "Folositi coduri de produs", true);
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        // Ticking the codes box must set both cod_produs and is_cod_configurat to true.
        assertEquals("true true", new Config().getValue("cod_produs") + " " + new Config().getValue("is_cod_configurat"));
        close(d);
        d = open("Coduri", "Configurare", "Configurari program", "Configurari coduri");
        assertTrue(checked(tab(d), "Folositi coduri de produs"));
        check(tab(d), "Folositi coduri de produs", false);
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        close(d);
        // Only is_cod_configurat is put back by hand; cod_produs was already reset through the
        // form above.
        new Config().setValue("is_cod_configurat", configurat);
    }

    /** Jobs 47, 48, 50: e-mail (password kept encrypted), cash register and network settings, read back after reopening. */
    @Test public void emailCashRegisterAndNetworkSettingsAreSavedAndReadBack() throws Exception {
        // The previous SMTP host is kept so it can be restored after the mail settings are
        // checked.
        String host = new Config().getValue("smtp_host");
        JDialogConfigurare d = open("Email", "Configurare", "Configurari program", "Trimitere documente pe email");
        type(tab(d), "Server SMTP", "smtp.config.example");
        type(tab(d), "Port", "587");
        type(tab(d), "Utilizator (adresa de email)", "cfg@config.example");
        type(tab(d), "Parola", "secret-cfg");
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        assertEquals("smtp.config.example 587", new Config().getValue("smtp_host") + " " + new Config().getValue("smtp_port"));
        // The stored password must not contain the typed text, yet the reopened form shows it as
        // typed, so it is encrypted on save and decrypted on load.
        assertFalse(new Config().getValue("smtp_pass").contains("secret-cfg"));
        close(d);
        d = open("Email", "Configurare", "Configurari program", "Trimitere documente pe email");
        assertEquals("cfg@config.example", field(tab(d), "Utilizator (adresa de email)").getText());
        assertEquals("secret-cfg", field(tab(d), "Parola").getText());
        close(d);
        new Config().setValue("smtp_host", host); // no mail server for the other tests

        d = open("Casa de marcat", "Configurare", "Configurari program", "Casa de marcat");
        // The first combo on the cash register tab picks the device; it is set on the event
        // thread.
        final JComboBox<?> ecr = Gui.all(tab(d), JComboBox.class).get(0);
        edt(new Runnable() {
            public void run() {
                ecr.setSelectedItem("Datecs");
            }
        });
        // An absolute path under the working directory, compared verbatim with ecr_path, so the
        // form must store it unchanged.
        final String bonuri = new File("bonuri").getAbsolutePath();
        type(tab(d), "Directorul pentru bonuri", bonuri);
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        // Common.isECRSetup must be true once a device and directory are saved, and false again
        // after "Niciuna" is saved below.
        assertTrue(Common.isECRSetup());
        assertEquals(bonuri, new Config().getValue("ecr_path"));
        close(d);
        d = open("Casa de marcat", "Configurare", "Configurari program", "Casa de marcat");
        final JComboBox<?> ecr2 = Gui.all(tab(d), JComboBox.class).get(0);
        assertEquals("Datecs", ecr2.getSelectedItem());
        edt(new Runnable() {
            public void run() {
                ecr2.setSelectedItem("Niciuna");
            }
        });
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        assertFalse(Common.isECRSetup());
        close(d);

        // The network tab is reached from the program settings (its own menu item is hidden); the mode stays as it is.
        d = open("Configurari generale", "Configurare", "Configurari program", "Configurari generale");
        // selectTab switches tabs by title, because open only checks the tab that the menu item
        // selects.
        selectTab(d, "Retea");
        // The current port is kept so it can be typed back after the zero port is refused.
        String port = field(tab(d), "Port").getText();
        type(tab(d), "Port", "0");
        Gui.click(tab(d), "Salvare");
        assertTrue(answer("Ok").contains("Portul"));
        type(tab(d), "Port", port);
        type(tab(d), "Adresa server", "10.0.0.5");
        Gui.click(tab(d), "Salvare");
        assertEquals("Setarile de retea au fost salvate.", answer("Ok"));
        // The server address is expected in Common.properties, not in the database.
        assertEquals("10.0.0.5", Common.properties.getProperty("server"));
        close(d);
        d = open("Configurari generale", "Configurare", "Configurari program", "Configurari generale");
        selectTab(d, "Retea");
        assertEquals("10.0.0.5", field(tab(d), "Adresa server").getText());
        assertEquals(port, field(tab(d), "Port").getText());
        // The address is cleared and saved so that Common.isClient is false afterwards and the
        // other tests do not run as a network client.
        type(tab(d), "Adresa server", "");
        Gui.click(tab(d), "Salvare");
        answer("Ok");
        close(d);
        assertFalse(Common.isClient());
    }

    /** Job 33: a depot added from Nomenclatoare > Gestiuni is listed after reopening; a name already used is refused. */
    @Test public void gestiuneIsListedAfterReopeningAndANameIsNotAddedTwice() throws Exception {
        JDialogConfigurare d = open("Gestiuni", "Nomenclatoare", "Gestiuni");
        type(tab(d), "Denumire", "Depozit Config");
        final JComboBox<?> tip = Gui.all(tab(d), JComboBox.class).get(0);
        edt(new Runnable() {
            public void run() {
                tip.setSelectedItem("Depozit");
            }
        });
        Gui.click(tab(d), "Adauga gestiune");
        // tip=2 is how the chosen type "Depozit" must be stored in gestiuni.
        Gui.until("the depot", count("select count(*) from gestiuni where denumire='Depozit Config' and tip=2 and deleted='n'"));
        close(d);
        d = open("Gestiuni", "Nomenclatoare", "Gestiuni");
        // Column 2 of the table shows the type back as text.
        assertEquals("Depozit", cell(tab(d), select(tab(d), "Depozit Config"), 2));
        type(tab(d), "Denumire", "Depozit Config");
        Gui.click(tab(d), "Adauga gestiune");
        // The repeated name is refused with a message, and the count that follows includes deleted
        // rows, so exactly one row with that name may exist.
        assertTrue(answer("Ok").contains("exista deja"));
        assertEquals("1", value("select count(*) from gestiuni where denumire='Depozit Config'"));
        // Stergere opens JDialogEditDeleteGestiune for the selected row, where Sterge gestiune
        // confirms the deletion.
        Gui.click(tab(d), "Stergere");
        Gui.click(Gui.await(JDialogEditDeleteGestiune.class).getContentPane(), "Sterge gestiune");
        Gui.until("the deleted depot", count("select count(*) from gestiuni where denumire='Depozit Config' and deleted='y'"));
        close(d);
    }

    /** A 2007 file whose migration fails part way (it has no VAT rates table) is not committed: the company keeps its data. */
    @Test public void migrationOfA2007FileThatFailsPartWayKeepsTheCompanyData() throws Exception {
        // Row counts of the active company before the migration; both must be the same after the
        // migration fails.
        String ibans = value("select count(*) from ibans"), clienti = value("select count(*) from clienti");
        // The file to migrate is a temporary SQLite database built by hand: a versiune table
        // holding '1.3' and one ibans row, with no VAT rates table.
        final File bak = File.createTempFile("facturi07", ".bak");
        Connection c = DriverManager.getConnection("jdbc:sqlite:" + bak.getPath());
        Statement s = c.createStatement();
        s.executeUpdate("create table versiune (versiune TEXT)");
        s.executeUpdate("insert into versiune values ('1.3')");
        s.executeUpdate("create table ibans (iban_id INTEGER PRIMARY KEY, banca TEXT, iban TEXT, deleted TEXT)");
        s.executeUpdate("insert into ibans values (1, 'Banca 07', 'RO07BANC0000000000000007', 'n')");
        // Closed so that the migration works on the file alone.
        c.close();
        // A one-element array lets the anonymous Runnable hand its exception back to the test
        // thread.
        final Exception[] failed = new Exception[1];
        // The migration runs on its own thread because it waits on error dialogs that this thread
        // has to close.
        Thread migration = new Thread(new Runnable() {
            public void run() {
                try {
                    Update07To08.migrateDatabase(bak);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        });
        migration.start();
        // each error is shown in a JDialogError, which the migration waits on
        while (migration.isAlive()) {
            edt(new Runnable() {
                public void run() {
                    for (java.awt.Window w : java.awt.Window.getWindows())
                        if (w instanceof JDialogError && w.isShowing()) w.dispose();
                }
            });
            Gui.pause(100);
        }
        // The temporary file is removed before the asserts, so a failing assert does not leave it
        // behind.
        bak.delete();
        // A null failed[0] means migrateDatabase returned without throwing, which this test
        // rejects.
        assertNotNull("the migration reported success", failed[0]);
        assertEquals(ibans, value("select count(*) from ibans"));
        assertEquals(clienti, value("select count(*) from clienti"));
    }

    /**
     * Jobs 64, 31, A4: "Am terminat de testat!" leads to the wizard, which defines a company that becomes active and is
     * in the company list; from that list the wizard defines another one and the first is deleted. Back to the test
     * company at the end, the new company folders removed.
     */
    @Test public void zWizardDefinesNewCompaniesThatAppearInTheCompanyList() throws Exception {
        // The firma property is kept before the wizard changes the active company, to be restored
        // in finally.
        final String firma = Common.properties.getProperty("firma");
        try {
            JMenu testat = null;
            for (JMenu m : Gui.all(frame.getJMenuBar(), JMenu.class))
                if ("Am terminat de testat!".equals(m.getText())) testat = m;
            assertTrue(testat.isVisible());
            final JMenu m = testat;
            // The menu is clicked by dispatching a MOUSE_CLICKED event at (5,5) with the first
            // button; invokeLater keeps the test thread free to answer the confirmation that
            // follows.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m.dispatchEvent(new MouseEvent(m, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                }
            });
            // Da confirms, then the JDialogTips shown next is closed before the wizard dialog is
            // awaited.
            answer("Da");
            Gui.click(Gui.await(JDialogTips.class).getContentPane(), "Inchide");
            wizard("Firma Config Unu", "RO7770011", "FCU");
            awaitActive("Firma Config Unu");
            assertEquals("RO7770011", Common.getCif());
            // isSerieDefinita('f') must find the invoice series that the wizard added to the new
            // company.
            assertTrue(Common.isSerieDefinita('f'));
            // The query runs on the new company's database, since awaitActive has checked that
            // DBAccess points at it.
            assertEquals("1", value("select count(*) from ibans where iban='RO49CFGN0000000000000001'"));
            // the new company has no receipt series: the receipt asks for one first, on the series form of its type
            Gui.menu(frame.getJMenuBar(), "Incasari", "Chitanta");
            // Da agrees to define a series first; the message text returned by answer is checked.
            assertTrue(answer("Da").startsWith("Trebuie sa definiti o serie pentru chitante"));
            final JDialogDefinireSerie def = Gui.await(JDialogDefinireSerie.class);
            // The series form opened from the receipt starts with the Chitanta type chosen.
            assertEquals("Chitanta", Gui.all(def.getContentPane(), JComboBox.class).get(0).getSelectedItem());
            type(def.getContentPane(), "Seria", "CCU");
            Gui.click(def.getContentPane(), "Continua");
            answer("Ok");
            // Once the series is added the receipt dialog opens, and it is left with Iesire
            // without issuing anything.
            Gui.click(Gui.await(JDialogChitanta.class).getContentPane(), "Iesire");
            Gui.awaitClosed(JDialogChitanta.class);
            assertEquals("c", value("select tip_serie from serii where serie='CCU'"));

            Gui.menu(frame.getJMenuBar(), "Operatiuni", "Alte operatiuni", "Adaugare/stergere firma");
            final JDialogAdaugareStergereFirma list = Gui.await(JDialogAdaugareStergereFirma.class);
            // Column 2 of the company list holds the CIF.
            assertEquals("RO7770011", cell(list.getContentPane(), select(list.getContentPane(), "Firma Config Unu"), 2));
            // Firma noua starts the same wizard, which the wizard helper drives again.
            Gui.click(list.getContentPane(), "Firma noua");
            wizard("Firma Config Doi", "RO7770022", "FCD");
            // Started from the list, the wizard ends with a message naming the new active company;
            // the first run did not show it.
            assertTrue(answer("Ok").startsWith("Firma Config Doi este firma activa"));
            awaitActive("Firma Config Doi");

            Gui.menu(frame.getJMenuBar(), "Operatiuni", "Alte operatiuni", "Adaugare/stergere firma");
            final JDialogAdaugareStergereFirma list2 = Gui.await(JDialogAdaugareStergereFirma.class);
            // Firma Config Unu is no longer active after the second wizard, so it is the one
            // deleted.
            final int r = select(list2.getContentPane(), "Firma Config Unu");
            final JTable t = Gui.all(list2.getContentPane(), JTable.class).get(0);
            // Column 3 holds a button shown through the cell editor: editCellAt puts the editor
            // component in place, then Gui.click presses the button with empty text inside it.
            edt(new Runnable() {
                public void run() {
                    t.editCellAt(r, 3);
                }
            });
            Gui.click((Container) t.getEditorComponent(), "");
            // Da confirms the deletion, then the Ok message reports it.
            answer("Da");
            assertEquals("Firma a fost stearsa cu succes", answer("Ok"));
            // The company's database file must be gone from its folder under firme.
            assertFalse(new File("firme/Firma Config Unu/dbfile/facturi.db").exists());
            for (Firma f : Firma.getFirmeList()) assertNotEquals("Firma Config Unu", f.getDenumire());
            Gui.click(list2.getContentPane(), "Iesire");
            Gui.awaitClosed(JDialogAdaugareStergereFirma.class);
        } finally {
            // finally switches back to _FIRMATEST_ on the event thread, even when an assert above
            // failed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Common.selecteazaFirma("_FIRMATEST_");
                }
            });
            Gui.until("back on the test company", new Callable<Boolean>() {
                public Boolean call() {
                    return Common.isFirmaTest();
                }
            });
            // An empty invokeAndWait returns only after every event queued before it has run,
            // including work queued by the company switch.
            edt(new Runnable() {
                public void run() {
                }
            });
            // The firma property is restored as it was, or removed when it was unset, then written
            // out.
            if (firma == null) Common.properties.remove("firma");
            else Common.properties.setProperty("firma", firma);
            Common.saveProperties();
            // delete removes each folder recursively; these calls run even when the company was
            // already deleted above.
            delete(new File("firme/Firma Config Unu"));
            delete(new File("firme/Firma Config Doi"));
        }
    }

    /** Waits until the company is active and the main window's setup of it (run on the event thread after the wizard closes) ended. */
    private static void awaitActive(final String firma) throws Exception {
        // Active means that DBAccess points at the company and that no modal dialog is open.
        Callable<Boolean> active = new Callable<Boolean>() {
            public Boolean call() {
                return firma.equals(DBAccess.getFirmakey()) && Gui.modalDialogs().isEmpty();
            }
        };
        Gui.until(firma + " active", active);
        // The condition is checked twice around an empty event-thread call: the first check can
        // pass before the setup queued on the event thread has run, and the second makes sure
        // nothing that setup opened is still showing.
        edt(new Runnable() {
            public void run() {
            }
        });
        Gui.until(firma + " active", active);
    }

    /** The wizard's steps: company data, then a bank account, then an invoice series, then Finalizare. */
    private static void wizard(String name, String cif, String serie) throws Exception {
        // The data step is the tab selected when the dialog appears.
        JDialogConfigurare d = Gui.await(JDialogConfigurare.class);
        type(tab(d), "Denumire firma *", name);
        type(tab(d), "CIF *", cif);
        // Inainte sits outside the tabs, so it is clicked on the content pane; the next step is
        // reached once the "Conturi bancare" tab is selected.
        Gui.click(d.getContentPane(), "Inainte");
        Gui.until("the bank account step", selected(d, "Conturi bancare"));
        type(tab(d), "IBAN", "RO49CFGN0000000000000001");
        Gui.click(tab(d), "Adauga cont");
        // Both wizard runs add the same IBAN; the count is taken in the database that is active at
        // that moment.
        Gui.until("the account row", count("select count(*) from ibans where iban='RO49CFGN0000000000000001'"));
        Gui.click(d.getContentPane(), "Inainte");
        Gui.until("the series step", selected(d, "Serii"));
        Gui.click(tab(d), "Adauga serie");
        JDialogDefinireSerie def = Gui.await(JDialogDefinireSerie.class);
        type(def.getContentPane(), "Seria", serie);
        Gui.click(def.getContentPane(), "Continua");
        // When MODEL_FACTURI_2A4_2A5 is blocked, adding a series also asks for a format, and Alege
        // accepts the one shown.
        if (Versiuni.isBlocked(Facilitate.MODEL_FACTURI_2A4_2A5))
            Gui.click(Gui.await(JDialogAlegereFormat.class).getContentPane(), "Alege");
        assertEquals("Seria a fost adaugata cu succes!", answer("Ok"));
        Gui.awaitClosed(JDialogDefinireSerie.class);
        Gui.click(d.getContentPane(), "Finalizare");
    }

    /** Answers the next message box, as Gui.answer does, and waits until it is gone, so that it is not taken for the next one. */
    private static String answer(String button) throws Exception {
        // Gives up with an AssertionError after 30 seconds without a message box.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Only modal dialogs that hold a JOptionPane count as message boxes; others, such as
            // the configuration dialog, are skipped.
            for (final javax.swing.JDialog d : Gui.modalDialogs()) {
                List<JOptionPane> panes = Gui.all(d.getContentPane(), JOptionPane.class);
                if (panes.isEmpty()) continue;
                Gui.click(d.getContentPane(), button);
                // Waiting for the box to close keeps the next call from finding this same dialog
                // still showing and clicking it again.
                Gui.until("the message box closed", new Callable<Boolean>() {
                    public Boolean call() {
                        return !d.isShowing();
                    }
                });
                // getMessage may be any object; String.valueOf turns it into the text that callers
                // compare or search.
                return String.valueOf(panes.get(0).getMessage());
            }
            Gui.pause(100);
        }
        throw new AssertionError("no message box to answer " + button);
    }

    /**
     * Deletes depth first, children before the folder, because File.delete removes only empty
     * directories; listFiles gives null for a plain file or a missing path, which ends the
     * recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** A menu item by its path of texts, each menu on the way visible. */
    private static JMenuItem item(String... path) {
        // The first element names a top-level menu on the bar; if two menus share that text, the
        // last one found is used.
        JMenuItem item = null;
        for (JMenu m : Gui.all(frame.getJMenuBar(), JMenu.class))
            if (path[0].equals(m.getText())) item = m;
        // Each further element is matched against the trimmed item texts of the previous menu,
        // skipping null entries; every item before the last must be a visible JMenu for the cast
        // to hold.
        for (int p = 1; p < path.length && item != null; p++) {
            assertTrue(item.getText() + " is hidden", item.isVisible());
            JMenu menu = (JMenu) item;
            item = null;
            for (int i = 0; i < menu.getItemCount() && item == null; i++)
                if (menu.getItem(i) != null && path[p].equals(menu.getItem(i).getText().trim())) item = menu.getItem(i);
        }
        // Fails with the whole path when any step found no item.
        assertNotNull("no menu item " + java.util.Arrays.toString(path), item);
        return item;
    }

    /** Chooses a menu item the user sees; returns the configuration dialog it opens on this tab. */
    private static JDialogConfigurare open(String tab, String... path) {
        final JMenuItem chosen = item(path);
        // item has already checked the menus on the way; this checks the final item itself.
        assertTrue(chosen.getText() + " is hidden", chosen.isVisible());
        // doClick is queued with invokeLater, not invokeAndWait, because opening a modal dialog
        // blocks until it closes and would stop the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chosen.doClick();
            }
        });
        JDialogConfigurare d = Gui.await(JDialogConfigurare.class);
        // The dialog must open on the tab tied to the menu item, compared by its title.
        assertEquals(tab, selectedTitle(d));
        return d;
    }

    /**
     * Title of the selected tab of the dialog's first JTabbedPane; selected polls it while the
     * wizard moves between steps.
     */
    private static String selectedTitle(JDialogConfigurare d) {
        JTabbedPane p = Gui.all(d.getContentPane(), JTabbedPane.class).get(0);
        return p.getTitleAt(p.getSelectedIndex());
    }

    /**
     * Condition for Gui.until, true once the dialog shows the tab with this title.
     */
    private static Callable<Boolean> selected(final JDialogConfigurare d, final String title) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return title.equals(selectedTitle(d));
            }
        };
    }

    /**
     * The tab is changed on the event thread; tab then returns that tab's content.
     */
    private static void selectTab(final JDialogConfigurare d, final String title) throws Exception {
        edt(new Runnable() {
            public void run() {
                JTabbedPane p = Gui.all(d.getContentPane(), JTabbedPane.class).get(0);
                p.setSelectedIndex(p.indexOfTab(title));
            }
        });
    }

    /** The content of the tab shown. */
    private static Container tab(JDialogConfigurare d) {
        // The tab is looked up again at each call, so it follows a change made by the wizard or by
        // selectTab.
        JTabbedPane p = Gui.all(d.getContentPane(), JTabbedPane.class).get(0);
        return (Container) p.getSelectedComponent();
    }

    /**
     * Waits until no JDialogConfigurare is open, so the next open cannot pick up the old one.
     */
    private static void close(JDialogConfigurare d) {
        Gui.click(d.getContentPane(), "Iesire");
        Gui.awaitClosed(JDialogConfigurare.class);
    }

    /**
     * Runs the code on the event thread while the test thread waits; an exception thrown there
     * comes back wrapped.
     */
    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Runs on the active company's database and returns the first column of the first row as text,
     * or null when there is no row; a count query always gives one row.
     */
    private static String value(String sql) throws Exception {
        ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[0]);
        return rs.next() ? rs.getString(1) : null;
    }

    /**
     * Meant for count(*) queries; the condition becomes true once the count is above zero.
     */
    private static Callable<Boolean> count(final String sql) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Integer.parseInt(value(sql)) > 0;
            }
        };
    }

    /** The text field right of the label with this text (same row of the form), as the user sees it. */
    private static JTextComponent field(final Container root, final String label) throws Exception {
        final JTextComponent[] found = new JTextComponent[1];
        edt(new Runnable() {
            public void run() {
                // Scores each showing text component that starts right of the label and within 15
                // px of its top as horizontal gap plus ten times vertical offset: a field 120 px
                // right and 2 px lower scores 140 and beats one 60 px right but 10 px lower at
                // 160, so a field on the label's own row wins.
                int best = Integer.MAX_VALUE;
                for (JLabel l : Gui.all(root, JLabel.class)) {
                    // Labels are matched on trimmed text and only when showing, so labels on
                    // hidden tabs are ignored.
                    if (!l.isShowing() || !label.equals(l.getText().trim())) continue;
                    // Bounds are converted to root coordinates, since a label and its field may
                    // sit in different panels.
                    Rectangle lb = SwingUtilities.convertRectangle(l.getParent(), l.getBounds(), root);
                    for (JTextComponent t : Gui.all(root, JTextComponent.class)) {
                        if (!t.isShowing()) continue;
                        Rectangle tb = SwingUtilities.convertRectangle(t.getParent(), t.getBounds(), root);
                        int dy = Math.abs(tb.y - lb.y);
                        if (tb.x > lb.x && dy < 15 && tb.x - lb.x + dy * 10 < best) {
                            best = tb.x - lb.x + dy * 10;
                            found[0] = t;
                        }
                    }
                }
            }
        });
        if (found[0] == null) throw new AssertionError("no field " + label);
        return found[0];
    }

    /**
     * setText replaces the whole content, so an empty string clears the field.
     */
    private static void type(Container root, String label, final String text) throws Exception {
        final JTextComponent t = field(root, label);
        edt(new Runnable() {
            public void run() {
                t.setText(text);
            }
        });
    }

    /**
     * Matches any button by text prefix; the first match in Gui.all's order is returned.
     */
    private static AbstractButton box(Container root, String text) {
        for (AbstractButton b : Gui.all(root, AbstractButton.class))
            if (b.getText() != null && b.getText().startsWith(text)) return b;
        throw new AssertionError("no check box " + text);
    }

    /**
     * doClick is used only when the state differs, so the box's listeners run as on a user click,
     * and nothing happens when it is already right.
     */
    private static void check(Container root, String text, final boolean on) throws Exception {
        final AbstractButton b = box(root, text);
        edt(new Runnable() {
            public void run() {
                if (b.isSelected() != on) b.doClick();
            }
        });
    }

    private static boolean checked(Container root, String text) {
        return box(root, text).isSelected();
    }

    /** Selects the table row holding this text in some column, waiting for it; returns the row. */
    private static int select(Container root, final String text) throws Exception {
        final JTable t = Gui.all(root, JTable.class).get(0);
        // A one-element array lets the Runnable hand the row index back.
        final int[] row = {-1};
        Gui.until("a row " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                edt(new Runnable() {
                    public void run() {
                        // Scans every cell; when the text occurs in several rows, the last of them
                        // is taken.
                        for (int r = 0; r < t.getRowCount(); r++)
                            for (int c = 0; c < t.getColumnCount(); c++)
                                if (text.equals(String.valueOf(t.getValueAt(r, c)).trim())) row[0] = r;
                        if (row[0] >= 0) t.setRowSelectionInterval(row[0], row[0]);
                    }
                });
                // A row still at -1 makes Gui.until try again, which covers tables filled after
                // the dialog opens.
                return row[0] >= 0;
            }
        });
        return row[0];
    }

    /**
     * String.valueOf turns a null cell into "null" and a Boolean into "true" or "false" before
     * trimming.
     */
    private static String cell(Container root, final int r, final int c) throws Exception {
        final JTable t = Gui.all(root, JTable.class).get(0);
        final String[] v = new String[1];
        edt(new Runnable() {
            public void run() {
                v[0] = String.valueOf(t.getValueAt(r, c)).trim();
            }
        });
        return v[0];
    }

    /** Sets a table cell as its editor does when the user ticks it. */
    private static void setCell(Container root, final int r, final int c, final Object value) throws Exception {
        // setValueAt acts on the view row and column given, like an edit made in the table.
        final JTable t = Gui.all(root, JTable.class).get(0);
        edt(new Runnable() {
            public void run() {
                t.setValueAt(value, r, c);
            }
        });
    }
}
