package norsatro;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import norsatro.db.DBAccess;
import norsatro.db.DBConnection;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.BonECR;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Factura;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Limba;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneException;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.db.beans.Proforma;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.StocException;
import norsatro.db.beans.TipPlataIncasare;
import norsatro.db.beans.TipPlataIncasareException;
import norsatro.db.beans.User;
import norsatro.frames.JDialogClientConfig;
import norsatro.frames.MainJFrame;
import norsatro.swingutils.SBProgressMonitor;
import norsatro.systray.SysTray;
import norsatro.utils.Ajutor;
import norsatro.utils.SBDateFirma;
import norsatro.utils.SBUtils;
import norsatro.utils.Utils;
import norsatro.xmlrpc.Client;
import norsatro.xmlrpc.Handlers;
import org.apache.xmlrpc.webserver.ServletWebServer;

/** Shared state and helpers of the program: formats, settings, the active company and its lookups. */
public class Common {

    // ---------------------------------------------------------------- settings file and logging (first: the other fields read them)

    /** Application settings file (not per company), SBConstants.propertiesFilePath. */
    public static Properties properties = loadProperties();

    /**
     * A missing file gives empty settings and a read error is only printed, so every getProperty
     * default below applies.
     */
    private static Properties loadProperties() {
        Properties p = new Properties();
        File f = new File(SBConstants.propertiesFilePath);
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    /**
     * Writes the whole settings object over the file. Synchronized, so saves from two threads do
     * not write the file at once.
     */
    public static synchronized void saveProperties() {
        try (OutputStream out = new FileOutputStream(SBConstants.propertiesFilePath)) {
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Logger logger = Logger.getLogger("norsatro");
    /**
     * Off unless the property is exactly "true".
     */
    public static boolean logQuery = "true".equals(properties.getProperty(Config.LOG_QUERY, "false"));
    /**
     * On when the property is absent; any value other than "true" turns it off.
     */
    public static boolean logInsertUpdate = "true".equals(properties.getProperty(Config.LOG_INSERT_UPDATE, "true"));

    // ---------------------------------------------------------------- formatting, dates, text

    /** Storage date text of the DB columns (data, data_emiterii, data_incasare...). */
    public static SimpleDateFormat isoDateFormat = SBConstants.isoDateFormat;
    /** Storage date-time text (jurnal, data_expedierii, drafts). */
    public static SimpleDateFormat isoDateTimeFormat = SBConstants.isoDateTimeFormat;
    /** Display date of the UI, reports and Excel; the same text strftime('%d/%m/%Y') gives. */
    public static SimpleDateFormat dateFormat = SBConstants.dateFormat;
    public static SimpleDateFormat timeFormat = SBConstants.timeFormat;
    public static SimpleDateFormat dateTimeFormat = SBConstants.dateTimeFormat;
    public static DecimalFormat decimalFormat = SBConstants.decimalFormat;

    /** Escapes "&" for JasperReports styled text; style markup (&lt; &gt;) is left as it is. */
    public static String escapeAmpersand(String s) {
        return s == null ? null : s.replace("&", "&amp;");
    }

    /** Rounded to decimals places, "." separator, no grouping (parsed back with Double.parseDouble). */
    public static String formatNumber(double value, int decimals) {
        // BigDecimal.valueOf goes through Double.toString, so 2.675 with 2 decimals rounds to
        // "2.68"; 1234.5 with 0 decimals gives "1235".
        return BigDecimal.valueOf(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Makes a text safe as (part of) a file name. */
    public static String sanitizeFileName(String s) {
        // Each of \ / : * ? " < > | CR LF TAB becomes "_". Null gives "", never null.
        return s == null ? "" : s.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
    }

    public static String capitalize(String s) {
        return s == null || s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /** Lower-case extension of the file, or null when it has none. */
    public static String getFileExtension(File f) {
        String name = f.getName();
        int i = name.lastIndexOf('.');
        // A leading dot (".profile") or a trailing one ("a.") counts as no extension; "a.tar.GZ"
        // gives "gz".
        return i > 0 && i < name.length() - 1 ? name.substring(i + 1).toLowerCase() : null;
    }

    /** Puts nr into the 'n' places of a series template, zero-padded: ("nnnn",1) gives "0001", ("A-nn",7) "A-07". */
    public static String padWithZeros(String sablon, int nr) {
        String digits = String.valueOf(nr);
        StringBuilder sb = new StringBuilder(sablon);
        // d walks the digits from the right, and first ends as the left-most 'n'. Every lower-case
        // 'n' in the template is a digit place, even one inside a prefix.
        int d = digits.length() - 1, first = -1;
        for (int i = sb.length() - 1; i >= 0; i--) {
            if (sb.charAt(i) == 'n') {
                sb.setCharAt(i, d >= 0 ? digits.charAt(d--) : '0');
                first = i;
            }
        }
        // A template with no 'n' gives the bare number. When the number is longer than the places,
        // the extra leading digits go in front of the first 'n': ("nn",123) gives "123".
        if (first < 0) return digits;
        // a number longer than the template keeps all its digits
        return d >= 0 ? sb.insert(first, digits.substring(0, d + 1)).toString() : sb.toString();
    }

    /** Parses a DB (ISO) date; null when the text is empty or not a date. */
    public static Date parseDate(String s) {
        try {
            // Null gives null without parsing; "" fails the parse and also gives null.
            return s == null ? null : isoDateFormat.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Index 0 is "" so a zero digit adds nothing.
     */
    private static final String[] UNITATI = {"", "unu", "doi", "trei", "patru", "cinci", "sase", "sapte", "opt", "noua"};
    private static final String[] ZECI = {"", "zece", "douazeci", "treizeci", "patruzeci", "cincizeci", "saizeci", "saptezeci", "optzeci", "nouazeci"};
    private static final String[] SPRE = {"zece", "unsprezece", "doisprezece", "treisprezece", "paisprezece", "cincisprezece",
        "saisprezece", "saptesprezece", "optsprezece", "nouasprezece"};

    /** 1..999 in words; feminine gives "una", "doua", "douasprezece". */
    private static String sub1000(int n, boolean feminine) {
        StringBuilder sb = new StringBuilder();
        // s is the hundreds digit and r the last two digits; n must be 1..999.
        int s = n / 100, r = n % 100;
        if (s == 1) sb.append("o suta");
        else if (s == 2) sb.append("doua sute");
        else if (s > 2) sb.append(UNITATI[s]).append(" sute");
        // Example: 215 gives "doua sute cincisprezece".
        if (r > 0 && sb.length() > 0) sb.append(' ');
        // 11..19 have words of their own; the feminine form only changes 12.
        if (r >= 10 && r < 20) sb.append(r == 12 && feminine ? "douasprezece" : SPRE[r - 10]);
        else if (r >= 20) {
            sb.append(ZECI[r / 10]);
            int u = r % 10;
            // The feminine form counts thousands and the larger scales: 21 000 reads "douazeci si
            // una de mii", while 21 on its own reads "douazeci si unu".
            if (u > 0) sb.append(" si ").append(u == 1 && feminine ? "una" : u == 2 && feminine ? "doua" : UNITATI[u]);
        } else if (r > 0) sb.append(r == 1 && feminine ? "una" : r == 2 && feminine ? "doua" : UNITATI[r]);
        return sb.toString();
    }

    /** "de" goes between a number and its noun from 20 up, unless the last two digits are 1..19. */
    private static String withNoun(long n, String words, String singular, String plural) {
        // A count of one drops the number: 1 gives "un leu", 1000 gives "o mie". Zero reads "zero
        // lei".
        if (n == 1) return singular;
        if (n == 0) return words + " " + plural;
        long r = n % 100;
        // Examples: 19 lei, 20 de lei, 101 lei, 120 de lei, 100 de lei.
        return words + ((r == 0 || r >= 20) ? " de " : " ") + plural;
    }

    private static String numberWords(long n) {
        if (n == 0) return "zero";
        // Row k holds the singular and plural noun of 1000^k. Row 0 is unused, since units take no
        // noun.
        String[][] scale = {{"", ""}, {"o mie", "mii"}, {"un milion", "milioane"}, {"un miliard", "miliarde"}};
        StringBuilder sb = new StringBuilder();
        long div = 1000000000L;
        // Three digits per scale, from billions down. Digits above the billions are dropped by "%
        // 1000", so n must stay below 10^12.
        for (int k = 3; k >= 0; k--, div /= 1000) {
            int g = (int) ((n / div) % 1000);
            if (g == 0) continue;
            if (sb.length() > 0) sb.append(' ');
            // Units use the masculine forms and scales the feminine: 2021 gives "doua mii douazeci
            // si unu".
            if (k == 0) sb.append(sub1000(g, false));
            else sb.append(withNoun(g, sub1000(g, true), scale[k][0], scale[k][1]));
        }
        return sb.toString();
    }

    /** Amount in Romanian words, for the "suma in litere" of receipts and cash orders. */
    public static String amountToWords(double amount, String currency) {
        String[] u;
        if ("RON".equalsIgnoreCase(currency) || "LEI".equalsIgnoreCase(currency)) u = new String[]{"un leu", "lei", "un ban", "bani"};
        else if ("EUR".equalsIgnoreCase(currency)) u = new String[]{"un euro", "euro", "un eurocent", "eurocenti"};
        else if ("USD".equalsIgnoreCase(currency)) u = new String[]{"un dolar", "dolari", "un cent", "centi"};
        else u = new String[]{"unu " + currency, currency, "o sutime", "sutimi"};
        // Rounded to whole cents before splitting: 12.345 becomes 1235 cents, read as "doisprezece
        // lei si treizeci si cinci de bani".
        long cents = BigDecimal.valueOf(Math.abs(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).longValue();
        long whole = cents / 100, frac = cents % 100;
        // The sign comes from the amount and the words from its absolute value. Zero cents add no
        // second part.
        String s = (amount < 0 ? "minus " : "") + withNoun(whole, numberWords(whole), u[0], u[1]);
        if (frac > 0) s += " si " + withNoun(frac, numberWords(frac), u[2], u[3]);
        return s;
    }

    // ---------------------------------------------------------------- SQL quoting and generic SQL

    /** SQL string literal: 'O''Neil'; null gives NULL. */
    public static String quoteSql(String s) {
        // Doubling the single quote is the SQL escape. The result already carries its quotes, so
        // it goes into the SQL text as it is.
        return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
    }

    /** Quoted LIKE pattern '%text%'. */
    public static String likePattern(String s) {
        // A % or _ inside s keeps its LIKE meaning.
        return quoteSql("%" + (s == null ? "" : s) + "%");
    }

    /** Id of the row just inserted on the current connection; call right after the insert. */
    public static int getLastInsertId() {
        // last_insert_rowid is kept per SQLite connection, so the insert must have run on the
        // connection DBAccess uses here, with no other insert in between.
        return DBAccess.queryInt("select last_insert_rowid()", null);
    }

    /** Runs the SELECT and returns its first row as column -> value, or null when there is none. */
    public static Map<String, String> fetchClientFromOnrc(String sql) {
        try {
            ResultSet rs = DBAccess.queryRows(sql);
            // Column labels are the keys, and SQL NULLs stay null here, unlike fetchRow.
            if (rs == null || !rs.next()) return null;
            Map<String, String> m = new HashMap<String, String>();
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                m.put(md.getColumnLabel(i), rs.getString(i));
            }
            rs.close();
            return m;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Copies a result set into a table model; the column names are the SQL labels. */
    public static TableModel toTableModel(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        Vector<String> cols = new Vector<String>();
        for (int i = 1; i <= md.getColumnCount(); i++) cols.add(md.getColumnLabel(i));
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        // Reads every row into memory and closes the result set, which cannot be read again
        // afterwards.
        while (rs.next()) {
            Vector<Object> row = new Vector<Object>();
            for (int i = 1; i <= cols.size(); i++) row.add(rs.getObject(i));
            rows.add(row);
        }
        rs.close();
        return new DefaultTableModel(rows, cols);
    }

    // ---------------------------------------------------------------- config, properties, flags

    private static String flag(String name) {
        // A new Config per call, so each flag reads the active company's current value.
        return new Config().getValue(name);
    }

    /** Drafts (document_draft) are kept; property "draft_activ", on unless set to "false". */
    public static boolean isDraftActiv() {
        // Only the exact text "false" turns drafts off.
        return !"false".equals(properties.getProperty("draft_activ", "true"));
    }

    public static boolean isAutoSavePdf() {
        return "true".equals(flag("auto_save_pdf"));
    }

    /** Cash-register tax group of a VAT rate (config key "ecr_tva_" + id); null when not set. */
    public static Integer getTaxGroupEcr(int tvaId) {
        try {
            ResultSet rs = DBAccess.queryRowsWithParams("select value from config where key = ?", new Object[]{"ecr_tva_" + tvaId});
            // A missing row, a non-numeric value or any database error all give null.
            Integer g = rs != null && rs.next() ? Integer.valueOf(rs.getString(1).trim()) : null;
            if (rs != null) rs.close();
            return g;
        } catch (Exception e) {
            return null;
        }
    }

    /** A fiscal cash register type is configured (config "ecr" other than 0). */
    public static boolean isECRSetup() {
        String ecr = flag("ecr");
        // Blank and "0" both mean no cash register.
        return ecr != null && !"".equals(ecr.trim()) && !"0".equals(ecr.trim());
    }

    /** Page size of the paged tables (flags.rez_pagina of the newest row); 0 when not set. */
    public static int getRezPerPagina() {
        // Reads the newest flags row; setRezPePagina writes that same row.
        return DBAccess.queryInt("select rez_pagina from flags order by rowid desc limit 1", null);
    }

    public static void setRezPePagina(int rez) {
        try {
            // Only the newest row is changed; with no flags row nothing is written.
            DBAccess.fetchUidWithParams("update flags set rez_pagina = ? where rowid = (select rowid from flags order by rowid desc limit 1)",
                    new Object[]{rez});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** The company uses at most one currency, so IBAN lines need no currency tag. */
    public static boolean isSingleCurrency() {
        // No currency in use also counts as a single currency.
        return DBAccess.queryInt("select count(distinct simbol) from monede where folosit = 'y'", null) <= 1;
    }

    /** 'y' when reverse-charge VAT (taxare inversa) is enabled, else 'n'. */
    public static char isReverseChargeTvaUsed() {
        return "true".equals(flag(Config.USE_TAXARE_INVERSA)) ? 'y' : 'n';
    }

    public static boolean isStornoPePozitii() {
        return "pozitii".equals(flag("tip_stornare"));
    }

    public static String getInsertArticoleSetting() {
        return flag("insert_articole");
    }

    public static boolean helpFileExists() {
        return new File(Ajutor.localHelpScrDir + "index.htm").exists();
    }

    public static boolean isUnixLike = SBConstants.isUnixLike;

    /** 1 shows, 0 hides the "Nou" menu; other values keep the default. Set by the update check. */
    public static int nouMenuMode = -1;

    /** Drafts with at most this many distinct items are deleted without the size warning. */
    public static int backupDays = 5;

    /** Draft deletion is allowed. */
    public static boolean enabled = true;

    /** Full (stock) mode: the stock editions, versiune above 3; the invoicing editions use the simplified mode. */
    public static boolean isModComplet() {
        try {
            // The default edition "4" is full mode; a non-numeric edition is simplified mode.
            return Integer.parseInt(getVersiune()) > 3;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Asks once per company whether product codes and bar codes are used. */
    public static void promptCodeConfiguration() {
        Config config = new Config();
        // The done flag is written last, so an interruption before it asks both questions again
        // next time.
        if ("true".equals(config.getValue("is_cod_configurat"))) return;
        int cod = Messages.askYesNo(getMainFrame(), "Doriti sa folositi coduri de produs pentru articole?", "Configurare coduri");
        int bare = Messages.askYesNo(getMainFrame(), "Doriti sa folositi coduri de bare pentru articole?", "Configurare coduri");
        // 0 is taken as the yes answer. Both questions are always asked, whatever the first
        // answer.
        config.setValue("cod_produs", cod == 0 ? "true" : "false");
        config.setValue("cod_bare", bare == 0 ? "true" : "false");
        config.setValue("is_cod_configurat", "true");
    }

    // ---------------------------------------------------------------- UI helpers, colours, messages

    public static MainJFrame mainFrame;

    public static MainJFrame getMainFrame() {
        return mainFrame;
    }

    public static Color pinkBackground = new Color(255, 225, 225);
    public static Color greenColor = new Color(0, 153, 0);
    public static Color darkGreenColor = new Color(0, 100, 0);
    public static Color greyBlueColor = new Color(231, 237, 249);

    public static final String MSG_SUCCESS_TITLE = "Salvare reusita";
    public static final String MSG_FEMININE_PREFIX = "a fost";
    public static final String MSG_FEMININE_SUFFIX = " salvata cu succes!";
    public static final String MSG_MASCULINE_PREFIX = "a fost";
    public static final String MSG_MASCULINE_SUFFIX = " salvat cu succes!";
    public static final String MSG_DOCUMENT_SUBJECT = "Documentul a fost";
    public static final String MSG_REPORT_SUFFIX = " salvat cu succes:";

    /** Empties the text fields of the panel and of its sub-panels; pickers and combos keep their values. */
    public static void clearPanel(JPanel panel) {
        clearContainer(panel, null);
    }

    public static void clearPanelExcept(JPanel panel, ArrayList<Component> keep) {
        clearContainer(panel, keep);
    }

    private static void clearContainer(Container c, Collection<Component> keep) {
        for (Component comp : c.getComponents()) {
            // A kept component is skipped whole, so a kept panel keeps the text of all its
            // children.
            if (keep != null && keep.contains(comp)) continue;
            if (comp instanceof JTextComponent) {
                ((JTextComponent) comp).setText("");
            } else if (comp instanceof JPanel || comp instanceof JScrollPane || comp instanceof JViewport
                    || comp instanceof JTabbedPane || comp instanceof JSplitPane) {
                // Only these container types are entered; text fields inside any other container
                // are left as they are.
                clearContainer((Container) comp, keep);
            }
        }
    }

    public static void setPanelEnabled(JPanel panel, boolean on) {
        panel.setEnabled(on);
        for (Component comp : panel.getComponents()) {
            // Only nested JPanels are walked. Any other container is switched as one component,
            // without its children.
            if (comp instanceof JPanel) setPanelEnabled((JPanel) comp, on);
            else comp.setEnabled(on);
        }
    }

    public static void installSelectAllOnFocus(final JTextField field) {
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selected after the focus event has been handled, so a caret placed by the same
                // mouse click does not undo the selection.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        field.selectAll();
                    }
                });
            }
        });
    }

    /** Tab / Shift-Tab move the focus instead of inserting a tab. */
    public static void enableTabNavigation(JTextComponent c) {
        // null makes the component inherit the keys of its focus cycle root (Tab, Shift-Tab). A
        // text area's own keys would otherwise let Tab insert a tab character.
        c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        c.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    }

    public static void configureTextArea(JTextArea area) {
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        enableTabNavigation(area);
    }

    public static void configureTextField(JTextField field) {
        installSelectAllOnFocus(field);
    }

    /** Accepts only a (signed) decimal number and aligns it to the right. */
    public static void setupNumericField(JTextField field) {
        field.setHorizontalAlignment(JTextField.RIGHT);
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                // Inserts go through replace, so typing and pasting are checked by the same
                // pattern.
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                String old = fb.getDocument().getText(0, fb.getDocument().getLength());
                // The whole text after the change is checked, not just the inserted part. A null
                // text is a plain removal.
                String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
                // Partly typed numbers pass ("", "-", "1.", "1,5", "2e-"), so the text can be
                // incomplete and must be parsed by its reader. Both "." and "," are accepted as
                // separator.
                if (result.matches("-?[0-9]*([.,][0-9]*)?([eE]-?[0-9]*)?")) {
                    super.replace(fb, offset, length, text, attrs);
                } else {
                    // A refused change leaves the text as it was.
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        });
    }

    /** Standard minimum size of the large dialogs, never above the screen. */
    public static void setMinimumSize(Window w) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // 800 x 400, or less on a smaller screen.
        w.setMinimumSize(new Dimension(Math.min(800, screen.width), Math.min(400, screen.height)));
    }

    /** Shows the component's tooltip at once, as Ctrl+F1 (the ToolTipManager "post tip" key) does. */
    public static void postTooltip(JComponent c) {
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_MASK,
                KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
    }

    /** Applies the resize mode and sizes each column to its header and cells. */
    public static void autoResizeColumns(JTable table, int autoResizeMode) {
        table.setAutoResizeMode(autoResizeMode);
        for (int c = 0; c < table.getColumnCount(); c++) {
            TableColumn col = table.getColumnModel().getColumn(c);
            TableCellRenderer hr = col.getHeaderRenderer() != null ? col.getHeaderRenderer() : table.getTableHeader().getDefaultRenderer();
            int width = hr.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
            // Only the first 200 rows are measured, to keep large tables fast; wider cells further
            // down are clipped.
            for (int r = 0; r < Math.min(table.getRowCount(), 200); r++) {
                Component comp = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                width = Math.max(width, comp.getPreferredSize().width);
            }
            // 10 pixels of margin over the widest measured content.
            col.setPreferredWidth(width + table.getIntercellSpacing().width + 10);
        }
    }

    // ---------------------------------------------------------------- paths, dirs, files, backup

    public static String imagesPath = SBConstants.imagesPath;
    /** Database of the "__default__" key (no company chosen yet). */
    public static String dbFilePath = getFirmaDbPath(DBConnection.DEFAULT_FIRMA);
    /** Database of the demo company "_FIRMATEST_". */
    public static String testDbPath = getFirmaDbPath(SBConstants.testCompanyMarker);
    /** Database of the company being created, "_FIRMATEMP_". */
    public static String pendingText = getFirmaDbPath(SBConstants.tempCompanyMarker);

    /** Folders of the active company, set by setFirmaPaths (DBAccess.setFirmakey calls it). */
    public static String userDataDir, logosDir, backgroundsDir, stampsDir;
    public static String invoiceReportsDir, proformaReportsDir, avizReportsDir, receiptReportsDir, nirReportsDir,
            transferReportsDir, consumptionReportsDir, priceChangeReportDir, inventoryReportPath, handoverReportPath;

    static {
        // Runs at class load, after the path fields above it, for the key DBAccess holds at that
        // time.
        setFirmaPaths(DBAccess.getFirmakey());
    }

    /** Data folder of a company key, with a trailing "/". */
    private static String getFirmaDir(String firma) {
        // The demo and temporary companies live outside the companies folder; every other key is a
        // sub-folder named after it.
        if (SBConstants.testCompanyMarker.equals(firma)) return SBConstants.demoPath;
        if (SBConstants.tempCompanyMarker.equals(firma)) return "./temp/";
        return SBConstants.companiesPath + firma + "/";
    }

    public static String getFirmaDbPath(String firma) {
        return getFirmaDir(firma) + "dbfile/facturi.db";
    }

    /** Points the data and PDF folders at the given company. */
    public static void setFirmaPaths(String firma) {
        userDataDir = getFirmaDir(firma);
        logosDir = userDataDir + "logos/";
        backgroundsDir = userDataDir + "backgrounds/";
        stampsDir = userDataDir + "stamps/";
        // The demo company writes its PDFs to the user reports folder, not to a per-key folder.
        String r = SBConstants.testCompanyMarker.equals(firma) ? SBConstants.userReportsPath : SBConstants.reportsPath + firma + "/";
        invoiceReportsDir = r + "facturi/";
        proformaReportsDir = r + "proforme/";
        avizReportsDir = r + "avize/";
        receiptReportsDir = r + "chitante/";
        nirReportsDir = r + "nir/";
        transferReportsDir = r + "bontransfer/";
        consumptionReportsDir = r + "bonconsum/";
        priceChangeReportDir = r + "modificarepret/";
        inventoryReportPath = r + "inventar/";
        handoverReportPath = r + "pvpp/";
    }

    public static void copyFile(File src, File dst) throws IOException {
        // An existing target is overwritten.
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static boolean deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                // Stops at the first file it cannot delete and leaves the rest in place. A plain
                // file has no children and is simply deleted.
                if (!deleteRecursively(c)) return false;
            }
        }
        return f.delete();
    }

    private static String lastSaveKey() {
        // One timestamp per company key.
        return "data_salvare." + DBAccess.getFirmakey();
    }

    /** Records that the active company was backed up now. */
    public static void recordSave() {
        properties.setProperty(lastSaveKey(), String.valueOf(System.currentTimeMillis()));
        saveProperties();
    }

    /** Time of the last backup of the active company, or null when it was never saved. */
    public static Date getLastSave() {
        try {
            return new Date(Long.parseLong(properties.getProperty(lastSaveKey())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whole days since the last backup; a never-saved company counts from 1970 (over 14000 days). */
    public static int getNumberOfDaysSinceLastSave() {
        Date d = getLastSave();
        return (int) ((System.currentTimeMillis() - (d == null ? 0 : d.getTime())) / (24L * 3600 * 1000));
    }

    /**
     * Restores a .sbf backup into ./firme/: the archive holds the company folder (key/dbfile/...), or
     * for old backups a userdata/ tree, restored under the key the file name starts with. Returns the
     * restored company key, or null.
     */
    public static String restoreFromBackup(File sbf) {
        try {
            ZipFile zip = new ZipFile(sbf);
            boolean old = Ziper.getUserdataMarker(zip) != null;
            String firma;
            if (old) {
                String n = sbf.getName();
                // Old backups take the key from the name up to the first "_", else up to the last
                // ".": "Alfa_copie.sbf" and "Alfa.sbf" both give "Alfa".
                int i = n.indexOf('_') > 0 ? n.indexOf('_') : n.lastIndexOf('.');
                firma = i > 0 ? n.substring(0, i) : n;
            } else {
                firma = Ziper.getCompanyFolder(zip);
            }
            if (firma == null || firma.trim().isEmpty()) {
                zip.close();
                return null;
            }
            try {
                // Opens and drops the connection held for this key before its files are
                // overwritten. With no database yet, the SQLException is expected.
                DBConnection.acquireConnection("server", firma).close();
                DBConnection.releaseConnection(firma);
            } catch (SQLException e) {
                // no database yet under this key
            }
            if (old) {
                Ziper.extractUserdataAll(zip, SBConstants.companiesPath + firma);
            } else {
                // New backups already hold the key folder, so they are extracted at the companies
                // root.
                Ziper.extractAllTo(zip, SBConstants.companiesPath);
            }
            // An archive without the database gives null, though its other files stay extracted.
            if (!new File(getFirmaDbPath(firma)).exists()) return null;
            // Brings the restored database up to this program's schema before it is used.
            Updates.updateDB(firma);
            return firma;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- network client/server

    /** Network client: the databases live on the server (property "client"). */
    public static boolean isClient() {
        return "true".equals(properties.getProperty("client", "false"));
    }

    /** Every installation that is not a network client keeps the databases and serves them. */
    public static boolean isServer() {
        return !isClient();
    }

    /** The running XML-RPC server (set by Server.start), or null. */
    public static ServletWebServer xmlRpcServer;

    public static SBUtils utils;

    private static Handlers handlers() {
        return (Handlers) Client.getFactory().newInstance(Handlers.class);
    }

    /** Server date on a network client, else the local date. */
    public static Date getServerDate() {
        if (isClient()) {
            try {
                // On failure the trace is printed and the local date is used.
                return handlers().getServerDate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Date();
    }

    /** {program version, year} of the server. */
    public static String[] getServerVersion() {
        // A standalone install answers with its own version and year. On failure the array has one
        // element, so index 1 is present only on success.
        if (!isClient()) return new String[]{appVersion, SBConstants.copyrightYear};
        try {
            return handlers().getServerVersion().toArray(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{""};
        }
    }

    /**
     * Waits until the server answers: SBConstants.maxRetries attempts of SBConstants.timeoutMillis,
     * then the connection settings dialog (which exits the program on "Iesire").
     */
    public static void waitForServer() {
        while (true) {
            for (int i = 0; i < SBConstants.maxRetries; i++) {
                long t = System.currentTimeMillis();
                try {
                    // Any answer counts as reachable.
                    handlers().getServerDate();
                    return;
                } catch (Exception e) {
                    System.err.println("server: " + e.getMessage());
                }
                try {
                    // Each attempt takes at least timeoutMillis: with a 3000 ms timeout, an
                    // attempt failing after 1000 ms sleeps 2000 ms.
                    Thread.sleep(Math.max(0, SBConstants.timeoutMillis - (System.currentTimeMillis() - t)));
                } catch (InterruptedException e) {
                    // On interruption it returns without the server having answered.
                    return;
                }
            }
            // After each round of failed attempts the dialog opens, then a new round starts.
            new JDialogClientConfig(null).setVisible(true);
        }
    }

    // ---------------------------------------------------------------- updates and versions

    public static String appVersion = "3.12.5";
    /** Download address of the available update, "" when there is none. */
    public static String lastMessage = "";
    /** Version of the available update, "" when there is none. */
    public static String updateVersion = "";

    /** Edition code "1".."5" (property "versiune"): up to 3 invoicing, above 3 stock editions. */
    public static String getVersiune() {
        return properties.getProperty("versiune", "4");
    }

    /** Version without its last part, e.g. "3.12" of "3.12.5". */
    public static String getNrVersiune() {
        String[] p = appVersion.split("\\.");
        // Two-part versions are returned whole.
        return p.length > 2 ? p[0] + "." + p[1] : appVersion;
    }

    /** Last part of a three-part version ("5" of "3.12.5"), else null. */
    public static String getVersiuneMinor() {
        String[] p = appVersion.split("\\.");
        return p.length > 2 ? p[2] : null;
    }

    /** The program version changed since the last start (recorded in property "last_run_version"). */
    public static boolean isUpdateApplied() {
        String last = properties.getProperty("last_run_version");
        // Returns true once per version change, because the new version is written at once. The
        // very first start, with no recorded version, gives false.
        if (appVersion.equals(last)) return false;
        properties.setProperty("last_run_version", appVersion);
        saveProperties();
        return last != null;
    }

    /** Base address of the program's web services (property "site_url"), on this machine by default. */
    public static String siteUrl() {
        String u = properties.getProperty("site_url", "http://localhost:8081/");
        // The trailing "/" lets callers append "update/" and similar paths.
        return u.endsWith("/") ? u : u + "/";
    }

    private static boolean isNewerVersion(String v, String than) {
        String[] a = v.trim().split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Parts compare as numbers and missing parts count as 0: "3.13" is newer than
            // "3.12.5", and "3.12" is not newer than "3.12.0". A non-numeric part throws
            // NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /**
     * Asks the update service (site_url + "update/") for the newest version. The answer is in
     * properties format: version, url (the download), nou (menu mode), and per company CIF
     * status.CIF, message.CIF, key.CIF, exp.CIF (yyyy-MM-dd), params.CIF, which become the
     * companies' online status, and the footer's offers offer_image.N (address of the image,
     * fetched into ./temp/) and offer_link.N, N from 1 in the footer's order.
     */
    public static void checkForUpdates(Vector<Firma> firme) throws Exception {
        StringBuilder cifs = new StringBuilder();
        for (Firma f : firme) cifs.append(cifs.length() > 0 ? "," : "").append(f.getCif());
        // Every parameter is URL-encoded; the CIFs go as one comma-separated list.
        URL url = new URL(siteUrl() + "update/?versiune=" + URLEncoder.encode(getVersiune(), "UTF-8")
                + "&app=" + URLEncoder.encode(appVersion, "UTF-8") + "&cif=" + URLEncoder.encode(cifs.toString(), "UTF-8"));
        Properties r = new Properties();
        try {
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Both timeouts bound the check, so a silent service cannot hang the caller.
            con.setConnectTimeout(SBConstants.timeoutMillis);
            con.setReadTimeout(SBConstants.timeoutMillis);
            try (InputStream in = con.getInputStream()) {
                r.load(in);
            }
        } catch (IOException e) {
            // Only connection and read errors are wrapped. Errors in the answer itself (a bad
            // status number or expiry date) reach the caller as they are.
            throw new Exception("Verificarea versiunilor noi nu a reusit.", e);
        }
        String version = r.getProperty("version", "");
        // Only a strictly newer version is offered; otherwise both fields are emptied so an older
        // offer does not linger.
        if (!version.isEmpty() && isNewerVersion(version, appVersion)) {
            updateVersion = version;
            lastMessage = r.getProperty("url", "");
        } else {
            updateVersion = "";
            lastMessage = "";
        }
        try {
            nouMenuMode = Integer.parseInt(r.getProperty("nou", "-1").trim());
        } catch (NumberFormatException e) {
            nouMenuMode = -1;
        }
        for (Firma f : firme) {
            String status = r.getProperty("status." + f.getCif());
            // Companies the answer does not list keep their current online status.
            if (status == null) continue;
            Date exp = null;
            String e = r.getProperty("exp." + f.getCif());
            if (e != null && !e.isEmpty()) exp = isoDateFormat.parse(e);
            f.setOnlineStatus(new Firma.OnlineStatus(Integer.parseInt(status.trim()), f.getCif(),
                    r.getProperty("message." + f.getCif()), r.getProperty("key." + f.getCif()), exp,
                    "true".equals(r.getProperty("params." + f.getCif()))));
        }
        // The offers are rebuilt from scratch. Numbering must be consecutive, since the loop stops
        // at the first missing N.
        offers.clear();
        for (int i = 1; r.getProperty("offer_image." + i) != null; i++) {
            String image = r.getProperty("offer_image." + i);
            // The local name is the last path part of the image address, so two offers with the
            // same file name share one file.
            File f = new File("./temp/" + image.substring(image.lastIndexOf('/') + 1));
            f.getParentFile().mkdirs();
            try (InputStream in = new URL(image).openStream()) {
                // A failed download ends the method with the offers read so far.
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The key is the local file path; the value is the link, which may be null.
            offers.put(f.getPath(), r.getProperty("offer_link." + i));
        }
    }

    // ---------------------------------------------------------------- startup maintenance and logging

    private static long stocPassStart;

    /** Starts the startup stock pass: wait cursor and timing. */
    public static void beginStocOptimization(JFrame frame) {
        stocPassStart = System.currentTimeMillis();
        // endStocOptimization restores the cursor and logs the time since this call.
        if (frame != null) frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public static void endStocOptimization(JFrame frame) {
        if (frame != null) frame.setCursor(null);
        logger.log(Level.INFO, "stock pass done in " + (System.currentTimeMillis() - stocPassStart) + " ms");
    }

    private static void progress(SBProgressMonitor pm, int value, String note) {
        if (pm != null) {
            pm.setNote(note);
            pm.setProgress(value);
        }
    }

    /** Step 1: indexes for the stock joins (transaction, detail, lot, date) and fresh planner statistics. */
    public static void optimizeStocTranzactii(SBProgressMonitor pm) throws SQLException {
        String[] sql = {
            "CREATE INDEX IF NOT EXISTS idx_tranzactii_data ON tranzactii(data)",
            "CREATE INDEX IF NOT EXISTS idx_td_tranzactie ON tranzactii_detalii(tranzactie_id)",
            "CREATE INDEX IF NOT EXISTS idx_td_articol ON tranzactii_detalii(articol_id)",
            "CREATE INDEX IF NOT EXISTS idx_tdr_detaliu ON tranzactii_detalii_reale(tranzactie_detaliu_id)",
            "ANALYZE tranzactii", "ANALYZE tranzactii_detalii", "ANALYZE tranzactii_detalii_reale"};
        // Cancel is checked before each statement; IF NOT EXISTS makes a rerun after a cancel
        // harmless.
        for (int i = 0; i < sql.length && (pm == null || !pm.isCanceled()); i++) {
            // This step fills 0..33 of the monitor: with 7 statements the values are 0, 4, 9, 14,
            // 18, 23, 28.
            progress(pm, i * 33 / sql.length, "Optimizare tranzactii stoc");
            DBAccess.fetchUid(sql[i]);
        }
    }

    /**
     * Step 2: recomputes the saved month-end balances (stoc_articole_salvate) from the stock
     * movements up to each saved date, per article and gestiune, as the gestiune report reads them.
     */
    public static void recalculateStocSolduri(SBProgressMonitor pm) throws SQLException {
        // Network clients skip this step.
        if (isClient()) return;
        Vector<String> dates = new Vector<String>();
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT DISTINCT data FROM stoc_articole_salvate ORDER BY data", new Object[]{});
        while (rs.next()) dates.add(rs.getString(1));
        rs.close();
        // Dates are done oldest first, each in its own transaction.
        for (int i = 0; i < dates.size() && (pm == null || !pm.isCanceled()); i++) {
            // This step fills 33..66 of the monitor. The division only runs when there is at least
            // one date.
            progress(pm, 33 + i * 33 / dates.size(), "Recalculare solduri stoc " + dates.get(i));
            DBAccess.beginClientTransaction();
            try {
                // Delete and re-insert share one transaction, so a failed date keeps its old
                // balances. Dates already done stay committed, and the error stops the rest.
                DBAccess.fetchUidWithParams("DELETE FROM stoc_articole_salvate WHERE data = ?", new Object[]{dates.get(i)});
                norsatro.db.beans.StocArticoleSalvate.insertStocAt(java.sql.Date.valueOf(dates.get(i)));
                DBAccess.commitClientTransaction();
            } catch (SQLException e) {
                DBAccess.rollbackClientTransaction();
                throw e;
            }
        }
    }

    /** Step 3: warns about lots reversed beyond their quantity and about negative stock. */
    public static void verifyStocIntegritate(SBProgressMonitor pm) throws SQLException {
        progress(pm, 70, "Verificare integritate stoc");
        StringBuilder sb = new StringBuilder();
        // The 0.0001 absorbs floating-point rounding in the quantities.
        int lots = DBAccess.queryInt("SELECT count(*) FROM tranzactii_detalii_reale WHERE abs(cantitate_stornata) > abs(cantitate) + 0.0001", null);
        if (lots > 0) sb.append("Loturi stornate peste cantitatea intrata: ").append(lots).append("\n");
        // At most 20 negative rows are listed. The sum is rounded to 4 decimals before the test,
        // so rounding dust is not reported.
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT s.denumire, g.denumire AS gestiune, round(sum(s.cantitate), 4) AS stoc FROM ("
                + norsatro.db.beans.StocArticol.buildStocQuery("") + ") AS s LEFT JOIN gestiuni g ON g.gestiune_id = s.gestiune_id "
                + "GROUP BY s.articol_id, s.gestiune_id HAVING round(sum(s.cantitate), 4) < 0 LIMIT 20", new Object[]{});
        while (rs.next()) {
            sb.append(rs.getString("denumire")).append(" (").append(rs.getString("gestiune")).append("): ").append(rs.getString("stoc")).append("\n");
        }
        rs.close();
        progress(pm, 100, "");
        // Nothing is shown when both checks find nothing.
        if (sb.length() > 0) {
            Messages.showWarning(getMainFrame(), "Verificarea stocului a gasit neconcordante:\n" + sb, "Verificare stoc");
        }
    }

    /** Integrity check of the company database (the server's copy). */
    public static void runStartupChecks(MainJFrame frame) {
        if (isClient()) return;
        try {
            // quick_check returns the single row "ok" when it finds nothing; an empty result is
            // also treated as ok.
            ResultSet rs = DBAccess.queryRows("PRAGMA quick_check");
            String r = rs != null && rs.next() ? rs.getString(1) : "ok";
            if (rs != null) rs.close();
            if (!"ok".equals(r)) {
                Messages.showWarning(frame, "Baza de date a firmei are erori (" + r + ").\n"
                        + "Va recomandam sa restaurati datele dintr-o salvare recenta.", "Atentie");
            }
        } catch (Exception e) {
            // A failed check is only printed, so login goes on.
            e.printStackTrace();
        }
    }

    /** Notices shown once after login (the post-update notice). */
    public static void showStartupNotices(MainJFrame frame) {
        frame.checkFirstRunAfterUpdate();
    }

    /** Compacts the company database when over a quarter of its pages are free. */
    public static void runStartupMaintenance(MainJFrame frame) {
        if (isClient()) return;
        try {
            int free = DBAccess.queryInt("PRAGMA freelist_count", null);
            int pages = DBAccess.queryInt("PRAGMA page_count", null);
            // Compacts when more than a quarter of the pages are free: 300 free of 1000 gives 1200
            // > 1000.
            if (free > 0 && free * 4 > pages) {
                // VACUUM rewrites the whole file, which is why it runs only past that threshold.
                DBAccess.fetchUid("VACUUM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Refreshes the BNR exchange rates at login when the online rate is on (curs_online) and today's are not loaded. */
    public static void runStartupSync(MainJFrame frame) {
        try {
            if ("true".equals(new Config().getValue("curs_online"))
                    && !isoDateFormat.format(new Date()).equals(properties.getProperty("curs_data"))) {
                updateCursValutar();
            }
        } catch (Exception e) {
            System.err.println("eroare curs:" + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Part B: company, session, licence, DB lookups, document saving
    // ---------------------------------------------------------------------------------------

    private static User loggedUser = null;
    private static Encrypter encrypter = null;
    /**
     * 24 * 3600 * 1000.
     */
    private static final long ZI_MS = 86400000L;
    /** Day count returned by getNrZileLicenta for a licence whose end date has passed. */
    private static final int LICENTA_EXPIRATA = 23833;
    /** Free trial length in days, and the hard end of the trial when few documents were issued. */
    private static final int ZILE_TRIAL = 30, ZILE_TRIAL_MAXIM = 60;
    /** Documents dated further than this from the installation need a licence. */
    private static final int ZILE_DOCUMENTE_FARA_LICENTA = 45;

    /** Holds the company used as the staging area of a restore (the "_FIRMATEMP_" key). */
    public static class Session {
        public Firma firmaKey;
    }

    public static Session session = new Session();

    static {
        // The staging company's folder is two levels above its database:
        // "./temp/dbfile/facturi.db" gives the absolute "temp" folder. pendingText is set above by
        // string concatenation, so it is never null here.
        String dir = pendingText != null ? new File(pendingText).getAbsoluteFile().getParentFile().getParent() : "";
        session.firmaKey = new Firma(SBConstants.tempCompanyMarker, dir, "", "", false, 0);
    }

    /** Reversible cipher of users.parola (DES/ECB, Base64 text). */
    public static class Encrypter {
        private final SecretKeySpec key;

        Encrypter(String secret) throws Exception {
            // DES takes an 8-byte key: the first 8 bytes of the secret's MD5 digest.
            key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(secret.getBytes("UTF-8")), 8), "DES");
        }

        public String encrypt(String text) {
            if (text == null) return null;
            try {
                // A new Cipher per call, since a Cipher instance holds state between init and
                // doFinal.
                Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, key);
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes("UTF-8")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /** Text that was not produced by encrypt is returned unchanged. */
        public String decrypt(String text) {
            if (text == null) return null;
            try {
                Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, key);
                // A wrong key or a damaged text also comes back unchanged instead of failing.
                return new String(c.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }
    }

    public static Encrypter getEncrypter() {
        // Built on first use and kept afterwards.
        if (encrypter == null) {
            try {
                encrypter = new Encrypter(SBConstants.hashSecret);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return encrypter;
    }

    // ---- small query helpers (first column of the first row) ----

    private static Object dbValue(String sql, Object... params) {
        return DBAccess.queryWithHandler(sql, params, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                // First column of the first row; no row gives null.
                return rs != null && rs.next() ? rs.getObject(1) : null;
            }
        });
    }

    private static int dbInt(String sql, Object... params) {
        Object o = dbValue(sql, params);
        // Numbers are truncated (2.9 gives 2). Null or non-numeric text gives 0, so "no row" and 0
        // look the same.
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return o == null ? 0 : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String dbString(String sql, Object... params) {
        Object o = dbValue(sql, params);
        return o == null ? null : o.toString();
    }

    private static BigDecimal dbDecimal(String sql, Object... params) {
        Object o = dbValue(sql, params);
        if (o == null) return null;
        // Doubles go through valueOf, so 0.1 stays 0.1. A non-numeric text throws
        // NumberFormatException.
        return o instanceof Number ? BigDecimal.valueOf(((Number) o).doubleValue()) : new BigDecimal(o.toString().trim());
    }

    private static boolean dbExists(String sql, Object... params) {
        return dbInt(sql, params) > 0;
    }

    /** ISO date text (date or date-time) of the first column, or null. */
    private static Date dbDate(String sql, Object... params) {
        String s = dbString(sql, params);
        try {
            // Date-times are cut to their first 10 characters; shorter text gives null.
            return s == null || s.length() < 10 ? null : isoDateFormat.parse(s.substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }

    /** Table, primary key and client CIF column of a document type: f, a/z, p, c. */
    private static String[] docTable(char tip) {
        switch (tip) {
            case 'a':
            case 'z':
                return new String[]{"avize", "aviz_id", "client_cif"};
            case 'p':
                return new String[]{"proforme", "proforma_id", "client_cif"};
            case 'c':
                // Receipts keep the client CIF in cif_client; the other tables use client_cif.
                return new String[]{"incasari", "incasare_id", "cif_client"};
            // Any other letter, 'f' included, means facturi.
            default:
                return new String[]{"facturi", "factura_id", "client_cif"};
        }
    }

    private static String pkOf(String table) {
        // Any other table name gets factura_id.
        return "avize".equals(table) ? "aviz_id" : "proforme".equals(table) ? "proforma_id"
                : "incasari".equals(table) ? "incasare_id" : "tranzactii".equals(table) ? "tranzactie_id" : "factura_id";
    }

    private static void jurnal(String descriere, String document, String tipDocument) {
        // Stamped with the server date and the lock of the active company. With nobody logged in,
        // the user name is "".
        OperatiuneJurnal.insert(new OperatiuneJurnal(descriere, document, tipDocument, getServerDate(),
                getLoggedUser() != null ? getLoggedUser().getUserName() : "", DBAccess.getCurrentLock(DBAccess.getFirmakey())));
    }

    // ---------------------------------------------------------------------------------------
    // Firm, session, login, VAT-payer status
    // ---------------------------------------------------------------------------------------

    /**
     * The logged-in user. Editions without password login run as the initial administrator
     * (user 1), which is loaded the first time it is asked for.
     */
    public static User getLoggedUser() {
        // Versiuni.isBlocked is true when the edition HAS the facility (inverted name).
        if (loggedUser == null && !isClient() && !DBConnection.DEFAULT_FIRMA.equals(DBAccess.getFirmakey())
                && !Versiuni.isBlocked(Facilitate.INTRARE_IN_PROGRAM_PE_BAZA_DE_PAROLA)) {
            // Loaded once; later calls return the cached user. Not done on a network client or
            // while the default key is active.
            loggedUser = User.getUser(1);
        }
        return loggedUser;
    }

    public static boolean login(String user, String parola, boolean remembered) {
        User u = User.authenticate(user, parola);
        if (u == null) return false;
        loggedUser = u;
        try {
            // One statement sets the new user's flag and clears it for all others, so at most one
            // user is remembered.
            DBAccess.fetchUidWithParams("update users set remember = case when user_id = ? then ? else ? end",
                    new Object[]{u.getId(), remembered ? "y" : "n", "n"});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static Angajat getLoggedAngajat() {
        return getLoggedUser() == null ? null : User.getAngajat(getLoggedUser().getId());
    }

    public static int getUsersCount() {
        // Deleted users are not counted.
        return dbInt("select count(*) from users where deleted != ?", "y");
    }

    public static boolean isOneUserNoLogin() {
        return "true".equals(new Config().getValue("one_user_no_login"));
    }

    public static String getCurrentFirma() {
        return properties.getProperty("firma", DBConnection.DEFAULT_FIRMA);
    }

    /** Makes the company active and remembers it for the next start (not the test/temp ones). */
    public static void switchFirma(String firma) {
        DBAccess.setFirmakey(firma);
        // The demo and temporary companies are not remembered, so the next start does not open
        // them.
        if (!SBConstants.testCompanyMarker.equals(firma) && !SBConstants.tempCompanyMarker.equals(firma)) {
            properties.setProperty("firma", firma);
            saveProperties();
        }
        MainJFrame mf = getMainFrame();
        // The window refreshes only when it is visible; selecteazaFirma runs the full company
        // setup instead.
        if (mf != null && mf.isShowing()) mf.refreshFirma();
    }

    /** Startup selection of a company: activates it and runs the main window's company setup. */
    public static void selecteazaFirma(String firma) {
        switchFirma(firma);
        MainJFrame mf = getMainFrame();
        if (mf != null) mf.initFirma();
    }

    /** Makes sure the current company's database connection can be opened. */
    public static void initSession() {
        if (isClient()) return;
        String key = DBAccess.getFirmakey();
        try {
            Connection c = DBConnection.acquireConnection(DBAccess.serverUser, key);
            // The connection is released only in auto-commit mode, so one inside an open
            // transaction is kept.
            if (c != null && c.getAutoCommit()) DBConnection.releaseConnection(key);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Releases the connection kept for a company after it was deleted or restored. */
    public static void clearFirmaCache(Firma firma) {
        if (firma != null) DBConnection.releaseConnection(firma.getDenumire());
    }

    public static boolean isFirmaTest() {
        return SBConstants.testCompanyMarker.equals(DBAccess.getFirmakey());
    }

    public static boolean isStocMode() {
        try {
            return Integer.parseInt(getVersiune()) > 3;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int getLastConfiguratieId() {
        // 0 when there is no row.
        return dbInt("select ifnull(max(configuratie_id), 0) from date_firma");
    }

    public static int getLastFlagId() {
        return dbInt("select ifnull(max(flag_id), 0) from flags");
    }

    public static String getDenumireFirma() {
        // The date_firma row with the highest configuratie_id holds the current data. Older rows
        // stay for the documents that reference them.
        String s = dbString("select denumire from date_firma order by configuratie_id desc limit 1");
        return s == null ? "" : s;
    }

    public static String getCif() {
        String s = dbString("select cif from date_firma order by configuratie_id desc limit 1");
        return s == null ? "" : s;
    }

    public static char getPlatitorTva() {
        String s = dbString("select platitor_tva from date_firma order by configuratie_id desc limit 1");
        // Any value starting with "y" means VAT payer; missing data means not.
        return s != null && s.startsWith("y") ? 'y' : 'n';
    }

    public static boolean isPlatitorTva() {
        return getPlatitorTva() == 'y';
    }

    public static String pickByPlatitor(String ifVatPayer, String ifNotPayer) {
        return isPlatitorTva() ? ifVatPayer : ifNotPayer;
    }

    public static boolean getEraPlatitor(int configuratieId) {
        String s = dbString("select platitor_tva from date_firma where configuratie_id = ?", configuratieId);
        return s != null && s.startsWith("y");
    }

    /** The date_firma row of a configuration (null columns as ""), or null if it cannot be read. */
    public static Map<String, String> getDateFirma(int configuratieId) {
        return fetchRow("select * from date_firma where configuratie_id = ?", configuratieId);
    }

    private static Map<String, String> fetchRow(String sql, Object... params) {
        try {
            return (Map<String, String>) DBAccess.queryWithHandler(sql, params, new ResultSetHandler() {
                @Override
                public Object handle(ResultSet rs) throws SQLException {
                    if (rs == null || !rs.next()) return null;
                    Map<String, String> m = new HashMap<String, String>();
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String v = rs.getString(i);
                        // Unlike fetchClientFromOnrc, SQL NULLs become "", so get() returns null
                        // only for a label that was not selected.
                        m.put(md.getColumnLabel(i), v == null ? "" : v);
                    }
                    return m;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors give null, the same as no row.
            return null;
        }
    }

    /** configuratie_id stored on a document: 'f' facturi, 'p' proforme, 'z'/'a' avize, 'c' incasari. */
    public static int getConfiguratieIdForDocument(int docId, char tip) {
        String[] t = docTable(tip);
        // 0 when the document does not exist.
        return dbInt("select configuratie_id from " + t[0] + " where " + t[1] + " = ?", docId);
    }

    /** VAT-payer status a document row was issued under; stock documents follow the current one. */
    public static char getRowPlatitorTva(int id, String table) {
        if (!"facturi".equals(table) && !"avize".equals(table) && !"proforme".equals(table) && !"incasari".equals(table)) {
            // Other tables have no configuratie_id, so they use the current status.
            return getPlatitorTva();
        }
        String s = dbString("select d.platitor_tva from " + table + " t join date_firma d on d.configuratie_id = t.configuratie_id where t."
                + pkOf(table) + " = ?", id);
        // With no matching row, the current status applies.
        return s == null ? getPlatitorTva() : (s.startsWith("y") ? 'y' : 'n');
    }

    /** The company accounts used on new documents; always 4 entries, 0 where there is none. */
    public static int[] getIbans() {
        int[] r = new int[4];
        ResultSet rs = DBAccess.queryRowsWithParams("select iban_id from ibans where folosit = ? and deleted != ? order by iban_id limit 4",
                new Object[]{"y", "y"});
        try {
            // Up to 4 accounts in id order; unused places stay 0.
            for (int i = 0; rs != null && rs.next(); i++) r[i] = rs.getInt(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return r;
    }

    /** Accounts of a document, in groups of 4: bank, IBAN, SWIFT, currency (null when unknown). */
    public static ArrayList<String> getIbans2(Factura factura) {
        ArrayList<String> r = new ArrayList<String>();
        for (int id : new int[]{factura.getIban_id1(), factura.getIban_id2(), factura.getIban_id3(), factura.getIban_id4()}) {
            // Empty places and accounts that cannot be read are skipped. The list has 4 entries
            // per account found, the fourth always null.
            if (id <= 0) continue;
            Map<String, String> m = fetchRow("select banca, iban, swift from ibans where iban_id = ?", id);
            if (m == null) continue;
            r.add(m.get("banca"));
            r.add(m.get("iban"));
            r.add(m.get("swift"));
            r.add(null);
        }
        return r;
    }

    public static String getSBTitle() {
        String titlu = "Facturare";
        try {
            // A non-numeric edition keeps "Facturare".
            titlu = getEditionName(Integer.parseInt(getVersiune()));
        } catch (NumberFormatException e) {
        }
        if (isFirmaTest()) return titlu + " - Firma de test";
        if (DBConnection.DEFAULT_FIRMA.equals(DBAccess.getFirmakey())) return titlu;
        try {
            return titlu + " - " + getDenumireFirma();
        } catch (RuntimeException e) {
            return titlu;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Licence, trial, registry, edition, promo
    // ---------------------------------------------------------------------------------------

    /** Quoted registry key of the edition (Windows only, set by Main). */
    public static String registryKey = "";
    /** Quoted registry Run key of the trial tray autorun (Windows only, set by Main). */
    public static String cachedCif = "";
    public static boolean skipTrial = false;
    /**
     * Set as a side effect by getNrZileLicenta and getRemainingDaysNow.
     */
    public static boolean licensed = false;
    public static int runMode = 0;
    public static String okArgument = SBConstants.okArgument;
    public static SysTray sysTray = null;
    /**
     * Insertion order is the footer order; checkForUpdates rebuilds the map.
     */
    public static Map<String, String> offers = new LinkedHashMap<String, String>();
    public static Map<String, String> links = new LinkedHashMap<String, String>();
    public static String offerRef = properties != null ? properties.getProperty(Config.RCOD, "") : "";
    public static String installationSource = properties != null ? properties.getProperty("installation_source", "GS") : "GS";

    public static String getEditionName(int editie) {
        switch (editie) {
            case 1:
                return "Standard";
            case 2:
                return "Profesional";
            case 3:
                // Edition 3 has a different name on a network client.
                return isClient() ? "Client Retea" : "Profesional Plus";
            case 4:
                return "Gestiune Magazin";
            case 5:
                return "Gestiune Plus";
            default:
                return "";
        }
    }

    /** Installation time in ms; the first start records it in the program settings. */
    public static long getInstallationTime() {
        try {
            // A missing or unreadable value starts the trial now and stores that time.
            return Long.parseLong(properties.getProperty("install_time"));
        } catch (Exception e) {
            long now = System.currentTimeMillis();
            properties.setProperty("install_time", String.valueOf(now));
            saveProperties();
            return now;
        }
    }

    public static String getInstallPath() {
        return properties.getProperty("install_path");
    }

    public static String getInstallVersion() {
        return properties.getProperty("install_version");
    }

    private static int trialDaysUsed() {
        // Whole days, rounded down. A clock set before the install time gives 0.
        return (int) Math.max(0, (System.currentTimeMillis() - getInstallationTime()) / ZI_MS);
    }

    private static boolean licentaExpirata(Date exp) {
        // The expiry is parsed at midnight, so the licence holds through the whole expiry day and
        // lapses at the next midnight.
        return exp.getTime() + ZI_MS <= System.currentTimeMillis();
    }

    /** Expected activation code of a CIF, numeric edition and expiry date. */
    public static String computeKey(String cif, int versiune, Date expiry) {
        // The CIF is upper-cased and stripped of every "RO" and every space, so "ro 123" and
        // "RO123" give the same key.
        String c = cif == null ? "" : cif.toUpperCase().replace("RO", "").replace(" ", "");
        // The expiry goes in as yyyyMMdd; a null expiry leaves that part empty.
        String text = c + "|" + versiune + "|" + (expiry != null ? new SimpleDateFormat("yyyyMMdd").format(expiry) : "") + "|" + SBConstants.hashSecret;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02X", b));
            // The first 20 upper-case hex digits (80 bits) of the SHA-256 digest.
            return sb.substring(0, 20);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores an activation code and its expiry for a company key. */
    public static void saveExpiryDate(String code, String firmaKey, Date expiry) {
        // Stored per company key in the program settings, not in the company database.
        properties.setProperty("licenta." + firmaKey + ".cod", code);
        properties.setProperty("licenta." + firmaKey + ".exp", new SimpleDateFormat("yyyy-MM-dd").format(expiry));
        saveProperties();
    }

    /** Licence expiry of a company, or null when it has no licence whose code matches its CIF. */
    public static Date getExpiryDate(String firmaKey, String cif) {
        String cod = properties.getProperty("licenta." + firmaKey + ".cod");
        String exp = properties.getProperty("licenta." + firmaKey + ".exp");
        if (cod == null || exp == null) return null;
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(exp);
            // Recomputed with the current edition and CIF. A change of either makes the stored
            // code stop matching and leaves the company unlicensed.
            return computeKey(cif, Integer.parseInt(getVersiune()), d).equals(cod) ? d : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** -1 licensed, LICENTA_EXPIRATA for an expired licence, otherwise the trial days used. */
    public static int getNrZileLicenta() {
        Date exp = getExpiryDate(DBAccess.getFirmakey(), getCif());
        // Also refreshes the public licensed flag.
        licensed = exp != null && !licentaExpirata(exp);
        if (exp != null) return licensed ? -1 : LICENTA_EXPIRATA;
        return trialDaysUsed();
    }

    /** -1 when licensed, otherwise the trial days used. */
    public static int getTrialDaysUsed() {
        return getRemainingDaysNow() == -1 ? -1 : trialDaysUsed();
    }

    /** -1 when the current company is licensed, otherwise the trial days left (at least 0). */
    public static int getRemainingDaysNow() {
        Date exp = getExpiryDate(DBAccess.getFirmakey(), getCif());
        licensed = exp != null && !licentaExpirata(exp);
        // Installed today gives 31, after 30 days 1, after 31 days 0.
        return licensed ? -1 : Math.max(0, ZILE_TRIAL + 1 - trialDaysUsed());
    }

    /**
     * Days left of a company's licence, or of the trial (up to its hard end when cuPerioadaDocumente).
     * Negative once it has run out.
     */
    public static int getRemainingDays(String denumire, String cif, boolean cuPerioadaDocumente) {
        Date exp = getExpiryDate(denumire, cif);
        // Floor of the time left until the end of the expiry day: 0 all through that day, -1 the
        // day after.
        if (exp != null) return (int) Math.floor((exp.getTime() + ZI_MS - System.currentTimeMillis()) / (double) ZI_MS);
        // Trial: 30 (or 60) minus the days used, negative once over.
        return (cuPerioadaDocumente ? ZILE_TRIAL_MAXIM : ZILE_TRIAL) - trialDaysUsed();
    }

    /** Document dates further than 45 days from the installation need a licence. */
    public static boolean isDateNearInstall(Date data) {
        if (data == null || getRemainingDaysNow() == -1) return true;
        // Within 45 days on either side of the install time. ZI_MS is a long, so the product does
        // not overflow int.
        return Math.abs(data.getTime() - getInstallationTime()) <= ZILE_DOCUMENTE_FARA_LICENTA * ZI_MS;
    }

    /** Facturi, avize and proforme issued by the current company. */
    public static int getNrDocEmise() {
        // Every row of the three tables counts.
        return dbInt("select (select count(*) from facturi) + (select count(*) from avize) + (select count(*) from proforme)");
    }

    public static String getFirmaUrlParams() {
        try {
            return "cif=" + URLEncoder.encode(getCif(), "UTF-8") + "&firma=" + URLEncoder.encode(getDenumireFirma(), "UTF-8")
                    + "&v=" + URLEncoder.encode(getVersiune(), "UTF-8") + "&r=" + URLEncoder.encode(offerRef == null ? "" : offerRef, "UTF-8");
        } catch (Exception e) {
            // Any encoding or lookup error gives "", so the page opens without company data.
            return "";
        }
    }

    private static void openLicencePage(String key, String defaultUrl) {
        try {
            String url = properties.getProperty(key, defaultUrl);
            // The parameters are added with "&" when the address already has a query, else with
            // "?".
            Desktop.getDesktop().browse(new URI(url + (url.contains("?") ? "&" : "?") + getFirmaUrlParams()));
        } catch (Exception e) {
            e.printStackTrace();
            Messages.showError(getMainFrame(), "Pagina de comanda nu a putut fi deschisa.", "Eroare");
        }
    }

    public static void openRegistrationPage() {
        openLicencePage("licence_order_url", siteUrl() + "comanda/");
    }

    public static void openRenewalPage() {
        openLicencePage("licence_renew_url", siteUrl() + "prelungire/");
    }

    /** Reseller code entered at the first start; used as the offers' referral id. */
    public static void setRcod(String code) {
        // Only the in-memory value changes; nothing is saved here.
        offerRef = code == null ? "" : code;
    }

    // ---------------------------------------------------------------------------------------
    // DB lookups: series and document numbering
    // ---------------------------------------------------------------------------------------

    public static Serie[] getSeries(char tipSerie) {
        ArrayList<Serie> l = new ArrayList<Serie>();
        // Ordered by serie_id.
        ResultSet rs = DBAccess.queryRowsWithParams("select * from serii where tip_serie = ? order by serie_id", new Object[]{String.valueOf(tipSerie)});
        try {
            while (rs != null && rs.next()) {
                l.add(new Serie(rs.getInt("serie_id"), rs.getString("denumire"), rs.getString("serie"), rs.getString("sablon"),
                        rs.getInt("nr_initial"), rs.getInt("increment"), tipSerie, rs.getInt("layout_id")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return l.toArray(new Serie[0]);
    }

    public static boolean isSerieDefinita(char tipSerie) {
        return dbExists("select count(*) from serii where tip_serie = ?", String.valueOf(tipSerie));
    }

    private static String numarSerie(int serieId, String coloana) {
        Map<String, String> m = fetchRow("select sablon, " + coloana + " from serii where serie_id = ?", serieId);
        if (m == null) return "";
        // The counter may be stored as a real ("12.0"), so it is parsed as a double and truncated;
        // an empty value gives 1.
        int nr = m.get(coloana).isEmpty() ? 1 : (int) Double.parseDouble(m.get(coloana));
        // Example: template "FCT-nnnn" with counter 12 gives "FCT-0012"; an empty template gives
        // "12".
        return m.get("sablon").isEmpty() ? String.valueOf(nr) : padWithZeros(m.get("sablon"), nr);
    }

    /** Next number of a series: its counter rendered through the series template. */
    public static String getNrFactura(int serieId) {
        return numarSerie(serieId, "increment");
    }

    public static String getNrFacturaNrInitial(int serieId) {
        return numarSerie(serieId, "nr_initial");
    }

    public static int getLayoutSerie(int serieId) {
        return dbInt("select layout_id from serii where serie_id = ?", serieId);
    }

    public static int getSerieId(char tip, String serie) {
        return dbInt("select serie_id from serii where tip_serie = ? and serie = ?", String.valueOf(tip), serie);
    }

    /** print_id of the newest row of "table [WHERE ...]", -1 when there is none (JDialogTipPrintare then keeps its default). */
    public static int getLastPrintId(String tableAndWhere) {
        // tableAndWhere is pasted into the SQL, so it must be program text.
        Object id = dbValue("select print_id from " + tableAndWhere + " order by rowid desc limit 1");
        return id == null ? -1 : Integer.parseInt(id.toString().trim());
    }

    /** Next nr_doc of a stock document type (numbers containing '/' are not counted). */
    public static String getNextDocNumber(String tipDoc) throws SQLException, StocException {
        // SQLite casts text by its leading digits: "12A" counts as 12, and text without leading
        // digits as 0. Numbers with '/' are left out, and no documents gives 1.
        ResultSet rs = DBAccess.queryRowsWithParams("select ifnull(max(cast(nr_doc as integer)), 0) from tranzactii where tip_doc = ? and nr_doc not like ?",
                new Object[]{tipDoc, "%/%"});
        if (rs == null || !rs.next()) throw new StocException("Numarul documentului " + tipDoc + " nu a putut fi stabilit!");
        int nr = rs.getInt(1) + 1;
        rs.close();
        return String.valueOf(nr);
    }

    /** Documents of the series in table dated after data (excludeId left out). */
    public static boolean hasLaterDocuments(String table, Date data, Serie serie, int excludeId) {
        String col = "incasari".equals(table) ? "data_incasare" : "data_emiterii";
        // Compared by calendar day, so documents of the same day do not count as later.
        return dbExists("select count(*) from " + table + " where serie_id = ? and date(" + col + ") > date(?) and " + pkOf(table) + " <> ?",
                serie.getSerieId(), isoDateFormat.format(data), excludeId);
    }

    /** Whether any of the last 5 documents of the type was issued to a new (not catalogued) client. */
    public static boolean hasNewClientsInLastDocs(char tip) {
        String[] t = docTable(tip);
        // Receipts count only rows with chitanta = 'y'.
        return dbExists("select count(*) from (select client_nou from " + t[0] + (tip == 'c' ? " where chitanta = 'y'" : "")
                + " order by " + t[1] + " desc limit 5) where client_nou > 0");
    }

    /** Whether the document is the last one numbered in its series. */
    public static boolean isLastDocumentId(String tip, String serie, int id) {
        char c = "chitanta".equals(tip) ? 'c' : "aviz".equals(tip) ? 'a' : "proforma".equals(tip) ? 'p' : 'f';
        String[] t = docTable(c);
        // numar is compared as a number, so "10" comes after "9"; ties go to the higher id.
        return dbInt("select " + t[1] + " from " + t[0] + " where serie = ?" + (c == 'c' ? " and chitanta = 'y'" : "")
                + " order by cast(numar as integer) desc, " + t[1] + " desc limit 1", serie) == id;
    }

    public static int getLastSerieId(char tip) {
        String[] t = docTable(tip);
        return dbInt("select serie_id from " + t[0] + (tip == 'c' ? " where chitanta = 'y'" : "") + " order by " + t[1] + " desc limit 1");
    }

    public static int getLastSerieIdForClient(char tip, String cif) {
        String[] t = docTable(tip);
        // Cancelled documents are left out.
        return dbInt("select serie_id from " + t[0] + " where anulata != 'y' and " + t[2] + " = ?" + (tip == 'c' ? " and chitanta = 'y'" : "")
                + " order by " + t[1] + " desc limit 1", cif);
    }

    // ---------------------------------------------------------------------------------------
    // DB lookups: VAT rates, currencies, languages, translation
    // ---------------------------------------------------------------------------------------

    private static char flag(ResultSet rs, String col) throws SQLException {
        String s = rs.getString(col);
        // Null or empty counts as 'n'; otherwise the first character is used.
        return s == null || s.isEmpty() ? 'n' : s.charAt(0);
    }

    private static ArrayList<CotaTva> coteTva(String where, Object... params) {
        ArrayList<CotaTva> l = new ArrayList<CotaTva>();
        // where is appended after the deleted filter, so it must start with "and" or "order by".
        ResultSet rs = DBAccess.queryRowsWithParams("select * from cote_tva where deleted != 'y' " + where, params);
        try {
            while (rs != null && rs.next()) {
                l.add(new CotaTva(rs.getInt("tva_id"), rs.getString("denumire"), rs.getInt("procent"), rs.getInt("procent_decl"),
                        flag(rs, "implicit"), flag(rs, "taxare_inversa"), flag(rs, "deletable")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return l;
    }

    public static CotaTva[] getCoteTva() {
        return coteTva("order by tva_id").toArray(new CotaTva[0]);
    }

    public static BigDecimal getProcentCota(int tvaId) {
        BigDecimal p = dbDecimal("select procent from cote_tva where tva_id = ?", tvaId);
        return p == null ? BigDecimal.ZERO : p;
    }

    /** {procent, denumire} of a rate, both null when the rate does not exist. */
    public static String[] getDenumireProcentCotaTva(int tvaId) {
        Map<String, String> m = fetchRow("select procent, denumire from cote_tva where tva_id = ?", tvaId);
        return m == null ? new String[2] : new String[]{m.get("procent"), m.get("denumire")};
    }

    /** A rate by its percentage ("19", "19%") or by its name. */
    public static CotaTva findCotaTva(String text) {
        String t = text == null ? "" : text.replace("%", "").trim();
        try {
            // Numeric text is normalized, so "19%", "19.00" and "19" all search "19". "10.0" gives
            // "10", since toPlainString avoids "1E+1".
            t = String.valueOf(new BigDecimal(t).stripTrailingZeros().toPlainString());
        } catch (NumberFormatException e) {
        }
        // Either the percentage or the name matches, without regard to case; the default rate wins
        // a tie.
        ArrayList<CotaTva> l = coteTva("and (cast(procent as text) = ? or lower(denumire) = lower(?)) order by implicit desc, tva_id", t, t);
        return l.isEmpty() ? null : l.get(0);
    }

    public static CotaTva getCotaTvaImplicita() {
        // Order of choice: the rate marked implicit, then DEFAULT_TVA_ID, then the lowest id.
        ArrayList<CotaTva> l = coteTva("order by implicit = 'y' desc, tva_id = ? desc, tva_id", CotaTva.DEFAULT_TVA_ID);
        return l.isEmpty() ? null : l.get(0);
    }

    /** 'y' when the CIF carries the RO VAT prefix. */
    public static char vatPayerFlag(String cif) {
        // Decided only by the prefix.
        return cif != null && cif.trim().toUpperCase().startsWith("RO") ? 'y' : 'n';
    }

    public static Moneda[] getMonede() {
        ArrayList<Moneda> l = new ArrayList<Moneda>();
        // RON first, the rest alphabetical.
        ResultSet rs = DBAccess.queryRowsWithParams("select simbol, denumire from monede where folosit = ? order by simbol = 'RON' desc, simbol",
                new Object[]{"y"});
        try {
            while (rs != null && rs.next()) l.add(new Moneda(rs.getString("denumire"), rs.getString("simbol")));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return l.toArray(new Moneda[0]);
    }

    public static Limba[] getLimbi() {
        ArrayList<Limba> l = new ArrayList<Limba>();
        ResultSet rs = DBAccess.queryRowsWithParams("select cod_limba, denumire from limbi order by cod_limba = 'RO' desc, denumire", new Object[0]);
        try {
            while (rs != null && rs.next()) l.add(new Limba(rs.getString("cod_limba"), rs.getString("denumire")));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return l.toArray(new Limba[0]);
    }

    /** The phrase in the document language (traduceri), or the phrase itself when untranslated. */
    public static String translate(String text, String codLimba) {
        // Romanian or no language returns the text untouched, without a query.
        if (text == null || codLimba == null || "RO".equalsIgnoreCase(codLimba)) return text;
        String t = dbString("select text_tradus from traduceri where lower(trim(text_romana)) = lower(trim(?)) and upper(cod_limba) = upper(?)",
                text, codLimba);
        // A blank translation counts as none.
        return t == null || t.trim().isEmpty() ? text : t;
    }

    private static String ultimaZiCurs = null;

    /** Today's rate of a currency (BNR, plus the configured markup), "" when unknown. */
    public static String getExchangeRate(String simbol) {
        if (simbol == null || "RON".equalsIgnoreCase(simbol)) return "1";
        Config config = new Config();
        String azi = isoDateFormat.format(new Date());
        // ultimaZiCurs is set before the download, so a failing download is tried once per day per
        // run, not on every call.
        if ("true".equals(config.getValue("curs_online")) && !azi.equals(properties.getProperty("curs_data")) && !azi.equals(ultimaZiCurs)) {
            ultimaZiCurs = azi;
            try {
                updateCursValutar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rates are program-wide settings, shared by all companies.
        String r = properties.getProperty("curs_" + simbol.toUpperCase());
        if (r == null) return "";
        BigDecimal adaos = BigDecimal.ZERO;
        try {
            // A missing or bad markup counts as 0.
            adaos = new BigDecimal(config.getValue("adaos_curs").trim());
        } catch (Exception e) {
        }
        // rate × (1 + markup/100), to 4 decimals: 4.9 with markup 2 gives "4.9980".
        return new BigDecimal(r).multiply(BigDecimal.ONE.add(adaos.movePointLeft(2))).setScale(4, RoundingMode.HALF_UP).toPlainString();
    }

    /** Downloads the BNR exchange rates and keeps them in the program settings. */
    public static void updateCursValutar() throws Exception {
        URLConnection conn = new URL(properties.getProperty("curs_url", "https://www.bnr.ro/nbrfxrates.xml")).openConnection();
        // 3 s to connect, 5 s to read.
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        StringBuilder xml = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        try {
            for (String l; (l = br.readLine()) != null; ) xml.append(l).append('\n');
        } finally {
            br.close();
        }
        // Only rates in this element form are read. Currencies missing from the answer keep their
        // old value.
        Matcher m = Pattern.compile("<Rate\\s+currency=\"(\\w+)\"(?:\\s+multiplier=\"(\\d+)\")?\\s*>([0-9.]+)</Rate>").matcher(xml);
        int n = 0;
        while (m.find()) {
            BigDecimal v = new BigDecimal(m.group(3));
            // Reduced to one unit with 6 decimals: 3.5 with multiplier 100 stores 0.035000.
            if (m.group(2) != null) v = v.divide(new BigDecimal(m.group(2)), 6, RoundingMode.HALF_UP);
            properties.setProperty("curs_" + m.group(1), v.toPlainString());
            n++;
        }
        // With no rate found, the settings stay as they were.
        if (n == 0) throw new Exception("Cursul valutar nu a putut fi preluat");
        Matcher d = Pattern.compile("<Cube\\s+date=\"([0-9-]+)\"").matcher(xml);
        // The date of the rates in the answer is stored, else today; runStartupSync compares it
        // with today.
        properties.setProperty("curs_data", d.find() ? d.group(1) : isoDateFormat.format(new Date()));
        saveProperties();
    }

    // ---------------------------------------------------------------------------------------
    // DB lookups: stock, gestiuni, articles, prices
    // ---------------------------------------------------------------------------------------

    private static final String GESTIUNE_TRANZACTIE = "case when t.primitor_gestiune_id > 0 then t.primitor_gestiune_id else t.predator_gestiune_id end";

    /** {gestiune_id, denumire} of the newest valid transaction, optionally only gestiuni of one type. */
    private static Map<String, String> ultimaGestiune(boolean faraGestiuniAngajati, int tip) {
        // "and ? = 0" keeps one parameter in both forms: with tip 0 the clause is always true,
        // otherwise the type filter uses the parameter. Type 4 is left out when
        // faraGestiuniAngajati.
        return fetchRow("select g.gestiune_id, g.denumire from tranzactii t join gestiuni g on g.gestiune_id = " + GESTIUNE_TRANZACTIE
                + " where t.status = 'v' and g.deleted != 'y'" + (faraGestiuniAngajati ? " and g.tip != 4" : "")
                + (tip > 0 ? " and g.tip = ?" : " and ? = 0") + " order by t.tranzactie_id desc limit 1", tip);
    }

    /** Gestiune of the newest valid transaction (employee gestiuni left out when asked), "" if none. */
    public static String getLastTransactionGestiuneName(boolean faraGestiuniAngajati) {
        Map<String, String> m = ultimaGestiune(faraGestiuniAngajati, 0);
        return m == null ? "" : m.get("denumire");
    }

    public static int getGestiuneCurenta(boolean faraGestiuniAngajati) {
        Map<String, String> m = ultimaGestiune(faraGestiuniAngajati, 0);
        // 0 when there is none.
        return m == null ? 0 : Integer.parseInt(m.get("gestiune_id"));
    }

    /** Gestiune of the given type used by the newest valid transaction, "" if none. */
    public static String getLastGestiune(int tipGestiune) {
        Map<String, String> m = ultimaGestiune(false, tipGestiune);
        return m == null ? "" : m.get("denumire");
    }

    /** Storekeeper last written on a transaction of the gestiune, "" if none. */
    public static String getGestionar(int gestiuneId) {
        // Blank storekeeper names are skipped, so the newest filled one is returned.
        String s = dbString("select gestionar from tranzactii where (primitor_gestiune_id = ? or predator_gestiune_id = ?) and ifnull(gestionar, '') <> '' "
                + "order by tranzactie_id desc limit 1", gestiuneId, gestiuneId);
        return s == null ? "" : s;
    }

    public static int getNrGestiuniMagazin() {
        return dbInt("select count(*) from gestiuni where tip = 1 and deleted != 'y'");
    }

    public static boolean isGestiuneMagazinDefinita() {
        return getNrGestiuniMagazin() > 0;
    }

    public static boolean isGestiuneDepozitDefinita() {
        return dbExists("select count(*) from gestiuni where tip = 2 and gestiune_id != 1 and deleted != 'y'");
    }

    /** Newest tranzactii id of a document type in gestiuni of a type (0 when there is none). */
    public static int getMaxTranzactieId(int gestiuneTip, String tipDocument) {
        return dbInt("select ifnull(max(t.tranzactie_id), 0) from tranzactii t join gestiuni g on g.gestiune_id = " + GESTIUNE_TRANZACTIE
                + " where g.tip = ? and t.tip_doc = ?", gestiuneTip, tipDocument);
    }

    /** Gestiune holding most of the article's stock, "" if none. */
    public static String getGestiuneNameForArticol(String articolId) {
        String s = dbString("select g.denumire from (" + StocArticol.buildStocQuery(" AND td.articol_id = ? ") + ") s join gestiuni g on g.gestiune_id = s.gestiune_id "
                + "where g.deleted != 'y' group by s.gestiune_id order by sum(s.cantitate) desc limit 1", articolId);
        return s == null ? "" : s;
    }

    /** Whether the article (picker text) has stock records in the gestiune (text); empty filters match. */
    public static boolean hasStocArticolInGestiune(String articol, String gestiune) {
        if (articol == null || articol.trim().isEmpty() || gestiune == null || gestiune.trim().isEmpty()) return true;
        return dbExists("select count(*) from (" + StocArticol.buildStocQuery(" AND td.articol_denumire = ? ") + ") s join gestiuni g on g.gestiune_id = s.gestiune_id "
                + "where g.denumire = ?", articol.trim(), gestiune.trim());
    }

    /** Sale price of the article in a gestiune: its newest lot in stock, else its newest lot; null if none. */
    private static BigDecimal pretCuAdaos(String articolId, String gestiuneWhere, Object gestiune) {
        // gestiuneWhere is pasted into the SQL and takes the one gestiune parameter. Lots still in
        // stock come first, then the newest entry.
        return dbDecimal("select pret_cu_adaos from (" + StocArticol.buildStocQuery(" AND td.articol_id = ? ") + ") where gestiune_id " + gestiuneWhere
                + " order by cantitate > 0 desc, data_intrarii desc limit 1", articolId, gestiune);
    }

    public static BigDecimal getPretArticolInGestiune(String articolId, String gestiuneDenumire) {
        return pretCuAdaos(articolId, "= (select gestiune_id from gestiuni where denumire = ? and deleted != 'y' limit 1)", gestiuneDenumire);
    }

    public static BigDecimal getPretCuAdaosArticol(String articolId, int gestiuneId) {
        return pretCuAdaos(articolId, "= ?", gestiuneId);
    }

    /** Sale price of the newest entry of the article into the gestiune, 0 if none. */
    public static BigDecimal getPretArticolLatestEntry(String articolId, String gestiuneDenumire) {
        // Only valid entries into the gestiune count; same-day entries are ordered by id.
        BigDecimal p = dbDecimal("select tdr.pret_cu_adaos from tranzactii t join tranzactii_detalii td on td.tranzactie_id = t.tranzactie_id "
                + "join tranzactii_detalii_reale tdr on tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id join gestiuni g on g.gestiune_id = t.primitor_gestiune_id "
                + "where td.articol_id = ? and g.denumire = ? and t.status = 'v' order by t.data desc, t.tranzactie_id desc limit 1", articolId, gestiuneDenumire);
        return p == null ? BigDecimal.ZERO : p;
    }

    /** Gestiune (name) an invoice line was discharged from. */
    public static String getGestiune(int faId) {
        // The name written on the line wins; otherwise the gestiune of the stock transaction
        // linked to the line is used.
        return dbString("select coalesce(nullif(fa.gestiune_predatoare, ''), g.denumire) from facturi_articole fa "
                + "left join tranzactii_detalii td on td.fa_id = fa.fa_id left join tranzactii t on t.tranzactie_id = td.tranzactie_id "
                + "left join gestiuni g on g.gestiune_id = t.predator_gestiune_id where fa.fa_id = ? limit 1", faId);
    }

    /** Type of the gestiune an invoice was issued from (0 when unknown). */
    public static int getFacturaGestiuneType(Integer facturaId) {
        // Matched by gestiune name on the first invoice line; 0 when nothing matches.
        return dbInt("select g.tip from facturi_articole fa join gestiuni g on g.denumire = fa.gestiune_predatoare where fa.factura_id = ? limit 1", facturaId);
    }

    /** Aviz paired with a transfer NIR, -1 when the NIR is not part of a transfer. */
    public static int getIdAvizTransfer(int nirTranzactieId) {
        Object o = dbValue("select aviz_id from transfer_aviz_nir where tranzactie_id = ?", nirTranzactieId);
        // -1, not 0, marks "no transfer".
        return o == null ? -1 : Integer.parseInt(o.toString());
    }

    /** NIR (tranzactie) paired with a transfer aviz, -1 when the aviz is not part of a transfer. */
    public static int getIdNirTransfer(int avizId) {
        Object o = dbValue("select tranzactie_id from transfer_aviz_nir where aviz_id = ?", avizId);
        return o == null ? -1 : Integer.parseInt(o.toString());
    }

    /** Value of the gestiune's stock at sale prices before the date. */
    public static BigDecimal getSoldGestiune(Date data, int gestiuneId) {
        // Entries into the gestiune add and exits subtract, each lot at its sale price. Only valid
        // transactions of earlier days count, and total() gives 0.0 when there are no rows.
        BigDecimal s = dbDecimal("select total(case when t.primitor_gestiune_id = ? then 1 when t.predator_gestiune_id = ? then -1 else 0 end * tdr.cantitate * tdr.pret_cu_adaos) "
                + "from tranzactii t join tranzactii_detalii td on td.tranzactie_id = t.tranzactie_id "
                + "join tranzactii_detalii_reale tdr on tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id "
                + "where (t.primitor_gestiune_id = ? or t.predator_gestiune_id = ?) and t.status = 'v' and date(t.data) < date(?)",
                gestiuneId, gestiuneId, gestiuneId, gestiuneId, isoDateFormat.format(data));
        return (s == null ? BigDecimal.ZERO : s).setScale(2, RoundingMode.HALF_UP);
    }

    /** Whether no month-end stock snapshot (closed month) covers the date. */
    public static boolean isStockDateAllowed(Date data) {
        // Any snapshot on or after the date blocks it; a null date is allowed.
        return data == null || !dbExists("select count(*) from stoc_articole_salvate where date(data) >= date(?)", isoDateFormat.format(data));
    }

    /** Whether no later transaction touches the gestiuni of this one. */
    public static boolean isLastTranzactieIdPerGestiune(int tranzactieId) {
        // Rows with status 'a' do not count, and a side whose id is 0 is not compared.
        return !dbExists("select count(*) from tranzactii t, tranzactii x where x.tranzactie_id = ? and t.tranzactie_id > x.tranzactie_id and t.status <> 'a' "
                + "and ((x.primitor_gestiune_id > 0 and x.primitor_gestiune_id in (t.primitor_gestiune_id, t.predator_gestiune_id)) "
                + "or (x.predator_gestiune_id > 0 and x.predator_gestiune_id in (t.primitor_gestiune_id, t.predator_gestiune_id)))", tranzactieId);
    }

    public static boolean hasSalesAfterDate(int articolId, int gestiuneId, Date data) {
        // Strictly after the day; same-day sales do not count.
        return dbExists("select count(*) from tranzactii t join tranzactii_detalii td on td.tranzactie_id = t.tranzactie_id "
                + "where td.articol_id = ? and t.predator_gestiune_id = ? and t.status = 'v' and date(t.data) > date(?)", articolId, gestiuneId, isoDateFormat.format(data));
    }

    /** An invoice (not cancelled) with the article on a line not yet discharged from stock, 0 if none. */
    public static int findFacturaIdForArticle(int articolId) {
        // A line with no stock detail joined is one not yet discharged; 0 when there is none.
        return dbInt("select fa.factura_id from facturi_articole fa join facturi f on f.factura_id = fa.factura_id "
                + "left join tranzactii_detalii td on td.fa_id = fa.fa_id where fa.articol_id = ? and f.anulata != 'y' and td.tranzactie_detaliu_id is null limit 1", articolId);
    }

    public static int getNumberOfArticles() {
        return dbInt("select count(*) from articole where deleted != 'y'");
    }

    /** Total stock of the catalogue article with this name (and code, unless null). */
    public static BigDecimal getCantitateTotalaArticol(String denumire, String cod) {
        BigDecimal c = dbDecimal("select total(cantitate) from (" + StocArticol.buildStocQuery(" AND td.articol_id in (select articol_id from articole "
                + "where denumire = ? and (? is null or ifnull(cod, '') = ?)) ") + ")", denumire, cod, cod);
        return c == null ? BigDecimal.ZERO : c;
    }

    public static char articleExists(String denumire) {
        return dbExists("select count(*) from articole where denumire = ? and deleted != 'y'", denumire) ? 'y' : 'n';
    }

    public static boolean hasArticolWithCod(String cod) {
        // A blank code never matches, and no query is run.
        return cod != null && !cod.trim().isEmpty() && dbExists("select count(*) from articole where cod = ? and deleted != 'y'", cod);
    }

    /** An article with this name and code exists (cod "" = no code). */
    public static boolean hasArticolByDenumireCod(String denumire, String cod) {
        // A null code is looked up as "".
        return dbExists("select count(*) from articole where denumire = ? and ifnull(cod, '') = ? and deleted != 'y'", denumire, cod == null ? "" : cod);
    }

    public static boolean hasArticolWithCodNotDenumire(String denumire, String cod) {
        return dbExists("select count(*) from articole where cod = ? and denumire <> ? and deleted != 'y'", cod, denumire);
    }

    public static boolean hasOtherArticolWithCod(String cod, int articolId) {
        return cod != null && !cod.trim().isEmpty() && dbExists("select count(*) from articole where cod = ? and articol_id <> ? and deleted != 'y'", cod, articolId);
    }

    public static boolean hasOtherArticolWithDenumire(String denumire, int articolId) {
        return dbExists("select count(*) from articole where denumire = ? and articol_id <> ? and deleted != 'y'", denumire, articolId);
    }

    // ---------------------------------------------------------------------------------------
    // DB lookups: clients, suppliers, e-mail, validation
    // ---------------------------------------------------------------------------------------

    /** Romanian CIF/CUI check digit (key 753217532). */
    public static boolean isValidCif(String cif) {
        if (cif == null) return false;
        String c = cif.toUpperCase().replace(" ", "");
        if (c.startsWith("RO")) c = c.substring(2);
        // 2 to 10 digits once "RO" and spaces are removed.
        if (!c.matches("\\d{2,10}")) return false;
        String cheie = "753217532";
        // The body (all digits but the check digit) is left-padded with zeros to 9 digits, to line
        // up with the key.
        String corp = String.format("%9s", c.substring(0, c.length() - 1)).replace(' ', '0');
        int s = 0;
        for (int i = 0; i < 9; i++) s += (corp.charAt(i) - '0') * (cheie.charAt(i) - '0');
        int control = s * 10 % 11;
        // Remainder 10 counts as 0. Example "123": body 000000012, sum 1×3 + 2×2 = 7, 70 mod 11 =
        // 4, so "124" is valid.
        return (control == 10 ? 0 : control) == c.charAt(c.length() - 1) - '0';
    }

    /** IBAN check digits (ISO 13616, mod 97). */
    public static boolean isValidIban(String iban) {
        if (iban == null) return false;
        String s = iban.replace(" ", "").toUpperCase();
        // 15 to 34 characters: country, check digits, then the account.
        if (!s.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) return false;
        // The first four characters move to the end before the check.
        s = s.substring(4) + s.substring(0, 4);
        int r = 0;
        for (char ch : s.toCharArray()) {
            int v = Character.digit(ch, 36);
            // Letters count as 10..35 and take two decimal places. The remainder is kept mod 97 as
            // the loop goes, so no big number is needed; the IBAN is valid when the final
            // remainder is 1.
            r = (v > 9 ? r * 100 + v : r * 10 + v) % 97;
        }
        return r == 1;
    }

    public static boolean isValidEmail(String email) {
        // The last domain part must have at least 2 letters.
        return email != null && email.trim().matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
    }

    /** Company data of a CIF from the online registry services (empty name when the lookup failed). */
    public static norsatro.db.beans.Client fetchClientByCif2(String cif) {
        String ordine = "21";
        try {
            // Order of the lookup services; "21" when the config cannot be read.
            ordine = new Config().getValue(Config.FETCH_CIF_ORDER);
        } catch (Exception e) {
        }
        // A null cif throws NullPointerException here.
        SBDateFirma d = (utils != null ? utils : new Utils()).fetchClientByCif(cif.trim(), new Date(), ordine);
        norsatro.db.beans.Client c = new norsatro.db.beans.Client(d.getDenumire(), d.getAdresa(), d.getLocalitate(), d.getJudet(),
                d.getCif() != null ? d.getCif() : cif, 2, d.getNrRegCom());
        c.setTelefon(d.getTelefon());
        c.setPlatitorTVA(d.getPlatitorTva());
        c.setCodPostal(d.getCodPostal());
        c.setStareSocietate(d.getStareSocietate());
        c.setCifraAfaceriNeta(d.getCifraAfaceriNeta());
        c.setTipActivitate(d.getTipActivitate());
        c.setNrAngajati(d.getNrAngajati());
        c.setProvider(d.getProvider() == null ? "" : d.getProvider());
        return c;
    }

    /** CIF variants as stored: as typed, without and with the RO prefix. */
    private static String[] variantCif(String cif) {
        String c = cif.toUpperCase().replace(" ", "");
        if (c.startsWith("RO")) c = c.substring(2);
        // "ro 123" gives "ro 123", "123" and "RO123", matching a CIF stored with or without the
        // prefix.
        return new String[]{cif.trim(), c, "RO" + c};
    }

    /** A client with this CIF (or, without CIF, this name and address) exists. */
    public static boolean existsClient(String cif, String denumire, String adresa) {
        // No CIF, or "-", falls back to name and address with LIKE, so % and _ in them act as
        // wildcards.
        if (cif == null || cif.trim().isEmpty() || "-".equals(cif.trim())) {
            return dbExists("select count(*) from clienti where denumire like ? and adresa like ? and deleted != 'y'", denumire, adresa);
        }
        String[] v = variantCif(cif);
        return dbExists("select count(*) from clienti where cif in (?, ?, ?) and deleted != 'y'", v[0], v[1], v[2]);
    }

    public static boolean existsOtherClientCif(String cif, int clientId) {
        // Without a CIF there is nothing to clash with.
        if (cif == null || cif.trim().isEmpty() || "-".equals(cif.trim())) return false;
        String[] v = variantCif(cif);
        return dbExists("select count(*) from clienti where cif in (?, ?, ?) and client_id <> ? and deleted != 'y'", v[0], v[1], v[2], clientId);
    }

    /** Name of the supplier with this CIF (or, without CIF, this name and address); null if none. */
    public static String findSupplierDenumire(String cif, String denumire, String adresa) {
        if (cif == null || cif.trim().isEmpty() || "-".equals(cif.trim())) {
            return dbString("select denumire from furnizori where denumire like ? and adresa like ? and deleted != 'y' limit 1", denumire, adresa);
        }
        String[] v = variantCif(cif);
        return dbString("select denumire from furnizori where cif in (?, ?, ?) and deleted != 'y' limit 1", v[0], v[1], v[2]);
    }

    public static boolean existsFurnizor(String cif, String denumire, String adresa) {
        return findSupplierDenumire(cif, denumire, adresa) != null;
    }

    public static boolean hasClienti() {
        return dbExists("select count(*) from clienti where deleted != 'y'");
    }

    public static boolean hasFurnizori() {
        return dbExists("select count(*) from furnizori where deleted != 'y'");
    }

    public static boolean hasAngajati() {
        return dbExists("select count(*) from angajati where deleted != 'y'");
    }

    /** E-mail saved with a document: 'f' factura, 'p' proforma, 'a' aviz. */
    public static String getEmailForDocument(int docId, char tip) {
        String[] t = docTable(tip);
        String s = dbString("select client_email from " + t[0] + " where " + t[1] + " = ?", docId);
        return s == null ? "" : s;
    }

    public static boolean aliasEmailExists(String email, String alias) {
        return dbExists("select count(*) from alias_email where email = ? and alias = ?", email, alias);
    }

    public static boolean clientHasAliasEmail(int clientId, String alias) {
        return dbExists("select count(*) from alias_email where client_id = ? and alias = ?", clientId, alias);
    }

    // ---------------------------------------------------------------------------------------
    // DB lookups: payments, storno, cash register, default dates
    // ---------------------------------------------------------------------------------------

    /**
     * Operation id (and "no document" id passed to JDialogOperatiuniCasa) of the synthetic row that
     * cumulates the day's fiscal receipts in the cash register.
     */
    public static final int dateOffsetDays = -2;
    /** Label of the cumulated fiscal-receipts row; its document text starts with it. */
    public static final String cumulatedReceiptsLabel = "Raport Z";

    /**
     * Date of the newest document of a type: "FCT" facturi, "AV" avize, otherwise the stock
     * documents of that tip_doc ("" or null: any). Today when there is none.
     */
    public static Date getActivityDate(String tipDoc) {
        Date d;
        if ("FCT".equals(tipDoc)) {
            d = dbDate("select max(date(data_emiterii)) from facturi");
        } else if ("AV".equals(tipDoc)) {
            d = dbDate("select max(date(data_emiterii)) from avize");
        } else if (tipDoc == null || tipDoc.isEmpty()) {
            d = dbDate("select max(date(data)) from tranzactii");
        } else {
            d = dbDate("select max(date(data)) from tranzactii where tip_doc = ?", tipDoc);
        }
        // Today when there is no document.
        return d == null ? new Date() : d;
    }

    /** Payment type names; the argument is an SQL suffix such as " where nume <> 'Bon'". */
    public static ArrayList<String> queryTipuriIncasari(String whereClause) {
        ArrayList<String> l = new ArrayList<String>();
        // whereClause is pasted into the SQL, so it must be program text.
        ResultSet rs = DBAccess.queryRowsWithParams("select nume from tipuri_plati_incasari " + whereClause + " order by tip_plata_incasare_id", new Object[0]);
        try {
            while (rs != null && rs.next()) l.add(rs.getString(1));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return l;
    }

    public static String[] getTipuriOperatiuni() {
        return new String[]{"incasare", "plata"};
    }

    /** Operation names of a cash-register operation type ("%" all types). */
    public static String[] getOperationTypeNames(String tip) {
        ArrayList<String> l = new ArrayList<String>();
        // The built-in names come first, and names from the table are added once each. The type
        // goes through LIKE, so "%" matches every type.
        if ("incasare".equals(tip) || "%".equals(tip)) l.addAll(Arrays.asList("Sold initial", "Chitanta", "Bon fiscal", "Dispozitie de incasare"));
        if ("plata".equals(tip) || "%".equals(tip)) l.add("Dispozitie de plata");
        ResultSet rs = DBAccess.queryRowsWithParams("select distinct nume_operatiune from operatiuni_casa where tip_operatiune like ? and deleted != 'y'",
                new Object[]{tip});
        try {
            while (rs != null && rs.next()) {
                String n = rs.getString(1);
                if (n != null && !n.isEmpty() && !l.contains(n)) l.add(n);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return l.toArray(new String[0]);
    }

    /** Description of the cash operation generated for a payment of an invoice. */
    public static String buildPaymentExplanation(IncasarePlata plata) {
        String text = plata.getText() == null ? "" : plata.getText();
        String sn = plata.getSerie_numar_factura() == null ? "" : plata.getSerie_numar_factura().trim();
        // For a foreign-language document, the series and number are appended when the text does
        // not already contain them.
        return (!"RO".equals(plata.getCod_limba()) && !sn.isEmpty() && !text.contains(sn) ? text + " " + sn : text).trim();
    }

    /** Whether the description is the automatic invoice-value text of a receipt. */
    public static boolean isInvoiceValueNote(String descriere) {
        // Case is ignored.
        return descriere != null && descriere.trim().toLowerCase().startsWith("contravaloarea");
    }

    public static char getFacturaIncasata(int facturaId) {
        String s = dbString("select incasata from facturi where factura_id = ?", facturaId);
        // 'n' for a missing invoice or an empty value.
        return s == null || s.isEmpty() ? 'n' : s.charAt(0);
    }

    /** Recomputes facturi.incasata ('y' paid, 'p' partly, 'n') from the receipts linked to it. */
    public static void refreshPaidStatus(int facturaId) {
        BigDecimal total = dbDecimal("select valoare_totala from facturi where factura_id = ?", facturaId);
        // A missing invoice is left alone.
        if (total == null) return;
        // Cancelled receipts do not count. total() gives 0.0 when nothing is linked, so the value
        // is never null.
        BigDecimal incasat = dbDecimal("select total(f.val_factura) from incasari_facturi f join incasari i on i.incasare_id = f.incasare_id "
                + "where f.factura_id = ? and i.anulata != 'y'", facturaId).setScale(2, RoundingMode.HALF_UP);
        // Compared by absolute value, so reversing (negative) invoices work too: a total of 100.00
        // with 40 received is 'p', with 100 or 120 'y', with 0 'n'.
        String stare = incasat.signum() == 0 ? "n" : incasat.abs().compareTo(total.abs().setScale(2, RoundingMode.HALF_UP)) >= 0 ? "y" : "p";
        try {
            DBAccess.fetchUidWithParams("update facturi set incasata = ? where factura_id = ?", new Object[]{stare, facturaId});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static ArrayList<Object[]> legaturiIncasare(int incasareId) {
        ArrayList<Object[]> l = new ArrayList<Object[]>();
        ResultSet rs = DBAccess.queryRowsWithParams("select f.incasari_facturi_id, f.factura_id, f.val_factura, fa.valoare_totala from incasari_facturi f "
                + "join facturi fa on fa.factura_id = f.factura_id where f.incasare_id = ? order by f.incasari_facturi_id", new Object[]{incasareId});
        try {
            while (rs != null && rs.next()) {
                // {link id, factura_id, linked amount, invoice total}, in link order.
                l.add(new Object[]{rs.getInt(1), rs.getInt(2), BigDecimal.valueOf(rs.getDouble(3)), BigDecimal.valueOf(rs.getDouble(4))});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return l;
    }

    public static void refreshPaidStatusByIncasare(int incasareId) {
        for (Object[] r : legaturiIncasare(incasareId)) refreshPaidStatus((Integer) r[1]);
    }

    /** Receipt value increased by delta: spread it over the linked invoices, up to what each has left. */
    public static void setIncasariValChitMarita(int incasareId, BigDecimal delta) {
        ArrayList<Object[]> l = legaturiIncasare(incasareId);
        BigDecimal rest = delta;
        try {
            // Stops once delta is used up. facturi.incasata is not recomputed here;
            // refreshPaidStatusByIncasare does that.
            for (int i = 0; i < l.size() && rest.signum() > 0; i++) {
                Object[] r = l.get(i);
                BigDecimal incasat = dbDecimal("select total(val_factura) from incasari_facturi where factura_id = ?", r[1]);
                // What the invoice still has open over all its links, never below 0.
                BigDecimal liber = ((BigDecimal) r[3]).subtract(incasat).max(BigDecimal.ZERO);
                // The last link takes whatever is left, even past its invoice's total. Example:
                // delta 50, a first invoice with 20 open, and a second link: +20 and +30.
                BigDecimal plus = i == l.size() - 1 ? rest : rest.min(liber);
                DBAccess.fetchUidWithParams("update incasari_facturi set val_factura = ? where incasari_facturi_id = ?",
                        new Object[]{((BigDecimal) r[2]).add(plus).doubleValue(), r[0]});
                rest = rest.subtract(plus);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Receipt value decreased by delta: take it off the linked invoice amounts, newest link first. */
    public static void setIncasariValChitMicsorata(int incasareId, BigDecimal delta) {
        ArrayList<Object[]> l = legaturiIncasare(incasareId);
        BigDecimal rest = delta;
        try {
            for (int i = l.size() - 1; i >= 0 && rest.signum() > 0; i--) {
                Object[] r = l.get(i);
                // A link never goes below 0. Example: links 30 and 50, delta 60: the newer drops
                // to 0 and the older to 20. Whatever is left after the oldest link is dropped.
                BigDecimal minus = rest.min((BigDecimal) r[2]).max(BigDecimal.ZERO);
                DBAccess.fetchUidWithParams("update incasari_facturi set val_factura = ? where incasari_facturi_id = ?",
                        new Object[]{((BigDecimal) r[2]).subtract(minus).doubleValue(), r[0]});
                rest = rest.subtract(minus);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Amounts already reversed for an invoice: {value, VAT}, both <= 0. */
    public static BigDecimal[] getValoareStornata(int facturaId) {
        Map<String, String> m = fetchRow("select total(valoare_stornata) as v, total(tva_stornat) as t from stornari where factura_id = ?", facturaId);
        // total() gives "0.0" for no rows, which BigDecimal parses.
        return m == null ? new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO} : new BigDecimal[]{new BigDecimal(m.get("v")), new BigDecimal(m.get("t"))};
    }

    /** Recomputes facturi.stornata of the invoices reversed by a storno invoice. */
    public static void updateStornoStatus(int facturaStornoId) {
        ResultSet rs = DBAccess.queryRowsWithParams("select distinct s.factura_id, f.valoare_totala from stornari s join facturi f on f.factura_id = s.factura_id "
                + "where s.factura_storno_id = ?", new Object[]{facturaStornoId});
        try {
            while (rs != null && rs.next()) {
                int id = rs.getInt(1);
                BigDecimal[] v = getValoareStornata(id);
                // Both parts are stored as negatives, so the reversed total is their sum negated:
                // -100 and -19 against an invoice of 119 gives 'y'.
                BigDecimal stornat = v[0].add(v[1]).negate().setScale(2, RoundingMode.HALF_UP);
                // 0 reversed is 'n'; less than the total is 'p'.
                String stare = stornat.signum() == 0 ? "n" : stornat.compareTo(BigDecimal.valueOf(rs.getDouble(2)).setScale(2, RoundingMode.HALF_UP)) >= 0 ? "y" : "p";
                DBAccess.fetchUidWithParams("update facturi set stornata = ? where factura_id = ?", new Object[]{stare, id});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Document saving
    // ---------------------------------------------------------------------------------------

    /** Inserts or updates a cash-register operation; the balance check may refuse it. */
    public static void saveOperatiune(Operatiune op) throws OperatiuneException {
        if (op.getOperatiune_id() > 0) {
            // An id above 0 means an existing row.
            Operatiune.update(op);
        } else {
            Operatiune.insert(op);
        }
    }

    /**
     * Saves an invoice inside the caller's client transaction: the receipts issued with it, the
     * invoice and its lines, the stock, the aviz links, its paid and storno status and the journal.
     */
    public static void saveFactura(Factura factura) throws SQLException, StocException, ParseException, OperatiuneException, TipPlataIncasareException {
        boolean nou = factura.getFactura_id() <= 0;
        Angajat angajat = getLoggedAngajat();
        // Receipts go first, because a bon created from a receipt must exist before the invoice
        // lines are saved with its bon_id. Receipts already saved are skipped.
        for (IncasarePlata inc : factura.getLista_chitante() != null ? factura.getLista_chitante() : new ArrayList<IncasarePlata>()) {
            if (inc.getIncasare_id() > 0) continue;
            String tip = inc.getTipIncasare() == null ? "" : inc.getTipIncasare();
            if (!tip.isEmpty()) TipPlataIncasare.findByNume(tip);
            inc.save();
            if (tip.startsWith("Bon") && factura.getBon() != null && factura.getBon().getBon_id() <= 0) {
                // the receipt of the payment, so that the lines are saved with its bon_id
                BonECR bon = factura.getBon();
                factura.setBon(new BonECR(0, 0, inc.getIncasare_id(), getLastConfiguratieId(), bon.getDataEmitere(), 'n', bon.getTipPlata(), bon.getCifClient()));
                BonECR.insert(factura.getBon());
            }
            // A receipt makes a "Chitanta" cash operation and a non-card bon a "Bon fiscal" one;
            // other payments add none.
            String numeOp = inc.getChitanta() == 'y' ? "Chitanta"
                    : tip.startsWith("Bon") && factura.getBon() != null && !"Card".equals(factura.getBon().getTipPlata()) ? "Bon fiscal" : null;
            if (numeOp != null) {
                Operatiune op = new Operatiune(0, angajat != null ? angajat.getAngajat_id() : 0, angajat != null ? angajat.getNume() : "",
                        angajat != null ? angajat.getFunctie() : "", angajat != null ? angajat.getCnp() : "", "incasare", numeOp,
                        inc.getSerie() + inc.getNumar(), buildPaymentExplanation(inc), inc.getMoneda(), BigDecimal.valueOf(inc.getValoare()),
                        BigDecimal.valueOf(inc.getV_valoare_incasata()), BigDecimal.valueOf(inc.getCurs()), isoDateFormat.parse(inc.getData_incasare()),
                        inc.getIncasare_id());
                Operatiune.insert(op);
            }
        }
        // A new client is saved first, so the invoice refers to a stored client.
        if (factura.getClient().getClientNou() == 1) factura.getClient().save();
        factura.save();
        factura.saveArticole();
        if (factura.getTip_factura() == 's') {
            // Type 's' moves stock only on its first save; other invoices re-sync their stock
            // transactions on every save.
            if (nou) factura.updateStock();
        } else {
            factura.syncTranzactii();
        }
        // The links below are written only on the first save, so an edit does not duplicate them.
        if (nou && factura.getAvizBazaId() != null) {
            for (Object avizId : factura.getAvizBazaId()) {
                DBAccess.fetchUidWithParams("insert into avize_facturate(aviz_id, factura_id) values (?, ?)", new Object[]{avizId, factura.getFactura_id()});
            }
        }
        if (nou) {
            for (Map.Entry<Integer, BigDecimal[]> e : sumePeDocument(factura.getLista_articole(), true).entrySet()) {
                DBAccess.fetchUidWithParams("insert into stornari(factura_id, factura_storno_id, valoare_stornata, tva_stornat) values (?, ?, ?, ?)",
                        new Object[]{e.getKey(), factura.getFactura_id(), e.getValue()[0].doubleValue(), e.getValue()[1].doubleValue()});
            }
            for (Map.Entry<Integer, BigDecimal[]> e : sumePeDocument(factura.getLista_articole(), false).entrySet()) {
                DBAccess.fetchUidWithParams("insert into incasari_proforme(proforma_id, factura_id, data_incasarii, valoare_fara_tva, valoare_tva) values (?, ?, ?, ?, ?)",
                        new Object[]{e.getKey(), factura.getFactura_id(), factura.getData_emiterii(), e.getValue()[0].doubleValue(), e.getValue()[1].doubleValue()});
            }
        }
        // Statuses are recomputed after the links exist; updateStornoStatus takes this invoice as
        // the reversing one.
        refreshPaidStatus(factura.getFactura_id());
        updateStornoStatus(factura.getFactura_id());
        // No commit here; the caller's transaction covers every step.
        jurnal((nou ? "Emitere" : "Editare") + " factura", factura.getSerie() + factura.getNumar(), "factura");
    }

    /**
     * Value and VAT of the lines per document they come from: the invoice a line reverses, or
     * the proforma a line was taken from (its id travels in factura_storno_id).
     */
    private static Map<Integer, BigDecimal[]> sumePeDocument(ArrayList<Articol> lista, boolean stornari) {
        Map<Integer, BigDecimal[]> sume = new LinkedHashMap<Integer, BigDecimal[]>();
        for (Articol a : lista) {
            // Lines without a source id (<= 0) are skipped. LinkedHashMap keeps the order of first
            // appearance, so inserts follow line order.
            int id = stornari ? a.getStorno_pt_factura_id() : "baza_proforma".equals(a.getTip_pozitie()) ? a.getFactura_storno_id() : 0;
            if (id <= 0) continue;
            BigDecimal[] s = sume.get(id);
            if (s == null) sume.put(id, s = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
            s[0] = s[0].add(a.getValoare());
            s[1] = s[1].add(a.getValoareTva());
        }
        return sume;
    }

    /** Saves an aviz and its lines inside the caller's client transaction and moves the stock. */
    public static void saveAviz(Aviz aviz) throws SQLException, StocException {
        boolean nou = aviz.getaviz_id() <= 0;
        if (aviz.getClient().getClientNou() == 1) aviz.getClient().save();
        aviz.saveAviz();
        aviz.saveArticole();
        // Stock moves only in the stock editions.
        if (isStocMode()) {
            // An aviz of type Aviz.FLAG_YES issues stock once, on its first save; the others
            // update stock on every save.
            if (aviz.getTipFactura() == Aviz.FLAG_YES) {
                if (nou) aviz.issueStock();
            } else {
                aviz.updateStock();
            }
        }
        jurnal((nou ? "Emitere" : "Editare") + " aviz", aviz.getSerie() + aviz.getNumar(), "aviz");
    }

    /** Saves a proforma and its lines in its own client transaction. */
    public static void saveProforma(Proforma proforma) {
        boolean nou = proforma.getProforma_id() <= 0;
        try {
            DBAccess.beginClientTransaction();
            if (proforma.getClient().getClientNou() == 1) proforma.getClient().save();
            proforma.save();
            proforma.saveArticole();
            jurnal((nou ? "Emitere" : "Editare") + " proforma", proforma.getSerie() + proforma.getNumar(), "proforma");
            DBAccess.commitClientTransaction();
        } catch (SQLException e) {
            // Errors are shown to the user and not rethrown, so the caller is not told that the
            // save failed.
            DBAccess.rollbackClientTransaction();
            e.printStackTrace();
            Messages.showError(getMainFrame(), "Proforma nu a putut fi salvata: " + e.getMessage(), "Eroare");
        }
    }

    /** Links the saved NIR of the receiving shop to the transfer aviz. */
    public static void saveTransferAvizNir(Aviz aviz, NIR nir) throws SQLException {
        int tid = nir.getTranzactie() != null ? nir.getTranzactie().getId() : 0;
        // Nothing to do for an unsaved document, or when this pair is already linked.
        if (tid <= 0 || aviz.getaviz_id() <= 0 || getIdNirTransfer(aviz.getaviz_id()) == tid) return;
        DBAccess.beginClientTransaction();
        try {
            DBAccess.fetchUidWithParams("insert into transfer_aviz_nir(tranzactie_id, aviz_id) values (?, ?)", new Object[]{tid, aviz.getaviz_id()});
            DBAccess.commitClientTransaction();
        } catch (SQLException e) {
            DBAccess.rollbackClientTransaction();
            throw e;
        }
    }

    /** Moves the NIR's purchase-invoice link from the old document (V) to the chosen one (N). */
    public static void updateNirInvoiceLink(NIR nir, boolean editMode) throws SQLException {
        int nirId = nir.getTranzactie().getId();
        int nou = nir.getFacturaFurnizorIdN(), vechi = nir.getFacturaFurnizorIdV();
        // The old link is dropped only when editing and only when the invoice changed.
        if (editMode && vechi > 0 && vechi != nou) {
            DBAccess.fetchUidWithParams("delete from legaturi_nir_documente_achizitii_plati where document_achizitie_id = ? and nir_id = ?", new Object[]{vechi, nirId});
        }
        // The check stops a re-save from inserting the same link twice. No transaction is opened
        // here; the caller's applies.
        if (nou > 0 && !dbExists("select count(*) from legaturi_nir_documente_achizitii_plati where document_achizitie_id = ? and nir_id = ?", nou, nirId)) {
            DBAccess.fetchUidWithParams("insert into legaturi_nir_documente_achizitii_plati(document_achizitie_id, nir_id) values (?, ?)", new Object[]{nou, nirId});
        }
    }

}
