/*
 * Builds and runs the main application window: a menu bar plus six HTML link panes (Iesiri,
 * Intrari, Incasari, Operatiuni, Configurare, Rapoarte), whose links and menu items open dialogs,
 * most of them under a wait cursor. The constructor creates the components, prunes menu entries by
 * version, facility and client mode, then registers a window-opened listener that runs the
 * first-run, trial and company-selection sequence. initFirma then checks the licence and online
 * status, fills the footer offers, logs the user in, applies rights and calls initBoxes to render
 * the panes, before running stock maintenance. Hover highlighting keeps one shared
 * element/document pair across all panes.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Firma;
import norsatro.Messages;
import norsatro.SBConstants;
import norsatro.Updates;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.DBConnection;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.User;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereAchizitii;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereEmiteri;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereTabs;
import norsatro.frames.declaratia394.JDialogDeclaratia394;
import norsatro.frames.reports.JDialogRaportBonuriECR;
import norsatro.frames.reports.JDialogRaportDraft;
import norsatro.frames.reports.JDialogRaportEvolutieStoc;
import norsatro.frames.reports.JDialogRaportFisaOper;
import norsatro.frames.reports.JDialogRaportGestiune;
import norsatro.frames.reports.JDialogRaportIncasariPlati;
import norsatro.frames.reports.JDialogRaportJurnal;
import norsatro.frames.reports.JDialogRaportJurnalVanzari;
import norsatro.frames.reports.JDialogRaportOperatiuni;
import norsatro.frames.reports.JDialogRaportStocIntrariIesiri;
import norsatro.frames.reports.JDialogRaportStocPret;
import norsatro.frames.reports.JDialogRaportTabs;
import norsatro.swingutils.JDialogHTMLMessage;
import norsatro.swingutils.JImagePanel;
import norsatro.swingutils.JMenuWithDelay;
import norsatro.swingutils.JPBoard;
import norsatro.swingutils.SBProgressMonitor;
import norsatro.utils.Ajutor;
import norsatro.xmlrpc.Server;

/**
 * Main frame; it also registers as a PropertyChangeListener and implements SBConstants so that
 * interface's constants are in scope without qualification.
 */
public class MainJFrame extends JFrame implements PropertyChangeListener, SBConstants {

    /**
     * Public HTML snippet for an empty page with the FFFAF0 background; it is a plain static
     * field, so any code can read or reassign it.
     */
    public static String EMPTY_PAGE_HTML = "<html><body bgcolor='#FFFAF0'></body></html>";
    /**
     * Read only by refreshFirma, which checks it for null before calling loadDebtorsReport, so
     * leaving it null just skips the board refresh.
     */
    JPBoard jpBoard = null;

    /**
     * Company list given to the constructor. The reference is final but the contents can change:
     * refreshFirma passes it to Firma.syncFirme. Its size (0, 1, more than 1, fewer than 2) picks
     * the startup branch in windowOpened and decides whether the company-selection entries are
     * shown.
     */
    final Vector<Firma> firme;

    /**
     * The startup listener built in the constructor, kept in a field so getMainWindowListener can
     * return the same instance that was registered.
     */
    WindowListener windowListener;
    /**
     * Tool-tip initial delay saved when the pointer enters the testat or nou menu, so the matching
     * exit handler can restore it after the delay was forced to 0. It starts at 0 until the first
     * entry saves a positive value.
     */
    int savedToolTipDelay = 0;
    /**
     * The link element currently drawn with the highlight class, together with its document. Both
     * are null when nothing is highlighted. One pair serves all six panes, so moving from one pane
     * to another first restores the link in the old pane.
     */
    private Element hoveredElement;
    private HTMLDocument hoveredDocument;
    /**
     * CSS fragments spliced into each pane's style block by initBoxes. resetStyles puts them back
     * to these values before initBoxes greys the emitere, editare and admin fragments for the
     * rights the logged user lacks.
     */
    String linkCss = "font-family:Verdana;text-decoration:none;color:#0057da;";
    String plainLinkCss = "font-family:Verdana;text-decoration:none;color:black;";
    String defaultCss = "font-family:Verdana;text-decoration:none;color:black;";
    String headingSizeCss = "font-size: 120%;";
    /**
     * These copy the value of defaultCss at construction; a later change to defaultCss does not
     * affect them until resetStyles copies it again.
     */
    String emitereCss = defaultCss;
    String editareCss = defaultCss;
    String adminCss = defaultCss;
    String noRightsCss = defaultCss;
    String clientCss = defaultCss;
    /**
     * CSS class names used in the generated pane HTML. HIGHLIGHTED_STYLE has to match the literal
     * "HighlightedHyperlink" that applyHyperlinkStyle writes into a hovered anchor, and initBoxes
     * defines that class with linkCss so a hovered link turns blue.
     */
    public static String EMITERE_STYLE = "emitereStyle";
    public static String EDITARE_STYLE = "editareStyle";
    public static String NO_RIGHTS_STYLE = "noRightsStyle";
    public static String LINK_STYLE = "linkStyle";
    public static String ADMIN_STYLE = "adminStyle";
    public static String CLIENT_STYLE = "clientStyle";
    public static String HIGHLIGHTED_STYLE = "HighlightedHyperlink";
    /**
     * Footer button that calls toggleOffers; showOffers swaps its icon and tool tip between the
     * collapse and expand states.
     */
    JButton toggleOffersButton;
    /**
     * The six HTML panes that initBoxes rebuilds; each shows one box's heading and its links, and
     * each gets its own hyperlink listener per initBoxes call.
     */
    JEditorPane configurarePane;
    JEditorPane iesiriPane;
    JEditorPane incasariPane;
    JEditorPane intrariPane;
    JEditorPane operatiuniPane;
    JEditorPane raportePane;
    /**
     * Footer offer slots filled by initFirma from Common.offers: three offers fill all three
     * slots, while two offers use slots 1 and 3 and hide slot 2.
     */
    JImagePanel footerImage1;
    JImagePanel footerImage2;
    JImagePanel footerImage3;
    JImagePanel iesiriBox;
    JLabel placeholderLabel;
    JLabel adNoticeLabel;
    /**
     * Menus built by initComponents; several of them are hidden, shown or given re-parented items
     * by the constructor, initFirma, refreshFirma and onWindowActivated.
     */
    JMenu altOperatiuniMenu;
    JMenuBar menuBar;
    JMenu bonFiscalMenu;
    JMenu configurareMenu;
    JMenu configProgramMenu;
    JMenu dateFirmaMenu;
    JMenu emitereDocMenu;
    JMenu intrariMenuHolder;
    JMenu transferMenu;
    JMenu iesiriMenu;
    JMenu incasariMenu;
    JMenu platiMenu;
    JMenu operatiuniMenu;
    JMenu salvareRestaurareMenu;
    JMenu modificareDocumenteMenu;
    JMenu nomenclatoareMenu;
    /**
     * Menu items built by initComponents. Their visibility is decided in stages: first the
     * constructor, then initFirma and refreshFirma for each company, and onWindowActivated
     * whenever the frame is activated.
     */
    JMenuItem gestiuniConfigItem;
    JMenuItem jurnalVanzariItem;
    JMenuItem bonRestituireItem;
    JMenuItem nirItem;
    JMenuItem facturaFurnizorItem;
    JMenuItem facturaStornoFurnizorItem;
    JMenuItem bonTransferDepozitItem;
    JMenuItem depozitMagazinItem;
    JMenuItem magazinMagazinItem;
    JMenuItem procesVerbalItem;
    JMenuItem facturaStornoItem;
    JMenuItem avizStornoItem;
    JMenuItem bonCuFacturaItem;
    JMenuItem bonFaraFacturaItem;
    JMenuItem facturaItem;
    JMenuItem avizItem;
    JMenuItem bonConsumItem;
    JMenuItem nirStornoItem;
    JMenuItem facturaAvansItem;
    JMenuItem proformaItem;
    JMenuItem chitantaItem;
    JMenuItem incasareFacturaItem;
    JMenuItem raportIncasariItem;
    JMenuItem raportBonuriItem;
    JMenuItem plataFacturaItem;
    JMenuItem raportPlatiItem;
    JMenuItem salvareDateItem;
    JMenuItem restaurareDateItem;
    JMenuItem modificareDocEmiseItem;
    JMenuItem modificareDocFurnizoriItem;
    JMenuItem modificarePretItem;
    JMenuItem inventarItem;
    JMenuItem inchidereLunaItem;
    JMenuItem emitereAlbItem;
    JMenuItem addDeleteFirmaItem;
    JMenuItem selecteazaFirmaItem;
    JMenuItem gestiuniItem;
    JMenuItem produseItem;
    JMenuItem serviciiItem;
    JMenuItem furnizoriItem;
    JMenuItem clientiItem;
    JMenuItem angajatiItem;
    JMenuItem generaleItem;
    JMenuItem conturiBancareItem;
    JMenuItem dateFirmaItem;
    JMenuItem seriiItem;
    JMenuItem coteTvaItem;
    JMenuItem limbiItem;
    JMenuItem monedeItem;
    JMenuItem dateAfisateItem;
    JMenuItem emitereDocItem;
    JMenuItem configurariGeneraleItem;
    JMenuItem utilizatoriItem;
    JMenuItem reteaItem;
    JMenuItem casaMarcatItem;
    JMenuItem configCoduriItem;
    JMenuItem trimitereEmailItem;
    JMenuItem configProgramItem;
    JMenu rapoarteMenu;
    JMenu documenteEmiseMenu;
    JMenuItem facturiItem;
    JMenuItem chitanteItem;
    JMenuItem proformeItem;
    JMenuItem avizeItem;
    JMenuItem nirRaportItem;
    JMenuItem bonuriTransferItem;
    JMenuItem bonuriConsumItem;
    JMenuItem alteDocumenteItem;
    JMenuItem raportGestiuneItem;
    JMenu registruCasaMenu;
    JMenuItem vizualizareRegistruItem;
    JMenuItem operatiuniCasaItem;
    JMenu stocuriMenu;
    JMenuItem preturiItem;
    JMenuItem intrariIesiriItem;
    JMenuItem evolutieStocItem;
    JMenu alteRapoarteMenu;
    JMenuItem declaratia394Item;
    JMenuItem graficeItem;
    JMenuItem deciziiItem;
    JMenuItem fisaOperatiuniItem;
    JMenuItem jurnalActivitateItem;
    JMenuItem ciorneItem;
    /**
     * Starts hidden. Only the test-company path in windowOpened shows it, and finishTesting hides
     * it again once the user moves to real data.
     */
    JMenu testatMenu;
    /**
     * Its visibility depends on Common.nouMenuMode, and a click opens a web page in the system
     * browser.
     */
    JMenu nouMenu;
    JMenu ajutorMenu;
    JMenuItem ghidItem;
    JMenuItem despreItem;
    /**
     * Hidden when the licence-day count is -1 or negative after the trial dialogs, and for the
     * test company; otherwise initFirma shows it.
     */
    JMenu comandaLicentaMenu;
    JMenu sugestiiMenu;
    /**
     * mainPanel holds the boxes and the footer. Both panels are hidden by the constructor:
     * initBoxes shows mainPanel, and the offers code in initFirma shows footerPanel.
     */
    JPanel mainPanel;
    JPanel footerPanel;
    JImagePanel intrariBox;
    JImagePanel incasariBox;
    JImagePanel operatiuniBox;
    JImagePanel configurareBox;
    JPanel boxesPanel;
    JImagePanel raportBox;
    JSeparator iesiriSeparator1;
    JSeparator iesiriSeparator2;
    JSeparator transferSeparator;
    JSeparator incasariSeparator;
    JPopupMenu.Separator intrariSeparator1;
    JSeparator rapoarteSeparator;
    JPopupMenu.Separator intrariSeparator2;

    /**
     * Builds the menus, prunes entries, sets the window's icons, title and size, and registers the
     * startup listener. No company data is loaded here; that happens only once the window has been
     * opened.
     */
    public MainJFrame(Vector<Firma> firme) {
        this.firme = firme;
        Toolkit t = Toolkit.getDefaultToolkit();
        Dimension size = t.getScreenSize();

        // Must run first: it creates every component field, and every call below dereferences
        // them.
        initComponents();

        // A nouMenuMode of 1 shows the menu and 0 hides it; any other value leaves the visibility
        // it had after initComponents.
        if (Common.nouMenuMode == 1) {
            nouMenu.setVisible(true);
        }
        if (Common.nouMenuMode == 0) {
            nouMenu.setVisible(false);
        }

        // Hidden for every mode here; only the test-company branch in windowOpened shows it again.
        testatMenu.setVisible(false);
        // For each facility below, its item is hidden when Versiuni.isAllowed returns true for
        // that facility.
        if (Versiuni.isAllowed(Facilitate.DECLARATIA_394)) {
            declaratia394Item.setVisible(false);
        }

        if (Versiuni.isAllowed(Facilitate.DECIZIE_INSERIERE)) {
            deciziiItem.setVisible(false);
        }

        if (Versiuni.isAllowed(Facilitate.ADAUGARE_MODIFICARE_STERGERE_UTILIZATORI)) {
        }

        if (Versiuni.isAllowed(Facilitate.EMITERE_IN_ALB)) {
            emitereAlbItem.setVisible(false);
        }
        if (Versiuni.isAllowed(Facilitate.GRAFICE)) {
            graficeItem.setVisible(false);
        }

        if (Versiuni.isAllowed(
                Facilitate.POSIBILITATEA_ADAUGARII_LIMBI_NOI_SI_MODIFICARE_TRADUCERI_EXISTENTE)) {
            limbiItem.setVisible(false);
        }

        // In client mode the entries for local backups, company data, document issuing, general
        // settings, email and the fiscal printer are hidden.
        if (Common.isClient()) {
            salvareDateItem.setVisible(false);
            restaurareDateItem.setVisible(false);
            dateFirmaMenu.setVisible(false);
            emitereDocMenu.setVisible(false);
            configurariGeneraleItem.setVisible(false);
            salvareRestaurareMenu.setVisible(false);
            trimitereEmailItem.setVisible(false);
            configProgramMenu.setVisible(false);
            // A Swing component can have only one parent, so this add() takes reteaItem out of
            // configProgramMenu and appends it directly to configurareMenu, with a fixed 120x25
            // preferred size.
            configurareMenu.add(reteaItem);
            reteaItem.setPreferredSize(new Dimension(120, 25));
            bonFiscalMenu.setVisible(false);
            casaMarcatItem.setVisible(false);
            dateFirmaItem.setVisible(false);
            emitereDocItem.setVisible(false);
            configProgramItem.setVisible(false);
        }

        if (Versiuni.isAllowed(Facilitate.RAPORT_INCASARI)) {
            raportIncasariItem.setVisible(false);
        }

        if (Versiuni.isAllowed(Facilitate.EMAIL)) {
            trimitereEmailItem.setVisible(false);
        }

        // Runs for every mode, after the client branch has moved the item, so reteaItem always
        // ends the constructor hidden.
        reteaItem.setVisible(false);

        if (Versiuni.isAllowed(Facilitate.JURNAL_OPERATIUNI)) {
            jurnalActivitateItem.setVisible(false);
        }

        if (Versiuni.isAllowed(Facilitate.FISA_OPERATIUNI)) {
            fisaOperatiuniItem.setVisible(false);
        }

        if (Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
            monedeItem.setVisible(false);
        }

        // Hiding bonFiscalMenu here also covers its two bon items. refreshFirma and the test path
        // later set this menu from Common.isECRSetup, which can show it again.
        if (Versiuni.isAllowed(Facilitate.CASE_MARCAT)) {
            bonFiscalMenu.setVisible(false);
            casaMarcatItem.setVisible(false);
            raportBonuriItem.setVisible(false);
        }

        // With fewer than two companies there is nothing to switch to. refreshFirma re-evaluates
        // the same test after Firma.syncFirme, using size greater than 1.
        if (firme.size() < 2) {
            selecteazaFirmaItem.setVisible(false);
        }

        // Version "1" flattens the reports menu. The component array is a copy taken before the
        // loop, so moving items does not disturb the iteration. Each JMenuItem is inserted into
        // rapoarteMenu at its own index mi. With the eight built items, Facturi ends at index 0
        // and Alte documente at index 7, ahead of the documenteEmiseMenu that is hidden below.
        if (Common.getVersiune().equals("1")) {
            Component[] menuComponents = documenteEmiseMenu.getMenuComponents();
            for (int mi = 0; mi < menuComponents.length; mi++) {
                if (menuComponents[mi] instanceof JMenuItem) {
                    rapoarteMenu.add(menuComponents[mi], mi);
                }
            }

            // After the move these items sit directly under Rapoarte, so their labels get a
            // "Raport" prefix to read as report entries.
            facturiItem.setText("Raport Facturi");
            proformeItem.setText("Raport Proforme");
            avizeItem.setText("Raport Avize");
            chitanteItem.setText("Raport Chitante");

            documenteEmiseMenu.setVisible(false);
            // Adding moves addDeleteFirmaItem out of altOperatiuniMenu to the end of
            // operatiuniMenu.
            operatiuniMenu.add(addDeleteFirmaItem);
            configProgramMenu.setVisible(false);
            // configProgramMenu is hidden for this version, so configurariGeneraleItem is moved
            // out of it to the top level of configurareMenu and relabelled. Version "2" below does
            // the same.
            configurareMenu.add(configurariGeneraleItem);
            configurariGeneraleItem.setText("Configurari program");
            configProgramItem.setVisible(false);

        }

        if (Common.getVersiune().equals("2")) {
            configProgramMenu.setVisible(false);
            configurareMenu.add(configurariGeneraleItem);
            configurariGeneraleItem.setText("Configurari program");
            configProgramItem.setVisible(false);
        }
        // Runs for every version after the version branches. initFirma hides these single items
        // again whenever it shows the matching submenus in server mode.
        dateFirmaItem.setVisible(false);
        emitereDocItem.setVisible(false);
        configProgramItem.setVisible(false);
        facturaFurnizorItem.setVisible(true);

        // Centres the frame first, then maximises it; the centred position is what the frame uses
        // if it is later restored from the maximised state.
        setLocationRelativeTo(null);

        getRootPane().setFocusable(true);

        setExtendedState(MAXIMIZED_BOTH);
        // Two icon sizes are given so the platform can pick the closer match. The paths are
        // relative, so they resolve against the process's working directory.
        ArrayList<Image> imageList = new ArrayList<>();
        imageList.add(new ImageIcon("./images/icons/icon.png").getImage());
        imageList.add(new ImageIcon("./images/icons/icon_mic.png").getImage());
        this.setIconImages(imageList);

        String titlu = Common.getSBTitle();
        setTitle(titlu);

        // Both panels stay hidden until a company has been initialised, so nothing can be clicked
        // before the rights checks in initFirma and initBoxes have run.
        mainPanel.setVisible(false);

        footerPanel.setVisible(false);

        // Runs when the frame is first opened. At that point the frame exists and can parent the
        // modal dialogs below, each of which blocks inside setVisible until the user closes it.
        // The outcome is one of several ends: exit, a company-selection dialog, the first-run
        // setup, or selecting the only company.
        windowListener = new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                try {
                    getContentPane().setBackground(new Color(254, 250, 239));
                    // A client with an empty company list cannot continue. dispose ends the
                    // process when no XML-RPC server is registered (see dispose).
                    if (Common.isClient() && firme.size() == 0) {
                        Messages.showError(MainJFrame.this, "Trebuie sa configurati serverul inainte de a folosi modul retea!", "Atentie");
                        dispose();
                    }
                    // trial
                    Config config = new Config();
                    // Asks for the code only while showrcod is "true" and rcod is empty.
                    // Cancelling exits the process. A blank code is not stored but is still passed
                    // to Common.setRcod. showrcod is then set to "false", so the prompt appears at
                    // most once.
                    if (config.getValue("showrcod").equals("true") && config.getValue("rcod").isEmpty()) {
                        JDialogBeginTrial dlg = new JDialogBeginTrial(MainJFrame.this, true);
                        dlg.setVisible(true);
                        if (!dlg.isOk()) {
                            System.exit(0);
                        }
                        String code = dlg.getCode().trim();
                        if (!code.isEmpty()) {
                            config.setValue("rcod", code);
                        }
                        Common.setRcod(code);
                        config.setValue("showrcod", "false");
                    }
                    // First run: no company configured yet
                    if (firme.size() == 0 && !Common.skipTrial) {

                        JDialogInitial jdi = new JDialogInitial(MainJFrame.this, true);
                        jdi.setVisible(true);
                        // Neither restored nor test, on a server: apply schema updates, show tips
                        // with argument -1, then open JDialogConfigurare with argument 1 under a
                        // wait cursor.
                        if (!jdi.isRestaurat() && !jdi.isTest() && !Common.isClient()) {
                            Updates.apply();
                            JDialogTips jdt = new JDialogTips(MainJFrame.this, -1);
                            jdt.setVisible(true);

                            MainJFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            JDialogConfigurare jd_conf = new JDialogConfigurare(MainJFrame.this, 1);
                            jd_conf.setVisible(true);
                            MainJFrame.this.setCursor(null);
                        } else if (jdi.isTest()) {
                            DBAccess.setFirmakey("_FIRMATEST_");

                            Updates.apply();

                            JDialogTips jdt = new JDialogTips(MainJFrame.this, 0);
                            jdt.setVisible(true);

                            testatMenu.setVisible(true);

                            Common.invoiceReportsDir = "./userdata/reports/facturi/";
                            Common.avizReportsDir = "./userdata/reports/avize/";
                            Common.proformaReportsDir = "./userdata/reports/proforme/";
                            Common.receiptReportsDir = "./userdata/reports/chitante/";
                            Common.transferReportsDir = "./userdata/reports/bontransfer/";
                            Common.consumptionReportsDir = "./userdata/reports/bonconsum/";
                            Common.nirReportsDir = "./userdata/reports/nir/";
                            initFirma();

                            // The key was set a few steps earlier, so this test normally holds and
                            // the licence-order menu is hidden for the test company.
                            if (DBAccess.getFirmakey().equals("_FIRMATEST_")) {
                                comandaLicentaMenu.setVisible(false);
                                if (Common.runMode == 1) {
                                }
                            }

                            // A licence-day count greater than 0 at this point ends the process
                            // with status 1.
                            if (Common.getNrZileLicenta() > 0) {
                                System.exit(1);
                            }

                            // Curs EUR
                            try {
                                Common.updateCursValutar();
                            } catch (Exception ex) {
                                System.err.println("eroare curs:" + ex.getMessage());
                            }

                            // The fiscal-printer menu and its report are shown only when
                            // Common.isECRSetup reports a configured device.
                            bonFiscalMenu.setVisible(Common.isECRSetup());
                            raportBonuriItem.setVisible(Common.isECRSetup());

                            // Closes the connection from DBConnection once the test setup is done;
                            // an SQLException is printed and ignored.
                            try {
                                DBConnection.getConnection().close();
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                            config.setValue("ask_registru_casa", "false");
                            config.setValue("enable_registru_casa", "true");

                        } else if (DBAccess.getFirmakey().equals("__default__") && !Common.isClient()) {
                            windowOpened(e);
                            return;
                        }
                        if (new Config().getValue("tips").equals("true")) {
                        }
                        // Ends the first-run path. The tips, company-selection and single-company
                        // steps below are skipped for this opening.
                        return;
                    } else if (firme.size() == 0) {
                        MainJFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JDialogConfigurare jd_conf = new JDialogConfigurare(MainJFrame.this, 1);
                        jd_conf.setVisible(true);
                        MainJFrame.this.setCursor(null);
                    }
                    // Tips open on every start while the "tips" setting is "true".
                    if (new Config().getValue("tips").equals("true")) {
                        new JDialogTips(MainJFrame.this, true).setVisible(true);
                    }

                    try {
                        MainJFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // With several companies, the selection dialog is shown unless hide_init
                        // is "true". The current key is set first so the dialog opens against the
                        // current company, and the return leaves the rest of the sequence to that
                        // dialog. With hide_init "true" the current company is selected directly.
                        if (firme.size() > 1) {
                            if (!Common.properties.getProperty("hide_init", "false").equals("true")) {
                                DBAccess.setFirmakey(Common.getCurrentFirma());
                                JDialogFirme jdf = new JDialogFirme(MainJFrame.this, true);
                                jdf.setVisible(true);

                                return;
                            } else {
                                Common.selecteazaFirma(Common.getCurrentFirma());
                            }
                        }
                    } catch (Throwable e1) {
                        throw e1;
                    }
                    // A client whose current company is not in the server's list must pick one;
                    // the non-empty check avoids prompting when there is nothing to pick. A server
                    // still on "__default__" also gets the selection dialog.
                    if (Common.isClient() && !isFirmaInList(firme, Common.getCurrentFirma()) && firme.size() > 0) {
                        Messages.showWarning(MainJFrame.this, "Trebuie sa selectati o firma inainte de a continua", "Atentie");
                        MainJFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JDialogFirme jdf = new JDialogFirme(MainJFrame.this, true);
                        jdf.setVisible(true);
                        MainJFrame.this.setCursor(null);
                        return;
                    } else if (Common.getCurrentFirma().equals("__default__") && !Common.isClient()) {
                        MainJFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JDialogFirme jdf = new JDialogFirme(MainJFrame.this, true);
                        jdf.setVisible(true);
                        MainJFrame.this.setCursor(null);
                        return;
                    }

                    // A single company is selected automatically. A client still on "__default__"
                    // uses the list's only entry by its denumire; in every other case the current
                    // company name is reused.
                    if (firme.size() == 1) {
                        String toFirma;
                        if (Common.getCurrentFirma().equals("__default__") && Common.isClient()) {
                            toFirma = firme.get(0).getDenumire();
                        } else {
                            toFirma = Common.getCurrentFirma();
                        }
                        MainJFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        Common.selecteazaFirma(toFirma);
                        MainJFrame.this.setCursor(null);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    JDialogError jde = new JDialogError(MainJFrame.this, ex);
                    jde.setVisible(true);

                    JDialogLogin jdl = new JDialogLogin(MainJFrame.this, true);
                    jdl.setVisible(true);
                }

            }
        };

        // Registered last, after every component exists, so the listener never runs against a
        // half-built frame.
        addWindowListener(windowListener);

    }

