/*
 * Builds a tabbed dialog from one row of GRUPURI, creating each tab with the panou method for its
 * panel id. List tabs wrap a Lista model over a query and write every check-box toggle, addition
 * or deletion straight to the database through executa. Form tabs either add a row to a versioned
 * table through salveazaVersiune or write keys through Config. In the wizard, every tab after the
 * first stays disabled and no list is loaded until salveazaDateFirma calls creeazaFirma. That call
 * switches DBAccess to the new database and refreshes all models collected in modele. Closing
 * always goes through onExit, which may first offer to define an invoice series.
 */
package norsatro.frames;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Updates;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.StocArticol;
import norsatro.swingutils.ImagePreview;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;
import norsatro.utils.crypt.SBAESCrypt;
import norsatro.xmlrpc.Client;

/**
 * The configuration screens of the Configurare menu, and the new-company wizard.
 *
 * Callers name a panel and the group of the menu it belongs to, (owner, panel, group), or a group
 * alone, (owner, group), which opens its first panel. Groups: 1 new-company wizard, 2 company data,
 * 3 issuing documents, 4 program settings, 5 gestiuni. Panels: 0 gestiuni, 2 series, 3 bank
 * accounts, 4 VAT rates, 5 languages, 6 currencies, 7 data shown on documents, 8 company data,
 * 9 network, 10 e-mail, 11 cash register, 12 general settings, 13 codes.
 *
 * Forms are saved with their Salvare button; lists save each change at once. date_firma and flags
 * keep one row per version (documents point to the version they were issued with), so saving them
 * adds a row.
 */
public class JDialogConfigurare extends JDialog {

    /**
     * Indexed by group number, and each row lists panel ids in tab order. Its first entry is the
     * panel that the group-only constructors open, so grup must be 1 to 5, because row 0 has no
     * first entry. In group 1 the series panel comes last, which onExit relies on.
     */
    private static final int[][] GRUPURI = {{}, {8, 3, 2}, {8, 3}, {2, 4, 5, 6, 7}, {12, 9, 11, 13, 10}, {0}};
    /**
     * Indexed by group number and used as the window title. Index 0 is unused, like row 0 of
     * GRUPURI.
     */
    private static final String[] TITLURI_GRUPURI = {"", "Configurare firma noua", "Date firma", "Emitere documente",
            "Configurari program", "Gestiuni"};
    /**
     * Indexed by panel id, the numbers that panou switches on. Id 1 is in no group, so its title
     * is empty.
     */
    private static final String[] TITLURI = {"Gestiuni", "", "Serii", "Conturi bancare", "Cote TVA", "Limbi", "Monede",
            "Date afisate pe documente", "Date generale", "Retea", "Email", "Casa de marcat", "Configurari generale", "Coduri"};

    /** Series types (serii.tip_serie) and their names, in the order of JDialogDefinireSerie's document combo. */
    private static final String TIPURI_SERII = "fcpantbv";
    /**
     * Matches TIPURI_SERII position by position: 'f' at index 0 is "Factura" and 'n' at index 4 is
     * "NIR". SeriiTableModel shows these names in place of the raw codes.
     */
    private static final String[] DENUMIRI_TIPURI = {"Factura", "Chitanta", "Proforma", "Aviz", "NIR", "Bon Transfer", "Bon Consum",
            "Proces Verbal Predare Primire"};

    /**
     * Each pair is a date_firma column and its label. The column names become the keys of
     * campuriFirma and then the inserted columns, so they must match the table. Of these fields,
     * salveazaDateFirma requires only the denumire and cif values.
     */
    private static final String[][] CAMPURI_FIRMA = {{"denumire", "Denumire firma *"}, {"cif", "CIF *"}, {"reg_com", "Nr. Reg. Com."},
            {"adresa", "Adresa"}, {"oras", "Localitate"}, {"judet", "Judet"}, {"telefon", "Telefon"}, {"fax", "Fax"}, {"email", "Email"},
            {"website", "Adresa web"}, {"capital_social", "Capital social"}};
    /**
     * Each pair is a flags column and the label of its check box. Each column is stored as 'y' or
     * 'n'.
     */
    private static final String[][] FLAGURI = {{"f_logo", "Logo"}, {"f_telefon", "Telefon"}, {"f_fax", "Fax"}, {"f_email", "Email"},
            {"f_website", "Adresa web"}, {"f_capital_social", "Capital social"}, {"f_cod_client", "Cod client"},
            {"f_termen_plata", "Termen de plata"}, {"f_mentiuni", "Mentiuni"}, {"f_date_aditionale", "Date aditionale (textul de mai jos)"}};
    /**
     * Each pair is a Config key and its check-box label. bife reads a box as ticked only when the
     * value is exactly "true", and salveazaBife writes "true" or "false".
     */
    private static final String[][] SETARI_GENERALE = {{"auto_save_pdf", "Salveaza automat documentele emise in format PDF"},
            {"show_print_preview", "Afiseaza fereastra de alegere a tipului de printare"},
            {"precizie", "Precizie variabila (numar de zecimale) pentru cantitati si preturi"},
            {"curs_online", "Actualizeaza automat cursul valutar BNR"}, {"ascunde_TVA_aviz", "Ascunde TVA pe avize"},
            {"enable_registru_casa", "Foloseste registrul de casa"},
            {"one_user_no_login", "Fara autentificare cand exista un singur utilizator"}, {"tips", "Afiseaza sfaturi la pornire"},
            {"show_bottom_help", "Afiseaza ajutorul din partea de jos a ferestrelor"}};
    /**
     * Uses the same key and label format as SETARI_GENERALE and is saved the same way.
     */
    private static final String[][] SETARI_CODURI = {{"cod_produs", "Folositi coduri de produs pentru articole"},
            {"cod_bare", "Folositi coduri de bare pentru articole"}};
    /**
     * The selected index is stored as the "ecr" config value, so the order of this array matters.
     * Index 0 means no register, which is the only choice that needs no receipts directory.
     */
    private static final String[] CASE_MARCAT = {"Niciuna", "Datecs", "Eltrade", "Sapel", "Activa", "Partner 500 EJ"};
    /** The phrases ReportGenerator prints through Common.translate; a new language gets one traduceri row for each. */
    private static final String[] TEXTE_DOCUMENTE = {"Factura", "Proforma", "Aviz", "Chitanta", "Adresa", "Adresa:", "Adresa web", "adica",
            "Am primit de la", "B.I/C.I", "Banca", "Buc", "Cantitate", "Capital social", "Casier", "CIF", "Client", "CNP", "Cod client",
            "Cont", "Cota TVA", "Cota TVA:", "Curs", "Data (zi/luna/an)", "Data primirii in gestiune si semnatura", "Data:",
            "Date expeditie", "Denumirea produselor sau a serviciilor", "Discount", "E-mail", "Email", "Expediere la data de",
            "Expedierea s-a efectuat in prezenta noastra la data de", "Fax", "Furnizor", "IBAN", "Intocmit de", "Judet",
            "Mijloc transport", "Nr aviz", "Nr aviz:", "Nr. crt", "Numele delegatului", "ora", "Pret unitar", "Pret unitar (fara TVA)",
            "Reg. com.", "reprezentand", "Semnatura de primire", "Semnatura si stampila furnizorului", "Semnaturile", "Seria si nr.",
            "Storno factura nr", "Suma de", "Tara", "Tel.", "Termen plata", "Total", "Total plata", "U.M.", "Valoarea", "Valoarea TVA",
            "zile"};
    /** The key material JDialogEmail decrypts the SMTP password with. */
    private static final String AES_KEY = "AES_KEY_HERE_16B", AES_IV = "AES_IV__HERE_16B";