    /**
     * Runs only on a server after Common.isUpdateApplied. When first_run_after_update is "true" it
     * queues a notice and a yes/no prompt on the event thread. Yes runs an SQL update that moves
     * articles from tva_id 1 to the tva_id of one cote_tva row with procent 24. The flag is reset
     * to "false" in the same try block, so the flag is cleared before the queued prompt runs.
     */
    public void checkFirstRunAfterUpdate() {
        try {
            if (Common.isUpdateApplied() && !Common.isClient()) {
                Config config = new Config();
                if (config.getValue("first_run_after_update").equals(
                    "true")) {
                    // invokeLater lets this method return before the dialogs are shown; they
                    // appear once the event thread has finished its current work.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            Messages.showWarning(
                                null,
                                "\nSmart Bill s-a actualizat cu succes conform ultimelor modificari ale cotei TVA !\n"
                                + "Pentru actualizarea preturilor Dvs cu noua cota va rugam sa cititi mai departe.\n"
                                + "Am introdus in meniu un buton Nou pentru ca intotdeauna sa fiti la un click distanta de ultimele anunturi si noutati legate de Smart Bill.\n"
                                + "Va recomandam sa-l accesati acum si ori de cate ori aveti dubii sau intrebari despre actualizari esentiale ale Smart Bill.",
                                "Atentie");
                            if (Messages.askYesNo(
                                null,
                                "Doriti sa actualizati cotele articolelor din nomenclator de la cota veche de 19% la cea de 24%?",
                                "Atentie") == JOptionPane.YES_OPTION) {
                                try {
                                    DBAccess.fetchUid(
                                        "update articole set tva_id= "
                                        + "(select tva_id from cote_tva where procent = 24 limit 1) where tva_id=1");
                                } catch (SQLException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
            // Runs whenever the try block gets here, including when no update was applied, so the
            // prompt above can appear only once per flag set.
            new Config().setValue("first_run_after_update", "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search comparing each company's getDenumire with equals. It returns false for an
     * empty list, and for a null firma, since equals(null) is false.
     */
    public boolean isFirmaInList(Vector<Firma> lfirme, String firma) {
        for (Firma f : lfirme) {
            if (f.getDenumire().equals(firma)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts visible JMenuItem children. JMenu extends JMenuItem, so visible submenus count too,
     * while separators do not: a menu with two visible items, one hidden item and a separator
     * gives 2.
     */
    public int countVisibleItems(JMenu menu) {
        int count = 0;
        for (Component item : menu.getMenuComponents()) {
            if (item instanceof JMenuItem && item.isVisible()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Per-company start-up checks, run after the data key has been chosen. nr_zile holds the
     * licence-day count from Common.getNrZileLicenta and is re-read after every dialog that may
     * change it; the value -1 hides the offers and the licence-order menu. The order matters:
     * login comes before applyUserRights and initBoxes, because both read the logged user.
     */
    public void initFirma() {
        Firma firma = null;
        // Finds the active company by matching CIF with Common.getCif. firma stays null when none
        // matches, which skips every online or offline status check below.
        for (Firma f : firme) {
            if (f.getCif().equals(Common.getCif())) {
                firma = f;
                break;
            }
        }

        int nr_zile = Common.getNrZileLicenta();

        // Online status was fetched: its response id is saved as last_resp_id, so a later start
        // without a status can still act on it.
        if (firma != null && firma.getOnlineStatus() != null) {
            Firma.OnlineStatus os = firma.getOnlineStatus();
            Config config = new Config();
            config.setValue("last_resp_id", os.getRespId() + "");

            switch (os.getRespId()) {
                // Ids 0 and 2: when a key, non-empty, and an expiry date are both present, they
                // are saved and the day count is re-read. A non-blank message is shown as HTML,
                // with the company's URL parameters appended only when isMessageParams is set.
                case 0:
                case 2:
                    if (os.getKey() != null && !os.getKey().isEmpty() && os.getDataExp() != null) {
                        Common.saveExpiryDate(os.getKey(), DBAccess.getFirmakey(), os.getDataExp());
                        nr_zile = Common.getNrZileLicenta();
                    }

                    if (os.getMessage() != null && !os.getMessage().trim().isEmpty()) {
                        String params = "";
                        if (os.isMessageParams()) {
                            params = Common.getFirmaUrlParams();
                        }
                        new JDialogHTMLMessage(this, true, os.getMessage(), params).setVisible(true);
                    }

                    break;
                // Id 1: a non-null message is shown and the process then exits with status 0. A
                // null message falls through to the normal start.
                case 1:
                    if (os.getMessage() != null) {
                        String params = "";
                        if (os.isMessageParams()) {
                            params = Common.getFirmaUrlParams();
                        }
                        new JDialogHTMLMessage(this, true, os.getMessage(), params).setVisible(true);
                        System.exit(0);
                    }
                    break;
                default:
                    break;
            }
        }

        // No online status this time: a saved last_resp_id of "1" blocks start-up with exit status
        // 1. An id of 1 therefore keeps blocking later starts until a new online response replaces
        // it.
        if (firma != null && firma.getOnlineStatus() == null) {
            Config config = new Config();
            String last_resp_id = config.getValue("last_resp_id");
            if ("1".equals(last_resp_id)) {
                Messages.showError(this, "Nu aveti dreptul de a utiliza Smart Bill. \nPentru detalii luati legatura cu suportul tehnic suport@vendor.example", "Atentie");
                System.exit(1);
            }
        }

        // Offers are shown only with a non-negative day count or for the test company.
        if (nr_zile >= 0
            || Common.isFirmaTest()) {
            // Footer offers
            try {
                try {
                    // Slot order follows the iteration order of Common.offers' key set, so which
                    // image lands in which slot depends on that map's type.
                    String imgs[] = Common.offers.keySet().toArray(
                        new String[0]);
                    JImagePanel jIPFooterImg[] = {
                        footerImage1, footerImage2, footerImage3};
                    if (imgs.length > 0) {
                        // Only counts of 3 and 2 fill slots. For any non-zero count footerPanel is
                        // still made visible below.
                        if (imgs.length == 3) {
                            for (int i = 0; i < imgs.length; i++) {
                                jIPFooterImg[i].setImgPath(imgs[i]);
                                jIPFooterImg[i].setCursor(
                                    Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

                                // A final copy of the key, so the anonymous listener can capture
                                // it. A click opens the offer URL stored for that key, with "&r="
                                // and Common.offerRef appended.
                                final String img = imgs[i];
                                jIPFooterImg[i].addMouseListener(new MouseAdapter() {
                                    @Override
                                    public void mouseClicked(MouseEvent e) {
                                        try {
                                            // Without Desktop support the click does nothing. A
                                            // bad URI or a browser failure is only printed.
                                            if (Desktop.isDesktopSupported()) {
                                                Desktop.getDesktop().browse(new URI(Common.offers.get(img) + "&r=" + Common.offerRef));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        // With two offers the middle slot is hidden, and the images go to slots 1
                        // and 3, the outer grid columns.
                        if (imgs.length == 2) {
                            footerImage2.setVisible(false);
                            footerImage1.setImgPath(imgs[0]);
                            footerImage1.setCursor(Cursor.getPredefinedCursor(
                                Cursor.HAND_CURSOR));
                            final String img = imgs[0];
                            footerImage1.addMouseListener(new MouseAdapter() {
                                @Override
                                public void mouseClicked(MouseEvent e) {
                                    try {
                                        if (Desktop.isDesktopSupported()) {
                                            Desktop.getDesktop().browse(new URI(Common.offers.get(img) + "&r=" + Common.offerRef));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            footerImage3.setImgPath(imgs[1]);
                            footerImage3.setCursor(Cursor.getPredefinedCursor(
                                Cursor.HAND_CURSOR));
                            final String img2 = imgs[1];
                            footerImage3.addMouseListener(new MouseAdapter() {
                                @Override
                                public void mouseClicked(MouseEvent e) {
                                    try {
                                        if (Desktop.isDesktopSupported()) {
                                            Desktop.getDesktop().browse(new URI(Common.offers.get(img2) + "&r=" + Common.offerRef));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        // Queued on the event thread, so the footer appears after the current
                        // event's work, here the window-opened handling, has finished.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                footerPanel.setVisible(true);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while filling the slots hides the whole footer rather than
                    // showing partly filled slots.
                    footerPanel.setVisible(false);
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // -1 hides the licence-order menu and the footer; any other value shows the menu.
        if (nr_zile == -1) {
            comandaLicentaMenu.setVisible(false);
            footerPanel.setVisible(false);
        } else {
            comandaLicentaMenu.setVisible(true);
        }

        // Count of issued documents, passed to the trial dialog shown below.
        int nrFacturiAvizeProformeEmise = Common.getNrDocEmise();

        // With 7 or more days left and the trial not skipped, the trial dialog is shown. The count
        // is re-read afterwards, because the dialog can change the licence, and a negative result
        // hides the order menu and the footer.
        if (nr_zile >= 7 && !Common.skipTrial) {
            JDialogTrial jdt = new JDialogTrial(MainJFrame.this, true,
                nr_zile, nrFacturiAvizeProformeEmise);
            jdt.setVisible(true);
            nr_zile = Common.getNrZileLicenta();

            if (nr_zile < 0) {
                comandaLicentaMenu.setVisible(false);
                footerPanel.setVisible(false);
            }

        } else if (nr_zile >= 0 && Common.skipTrial) {
            if (Common.getNrZileLicenta() < 0) {
                comandaLicentaMenu.setVisible(false);
                footerPanel.setVisible(false);
            }
        }

        // Offline with a count of -1: days to expiry are (expiry millis − now) / 86400000,
        // truncated toward zero. For example 13.9 days gives 13, which is below 14, so the trial
        // dialog opens with that count; an already expired date gives 0 or less and also opens it.
        if (firma != null && firma.getOnlineStatus() == null && nr_zile == -1) {
            int nrZileExp = (int) ((Common.getExpiryDate(DBAccess.getFirmakey(), firma.getCif()).getTime() - System.currentTimeMillis()) / (86400000));
            if (nrZileExp < 14) {
                JDialogTrial jdt = new JDialogTrial(MainJFrame.this, true,
                    nr_zile, 0, nrZileExp);
                jdt.setVisible(true);
                nr_zile = Common.getNrZileLicenta();

                if (nr_zile < 0) {
                    comandaLicentaMenu.setVisible(false);
                    footerPanel.setVisible(false);
                }
            }
        }

        // On a server the two configuration submenus are shown, and from version 3 up so is the
        // program submenu, while the single-item shortcuts for them are hidden. This reverses what
        // the constructor hid for versions 1 and 2.
        if (!Common.isClient()) {
            dateFirmaMenu.setVisible(true);
            emitereDocMenu.setVisible(true);
            if (Integer.parseInt(Common.getVersiune()) >= 3) {
                configProgramMenu.setVisible(true);
                configProgramItem.setVisible(false);
            }
            dateFirmaItem.setVisible(false);
            emitereDocItem.setVisible(false);
        }

        // A single user with the no-login setting is logged in silently from the remembered user.
        // If there is no remembered user, or the login fails, the login dialog opens. Otherwise
        // the dialog opens only when the password-entry facility is blocked.
        boolean oneUserNoLogin = Common.isOneUserNoLogin();
        int userCount = Common.getUsersCount();
        if (userCount <= 1 && oneUserNoLogin) {
            User rememberedUser = User.getRememberedUser();
            if (rememberedUser == null || !Common.login(rememberedUser.getUserName(), rememberedUser.getParola(), true)) {
                JDialogLogin jdl = new JDialogLogin(MainJFrame.this, true);
                jdl.setVisible(true);
            }
        } else if (Versiuni.isBlocked(Facilitate.INTRARE_IN_PROGRAM_PE_BAZA_DE_PAROLA)) {
            JDialogLogin jdl = new JDialogLogin(MainJFrame.this, true);
            jdl.setVisible(true);
        }
        // Must follow the login above, because every enable flag is read from
        // Common.getLoggedUser.
        applyUserRights();

        // Cote TVA is offered only when the company's platitor flag is 'y'.
        coteTvaItem.setVisible(Common.getPlatitorTva() == 'y');

        // When the depot facility is not blocked, the depot-to-depot and depot-to-shop transfer
        // items and the transfer report are hidden.
        if (!Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT)) {
            // Hide the depot transfer entries
            bonTransferDepozitItem.setVisible(false);
            depozitMagazinItem.setVisible(false);
            bonuriTransferItem.setVisible(false);
        }

        // An update is available
        if (!"".equals(Common.updateVersion)) {
            JDialogUpdate jdu = new JDialogUpdate(MainJFrame.this, true);
            jdu.setVisible(true);
        }

        // Shows mainPanel and renders the panes with the rights of the user logged in above.
        initBoxes();

        MainJFrame mainFrame = this;

        // The progress monitor is created in every case but used only for a real company.
        SBProgressMonitor pm = new SBProgressMonitor(
            mainFrame,
            "Optimizare tranzactii stoc. Va rugam asteptati!                               ",
            "", 0, 100);

        // Stock maintenance runs in a fixed order: begin, optimise transactions, recalculate
        // balances, verify integrity, end. A cancel after any step returns from initFirma,
        // skipping endStocOptimization, the remaining startup calls and the VAT notice; the
        // finally block still resets the cursor.
        if (!Common.isFirmaTest()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {
                Common.beginStocOptimization((JFrame) mainFrame);
                Common.optimizeStocTranzactii(pm);
                if (pm.isCanceled()) {
                    return;
                }

                Common.recalculateStocSolduri(pm);

                if (pm.isCanceled()) {
                    return;
                }

                Common.verifyStocIntegritate(pm);

                if (pm.isCanceled()) {
                    return;
                }
                Common.endStocOptimization((JFrame) mainFrame);
                pm.finish();
            } catch (Exception e) {
                JDialogError jde = new JDialogError(mainFrame, e);
                jde.setVisible(true);
            } finally {
                setCursor(null);
            }

            // These calls run only when the stock block neither threw a cancel-return nor ended
            // the method early. The wait cursor covers only maintenance and sync.
            Common.runStartupChecks(mainFrame);
            Common.showStartupNotices(mainFrame);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Common.runStartupMaintenance(mainFrame);
            Common.runStartupSync(mainFrame);
            setCursor(null);
        }
        // Notice about the VAT rate change from 24% to 20%
        Config config = new Config();
        if (firma != null && !Common.isFirmaTest()
            && !Common.isClient()
            && config.getValue("show_info_vatcode").equals("true")) {
            // Builds a fixed cutoff; only the year, month, day, hour and minute are set, so the
            // seconds come from the current time. Once the current date is past it, both flags are
            // written before the count query, so the notice is attempted only once even if the
            // query fails.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2016);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            if (new Date().compareTo(calendar.getTime()) > 0) {
                config.setValue("show_info_vatcode", "false");
                config.setValue("is_vatcode20_default", "true");
                // check if there are articles with 24% VAT
                int cntTva24 = (Integer) DBAccess.queryWithHandlerFor(
                    "select count(*) from articole a "
                    + "inner join cote_tva t on (a.tva_id = t.tva_id) "
                    + "where t.procent = 24 and a.deleted = 'n'",
                    null,
                    new OneIntegerResultSetHandler(),
                    "server", firma.getDenumire());
                // The warning needs at least one such article and a platitor flag of 'y'.
                if (cntTva24 > 0) {
                    if (Common.getPlatitorTva() == 'y') {
                        String text = "<html><br/>"
                            + "Incepand cu 01.01.2016, cota TVA de 24% devine 20%.<br/><br/>"
                            + "In Smart Bill aveti posibilitatea de a schimba Cota TVA, in doar 2 pasi.<br/><br/>"
                            + "1. Din meniul Operatiuni > Modificare Pret, generati Procesul verbal de modificare<br/>"
                            + "de preturi pentru fiecare gestiune de tip Magazin.<br/>"
                            + "2. Din Nomenclatoare > Produse, modificati cota TVA a produselor.<br/><br/>"
                            + "Atentie! Pentru gestiunile de tip Depozit, e necesar doar pasul 2.<br/><br/></html>";
                        Messages.showWarning(this, text, "A aparut o noua cota TVA");
                    }
                }
            }
        }
    }

    /**
     * Enables or disables, but never hides, the menus and items according to the logged user's
     * admin, isDreptEmitere and isDreptEditare flags. A user must be logged in, because each line
     * calls Common.getLoggedUser. The pane links are not affected here; initBoxes and the link
     * handlers check the same flags on their own.
     */
    public void applyUserRights() {
        configurareMenu.setEnabled(Common.getLoggedUser().isAdmin());
        jurnalActivitateItem.setEnabled(Common.getLoggedUser().isAdmin());
        addDeleteFirmaItem.setEnabled(Common.getLoggedUser().isAdmin());
        intrariMenuHolder.setEnabled(Common.getLoggedUser().isDreptEmitere());
        iesiriMenu.setEnabled(Common.getLoggedUser().isDreptEmitere());
        incasariMenu.setEnabled(Common.getLoggedUser().isDreptEmitere());
        platiMenu.setEnabled(Common.getLoggedUser().isDreptEmitere());
        nomenclatoareMenu.setEnabled(Common.getLoggedUser().isDreptEmitere());
        restaurareDateItem.setEnabled(Common.getLoggedUser().isDreptEmitere());
        inchidereLunaItem.setEnabled(Common.getLoggedUser().isDreptEmitere());
        modificarePretItem.setEnabled(Common.getLoggedUser().isDreptEmitere());
        inventarItem.setEnabled(Common.getLoggedUser().isDreptEmitere());
        operatiuniCasaItem.setEnabled(Common.getLoggedUser().isDreptEmitere());
        declaratia394Item.setEnabled(Common.getLoggedUser().isDreptEmitere());
        deciziiItem.setEnabled(Common.getLoggedUser().isDreptEmitere());
        ciorneItem.setEnabled(Common.getLoggedUser().isDreptEmitere());
        modificareDocumenteMenu.setEnabled(Common.getLoggedUser().isDreptEditare());
        modificareDocFurnizoriItem.setEnabled(Common.getLoggedUser().isDreptEditare());
        modificareDocEmiseItem.setEnabled(Common.getLoggedUser().isDreptEditare());
    }

    /**
     * Rebuilds the HTML of all six panes from the logged user's rights and installs new hyperlink
     * listeners. It starts by showing mainPanel, so the first call also reveals the boxes hidden
     * by the constructor.
     */
    public void initBoxes() {
        mainPanel.setVisible(true);

        // Resets the CSS fragments first, so grey styles from an earlier call, made for a user
        // with fewer rights, do not carry over.
        resetStyles();

        if (!Common.getLoggedUser().isDreptEmitere()) {
            emitereCss = "font-family:Verdana;text-decoration:none;color:gray;";
        }

        // Local copies of the three rights that decide, per link, whether it is written as an
        // anchor or as plain grey text.
        boolean dreptEmitere = true;
        boolean dreptEditare = true;
        boolean dreptAdmin = true;

        if (!Common.getLoggedUser().isDreptEmitere()) {
            emitereCss = "font-family:Verdana;text-decoration:none;color:gray;";
            dreptEmitere = false;
        }

        if (!Common.getLoggedUser().isDreptEditare()) {
            editareCss = "font-family:Verdana;text-decoration:none;color:gray;";
            dreptEditare = false;
        }

        if (!Common.getLoggedUser().isAdmin()) {
            adminCss = "font-family:Verdana;text-decoration:none;color:gray;";
            dreptAdmin = false;
        }

        // One instance of each hover listener is shared by all panes; they work through the
        // frame's shared highlight fields.
        MouseExitedHyperlink mouseExitedHyperlink = new MouseExitedHyperlink();
        MouseMotionHyperlink mouseMotionHyperlink = new MouseMotionHyperlink();

        // Iesiri
        iesiriPane.setOpaque(false);
        iesiriPane.setEditable(false);
        iesiriPane.setText("<html><style type=\"text/css\">"
            + "."
            + EMITERE_STYLE
            + " {"
            + emitereCss
            + "} "
            + ("."
            + EDITARE_STYLE
            + " {")
            + editareCss
            + "} "
            + "."
            + ADMIN_STYLE
            + " {"
            + adminCss
            + "} "
            + ("."
            + HIGHLIGHTED_STYLE
            + " {")
            + linkCss
            + "} "
            + ("</style>")
            + "<div style='margin-bottom:7px;"
            + defaultCss
            + "'><span style='"
            + headingSizeCss
            + "'>I</span>ESIRI&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Bon fiscal</div>"
            : "<a href='bonfiscal' class='" + EMITERE_STYLE + "'>Bon fiscal</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + EMITERE_STYLE + "'>Factura</div>"
            : "<br><a href='factura' class='" + EMITERE_STYLE + "'>Factura</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + EMITERE_STYLE + "'>Aviz</div>"
            : "<br><a href='aviz' class='" + EMITERE_STYLE + "'>Aviz</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + EMITERE_STYLE + "'>Bon consum</div>"
            : "<br><a href='bonconsum' class='" + EMITERE_STYLE + "'>Bon consum</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + EMITERE_STYLE + "'>NIR Storno</div>"
            : "<br><a href='nirstorno' class='" + EMITERE_STYLE + "'>NIR Storno</a>")
            + "</html>");

        // Drop the listener added by a previous call before adding a new one
        if (iesiriPane.getHyperlinkListeners().length > 0) {
            // Removes only the first registered hyperlink listener, matching the single one this
            // method adds to the pane on each call.
            iesiriPane.removeHyperlinkListener(iesiriPane.getHyperlinkListeners()[0]);
        }

        iesiriPane.addMouseListener(mouseExitedHyperlink);
        iesiriPane.addMouseMotionListener(mouseMotionHyperlink);
        iesiriPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks (ACTIVATED) are handled. ENTERED and EXITED events are ignored,
                // because hovering is done by the mouse-motion listener.
                if (!e
                    .getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }

                // Rights are checked again at click time, so a link already rendered never opens a
                // dialog for a user without isDreptEmitere.
                if (!Common.getLoggedUser().isDreptEmitere()) {
                    return;
                }

                // getDescription returns the href text, so these strings must match the href
                // values written in the HTML above.
                if ("bonfiscal".equals(e.getDescription())) {
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    // Each document type is one JDialogFacturaNormala opened with a type char. 'b'
                    // is the same char the Bon fiscal menu uses, 'n' the Factura item, 'z' Aviz,
                    // 's' Factura storno, 'y' Aviz storno.
                    JDialogFacturaNormala bf = new JDialogFacturaNormala(
                        MainJFrame.this, true, 'b');
                    bf.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("factura".equals(e.getDescription())) {
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogFacturaNormala f = new JDialogFacturaNormala(
                        MainJFrame.this, true, 'n');
                    f.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("nirstorno".equals(e.getDescription())) {

                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    // The same constructor arguments as the NIR storno menu item, while openNIR
                    // for a plain NIR passes false as the second argument.
                    JDialogNIR dnir = new JDialogNIR(
                        MainJFrame.this, true, false, false);

                    dnir.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("aviz".equals(e.getDescription())) {

                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogFacturaNormala jdf = new JDialogFacturaNormala(
                        MainJFrame.this, true, 'z');

                    jdf.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("bonconsum".equals(
                    e.getDescription())) {

                    MainJFrame.this.setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    JDialogBonConsum bc = new JDialogBonConsum(MainJFrame.this);
                    bc.setVisible(true);
                    MainJFrame.this.setCursor(null);
                }
            }
        });

        // Intrari
        intrariPane.setOpaque(false);
        intrariPane.setEditable(false);
        // The middle of the Intrari pane depends on the depot facility: when it is blocked, the
        // two depot transfer links appear; otherwise only the shop-to-shop transfer link is shown.
        intrariPane.setText("<html><style type=\"text/css\">"
            + "."
            + EMITERE_STYLE
            + " {"
            + emitereCss
            + "} "
            + ("."
            + EDITARE_STYLE
            + " {")
            + editareCss
            + "} "
            + "."
            + ADMIN_STYLE
            + " {"
            + adminCss
            + "} "
            + ("."
            + HIGHLIGHTED_STYLE
            + " {")
            + linkCss
            + "} "
            + ("</style>")
            + "<div style='margin-bottom:7px;"
            + defaultCss
            + "'><span style='"
            + headingSizeCss
            + "'>I</span>NTRARI&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>NIR</div>"
            : "<a href='nir' class='" + EMITERE_STYLE + "'>NIR</a>")
            + (Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT)
            ? ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Bon transfer (Depozit - Depozit)</div>"
            : "<br><a href='bontransfer' class='" + EMITERE_STYLE + "'>Bon transfer (Depozit - Depozit)</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Transfer Depozit-Magazin</div>"
            : "<br><a href='transferdepozitmagazin' class='" + EMITERE_STYLE + "'>Transfer Depozit-Magazin</a>")
            : ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Transfer Magazin-Magazin</div>"
            : "<br><a href='transfermagazinmagazin' class='" + EMITERE_STYLE + "'>Transfer Magazin-Magazin</a>"))
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Factura storno</div>"
            : "<br><a href='facturastorno' class='" + EMITERE_STYLE + "'>Factura storno</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Aviz storno</div>"
            : "<br><a href='avizstorno' class='" + EMITERE_STYLE + "'>Aviz storno</a>")
            + "</html>");

        if (intrariPane.getHyperlinkListeners().length > 0) {
            intrariPane.removeHyperlinkListener(intrariPane.getHyperlinkListeners()[0]);
        }

        intrariPane.addMouseListener(mouseExitedHyperlink);
        intrariPane.addMouseMotionListener(mouseMotionHyperlink);
        intrariPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (!e
                    .getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }

                if (!Common.getLoggedUser().isDreptEmitere()) {
                    return;
                }

                // try/finally resets the cursor on every exit, including the early returns in the
                // transfer checks.
                try {
                    if ("nir".equals(e.getDescription())) {

                        MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));

                        JDialogNIR dnir = new JDialogNIR(MainJFrame.this);

                        dnir.setVisible(true);
                        MainJFrame.this.setCursor(null);
                    } else if ("bontransfer".equals(e.getDescription())) {
                        // A bon transfer needs a document series for 't'. The check is repeated
                        // after the prompt, so the dialog opens only when a series exists by then.
                        if (!Common.isSerieDefinita('t')) {
                            int option = Messages
                                .askYesNo(MainJFrame.this,
                                    "Trebuie sa definiti o serie pentru Bonuri Transfer inainte de a le introduce.\nDoriti sa definiti una acum?",
                                    "Atentie ");
                            if (option == JOptionPane.YES_OPTION) {
                                JDialogConfigurare jd_conf = new JDialogConfigurare(
                                    MainJFrame.this, true, 1, 't');
                            }

                        }
                        if (Common.isSerieDefinita('t')) {
                            MainJFrame.this
                                .setCursor(Cursor
                                    .getPredefinedCursor(Cursor.WAIT_CURSOR));

                            JDialogBonTransfer jdBonTransfer = new JDialogBonTransfer(
                                MainJFrame.this);
                            jdBonTransfer.setVisible(true);
                            MainJFrame.this.setCursor(null);

                        }
                    } else if ("facturastorno".equals(e.getDescription())) {

                        MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));

                        JDialogFacturaNormala jdf = new JDialogFacturaNormala(
                            MainJFrame.this, true, 's');

                        jdf.setVisible(true);
                        MainJFrame.this.setCursor(null);
                    } else if ("avizstorno".equals(e.getDescription())) {

                        MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));

                        JDialogFacturaNormala jdf = new JDialogFacturaNormala(
                            MainJFrame.this, true, 'y');

                        jdf.setVisible(true);
                        MainJFrame.this.setCursor(null);
                    } else if ("transferdepozitmagazin"
                        .equals(e.getDescription())) {
                        // The depot-to-shop transfer needs series 'a' and 'n', one depot and one
                        // shop gestiune. A client is only warned and stopped, because series are
                        // defined on the server. On a server, answering No to a series prompt
                        // falls through to the final four-way check, which then blocks the
                        // transfer.
                        if (!Common.isSerieDefinita('a')) {
                            if (Common.isClient()) {
                                Messages.showWarning(
                                    MainJFrame.this,
                                    "Trebuie sa definiti o serie pentru avize pe server inainte de a le emite!",
                                    "Atentie");
                                return;
                            } else {
                                int option = Messages
                                    .askYesNo(MainJFrame.this,
                                        "Trebuie sa definiti o serie pentru avize inainte de a le emite. \n"
                                        + "Doriti sa definiti una acum?",
                                        "Atentie ");
                                if (option == JOptionPane.YES_OPTION) {
                                    JDialogConfigurare jd_conf = new JDialogConfigurare(
                                        MainJFrame.this, true, 1, 'a');
                                }
                            }
                        }

                        if (!Common.isSerieDefinita('n')) {
                            if (Common.isClient()) {
                                Messages.showWarning(
                                    MainJFrame.this,
                                    "Trebuie sa definiti o serie pentru NIR-uri pe server inainte de a le emite!",
                                    "Atentie");
                                return;
                            } else {
                                int option1 = Messages
                                    .askYesNo(MainJFrame.this,
                                        "Trebuie sa definiti o serie pentru NIR-uri inainte de a le emite. \n"
                                        + "Doriti sa definiti una acum?",
                                        "Atentie ");
                                if (option1 == JOptionPane.YES_OPTION) {
                                    JDialogConfigurare jd_conf = new JDialogConfigurare(
                                        MainJFrame.this, true, 1, 'n');
                                }
                            }
                        }

                        // Here a No answer returns at once. Yes opens the gestiune configuration
                        // with arguments 0, 5, and the final check then decides.
                        if (!Common.isGestiuneDepozitDefinita()) {
                            int option2 = Messages
                                .askYesNo(MainJFrame.this,
                                    "Nu aveti nicio gestiune de tip DEPOZIT definita si implicit nici\n"
                                    + "produse incarcate in aceasta pentru a efectua transferul.\nDoriti sa definiti una acum?",
                                    "Atentie");
                            if (option2 == JOptionPane.YES_OPTION) {
                                JDialogConfigurare jd_conf = new JDialogConfigurare(
                                    MainJFrame.this, 0, 5);
                                jd_conf.setVisible(true);
                            } else {
                                return;
                            }
                        }

                        if (!Common.isGestiuneMagazinDefinita()) {
                            int option3 = Messages
                                .askYesNo(MainJFrame.this,
                                    "Nu aveti nicio gestiune de tip MAGAZIN definita pentru a putea efectua transferul.\n"
                                    + "Doriti sa definiti una acum?",
                                    "Atentie");
                            if (option3 == JOptionPane.YES_OPTION) {
                                JDialogConfigurare jd_conf = new JDialogConfigurare(
                                    MainJFrame.this, 0, 5);
                                jd_conf.setVisible(true);
                            } else {
                                return;
                            }
                        }

                        // Every precondition is re-read after the prompts, so the transfer dialog
                        // opens only when the user actually defined what was missing.
                        if (Common.isSerieDefinita('a')
                            && Common.isSerieDefinita('n')
                            && Common.isGestiuneDepozitDefinita()
                            && Common.isGestiuneMagazinDefinita()) {
                            MainJFrame.this
                                .setCursor(Cursor
                                    .getPredefinedCursor(Cursor.WAIT_CURSOR));
                            JDialogTransferDepozitMagazin jd_transfer = new JDialogTransferDepozitMagazin(
                                MainJFrame.this, true);
                            jd_transfer.setVisible(true);
                            MainJFrame.this.setCursor(null);
                        }
                    } else if ("transfermagazinmagazin"
                        .equals(e.getDescription())) {
                        if (!Common.isSerieDefinita('a')) {
                            if (Common.isClient()) {
                                Messages.showWarning(
                                    MainJFrame.this,
                                    "Trebuie sa definiti o serie pentru avize pe server inainte de a le emite!",
                                    "Atentie");
                                return;
                            } else {
                                int option0 = Messages
                                    .askYesNo(MainJFrame.this,
                                        "Trebuie sa definiti o serie pentru avize inainte de a le emite. \n"
                                        + "Doriti sa definiti una acum?",
                                        "Atentie ");
                                if (option0 == JOptionPane.YES_OPTION) {
                                    JDialogConfigurare jd_conf = new JDialogConfigurare(
                                        MainJFrame.this, true, 1, 'a');
                                }
                            }
                        }

                        if (!Common.isSerieDefinita('n')) {
                            if (Common.isClient()) {
                                Messages.showWarning(
                                    MainJFrame.this,
                                    "Trebuie sa definiti o serie pentru NIR-uri pe server inainte de a le emite!",
                                    "Atentie");
                                return;
                            } else {
                                int option2 = Messages
                                    .askYesNo(MainJFrame.this,
                                        "Trebuie sa definiti o serie pentru NIR-uri inainte de a le emite. \n"
                                        + "Doriti sa definiti una acum?",
                                        "Atentie ");
                                if (option2 == JOptionPane.YES_OPTION) {
                                    JDialogConfigurare jd_conf = new JDialogConfigurare(
                                        MainJFrame.this, true, 1, 'n');
                                }
                            }
                        }

                        // The shop-to-shop transfer needs at least two shop gestiuni. With one
                        // defined the user is asked, and No returns. The count used in the final
                        // check is the one read here.
                        int nrGestiuniMagazinDefinite = Common.getNrGestiuniMagazin();
                        if (nrGestiuniMagazinDefinite < 2) {
                            int option1 = Messages
                                .askYesNo(MainJFrame.this,
                                    "Trebuie sa aveti minim doua gestiuni de tip magazin definite pentru\n"
                                    + "a putea efectua transferul. Doriti sa le definiti acum?",
                                    "Atentie");
                            if (option1 == JOptionPane.YES_OPTION) {
                                JDialogConfigurare jd_conf = new JDialogConfigurare(
                                    MainJFrame.this, 0, 5);
                                jd_conf.setVisible(true);
                            } else {
                                return;
                            }
                        }

                        if (Common.isSerieDefinita('a')
                            && Common.isSerieDefinita('n')
                            && Common.isGestiuneMagazinDefinita()
                            && nrGestiuniMagazinDefinite >= 2) {
                            MainJFrame.this
                                .setCursor(Cursor
                                    .getPredefinedCursor(Cursor.WAIT_CURSOR));
                            JDialogTransferMagazinMagazin jd_transfer = new JDialogTransferMagazinMagazin(
                                MainJFrame.this, true);
                            jd_transfer.setVisible(true);
                            MainJFrame.this.setCursor(null);
                        }
                    }
                } finally {
                    MainJFrame.this.setCursor(null);
                }
            }
        });

        // Incasari
        incasariPane.setOpaque(false);
        incasariPane.setEditable(false);
        // The same anchor-or-div rule as the other panes, with headings for the income and payment
        // parts.
        incasariPane.setText("<html><style type=\"text/css\">"
            + "."
            + EMITERE_STYLE
            + " {"
            + emitereCss
            + "} "
            + ("."
            + EDITARE_STYLE
            + " {")
            + editareCss
            + "} "
            + "."
            + ADMIN_STYLE
            + " {"
            + adminCss
            + "} "
            + ("."
            + HIGHLIGHTED_STYLE
            + " {")
            + linkCss
            + "} "
            + ("</style>")
            + "<div style='margin-bottom:7px;"
            + defaultCss
            + "'><span style='"
            + headingSizeCss
            + "'>I</span>NCASARI SI <span style='"
            + headingSizeCss
            + "'>P</span>LATI&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Chitanta fara factura</div>"
            : "<a href='chitfarafact' class='" + EMITERE_STYLE + "'>Chitanta fara factura</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Incasare Factura emisa</div>"
            : "<br><a href='incfarachit' class='" + EMITERE_STYLE + "'>Incasare Factura emisa</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Raport incasari si plati</div>"
            : "<br><a href='raportincasari' class='" + EMITERE_STYLE + "'>Raport incasari si plati</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Factura furnizor</div>"
            : "<br><a href='facturafurnizor' class='" + EMITERE_STYLE + "'>Factura furnizor</a>")
            + ((!dreptEmitere && !dreptEditare)
            ? "<div class='" + ADMIN_STYLE + "'>Plata Factura furnizor</div>"
            : "<br><a href='platestefacturafurnizor' class='" + EMITERE_STYLE + "'>Plata Factura furnizor</a>")
            + "</html>");
        incasariPane.addMouseListener(mouseExitedHyperlink);
        incasariPane.addMouseMotionListener(mouseMotionHyperlink);
        // The listener removal happens after the mouse listeners are added here, unlike the other
        // panes; the order does not matter, since only hyperlink listeners are removed.
        if (incasariPane.getHyperlinkListeners().length > 0) {
            incasariPane.removeHyperlinkListener(incasariPane.getHyperlinkListeners()[0]);
        }

        incasariPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (!e
                    .getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }

                // Only the first two links check isDreptEmitere at click time. The report,
                // supplier-invoice and payment links open for any user whose pane shows them as
                // anchors.
                if ("chitfarafact".equals(e.getDescription())) {
                    if (!Common.getLoggedUser().isDreptEmitere()) {
                        return;
                    }
                    // A receipt needs a series for 'c'. The pattern is the same as for transfers:
                    // a client is warned, a server is offered the series configuration, and the
                    // dialog opens only if the series exists afterwards.
                    if (!Common.isSerieDefinita('c')) {
                        if (Common.isClient()) {
                            Messages.showWarning(
                                MainJFrame.this,
                                "Trebuie sa definiti o serie pentru chitante pe server inainte de a le emite!",
                                "Atentie");
                            return;
                        } else {
                            int option = Messages
                                .askYesNo(MainJFrame.this,
                                    "Trebuie sa definiti o serie pentru chitante inainte de a le emite. \n"
                                    + "Doriti sa definiti una acum?",
                                    "Atentie ");
                            if (option == JOptionPane.YES_OPTION) {
                                JDialogConfigurare jd_conf = new JDialogConfigurare(
                                    MainJFrame.this, true, 1, 'c');
                            }
                        }
                    }

                    if (Common.isSerieDefinita('c')) {
                        MainJFrame.this
                            .setCursor(Cursor
                                .getPredefinedCursor(Cursor.WAIT_CURSOR));

                        JDialogChitanta jdc = new JDialogChitanta(MainJFrame.this,
                            true);
                        jdc.setVisible(true);
                        MainJFrame.this.setCursor(null);
                    }
                } else if ("incfarachit".equals(e.getDescription())) {
                    if (!Common.getLoggedUser().isDreptEmitere()) {
                        return;
                    }
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));
                    JDialogIncasariPaginare i = new JDialogIncasariPaginare(
                        MainJFrame.this,
                        false);
                    i.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("raportincasari".equals(e.getDescription())) {

                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    // Argument 3 selects this combined report, while the menu's income report
                    // passes 1 and its payments report passes 2.
                    JDialogRaportIncasariPlati jdri = new JDialogRaportIncasariPlati(
                        MainJFrame.this, true, 3);

                    jdri.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("facturafurnizor".equals(e.getDescription())) {

                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    // A null second argument opens a new supplier invoice; the storno menu item
                    // uses a longer constructor with 's'.
                    JDialogFacturaAchizitie jdfa = new JDialogFacturaAchizitie(
                        MainJFrame.this, null);

                    jdfa.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("platestefacturafurnizor".equals(e
                    .getDescription())) {

                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogPlatiPaginare jdp = new JDialogPlatiPaginare(
                        MainJFrame.this);

                    jdp.setVisible(true);

                    MainJFrame.this.setCursor(null);
                }
            }
        });

        // Operatiuni
        operatiuniPane.setOpaque(false);
        operatiuniPane.setEditable(false);
        // Saving data and selecting the company are styled NO_RIGHTS_STYLE and always rendered as
        // links. The selection link exists only with two or more companies. The document, price
        // and inventory links follow their own right, and are plain grey text without it.
        operatiuniPane.setText("<html><style type=\"text/css\">"
            + "."
            + EMITERE_STYLE
            + " {"
            + emitereCss
            + "} "
            + ("."
            + EDITARE_STYLE
            + " {")
            + editareCss
            + "} "
            + "."
            + ADMIN_STYLE
            + " {"
            + adminCss
            + "} "
            + ("."
            + NO_RIGHTS_STYLE
            + " {")
            + noRightsCss
            + "} "
            + ("."
            + HIGHLIGHTED_STYLE
            + " {")
            + linkCss
            + "} "
            + ("</style>")
            + "<div style='margin-bottom:7px;"
            + defaultCss
            + "'><span style='"
            + headingSizeCss
            + "'>O</span>PERATIUNI&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"
            + ("<div>"
            + "<a href='salvdate' class='" + NO_RIGHTS_STYLE + "'>Salveaza date</a>"
            + "</div>")
            + (firme.size() < 2
            ? ""
            : ("<div>"
            + "<a href='selfirma' class='" + NO_RIGHTS_STYLE + "'>Selecteaza firma activa</a>"
            + "</div>"))
            + (dreptEditare
            ? "<div><a href='modifdoc' class='" + EDITARE_STYLE + "'>Modificare documente</a></div>"
            : "<div class='" + EDITARE_STYLE + "'>Modificare documente</div>")
            + (dreptEmitere
            ? "<div><a href='modifpret' class='" + EMITERE_STYLE + "'>Modificare pret</a></div>"
            : "<div class='" + EMITERE_STYLE + "'>Modificare pret</div>")
            + (dreptEmitere
            ? "<div><a href='inventar' class='" + EMITERE_STYLE + "'>Inventar</a></div>"
            : "<div class='" + EMITERE_STYLE + "'>Inventar</div>")
            + "</html>");

        if (operatiuniPane.getHyperlinkListeners().length > 0) {
            operatiuniPane.removeHyperlinkListener(operatiuniPane.getHyperlinkListeners()[0]);
        }

        operatiuniPane.addMouseListener(mouseExitedHyperlink);
        operatiuniPane.addMouseMotionListener(mouseMotionHyperlink);
        operatiuniPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (!e
                    .getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }

                if ("salvdate".equals(e.getDescription())) {
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogSalvareRestaurare jdsr = new JDialogSalvareRestaurare(
                        MainJFrame.this,
                        Dialog.ModalityType.APPLICATION_MODAL, true);
                    jdsr.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("selfirma".equals(e.getDescription())) {
                    MainJFrame.this.setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Same dialog and argument as the Selecteaza firma menu item, but unlike that
                    // item, this handler does not recompute the Declaratia 394 visibility
                    // afterwards.
                    JDialogFirme jdf = new JDialogFirme(MainJFrame.this, false);
                    jdf.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("modifdoc".equals(e.getDescription())) {
                    // Modifying documents from the pane needs both rights, while the menu's click
                    // handler checks only isDreptEditare.
                    if (!Common.getLoggedUser().isDreptEmitere()) {
                        return;
                    }
                    if (!Common.getLoggedUser().isDreptEditare()) {
                        return;
                    }
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogAnulareEditareStergereTabs gEmited = new JDialogAnulareEditareStergereTabs(
                        MainJFrame.this, true, 0);
                    gEmited.setVisible(true);

                    MainJFrame.this.setCursor(null);
                } else if ("modifpret".equals(e.getDescription())) {
                    if (!Common.getLoggedUser().isDreptEmitere()) {
                        return;
                    }
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogModificarePret m = new JDialogModificarePret(
                        MainJFrame.this);

                    m.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("inventar".equals(e.getDescription())) {
                    if (!Common.getLoggedUser().isDreptEmitere()) {
                        return;
                    }
                    MainJFrame.this.setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The inventory dialog is constructed first, and shown only when isPending
                    // reports true after construction.
                    JDialogInventar jdi = new JDialogInventar(MainJFrame.this, true, false, false);
                    if (jdi.isPending()) {
                        jdi.setVisible(true);
                    }
                    MainJFrame.this.setCursor(null);
                } else if ("jurnalactivitate".equals(e.getDescription())) {
                    if (!Common.getLoggedUser().isAdmin()) {
                        return;
                    }
                    MainJFrame.this.setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    JDialogRaportJurnal jdj = new JDialogRaportJurnal(
                        MainJFrame.this, true);

                    jdj.setVisible(true);
                    MainJFrame.this.setCursor(null);
                }
            }
        });

        // Configurare
        configurarePane.setOpaque(false);
        configurarePane.setEditable(false);
        // Every configuration link is an anchor only for admins. Its class name is written as the
        // literal 'adminStyle', the value of ADMIN_STYLE.
        configurarePane.setText("<html><style type=\"text/css\">"
            + "."
            + EMITERE_STYLE
            + " {"
            + emitereCss
            + "} "
            + ("."
            + EDITARE_STYLE
            + " {")
            + editareCss
            + "} "
            + "."
            + ADMIN_STYLE
            + " {"
            + adminCss
            + "} "
            + ("."
            + HIGHLIGHTED_STYLE
            + " {")
            + linkCss
            + "} "
            + ("</style>")
            + "<div style='margin-bottom:7px;"
            + defaultCss
            + "'><span style='"
            + headingSizeCss
            + "'>C</span>ONFIGURARE&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"
            + (dreptAdmin 
            ? "<a href='datefirma' class='adminStyle'>Date firma</a>" 
            : "<div class='adminStyle'>Date firma</div>")
            + (dreptAdmin 
            ? "<br><a href='emiteredoc' class='adminStyle'>Configurare emitere documente</a>" 
            : "<div class='adminStyle'>Configurare emitere documente</div>")
            + (dreptAdmin 
            ? "<br><a href='configprogram' class='adminStyle'>Configurari program</a>" 
            : "<div class='adminStyle'>Configurari program</div>")
            + (dreptAdmin 
            ? "<br><a href='casamarcat' class='adminStyle'>Casa marcat</a>" 
            : "<div class='adminStyle'>Casa marcat</div>")
            + "</html>");

        if (configurarePane.getHyperlinkListeners().length > 0) {
            configurarePane.removeHyperlinkListener(configurarePane.getHyperlinkListeners()[0]);
        }
        configurarePane.addMouseListener(mouseExitedHyperlink);
        configurarePane.addMouseMotionListener(mouseMotionHyperlink);
        configurarePane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (!e
                    .getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }

                // This check runs before the admin checks, so an admin without isDreptEmitere
                // cannot open any configuration link from the pane.
                if (!Common.getLoggedUser().isDreptEmitere()) {
                    return;
                }

                if ("datefirma".equals(e.getDescription())) {
                    if (!Common.getLoggedUser().isAdmin()) {
                        return;
                    }
                    // Company data is edited only on a server; in client mode the click does
                    // nothing.
                    if (!Common.isClient()) {
                        MainJFrame.this.setCursor(Cursor
                            .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        JDialogConfigurare jdc = new JDialogConfigurare(
                            MainJFrame.this, 2);
                        jdc.setVisible(true);
                        MainJFrame.this.setCursor(null);
                    }
                } else if ("emiteredoc".equals(e.getDescription())) {
                    if (!Common.getLoggedUser().isAdmin()) {
                        return;
                    }
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));
                    // The same argument pairs as the menu items: (2, 3) as Serii and Emitere
                    // documente, (12, 4) as the program settings, (11, 4) as the Casa de marcat
                    // item.
                    JDialogConfigurare jdc = new JDialogConfigurare(
                        MainJFrame.this, 2, 3);
                    jdc.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("configprogram".equals(e.getDescription())) {
                    if (!Common.getLoggedUser().isAdmin()) {
                        return;
                    }
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));
                    JDialogConfigurare jdc = new JDialogConfigurare(
                        MainJFrame.this, 12, 4);
                    jdc.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("casamarcat".equals(e.getDescription())) {
                    if (!Common.getLoggedUser().isAdmin()) {
                        return;
                    }
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));
                    JDialogConfigurare jdc = new JDialogConfigurare(
                        MainJFrame.this, 11, 4);
                    jdc.setVisible(true);
                    MainJFrame.this.setCursor(null);
                }
            }
        });

        // Rapoarte
        raportePane.setOpaque(false);
        raportePane.setEditable(false);
        // Every report link uses NO_RIGHTS_STYLE and has no rights check. The stock-evolution
        // label depends on the depot facility in the same way as evolutieStocItem's text.
        raportePane.setText("<html><style type=\"text/css\">"
            + "."
            + EMITERE_STYLE
            + " {"
            + emitereCss
            + "} "
            + ("."
            + EDITARE_STYLE
            + " {")
            + editareCss
            + "} "
            + "."
            + NO_RIGHTS_STYLE
            + " {"
            + noRightsCss
            + "} "
            + ("."
            + HIGHLIGHTED_STYLE
            + " {")
            + linkCss
            + "} "
            + ("</style>")
            + "<div style='margin-bottom:7px;"
            + defaultCss
            + "'><span style='"
            + headingSizeCss
            + "'>R</span>APOARTE&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"
            + ("<a href='docemise' class='" + NO_RIGHTS_STYLE + "'>Documente emise</a>")
            + ("<br><a href='rapgest' class='" + NO_RIGHTS_STYLE + "'>Raport gestiune zilnic</a>")
            // Stocuri (Intrari Iesiri)
            + ("<br><a href='intrariiesiri' class='" + NO_RIGHTS_STYLE + "'>Stocuri Intrari Iesiri</a>")
            + (Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT)
            ? ("<br><a href='fisamagazie' class='" + NO_RIGHTS_STYLE + "'>Evolutie stoc (Balanta,Fisa Magazie)</a>")
            : ("<br><a href='fisamagazie' class='" + NO_RIGHTS_STYLE + "'>Evolutie stoc (+ Balanta analitica)</a>"))
            // Registru casa
            + "<br><a href='registrucasa' class='" + NO_RIGHTS_STYLE + "'>Registru casa</a>"
            + "</html>");

        if (raportePane.getHyperlinkListeners().length > 0) {
            raportePane.removeHyperlinkListener(raportePane.getHyperlinkListeners()[0]);
        }

        raportePane.addMouseListener(mouseExitedHyperlink);
        raportePane.addMouseMotionListener(mouseMotionHyperlink);
        raportePane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (!e
                    .getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    return;
                }

                if ("docemise".equals(e.getDescription())) {
                    // Closes the submenu's popup before the modal report opens, so it is not left
                    // open behind the dialog.
                    documenteEmiseMenu.setPopupMenuVisible(false);
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogRaportTabs jdrt = new JDialogRaportTabs(
                        MainJFrame.this, 1);

                    jdrt.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("rapgest".equals(e.getDescription())) {

                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogRaportGestiune jdg = new JDialogRaportGestiune(
                        MainJFrame.this,
                        true);

                    jdg.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("intrariiesiri".equals(e.getDescription())) {

                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogRaportStocIntrariIesiri jdiIesiri = new JDialogRaportStocIntrariIesiri(MainJFrame.this, true);

                    jdiIesiri.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("fisamagazie".equals(e.getDescription())) {

                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogRaportEvolutieStoc jdm = new JDialogRaportEvolutieStoc(
                        MainJFrame.this,
                        true,
                        true);

                    jdm.setVisible(true);
                    MainJFrame.this.setCursor(null);
                } else if ("registrucasa".equals(e.getDescription())) {
                    MainJFrame.this.setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                    JDialogRaportOperatiuni jdo = new JDialogRaportOperatiuni(
                        MainJFrame.this,
                        true);

                    jdo.setVisible(true);
                    MainJFrame.this.setCursor(null);
                }
            }
        });

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("loggedIn".equals(evt.getPropertyName()) && Boolean.TRUE.equals(evt.getNewValue()) && !Common.isClient()) {
        }
    }

    /**
     * Re-syncs the frame after a company change. It updates the title and the debtors board,
     * reloads the company list, and re-evaluates the company-selection, Cote TVA, Declaratia 394
     * and fiscal-printer entries. Declaratia 394 is shown when the platitor flag is not 'n' and
     * the facility is blocked.
     */
    public void refreshFirma() {
        setTitle(Common.getSBTitle());
        if (jpBoard != null) {
            jpBoard.loadDebtorsReport();
        }
        Firma.syncFirme(firme);
        selecteazaFirmaItem.setVisible(firme.size() > 1);
        coteTvaItem.setVisible(Common.getPlatitorTva() == 'y');
        if (Common.getPlatitorTva() != 'n' && Versiuni.isBlocked(Facilitate.DECLARATIA_394)) {
            declaratia394Item.setVisible(true);
        } else {
            declaratia394Item.setVisible(false);
        }
        setBonFiscalVisible(Common.isECRSetup());
    }

    /**
     * Creates every component, then lays out the boxes and footer and assembles the menu bar. Each
     * listener only forwards to a private handler. Ordering inside matters only in that each
     * component must exist before it is added to a parent.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        gestiuniConfigItem = new JMenuItem();
        jurnalVanzariItem = new JMenuItem();
        bonRestituireItem = new JMenuItem();
        placeholderLabel = new JLabel();
        mainPanel = new JPanel();
        footerPanel = new JPanel();
        footerImage1 = new JImagePanel();
        footerImage2 = new JImagePanel();
        footerImage3 = new JImagePanel();
        toggleOffersButton = new JButton();
        adNoticeLabel = new JLabel();
        boxesPanel = new JPanel();
        iesiriBox = new JImagePanel();
        iesiriPane = new JEditorPane();
        intrariBox = new JImagePanel();
        intrariPane = new JEditorPane();
        incasariBox = new JImagePanel();
        incasariPane = new JEditorPane();
        operatiuniBox = new JImagePanel();
        operatiuniPane = new JEditorPane();
        configurareBox = new JImagePanel();
        configurarePane = new JEditorPane();
        raportBox = new JImagePanel();
        raportePane = new JEditorPane();
        menuBar = new JMenuBar();
        intrariMenuHolder = new JMenu();
        nirItem = new JMenuItem();
        intrariSeparator1 = new JPopupMenu.Separator();
        facturaFurnizorItem = new JMenuItem();
        facturaStornoFurnizorItem = new JMenuItem();
        intrariSeparator2 = new JPopupMenu.Separator();
        transferMenu = new JMenu();
        bonTransferDepozitItem = new JMenuItem();
        depozitMagazinItem = new JMenuItem();
        magazinMagazinItem = new JMenuItem();
        procesVerbalItem = new JMenuItem();
        transferSeparator = new JSeparator();
        facturaStornoItem = new JMenuItem();
        avizStornoItem = new JMenuItem();
        iesiriMenu = new JMenu();
        bonFiscalMenu = new JMenu();
        bonCuFacturaItem = new JMenuItem();
        bonFaraFacturaItem = new JMenuItem();
        facturaItem = new JMenuItem();
        avizItem = new JMenuItem();
        bonConsumItem = new JMenuItem();
        iesiriSeparator1 = new JSeparator();
        nirStornoItem = new JMenuItem();
        iesiriSeparator2 = new JSeparator();
        facturaAvansItem = new JMenuItem();
        proformaItem = new JMenuItem();
        incasariMenu = new JMenu();
        chitantaItem = new JMenuItem();
        incasareFacturaItem = new JMenuItem();
        incasariSeparator = new JSeparator();
        raportIncasariItem = new JMenuItem();
        raportBonuriItem = new JMenuItem();
        platiMenu = new JMenu();
        plataFacturaItem = new JMenuItem();
        raportPlatiItem = new JMenuItem();
        operatiuniMenu = new JMenu();
        salvareRestaurareMenu = new JMenu();
        salvareDateItem = new JMenuItem();
        restaurareDateItem = new JMenuItem();
        modificareDocumenteMenu = new JMenu();
        modificareDocEmiseItem = new JMenuItem();
        modificareDocFurnizoriItem = new JMenuItem();
        modificarePretItem = new JMenuItem();
        inventarItem = new JMenuItem();
        altOperatiuniMenu = new JMenu();
        inchidereLunaItem = new JMenuItem();
        emitereAlbItem = new JMenuItem();
        addDeleteFirmaItem = new JMenuItem();
        selecteazaFirmaItem = new JMenuItem();
        nomenclatoareMenu = new JMenu();
        gestiuniItem = new JMenuItem();
        produseItem = new JMenuItem();
        serviciiItem = new JMenuItem();
        furnizoriItem = new JMenuItem();
        clientiItem = new JMenuItem();
        angajatiItem = new JMenuItem();
        configurareMenu = new JMenu();
        dateFirmaMenu = new JMenu();
        generaleItem = new JMenuItem();
        conturiBancareItem = new JMenuItem();
        dateFirmaItem = new JMenuItem();
        emitereDocMenu = new JMenu();
        seriiItem = new JMenuItem();
        coteTvaItem = new JMenuItem();
        limbiItem = new JMenuItem();
        monedeItem = new JMenuItem();
        dateAfisateItem = new JMenuItem();
        emitereDocItem = new JMenuItem();
        configProgramMenu = new JMenu();
        configurariGeneraleItem = new JMenuItem();
        utilizatoriItem = new JMenuItem();
        reteaItem = new JMenuItem();
        casaMarcatItem = new JMenuItem();
        configCoduriItem = new JMenuItem();
        trimitereEmailItem = new JMenuItem();
        configProgramItem = new JMenuItem();
        rapoarteMenu = new JMenu();
        documenteEmiseMenu = new JMenuWithDelay();
        facturiItem = new JMenuItem();
        chitanteItem = new JMenuItem();
        proformeItem = new JMenuItem();
        avizeItem = new JMenuItem();
        nirRaportItem = new JMenuItem();
        bonuriTransferItem = new JMenuItem();
        bonuriConsumItem = new JMenuItem();
        alteDocumenteItem = new JMenuItem();
        raportGestiuneItem = new JMenuItem();
        registruCasaMenu = new JMenu();
        vizualizareRegistruItem = new JMenuItem();
        operatiuniCasaItem = new JMenuItem();
        stocuriMenu = new JMenu();
        preturiItem = new JMenuItem();
        intrariIesiriItem = new JMenuItem();
        evolutieStocItem = new JMenuItem();
        rapoarteSeparator = new JSeparator();
        alteRapoarteMenu = new JMenu();
        declaratia394Item = new JMenuItem();
        graficeItem = new JMenuItem();
        deciziiItem = new JMenuItem();
        fisaOperatiuniItem = new JMenuItem();
        jurnalActivitateItem = new JMenuItem();
        ciorneItem = new JMenuItem();
        testatMenu = new JMenu();
        nouMenu = new JMenu();
        ajutorMenu = new JMenu();
        ghidItem = new JMenuItem();
        despreItem = new JMenuItem();
        comandaLicentaMenu = new JMenu();
        sugestiiMenu = new JMenu();

        gestiuniConfigItem.setText("Configurari gestiuni");

        jurnalVanzariItem.setText("Jurnal Vanzari");
        jurnalVanzariItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openJurnalVanzari(evt);
            }
        });

        bonRestituireItem.setText("Bon Restituire");
        bonRestituireItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openBonRestituire(evt);
            }
        });

        // With DISPOSE_ON_CLOSE, the frame's listeners, including onWindowClosing, run before the
        // default close action calls the overridden dispose. The backup prompt is therefore
        // answered before the process exits.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // 1024x780 is the smallest size the frame can be resized to; the constructor then
        // maximises it.
        setMinimumSize(new Dimension(1024, 780));
        setName("mainFrame");
        // A second window listener, separate from the startup one: windowActivated hides the stock
        // entries on every activation, and windowClosing asks about backups.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent evt) {
                onWindowActivated(evt);
            }
            @Override
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        // The content pane lays its children along a horizontal line; its only child is mainPanel.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        mainPanel.setLayout(new GridBagLayout());

        // Footer grid: three images in row 1 with equal weight, the toggle button in row 0 from
        // column 2, and the notice label in row 2 across the three columns.
        footerPanel.setBorder(BorderFactory.createTitledBorder(""));
        footerPanel.setMinimumSize(new Dimension(760, 30));
        footerPanel.setLayout(new GridBagLayout());

        footerImage1.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        footerPanel.add(footerImage1, gridBagConstraints);

        footerImage2.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.1;
        footerPanel.add(footerImage2, gridBagConstraints);

        footerImage3.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        footerPanel.add(footerImage3, gridBagConstraints);

        toggleOffersButton.setToolTipText("Ascunde ofertele");
        toggleOffersButton.setBorder(null);
        toggleOffersButton.setMargin(new Insets(0, 0, 0, 0));
        toggleOffersButton.setIcon(new ImageIcon("./images/buttons/collapse.png"));
        toggleOffersButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        toggleOffersButton.setContentAreaFilled(false);
        toggleOffersButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                toggleOffers(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        // The tiny weight keeps the toggle from taking any spare width from the images.
        gridBagConstraints.weightx = 0.0001;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        footerPanel.add(toggleOffersButton, gridBagConstraints);

        adNoticeLabel.setFont(new Font("Tahoma", Font.ITALIC, 9));
        adNoticeLabel.setText("*acest banner publicitar va disparea dupa achizitionarea programului     ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        footerPanel.add(adNoticeLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(0, 15, 0, 15);
        mainPanel.add(footerPanel, gridBagConstraints);

        boxesPanel.setLayout(new GridBagLayout());

        // Boxes grid of two columns and three rows: Intrari (0,0), Iesiri (1,0), Incasari (0,1),
        // Operatiuni (1,1), Configurare (0,2), Rapoarte (1,2). Each pane sits 15 px from the top
        // and 145 px from the left inside its image panel.
        iesiriBox.setImgPath("./images/icons/box_iesiri.png");
        iesiriBox.setLayout(new GridBagLayout());

        // Must be text/html, so that the HTMLDocument the hover code casts to is used and the href
        // values arrive as hyperlink descriptions.
        iesiriPane.setContentType("text/html");
        // Not focusable, so clicks on the panes never take keyboard focus from the menu bar.
        iesiriPane.setFocusable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 145, 0, 0);
        iesiriBox.add(iesiriPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 20, 20, 20);
        boxesPanel.add(iesiriBox, gridBagConstraints);

        intrariBox.setImgPath("./images/icons/box_intrari.png");
        intrariBox.setLayout(new GridBagLayout());

        intrariPane.setContentType("text/html");
        intrariPane.setFocusable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 145, 0, 0);
        intrariBox.add(intrariPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 20, 20, 20);
        boxesPanel.add(intrariBox, gridBagConstraints);

        incasariBox.setImgPath("./images/icons/box_incasari.png");
        incasariBox.setLayout(new GridBagLayout());

        incasariPane.setContentType("text/html");
        incasariPane.setFocusable(false);
        incasariPane.setMinimumSize(new Dimension(200, 100));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 145, 0, 0);
        incasariBox.add(incasariPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(20, 20, 20, 20);
        boxesPanel.add(incasariBox, gridBagConstraints);

        operatiuniBox.setImgPath("./images/icons/box_operatiuni.png");
        operatiuniBox.setLayout(new GridBagLayout());

        operatiuniPane.setContentType("text/html");
        operatiuniPane.setFocusable(false);
        operatiuniPane.setMinimumSize(new Dimension(200, 100));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 145, 0, 0);
        operatiuniBox.add(operatiuniPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(20, 20, 20, 20);
        boxesPanel.add(operatiuniBox, gridBagConstraints);

        configurareBox.setImgPath("./images/icons/box_configurare.png");
        configurareBox.setLayout(new GridBagLayout());

        configurarePane.setContentType("text/html");
        configurarePane.setFocusable(false);
        configurarePane.setMinimumSize(new Dimension(200, 200));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 145, 0, 0);
        configurareBox.add(configurarePane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        // Near-zero vertical weight, together with the 100 px bottom inset, keeps the bottom row
        // from growing when the window is taller.
        gridBagConstraints.weighty = 0.001;
        gridBagConstraints.insets = new Insets(20, 20, 100, 20);
        boxesPanel.add(configurareBox, gridBagConstraints);

        raportBox.setImgPath("./images/icons/box_rapoarte.png");
        raportBox.setLayout(new GridBagLayout());

        raportePane.setContentType("text/html");
        raportePane.setFocusable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 145, 0, 0);
        raportBox.add(raportePane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.001;
        gridBagConstraints.insets = new Insets(20, 20, 100, 20);
        boxesPanel.add(raportBox, gridBagConstraints);

        // boxesPanel takes all spare space, with weight 1.0 in both directions, and spans two
        // rows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(boxesPanel, gridBagConstraints);

        getContentPane().add(mainPanel);

        menuBar.setBorderPainted(false);
        menuBar.setFont(new Font("Segoe UI", 0, 14));
        menuBar.setPreferredSize(new Dimension(623, 30));

        intrariMenuHolder.setIcon(new ImageIcon("./images/buttons/document_letter_back.png"));
        intrariMenuHolder.setText("Intrari");
        intrariMenuHolder.setFont(new Font("Verdana", 0, 13));
        intrariMenuHolder.setMargin(new Insets(0, 3, 0, 0));
        intrariMenuHolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onIntrari(evt);
            }
        });

        // Accelerators work from anywhere in the frame, including while the pane boxes are
        // showing; they act only while the item is enabled and visible.
        nirItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));
        nirItem.setText("NIR");
        nirItem.setName("miNIR");
        nirItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openNIR(evt);
            }
        });
        intrariMenuHolder.add(nirItem);
        intrariMenuHolder.add(intrariSeparator1);

        facturaFurnizorItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK));
        facturaFurnizorItem.setForeground(new Color(68, 68, 68));
        facturaFurnizorItem.setText("Factura furnizor");
        facturaFurnizorItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openFacturaFurnizor(evt);
            }
        });
        intrariMenuHolder.add(facturaFurnizorItem);

        facturaStornoFurnizorItem.setForeground(new Color(68, 68, 68));
        facturaStornoFurnizorItem.setText("Factura storno furnizor");
        facturaStornoFurnizorItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openFacturaStornoFurnizor(evt);
            }
        });
        intrariMenuHolder.add(facturaStornoFurnizorItem);
        intrariMenuHolder.add(intrariSeparator2);

        transferMenu.setText("Transfer produse");

        bonTransferDepozitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        bonTransferDepozitItem.setText("Bon transfer (Depozit - Depozit)");
        bonTransferDepozitItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onBonTransfer(evt);
            }
        });
        transferMenu.add(bonTransferDepozitItem);

        depozitMagazinItem.setText("Depozit - Magazin");
        depozitMagazinItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onDepozitMagazin(evt);
            }
        });
        transferMenu.add(depozitMagazinItem);

        magazinMagazinItem.setText("Magazin - Magazin");
        magazinMagazinItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onMagazinMagazin(evt);
            }
        });
        transferMenu.add(magazinMagazinItem);

        // HTML label, so the gray part is drawn in a smaller emphasis within the same menu item.
        procesVerbalItem.setText("<html>Proces Verbal Predare Primire <font color = 'gray'>(Obiecte inventar)</font></html>");
        procesVerbalItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onProcesVerbal(evt);
            }
        });
        transferMenu.add(procesVerbalItem);

        intrariMenuHolder.add(transferMenu);
        intrariMenuHolder.add(transferSeparator);

        facturaStornoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        facturaStornoItem.setText("Factura storno");
        facturaStornoItem.setName("miFacturaStorno");
        facturaStornoItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openFacturaStorno(evt);
            }
        });
        intrariMenuHolder.add(facturaStornoItem);

        avizStornoItem.setText("Aviz storno");
        avizStornoItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openAvizStorno(evt);
            }
        });
        intrariMenuHolder.add(avizStornoItem);

        menuBar.add(intrariMenuHolder);

        iesiriMenu.setIcon(new ImageIcon("./images/buttons/document_letter_forward.png"));
        iesiriMenu.setMnemonic('e');
        iesiriMenu.setFont(new Font("Verdana", 0, 13));
        // setLabel sets the same text as setText for this menu.
        iesiriMenu.setLabel("Iesiri");

        bonFiscalMenu.setText("Bon fiscal");
        bonFiscalMenu.setName("miBonFiscal");

        bonCuFacturaItem.setText("Pentru factura deja emisa");
        bonCuFacturaItem.setName("miBonCuFactura");
        bonCuFacturaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onBonCuFactura(evt);
            }
        });
        bonFiscalMenu.add(bonCuFacturaItem);

        bonFaraFacturaItem.setText("Fara factura");
        bonFaraFacturaItem.setName("miBonFaraFactura");
        bonFaraFacturaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onBonFaraFactura(evt);
            }
        });
        bonFiscalMenu.add(bonFaraFacturaItem);

        iesiriMenu.add(bonFiscalMenu);

        facturaItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
        facturaItem.setMnemonic('n');
        facturaItem.setText("Factura");
        facturaItem.setName("miFactura");
        facturaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openFactura(evt);
            }
        });
        iesiriMenu.add(facturaItem);

        avizItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
        avizItem.setText("Aviz");
        avizItem.setName("miAviz");
        avizItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openAviz(evt);
            }
        });
        iesiriMenu.add(avizItem);

        bonConsumItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        bonConsumItem.setText("Bon consum");
        bonConsumItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openBonConsum(evt);
            }
        });
        iesiriMenu.add(bonConsumItem);
        iesiriMenu.add(iesiriSeparator1);

        nirStornoItem.setText("NIR storno");
        nirStornoItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openNirStorno(evt);
            }
        });
        iesiriMenu.add(nirStornoItem);
        iesiriMenu.add(iesiriSeparator2);

        facturaAvansItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
        facturaAvansItem.setText("Factura avans");
        facturaAvansItem.setName("miAvans");
        facturaAvansItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openFacturaAvans(evt);
            }
        });
        iesiriMenu.add(facturaAvansItem);

        proformaItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        proformaItem.setText("Factura proforma");
        proformaItem.setName("miProforma");
        proformaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openProforma(evt);
            }
        });
        iesiriMenu.add(proformaItem);

        menuBar.add(iesiriMenu);

        incasariMenu.setIcon(new ImageIcon("./images/buttons/ico_coins_in.png"));
        incasariMenu.setMnemonic('i');
        incasariMenu.setText("Incasari");
        incasariMenu.setFont(new Font("Verdana", 0, 13));
        incasariMenu.setMargin(new Insets(0, 3, 0, 0));

        chitantaItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
        chitantaItem.setText("Chitanta");
        chitantaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onChitanta(evt);
            }
        });
        incasariMenu.add(chitantaItem);

        incasareFacturaItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
        incasareFacturaItem.setText("Incasare factura emisa");
        incasareFacturaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openIncasareFacturaEmisa(evt);
            }
        });
        incasariMenu.add(incasareFacturaItem);
        incasariMenu.add(incasariSeparator);

        raportIncasariItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK));
        raportIncasariItem.setText("Raport incasari");
        raportIncasariItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRaportIncasari(evt);
            }
        });
        incasariMenu.add(raportIncasariItem);

        raportBonuriItem.setText("Raport bonuri");
        raportBonuriItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRaportBonuri(evt);
            }
        });
        incasariMenu.add(raportBonuriItem);

        menuBar.add(incasariMenu);

        platiMenu.setIcon(new ImageIcon("./images/buttons/ico_coins_out.png"));
        platiMenu.setText("Plati");
        platiMenu.setFont(new Font("Verdana", 0, 13));

        plataFacturaItem.setText("Plata factura furnizor");
        plataFacturaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openPlataFactura(evt);
            }
        });
        platiMenu.add(plataFacturaItem);

        raportPlatiItem.setText("Raport plati");
        raportPlatiItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRaportPlati(evt);
            }
        });
        platiMenu.add(raportPlatiItem);

        menuBar.add(platiMenu);

        operatiuniMenu.setIcon(new ImageIcon("./images/buttons/disk.png"));
        operatiuniMenu.setMnemonic('u');
        operatiuniMenu.setText("Operatiuni");
        operatiuniMenu.setFont(new Font("Verdana", 0, 13));
        operatiuniMenu.setMargin(new Insets(0, 3, 0, 0));

        salvareRestaurareMenu.setText("Salvare/restaurare date");

        salvareDateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
        salvareDateItem.setText("Salvare date");
        salvareDateItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openSalvareDate(evt);
            }
        });
        salvareRestaurareMenu.add(salvareDateItem);

        restaurareDateItem.setText("Restaurare date");
        restaurareDateItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openSalvareRestaurare(evt);
            }
        });
        salvareRestaurareMenu.add(restaurareDateItem);

        operatiuniMenu.add(salvareRestaurareMenu);

        modificareDocumenteMenu.setText("Modificare documente");
        // A click on the submenu's own label opens the document-tabs dialog directly, in addition
        // to its two items.
        modificareDocumenteMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onModificareDocClick(evt);
            }
        });

        modificareDocEmiseItem.setText("Modificare documente emise");
        modificareDocEmiseItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openModificareDocEmise(evt);
            }
        });
        modificareDocumenteMenu.add(modificareDocEmiseItem);

        modificareDocFurnizoriItem.setText("Modificare documente furnizori");
        modificareDocFurnizoriItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openModificareDocFurnizori(evt);
            }
        });
        modificareDocumenteMenu.add(modificareDocFurnizoriItem);

        operatiuniMenu.add(modificareDocumenteMenu);

        modificarePretItem.setText("Modificare Pret");
        modificarePretItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openModificarePret(evt);
            }
        });
        operatiuniMenu.add(modificarePretItem);

        inventarItem.setText("Inventar");
        inventarItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openInventar(evt);
            }
        });
        operatiuniMenu.add(inventarItem);

        altOperatiuniMenu.setText("Alte operatiuni");

        inchidereLunaItem.setText("Inchidere luna");
        inchidereLunaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openInchidereLuna(evt);
            }
        });
        altOperatiuniMenu.add(inchidereLunaItem);

        emitereAlbItem.setText("Emitere documente in alb");
        emitereAlbItem.setName("miDocumenteAlb");
        emitereAlbItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openEmitereInAlb(evt);
            }
        });
        altOperatiuniMenu.add(emitereAlbItem);

        addDeleteFirmaItem.setText("Adaugare/stergere firma");
        addDeleteFirmaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openAdaugareStergereFirma(evt);
            }
        });
        altOperatiuniMenu.add(addDeleteFirmaItem);

        operatiuniMenu.add(altOperatiuniMenu);

        selecteazaFirmaItem.setText("Selecteaza firma activa");
        selecteazaFirmaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSelecteazaFirma(evt);
            }
        });
        operatiuniMenu.add(selecteazaFirmaItem);

        menuBar.add(operatiuniMenu);

        nomenclatoareMenu.setIcon(new ImageIcon("./images/buttons/page_white_stack.png"));
        nomenclatoareMenu.setText("Nomenclatoare");
        nomenclatoareMenu.setFont(new Font("Verdana", 0, 13));

        gestiuniItem.setText("Gestiuni      ");
        gestiuniItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openGestiuni(evt);
            }
        });
        nomenclatoareMenu.add(gestiuniItem);

        produseItem.setText("Produse");
        produseItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openNomenclatorProduse(evt);
            }
        });
        nomenclatoareMenu.add(produseItem);

        serviciiItem.setText("Servicii");
        serviciiItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openServicii(evt);
            }
        });
        nomenclatoareMenu.add(serviciiItem);

        furnizoriItem.setText("Furnizori");
        furnizoriItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openFurnizori(evt);
            }
        });
        nomenclatoareMenu.add(furnizoriItem);

        clientiItem.setText("Clienti");
        clientiItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openNomenclatorClienti(evt);
            }
        });
        nomenclatoareMenu.add(clientiItem);

        angajatiItem.setText("Angajati");
        angajatiItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openAngajati(evt);
            }
        });
        nomenclatoareMenu.add(angajatiItem);

        menuBar.add(nomenclatoareMenu);

        configurareMenu.setIcon(new ImageIcon("./images/buttons/hammer_screwdriver.png"));
        configurareMenu.setText("Configurare");
        configurareMenu.setFont(new Font("Verdana", 0, 13));
        configurareMenu.setMargin(new Insets(0, 3, 0, 0));

        dateFirmaMenu.setText("Date firma");
        dateFirmaMenu.setName("miDateFirma");
        // As with the other submenus given mouse listeners, clicking the label opens a dialog,
        // here company data with argument 2, on a server only.
        dateFirmaMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onDateFirmaClick(evt);
            }
        });

        generaleItem.setText("Generale");
        generaleItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openConfigGenerale(evt);
            }
        });
        dateFirmaMenu.add(generaleItem);

        conturiBancareItem.setText("Conturi bancare");
        conturiBancareItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openConturiBancare(evt);
            }
        });
        dateFirmaMenu.add(conturiBancareItem);

        configurareMenu.add(dateFirmaMenu);

        dateFirmaItem.setText("Date firma");
        dateFirmaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openDateFirma(evt);
            }
        });
        configurareMenu.add(dateFirmaItem);

        emitereDocMenu.setText("Emitere documente");
        emitereDocMenu.setName("miEmitereDocumente");
        emitereDocMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onEmitereDocClick(evt);
            }
        });

        seriiItem.setText("Serii");
        seriiItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openSerii(evt);
            }
        });
        emitereDocMenu.add(seriiItem);

        coteTvaItem.setText("Cote TVA");
        coteTvaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openCoteTva(evt);
            }
        });
        emitereDocMenu.add(coteTvaItem);

        limbiItem.setText("Limbi");
        limbiItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openLimbi(evt);
            }
        });
        emitereDocMenu.add(limbiItem);

        monedeItem.setText("Monede");
        monedeItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openMonede(evt);
            }
        });
        emitereDocMenu.add(monedeItem);

        dateAfisateItem.setText("Date afisate pe documente");
        dateAfisateItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openDateAfisate(evt);
            }
        });
        emitereDocMenu.add(dateAfisateItem);

        configurareMenu.add(emitereDocMenu);

        emitereDocItem.setText("Emitere documente");
        emitereDocItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openEmitereDocumente(evt);
            }
        });
        configurareMenu.add(emitereDocItem);

        configProgramMenu.setText("Configurari program");
        configProgramMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onConfigProgramClick(evt);
            }
        });

        configurariGeneraleItem.setText("Configurari generale");
        configurariGeneraleItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openConfigGeneraleDialog(evt);
            }
        });
        configProgramMenu.add(configurariGeneraleItem);

        utilizatoriItem.setText("Utilizatori");
        utilizatoriItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openUtilizatori(evt);
            }
        });
        configProgramMenu.add(utilizatoriItem);

        reteaItem.setText("Retea");
        reteaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRetea(evt);
            }
        });
        configProgramMenu.add(reteaItem);

        casaMarcatItem.setText("Casa de marcat");
        casaMarcatItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openCasaMarcat(evt);
            }
        });
        configProgramMenu.add(casaMarcatItem);

        configCoduriItem.setText("Configurari coduri");
        configCoduriItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openConfigCoduri(evt);
            }
        });
        configProgramMenu.add(configCoduriItem);

        trimitereEmailItem.setText("Trimitere documente pe email");
        trimitereEmailItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openTrimitereEmail(evt);
            }
        });
        configProgramMenu.add(trimitereEmailItem);

        configurareMenu.add(configProgramMenu);

        configProgramItem.setText("Configurari program");
        configProgramItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openConfigProgram(evt);
            }
        });
        configurareMenu.add(configProgramItem);

        menuBar.add(configurareMenu);

        rapoarteMenu.setIcon(new ImageIcon("./images/buttons/report.png"));
        rapoarteMenu.setMnemonic('r');
        rapoarteMenu.setText("Rapoarte");
        rapoarteMenu.setFont(new Font("Verdana", 0, 13));
        rapoarteMenu.setMargin(new Insets(0, 3, 0, 0));

        documenteEmiseMenu.setText("Documente emise");
        documenteEmiseMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onDocumenteEmiseClick(evt);
            }
        });

        // Report items use Ctrl+Alt+letter, so Facturi does not collide with Ctrl+F for issuing a
        // Factura.
        facturiItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        facturiItem.setText("Facturi");
        facturiItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRaportFacturi(evt);
            }
        });
        documenteEmiseMenu.add(facturiItem);

        chitanteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        chitanteItem.setText("Chitante");
        chitanteItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRaportChitante(evt);
            }
        });
        documenteEmiseMenu.add(chitanteItem);

        proformeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        proformeItem.setText("Proforme");
        proformeItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRaportProforme(evt);
            }
        });
        documenteEmiseMenu.add(proformeItem);

        avizeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        avizeItem.setText("Avize");
        avizeItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRaportAvize(evt);
            }
        });
        documenteEmiseMenu.add(avizeItem);

        nirRaportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        nirRaportItem.setText("NIR-uri");
        nirRaportItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRaportNIR(evt);
            }
        });
        documenteEmiseMenu.add(nirRaportItem);

        bonuriTransferItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        bonuriTransferItem.setText("Bonuri de transfer");
        bonuriTransferItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openBonuriTransfer(evt);
            }
        });
        documenteEmiseMenu.add(bonuriTransferItem);

        bonuriConsumItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        bonuriConsumItem.setText("Bonuri de consum");
        bonuriConsumItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openBonuriConsum(evt);
            }
        });
        documenteEmiseMenu.add(bonuriConsumItem);

        alteDocumenteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        alteDocumenteItem.setText("Alte documente");
        alteDocumenteItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openAlteDocumente(evt);
            }
        });
        documenteEmiseMenu.add(alteDocumenteItem);

        rapoarteMenu.add(documenteEmiseMenu);

        raportGestiuneItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        raportGestiuneItem.setText("Raport gestiune zilnic");
        raportGestiuneItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRaportGestiune(evt);
            }
        });
        rapoarteMenu.add(raportGestiuneItem);

        registruCasaMenu.setText("Registru casa");
        registruCasaMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onRegistruCasaClick(evt);
            }
        });
        registruCasaMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onRegistruCasaAction(evt);
            }
        });

        vizualizareRegistruItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        vizualizareRegistruItem.setText("Vizualizare registru");
        vizualizareRegistruItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openVizualizareRegistru(evt);
            }
        });
        registruCasaMenu.add(vizualizareRegistruItem);

        operatiuniCasaItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
        operatiuniCasaItem.setText("Operatiuni casa");
        operatiuniCasaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openOperatiuniCasa(evt);
            }
        });
        registruCasaMenu.add(operatiuniCasaItem);

        rapoarteMenu.add(registruCasaMenu);

        stocuriMenu.setText("Stocuri");

        preturiItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        preturiItem.setText("Preturi");
        preturiItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openPreturi(evt);
            }
        });
        stocuriMenu.add(preturiItem);

        intrariIesiriItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        intrariIesiriItem.setText("Intrari Iesiri");
        intrariIesiriItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openIntrariIesiri(evt);
            }
        });
        stocuriMenu.add(intrariIesiriItem);

        evolutieStocItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
        // The label is chosen once, at build time, from the depot facility; the Rapoarte pane
        // applies the same rule each time it is rebuilt.
        evolutieStocItem.setText(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT) ? "Evolutie stoc (Balanta, Fisa Magazie)" : "Evolutie stoc (+ Balanta analitica)");
        evolutieStocItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openEvolutieStoc(evt);
            }
        });
        stocuriMenu.add(evolutieStocItem);

        rapoarteMenu.add(stocuriMenu);
        rapoarteMenu.add(rapoarteSeparator);

        alteRapoarteMenu.setText("Alte rapoarte");

        declaratia394Item.setText("Declaratia 394");
        declaratia394Item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openDeclaratia394(evt);
            }
        });
        alteRapoarteMenu.add(declaratia394Item);

        graficeItem.setText("Grafice");
        graficeItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openGrafice(evt);
            }
        });
        alteRapoarteMenu.add(graficeItem);

        deciziiItem.setText("Decizie inseriere documente");
        deciziiItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openDecizieInseriere(evt);
            }
        });
        alteRapoarteMenu.add(deciziiItem);

        fisaOperatiuniItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
        fisaOperatiuniItem.setText("Fisa operatiuni client");
        fisaOperatiuniItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openFisaOperatiuni(evt);
            }
        });
        alteRapoarteMenu.add(fisaOperatiuniItem);

        jurnalActivitateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_DOWN_MASK));
        jurnalActivitateItem.setText("Jurnal activitate");
        jurnalActivitateItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openJurnalActivitate(evt);
            }
        });
        alteRapoarteMenu.add(jurnalActivitateItem);

        ciorneItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK));
        ciorneItem.setText("Ciorne");
        ciorneItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openCiorne(evt);
            }
        });
        alteRapoarteMenu.add(ciorneItem);

        rapoarteMenu.add(alteRapoarteMenu);

        menuBar.add(rapoarteMenu);

        testatMenu.setIcon(new ImageIcon("./images/buttons/finish.png"));
        testatMenu.setForeground(new Color(255, 102, 0));
        testatMenu.setMnemonic('d');
        testatMenu.setText("Am terminat de testat!");
        // Shown with no delay thanks to onTestatEntered.
        testatMenu.setToolTipText("<html>Apasati pentru a incepe sa emiteti documente folosind datele dumneavoastra reale. <br>Veti avea <b>30 zile</b> de folosire gratuita pana la expirarea programului !</html>");
        testatMenu.setFont(new Font("Verdana", 1, 13));
        // A zero popup size makes this menu behave like a button: no list opens, and a click is
        // handled by the mouse listener. The same trick is used for nou, comanda licenta and
        // sugestii.
        testatMenu.getPopupMenu().setPopupSize(0, 0);
        testatMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onTestatClick(evt);
            }
            @Override
            public void mouseEntered(MouseEvent evt) {
                onTestatEntered(evt);
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                onTestatExited(evt);
            }
        });
        // A key press that arrives while this menu is active is checked for 'd', its mnemonic, and
        // then ends testing just like a click.
        testatMenu.addMenuKeyListener(new MenuKeyListener() {
            @Override
            public void menuKeyPressed(MenuKeyEvent evt) {
                onTestatKey(evt);
            }
            @Override
            public void menuKeyReleased(MenuKeyEvent evt) {
            }
            @Override
            public void menuKeyTyped(MenuKeyEvent evt) {
            }
        });
        menuBar.add(testatMenu);

        nouMenu.setIcon(new ImageIcon("./images/buttons/nou.png"));
        nouMenu.setToolTipText("Apasand butonul Nou veti fi dus la pagina cu ultimele noutati sau comunicate importante legate de Smart Bill Gestiune. ");
        nouMenu.getPopupMenu().setPopupSize(0, 0);
        nouMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onNouClick(evt);
            }
            @Override
            public void mouseEntered(MouseEvent evt) {
                onNouEntered(evt);
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                onNouExited(evt);
            }
        });
        menuBar.add(nouMenu);

        // Glue pushes Ajutor, Comanda licenta and Sugestii to the right end of the bar.
        menuBar.add(Box.createHorizontalGlue());

        ajutorMenu.setIcon(new ImageIcon("./images/buttons/colac.png"));
        ajutorMenu.setMnemonic('j');
        ajutorMenu.setText("Ajutor");
        ajutorMenu.setFont(new Font("Verdana", 0, 13));
        ajutorMenu.setMargin(new Insets(0, 3, 0, 0));

        ghidItem.setText("Ghid utilizare");
        ghidItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openGhid(evt);
            }
        });
        ajutorMenu.add(ghidItem);

        despreItem.setText("Despre program");
        despreItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openDespreProgram(evt);
            }
        });
        ajutorMenu.add(despreItem);

        menuBar.add(ajutorMenu);

        comandaLicentaMenu.setIcon(new ImageIcon("./images/buttons/lock.png"));
        comandaLicentaMenu.setText("Comanda licenta");
        comandaLicentaMenu.setFont(new Font("Verdana", 0, 13));
        comandaLicentaMenu.getPopupMenu().setPopupSize(0, 0);
        comandaLicentaMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onComandaLicenta(evt);
            }
        });
        menuBar.add(comandaLicentaMenu);

        sugestiiMenu.setIcon(new ImageIcon("./images/buttons/email.png"));
        sugestiiMenu.setMnemonic('g');
        sugestiiMenu.setText("Sugestiile dvs");
        sugestiiMenu.setFont(new Font("Verdana", 0, 13));
        sugestiiMenu.setMargin(new Insets(0, 3, 0, 0));
        sugestiiMenu.getPopupMenu().setPopupSize(0, 0);
        sugestiiMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onSugestiiClick(evt);
            }
        });
        sugestiiMenu.addMenuKeyListener(new MenuKeyListener() {
            @Override
            public void menuKeyPressed(MenuKeyEvent evt) {
                onSugestiiKey(evt);
            }
            @Override
            public void menuKeyReleased(MenuKeyEvent evt) {
            }
            @Override
            public void menuKeyTyped(MenuKeyEvent evt) {
            }
        });
        menuBar.add(sugestiiMenu);

        setJMenuBar(menuBar);
    }

    private void openDespreProgram(ActionEvent evt) {
        JDialogDespreProgram jddp = new JDialogDespreProgram(this, true);
        jddp.setVisible(true);
    }

    private void openGhid(ActionEvent evt) {
        try {
            // Help failures are printed only; the user gets no message.
            Ajutor.openHelpIndex("index.htm");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs on every activation of the frame. It calls System.gc, and when the stock mode is off it
     * hides the stock-only menus and report items. Nothing here shows them again, so once hidden
     * they stay hidden for the session.
     */
    private void onWindowActivated(WindowEvent evt) {
        System.gc();
        if (!Common.isStocMode()) {
            // Hide stock related menus
            intrariMenuHolder.setVisible(false);
            furnizoriItem.setVisible(false);
            gestiuniItem.setVisible(false);
            angajatiItem.setVisible(false);
            preturiItem.setVisible(false);
            intrariIesiriItem.setVisible(false);
            evolutieStocItem.setVisible(false);
            bonuriTransferItem.setVisible(false);
            rapoarteSeparator.setVisible(false);
            bonuriConsumItem.setVisible(false);
            nirRaportItem.setVisible(false);
            inchidereLunaItem.setVisible(false);
        }

    }

    private void openDecizieInseriere(ActionEvent evt) {
        JDialogDecizieInseriere jdDecizie = new JDialogDecizieInseriere(this,
            true);
        jdDecizie.setVisible(true);
    }

    /**
     * Only 'g', the menu's mnemonic, opens the dialog. The menu is deselected and focus moved away
     * first, so the bar does not stay armed behind the modal dialog.
     */
    private void onSugestiiKey(MenuKeyEvent evt) {
        if (evt.getKeyChar() != 'g') {
            return;
        }

        sugestiiMenu.setSelected(false);
        menuBar.transferFocus();

        JDialogSugestii sugestii = new JDialogSugestii(this,
            Dialog.ModalityType.APPLICATION_MODAL);

        sugestii.setVisible(true);
    }

    private void openDeclaratia394(ActionEvent evt) {
        JDialogDeclaratia394 jdDdeclaratia394 = new JDialogDeclaratia394(this,
            true);
        jdDdeclaratia394.setVisible(true);
    }

    /**
     * Opens the issued-document editing dialog; unlike the menu's label click, this item is gated
     * only by its enabled state from applyUserRights.
     */
    private void openModificareDocEmise(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogAnulareEditareStergereEmiteri gEmited = new JDialogAnulareEditareStergereEmiteri(
            MainJFrame.this, true);
        gEmited.setVisible(true);

        setCursor(null);
    }

    private void openFacturaStorno(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Type 's' is the same char the Intrari pane's Factura storno link uses.
        JDialogFacturaNormala f = new JDialogFacturaNormala(
            MainJFrame.this, true, 's');
        f.setVisible(true);

        setCursor(null);
    }

    private void openAviz(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogFacturaNormala jdf = new JDialogFacturaNormala(
            MainJFrame.this, true, 'z');

        jdf.setVisible(true);
        setCursor(null);
    }

    /**
     * 'p' is used only by this proforma item; the avans item below uses 'a'.
     */
    private void openProforma(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogFacturaNormala jdf = new JDialogFacturaNormala(
            MainJFrame.this,
            true, 'p');

        jdf.setVisible(true);
        setCursor(null);
    }

    private void openFacturaAvans(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogFacturaNormala fn = new JDialogFacturaNormala(
            MainJFrame.this,
            true, 'a');

        fn.setVisible(true);
        setCursor(null);
    }

    /**
     * JDialogRaportTabs is opened with a tab number per item: 1 Facturi, 2 Avize, 3 Proforme, 4
     * Chitante, 5 NIR-uri, 6 Bonuri transfer, 7 Bonuri consum, 8 Alte documente.
     */
    private void openRaportAvize(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportTabs jdrt = new JDialogRaportTabs(MainJFrame.this,
            2);
        jdrt.setVisible(true);

        setCursor(null);
    }

    private void openRaportProforme(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportTabs jdrt = new JDialogRaportTabs(MainJFrame.this,
            3);
        jdrt.setVisible(true);

        setCursor(null);
    }

    private void openRaportChitante(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportTabs jdrt = new JDialogRaportTabs(MainJFrame.this,
            4);
        jdrt.setVisible(true);

        setCursor(null);
    }

    /**
     * Restore and save share one dialog. The third argument is false for restore and true for
     * save, as in openSalvareDate and the pane's save link.
     */
    private void openSalvareRestaurare(ActionEvent evt) {
        JDialogSalvareRestaurare jdl = new JDialogSalvareRestaurare(
            this, Dialog.ModalityType.APPLICATION_MODAL, false);
        jdl.setVisible(true);
    }

    /**
     * Same steps as the key handler: deselect, move focus, then open the modal suggestions dialog.
     */
    private void onSugestiiClick(MouseEvent evt) {
        sugestiiMenu.setSelected(false);
        menuBar.transferFocus();
        JDialogSugestii sugestii = new JDialogSugestii(this,
            Dialog.ModalityType.APPLICATION_MODAL);
        sugestii.setVisible(true);
    }

    private void openSalvareDate(ActionEvent evt) {
        JDialogSalvareRestaurare jdl = new JDialogSalvareRestaurare(
            this, Dialog.ModalityType.APPLICATION_MODAL, true);
        jdl.setVisible(true);
    }

    private void openRaportFacturi(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportTabs jdrt = new JDialogRaportTabs(MainJFrame.this,
            1);
        jdrt.setVisible(true);

        setCursor(null);
    }

    private void openNomenclatorProduse(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogNomenclatorProduse jd = new JDialogNomenclatorProduse(this, true);
        jd.setVisible(true);
        setCursor(null);
    }

    private void openNomenclatorClienti(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogNomenclatorClienti jd = new JDialogNomenclatorClienti(this, true);
        jd.setVisible(true);
        setCursor(null);
    }

    /**
     * Does nothing in client mode, where company data is edited on the server.
     */
    private void openConfigGenerale(ActionEvent evt) {
       if (!Common.isClient()) {
           setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
           JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this, 2);
           jdc.setVisible(true);
           setCursor(null);
       }
    }

    private void openFactura(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogFacturaNormala fn = new JDialogFacturaNormala(
            MainJFrame.this, true,
            'n');

        fn.setVisible(true);

        setCursor(null);
    }

    private void openGrafice(ActionEvent evt) {
        JDialogGrafice jdg = new JDialogGrafice(this, true);
        jdg.setVisible(true);
    }

    /**
     * Argument 1 selects the income report; the payments item passes 2.
     */
    private void openRaportIncasari(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportIncasariPlati jdri = new JDialogRaportIncasariPlati(
            MainJFrame.this, true, 1);

        jdri.setVisible(true);
        setCursor(null);
    }

    private void openCasaMarcat(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this, 11,
            4);
        jdc.setVisible(true);
        setCursor(null);
    }

    private void openEmitereInAlb(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogEmitereInAlb jd = new JDialogEmitereInAlb(this, true);
        jd.setVisible(true);
        setCursor(null);
    }

    private void openTrimitereEmail(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(this, 10, 4);
        jdc.setVisible(true);
        setCursor(null);
    }

    private void openAdaugareStergereFirma(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogAdaugareStergereFirma jd = new JDialogAdaugareStergereFirma(this, true);
        jd.setVisible(true);
        setCursor(null);
    }

    private void openFisaOperatiuni(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportFisaOper fo = new JDialogRaportFisaOper(this, true);
        fo.setVisible(true);
        setCursor(null);
    }

    private void openNIR(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogNIR n = new JDialogNIR(this, false, false, false);
        n.setVisible(true);
        setCursor(null);
    }

    private void openPreturi(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportStocPret jdr = new JDialogRaportStocPret(this, true);
        jdr.setVisible(true);
        setCursor(null);
    }

    private void openBonConsum(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogBonConsum jdbc = new JDialogBonConsum(MainJFrame.this);
        jdbc.setVisible(true);
        setCursor(null);
    }

    private void openJurnalActivitate(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportJurnal jdj = new JDialogRaportJurnal(this, true);
        jdj.setVisible(true);
        setCursor(null);
    }

    private void openEvolutieStoc(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportEvolutieStoc jdes = new JDialogRaportEvolutieStoc(
            this, true, true);
        jdes.setVisible(true);
        setCursor(null);
    }

    private void openRetea(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(this, 9, 4);
        jdc.setVisible(true);
        setCursor(null);
    }

    private void openBonuriTransfer(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportTabs jdrt = new JDialogRaportTabs(MainJFrame.this,
            6);
        jdrt.setVisible(true);

        setCursor(null);
    }

    private void openUtilizatori(ActionEvent evt) {
        JDialogUtilizatori jdu = new JDialogUtilizatori(this, true);
        jdu.setVisible(true);
    }

    /**
     * Opens the same (12, 4) configuration as the program-settings item and the submenu click.
     */
    private void openConfigGeneraleDialog(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this, 12, 4);
        jdc.setVisible(true);
        setCursor(null);
    }

    /**
     * Closes the hovering submenu before the report opens, otherwise its popup stays visible under
     * the dialog.
     */
    private void onDocumenteEmiseClick(MouseEvent evt) {
        documenteEmiseMenu.setPopupMenuVisible(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportTabs jdrt = new JDialogRaportTabs(MainJFrame.this,
            1);
        jdrt.setVisible(true);
        setCursor(null);
    }

    private void openIncasareFacturaEmisa(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogIncasariPaginare i = new JDialogIncasariPaginare(
            MainJFrame.this, false);
        i.setVisible(true);
        setCursor(null);
    }

    /**
     * After the selection dialog returns, the Declaratia 394 item is re-evaluated with the same
     * rule as refreshFirma: shown when the platitor flag is not 'n' and the facility is blocked.
     */
    private void onSelecteazaFirma(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogFirme jdf = new JDialogFirme(MainJFrame.this, false);

        jdf.setVisible(true);
        setCursor(null);
        if (Common.getPlatitorTva() != 'n' && Versiuni.isBlocked(Facilitate.DECLARATIA_394)) {
            declaratia394Item.setVisible(true);
        } else {
            declaratia394Item.setVisible(false);
        }
    }

    private void openConturiBancare(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this, 3, 2);

        jdc.setVisible(true);
        setCursor(null);
    }

    private void openSerii(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this,
            2, 3);
        jdc.setVisible(true);
        setCursor(null);
    }

    private void openCoteTva(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this, 4, 3);
        jdc.setVisible(true);
        setCursor(null);
    }

    private void openLimbi(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this, 5, 3);
        jdc.setVisible(true);
        setCursor(null);
    }

    private void openMonede(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this, 6, 3);
        jdc.setVisible(true);
        setCursor(null);
    }

    private void openDateAfisate(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this, 7, 3);
        jdc.setVisible(true);
        setCursor(null);
    }

    private void openAngajati(ActionEvent evt) {
        JDialogNomenclatorAngajati jd = new JDialogNomenclatorAngajati(this, true);
        jd.setVisible(true);
    }

    /**
     * Wait cursor only while Common.openRegistrationPage runs.
     */
    private void onComandaLicenta(MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Common.openRegistrationPage();
        setCursor(null);
    }

    /**
     * A bon for an existing invoice needs a configured fiscal printer. A client is only warned. A
     * server is offered the (11, 4) printer configuration, and the check is repeated afterwards,
     * so No, or a dialog closed without setup, returns.
     */
    private void onBonCuFactura(ActionEvent evt) {
        if (Common.isClient() && !Common.isECRSetup()) {
            Messages.showWarning(this, "Trebuie sa configurati o casa de marcat pe server inainte de a emite bonuri!", "Atentie");
            return;
        }
        if (!Common.isECRSetup()) {
            int option = Messages
                .askYesNo(this,
                    "Trebuie sa configurati o casa de marcat inainte de emite bonuri.\nDoriti sa configurati una acum?",
                    "Atentie ");
            if (option == JOptionPane.YES_OPTION) {
                JDialogConfigurare jd_conf = new JDialogConfigurare(this, 11, 4);
                jd_conf.setVisible(true);
                if (!Common.isECRSetup()) {
                    return;
                }
            } else {
                return;
            }
        }

        // The true argument opens the payments list in its bon-fiscal mode; the income item passes
        // false.
        JDialogIncasariPaginare jdbf = new JDialogIncasariPaginare(MainJFrame.this, true);

        jdbf.setVisible(true);
    }

    private void onBonFaraFactura(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogFacturaNormala bf = new JDialogFacturaNormala(MainJFrame.this,
            true, 'b');

        bf.setVisible(true);
        setCursor(null);
    }

    private void openRaportBonuri(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportBonuriECR jdrt = new JDialogRaportBonuriECR(MainJFrame.this, true);

        jdrt.setVisible(true);
        setCursor(null);
    }

    private void onDateFirmaClick(MouseEvent evt) {
       if (!Common.isClient()) {
           setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

           JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this, 2);
           jdc.setVisible(true);

           setCursor(null);
       }
    }

    /**
     * Clicking the submenu label opens the same (2, 3) configuration as the Serii item.
     */
    private void onEmitereDocClick(MouseEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(this, 2, 3);
        jdc.setVisible(true);

        setCursor(null);

    }

    private void onConfigProgramClick(MouseEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this,
            12, 4);
        jdc.setVisible(true);

        setCursor(null);
    }

    private void openDateFirma(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this,
            2);

        jdc.setVisible(true);
        setCursor(null);
    }

    private void openEmitereDocumente(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this,
            2, 3);

        jdc.setVisible(true);
        setCursor(null);
    }

    private void openConfigProgram(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this,
            12, 4);

        jdc.setVisible(true);
        setCursor(null);
    }

    private void openInchidereLuna(ActionEvent evt) {
        JDialogInchideLuna jdil = new JDialogInchideLuna(
            this, true);
        jdil.setVisible(true);
    }

    private void openIntrariIesiri(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportStocIntrariIesiri jdi = new JDialogRaportStocIntrariIesiri(this, true);
        jdi.setVisible(true);
        setCursor(null);
    }

    private void openBonuriConsum(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportTabs jdrt = new JDialogRaportTabs(MainJFrame.this,
            7);
        jdrt.setVisible(true);

        setCursor(null);
    }

    private void openRaportNIR(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportTabs jdrt = new JDialogRaportTabs(MainJFrame.this,
            5);
        jdrt.setVisible(true);

        setCursor(null);
    }

    private void openFurnizori(ActionEvent evt) {
        JDialogNomenclatorFurnizori jd = new JDialogNomenclatorFurnizori(this,
            true);
        jd.setVisible(true);
    }

    private void openBonRestituire(ActionEvent evt) {
        JDialogBonRestituire jdbr = new JDialogBonRestituire(this);
        jdbr.setVisible(true);
    }

    private void openServicii(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogNomenclatorProduse jd = new JDialogNomenclatorProduse(this, false);
        jd.setVisible(true);
        setCursor(null);
    }

    private void openRaportGestiune(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportGestiune jdg = new JDialogRaportGestiune(
            MainJFrame.this, true);

        jdg.setVisible(true);
        setCursor(null);
    }

    /**
     * Only 'd', the menu's mnemonic, ends testing.
     */
    private void onTestatKey(MenuKeyEvent evt) {
        if (evt.getKeyChar() != 'd') {
            return;
        }
        testatMenu.setSelected(false);
        finishTesting();
    }

    private void onTestatClick(MouseEvent evt) {
        testatMenu.setSelected(false);
        finishTesting();
    }

    private void openGestiuni(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jd_conf = new JDialogConfigurare(
            this, 0, 5);
        jd_conf.setVisible(true);
        setCursor(null);
    }

    /**
     * Not wrapped in a wait cursor, unlike the Iesiri pane's NIR storno link, which opens the same
     * dialog.
     */
    private void openNirStorno(ActionEvent evt) {
        JDialogNIR nirStorno = new JDialogNIR(
            MainJFrame.this, true, false, false);
        nirStorno.setVisible(true);
    }

    /**
     * Reminds the user to back up before closing, except for the test company. Above 14000 days
     * the wording says the data was never saved. From 7 to 14000 days it states the day count, for
     * example "nu au fost salvate de 9 zile" for 9. Below 7 nothing is asked.
     */
    private void onWindowClosing(WindowEvent evt) {
        int dls = Common.getNumberOfDaysSinceLastSave();
        if (dls > 14000 && !DBAccess.getFirmakey().equals("_FIRMATEST_")) {
            int option = Messages.askYesNo(
                MainJFrame.this,
                "Atentie! Datele nu au fost salvate niciodata. Ar fi bine sa efectuati o salvare.\nDoriti sa efectuati acum? ",
                "Atentie ");
            if (option == JOptionPane.YES_OPTION) {
                JDialogSalvareRestaurare jdsr = new JDialogSalvareRestaurare(
                    this, Dialog.ModalityType.APPLICATION_MODAL, true);
                jdsr.setVisible(true);
            }
        } else if (dls >= 7
            && !DBAccess.getFirmakey().equals("_FIRMATEST_")) {
            int option = Messages
                .askYesNo(MainJFrame.this,
                    "Atentie! Datele nu au fost salvate de " + dls
                    + " zile . Ar fi bine sa efectuati o salvare."
                    + "\nDoriti sa efectuati acum? ",
                    "Atentie ");
            if (option == JOptionPane.YES_OPTION) {
                JDialogSalvareRestaurare jdsr = new JDialogSalvareRestaurare(
                    this, Dialog.ModalityType.APPLICATION_MODAL, true);
                jdsr.setVisible(true);
            }
        }
    }

    private void openJurnalVanzari(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportJurnalVanzari d = new JDialogRaportJurnalVanzari(
            MainJFrame.this, true);
        d.setVisible(true);
        setCursor(null);
    }

    /**
     * isShowing is false when the image is hidden, so a hidden first slot means the offers are
     * collapsed and should be shown.
     */
    private void toggleOffers(ActionEvent evt) {
        if (footerImage1.isShowing()) {
            showOffers(false);
        } else {
            showOffers(true);
        }
    }

    private void openCiorne(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportDraft jdt = new JDialogRaportDraft(this, true);

        jdt.setVisible(true);
        setCursor(null);
    }

    /**
     * Saves the current delay only when it is positive, so entering a second time while it is
     * already 0 keeps the earlier value. For example, with Swing's default of 750 ms: the first
     * entry saves 750 and sets 0; a second entry sees 0 and keeps 750; the exit restores 750.
     */
    private void onTestatEntered(MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onTestatExited(MouseEvent evt) {
        ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }

    /**
     * Does nothing without Desktop support; a browser failure is only printed.
     */
    private void onNouClick(MouseEvent evt) {

        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().browse(new URI("http://www.vendor.example/noutati/"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void onNouEntered(MouseEvent evt) {
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onNouExited(MouseEvent evt) {
        ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
    }

    private void onIntrari(ActionEvent evt) {
    }

    private void openFacturaFurnizor(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogFacturaAchizitie jdfa = new JDialogFacturaAchizitie(
            this, null);
        jdfa.setVisible(true);

        setCursor(null);
    }

    /**
     * Menu version of the depot-to-shop transfer. It runs the same checks as the Intrari pane
     * link: a client is stopped on a missing series, a server is offered the series dialog, and No
     * on a gestiune prompt returns. The final check decides whether the dialog opens.
     */
    private void onDepozitMagazin(ActionEvent evt) {
        if (!Common.isSerieDefinita('a')) {
            if (Common.isClient()) {
                Messages.showWarning(MainJFrame.this,
                    "Trebuie sa definiti o serie pentru avize pe server inainte de a le emite!",
                    "Atentie");
                return;
            } else {
                int option = Messages
                    .askYesNo(MainJFrame.this,
                        "Trebuie sa definiti o serie pentru avize inainte de a le emite. \n"
                        + "Doriti sa definiti una acum?",
                        "Atentie ");
                if (option == JOptionPane.YES_OPTION) {
                    JDialogConfigurare jd_conf = new JDialogConfigurare(
                        MainJFrame.this, true, 1, 'a');
                }
            }
        }

        if (!Common.isSerieDefinita('n')) {
            if (Common.isClient()) {
                Messages.showWarning(MainJFrame.this,
                    "Trebuie sa definiti o serie pentru NIR-uri pe server inainte de a le emite!",
                    "Atentie");
                return;
            } else {
                int option = Messages
                    .askYesNo(MainJFrame.this,
                        "Trebuie sa definiti o serie pentru NIR-uri inainte de a le emite. \n"
                        + "Doriti sa definiti una acum?",
                        "Atentie ");
                if (option == JOptionPane.YES_OPTION) {
                    JDialogConfigurare jd_conf = new JDialogConfigurare(
                        MainJFrame.this, true, 1, 'n');
                }
            }
        }

        if (!Common.isGestiuneDepozitDefinita()) {
            int option = Messages
                .askYesNo(MainJFrame.this,
                    "Nu aveti nicio gestiune de tip DEPOZIT definita si implicit nici\n"
                    + "produse incarcate in aceasta pentru a efectua transferul.\nDoriti sa definiti una acum?",
                    "Atentie");
            if (option == JOptionPane.YES_OPTION) {
                JDialogConfigurare jd_conf = new JDialogConfigurare(
                    MainJFrame.this, 0, 5);
                jd_conf.setVisible(true);
            } else {
                return;
            }
        }

        if (!Common.isGestiuneMagazinDefinita()) {
            int option = Messages
                .askYesNo(MainJFrame.this,
                    "Nu aveti nicio gestiune de tip MAGAZIN definita pentru a putea efectua transferul.\n"
                    + "Doriti sa definiti una acum?",
                    "Atentie");
            if (option == JOptionPane.YES_OPTION) {
                JDialogConfigurare jd_conf = new JDialogConfigurare(
                    MainJFrame.this, 0, 5);
                jd_conf.setVisible(true);
            } else {
                return;
            }
        }

        if (Common.isSerieDefinita('a')
            && Common.isSerieDefinita('n')
            && Common.isGestiuneDepozitDefinita()
            && Common.isGestiuneMagazinDefinita()) {
            setCursor(Cursor
                .getPredefinedCursor(Cursor.WAIT_CURSOR));
            JDialogTransferDepozitMagazin jd_transfer = new JDialogTransferDepozitMagazin(
                MainJFrame.this, true);
            jd_transfer.setVisible(true);
            setCursor(null);
        }
    }

    /**
     * Menu version of the shop-to-shop transfer. Unlike the pane link, it re-reads the shop count
     * after the configuration dialog, so adding a second shop there lets the transfer open
     * immediately.
     */
    private void onMagazinMagazin(ActionEvent evt) {
        if (!Common.isSerieDefinita('a')) {
            if (Common.isClient()) {
                Messages.showWarning(MainJFrame.this,
                    "Trebuie sa definiti o serie pentru avize pe server inainte de a le emite!",
                    "Atentie");
                return;
            } else {
                int option0 = Messages
                    .askYesNo(MainJFrame.this,
                        "Trebuie sa definiti o serie pentru avize inainte de a le emite. \n"
                        + "Doriti sa definiti una acum?",
                        "Atentie ");
                if (option0 == JOptionPane.YES_OPTION) {
                    JDialogConfigurare jd_conf = new JDialogConfigurare(
                        MainJFrame.this, true, 1, 'a');
                }
            }
        }

        if (!Common.isSerieDefinita('n')) {
            if (Common.isClient()) {
                Messages.showWarning(MainJFrame.this,
                    "Trebuie sa definiti o serie pentru NIR-uri pe server inainte de a le emite!",
                    "Atentie");
                return;
            } else {
                int option2 = Messages
                    .askYesNo(MainJFrame.this,
                        "Trebuie sa definiti o serie pentru NIR-uri inainte de a le emite. \n"
                        + "Doriti sa definiti una acum?",
                        "Atentie ");
                if (option2 == JOptionPane.YES_OPTION) {
                    JDialogConfigurare jd_conf = new JDialogConfigurare(
                        MainJFrame.this, true, 1, 'n');
                }
            }
        }

        int nrGestiuniMagazinDefinite = Common.getNrGestiuniMagazin();
        if (nrGestiuniMagazinDefinite < 2) {
            int option1 = Messages
                .askYesNo(MainJFrame.this,
                    "Trebuie sa aveti minim doua gestiuni de tip magazin definite pentru\n"
                    + "a putea efectua transferul. Doriti sa le definiti acum?",
                    "Atentie");
            if (option1 == JOptionPane.YES_OPTION) {
                JDialogConfigurare jd_conf = new JDialogConfigurare(
                    MainJFrame.this, 0, 5);
                jd_conf.setVisible(true);
            } else {
                return;
            }
        }

        nrGestiuniMagazinDefinite = Common.getNrGestiuniMagazin();

        if (Common.isSerieDefinita('a')
            && Common.isSerieDefinita('n')
            && Common.isGestiuneMagazinDefinita()
            && nrGestiuniMagazinDefinite >= 2) {
            setCursor(Cursor
                .getPredefinedCursor(Cursor.WAIT_CURSOR));
            JDialogTransferMagazinMagazin jd_transfer = new JDialogTransferMagazinMagazin(
                MainJFrame.this, true);
            jd_transfer.setVisible(true);
            setCursor(null);
        }
    }

    /**
     * No client-mode branch here: a missing 't' series always offers the configuration prompt, and
     * the re-check decides.
     */
    private void onBonTransfer(ActionEvent evt) {
        if (!Common.isSerieDefinita('t')) {
            int option = Messages
                .askYesNo(MainJFrame.this,
                    "Trebuie sa definiti o serie pentru Bonuri Transfer inainte de a le introduce.\nDoriti sa definiti una acum?",
                    "Atentie ");
            if (option == JOptionPane.YES_OPTION) {
                JDialogConfigurare jd_conf = new JDialogConfigurare(
                    MainJFrame.this, true, 1, 't');
            }

        }
        if (Common.isSerieDefinita('t')) {
            MainJFrame.this
                .setCursor(Cursor
                    .getPredefinedCursor(Cursor.WAIT_CURSOR));

            JDialogBonTransfer jdBonTransfer = new JDialogBonTransfer(
                MainJFrame.this);
            jdBonTransfer.setVisible(true);
            MainJFrame.this.setCursor(null);
        }
    }

    private void openVizualizareRegistru(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportOperatiuni jdo = new JDialogRaportOperatiuni(
            MainJFrame.this, true);
        jdo.setVisible(true);
        setCursor(null);
    }

    /**
     * Operatiune.checkRegistruCasa must return true before the cash-operations dialog opens; the
     * cursor is reset either way.
     */
    private void openOperatiuniCasa(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (Operatiune.checkRegistruCasa(this)) {
            JDialogOperatiuniCasa jdOperatiuni = new JDialogOperatiuniCasa(MainJFrame.this, true);
            jdOperatiuni.setVisible(true);
        }
        setCursor(null);
    }

    private void onRegistruCasaAction(ActionEvent evt) {
    }

    /**
     * Clicking the submenu label opens the same register view as the Vizualizare registru item.
     */
    private void onRegistruCasaClick(MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogRaportOperatiuni jdo = new JDialogRaportOperatiuni(MainJFrame.this, true);
        jdo.setVisible(true);
        setCursor(null);
    }

    private void openConfigCoduri(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogConfigurare jdc = new JDialogConfigurare(MainJFrame.this,
            13, 4);
        jdc.setVisible(true);
        setCursor(null);
    }

    private void openAvizStorno(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogFacturaNormala jdf = new JDialogFacturaNormala(
            MainJFrame.this, true, 'y');

        jdf.setVisible(true);
        setCursor(null);
    }

    private void openFacturaStornoFurnizor(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogFacturaAchizitie jdfa = new JDialogFacturaAchizitie(
            this, null, null, 's');
        jdfa.setVisible(true);

        setCursor(null);
    }

    private void openModificareDocFurnizori(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogAnulareEditareStergereAchizitii gA = new JDialogAnulareEditareStergereAchizitii(
            MainJFrame.this, true);
        gA.setVisible(true);

        setCursor(null);
    }

    /**
     * Checks only isDreptEditare, while the Operatiuni pane's link requires isDreptEmitere as
     * well.
     */
    private void onModificareDocClick(MouseEvent evt) {
        if (!Common.getLoggedUser().isDreptEditare()) {
            return;
        }
        
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogAnulareEditareStergereTabs gEmited = new JDialogAnulareEditareStergereTabs(
                MainJFrame.this, true, 0);
        gEmited.setVisible(true);

        setCursor(null);
    }

    /**
     * The same series rule as the Incasari pane's receipt link: a client is stopped, a server is
     * offered the 'c' series, and the receipt opens only if the series exists afterwards.
     */
    private void onChitanta(ActionEvent evt) {
        if (!Common.isSerieDefinita('c')) {
            if (Common.isClient()) {
                Messages.showWarning(MainJFrame.this,
                    "Trebuie sa definiti o serie pentru chitante pe server inainte de a le emite!",
                    "Atentie");
                return;
            } else {
                int option = Messages
                    .askYesNo(MainJFrame.this,
                        "Trebuie sa definiti o serie pentru chitante inainte de a le emite. \n"
                        + "Doriti sa definiti una acum?",
                        "Atentie ");
                if (option == JOptionPane.YES_OPTION) {
                    JDialogConfigurare jd_conf = new JDialogConfigurare(
                        MainJFrame.this, true, 1, 'c');
                }
            }
        }

        if (Common.isSerieDefinita('c')) {
            setCursor(Cursor
                .getPredefinedCursor(Cursor.WAIT_CURSOR));

            JDialogChitanta jdc = new JDialogChitanta(MainJFrame.this,
                true);
            jdc.setVisible(true);
            setCursor(null);
        }
    }

    private void openRaportPlati(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportIncasariPlati jdrp = new JDialogRaportIncasariPlati(
            this, true, 2);
        jdrp.setVisible(true);

        setCursor(null);
    }

    private void openPlataFactura(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogPlatiPaginare jdp = new JDialogPlatiPaginare(this);
        jdp.setVisible(true);

        setCursor(null);
    }

    private void openModificarePret(ActionEvent evt) {
        JDialogModificarePret jdm = new JDialogModificarePret(MainJFrame.this);
        jdm.setVisible(true);
    }

    /**
     * Same as the pane's inventory link: the dialog is shown only when isPending is true.
     */
    private void openInventar(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JDialogInventar jdi = new JDialogInventar(MainJFrame.this, true, false, false);
        if (jdi.isPending()) {
            jdi.setVisible(true);
        }
        setCursor(null);
    }

    private void openAlteDocumente(ActionEvent evt) {

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        JDialogRaportTabs jdrt = new JDialogRaportTabs(MainJFrame.this,
            8);
        jdrt.setVisible(true);

        setCursor(null);
    }

    /**
     * A predare-primire document needs a series for 'v'; the re-check after the prompt gates the
     * dialog.
     */
    private void onProcesVerbal(ActionEvent evt) {
        if (!Common.isSerieDefinita('v')) {
            int option = Messages
                .askYesNo(MainJFrame.this,
                    "Trebuie sa definiti o serie pentru Procesele Verbale Predare Primire inainte de a le emite. \n"
                    + "Doriti sa definiti una acum?",
                    "Atentie ");
            if (option == JOptionPane.YES_OPTION) {
                JDialogConfigurare jd_conf = new JDialogConfigurare(
                    MainJFrame.this, true, 1, 'v');
            }

        }
        if (Common.isSerieDefinita('v')) {
            setCursor(Cursor
                .getPredefinedCursor(Cursor.WAIT_CURSOR));

            JDialogTransferObiecteInventar jdProces = new JDialogTransferObiecteInventar(
                MainJFrame.this);
            jdProces.setVisible(true);
            setCursor(null);
        }
    }

    /**
     * Ends or keeps the test session. No keeps the "_FIRMATEST_" key and the test report folders,
     * hides the licence-order menu and closes the connection. Yes closes the connection before
     * switching the key to "__default__", hides the testat menu, and with no companies runs the
     * same first-run setup as windowOpened: updates, tips and configuration.
     */
    public void finishTesting() {

        int option;
        option = Messages
            .askYesNo(null,
                "Momentan folositi o baza de date de test.\nDoriti sa incepeti folosirea programului cu date reale? ",
                "Atentie ");
        if (option != JOptionPane.YES_OPTION) {
            DBAccess.setFirmakey("_FIRMATEST_");
            Common.invoiceReportsDir = "./userdata/reports/facturi/";
            Common.avizReportsDir = "./userdata/reports/avize/";
            Common.proformaReportsDir = "./userdata/reports/proforme/";
            Common.receiptReportsDir = "./userdata/reports/chitante/";
            Common.transferReportsDir = "./userdata/reports/bontransfer/";
            Common.consumptionReportsDir = "./userdata/reports/bonconsum/";
            Common.nirReportsDir = "./userdata/reports/nir/";

            comandaLicentaMenu.setVisible(false);

            try {
                DBConnection.getConnection().close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                DBConnection.getConnection().close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            String firmaKey = "__default__";
            DBAccess.setFirmakey(firmaKey);

            testatMenu.setVisible(false);
            if (firme.size() == 0) {
                Updates.apply();
                JDialogTips jdt = new JDialogTips(MainJFrame.this, -1);
                jdt.setVisible(true);
                JDialogConfigurare jd_conf = new JDialogConfigurare(
                    MainJFrame.this, 1);
                jd_conf.setVisible(true);
            }
        }
    }

    /**
     * Shows or hides the fiscal-printer menu together with its report item, so the two always
     * match.
     */
    public void setBonFiscalVisible(boolean visible) {
        bonFiscalMenu.setVisible(visible);
        raportBonuriItem.setVisible(visible);
    }

    /**
     * Disposes the frame, then exits the process when no XML-RPC server is registered. Since
     * System.exit does not return, Server.stop runs only when a server exists. Any failure is
     * printed.
     */
    @Override
    public void dispose() {
        try {
            super.dispose();
            if (Common.xmlRpcServer == null) {
                System.exit(0);
            }
            Server.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the boxes panel without rebuilding its HTML.
     */
    public void showMainPanel() {
        mainPanel.setVisible(true);
    }

    /**
     * Returns the startup listener registered in the constructor.
     */
    public WindowListener getMainWindowListener() {
        return windowListener;
    }

    /**
     * Leaving a pane restores any highlighted link, then repaints mainPanel so the restored class
     * is drawn.
     */
    class MouseExitedHyperlink extends MouseAdapter {

        @Override
        public void mouseExited(MouseEvent e) {
            clearHyperlinkHighlight();
            mainPanel.repaint();
        }

    }

    class MouseMotionHyperlink implements MouseMotionListener {

        @Override
        public void mouseDragged(MouseEvent e) {
        }

        /**
         * Maps the pointer to a document offset with viewToModel; a negative value means no text
         * position, and nothing changes. The character element at that offset carries an
         * HTML.Tag.A attribute set when it lies inside an anchor. In that case it is highlighted;
         * otherwise any current highlight is cleared.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            // Only JEditorPane sources are handled, because the cast below needs the pane's
            // HTMLDocument.
            if (!(e.getSource() instanceof JEditorPane)) {
                return;
            }

            JEditorPane editor = (JEditorPane) e.getSource();

            // Get the current position in the text
            final Point pt = new Point(e.getX(), e.getY());
            int pos = editor.viewToModel(pt);
            if (pos >= 0) {
                // Get the element under the mouse
                final HTMLDocument hdoc = (HTMLDocument) editor.getDocument();
                final Element elem = hdoc.getCharacterElement(pos);
                if (elem != null) {
                    // Check the element is a link
                    AttributeSet attributes = elem.getAttributes();

                    AttributeSet anchor = (AttributeSet) attributes.getAttribute(HTML.Tag.A);

                    if (anchor != null) {
                        highlightHyperlink(hdoc, elem, HIGHLIGHTED_STYLE);
                    } else {
                        clearHyperlinkHighlight();
                    }

                    // Repaints after every move so a class change is visible at once, even when
                    // the move only cleared the highlight.
                    mainPanel.repaint();
                }
            }
        }
    }

    /**
     * Restores first and nulls afterwards: applyHyperlinkStyle only acts while hoveredElement is
     * non-null, so reversing the order would skip the restore. When nothing is highlighted the
     * call changes nothing.
     */
    private void clearHyperlinkHighlight() {
        applyHyperlinkStyle(hoveredDocument, hoveredElement, null);
        hoveredElement = null;
        hoveredDocument = null;
    }

    /**
     * Re-highlighting the same element is skipped. Otherwise oldClass would be overwritten with
     * "HighlightedHyperlink", and the later restore would leave the link highlighted.
     */
    private void highlightHyperlink(HTMLDocument doc, Element hyperlinkElement, String styleName) {
        if (hyperlinkElement != hoveredElement) {
            clearHyperlinkHighlight();
            hoveredElement = hyperlinkElement;
            hoveredDocument = doc;

            applyHyperlinkStyle(doc, hyperlinkElement, styleName);
        }
    }

    /**
     * Acts only while hoveredElement is set; highlightHyperlink sets it before calling. With a
     * style name, the anchor's current class is saved under "oldClass" and replaced with the
     * highlight class. With null, the saved class is written back. The anchor attribute set is
     * changed in place.
     */
    private void applyHyperlinkStyle(HTMLDocument doc, Element el, String styleName) {
        if (hoveredElement != null) {
            // Check the element is a link
            AttributeSet attributes = el.getAttributes();

            AttributeSet anchor = (AttributeSet) attributes.getAttribute(HTML.Tag.A);
            // Check the attribute is the implementation we are looking for
            if (anchor != null && anchor instanceof MutableAttributeSet) {
                MutableAttributeSet aTag = (MutableAttributeSet) anchor;
                if (styleName != null) {
                    aTag.addAttribute("oldClass", anchor.getAttribute(HTML.Attribute.CLASS).toString());
                    aTag.addAttribute(HTML.Attribute.CLASS, "HighlightedHyperlink");
                } else {
                    aTag.addAttribute(HTML.Attribute.CLASS, anchor.getAttribute("oldClass").toString());
                }
            }

            int start = el.getStartOffset();
            int end = el.getEndOffset();

            // Re-applies the element's attributes over its own range with replace false, which
            // merges them; the document then fires a change, so the view re-renders with the new
            // class.
            doc.setCharacterAttributes(start, end - start, attributes, false);
        }
    }

    /**
     * Shows or hides the three offer slots and the notice together. The toggle button itself stays
     * visible, and its icon and tool tip switch between collapse and expand.
     */
    public void showOffers(boolean show) {

        footerImage1.setVisible(show);
        footerImage2.setVisible(show);
        footerImage3.setVisible(show);
        adNoticeLabel.setVisible(show);

        if (show) {
            toggleOffersButton.setIcon(new ImageIcon("./images/buttons/collapse.png"));
            toggleOffersButton.setToolTipText("Ascunde ofertele");
        } else {
            toggleOffersButton.setIcon(new ImageIcon("./images/buttons/expand.png"));
            toggleOffersButton.setToolTipText("Afiseaza ofertele");
        }
    }

    /**
     * Resets the link, plain and default fragments, then copies defaultCss into the rights-based
     * fragments. noRightsCss and headingSizeCss are not touched.
     */
    public void resetStyles() {
        linkCss = "font-family:Verdana;text-decoration:none;color:#0057da;";
        plainLinkCss = "font-family:Verdana;text-decoration:none;color:black;";
        defaultCss = "font-family:Verdana;text-decoration:none;color:black;";
        emitereCss = defaultCss;
        editareCss = defaultCss;
        adminCss = defaultCss;
        clientCss = defaultCss;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // Builds and shows the frame on the event thread, giving it the company list from
        // Firma.getFirmeList.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new MainJFrame(Firma.getFirmeList()).setVisible(true);

            }
        });
    }

}