    /**
     * True only for group 1. It decides whether lists load when built, whether the company form
     * has its own Salvare button, and whether the later tabs start disabled.
     */
    private final boolean wizard;
    /** Key of the company the wizard created, null until then. */
    private String firmaNoua;
    /**
     * Every model created through tabel, so creeazaFirma can reload them all against the new
     * company's database.
     */
    private final ArrayList<SBAbstractTableModel> modele = new ArrayList<SBAbstractTableModel>();
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final JButton inainteButton = new JButton("Inainte", new ImageIcon("./images/buttons/inainte.gif"));
    private final JButton iesireButton = new JButton("Iesire", new ImageIcon("./images/buttons/arrow_left.gif"));
    /**
     * Set whenever panouSerii builds the series tab. onExit and the series buttons hand it to
     * JDialogDefinireSerie.
     */
    private SBJTable seriiTable;
    /**
     * Keeps the order of CAMPURI_FIRMA and is keyed by date_firma column, so salveazaDateFirma can
     * turn it straight into column values.
     */
    private final Map<String, JTextField> campuriFirma = new LinkedHashMap<String, JTextField>();
    /**
     * Filled only by panouDateFirma, which salveazaDateFirma needs to have run before it.
     */
    private JCheckBox platitorTvaCheck, tvaIncasareCheck;
    private JTextField logoField;
    /**
     * The image picked with Alege that has not been copied yet. salveazaDateFirma copies it and
     * then sets this back to null.
     */
    private File logoNou;

    /** Opens a group on its first panel; group 1 is the new-company wizard. */
    public JDialogConfigurare(Window owner, int grup) {
        // The first panel of the group is selected. For example, group 3 opens on id 2, the
        // "Serii" tab.
        this(owner, GRUPURI[grup][0], grup, true);
    }

    /** A group opened from another dialog, e.g. the wizard from the list of companies. */
    public JDialogConfigurare(Window owner, int grup, boolean modal) {
        this(owner, GRUPURI[grup][0], grup, modal);
    }

    /** Opens a group on the given panel. */
    public JDialogConfigurare(Window owner, int tab, int grup) {
        this(owner, tab, grup, true);
    }

    /**
     * "Define a series now": the series form opens on the given document type and the constructor
     * returns once it is closed, so callers check the series right after it. tab is the series step
     * (callers pass 1); nothing is shown besides the form.
     */
    public JDialogConfigurare(Window owner, boolean modal, int tab, char tipDocument) {
        // The modal flag picks application-wide modality, which blocks all windows of the
        // application, or none.
        super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        wizard = false;
        // The series panel is built only to set up seriiTable for the form. This dialog gets no
        // title or content pane and is never shown.
        panouSerii();
        // Once the form returns, dispose releases this hidden dialog.
        new JDialogDefinireSerie(this, seriiTable, tipDocument).setVisible(true);
        dispose();
    }

    private JDialogConfigurare(Window owner, int tab, int grup, boolean modal) {
        super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        wizard = grup == 1;
        setTitle(TITLURI_GRUPURI[grup]);
        // Closing the window is routed to onExit, like the Iesire button, because onExit may keep
        // the dialog open to define a series.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onExit();
            }
        });
        // Tab indexes follow the group's order, not the panel ids. The tab whose id equals tab is
        // selected. If none matches, the first tab added stays selected, as JTabbedPane does.
        for (int id : GRUPURI[grup]) {
            tabbedPane.addTab(TITLURI[id], panou(id));
            if (id == tab) {
                tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
            }
        }
        // The wizard's later steps act on the new company, so they wait until it exists.
        for (int i = 1; wizard && i < tabbedPane.getTabCount(); i++) {
            tabbedPane.setEnabledAt(i, false);
        }
        // The buttons are recomputed on every tab switch, because Inainte depends on the selected
        // index.
        tabbedPane.addChangeListener(e -> actualizeazaButoane());
        inainteButton.addActionListener(e -> onInainte());
        iesireButton.addActionListener(e -> onExit());
        actualizeazaButoane();

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(inainteButton);
        buttons.add(iesireButton);
        getContentPane().add(tabbedPane);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // A fixed preferred size of 850x600, which pack() then applies.
        setPreferredSize(new Dimension(850, 600));
        pack();
        setLocationRelativeTo(owner);
    }

    /** Index of a series type in JDialogDefinireSerie's document combo (the first type when it is not offered). */
    public static int getDocumentTypeIndex(char tipDocument) {
        // indexOf returns -1 for a type this edition does not offer, and Math.max turns that into
        // 0. For example, 't' in the non-stock edition ("fcpa") maps to index 0, Factura.
        return Math.max(0, tipuriSerii().indexOf(tipDocument));
    }

    /** The serii.tip_serie code of an index of JDialogDefinireSerie's document combo. */
    public static String getShortTipDocument(int index) {
        // index must be within the length of tipuriSerii(), or charAt throws. In the stock edition
        // with "fcpanbv", index 4 gives "n".
        return String.valueOf(tipuriSerii().charAt(index));
    }

    public static void reloadSeriiTable(SBJTable table, SeriiTableModel model) {
        // Reloads the rows first so the column widths are measured on the new data.
        model.refreshData();
        table.updateColumnWidths();
    }

    /** The types JDialogDefinireSerie offers in this edition, in its order. */
    private static String tipuriSerii() {
        // The non-stock edition offers four types. The stock edition adds 'n', 'b' and 'v', and
        // adds 't' only when Versiuni.isBlocked returns true for GESTIUNE_DEPOZIT.
        if (!Common.isStocMode()) {
            return "fcpa";
        }
        return Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT) ? "fcpantbv" : "fcpanbv";
    }

    private JComponent panou(int id) {
        // The default branch serves panel 13 and any other id not listed, always building the
        // codes panel.
        switch (id) {
            case 0: return panouGestiuni();
            case 2: return panouSerii();
            case 3: return panouConturi();
            case 4: return panouCoteTva();
            case 5: return panouLimbi();
            case 6: return panouMonede();
            case 7: return panouFlaguri();
            case 8: return panouDateFirma();
            case 9: return panouRetea();
            case 10: return panouEmail();
            case 11: return panouCasaMarcat();
            case 12: return panouConfigurariGenerale();
            default: return panouCoduri();
        }
    }

    private void actualizeazaButoane() {
        // Inainte is shown only in the wizard and never on the last tab. In group 1 that means on
        // the company data and bank accounts tabs.
        inainteButton.setVisible(wizard && tabbedPane.getSelectedIndex() < tabbedPane.getTabCount() - 1);
        // The label changes to "Finalizare" once the wizard has created the company, and onExit
        // then selects that company.
        iesireButton.setText(firmaNoua != null ? "Finalizare" : "Iesire");
    }

    /** Wizard: the first step creates the company and saves its data, the others just move on. */
    private void onInainte() {
        // Only the first step has to save. If validation or creation fails, the wizard stays on
        // that step, so the disabled later tabs are never reached.
        int i = tabbedPane.getSelectedIndex();
        if (i == 0 && !salveazaDateFirma()) {
            return;
        }
        tabbedPane.setSelectedIndex(i + 1);
    }

    /** Closes the dialog; a company the wizard created then becomes the active one. */
    private void onExit() {
        // This applies only after the wizard created a company, no invoice series ('f') exists,
        // and the user agrees. It then shows the series tab, opens the series form and returns
        // without disposing, so the user must close again.
        if (firmaNoua != null && !Common.isSerieDefinita('f') && confirma("Nu ati definit nicio serie pentru facturi.\nDoriti sa definiti una acum?")) {
            tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
            new JDialogDefinireSerie(this, seriiTable, 'f').setVisible(true);
            return;
        }
        // The dialog is disposed before the new company is selected.
        dispose();
        if (firmaNoua != null) {
            Common.selecteazaFirma(firmaNoua);
        }
    }

    // ------------------------------------------------------------------ company data

    private JComponent panouDateFirma() {
        JPanel f = new JPanel(new GridBagLayout());
        // The wizard starts with empty fields. Otherwise the fields show the newest date_firma
        // version, and val gives "" for missing or null columns.
        Map<String, String> d = wizard ? null : ultimulRand("date_firma", "configuratie_id");
        for (String[] c : CAMPURI_FIRMA) {
            campuriFirma.put(c[0], rand(f, c[1], new JTextField(val(d, c[0]), 30)));
        }
        // The box is ticked only when the stored value is exactly "y". Any other value, including
        // an empty one, leaves it clear.
        platitorTvaCheck = rand(f, "", new JCheckBox("Platitor de TVA", "y".equals(val(d, "platitor_tva"))));
        tvaIncasareCheck = rand(f, "", new JCheckBox("TVA la incasare", "y".equals(val(d, "tva_la_incasare"))));
        logoField = new JTextField(val(d, "logo"));
        // The field is read-only, so the logo changes only through Alege.
        logoField.setEditable(false);
        JPanel logo = new JPanel(new BorderLayout(5, 0));
        logo.add(logoField);
        logo.add(buton("Alege", "preview.gif", e -> alegeLogo()), BorderLayout.EAST);
        rand(f, "Logo", logo);
        // The wizard gets no Salvare button, because Inainte saves the first step.
        return wizard ? tab(sus(f)) : tab(sus(f), buton("Salvare", "disks.gif", e -> salveazaDateFirma()));
    }

    private void alegeLogo() {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileNameExtensionFilter("Imagini", "jpg", "jpeg", "png", "gif"));
        fc.setAccessory(new ImagePreview(fc));
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The file is only remembered here and is copied when the data is saved. Until then
            // the field shows just its name.
            logoNou = fc.getSelectedFile();
            logoField.setText(logoNou.getName());
        }
    }

    /** Saves the company data as a new date_firma version; in the wizard it first creates the company. */
    private boolean salveazaDateFirma() {
        // Values are trimmed, so a CIF typed with surrounding spaces is stored without them.
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JTextField> c : campuriFirma.entrySet()) {
            v.put(c.getKey(), c.getValue().getText().trim());
        }
        // Both fields are checked before anything is created or copied, so a failure here leaves
        // no company, file or row behind.
        if ("".equals(v.get("denumire")) || "".equals(v.get("cif"))) {
            Messages.showError(this, "Va rugam sa introduceti denumirea si CIF-ul firmei!", "Date firma");
            return false;
        }
        v.put("platitor_tva", platitorTvaCheck.isSelected() ? "y" : "n");
        v.put("tva_la_incasare", tvaIncasareCheck.isSelected() ? "y" : "n");
        // The company is created only on the first save, because firmaNoua is then set. Going back
        // to the first step and pressing Inainte again adds a new version to the same company.
        if (wizard && firmaNoua == null && !creeazaFirma((String) v.get("denumire"))) {
            return false;
        }
        if (logoNou != null) {
            // The logo is kept in the company's logos folder, where the documents read it from.
            File dest = new File(Common.logosDir + logoNou.getName());
            try {
                dest.getParentFile().mkdirs();
                // Any IOException while creating folders or copying stops the save, and logoNou is
                // kept so the next save tries again.
                Common.copyFile(logoNou, dest);
            } catch (IOException e) {
                e.printStackTrace();
                Messages.showError(this, "Logo-ul nu a putut fi copiat: " + e.getMessage(), "Date firma");
                return false;
            }
            // Only the file name is stored, not its path, and it replaces the previous version's
            // logo value.
            v.put("logo", logoNou.getName());
            // Cleared so that a later save of the same form does not copy the file again.
            logoNou = null;
        }
        // Columns this form does not show are carried over from the previous version by
        // salveazaVersiune.
        if (!salveazaVersiune("date_firma", "configuratie_id", v)) {
            return false;
        }
        // The wizard skips the refresh and the message, because the new company becomes active
        // only in onExit.
        if (!wizard) {
            if (Common.getMainFrame() != null) {
                Common.getMainFrame().refreshFirma();
            }
            Messages.showSuccess(this, "Datele firmei au fost salvate.", "Date firma");
        }
        return true;
    }

    /** Creates the company folder and database and makes it the company the dialog works on. */
    private boolean creeazaFirma(String denumire) {
        // The key is the sanitized name with any trailing dots and spaces removed. For example, a
        // sanitized "Alfa SRL. " becomes "Alfa SRL".
        String cheie = Common.sanitizeFileName(denumire).replaceAll("[. ]+$", "");
        // Both an empty key and an existing database file are reported as a company that already
        // exists.
        if (cheie.isEmpty() || new File(Common.getFirmaDbPath(cheie)).exists()) {
            Messages.showError(this, "Exista deja o firma cu denumirea " + denumire + "!", "Firma noua");
            return false;
        }
        // Whether the company was made is judged only by the database file existing afterwards. If
        // it does not exist, this returns false and firmaNoua stays null.
        Updates.updateDB(cheie);
        if (!new File(Common.getFirmaDbPath(cheie)).exists()) {
            return false;
        }
        // The database is switched before the models refresh, so the wizard's lists read the new
        // company rather than the previous one.
        DBAccess.setFirmakey(cheie);
        firmaNoua = cheie;
        // The wizard's models were never loaded in tabel, so this is their first load.
        for (SBAbstractTableModel m : modele) {
            m.refreshData();
        }
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            tabbedPane.setEnabledAt(i, true);
        }
        actualizeazaButoane();
        return true;
    }

    // ------------------------------------------------------------------ bank accounts

    private JComponent panouConturi() {
        // Column 4, folosit, is the check box. Rows with deleted = 'y' are hidden, because
        // deletion only sets that flag.
        Lista m = new Lista("select iban_id, banca, iban, swift, folosit from ibans where deleted != 'y' order by iban_id", 4,
                new String[]{"Nr. crt.", "Banca", "IBAN", "SWIFT", "Folosit pe documente"}, new int[]{40, 200, 240, 100, 120}) {
            @Override
            public void setValueAt(Object value, int row, int col) {
                // Each toggle is written immediately, keyed by the iban_id in column 0, and the
                // list is reloaded from the database only when the update succeeds.
                if (executa("update ibans set folosit = ? where iban_id = ?", (Boolean) value ? "y" : "n", cheie(row))) {
                    refreshData();
                }
            }
        };
        SBJTable t = tabel(m);
        JPanel f = new JPanel(new GridBagLayout());
        JTextField banca = rand(f, "Banca", new JTextField(25));
        JTextField iban = rand(f, "IBAN", new JTextField(25));
        JTextField swift = rand(f, "SWIFT", new JTextField(25));
        return tab(lista(t, f), buton("Adauga cont", "client.png", e -> {
            // Spaces are removed and letters upper-cased, so "ro49 aaaa 1b31" is stored as
            // "RO49AAAA1B31".
            String cont = iban.getText().replace(" ", "").toUpperCase();
            if (cont.isEmpty()) {
                Messages.showError(this, "Va rugam sa introduceti contul IBAN!", "Conturi bancare");
            } else if (executa("insert into ibans (banca, iban, swift, folosit, deleted) values (?, ?, ?, ?, ?)",
                    banca.getText().trim(), cont, swift.getText().trim(), "y", "n")) {
                m.refreshData();
                // The form is cleared only after the insert succeeds, so a failed insert keeps
                // what was typed.
                Common.clearPanel(f);
            }
        }), buton("Sterge cont", "sterge.gif", e -> {
            int r = randSelectat(t);
            if (r >= 0 && confirma("Stergeti contul " + t.getValueAt(r, 2) + "?")
                    && executa("update ibans set deleted = ? where iban_id = ?", "y", m.cheie(r))) {
                m.refreshData();
            }
        }));
    }

    // ------------------------------------------------------------------ series

    private JComponent panouSerii() {
        SeriiTableModel m = new SeriiTableModel();
        // Kept in the field so that onExit and the series dialogs can reload it.
        seriiTable = tabel(m);
        JButton format = buton("Format document", "documents.gif", e -> {
            int r = randSelectat(seriiTable);
            if (r < 0) {
                return;
            }
            JDialogAlegereFormat jdaf = new JDialogAlegereFormat(this, true);
            jdaf.setVisible(true);
            // layout_id changes only when the format dialog was confirmed. The list is not
            // reloaded, because the format is not one of its columns.
            if (jdaf.isConfirmed() && executa("update serii set layout_id = ? where serie_id = ?", jdaf.getSelectedFormat(), m.cheie(r))) {
                Messages.showSuccess(this, "Formatul seriei a fost schimbat.", "Serii");
            }
        });
        // The format is chosen under the same condition as when JDialogDefinireSerie asks for it.
        format.setVisible(Versiuni.isBlocked(Facilitate.MODEL_FACTURI_2A4_2A5));
        return tab(lista(seriiTable, null),
                buton("Adauga serie", "client.png", e -> new JDialogDefinireSerie(this, seriiTable).setVisible(true)),
                format,
                buton("Sterge serie", "sterge.gif", e -> {
                    int r = randSelectat(seriiTable);
                    if (r < 0) {
                        return;
                    }
                    Object id = m.cheie(r);
                    // The counts from facturi, avize, proforme, incasari and tranzactii are added
                    // together. A series with even one document there is refused, and an unused
                    // one is deleted outright rather than flagged. For example, one invoice and
                    // zero other documents give 1, which blocks the deletion.
                    if (DBAccess.queryInt("select (select count(*) from facturi where serie_id = ?) + (select count(*) from avize where serie_id = ?)"
                            + " + (select count(*) from proforme where serie_id = ?) + (select count(*) from incasari where serie_id = ?)"
                            + " + (select count(*) from tranzactii where serie_id = ?)", new Object[]{id, id, id, id, id}) > 0) {
                        Messages.showError(this, "Seria are documente emise si nu poate fi stearsa!", "Serii");
                    } else if (confirma("Stergeti seria " + seriiTable.getValueAt(r, 3) + "?") && executa("delete from serii where serie_id = ?", id)) {
                        m.refreshData();
                    }
                }));
    }

    // ------------------------------------------------------------------ VAT rates

    private JComponent panouCoteTva() {
        // Column 3, implicit, is the check box.
        Lista m = new Lista("select tva_id, denumire, procent, implicit from cote_tva where deleted != 'y' order by tva_id", 3,
                new String[]{"Nr. crt.", "Denumire", "Procent (%)", "Implicita"}, new int[]{40, 300, 100, 80}) {
            @Override
            public void setValueAt(Object value, int row, int col) {
                // One default rate: ticking one unticks the others.
                if ((Boolean) value ? executa("update cote_tva set implicit = case when tva_id = ? then ? else ? end", cheie(row), "y", "n")
                        : executa("update cote_tva set implicit = ? where tva_id = ?", "n", cheie(row))) {
                    refreshData();
                }
            }
        };
        SBJTable t = tabel(m);
        JPanel f = new JPanel(new GridBagLayout());
        JTextField denumire = rand(f, "Denumire", new JTextField(25));
        JTextField procent = rand(f, "Procent (%)", new JTextField(5));
        return tab(lista(t, f), buton("Adauga cota", "client.png", e -> {
            int p;
            try {
                // Only whole numbers parse. Anything else, such as "12.5" or an empty field,
                // becomes -1 so the range check rejects it.
                p = Integer.parseInt(procent.getText().trim());
            } catch (NumberFormatException ex) {
                p = -1;
            }
            // The range 0 to 100 is inclusive. The insert stores the percentage in both procent
            // and procent_decl and makes the rate deletable, not the default and not
            // reverse-charge.
            if (denumire.getText().trim().isEmpty() || p < 0 || p > 100) {
                Messages.showError(this, "Va rugam sa introduceti denumirea si un procent intre 0 si 100!", "Cote TVA");
            } else if (executa("insert into cote_tva (denumire, procent, procent_decl, implicit, taxare_inversa, deletable, deleted) "
                    + "values (?, ?, ?, ?, ?, ?, ?)", denumire.getText().trim(), p, p, "n", "n", "y", "n")) {
                m.refreshData();
                Common.clearPanel(f);
            }
        }), buton("Sterge cota", "sterge.gif", e -> {
            int r = randSelectat(t);
            if (r < 0) {
                return;
            }
            Object id = m.cheie(r);
            // A rate whose deletable is not 'y' is predefined. After that, a rate used by any
            // article that is not deleted is refused. Only then is the row flagged as deleted.
            if (DBAccess.queryInt("select count(*) from cote_tva where tva_id = ? and deletable = ?", new Object[]{id, "y"}) == 0) {
                Messages.showError(this, "Aceasta cota TVA este predefinita si nu poate fi stearsa!", "Cote TVA");
            } else if (DBAccess.queryInt("select count(*) from articole where tva_id = ? and deleted != ?", new Object[]{id, "y"}) > 0) {
                Messages.showError(this, "Cota TVA este folosita de produse din nomenclator si nu poate fi stearsa!", "Cote TVA");
            } else if (confirma("Stergeti cota " + t.getValueAt(r, 1) + "?") && executa("update cote_tva set deleted = ? where tva_id = ?", "y", id)) {
                m.refreshData();
            }
        }));
    }

    // ------------------------------------------------------------------ languages

    private JComponent panouLimbi() {
        // cod_limba is selected twice: column 0 is the key used by cheie, and column 1 is the
        // visible code. RO sorts first and the others follow by name. There is no check box (-1).
        Lista m = new Lista("select cod_limba, cod_limba, denumire from limbi order by cod_limba = 'RO' desc, denumire", -1,
                new String[]{"Nr. crt.", "Cod", "Limba"}, new int[]{40, 80, 300});
        SBJTable t = tabel(m);
        JPanel f = new JPanel(new GridBagLayout());
        JTextField cod = rand(f, "Cod (de ex. EN)", new JTextField(5));
        JTextField denumire = rand(f, "Limba", new JTextField(25));
        return tab(lista(t, f), buton("Adauga limba", "client.png", e -> {
            String c = cod.getText().trim().toUpperCase();
            // The code is upper-cased before matching, so "en" passes as "EN", while "e1" or
            // "engl" fail.
            if (!c.matches("[A-Z]{2,3}") || denumire.getText().trim().isEmpty()) {
                Messages.showError(this, "Va rugam sa introduceti codul limbii (2-3 litere) si denumirea ei!", "Limbi");
            } else if (DBAccess.queryInt("select count(*) from limbi where upper(cod_limba) = ?", new Object[]{c}) > 0) {
                Messages.showError(this, "Limba " + c + " exista deja!", "Limbi");
            } else if (executa("insert into limbi (cod_limba, denumire) values (?, ?)", c, denumire.getText().trim())) {
                // The phrases printed on documents, ready to be translated in JDialogTraduceri.
                for (String text : TEXTE_DOCUMENTE) {
                    // A row is inserted only for phrases missing in that language, so existing
                    // translations are never duplicated or overwritten with an empty text.
                    if (DBAccess.queryInt("select count(*) from traduceri where text_romana = ? and cod_limba = ?", new Object[]{text, c}) == 0) {
                        executa("insert into traduceri (text_romana, text_tradus, cod_limba) values (?, ?, ?)", text, "", c);
                    }
                }
                m.refreshData();
                Common.clearPanel(f);
            }
        }), buton("Traduceri", "documents.gif", e -> {
            int r = randSelectat(t);
            // Romanian is the source language of the phrases, so there is nothing to translate for
            // RO.
            if (r >= 0 && "RO".equals(m.cheie(r))) {
                Messages.showWarning(this, "Textele documentelor sunt deja in limba romana.", "Limbi");
            } else if (r >= 0) {
                // The dialog receives the language code (the key) and its name from column 2.
                new JDialogTraduceri(this, true, (String) m.cheie(r), String.valueOf(t.getValueAt(r, 2))).setVisible(true);
            }
        }), buton("Sterge limba", "sterge.gif", e -> {
            int r = randSelectat(t);
            // RO cannot be deleted. Other languages are removed outright with a delete, not
            // flagged.
            if (r >= 0 && "RO".equals(m.cheie(r))) {
                Messages.showError(this, "Limba romana nu poate fi stearsa!", "Limbi");
            } else if (r >= 0 && confirma("Stergeti limba " + t.getValueAt(r, 2) + "?") && executa("delete from limbi where cod_limba = ?", m.cheie(r))) {
                m.refreshData();
            }
        }));
    }

    // ------------------------------------------------------------------ currencies

    private JComponent panouMonede() {
        // RON sorts first and the other currencies follow by symbol. Column 3, folosit, is the
        // check box.
        Lista m = new Lista("select simbol, simbol, denumire, folosit from monede order by simbol = 'RON' desc, simbol", 3,
                new String[]{"Nr. crt.", "Simbol", "Moneda", "Folosita"}, new int[]{40, 80, 300, 80}) {
            @Override
            public void setValueAt(Object value, int row, int col) {
                // A RON toggle is refused and the model is not touched, so its box keeps showing
                // the stored value.
                if ("RON".equals(cheie(row))) {
                    Messages.showWarning(JDialogConfigurare.this, "Moneda RON este folosita intotdeauna.", "Monede");
                } else if (executa("update monede set folosit = ? where simbol = ?", (Boolean) value ? "y" : "n", cheie(row))) {
                    refreshData();
                }
            }
        };
        return tab(lista(tabel(m), null));
    }

    // ------------------------------------------------------------------ data shown on documents

    private JComponent panouFlaguri() {
        JPanel f = new JPanel(new GridBagLayout());
        // The newest flags version supplies the initial ticks and the additional text.
        Map<String, String> d = ultimulRand("flags", "flag_id");
        Map<String, JCheckBox> bife = new LinkedHashMap<String, JCheckBox>();
        for (String[] fl : FLAGURI) {
            // Only the first check box gets the group label, so the heading appears once, beside
            // "Logo".
            bife.put(fl[0], rand(f, bife.isEmpty() ? "Afiseaza pe documente" : "", new JCheckBox(fl[1], "y".equals(val(d, fl[0])))));
        }
        JTextArea dateAditionale = new JTextArea(val(d, "date_aditionale"), 3, 30);
        dateAditionale.setLineWrap(true);
        rand(f, "Date aditionale", new JScrollPane(dateAditionale));
        // Each save adds a flags row built from the newest one, with every check box and the text
        // replaced.
        return tab(sus(f), buton("Salvare", "disks.gif", e -> {
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, JCheckBox> b : bife.entrySet()) {
                v.put(b.getKey(), b.getValue().isSelected() ? "y" : "n");
            }
            v.put("date_aditionale", dateAditionale.getText().trim());
            if (salveazaVersiune("flags", "flag_id", v)) {
                Messages.showSuccess(this, "Datele afisate pe documente au fost salvate.", "Date afisate pe documente");
            }
        }));
    }

    // ------------------------------------------------------------------ program settings (norsatro.Config)

    private JComponent panouConfigurariGenerale() {
        // This Config is used only to fill the form. The save handler creates a fresh Config to
        // write with.
        Config config = new Config();
        JPanel f = new JPanel(new GridBagLayout());
        Map<String, JCheckBox> bife = bife(f, config, SETARI_GENERALE);
        JTextField adaos = rand(f, "Adaos la cursul BNR (%)", new JTextField(config.getValue("adaos_curs"), 5));
        return tab(sus(f), buton("Salvare", "disks.gif", e -> {
            try {
                // This only validates the value, which is stored as the trimmed text. "1.5"
                // passes, while "1,5" and an empty field are rejected.
                new BigDecimal(adaos.getText().trim());
            } catch (NumberFormatException ex) {
                Messages.showError(this, "Adaosul la curs trebuie sa fie un numar!", "Configurari generale");
                return;
            }
            Config c = new Config();
            salveazaBife(c, bife);
            c.setValue("adaos_curs", adaos.getText().trim());
            Messages.showSuccess(this, "Configurarile au fost salvate.", "Configurari generale");
        }));
    }

    private JComponent panouRetea() {
        Config config = new Config();
        JPanel f = new JPanel(new GridBagLayout());
        // Only the exact string "true" means client mode, so a missing value starts the form in
        // server mode.
        boolean client = "true".equals(config.getValue("client"));
        JRadioButton server = rand(f, "Mod de lucru", new JRadioButton("Server (datele firmelor sunt pe acest calculator)", !client));
        JRadioButton clientRadio = rand(f, "", new JRadioButton("Client (datele sunt pe un server din retea)", client));
        ButtonGroup mod = new ButtonGroup();
        mod.add(server);
        mod.add(clientRadio);
        JTextField adresa = rand(f, "Adresa server", new JTextField(config.getValue("server"), 20));
        JTextField port = rand(f, "Port", new JTextField(config.getValue("port"), 6));
        return tab(sus(f), buton("Salvare", "disks.gif", e -> {
            int p;
            try {
                // Text that is not a number becomes 0, which fails the range check below, like any
                // port outside 1 to 65535.
                p = Integer.parseInt(port.getText().trim());
            } catch (NumberFormatException ex) {
                p = 0;
            }
            if (p < 1 || p > 65535) {
                Messages.showError(this, "Portul trebuie sa fie un numar valid intre 1 si 65535", "Retea");
                return;
            }
            // An address is required only in client mode. In server mode an empty address is saved
            // as typed.
            if (clientRadio.isSelected() && adresa.getText().trim().isEmpty()) {
                Messages.showError(this, "Trebuie sa introduceti adresa server-ului!", "Retea");
                return;
            }
            Config c = new Config();
            c.setValue("server", adresa.getText().trim());
            c.setValue("port", String.valueOf(p));
            Client.resetFactory();
            // client holds the mode from when the panel was built. If the mode is unchanged, the
            // server and port are saved and the program keeps running.
            if (clientRadio.isSelected() == client) {
                Messages.showSuccess(this, "Setarile de retea au fost salvate.", "Retea");
                return;
            }
            // The mode decides where every query goes, so it takes effect only on a fresh start.
            c.setValue("client", String.valueOf(clientRadio.isSelected()));
            Messages.showWarning(this, "Modul de lucru a fost schimbat. Programul se va inchide; reporniti-l pentru a lucra in noul mod.", "Retea");
            // The client flag is written before the exit, so the next start uses the new mode.
            System.exit(0);
        }));
    }

    private JComponent panouEmail() {
        Config config = new Config();
        JPanel f = new JPanel(new GridBagLayout());
        JTextField host = rand(f, "Server SMTP", new JTextField(config.getValue("smtp_host"), 25));
        JTextField port = rand(f, "Port", new JTextField(config.getValue("smtp_port"), 6));
        JCheckBox tls = rand(f, "", new JCheckBox("Conexiune securizata (SSL/TLS)", "true".equals(config.getValue("smtp_tls"))));
        JTextField user = rand(f, "Utilizator (adresa de email)", new JTextField(config.getValue("smtp_user"), 25));
        String parola;
        try {
            // Any failure to decrypt, including a missing or damaged value, leaves the password
            // field empty instead of stopping the panel.
            parola = new String(new SBAESCrypt(AES_KEY, AES_IV).decrypt(config.getValue("smtp_pass")), "UTF-8").trim();
        } catch (Exception ex) {
            parola = "";
        }
        JPasswordField pass = rand(f, "Parola", new JPasswordField(parola, 25));
        return tab(sus(f), buton("Salvare", "disks.gif", e -> {
            // The port must be one to five digits and the host and user non-empty. The password
            // may be empty.
            if (host.getText().trim().isEmpty() || !port.getText().trim().matches("\\d{1,5}") || user.getText().trim().isEmpty()) {
                Messages.showError(this, "Va rugam sa introduceti serverul SMTP, portul (numar) si utilizatorul!", "Email");
                return;
            }
            String criptata;
            try {
                // The password is encrypted with the same key and IV that are used to decrypt it
                // when the panel opens.
                criptata = new SBAESCrypt(AES_KEY, AES_IV).encrypt(new String(pass.getPassword()));
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showError(this, "Parola nu a putut fi salvata!", "Email");
                return;
            }
            // Nothing is written unless encryption succeeded, so the host, port, user and password
            // are stored together.
            Config c = new Config();
            c.setValue("smtp_host", host.getText().trim());
            c.setValue("smtp_port", port.getText().trim());
            c.setValue("smtp_tls", String.valueOf(tls.isSelected()));
            c.setValue("smtp_user", user.getText().trim());
            c.setValue("smtp_pass", criptata);
            Messages.showSuccess(this, "Setarile de email au fost salvate.", "Email");
        }));
    }

    private JComponent panouCasaMarcat() {
        Config config = new Config();
        JPanel f = new JPanel(new GridBagLayout());
        JComboBox<String> tip = rand(f, "Casa de marcat", new JComboBox<String>(CASE_MARCAT));
        try {
            // A missing value, a value that is not a number, or an index outside the combo (for
            // example "7") throws a RuntimeException. The selection then falls back to index 0,
            // "Niciuna".
            tip.setSelectedIndex(Integer.parseInt(config.getValue("ecr").trim()));
        } catch (RuntimeException ex) {
            tip.setSelectedIndex(0);
        }
        JTextField dir = new JTextField(config.getValue("ecr_path"), 25);
        JPanel cale = new JPanel(new BorderLayout(5, 0));
        cale.add(dir);
        cale.add(buton("Alege", "preview.gif", e -> {
            // The chooser opens in the current directory text.
            JFileChooser fc = new JFileChooser(dir.getText());
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                dir.setText(fc.getSelectedFile().getPath());
            }
        }), BorderLayout.EAST);
        rand(f, "Directorul pentru bonuri", cale);
        return tab(sus(f), buton("Salvare", "disks.gif", e -> {
            // A directory that exists is required only when a register is chosen. With "Niciuna"
            // the path is saved as typed.
            if (tip.getSelectedIndex() > 0 && !new File(dir.getText().trim()).isDirectory()) {
                Messages.showError(this, "Va rugam sa alegeti un director existent pentru bonuri!", "Casa de marcat");
                return;
            }
            Config c = new Config();
            c.setValue("ecr", String.valueOf(tip.getSelectedIndex()));
            c.setValue("ecr_path", dir.getText().trim());
            if (Common.getMainFrame() != null) {
                // After saving, the main window's receipt button is shown or hidden according to
                // Common.isECRSetup, which reads the values just written.
                Common.getMainFrame().setBonFiscalVisible(Common.isECRSetup());
            }
            Messages.showSuccess(this, "Casa de marcat a fost configurata.", "Casa de marcat");
        }));
    }

    private JComponent panouCoduri() {
        JPanel f = new JPanel(new GridBagLayout());
        Map<String, JCheckBox> bife = bife(f, new Config(), SETARI_CODURI);
        return tab(sus(f), buton("Salvare", "disks.gif", e -> {
            Config c = new Config();
            salveazaBife(c, bife);
            // Common.promptCodeConfiguration asks only until the codes are configured.
            c.setValue("is_cod_configurat", "true");
            Messages.showSuccess(this, "Configurarea codurilor a fost salvata.", "Coduri");
        }));
    }

    private static Map<String, JCheckBox> bife(JPanel f, Config config, String[][] setari) {
        // A box is ticked only when its Config value is exactly "true", so a missing key starts
        // unticked.
        Map<String, JCheckBox> bife = new LinkedHashMap<String, JCheckBox>();
        for (String[] s : setari) {
            bife.put(s[0], rand(f, "", new JCheckBox(s[1], "true".equals(config.getValue(s[0])))));
        }
        return bife;
    }

    private static void salveazaBife(Config config, Map<String, JCheckBox> bife) {
        for (Map.Entry<String, JCheckBox> b : bife.entrySet()) {
            // Every box is written, ticked or not, as the string "true" or "false".
            config.setValue(b.getKey(), String.valueOf(b.getValue().isSelected()));
        }
    }

    // ------------------------------------------------------------------ gestiuni

    private JComponent panouGestiuni() {
        // Shops (tip 1) and depots (tip 2); gestiune 1 and the inventory-object ones are the program's own.
        Lista m = new Lista("select gestiune_id, denumire, case tip when 1 then 'Magazin' else 'Depozit' end from gestiuni "
                + "where deleted != 'y' and tip in (1, 2) and gestiune_id != 1 order by gestiune_id", -1,
                new String[]{"Nr. crt.", "Denumire gestiune", "Tip"}, new int[]{40, 300, 120});
        // There is no check box, so rows change only through the buttons below.
        SBJTable t = tabel(m);
        JPanel f = new JPanel(new GridBagLayout());
        JTextField denumire = rand(f, "Denumire", new JTextField(25));
        JComboBox<String> tip = rand(f, "Tip", new JComboBox<String>(new String[]{"Magazin", "Depozit"}));
        return tab(lista(t, f), buton("Adauga gestiune", "client.png", e -> {
            String d = denumire.getText().trim();
            if (d.isEmpty()) {
                Messages.showError(this, "Va rugam sa introduceti numele gestiunii !", "Eroare date gestiune");
            } else if (Gestiune.findByDenumire(d) != null) {
                Messages.showError(this, "Gestiunea " + d + " exista deja!", "Eroare adaugare gestiune");
            } else if (executa("insert into gestiuni (denumire, tip, deleted, descriere) values (?, ?, ?, ?)", d, tip.getSelectedIndex() + 1, "n", "")) {
                // Left as the last insert: JDialogNIR reads the new gestiune back through Common.getLastInsertId.
                m.refreshData();
                // The combo index plus 1 gives the stored tip: Magazin is 1 and Depozit is 2,
                // matching the list's case expression.
                Common.clearPanel(f);
            }
        }), buton("Editare", "documents.gif", e -> editeazaGestiune(t, m, true)),
                buton("Stergere", "sterge.gif", e -> editeazaGestiune(t, m, false)),
                // The opening stock of the selected gestiune (or of one chosen in the dialog), from an .xls file.
                buton("Import stoc initial", "excel.gif", e -> new JDialogImportStocInitial(this,
                        t.getSelectedRow() < 0 ? "" : String.valueOf(t.getValueAt(t.getSelectedRow(), 1))).setVisible(true)));
    }

    /** Renames or deletes the selected gestiune, as the gestiuni list does: only while it never had stock (holds none, to delete). */
    private void editeazaGestiune(JTable t, Lista m, boolean editare) {
        // A row must be selected before anything is checked or opened.
        int r = randSelectat(t);
        if (r < 0) {
            return;
        }
        // Column 0 holds gestiune_id as a number from the query.
        int id = ((Number) m.cheie(r)).intValue();
        try {
            // The second argument is true when deleting and false when renaming, so the two
            // actions apply the two stock rules that the messages below state.
            if (StocArticol.existsStoc(id, !editare)) {
                Messages.showError(this, editare ? "Nu puteti edita o gestiune care a avut sau are stoc in ea!"
                        : "Nu puteti sterge o gestiune care are stoc in ea!", "Atentie");
                return;
            }
        } catch (SQLException ex) {
            // If the stock check fails with an SQLException, the action stops without opening the
            // dialog.
            ex.printStackTrace();
            return;
        }
        JDialogEditDeleteGestiune jde = new JDialogEditDeleteGestiune(this, true, editare, new Object[]{t.getValueAt(r, 1)}, id);
        jde.setVisible(true);
        // A confirmed rename stores the trimmed new name. A confirmed deletion only flags the row,
        // and the list reloads when the update succeeds.
        if (jde.isConfirmed() && (editare ? executa("update gestiuni set denumire = ? where gestiune_id = ?", jde.getRow()[0].toString().trim(), id)
                : executa("update gestiuni set deleted = ? where gestiune_id = ?", "y", id))) {
            m.refreshData();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Adds a form row (label, field) under the last one and returns the field. */
    private static <T extends JComponent> T rand(JPanel p, String eticheta, T c) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        // Each row holds two components, a label and a field, so the next row index is half the
        // current count. After three rows (six components) the next goes to gridy 3. Only rand may
        // add to these panels.
        g.gridy = p.getComponentCount() / 2;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(3, 5, 3, 5);
        p.add(new JLabel(eticheta), g);
        g.gridx = 1;
        // Only the field column stretches with the dialog, while the labels keep their width.
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 1;
        p.add(c, g);
        return c;
    }

    /** A tab: its content, and its buttons under it. */
    private static JPanel tab(JComponent continut, JButton... butoane) {
        JPanel p = new JPanel(new BorderLayout(0, 5));
        // Each tab gets a 10-pixel margin on three sides and 5 at the bottom, above its buttons.
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        p.add(continut);
        JPanel b = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton x : butoane) {
            b.add(x);
        }
        p.add(b, BorderLayout.SOUTH);
        return p;
    }

    /** A form keeps its natural height at the top of its tab. */
    private static JComponent sus(JPanel form) {
        JPanel p = new JPanel(new BorderLayout());
        // Placed in NORTH, the form keeps its preferred height instead of stretching over the
        // whole tab.
        p.add(form, BorderLayout.NORTH);
        return p;
    }

    /** A list tab's content: the table, and under it the fields that add a row (or null). */
    private static JComponent lista(JTable t, JPanel adaugare) {
        JPanel p = new JPanel(new BorderLayout(0, 8));
        p.add(new JScrollPane(t));
        if (adaugare != null) {
            // The add form gets a titled border and sits under the table, which takes the
            // remaining height.
            adaugare.setBorder(BorderFactory.createTitledBorder("Adaugare"));
            p.add(adaugare, BorderLayout.SOUTH);
        }
        return p;
    }

    private static JButton buton(String text, String icon, ActionListener a) {
        // The icon path is relative to the working directory, like the other button images in this
        // dialog.
        JButton b = new JButton(text, new ImageIcon("./images/buttons/" + icon));
        b.addActionListener(a);
        return b;
    }

    /** A table on a list; the wizard's lists are read once the new company exists. */
    private SBJTable tabel(Lista m) {
        // Every model is registered, but it is loaded now only outside the wizard. In the wizard
        // there is no company database yet, so creeazaFirma loads it later.
        modele.add(m);
        if (!wizard) {
            m.syncData();
        }
        SBJTable t = new SBJTable() {
        };
        t.setModel(m);
        return t;
    }

    /** The selected row, or -1 after telling the user to select one. */
    private int randSelectat(JTable t) {
        // A missing selection returns -1 after the warning, so callers only need to stop on a
        // negative value.
        int r = t.getSelectedRow();
        if (r < 0) {
            Messages.showWarning(this, "Selectati mai intai un rand din lista!", "Atentie");
        }
        return r;
    }

    private boolean confirma(String mesaj) {
        // Only an explicit Yes counts. No or closing the question counts as refusal.
        return Messages.askYesNo(this, mesaj, "Atentie") == JOptionPane.YES_OPTION;
    }

    /** Runs an insert, update or delete with its values as parameters; false when it failed (DBAccess shows the error). */
    private static boolean executa(String sql, Object... params) {
        try {
            // An SQLException is printed and turned into false, so callers reload or clear forms
            // only on success.
            DBAccess.fetchUidWithParams(sql, params);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String val(Map<String, String> rand, String coloana) {
        // Returns "" both when there is no row and when a column is missing or null, so form
        // fields never get null text.
        String s = rand == null ? null : rand.get(coloana);
        return s == null ? "" : s;
    }

    /** The newest row of a table kept in versions (date_firma, flags), or null when it has none. */
    private static Map<String, String> ultimulRand(String tabel, String id) {
        // The table and id names are joined into the SQL, so only the fixed table names used in
        // this class are passed. Sorting by id descending with limit 1 gives the newest version.
        ResultSet rs = DBAccess.queryRowsWithParams("select * from " + tabel + " order by " + id + " desc limit 1", new Object[0]);
        try {
            if (rs == null || !rs.next()) {
                return null;
            }
            Map<String, String> rand = new LinkedHashMap<String, String>();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                // The id column is dropped, so the new version built from this row gets its own
                // key. All values are read as strings.
                if (!id.equalsIgnoreCase(md.getColumnLabel(i))) {
                    rand.put(md.getColumnLabel(i), rs.getString(i));
                }
            }
            return rand;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Adds a new version of a versioned table: the newest row with the given columns changed. */
    private static boolean salveazaVersiune(String tabel, String id, Map<String, Object> valori) {
        Map<String, Object> rand = new LinkedHashMap<String, Object>();
        Map<String, String> ultimul = ultimulRand(tabel, id);
        if (ultimul != null) {
            // The previous version's columns come first and then the new values override them. For
            // example, {denumire: A, cif: 1, logo: x} with {denumire: B} inserts B, 1 and x.
            rand.putAll(ultimul);
        }
        rand.putAll(valori);
        StringBuilder coloane = new StringBuilder(), semne = new StringBuilder();
        for (String c : rand.keySet()) {
            coloane.append(coloane.length() == 0 ? "" : ", ").append(c);
            semne.append(semne.length() == 0 ? "?" : ", ?");
        }
        // There is one placeholder per column in key order, so columns and values always line up.
        // Without an earlier row, only the given columns are inserted.
        return executa("insert into " + tabel + " (" + coloane + ") values (" + semne + ")", rand.values().toArray());
    }

    /** Rows of a query: column 0 is the row's key (shown as the row number), coloanaBifa a 'y'/'n' column shown as a check box. */
    static class Lista extends SBAbstractTableModel {

        private final String query;
        /**
         * The index of the 'y'/'n' column, or -1 when the list has no check box.
         */
        private final int coloanaBifa;

        Lista(String query, int coloanaBifa, String[] coloane, int[] latimi) {
            this.query = query;
            this.coloanaBifa = coloanaBifa;
            // These are the SBAbstractTableModel fields that the headers and
            // SBJTable.updateColumnWidths use.
            columnNames = coloane;
            preferredColumnWidths = latimi;
        }

        @Override
        public ArrayList<Object[]> getData() {
            ArrayList<Object[]> rows = new ArrayList<Object[]>();
            // The query runs again on every load, so a refresh shows database changes made by any
            // button.
            ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[0]);
            try {
                while (rs != null && rs.next()) {
                    // Each row has as many cells as headers, read from result columns 1 onwards,
                    // so the query must return at least that many columns.
                    Object[] r = new Object[columnNames.length];
                    for (int i = 0; i < r.length; i++) {
                        // In the check-box column 'y' becomes true, and anything else, including
                        // null, becomes false.
                        r[i] = i == coloanaBifa ? Boolean.valueOf("y".equals(rs.getString(i + 1))) : rs.getObject(i + 1);
                    }
                    rows.add(r);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return rows;
        }

        @Override
        public Class getColumnClass(int c) {
            return c == coloanaBifa ? Boolean.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the check-box column can be edited. Models that override setValueAt write the
            // change to the database.
            return col == coloanaBifa;
        }

        Object cheie(int row) {
            // Column 0 is the database key of the row, shown under the "Nr. crt." header.
            return data.get(row)[0];
        }
    }

    /** The company's series: document type, description, series and the number it gives next. */
    public static class SeriiTableModel extends Lista {

        public SeriiTableModel() {
            // serie_id is selected twice. Column 0 stays the key, and column 4 is replaced by the
            // next number in getData.
            super("select serie_id, tip_serie, denumire, serie, serie_id from serii order by tip_serie, serie_id", -1,
                    new String[]{"Nr. crt.", "Tip document", "Descriere", "Serie", "Urmatorul numar"}, new int[]{40, 220, 200, 100, 120});
        }

        @Override
        public ArrayList<Object[]> getData() {
            ArrayList<Object[]> rows = super.getData();
            for (Object[] r : rows) {
                String cod = String.valueOf(r[1]);
                // A one-letter code is looked up in TIPURI_SERII. Unknown or longer codes are
                // shown as stored. For example, 'p' is at index 2 and is shown as "Proforma".
                int tip = cod.length() == 1 ? TIPURI_SERII.indexOf(cod) : -1;
                r[1] = tip < 0 ? cod : DENUMIRI_TIPURI[tip];
                // The next number is computed per series by Common.getNrFactura from its serie_id.
                r[4] = Common.getNrFactura(((Number) r[0]).intValue());
            }
            return rows;
        }
    }
}
