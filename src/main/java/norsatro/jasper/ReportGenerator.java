/*
 * Builds JasperReports prints for sales documents (factura, proforma, aviz), receipts, stock
 * documents, supplier purchase documents and cash operations, and shows each one in a modal
 * preview dialog. A constructor loads one document into fields, and the proforma and aviz
 * constructors copy their document into a Factura so that one set of methods prints all three.
 * generatePrint fills the shared params map through the fill* helpers and picks templates by print
 * id and layout. It then fills more than once: a measuring fill, blank-row padding of articolTable
 * by adjustEmptyRowsLayout, and a final fill. On overflow it warns, lowers the print id and
 * returns null, so showPreview generates again.
 */
package norsatro.jasper;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.Client;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.DocumentStoc;
import norsatro.db.beans.Factura;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.ProcesVerbalPredarePrimire;
import norsatro.db.beans.Proforma;
import norsatro.db.beans.StatusDocumentStoc;
import norsatro.db.beans.Tranzactie;
import norsatro.utils.SBStringUtils;

/**
 * One instance serves one document and its re-previews. Constructors set the document fields, and
 * the show* methods then read and overwrite shared fields such as params, articolTable,
 * currentTemplate, printCase, rowHeight and pageRetryCount while they build prints.
 * setTotalsFactura, clearTotals and setTotalCell write straight into the params field, so they
 * depend on generatePrint having created a fresh map before fillFooterParams runs.
 */
public class ReportGenerator {

    /**
     * Footer text put into txt_footer_info_sb and txt_footer_info_sb_chit. initFromFactura
     * replaces it with a text chosen by the application version. Both footer keys are skipped when
     * the hidead property equals "true".
     */
    private String footerText = "Generata cu Smart Bill - www.gestiune-stocuri.ro";

    /**
     * Copied from the viewer's isFinalized flag once the modal dialog closes, and returned by
     * isFinalized(). It stays false until a preview method has run.
     */
    private boolean finalized;
    /**
     * Logo, background and stamp hold file names relative to Common.logosDir, backgroundsDir and
     * stampsDir. An empty string means "no image", and generatePrint checks for that before adding
     * the image parameter.
     */
    private String logo = "";
    private String background = "";
    private String stamp = "";
    /**
     * Path of the compiled template most recently chosen as the main report. adjustEmptyRows and
     * adjustEmptyRowsLayout refill this exact template to measure it, so it must be set before
     * they are called.
     */
    private String currentTemplate = "";
    private Factura factura;
    private Proforma proforma;
    private IncasarePlata incasare;
    private Client client;
    private Aviz aviz;
    private DocumentAchizitie documentAchizitie;
    private Operatiune operatiune;
    /**
     * Language code of the document. Every label helper compares it with "RO": for "RO" the
     * Romanian text is used alone, and for any other code a translation is printed with the
     * original in small type.
     */
    private String codLimba = "RO";
    /**
     * Set only in initFromFactura from the factura. Constructors that skip initFromFactura leave
     * it 0. getJasperPrint uses this field, while generatePrint has its own parameter of the same
     * name.
     */
    private int layoutId;
    /**
     * VAT rate of the whole document, or -1 when the company is not a VAT payer according to
     * Common.isPlatitorTva. A value of -1 with no reverse charge adds the per-row cota_tva column
     * in getArticolTable and its header in fillDetailLabels.
     */
    private double cotaTva = 0;
    /**
     * True when the factura is reverse-charge only. It makes the header print "T Inversa" as the
     * rate, and it suppresses the per-row rate column.
     */
    private boolean taxareInversa = false;
    private ArrayList<Articol> articole;
    /**
     * Report heading. translateLabel and translateLabelWithBreak print a text equal to it in upper
     * case, and for non-RO languages they also add the translation.
     */
    private String reportTitle;
    /**
     * Counts the padding retries made in adjustEmptyRows and adjustEmptyRowsLayout, which retry
     * only while it is below 3. Nothing in this class resets it, so one instance makes at most
     * three such retries over all its previews.
     */
    private int pageRetryCount = 0;
    /**
     * Row model behind every ARTICLE data source. adjustEmptyRows and adjustEmptyRowsLayout add
     * blank rows to it in place, and getArticolTable rebuilds it for each print case.
     */
    private DefaultTableModel articolTable;
    /**
     * Parameter map handed to JasperFillManager. fillTemplate, setTotalsFactura, clearTotals and
     * setTotalCell use this field directly, while several fill helpers take a parameter with the
     * same name that callers set to this field.
     */
    private Map<String, Object> params;
    /**
     * Height in report units of one blank padding row. Free space divided by this gives the number
     * of rows to add, for example 200 / 19 = 10. generatePrint sets 15 for print id 2 and 19 for
     * the other cases.
     */
    private int rowHeight = 19;
    /**
     * Column map of the flags row. Values such as f_logo, f_stamp and f_telefon switch output on
     * when they equal "y" or start with 'y'.
     */
    private Map<String, String> flags;
    /**
     * Column map of the company row (date_firma), read for name, registration number, CIF,
     * address, contact data, image names and platitor_tva.
     */
    private Map<String, String> dateFirma;
    /**
     * Template family used for every template name in generatePrint. resolveFType sets it from the
     * VAT situation, and adjustFTypeForAviz may override it for an aviz.
     */
    private FType fType = FType.NORMAL;
    /**
     * First character of the company's platitor_tva column. 'y' enables the VAT-payer template
     * families, the "fara TVA" unit-price header and the per-row rate column. It stays 'n' if
     * reading company data fails.
     */
    private char platitorTva = 'n';
    /**
     * Name fragment that goes with fType: "n" for NORMAL, "ncdif" for DIFFERENT_VAT and "nftva"
     * for NO_VAT. Print case 5 builds its template file names from it.
     */
    String templateSuffix = "n";
    /**
     * Blank-form mode, switched on when the client name (or, for stock documents, the number) is
     * blank. Many values then print as spaces or dotted placeholders, and totals are emptied.
     */
    boolean inAlb = false;
    /**
     * Which generatePrint branch is running. getArticolTable reads it, and only for case 5 in
     * blank mode does it insert stretched empty cells.
     */
    int printCase;
    private DocumentStoc documentStoc;
    private boolean transfer = false;
    private NIR nir;
    private boolean nextDocPressed;
    /**
     * Whether the preview offers the next-document button. It is read when the viewer is built, so
     * setShowNextDocButton must be called before the show* method.
     */
    private boolean showNextDocButton;
    private boolean nextDocButtonFacturaFurnizorPressed = false;
    private boolean showNextDocButtonFacturaFurnizor = false;
    /**
     * Read once per instance from the text_art_152 setting. When non-empty it replaces the "TVA
     * Inclus" text in the VAT cell of article rows whose tva_id is 6.
     */
    String tvaInclusText = new Config().getValue("text_art_152");
    /**
     * Label after the RON equivalent in formatValueCurrency, for example "(58.90 Lei)".
     */
    String currencyLabel = "Lei";

    /**
     * Runs the plain aviz constructor first, so the Factura copy exists before the transfer flag
     * and linked NIR are stored. showPreview passes both to the viewer only when transfer is true.
     */
    public ReportGenerator(Aviz avizDoc, boolean isTransfer, NIR nirDoc) {
        this(avizDoc);
        transfer = isTransfer;
        nir = nirDoc;
    }

    /**
     * The factura is used as given. initFromFactura then reads flags, company data and images, and
     * chooses the template family.
     */
    public ReportGenerator(Factura facturaDoc) {
        factura = facturaDoc;
        reportTitle = "Factura";
        initFromFactura();
    }

    public ReportGenerator(Proforma proformaDoc) {
        proforma = proformaDoc;
        // An unsaved proforma (id -1) takes the layout of its series when a series is set, and its
        // own layout when it is not. A saved proforma always keeps its stored layout.
        int _layout_id = proformaDoc.getProforma_id() == -1 ? (proformaDoc.getSerie_id() != 0 ? Common.getLayoutSerie(proformaDoc.getSerie_id()) : proformaDoc.getLayout_id()) : proformaDoc.getLayout_id();
        // Turns the ISO-style issue date into day/month/year by fixed positions: "YYYY-MM-DD..."
        // becomes "DD/MM/YYYY". The source needs at least ten characters, and an empty date stays
        // empty. fillHeaderParams prints this value as is for proformas.
        String data = !"".equals(proformaDoc.getData_emiterii()) ? (proformaDoc.getData_emiterii().substring(8, 10) + "/"
                + proformaDoc.getData_emiterii().substring(5, 7) + "/" + proformaDoc.getData_emiterii().substring(0, 4)) : "";

        // Copies the proforma into a Factura with type 'p' and an empty receipt list, so
        // initFromFactura and generatePrint work only with factura. A configuration id below 1 is
        // replaced by Common.getLastConfiguratieId(), and the flags id always comes from
        // Common.getLastFlagId().
        factura = new Factura(proformaDoc.getConfiguratie_id() < 1 ? Common.getLastConfiguratieId() : proformaDoc.getConfiguratie_id(),
                proformaDoc.getSerie_id(), Common.getLastFlagId(), _layout_id, proformaDoc.getPrint_id(),
                proformaDoc.getUser_id(), proformaDoc.getIban_id1(), proformaDoc.getIban_id2(), proformaDoc.getIban_id3(), proformaDoc.getIban_id4(),
                proformaDoc.getNumar(), proformaDoc.getSerie(), proformaDoc.getMoneda(), proformaDoc.getCod_limba(),
                proformaDoc.getMentiuni(), proformaDoc.getAviz(), proformaDoc.getValoare(), proformaDoc.getValoare_TVA(), proformaDoc.getValoare_totala(),
                proformaDoc.getV_valoare(), proformaDoc.getV_valoare_TVA(), proformaDoc.getV_valoare_totala(), proformaDoc.getCurs_schimb(),
                proformaDoc.getTermen_plata(), 'p', 'n', proformaDoc.getDiscount(), proformaDoc.getIncasata(),
                proformaDoc.getTip_operatiune(), proformaDoc.getAnulata(), data, proformaDoc.getData_scadentei(), proformaDoc.getClient(), proformaDoc.getDelegat(),
                proformaDoc.getIntocmitor(), proformaDoc.getLista_articole(), new ArrayList<IncasarePlata>(), proformaDoc.getData_expedierii(), proformaDoc.getClient_pers_contact(),
                proformaDoc.getClient_telefon(), null, null, false, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, false);
        // Set before initFromFactura so that the heading and translateLabel's upper-casing use
        // "Proforma".
        reportTitle = "Proforma";
        initFromFactura();
    }

    public ReportGenerator(Aviz avizDoc) {
        aviz = avizDoc;
        // Same layout rule as for proformas: an unsaved aviz (id -1) uses its series layout when a
        // series is set.
        int _layout_id = avizDoc.getaviz_id() == -1 ? (avizDoc.getSerie_id() != 0 ? Common.getLayoutSerie(avizDoc.getSerie_id()) : avizDoc.getLayout_id()) : avizDoc.getLayout_id();
        String data = !"".equals(avizDoc.getData_emiterii()) ? (avizDoc.getData_emiterii().substring(8, 10) + "/"
                + avizDoc.getData_emiterii().substring(5, 7) + "/" + avizDoc.getData_emiterii().substring(0, 4)) : "";
        // Copies the aviz into a Factura with type 'z' and an empty aviz-number field. Type 'z'
        // later selects the "z" bottom templates and lets adjustFTypeForAviz override the VAT
        // layout.
        factura = new Factura(avizDoc.getConfiguratie_id() < 1 ? Common.getLastConfiguratieId() : avizDoc.getConfiguratie_id(),
                avizDoc.getSerie_id(), Common.getLastFlagId(), _layout_id, avizDoc.getPrint_id(),
                avizDoc.getUser_id(), avizDoc.getIban_id1(), avizDoc.getIban_id2(), avizDoc.getIban_id3(), avizDoc.getIban_id4(),
                avizDoc.getNumar(), avizDoc.getSerie(), avizDoc.getMoneda(), avizDoc.getCod_limba(),
                avizDoc.getMentiuni(), "", avizDoc.getValoare(), avizDoc.getValoare_TVA(), avizDoc.getValoare_totala(),
                avizDoc.getV_valoare(), avizDoc.getV_valoare_TVA(), avizDoc.getV_valoare_totala(), avizDoc.getCurs_schimb(),
                avizDoc.getTermen_plata(), 'z', 'n', avizDoc.getDiscount(), avizDoc.getIncasata(),
                avizDoc.getTip_operatiune(), avizDoc.getAnulata(), data, avizDoc.getData_scadentei(), avizDoc.getClient(), avizDoc.getDelegat(),
                avizDoc.getIntocmitor(), avizDoc.getLista_articole(), new ArrayList<IncasarePlata>(), avizDoc.getData_expedierii(), avizDoc.getClient_pers_contact(),
                avizDoc.getClient_telefon(), null, null, false, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, false);
        reportTitle = "Aviz";
        initFromFactura();
    }

    /**
     * Receipt-only constructor: there is no factura, so initFromFactura is not called and layoutId
     * stays 0. It loads flags and company data for the receipt's own flag and configuration ids,
     * then resolves the image files itself.
     */
    public ReportGenerator(IncasarePlata incasarePlata) {

        incasare = incasarePlata;
        codLimba = incasare.getCod_limba();
        flags = Common.fetchClientFromOnrc("SELECT * FROM `flags` WHERE `flag_id` = " + incasare.getFlag_id());
        dateFirma = Common.fetchClientFromOnrc("SELECT * FROM `date_firma` WHERE `configuratie_id` = " + incasare.getConfiguratie_id());

        // A receipt whose client name is blank prints as a blank form.
        if ("".equals(incasare.getClient().getDenumire().trim())) {
            inAlb = true;
        }

        try {
            String query = "SELECT * FROM `date_firma` WHERE `configuratie_id` = " + incasare.getConfiguratie_id();
            dateFirma = Common.fetchClientFromOnrc(query);
            // Reads the first character of platitor_tva. If the column is missing, Map.get returns
            // null, the call throws, and the catch below leaves logo, background and stamp empty.
            platitorTva = dateFirma.get("platitor_tva").toCharArray()[0];
            // The logo is used when its file exists locally. Otherwise, in client mode only,
            // Client.fetch is asked for the file and the name is kept whatever the fetch did.
            // Outside client mode a missing file leaves logo empty.
            File lf = new File(Common.logosDir + dateFirma.get("logo"));
            if (lf.exists()) {
                logo = dateFirma.get("logo");
            } else {
                if (!lf.exists() && Common.isClient()) {
                    norsatro.xmlrpc.Client.fetch(lf);
                    logo = dateFirma.get("logo");
                }
            }
            // Same local-or-fetch rule for the background image.
            File bf = new File(Common.backgroundsDir + dateFirma.get("background"));

            if (bf.exists()) {
                background = dateFirma.get("background");
            } else {
                if (!bf.exists() && Common.isClient()) {
                    norsatro.xmlrpc.Client.fetch(bf);
                    background = dateFirma.get("background");
                }
            }

            // Same local-or-fetch rule for the stamp image.
            File sf = new File(Common.stampsDir + dateFirma.get("stamp"));
            if (sf.exists()) {
                stamp = dateFirma.get("stamp");
            } else {

                if (!sf.exists() && Common.isClient()) {
                    norsatro.xmlrpc.Client.fetch(sf);
                    stamp = dateFirma.get("stamp");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receipt constructor with the client given separately. showIncasarePreview then uses the
     * viewer constructor that takes this client.
     */
    public ReportGenerator(IncasarePlata incasarePlata, Client clientDoc) {

        incasare = incasarePlata;
        client = clientDoc;

        if ("".equals(client.getDenumire().trim())) {
            inAlb = true;
        }
        codLimba = incasare.getCod_limba();
        flags = Common.fetchClientFromOnrc("SELECT * FROM `flags` WHERE `flag_id` = " + incasare.getFlag_id());
        dateFirma = Common.fetchClientFromOnrc("SELECT * FROM `date_firma` WHERE `configuratie_id` = " + incasare.getConfiguratie_id());

        try {
            String query = "SELECT * FROM `date_firma` WHERE `configuratie_id` = " + incasare.getConfiguratie_id();
            dateFirma = Common.fetchClientFromOnrc(query);
            // This check uses the fixed ./userdata/logos/ path. loadCompanyFiles below resolves
            // logo again under Common.logosDir and overwrites this value when that file exists or
            // is fetched.
            if (new File("./userdata/logos/" + dateFirma.get("logo")).exists()) {
                logo = dateFirma.get("logo");
            }

            // Read before loadCompanyFiles, so a failure while loading images still leaves the VAT
            // flag set.
            platitorTva = dateFirma.get("platitor_tva").toCharArray()[0];
            loadCompanyFiles();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stock-document constructor with the transfer flag, which showDocumentStocPreview uses to
     * choose the viewer variant.
     */
    public ReportGenerator(DocumentStoc doc, boolean isTransfer) {
        this(doc);
        transfer = isTransfer;
    }

    /**
     * Stock documents load no company data here. getJasperPrintDocumentStoc builds its parameters
     * through documentStocParams when printing.
     */
    public ReportGenerator(DocumentStoc doc) {

        documentStoc = doc;
        reportTitle = doc.getReportTitle();

    }

    /**
     * Builds the parameter map for one stock document from its Tranzactie and related parties.
     * Inventories printed for field use and price changes (ModificarePret) return early with small
     * maps. Other documents get the full set, and ProcesVerbalPredarePrimire adds handover fields.
     * In blank mode most values become dotted placeholders.
     */
    private Map<String, Object> documentStocParams(DocumentStoc documentStoc) {
        Map<String, Object> lparams = new HashMap<String, Object>();
        Tranzactie tra = documentStoc.getTranzactie();
        // A document without a transaction gets a fresh Tranzactie, so the getters below are
        // called on an object rather than on null.
        if (tra == null) {
            tra = new Tranzactie();
        }
        // Product codes are shown when either product code or barcode display is on and hide_cod
        // is off: true/false/false gives true, and any value with hide_cod true gives false.
        boolean codProdus = new Config().getValue("cod_produs").equals("true");
        boolean codBare = new Config().getValue("cod_bare").equals("true");
        boolean hideCod = new Config().getValue("hide_cod").equals("true");

        if (documentStoc instanceof Inventar) {
            Inventar inv = (Inventar) documentStoc;
            if (inv.isForField()) {
                lparams.put("nume_firma", Common.getDenumireFirma());
                lparams.put("data_doc", Common.dateFormat.format(tra.getData()).toString());
                lparams.put("gestionar", tra.getGestionar());
                lparams.put("showCod", (codProdus || codBare) && !hideCod);
                lparams.put("status", "");
                lparams.put("numar", documentStoc.getNumar());
                lparams.put("comisie_receptie", tra.getComisie_receptie());
                lparams.put("mentiuni", tra.getMentiuni());
                // When the book quantity is valid, the ascunde_scriptic setting decides. When it
                // is not valid, the book column is hidden.
                lparams.put("hideScriptic", inv.isScripticValid() ? "true".equalsIgnoreCase(new Config().getValue("ascunde_scriptic")) : true);
                lparams.put("gestiune", documentStoc.getPrimitor().getDenumire());
                return lparams;
            }

        }

        // Status label of the transaction. The second argument is true here, as it is for aviz
        // status in fillFooterParams.
        lparams.put("status", StatusDocumentStoc.getStatusLabel(tra.getStatus(), true));

        if (documentStoc instanceof ModificarePret) {
            String denumire = Common.getDenumireFirma();
            lparams.put("nume_firma", denumire);
            lparams.put("gestionar", documentStoc.getAngajat() != null ? documentStoc.getAngajat().getNume() : "");
            // The number is printed after a leading space in the price-change template.
            lparams.put("numar_doc", " " + tra.getNrDoc());
            lparams.put("data_doc", Common.dateFormat.format(tra.getData()).toString());
            lparams.put("gestiune", documentStoc.getPrimitor() != null ? documentStoc.getPrimitor().getDenumire() : "");

            lparams.put("showCod", (codProdus || codBare) && !hideCod);
            lparams.put("mentiunii", tra.getMentiuni());
            // This overwrites the gestionar value put above with the transaction's gestionar.
            lparams.put("gestionar", tra.getGestionar());
            return lparams;
        }
        lparams.put("serie_doc", documentStoc.getSerie());
        lparams.put("numar_doc", documentStoc.getNumar());
        // The date is left empty on blank forms.
        lparams.put("data_doc", !inAlb ? Common.dateFormat.format(tra.getData()).toString() : "");

        // Null when there is no predator. ProcesVerbalPredarePrimire replaces it below from the
        // gestionar text.
        lparams.put("predator", documentStoc.getPredator() != null ? documentStoc.getPredator().getDenumire() : null);

        try {
            // For operation type "R" the receiver is the management unit found by the
            // transaction's receiver id. Otherwise it is the document's own receiver, or "" when
            // there is none. If the lookup throws SQLException, the stack trace is printed and
            // "primitor" stays unset.
            lparams.put("primitor", !inAlb ? tra.getTipOperatie().equals("R") ? Gestiune.get(tra.getPrimitorGestiuneId()).getDenumire() : documentStoc.getPrimitor() != null ? documentStoc.getPrimitor().getDenumire() : "" : "");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // A missing employee or supplier prints as empty.
        lparams.put("nume_primitor", documentStoc.getAngajat() != null ? documentStoc.getAngajat().getNume() : "");
        // Blank forms print a dotted placeholder in place of the supplier name.
        lparams.put("nume_furnizor", !inAlb ? (documentStoc.getFurnizor() != null ? documentStoc.getFurnizor().getDenumire() : "") : ".................");
        // True when there is no supplier or the supplier's CIF is empty.
        lparams.put("furnizor_platitor", documentStoc.getFurnizor() == null || SBStringUtils.isEmpty(documentStoc.getFurnizor().getCif()));
        // Text of the accompanying document: the transaction's invoice number, prefixed with
        // "factura " only when its type is TIP_NRFACT_F.
        String av = tra.getNumarFactura();
        if (av == null || av.isEmpty()) {
            av = "";
        } else if (tra.getTipNrFact() == Tranzactie.TIP_NRFACT_F) {
            av = "factura " + av;
        }
        String f = "";
        // For a NIR the linked supplier invoice's series and number are added as a second
        // reference.
        if (documentStoc instanceof NIR) {
            String d = DocumentAchizitie.getSerieNumar(((NIR) documentStoc).getFacturaFurnizorIdN());
            if (d == null || d.isEmpty()) {
                f = "";
            } else {
                f = "factura " + d;
            }
        }
        // Joins the two references with ", " only when both are present. For example "factura 12"
        // and "factura A 7" give "factura 12, factura A 7". When both are empty the template gets
        // a dotted placeholder.
        String docInsotitoare = av + (!av.isEmpty() && !f.isEmpty() ? ", " : "") + f;
        lparams.put("nr_factura", !inAlb ? (docInsotitoare.isEmpty() ? "......." : docInsotitoare) : "...........");
        lparams.put("draw_line", Boolean.FALSE);
        // An empty committee gets two line breaks, which keep vertical room in that field.
        lparams.put("comisie_receptie", !inAlb ? (tra.getComisie_receptie().isEmpty() ? "\r\n\r\n" : tra.getComisie_receptie()) : "\r\n\r\n");
        lparams.put("mentiuni", !inAlb ? (tra.getMentiuni().isEmpty() ? "" : tra.getMentiuni()) : " ");
        lparams.put("auto", !inAlb ? (tra.getAuto().isEmpty() ? ".........." : tra.getAuto()) : "...........");
        lparams.put("delegat", !inAlb ? (tra.getDelegat().isEmpty() ? "......................................." : tra.getDelegat()) : ".............................................");
        // The total is printed with toPlainString, which gives plain notation and no exponent.
        // Blank forms get spaces.
        lparams.put("total", !inAlb ? documentStoc.getTotal().toPlainString() : "                 ");
        lparams.put("showCod", false);
        lparams.put("cota_tva", BigDecimal.valueOf(documentStoc.getCotaTva()));
        lparams.put("precizie", documentStoc.getPrecizie());
        lparams.put("gestionar", tra.getGestionar());
        lparams.put("nume_firma", Common.getDenumireFirma());
        lparams.put("tip_operatie", tra.getTipOperatie());
        if (documentStoc instanceof ProcesVerbalPredarePrimire) {
            // The gestionar text holds the handover person's name and CNP separated by "~##~".
            // "Ana~##~123" gives both values. "Ana" gives the name plus a dotted CNP. "" splits
            // into one empty element, so both are dotted. "~##~" splits into zero elements. With
            // three or more parts neither branch runs and "predator" keeps its earlier value.
            String[] els = tra.getGestionar().split("~##~");
            if (els.length == 0) {
                lparams.put("predator", ".................................................");
                lparams.put("predator_cnp", "...........................");
            } else if (els.length == 1) {
                if (els[0].isEmpty()) {
                    lparams.put("predator", ".................................................");
                } else {
                    lparams.put("predator", els[0]);
                }
                lparams.put("predator_cnp", "...........................");
            }
            if (els.length == 2) {
                lparams.put("predator", els[0]);
                lparams.put("predator_cnp", els[1]);
            }
            // The receiving side is the document's employee, and the CNP placeholder is used when
            // there is no employee or the CNP is empty.
            lparams.put("primitor", documentStoc.getAngajat() != null ? documentStoc.getAngajat().getNume() : "");
            if (documentStoc.getAngajat() != null && documentStoc.getAngajat().getCnp().length() > 0) {
                lparams.put("primitor_cnp", documentStoc.getAngajat().getCnp());
            } else {
                lparams.put("primitor_cnp", "...........................");
            }
            // isRetur is false only when the predator management unit id is 2, and true for every
            // other id.
            if (tra.getPredatorGestiuneId() == 2) {
                lparams.put("isRetur", false);
            } else {
                lparams.put("isRetur", true);
            }
        }
        return lparams;
    }

    /**
     * Prepares factura-based printing. It chooses the footer, detects blank mode, takes articles
     * and the first receipt, reads the VAT setup, loads flags, company data and images, and then
     * calls resolveFType, which needs platitorTva, cotaTva and articole already set.
     */
    private void initFromFactura() {

        // Common.getVersiune() must be an integer string. Parsing anything else throws
        // NumberFormatException out of the constructor.
        if (Integer.parseInt(Common.getVersiune()) <= 3) {
            footerText = "Generata cu Smart Bill - www.program-facturi.ro";
        } else {
            footerText = "Generata cu Smart Bill Gestiune - www.gestiune-stocuri.ro";
        }
        if ("".equals(factura.getClient().getDenumire().trim())) {
            inAlb = true;
        }
        articole = factura.getLista_articole();

        // Only the first receipt attached to the factura is printed with it.
        if (factura.getLista_chitante().size() != 0) {
            incasare = factura.getLista_chitante().get(0);
        }

        codLimba = factura.getCod_limba();
        // -1 marks "no single rate" for non-payers. Later code tests for -1, so the value must
        // stay out of the valid rate range.
        cotaTva = Common.isPlatitorTva() ? factura.getCota_TVA() : -1;
        taxareInversa = factura.isDoarTaxareInversa();
        layoutId = factura.getLayout_id();
        flags = Common.fetchClientFromOnrc("SELECT * FROM `flags` WHERE `flag_id` = " + factura.getFlag_id());
        dateFirma = Common.fetchClientFromOnrc("SELECT * FROM `date_firma` WHERE `configuratie_id` = " + factura.getConfiguratie_id());
        // If loading images or reading platitor_tva throws, platitorTva keeps 'n' and resolveFType
        // below picks NO_VAT.
        try {
            loadCompanyFiles();
            platitorTva = dateFirma.get("platitor_tva").toCharArray()[0];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        resolveFType();

    }

    /**
     * Chooses the template family. A VAT payer that Common.getEraPlatitor confirms for this
     * configuration gets NORMAL for a single rate, a reverse charge, a total or advance storno, or
     * a first article named "Storno factura avans", and DIFFERENT_VAT otherwise. Any other company
     * gets NO_VAT. When cotaTva is -1 without reverse charge, the first article is read, so the
     * list must not be empty.
     */
    private void resolveFType() {

        if (platitorTva == 'y' && Common.getEraPlatitor(factura.getConfiguratie_id())) {
            System.err.println("tip factura = " + factura.getTip_factura());
            if (cotaTva != -1 || taxareInversa || ((factura.getTip_factura() == 's' && "storno_total".equals(articole.get(0).getTip_pozitie()))
                    || (factura.isStorneazaAvans() && "storno_avans".equals(articole.get(0).getTip_pozitie())))
                    || articole.get(0).getDenumire().startsWith("Storno factura avans")) {
                fType = FType.NORMAL;
                templateSuffix = "n";
            } else {
                fType = FType.DIFFERENT_VAT;
                templateSuffix = "ncdif";
            }
        } else {
            fType = FType.NO_VAT;
            templateSuffix = "nftva";
        }

    }

    /**
     * Builds the factura print for printId and layoutId. It fills header, labels, footer and
     * optional receipt parameters, adds images, then runs the case for the print id: choosing
     * templates, measuring, padding and refilling. It returns null after showing a warning when
     * the layout overflows, having already set a fallback print id on the factura. Ids outside 1-6
     * return null.
     */
    public JasperPrint generatePrint(int printId, int layoutId) {

        // Template variant flag: true for every layout except 3, which has its own template names.
        boolean flag = layoutId != 3;
        // The requested id is kept so that the warning can describe the layout the user asked for
        // even after printId changes.
        int print_id_initial = printId;
        params = new HashMap<String, Object>();
        // Template parameters are strings, so "false" and "true" are passed as text.
        params.put("with_chit", "false");
        params.put("show_line", "false");

        // Order matters: fillFooterParams calls setTotaluri, which writes txt_tva_incasare. The
        // VAT-on-collection check below reads that key.
        fillHeaderParams(params);
        fillDetailLabels(params);
        fillFooterParams(params);

        // Receipt parameters are added only for a live receipt with a client and chitanta 'y'.
        // Without one, ids 1 and 2, which place a receipt on the sheet, are lowered to 3 on the
        // factura and locally.
        if (incasare != null && !incasare.isToDelete() && incasare.getClient() != null && incasare.getChitanta() == 'y') {
            fillIncasareParams(params);
        } else if (printId < 3) {
            factura.setPrint_id(3);
            printId = 3;
        }

        JasperPrint jasperPrint = null;

        // Each image needs its flag to start with 'y' and a non-empty file name. The stamp also
        // needs a non-blank client, so blank forms never carry it. The stamp path travels under
        // the key txt_title_fcif.
        if (flags.get("f_logo").toCharArray()[0] == 'y' && !logo.equals("")) {
            params.put("img_logo", Common.logosDir + logo);
        }
        if (flags.get("f_background").toCharArray()[0] == 'y' && !"".equals(background)) {
            params.put("img_background", Common.backgroundsDir + background);
        }
        if (flags.get("f_stamp").toCharArray()[0] == 'y' && !stamp.equals("") && !"".equals(factura.getClient().getDenumire().trim())) {
            params.put("txt_title_fcif", Common.stampsDir + stamp);
        }

        if (printId < 3 && (incasare == null || incasare.isToDelete())) {
            printId = printId + 2;
            factura.setPrint_id(printId);
        }

        // Partial collection test: collected base plus VAT must be positive and differ from the
        // document total. With a total of 119, collecting 50 gives true, while collecting 119 or 0
        // gives false. The comparison is an exact double equality.
        boolean cuTotaluri = false;
        BigDecimal valIncasata = factura.getValoareBazaColectata().add(factura.getValoareTVAColectata());
        if (factura != null && valIncasata.compareTo(BigDecimal.ZERO) > 0 && valIncasata.doubleValue() != factura.getValoare_totala()) {
            cuTotaluri = true;
        }
        // Appends "TVA la incasare" to the rate heading, or uses it alone when no heading was set,
        // when setTotalsFactura left a non-empty marker or the collection is partial.
        if (factura != null && factura.isExtraLabelTvaLaIncasare()) {
            String textTVA = (String) params.get("txt_tva_incasare");
            if (!textTVA.isEmpty() || cuTotaluri) {
                String text = (String) params.get("txt_title_cota_tva");
                params.put("txt_title_cota_tva", text == null ? "TVA la incasare" : text + "\n" + "TVA la incasare");
            }
        }

        // Reset so that each case recomputes the collected amount before choosing its bottom
        // template.
        valIncasata = BigDecimal.ZERO;
        String title, bottom;
        // Print ids choose the sheet arrangement. Case 1 places the document and a receipt. Case 2
        // uses the double receipt template twice. Case 3 is one document. Case 4 places two
        // copies. Case 5 places three copies through the TRIPLE template. Case 6 uses the A5
        // template. Each case sets printCase and rowHeight before building the article table,
        // because getArticolTable reads printCase.
        switch (printId) {
            // Document plus receipt on one page template. A first fill shows whether both fit on
            // one page, and the layout is rebuilt accordingly.
            case 1: {
                printCase = 1;
                articolTable = getArticolTable();
                rowHeight = 19;
                currentTemplate = jasperFileName(FType.PAGE.getTemplate(layoutId, flag));
                String f_template = jasperFileName(fType.getTemplate(layoutId, flag));
                String title1 = jasperFileName(fType.getTitleTemplate(layoutId));
                String bottom1 = jasperFileName(fType.getBottomTemplate(layoutId));

                // Bottom template choice: partial collection takes the totals variant, full
                // collection clears the VAT-on-collection marker, and no collection keeps the
                // default.
                valIncasata = factura.getValoareBazaColectata().add(factura.getValoareTVAColectata());
                if (factura != null && valIncasata.compareTo(BigDecimal.ZERO) > 0) {
                    if (valIncasata.doubleValue() != factura.getValoare_totala()) {
                        bottom1 = jasperFileName(fType.getBottomTemplateTotals(layoutId));
                    } else {
                        params.put("txt_tva_incasare", "");
                    }
                }

                // The aviz bottom template has the same name with "z" before ".jasper".
                if (factura.getTip_factura() == 'z') {
                    bottom1 = bottom1.replace(".jasper", "z.jasper");
                }

                String chit_template = jasperFileName(FType.CHITANTA.getTemplate(layoutId, flag));

                // subreport1 carries the document body and subreport2 the receipt, both inside the
                // page template held in currentTemplate.
                params.put("with_chit", "true");
                params.put("subreport_title", title1);
                params.put("subreport_bottom", bottom1);
                params.put("subreport1", f_template);
                params.put("subreport2", chit_template);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                params.put("ARTICLE1", new JRTableModelDataSource(articolTable));

                jasperPrint = fillTemplate(currentTemplate);
                // Page count of the combined fill decides the layout: more than one page means the
                // receipt goes on its own page.
                int x = jasperPrint.getPages().size();
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                params.put("ARTICLE1", new JRTableModelDataSource(articolTable));

                // Overflow path. The page is refilled without the receipt subreport and padded
                // with print id 3 set temporarily, so the padding uses the single-document height
                // of 800. Print id 1 is then restored, page_count gets one extra page for the
                // receipt, and the receipt subreport is put back for the final fill.
                if (x > 1) {
                    params.remove("subreport2");
                    params.remove("whith_chit");
                    jasperPrint = fillTemplate(currentTemplate);
                    factura.setPrint_id(3);
                    adjustEmptyRowsLayout(jasperPrint);
                    factura.setPrint_id(1);
                    params.put("page_count", jasperPrint.getPages().size() + 1);
                    params.put("subreport2", chit_template);
                    params.put("with_chit", "true");
                    params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                    params.put("ARTICLE1", new JRTableModelDataSource(articolTable));
                    jasperPrint = fillTemplate(currentTemplate);
                } else {
                    // One-page path: the separator line is drawn, rows are padded to the page, and
                    // the page is refilled with the padded table.
                    params.put("show_line", "true");
                    adjustEmptyRowsLayout(jasperPrint);
                    jasperPrint = fillTemplate(currentTemplate);

                }

                break;
            }
            // Two documents with two receipts on one sheet, with 15-unit rows. The double-receipt
            // template is measured and padded, then used as both subreports inside the page
            // template.
            case 2: {

                printCase = 2;
                articolTable = getArticolTable();
                rowHeight = 15;
                currentTemplate = jasperFileName(fType.getDoubleTemplateReceipt(layoutId, flag));
                String title1 = jasperFileName(fType.getTitleDoubleTemplateReceipt(layoutId));
                String bottom1 = jasperFileName(fType.getBottomDoubleTemplateReceipt(layoutId));
                valIncasata = factura.getValoareBazaColectata().add(factura.getValoareTVAColectata());
                if (factura != null && valIncasata.compareTo(BigDecimal.ZERO) > 0) {
                    if (valIncasata.doubleValue() != factura.getValoare_totala()) {
                        bottom1 = jasperFileName(fType.getBottomDoubleTemplateReceiptTotals(layoutId));
                    } else {
                        params.put("txt_tva_incasare", "");
                    }
                }

                if (factura.getTip_factura() == 'z') {
                    // The delivery-note bottom template is the normal name with "z" before
                    // ".jasper".
                    bottom1 = bottom1.replace(".jasper", "z.jasper");
                }
                String chit_template = jasperFileName(FType.CHITANTA_DOUBLE.getTemplate(layoutId, flag));

                params.put("show_line", "true");
                params.put("subreport_title", title1);
                params.put("subreport_bottom", bottom1);
                params.put("subreport_chitanta", chit_template);

                jasperPrint = fillTemplate(currentTemplate);
                adjustEmptyRowsLayout(jasperPrint);

                params.put("subreport1", currentTemplate);
                params.put("subreport2", currentTemplate);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                params.put("ARTICLE1", new JRTableModelDataSource(articolTable));
                currentTemplate = jasperFileName(FType.PAGE.getTemplate(layoutId, flag));
                jasperPrint = fillTemplate(currentTemplate);

                // If the double arrangement takes more than one page, the factura falls back to
                // print id 1 and null is returned, so showPreview calls generatePrint again with
                // id 1.
                if (jasperPrint.getPages().size() > 1) {
                    printId = 1;
                    factura.setPrint_id(1);
                    showPageWarning(print_id_initial);
                    return null;
                }
                break;
            }
            // Single document. After adjustFTypeForAviz, the body template is filled once, then
            // the page template that embeds it is filled, padded and filled again.
            case 3: {

                printCase = 3;
                articolTable = getArticolTable();
                rowHeight = 19;
                adjustFTypeForAviz();
                String ftemplate = jasperFileName(fType.getTemplate(layoutId, flag));
                String title1 = jasperFileName(fType.getTitleTemplate(layoutId));
                // getBottomTemplate already applies the aviz "z" name, which is why there is no
                // separate type check in this case.
                String bottom1 = getBottomTemplate(layoutId);

                valIncasata = factura.getValoareBazaColectata().add(factura.getValoareTVAColectata());
                if (factura != null && valIncasata.compareTo(BigDecimal.ZERO) > 0) {
                    if (valIncasata.doubleValue() != factura.getValoare_totala()) {
                        bottom1 = jasperFileName(fType.getBottomTemplateTotals(layoutId));
                    } else {
                        params.put("txt_tva_incasare", "");
                    }
                }

                params.put("subreport_title", title1);
                params.put("subreport_bottom", bottom1);
                params.put("subreport1", ftemplate);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                jasperPrint = fillTemplate(ftemplate);
                currentTemplate = ftemplate;
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                currentTemplate = jasperFileName(FType.PAGE.getTemplate(layoutId, flag));

                jasperPrint = fillTemplate(currentTemplate);
                adjustEmptyRowsLayout(jasperPrint);

                params.put("subreport1", ftemplate);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));

                currentTemplate = jasperFileName(FType.PAGE.getTemplate(layoutId, flag));
                jasperPrint = fillTemplate(currentTemplate);
                break;

            }
            // Two documents per sheet. Layout 3 uses its print-4 template, and other layouts use
            // the family's double template as both subreports.
            case 4: {
                printCase = 4;
                articolTable = getArticolTable();
                rowHeight = 19;
                adjustFTypeForAviz();

                if (factura.getLayout_id() == 3) {
                    currentTemplate = jasperFileName(fType.getTemplateForPrint(layoutId, 4));
                } else {
                    currentTemplate = jasperFileName(fType.getDoubleTemplate(layoutId));
                }
                String title1 = jasperFileName(fType.getTitleTemplate(layoutId));
                String bottom1 = getBottomTemplate(layoutId);

                valIncasata = factura.getValoareBazaColectata().add(factura.getValoareTVAColectata());
                if (factura != null && valIncasata.compareTo(BigDecimal.ZERO) > 0) {
                    if (valIncasata.doubleValue() != factura.getValoare_totala()) {
                        bottom1 = jasperFileName(fType.getBottomTemplateTotals(layoutId));
                    } else {
                        params.put("txt_tva_incasare", "");
                    }
                }

                params.put("show_line", "true");
                params.put("subreport_title", title1);
                params.put("subreport_bottom", bottom1);
                params.put("subreport1", currentTemplate);
                params.put("subreport2", currentTemplate);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                params.put("ARTICLE1", new JRTableModelDataSource(articolTable));

                jasperPrint = fillTemplate(currentTemplate);
                adjustEmptyRowsLayout(jasperPrint);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                params.put("ARTICLE1", new JRTableModelDataSource(articolTable));

                currentTemplate = jasperFileName(FType.PAGE.getTemplate(layoutId, flag));
                // If this fill throws, the exception is swallowed and jasperPrint keeps the padded
                // measuring fill, whose page count is then tested.
                try {
                    jasperPrint = fillTemplate(currentTemplate);
                } catch (Exception e) {
                }
                // Overflow falls back to the single-document print id 3.
                if (jasperPrint.getPages().size() > 1) {
                    factura.setPrint_id(3);
                    showPageWarning(print_id_initial);
                    return null;
                }

                break;
            }
            // Three documents per sheet. Template names come from templateSuffix and layoutId:
            // with suffix "n" and layout 2 the main file is "_3fn", the title "fnt2", the bottom
            // "fnb2s", and the partial-collection bottom "fnb2st", each followed by ".jasper".
            case 5: {
                printCase = 5;
                articolTable = getArticolTable();
                rowHeight = 19;
                adjustFTypeForAviz();
                currentTemplate = jasperFileName(FType.templateFile("_3f" + templateSuffix));

                title = jasperFileName(FType.templateFile("fnt" + layoutId));
                bottom = jasperFileName(FType.templateFile("f" + templateSuffix + "b" + layoutId + "s"));
                valIncasata = factura.getValoareBazaColectata().add(factura.getValoareTVAColectata());
                if (factura != null && valIncasata.compareTo(BigDecimal.ZERO) > 0) {
                    if (valIncasata.doubleValue() != factura.getValoare_totala()) {
                        bottom = jasperFileName(FType.templateFile("f" + templateSuffix + "b" + layoutId + "st"));
                    } else {
                        params.put("txt_tva_incasare", "");
                    }
                }

                params.put("show_line", "true");
                params.put("subreport_title", title);
                params.put("subreport_bottom", bottom);
                params.put("subreport1", currentTemplate);
                params.put("subreport2", currentTemplate);
                params.put("subreport3", currentTemplate);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                params.put("ARTICLE1", new JRTableModelDataSource(articolTable));
                params.put("ARTICLE2", new JRTableModelDataSource(articolTable));

                // A failed measuring fill means three copies cannot be laid out, so the factura
                // drops to print id 4 and null is returned.
                try {
                    jasperPrint = fillTemplate(currentTemplate);
                } catch (Exception e) {
                    factura.setPrint_id(4);
                    showPageWarning(print_id_initial);
                    return null;
                }

                adjustEmptyRowsLayout(jasperPrint);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));
                params.put("ARTICLE1", new JRTableModelDataSource(articolTable));
                params.put("ARTICLE2", new JRTableModelDataSource(articolTable));

                // The final fill uses the TRIPLE page template with the fixed variant flag true,
                // whatever the layout.
                currentTemplate = jasperFileName(FType.TRIPLE.getTemplate(layoutId, true));

                // The triple layout has less room, so the issuer's CNP and the delegate's ID are
                // merged into the name lines and their own keys are emptied. orDash gives " -" for
                // missing values and spaces on blank forms.
                params.put("txt_detail_semnatura_furnizor", translateLabel("Semnatura si stampila furnizorului"));
                params.put("txt_detail_intocmit", translateLabel("Intocmit de") + ": " + wrapStyle(orDash(factura.getIntocmitor().getNume())) + ",CNP:" + wrapStyle(orDash(factura.getIntocmitor().getCnp())));
                params.put("txt_detail_cnp", "");
                params.put("txt_detail_nume_delegat", translateLabel("Numele delegatului") + ": " + wrapStyle(orDash(factura.getDelegat().getNume())) + ",B.I/C.I:" + wrapStyle(orDash(factura.getDelegat().getBuletin())));
                params.put("txt_detail_bi", "");
                params.put("txt_detail_mijloc_transport", translateLabel("Mijloc transport") + ": " + wrapStyle(orDash(factura.getDelegat().getAuto())));

                // The shipping date must parse with Common.isoDateTimeFormat. A parse failure
                // prints the current date and time.
                if (!inAlb && factura.getData_expedierii() != null && !"".equals(factura.getData_expedierii())) {
                    Date de;
                    try {
                        de = Common.isoDateTimeFormat.parse(factura.getData_expedierii());
                    } catch (ParseException ex) {
                        de = new Date();
                    }
                    params.put("txt_detail_data_expediere", translateLabel("Expediere la data de ") + " " + Common.dateFormat.format(de) + "  " + translateLabel("ora") + " " + Common.timeFormat.format(de));
                } else {
                    params.put("txt_detail_data_expediere", translateLabel("Expediere la data de") + " ......... " + translateLabel("ora") + "....");
                }

                params.put("txt_detail_detalii_semnatura", translateLabel("Semnaturile") + ": ");
                params.put("txt_detail_total", translateLabel("Total"));
                params.put("txt_detail_total_plata", translateLabel("Total plata"));
                params.put("txt_detail_semnatura_primire", translateLabel("Semnatura de primire") + ": ");
                params.put("txt_title_fbanca", translateLabel("Data primirii in gestiune si semnatura"));
                try {
                    jasperPrint = fillTemplate(currentTemplate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // More than one page drops to print id 4, two per sheet.
                if (jasperPrint.getPages().size() > 1) {
                    factura.setPrint_id(4);
                    showPageWarning(print_id_initial);
                    return null;
                }

                break;
            }
            // A5 format. The body template is measured and padded, then embedded in the A5
            // template.
            case 6: {
                printCase = 6;
                articolTable = getArticolTable();
                rowHeight = 19;
                adjustFTypeForAviz();
                String ftemplate;
                if (layoutId == 3) {
                    ftemplate = jasperFileName(fType.getTemplateForPrint(layoutId, 4));
                } else {
                    ftemplate = jasperFileName(fType.getDoubleTemplate(layoutId));
                }

                title = jasperFileName(fType.getTitleTemplate(layoutId));
                bottom = getBottomTemplate(layoutId);

                valIncasata = factura.getValoareBazaColectata().add(factura.getValoareTVAColectata());
                if (factura != null && valIncasata.compareTo(BigDecimal.ZERO) > 0) {
                    if (valIncasata.doubleValue() != factura.getValoare_totala()) {
                        bottom = jasperFileName(fType.getBottomTemplateTotals(layoutId));
                    } else {
                        params.put("txt_tva_incasare", "");
                    }
                }

                params.put("subreport_title", title);
                params.put("subreport_bottom", bottom);
                params.put("subreport1", ftemplate);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));

                jasperPrint = fillTemplate(ftemplate);
                currentTemplate = ftemplate;
                adjustEmptyRowsLayout(jasperPrint);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));

                currentTemplate = jasperFileName(FType.A5.getTemplate(layoutId, flag));
                // A failed A5 fill or an A5 print longer than one page switches the factura to
                // print id 3, shows the A5 warning and returns null.
                try {
                    jasperPrint = fillTemplate(currentTemplate);
                } catch (Exception e) {
                    factura.setPrint_id(3);
                    showPageWarning(print_id_initial);
                    return null;
                }

                if (jasperPrint.getPages().size() > 1) {
                    factura.setPrint_id(3);
                    showPageWarning(print_id_initial);
                    return null;
                }

                params.put("subreport1", ftemplate);
                params.put("ARTICLE", new JRTableModelDataSource(articolTable));

                String newtemplate = jasperFileName(FType.A5.getTemplate(layoutId, flag));

                // The A5 template is refilled only when its name differs from the one already
                // filled.
                if (!newtemplate.equals(currentTemplate)) {
                    currentTemplate = newtemplate;
                    jasperPrint = fillTemplate(currentTemplate);
                }
                break;
            }
        }

        return jasperPrint;

    }

    /**
     * Builds a receipt on its own. The receipt parameters go into a separate local map, images are
     * added, and the template is chosen by print id: 1, 2, 6 and 4 have their own templates. Any
     * other id leaves currentTemplate as it was. A result over one page triggers the warning, sets
     * the receipt's print id to 1 and returns null, so showIncasarePreview calls again.
     */
    public JasperPrint getJasperPrint(int printId) {

        // The receipt's language drives all labels filled below.
        codLimba = incasare.getCod_limba();

        Map<String, Object> lparams = new HashMap<String, Object>();
        fillIncasareParams(lparams);
        lparams.put("show_line", "true");

        try {

            // Stamp and logo rules match generatePrint, but a missing flag key here only prints
            // the exception and the receipt still fills.
            if (flags.get("f_logo").toCharArray()[0] == 'y' && !logo.equals("")) {
                lparams.put("img_logo", Common.logosDir + logo);
            }

            if (flags.get("f_stamp").toCharArray()[0] == 'y'
                    && !stamp.equals("")
                    && !"".equals(incasare.getClient().getDenumire().trim())) {
                lparams.put("txt_title_fcif", Common.stampsDir + stamp);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        JasperPrint jasperPrint = null;

        try {

            // The receipt template fills both subreport slots. Each slot gets an empty data source
            // because a receipt has no article rows.
            String chitanta_template = jasperFileName(FType.CHITANTA.getTemplate(layoutId, true));
            lparams.put("subreport1", chitanta_template);
            lparams.put("subreport2", chitanta_template);
            lparams.put("ARTICLE", new JREmptyDataSource());
            lparams.put("ARTICLE1", new JREmptyDataSource());

            if (printId == 1) {
                currentTemplate = jasperFileName(FType.PAGE.getTemplate(layoutId, true));
            } else if (printId == 2) {
                currentTemplate = jasperFileName(FType.CHITANTA_PRINT_2.getTemplate(layoutId, true));
            } else if (printId == 6) {
                currentTemplate = jasperFileName(FType.CHITANTA_PRINT_6.getTemplate(layoutId, true));
            } else if (printId == 4) {
                currentTemplate = jasperFileName(FType.CHITANTA_PRINT_4.getTemplate(layoutId, true));
            }

            // The data source is empty, so all content comes from parameters and subreports.
            jasperPrint = JasperFillManager.fillReport(currentTemplate, lparams, new JREmptyDataSource());
            if (jasperPrint.getPages().size() <= 1) {
                return jasperPrint;
            } else {
                showPageWarning(printId);
                printId = 1;
                incasare.setPrint_id(printId);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jasperPrint;

    }

    /**
     * Only an aviz (type 'z') is affected. With ascunde_TVA_aviz set to "true" it prints with the
     * non-VAT family, otherwise the normal VAT rule is run again. Each generatePrint case calls
     * this before naming templates, because the case changes template names.
     */
    private void adjustFTypeForAviz() {
        if (factura.getTip_factura() == 'z') {
            if ("true".equals(new Config().getValue("ascunde_TVA_aviz"))) {
                fType = FType.NO_VAT;
                templateSuffix = "nftva";
            } else {
                resolveFType();
            }
        }
    }

    /**
     * Shows the factura, proforma or aviz in a modal viewer. A null print means generatePrint
     * lowered the print id, so it is generated once more with the id now stored on the factura.
     * After the dialog closes, the finalize and next-document flags are copied. If finalizing a
     * saved document changed its number, the preview opens again so that the new number prints.
     */
    public void showPreview() {

        try {

            JasperPrint jasperPrint = generatePrint(factura.getPrint_id(), factura.getLayout_id());

            if (jasperPrint == null) {
                jasperPrint = generatePrint(factura.getPrint_id(), factura.getLayout_id());
            }
            JDialog viewer = new JDialog(Common.getMainFrame(), "Previzualizare", true);

            // When the dialog first appears, a hint about choosing the number of documents per
            // page is shown if the database holds no saved document of this kind yet.
            viewer.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    try {
                        String dt = "facturi";
                        if (proforma != null) {
                            dt = "proforme";
                        } else if (aviz != null) {
                            dt = "avize";
                        } else {
                            dt = "facturi";
                        }

                        final String mesajul = "<html><div style=\"font-size:11px;\">Aveti posibilitatea alegerii numarului de " + dt + " pe pagina in partea de sus a acestei ferestre.<br/>"
                                + "Puteti astfel alege intre <span style=\"color:#FF7F2A; font-weight:bold;\">1 sau 2 " + dt + " pe A4</span> sau <span style=\"color:#FF7F2A; font-weight:bold;\">formatul A5</span>.</div><br/>";

                        // && binds tighter than ||, so there are three alternatives, each pairing
                        // a zero count with the document kind: no facturi for a factura, no
                        // proforme for a proforma, or no avize for an aviz.
                        if (((Integer) DBAccess.queryWithHandler("select count(*) from facturi", null, new OneIntegerResultSetHandler())) == 0 && (proforma == null && aviz == null)
                                || ((Integer) DBAccess.queryWithHandler("select count(*) from proforme", null, new OneIntegerResultSetHandler())) == 0 && proforma != null
                                || ((Integer) DBAccess.queryWithHandler("select count(*) from avize", null, new OneIntegerResultSetHandler())) == 0 && aviz != null) {
                            Messages.showSuccess(viewer, mesajul, "Alegere modalitate printare");
                        }

                    } catch (Exception eror) {
                        eror.printStackTrace();
                    }
                }
            });
            // The viewer constructor depends on the document kind. An aviz in a transfer also
            // receives the flag and the linked NIR.
            JRViewerPlus jasperViewer;
            if (proforma != null) {
                jasperViewer = new JRViewerPlus(jasperPrint, proforma, viewer, this, factura);
            } else if (aviz != null) {
                if (transfer) {
                    jasperViewer = new JRViewerPlus(jasperPrint, aviz, viewer, this, factura, transfer, nir);
                } else {
                    jasperViewer = new JRViewerPlus(jasperPrint, aviz, viewer, this, factura);
                }

            } else {
                jasperViewer = new JRViewerPlus(jasperPrint, factura, viewer, this);
            }
            if (inAlb) {
                jasperViewer.setInAlb(inAlb);
            }
            // The viewer offers a "new document" button only in the next-document workflow.
            jasperViewer.hideNewDocument = !showNextDocButton;

            // Sizing rule: start at 70% of the screen width and 90% of its height. The width
            // becomes 780 on an 800-pixel screen and 895 on wider screens, and the height becomes
            // 95%. On a 1920x1080 screen this gives 895x1026, while screens narrower than 800 keep
            // 70% of the width.
            viewer.setResizable(false);
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension viewer_dim = new Dimension((dim.width * 7) / 10, (dim.height * 9) / 10);
            if (dim.width == 800) {
                viewer_dim.width = 780;
            } else if (dim.width > 800) {
                viewer_dim.width = 895;
            }
            viewer_dim.height = dim.height * 95 / 100;
            viewer.setPreferredSize(viewer_dim);
            viewer.setResizable(true);
            jasperViewer.revalidate();
            viewer.getContentPane().add(jasperViewer);
            viewer.pack();
            viewer.setLocationRelativeTo(null);
            // The number before the dialog, compared afterwards to see whether finalizing assigned
            // a new one.
            String nrInit = "";
            if (proforma != null) {
                nrInit = proforma.getNumar();
            } else if (aviz != null) {
                nrInit = aviz.getNumar();
            } else if (factura != null) {
                nrInit = factura.getNumar();
            }

            // setVisible blocks because the dialog is modal, so the viewer's flags below are read
            // only after the user closes it.
            viewer.setVisible(true);
            finalized = jasperViewer.isFinalized;
            nextDocPressed = jasperViewer.canShow;
            if (proforma != null) {
                // The re-preview needs a saved document (id above 0), finalization, and a number
                // that differs from nrInit. The new number is copied into the factura that
                // generatePrint prints.
                if (!proforma.getNumar().equals(nrInit) && proforma.getProforma_id() > 0 && jasperViewer.isFinalized) {
                    factura.setNumar(proforma.getNumar());
                    showPreview();
                }
            } else if (aviz != null) {
                if (!aviz.getNumar().equals(nrInit) && aviz.getaviz_id() > 0 && jasperViewer.isFinalized) {
                    factura.setNumar(aviz.getNumar());
                    showPreview();
                }
            } else if (factura != null) {
                if (!factura.getNumar().equals(nrInit) && factura.getFactura_id() > 0 && jasperViewer.isFinalized) {
                    factura.setNumar(factura.getNumar());
                    showPreview();
                }
            }
        } catch (JRException ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Same as showPreview, which builds a new print from the current factura state.
     */
    public void reopenPreview() {
        showPreview();
    }

    public void openPreview() {
        showPreview();
    }

    /**
     * Shows a stock document in a modal viewer. A single print is shown alone, and when a second
     * print exists both are shown under names. Inventories call them the inventory list and the
     * difference report, and other documents call them detailed and compact. As with showPreview,
     * a finalize that changes the number opens the preview again.
     */
    public void showDocumentStocPreview() {

        try {

            // A print id without a branch gives an empty map, so both prints below are null.
            HashMap<String, JasperPrint> mapJasperPrint = getJasperPrintDocumentStoc();
            JasperPrint jasperPrint = mapJasperPrint.get("model detaliat");
            JasperPrint jp2 = mapJasperPrint.get("model compact");

            JDialog viewer = new JDialog(Common.getMainFrame(), "Previzualizare", true);
            viewer.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            JRViewerPlus jasperViewer = null;
            if (transfer) {
                if (jp2 == null) {
                    jasperViewer = new JRViewerPlus(jasperPrint, documentStoc, viewer, true, this);
                } else {
                    jasperViewer = new JRViewerPlus(new JasperPrint[]{jasperPrint, jp2}, documentStoc, viewer, new String[]{"Model detaliat", "Model compact"}, true, this);
                }
            } else {

                if (jp2 == null) {
                    jasperViewer = new JRViewerPlus(jasperPrint, documentStoc, viewer, false, this);
                } else {
                    boolean isInventar = documentStoc instanceof Inventar;

                    String[] numele = {(isInventar ? "Lista de inventar" : "Model detaliat"), (isInventar ? "Proces verbal de constatare diferente" : "Model compact")};
                    jasperViewer = new JRViewerPlus(new JasperPrint[]{jasperPrint, jp2},
                            documentStoc, viewer,
                            numele, false, this);
                }
            }
            jasperViewer.showNewInvoicePurchase = showNextDocButtonFacturaFurnizor;
            if (inAlb) {
                jasperViewer.setInAlb(inAlb);
            }
            viewer.setResizable(false);
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension viewer_dim = new Dimension(dim.width * 7 / 10, dim.height * 9 / 10);
            if (dim.width == 800) {
                viewer_dim.width = 780;
            } else if (dim.width > 800) {
                viewer_dim.width = 820;
            }

            // Wide documents use 95% of the screen width and 90% of its height, capped at
            // 1400x900. On a 1920x1080 screen 1824x972 becomes 1400x900.
            if (documentStoc.getMainTemplate() == FType.WIDE) {
                viewer_dim.height = dim.height * 90 / 100;
                viewer_dim.width = dim.width * 95 / 100;

                int maxWidth = 1400;
                int maxHeight = 900;
                viewer_dim.width = viewer_dim.width > maxWidth ? maxWidth : viewer_dim.width;
                viewer_dim.height = viewer_dim.height > maxHeight ? maxHeight : viewer_dim.height;
            } else {
                viewer_dim.height = dim.height * 95 / 100;

            }

            viewer.setPreferredSize(viewer_dim);
            viewer.setResizable(true);
            jasperViewer.revalidate();
            viewer.getContentPane().add(jasperViewer);
            viewer.pack();
            viewer.setLocationRelativeTo(null);

            // Closing the window disposes the dialog through invokeLater, that is, after the
            // current event has been handled.
            viewer.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            viewer.dispose();
                        }
                    });
                }
            });

            String nrInit = documentStoc.getNumar();
            viewer.setVisible(true);
            finalized = jasperViewer.isFinalized;
            nextDocPressed = jasperViewer.canShow;

            nextDocButtonFacturaFurnizorPressed = jasperViewer.newInvoicePurchaseRequested;

            // Re-preview requires a saved transaction (id above 0), finalization and a changed
            // number. getTranzactie() is called here without a null check.
            if (documentStoc != null && documentStoc.getTranzactie().getId() > 0 && jasperViewer.isFinalized && !documentStoc.getNumar().equals(nrInit)) {
                showDocumentStocPreview();
            }

        } catch (JRException ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Fills the prints for the stock document's print id and returns them under "model detaliat"
     * and "model compact"; the second is null when there is no alternate print. Id 3 can add an
     * alternate print, id 4 places two copies, id 5 prints all rows, and id 6 can add a difference
     * report. Other ids return an empty map.
     */
    public HashMap<String, JasperPrint> getJasperPrintDocumentStoc() {

        // Services are excluded only on a NIR with ascunde_servicii_nir set to "true"; every other
        // document includes them.
        boolean includeServicii = !(documentStoc instanceof NIR) || !new Config().getValue("ascunde_servicii_nir").equals("true");

        HashMap<String, JasperPrint> hashMap = new HashMap<String, JasperPrint>();
        JasperPrint jasperPrint = null;
        JasperPrint jp2 = null;

        // Stock templates ignore layouts, so layout 0 with variant flag true is passed.
        String ftemplate = jasperFileName(documentStoc.getTemplate().getTemplate(0, true));
        String altTemplate = (documentStoc.getAltTemplate() != null ? jasperFileName(documentStoc.getAltTemplate().getTemplate(0, true)) : null);

        String[] columnNames = documentStoc.getColumnsNames();
        Object[][] data = null;

        // A stock document without a number prints as a blank form, with rows from
        // getDataForPrintAlb.
        if ("".equals(documentStoc.getNumar())) {
            inAlb = true;
        }

        String template2;
        Map<String, Object> params2;
        switch (documentStoc.getPrintId()) {
            // Single copy: the main template wraps subreport1, which gets the rows both as the
            // "articole" parameter and as the main data source. A separate model is built for
            // each, so each has its own data.
            case 3: {
                if (!inAlb) {
                    data = documentStoc.getDataForPrintFiltered(includeServicii);
                } else {
                    data = documentStoc.getDataForPrintAlb();
                }
                articolTable = new DefaultTableModel(data, columnNames);
                params = documentStocParams(documentStoc);
                params.put("subreport1", ftemplate);
                currentTemplate = jasperFileName(documentStoc.getMainTemplate().getTemplate(0, true));

                template2 = null;
                params2 = null;
                // With an alternate template, a second print uses the same main template with the
                // alternate body.
                if (altTemplate != null) {
                    template2 = jasperFileName(documentStoc.getMainTemplate().getTemplate(0, true));
                    params2 = documentStocParams(documentStoc);
                    params2.put("subreport1", altTemplate);
                }

                try {
                    params.put("articole", new JRTableModelDataSource(new DefaultTableModel(data, columnNames)));
                    jasperPrint = JasperFillManager.fillReport(currentTemplate, params, new JRTableModelDataSource(new DefaultTableModel(data, columnNames)));
                    if (template2 != null) {
                        params2.put("subreport1", altTemplate);
                        // The rows are read again for the second print, so it does not share data
                        // already used by the first fill.
                        if (!inAlb) {
                            data = documentStoc.getDataForPrintFiltered(includeServicii);
                        } else {
                            data = documentStoc.getDataForPrintAlb();
                        }
                        params2.put("articole", new JRTableModelDataSource(new DefaultTableModel(data, columnNames)));
                        jp2 = JasperFillManager.fillReport(template2, params2, new JRTableModelDataSource(new DefaultTableModel(data, columnNames)));
                    }

                    // pagecount is stored after the fills have finished, so those fills do not see
                    // it.
                    params.put("pagecount", jasperPrint.getPages().size());
                    if (jp2 != null) {
                        params2.put("pagecount", jp2.getPages().size());
                    }

                } catch (JRException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Two copies per sheet. The parameters are built inline, not by documentStocParams,
            // and include draw_line TRUE and the same row model under articole and articole1.
            case 4: {
                if (!inAlb) {
                    data = documentStoc.getDataForPrintFiltered(includeServicii);
                } else {
                    data = documentStoc.getDataForPrintAlb();
                }
                articolTable = new DefaultTableModel(data, columnNames);
                params = new HashMap<String, Object>();
                params.put("status", StatusDocumentStoc.getStatusLabel(documentStoc.getTranzactie().getStatus(), true));
                params.put("serie_doc", documentStoc.getSerie());
                params.put("numar_doc", documentStoc.getNumar());
                params.put("data_doc", !inAlb ? Common.dateFormat.format(documentStoc.getTranzactie().getData()).toString() : "");
                params.put("predator", !inAlb ? (documentStoc.getPredator() != null ? documentStoc.getPredator().getDenumire() : "") : "");
                try {
                    params.put("primitor", !inAlb ? documentStoc.getTranzactie().getTipOperatie().equals("R") ? Gestiune.get(documentStoc.getTranzactie().getPrimitorGestiuneId()).getDenumire() : documentStoc.getPrimitor() != null ? documentStoc.getPrimitor().getDenumire() : "" : "");
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                params.put("nume_primitor", documentStoc.getAngajat() != null ? documentStoc.getAngajat().getNume() : "");
                params.put("nume_furnizor", documentStoc.getFurnizor() != null ? documentStoc.getFurnizor().getDenumire() : "");
                params.put("nr_factura", documentStoc.getTranzactie().getSerieFactura() + documentStoc.getTranzactie().getNumarFactura());
                params.put("draw_line", Boolean.TRUE);
                params.put("comisie_receptie", !inAlb ? (documentStoc.getTranzactie().getComisie_receptie().isEmpty() ? "\r\n\r\n" : documentStoc.getTranzactie().getComisie_receptie()) : "");
                params.put("gestionar", !inAlb ? documentStoc.getTranzactie().getGestionar() : "");
                params.put("total", !inAlb ? documentStoc.getTotal().toPlainString() : "");
                params.put("subreport1", ftemplate);
                params.put("subreport2", ftemplate);
                params.put("precizie", documentStoc.getPrecizie());
                params.put("nume_firma", Common.getDenumireFirma());
                params.put("articole", new JRTableModelDataSource(articolTable));
                params.put("articole1", new JRTableModelDataSource(articolTable));
                params.put("tip_operatie", documentStoc.getTranzactie().getTipOperatie());
                currentTemplate = jasperFileName(FType.DOUBLE_STOC.getTemplate(0, true));
                try {
                    jasperPrint = JasperFillManager.fillReport(currentTemplate, params, new JRTableModelDataSource(articolTable));
                    params.put("pagecount", jasperPrint.getPages().size());
                } catch (JRException e) {
                    e.printStackTrace();
                }
                // More than one page falls back to print id 3 and rebuilds through a recursive
                // call, whose map is returned.
                if (jasperPrint.getPages().size() > 1) {
                    documentStoc.setPrintId(3);
                    return getJasperPrintDocumentStoc();
                }
                break;
            }
            // Prints every row from getDataForPrint, with no filter and no blank-form data.
            case 5: {
                data = documentStoc.getDataForPrint();
                articolTable = new DefaultTableModel(data, columnNames);
                params = documentStocParams(documentStoc);
                params.put("subreport1", ftemplate);
                currentTemplate = jasperFileName(documentStoc.getMainTemplate().getTemplate(0, true));
                try {
                    JRTableModelDataSource jrtmds = new JRTableModelDataSource(new DefaultTableModel(data, columnNames));
                    params.put("articole", jrtmds);
                    jasperPrint = JasperFillManager.fillReport(currentTemplate, params, new JRTableModelDataSource(new DefaultTableModel(data, columnNames)));
                } catch (JRException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Prints every row. The alternate print is made only when the filtered rows are not
            // empty, and it passes isPVCD true so that the template can tell this print apart.
            case 6: {
                data = documentStoc.getDataForPrint();
                articolTable = new DefaultTableModel(data, columnNames);
                params = documentStocParams(documentStoc);
                params.put("subreport1", ftemplate);
                currentTemplate = jasperFileName(documentStoc.getMainTemplate().getTemplate(0, true));
                try {
                    JRTableModelDataSource jrtmds = new JRTableModelDataSource(new DefaultTableModel(data, columnNames));
                    params.put("articole", jrtmds);
                    jasperPrint = JasperFillManager.fillReport(currentTemplate, params, new JRTableModelDataSource(new DefaultTableModel(data, columnNames)));

                    template2 = null;
                    params2 = null;
                    if (altTemplate != null) {
                        Object[][] data2 = documentStoc.getDataForPrintFiltered(true);
                        if (data2.length > 0) {
                            template2 = jasperFileName(documentStoc.getMainTemplate().getTemplate(0, true));
                            params2 = documentStocParams(documentStoc);
                            params2.put("subreport1", altTemplate);
                            params2.put("articole", new JRTableModelDataSource(new DefaultTableModel(data2, columnNames)));
                            params2.put("isPVCD", true);
                            jp2 = JasperFillManager.fillReport(template2, params2, new JRTableModelDataSource(new DefaultTableModel(data2, columnNames)));
                        }
                    }
                } catch (JRException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                return hashMap;

        }

        hashMap.put("model detaliat", jasperPrint);
        hashMap.put("model compact", jp2);

        return hashMap;
    }

    /**
     * Fills the header parameters: title, series and number, issue date, aviz number, VAT rate,
     * the supplier block with contacts and bank accounts, and the client block. Layout 1 stops
     * after the plain blocks, layout 2 and above replace the supplier block with a styled one, and
     * layout 3 replaces both blocks with the colored versions.
     */
    private void fillHeaderParams(Map<String, Object> params) {
        try {

            params.put("txt_title_factura", boldStyle(translateLabel(reportTitle)));

            if (codLimba.equals("RO")) {
                // Romanian uses "Seria X nr. Y". Other languages use the translated label followed
                // by series and number.
                params.put("txt_title_serie", "Seria " + wrapStyle(factura.getSerie()) + " nr. " + wrapStyle(factura.getNumar()));
            } else {
                params.put("txt_title_serie", translateLabel("Seria si nr.") + ": " + wrapStyle(factura.getSerie() + " " + factura.getNumar()));
            }

            int layoutId = factura.getLayout_id();
            // Proformas and avizes already hold the date as day/month/year (their constructors
            // converted it), so it is used as is. A factura holds the ISO form and is converted by
            // position below. Layout 1 in a foreign language puts the date under a two-line label.
            if (!(proforma == null && aviz == null)) {
                if (layoutId == 1 && !codLimba.equals("RO")) {
                    if (!"".equals(factura.getData_emiterii())) {
                        params.put("txt_title_data", translateLabelWithBreak("Data (zi/luna/an)", 1) + ":\n" + wrapStyle(factura.getData_emiterii()));
                    } else {
                        // An empty date prints the label padded with spaces, with the amount of
                        // padding depending on the layout.
                        params.put("txt_title_data", translateLabel("Data:" + (layoutId == 1 ? "            " : "                        ")));
                    }
                } else {
                    if (!"".equals(factura.getData_emiterii())) {
                        params.put("txt_title_data", translateLabel("Data (zi/luna/an)") + ": " + wrapStyle(factura.getData_emiterii()));
                    } else {
                        params.put("txt_title_data", translateLabel("Data:" + (layoutId == 1 ? "          " : "                        ")));
                    }
                }
            } else {
                if (layoutId == 1 && !codLimba.equals("RO")) {
                    if (!"".equals(factura.getData_emiterii())) {
                        params.put("txt_title_data", translateLabelWithBreak("Data (zi/luna/an)", 1) + ":\n" + wrapStyle(factura.getData_emiterii().substring(8, 10) + "/"
                                + factura.getData_emiterii().substring(5, 7) + "/" + factura.getData_emiterii().substring(0, 4)));
                    } else {
                        params.put("txt_title_data", translateLabel("Data:" + (layoutId == 1 ? "              " : "                          ")));
                    }
                } else {
                    if (!"".equals(factura.getData_emiterii())) {
                        params.put("txt_title_data", translateLabel("Data (zi/luna/an)") + ": " + wrapStyle(factura.getData_emiterii().substring(8, 10) + "/"
                                + factura.getData_emiterii().substring(5, 7) + "/" + factura.getData_emiterii().substring(0, 4)));
                    } else {
                        params.put("txt_title_data", translateLabel("Data:" + (layoutId == 1 ? "              " : "                          ")));
                    }
                }
            }

            // The aviz number is shown on non-aviz documents only, and only when it is not empty.
            // A single space prints the label followed by blank padding.
            if (aviz == null) {
                if (!factura.getAviz().equals("")) {
                    if (factura.getAviz().equals(" ")) {
                        params.put("txt_title_aviz", translateLabel("Nr aviz:   " + (layoutId == 1 ? "            " : "                     ")));
                    } else {
                        params.put("txt_title_aviz", translateLabel("Nr aviz") + ": " + (factura.getAviz().equals("") ? "-" : factura.getAviz()));
                    }
                }
            }

            // The rate heading is built only for a single rate or reverse charge. Rate 0 prints a
            // padded label. Other rates are looked up by their integer value: when the first
            // element is not "0" it prints as "N%", otherwise the second element is added, and for
            // cotaTva 6 only the second element prints.
            if (cotaTva != -1 || taxareInversa) {
                if (taxareInversa) {
                    params.put("txt_title_cota_tva", "" + translateLabel("Cota TVA") + ": " + "T Inversa");
                } else if (((int) factura.getCota_TVA()) == 0) {
                    params.put("txt_title_cota_tva", translateLabel("Cota TVA:    " + (layoutId == 1 ? "             " : "                   ")));
                } else {
                    String lcota[] = Common.getDenumireProcentCotaTva((int) factura.getCota_TVA());
                    if (lcota != null && lcota[0] != null) {
                        if (!lcota[0].equals("0")) {
                            params.put("txt_title_cota_tva", translateLabel("Cota TVA") + ": " + lcota[0] + "%");
                        } else {
                            if (cotaTva != 6) {
                                params.put("txt_title_cota_tva", translateLabel("Cota TVA") + ": " + lcota[0] + "%" + lcota[1]);
                            } else {
                                params.put("txt_title_cota_tva", translateLabel("Cota TVA") + ": " + lcota[1]);
                            }

                        }
                    }

                }

            }

            String detalii_frn1 = "";
            String detalii_cl1 = "";
            String iban;
            // A flat list read in groups of four: element i is the bank, i+1 the IBAN, i+2 the
            // SWIFT code, and i+3 a tag printed in parentheses when Common.isSingleCurrency() is
            // false. Its size must be a multiple of four.
            ArrayList<String> arr = Common.getIbans2(factura);
            iban = "";
            String iban2 = "";
            String iban2_bottom = "";

            // iban is still empty at this point, so this first supplier block has no account
            // lines. The rebuilt block assigned to txt_title_furnizor further down includes them.
            detalii_frn1 += (translateLabel("Furnizor") + ": " + wrapStyle(dateFirma.get("denumire")) + (dateFirma.get("reg_com").equals("") ? "" : "\n" + translateLabel("Reg. com.") + ": " + wrapStyle(dateFirma.get("reg_com"))) + "\n"
                    + translateLabel("CIF") + ":" + wrapStyle(dateFirma.get("cif")
                    + "\n" + translateLabel("Adresa") + ": " + wrapStyle(dateFirma.get("adresa")) + ", " + wrapStyle(dateFirma.get("oras")) + ", " + (codLimba.equals("RO") ? "Jud." : translateLabel("Judet")) + " " + wrapStyle(dateFirma.get("judet")))
                    + (iban.equals("") ? "" : "\n" + iban)
                    + (flags.get("f_website").equals("y") ? "\nAdresa web: " + wrapStyle(dateFirma.get("website")) : "")
                    + (flags.get("f_telefon").equals("y") ? "\n" + translateLabel("Tel.") + ": " + wrapStyle(dateFirma.get("telefon")) : "")
                    + (flags.get("f_fax").equals("y") ? "\n" + translateLabel("Fax") + ": " + wrapStyle(dateFirma.get("fax")) : "")
                    + (flags.get("f_email").equals("y") ? "\n" + translateLabel("Email") + ": " + wrapStyle(dateFirma.get("email")) : "")
                    + (flags.get("f_capital_social").equals("y") ? "\n" + translateLabel("Capital social") + ": " + wrapStyle(dateFirma.get("capital_social")) : ""));

            params.put("fact_detalii_furnizor1", detalii_frn1);

            params.put("txt_title_furnizor", translateLabel("Furnizor") + ": " + wrapStyle(dateFirma.get("denumire")));
            params.put("txt_title_furnizor2", "<style pdfFontName='arial.ttf' size='12' isBold='true'>" + dateFirma.get("denumire") + "</style>");

            if (!dateFirma.get("reg_com").equals("")) {
                params.put("txt_title_freg_com", translateLabel("Reg. com.") + ": " + wrapStyle(dateFirma.get("reg_com")));
            }

            params.put("txt_title_fadresa", translateLabel("Adresa") + ": " + wrapStyle(dateFirma.get("adresa")) + ", " + wrapStyle(dateFirma.get("oras")) + ", " + (codLimba.equals("RO") ? "Jud." : translateLabel("Judet")) + " " + wrapStyle(dateFirma.get("judet")));

            // Collects the enabled, non-empty contact items on one line separated by "; ". Phone
            // and email enabled give "Tel.: ...; Email: ...".
            String s = "";
            if (flags.get("f_telefon").equals("y") && !dateFirma.get("telefon").equals("")) {
                params.put("txt_title_tel", translateLabel("Tel.") + ": " + wrapStyle(dateFirma.get("telefon")));
                s += (translateLabel("Tel.") + ": " + wrapStyle(dateFirma.get("telefon")));
            }
            if (flags.get("f_fax").equals("y") && !dateFirma.get("fax").equals("")) {
                params.put("txt_title_fax", translateLabel("Fax") + ": " + wrapStyle(dateFirma.get("fax")));
                if (!"".equals(s)) {
                    s += "; ";
                }
                s += (translateLabel("Fax") + ": " + wrapStyle(dateFirma.get("fax")));
            }
            if (flags.get("f_email").equals("y") && !dateFirma.get("email").equals("")) {
                params.put("txt_title_email", translateLabel("Email") + ": " + wrapStyle(dateFirma.get("email")));
                if (!"".equals(s)) {
                    s += "; ";
                }
                s += (translateLabel("Email") + ": " + wrapStyle(dateFirma.get("email")));
            }
            if (flags.get("f_website").equals("y") && !dateFirma.get("website").equals("")) {
                params.put("txt_title_adresa_web", translateLabel("Adresa web") + ": " + wrapStyle(dateFirma.get("website")));
                if (!"".equals(s)) {
                    s += "; ";
                }
                s += (translateLabel("Adresa web") + ": " + wrapStyle(dateFirma.get("website")));
            }
            params.put("txt_bottom_fdetalii", s);

            if (flags.get("f_capital_social").equals("y") && !dateFirma.get("capital_social").equals("")) {
                params.put("txt_title_fcapital_social", translateLabel("Capital social") + ": " + wrapStyle(dateFirma.get("capital_social")));
            }
            // Builds three account texts. iban lists every account with a non-empty IBAN, its bank
            // and, for foreign languages, its SWIFT code. iban2 holds only the first account (i ==
            // 0). iban2_bottom holds the accounts from the second on, one per line in "IBAN ... ;
            // Banca: ..." form. With two accounts, iban has both, iban2 the first and iban2_bottom
            // the second.
            for (int i = 0; i < arr.size(); i += 4) {
                iban += ((arr.get(i + 1).equals("") ? "" : ((i != 0 ? "\n" : "") + translateLabel("IBAN") + (!Common.isSingleCurrency() && arr.get(i + 3) != null ? (styledValue("(" + arr.get(i + 3) + ")", codLimba.equals("RO") ? 7 : 9) + ":" + styledValue(arr.get(i + 1), codLimba.equals("RO") ? 7 : 9)) : (":" + styledValue(arr.get(i + 1), 9))))))
                        + (arr.get(i).equals("") ? "" : ("\n" + translateLabel("Banca") + ": " + wrapStyle(arr.get(i)))) + ((!codLimba.equals("RO") && !arr.get(i + 2).toString().equals("")) ? "\nSWIFT: " + styledValue(arr.get(i + 2), 9) : "");
                iban2 += (i == 0 ? ((arr.get(i + 1).equals("") ? "" : translateLabel("IBAN") + (!Common.isSingleCurrency() && arr.get(i + 3) != null ? ("(" + arr.get(i + 3) + "):" + styledValue(arr.get(i + 1), 9)) : (":" + styledValue(arr.get(i + 1), 9))) + "\n" + translateLabel("Banca") + ": " + wrapStyle(arr.get(i))) + ((!codLimba.equals("RO") && !arr.get(i + 2).toString().equals("")) ? ("\nSWIFT: " + wrapStyle(arr.get(i + 2))) : "")) : "");
                iban2_bottom += (i != 0 ? (((iban2_bottom.equals("") ? "" : "\n") + translateLabel("IBAN")
                        + (!Common.isSingleCurrency() && arr.get(i + 3) != null ? (("(" + arr.get(i + 3) + "):" + styledValue(arr.get(i + 1), 9))) : (":" + styledValue(arr.get(i + 1), 9)))
                        + " ; " + translateLabel("Banca") + ": " + wrapStyle(arr.get(i))) + ((!codLimba.equals("RO") && !arr.get(i + 2).toString().equals("")) ? ("; SWIFT: " + wrapStyle(arr.get(i + 2))) : "")) : "");

            }

            params.put("txt_title_fiban", iban);
            params.put("txt_title_fiban2", iban2);
            params.put("txt_bottom_fiban2", iban2_bottom);

            Client lclient = factura.getClient();
            params.put("txt_title_client", translateLabel("Client") + ": " + wrapStyle(lclient.getDenumire()));

            if (!lclient.getReg_com().equals("")) {

            }
            // The client CIF is printed even when it is empty.
            params.put("txt_title_ccif", translateLabel("CIF") + ": " + wrapStyle(lclient.getCif()));
            String virgula = "";
            // The comma goes between address and locality only when both are present, so a single
            // value prints alone.
            if (!"".equals(lclient.getAdresa()) && !"".equals(lclient.getLocalitate())) {
                virgula = ", ";
            }

            // When both address and locality are empty, only the bare label is printed.
            if (!("".equals(lclient.getAdresa()) && "".equals(lclient.getLocalitate()))) {
                params.put("txt_title_cadresa", translateLabel("Adresa") + ": " + wrapStyle(lclient.getAdresa()) + virgula + wrapStyle(lclient.getLocalitate()));
            } else {
                params.put("txt_title_cadresa", translateLabel("Adresa:"));
            }
            String cj = translateLabel("Judet") + ": " + wrapStyle(lclient.getJudet());
            if (!lclient.getIBAN().equals("")) {
                cj += "\n" + translateLabel("IBAN") + ":" + wrapStyle(lclient.getIBAN());
            }
            if (!lclient.getBanca().equals("")) {
                cj += "\n" + translateLabel("Banca") + ":" + wrapStyle(lclient.getBanca());
            }
            params.put("txt_title_cjudet", cj);

            // Rebuilds the supplier block with the account lines now built. Contact lines appear
            // only when enabled and non-empty, and the additional data line appears when
            // f_date_aditionale is "y" and its text is not empty.
            detalii_frn1 = translateLabel("Furnizor") + ": " + wrapStyle(dateFirma.get("denumire")) + (dateFirma.get("reg_com").equals("") ? "" : "\n" + translateLabel("Reg. com.") + ": " + wrapStyle(dateFirma.get("reg_com"))) + "\n"
                    + translateLabel("CIF") + ":" + wrapStyle(dateFirma.get("cif")
                    + "\n" + translateLabel("Adresa") + ": " + wrapStyle(dateFirma.get("adresa")) + ", " + wrapStyle(dateFirma.get("oras")) + ", " + (codLimba.equals("RO") ? "Jud." : translateLabel("Judet")) + " " + wrapStyle(dateFirma.get("judet")))
                    + (iban.equals("") ? "" : "\n" + iban)
                    + (flags.get("f_website").equals("y") && !dateFirma.get("website").equals("") ? "\nAdresa web: " + wrapStyle(dateFirma.get("website")) : "")
                    + (flags.get("f_telefon").equals("y") && !dateFirma.get("telefon").equals("") ? "\n" + translateLabel("Tel.") + ": " + wrapStyle(dateFirma.get("telefon")) : "")
                    + (flags.get("f_fax").equals("y") && !dateFirma.get("fax").equals("") ? "\n" + translateLabel("Fax") + ": " + wrapStyle(dateFirma.get("fax")) : "")
                    + (flags.get("f_email").equals("y") && !dateFirma.get("email").equals("") ? "\n" + translateLabel("Email") + ": " + wrapStyle(dateFirma.get("email")) : "")
                    + (flags.get("f_capital_social").equals("y") && !dateFirma.get("capital_social").equals("") ? "\n" + translateLabel("Capital social") + ": " + wrapStyle(dateFirma.get("capital_social")) : "")
                    + (flags.get("f_date_aditionale").equals("y") && !"".equals(flags.get("date_aditionale")) ? "\n" + wrapStyle(flags.get("date_aditionale")) : "");
            // On blank forms the missing IBAN, bank and e-mail print as bare labels to be filled
            // in by hand. The country line is shown only when it is not empty and is not
            // "romania", ignoring case.
            detalii_cl1 = translateLabel("Client") + ": " + wrapStyle(lclient.getDenumire()) + (lclient.getReg_com().equals("") ? "" : "\n" + translateLabel("Reg. com.") + ": " + wrapStyle(lclient.getReg_com())) + "\n"
                    + translateLabel("CIF") + ": " + wrapStyle(lclient.getCif()) + "\n" + translateLabel("Adresa") + ": "
                    + (("".equals(lclient.getAdresa())) ? "" : wrapStyle(lclient.getAdresa())) + virgula + (("".equals(lclient.getLocalitate())) ? "" : wrapStyle(lclient.getLocalitate())) + "\n"
                    + translateLabel("Judet") + ": " + wrapStyle(lclient.getJudet())
                    + (lclient.getIBAN().equals("") ? (inAlb ? "\n" + translateLabel("IBAN") + ":" : "") : "\n" + translateLabel("IBAN") + ":" + wrapStyle(lclient.getIBAN()))
                    + (lclient.getBanca().equals("") ? (inAlb ? "\n" + translateLabel("Banca") + ":" : "") : "\n" + translateLabel("Banca") + ":" + wrapStyle(lclient.getBanca()))
                    + (flags.get("f_cod_client").equals("y") && !"".equals(lclient.getCod_client()) ? "\n" + translateLabel("Cod client") + ":" + wrapStyle(lclient.getCod_client()) : "")
                    + (!"".equals(lclient.getTara()) && "romania".compareToIgnoreCase(lclient.getTara()) != 0 ? "\n" + translateLabel("Tara") + ":" + wrapStyle(lclient.getTara()) : "")
                    + (lclient.getEmail() == null || "".equals(lclient.getEmail()) ? (inAlb ? "\n" + translateLabel("E-mail") + ":" : "") : "\n" + translateLabel("E-mail") + ":" + wrapStyle(lclient.getEmail()));

            params.put("txt_title_furnizor", detalii_frn1);
            params.put("txt_title_client", detalii_cl1);

            // Layout 1 keeps the plain blocks set above.
            if (layoutId == 1) {
                return;
            }
            // Layouts 2 and above use a bold name and only the first bank account.
            String detalii_frn2 = "<style pdfFontName='arial.ttf' size='12' isBold='true'>" + dateFirma.get("denumire") + "</style>"
                    + (dateFirma.get("reg_com").equals("") ? "" : "\n" + translateLabel("Reg. com.") + ": " + wrapStyle(dateFirma.get("reg_com")))
                    + (dateFirma.get("cif").equals("") ? "" : "\n" + translateLabel("CIF") + ":" + wrapStyle(dateFirma.get("cif")))
                    + "\n" + translateLabel("Adresa") + ": " + wrapStyle(dateFirma.get("adresa")) + ", " + wrapStyle(dateFirma.get("oras")) + ", " + (codLimba.equals("RO") ? "Jud." : translateLabel("Judet")) + " " + wrapStyle(dateFirma.get("judet"))
                    + (iban2.equals("") ? "" : "\n" + iban2)
                    + (flags.get("f_date_aditionale").equals("y") && !"".equals(flags.get("date_aditionale")) ? "\n" + wrapStyle(flags.get("date_aditionale")) : "");

            params.put("txt_title_furnizor", detalii_frn2);
            params.put("txt_title_furnizor2", wrapStyle(dateFirma.get("denumire")));

            // Layout 3 swaps in the styled supplier block with all accounts and the styled client
            // block.
            if (layoutId == 3) {
                String iban_complet = getIBAN3();
                String detalii_frn3 = buildFurnizorDetails(iban_complet);
                String detalii_cl3 = buildClientBlock(lclient);
                params.put("txt_title_furnizor", detalii_frn3);
                params.put("txt_title_client", detalii_cl3);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the issue-date heading again once the page count is known. For a factura it adds the
     * line count when the print spans more than one page and hide_nr_pozitii is not "true",
     * together with the delivery and advance collection dates when present. For proformas and
     * avizes it repeats the heading of fillHeaderParams.
     */
    private void fillDataParams(Map<String, Object> _params, int pageNumbers) {
        int layoutId = factura.getLayout_id();
        // With two pages and five articles this gives "\n" followed by "Nr pozitii fact.: 5" in
        // the base style. With one page it gives "".
        String nr_pozitii = pageNumbers > 1 ? (new Config().getValue("hide_nr_pozitii").equals("true") ? "" : "\n" + getNrPozitii()) : "";
        try {

            if (proforma == null && aviz == null) {

                String dataLivrarii = "";
                if (factura.getDataLivrarii() != null) {
                    dataLivrarii = "\nData livrarii: " + Common.dateFormat.format(factura.getDataLivrarii());
                }

                String dataIncasariiAvans = "";
                if (factura.getDataIncasariiAvans() != null) {
                    dataIncasariiAvans = "\nData incasarii avans: " + Common.dateFormat.format(factura.getDataIncasariiAvans());
                }

                if (layoutId == 1 && !codLimba.equals("RO")) {
                    if (!"".equals(factura.getData_emiterii())) {
                        params.put("txt_title_data", translateLabelWithBreak("Data (zi/luna/an)", 1) + ":\n" + wrapStyle(factura.getData_emiterii().substring(8, 10) + "/"
                                + factura.getData_emiterii().substring(5, 7) + "/" + factura.getData_emiterii().substring(0, 4)) + nr_pozitii + dataLivrarii + dataIncasariiAvans);
                    } else {
                        params.put("txt_title_data", translateLabel("Data:" + (layoutId == 1 ? "              " : "                          ")) + nr_pozitii + dataLivrarii + dataIncasariiAvans);
                    }
                } else {
                    if (!"".equals(factura.getData_emiterii())) {
                        params.put("txt_title_data", translateLabel("Data (zi/luna/an)") + ": " + wrapStyle(factura.getData_emiterii().substring(8, 10) + "/"
                                + factura.getData_emiterii().substring(5, 7) + "/" + factura.getData_emiterii().substring(0, 4)) + nr_pozitii + dataLivrarii + dataIncasariiAvans);
                    } else {
                        params.put("txt_title_data", translateLabel("Data:" + (layoutId == 1 ? "              " : "                          ")) + nr_pozitii + dataLivrarii + dataIncasariiAvans);
                    }
                }

            } else {
                if (layoutId == 1 && !codLimba.equals("RO")) {
                    if (!"".equals(factura.getData_emiterii())) {
                        params.put("txt_title_data", translateLabelWithBreak("Data (zi/luna/an)", 1) + ":\n" + wrapStyle(factura.getData_emiterii()));
                    } else {
                        params.put("txt_title_data", translateLabel("Data:" + (layoutId == 1 ? "            " : "                        ")));
                    }
                } else {
                    if (!"".equals(factura.getData_emiterii())) {
                        params.put("txt_title_data", translateLabel("Data (zi/luna/an)") + ": " + wrapStyle(factura.getData_emiterii()));
                    } else {
                        params.put("txt_title_data", translateLabel("Data:" + (layoutId == 1 ? "          " : "                        ")));
                    }
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Lists every account with a non-empty IBAN, each as an IBAN line followed by its bank and,
     * for foreign languages, a SWIFT line. With no accounts it returns a single space, which
     * buildFurnizorDetails treats as "no accounts".
     */
    private String getIBAN3() {
        ArrayList<String> arr = Common.getIbans2(factura);
        String iban3 = "";
        String iban3_bottom = "";
        for (int i = 0; i < arr.size(); i += 4) {
            iban3_bottom += (arr.get(i + 1).equals("") ? ""
                    : (i != 0 ? "\n" : "") + translateLabel("IBAN") + (!Common.isSingleCurrency() && arr.get(i + 3) != null
                            ? ("(" + arr.get(i + 3) + "):" + styledValue(arr.get(i + 1), 9)) : ":" + styledValue(arr.get(i + 1), 9)) + "\n"
                    + translateLabel("Banca") + ": " + wrapStyle(arr.get(i)) + ((!codLimba.equals("RO") && !arr.get(i + 2).toString().equals("")) ? "; \nSWIFT: " + wrapStyle(arr.get(i + 2)) : ""));
        }

        iban3 += (iban3_bottom.equals("") ? " " : iban3_bottom);
        return iban3;
    }

    /**
     * Styled supplier block for layout 3 and for layout 3 receipts: bold heading, colored company
     * name, then registration number, CIF, address, accounts and the enabled non-empty contacts.
     * It expects dateFirma and flags to hold every key it reads.
     */
    private String buildFurnizorDetails(String iban3) {
        return "<style isBold='true'>" + translateLabel("Furnizor") + ":</style>"
                + "\n<style pdfFontName='arial.ttf' size='12' isBold='true' forecolor='#36A7EB'>" + wrapStyle(dateFirma.get("denumire")) + "</style>"
                + (dateFirma.get("reg_com").equals("") ? "" : "\n" + translateLabel("Reg. com.") + ": " + wrapStyle(dateFirma.get("reg_com")))
                + (dateFirma.get("cif").equals("") ? "" : "\n" + translateLabel("CIF") + ":" + wrapStyle(dateFirma.get("cif")))
                + "\n" + translateLabel("Adresa") + ": " + wrapStyle(dateFirma.get("adresa")) + ", " + wrapStyle(dateFirma.get("oras")) + ", " + (codLimba.equals("RO") ? "Jud." : translateLabel("Judet")) + " " + wrapStyle(dateFirma.get("judet"))
                + (iban3.equals(" ") ? "" : "\n" + iban3)
                + (flags.get("f_website").equals("y") && !dateFirma.get("website").equals("") ? "\nAdresa web: " + wrapStyle(dateFirma.get("website")) : "")
                + (flags.get("f_telefon").equals("y") && !dateFirma.get("telefon").equals("") ? "\n" + translateLabel("Tel.") + ": " + wrapStyle(dateFirma.get("telefon")) : "")
                + (flags.get("f_fax").equals("y") && !dateFirma.get("fax").equals("") ? "\n" + translateLabel("Fax") + ": " + wrapStyle(dateFirma.get("fax")) : "")
                + (flags.get("f_email").equals("y") && !dateFirma.get("email").equals("") ? "\n" + translateLabel("Email") + ": " + wrapStyle(dateFirma.get("email")) : "")
                + (flags.get("f_capital_social").equals("y") && !dateFirma.get("capital_social").equals("") ? "\n" + translateLabel("Capital social") + ": " + wrapStyle(dateFirma.get("capital_social")) : "")
                + (flags.get("f_date_aditionale").equals("y") && !"".equals(flags.get("date_aditionale")) ? "\n" + wrapStyle(flags.get("date_aditionale")) : "");
    }

    /**
     * Styled client block for layout 3. Blank forms get fixed-width blank fields, including the
     * country and e-mail lines and the client code line when f_cod_client is "y". Filled forms
     * follow the same rules as the client block of fillHeaderParams.
     */
    private String buildClientBlock(Client lclient) {
        if (inAlb) {
            return "<style isBold='true'>" + translateLabel("Client") + ":\n</style>"
                    + "<style pdfFontName='arial.ttf' size='12' isBold='true' forecolor='#36A7EB'> "
                    + "                                              " + "   </style>" + "\n"
                    + translateLabel("Reg. com.") + ":                                              " + "\n"
                    + translateLabel("CIF") + ":                                              " + "\n"
                    + translateLabel("Adresa") + ":                       ,                      " + "\n"
                    + translateLabel("Judet") + ":                                              " + "\n"
                    + translateLabel("IBAN") + ":                                              " + "\n"
                    + translateLabel("Banca") + ":                                              "
                    + (flags.get("f_cod_client").equals("y") ? "\n" + translateLabel("Cod client") + ":                                              " : "") + "\n"
                    + translateLabel("Tara") + ":                                              " + "\n"
                    + translateLabel("E-mail") + ":                                              ";
        } else {

            return "<style isBold='true'>" + translateLabel("Client") + ":\n</style>"
                    + "<style pdfFontName='arial.ttf' size='12' isBold='true' forecolor='#36A7EB'>" + (inAlb ? "    " : wrapStyle(lclient.getDenumire())) + "</style>"
                    + (lclient.getReg_com().equals("") ? "" : "\n" + translateLabel("Reg. com.") + ": " + wrapStyle(lclient.getReg_com())) + "\n"
                    + translateLabel("CIF") + ": " + wrapStyle(lclient.getCif()) + "\n" + translateLabel("Adresa") + ": "
                    + (("".equals(lclient.getAdresa())) ? (wrapStyle(lclient.getLocalitate())) : wrapStyle(lclient.getAdresa()) + ", " + wrapStyle(lclient.getLocalitate())) + "\n"
                    + translateLabel("Judet") + ": " + wrapStyle(lclient.getJudet())
                    + (lclient.getIBAN().equals("") ? (inAlb ? "\n" + translateLabel("IBAN") + ":" : "") : "\n" + translateLabel("IBAN") + ":" + wrapStyle(lclient.getIBAN()))
                    + (lclient.getBanca().equals("") ? (inAlb ? "\n" + translateLabel("Banca") + ":" : "") : "\n" + translateLabel("Banca") + ":" + wrapStyle(lclient.getBanca()))
                    + (flags.get("f_cod_client").equals("y") && !"".equals(lclient.getCod_client()) ? "\n" + translateLabel("Cod client") + ":" + wrapStyle(lclient.getCod_client()) : "")
                    + (!"".equals(lclient.getTara()) && "romania".compareToIgnoreCase(lclient.getTara()) != 0 ? "\n" + translateLabel("Tara") + ":" + wrapStyle(lclient.getTara()) : "")
                    + (lclient.getEmail() == null || "".equals(lclient.getEmail()) ? (inAlb ? "\n" + translateLabel("E-mail") + ":" : "") : "\n" + translateLabel("E-mail") + ":" + wrapStyle(lclient.getEmail()));

        }
    }

    /**
     * Column headings of the article table, each bold and, for foreign languages, split into
     * translation and original. Amount columns add the currency as "-RON-". The rate column
     * heading is set under the same condition that adds the rate column in getArticolTable.
     */
    private void fillDetailLabels(Map<String, Object> params) {
        params.put("txt_detail_nr_crt", boldStyle(translateLabelWithBreak("Nr. crt", 1)));
        params.put("txt_detail_denumire_produs", boldStyle(translateLabelWithBreak("Denumirea produselor sau a serviciilor", 1)));
        params.put("txt_detail_um", boldStyle(translateLabelWithBreak("U.M.", 1)));
        params.put("txt_detail_cant", boldStyle(translateLabelWithBreak("Cantitate", 1)));
        // VAT payers print the unit price as excluding VAT.
        if (platitorTva == 'y') {
            params.put("txt_detail_pret_unitar", boldStyle(translateLabelWithBreak("Pret unitar (fara TVA)", 1) + "\n-" + factura.getMoneda() + "-"));
        } else {
            params.put("txt_detail_pret_unitar", boldStyle(translateLabelWithBreak("Pret unitar", 1) + "\n-" + factura.getMoneda() + "-"));
        }
        params.put("txt_detail_valoare", boldStyle(translateLabelWithBreak("Valoarea", 1) + "\n-" + factura.getMoneda() + "-"));
        params.put("txt_detail_valoare_tva", boldStyle(translateLabelWithBreak("Valoarea TVA", 1) + "\n-" + factura.getMoneda() + "-"));
        if (cotaTva == -1 && !taxareInversa) {
            params.put("txt_detail_cota_tva", boldStyle(translateLabelWithBreak("Cota TVA", 1) + "\n-" + factura.getMoneda() + "-"));
        }

    }

    /**
     * Fills the footer parameters: remarks, exchange rate, issuer, delegate and shipping fields,
     * signature labels, payment term, the footer line, totals and the status text. Layout 3 shows
     * only the filled person fields and adds spacing when a stamp will print. Other layouts show
     * every field, with " -" for missing values.
     */
    private void fillFooterParams(Map<String, Object> params) {

        try {
            params.put("txt_mentiuni", wrapStyle(factura.getMentiuni()));

            // Non-RON documents print "Curs 1 EUR = rate RON". Blank forms leave the rate as
            // spaces.
            if (!factura.getMoneda().equals("RON")) {
                if (!inAlb) {
                    params.put("txt_curs_valutar", translateLabel("Curs") + " 1 " + wrapStyle(factura.getMoneda()) + " = " + factura.getCurs_schimb() + " RON");
                } else {
                    params.put("txt_curs_valutar", translateLabel("Curs") + " 1 " + wrapStyle(factura.getMoneda()) + " = " + "         " + " RON");
                }

            }

            if (factura.getLayout_id() == 3) {

                boolean complet = false;
                // Blank forms get bare labels for every person field.
                if (inAlb) {
                    params.put("txt_detail_semnatura_furnizor", translateText("Semnatura si stampila furnizorului") + ": ");
                    params.put("txt_detail_intocmit", translateLabel("Intocmit de") + ":   ");
                    params.put("txt_detail_cnp", translateLabel("CNP") + ":     ");
                    params.put("txt_detail_nume_delegat", translateLabel("Numele delegatului") + ":     ");
                    params.put("txt_detail_bi", translateLabel("B.I/C.I") + ":     ");

                    params.put("txt_detail_mijloc_transport", translateLabel("Mijloc transport") + ":     ");
                    params.put("txt_detail_date_expeditie", translateText("Date expeditie") + ": ");
                    params.put("txt_detail_detalii_semnatura", translateText("Semnaturile") + ": ");
                    params.put("txt_detail_semnatura_primire", translateText("Semnatura de primire") + ":");
                } else {
                    // i counts filled fields and complet records whether any field is filled. A
                    // stamp with fewer than three counted fields adds parameter1 line breaks, six
                    // when remarks are empty and the currency is RON and four otherwise.
                    int i = 0;
                    if (!factura.getIntocmitor().getNume().equals("")) {
                        params.put("txt_detail_intocmit", translateLabel("Intocmit de") + ": " + wrapStyle(factura.getIntocmitor().getNume()));
                        complet = true;
                        i++;
                    }

                    if (!factura.getIntocmitor().getCnp().equals("")) {
                        params.put("txt_detail_cnp", translateLabel("CNP") + ": " + wrapStyle(factura.getIntocmitor().getCnp()));
                        complet = true;
                        i++;
                    }

                    if (!factura.getDelegat().getNume().equals("")) {
                        params.put("txt_detail_nume_delegat", translateLabel("Numele delegatului") + ": " + wrapStyle(factura.getDelegat().getNume()));
                        complet = true;
                    }

                    if (!factura.getDelegat().getBuletin().equals("")) {
                        params.put("txt_detail_bi", translateLabel("B.I/C.I") + ": " + wrapStyle(factura.getDelegat().getBuletin()));
                        complet = true;
                        i++;
                    }
                    if (!factura.getDelegat().getAuto().equals("")) {
                        params.put("txt_detail_mijloc_transport", translateLabel("Mijloc transport") + ": " + wrapStyle(factura.getDelegat().getAuto()));
                        complet = true;
                        i++;
                    }
                    params.put("txt_detail_detalii_semnatura", translateLabel("Semnaturile") + ": ");
                    params.put("txt_detail_semnatura_primire", translateText("Semnatura de primire") + ":");
                    if (complet) {
                        params.put("txt_detail_semnatura_furnizor", translateText("Semnatura si stampila furnizorului") + ":");

                        params.put("txt_detail_date_expeditie", translateLabel("Date expeditie") + ": ");

                        if (flags.get("f_stamp").toCharArray()[0] == 'y'
                                && !stamp.equals("")
                                && !"".equals(factura.getClient().getDenumire().trim())) {
                            if (i < 3) {
                                if (factura.getMentiuni().trim().equals("") && factura.getMoneda().equals("RON")) {
                                    params.put("parameter1", "\n\n\n\n\n\n");
                                } else {
                                    params.put("parameter1", "\n\n\n\n");
                                }
                            }
                        }
                    } else {
                        // Nothing is filled but a stamp will print: the signature and shipping
                        // labels still appear, with the same spacing rule.
                        if ((flags.get("f_stamp").toCharArray()[0] == 'y'
                                && !stamp.equals("")
                                && !"".equals(factura.getClient().getDenumire().trim()))) {
                            params.put("txt_detail_semnatura_furnizor", translateText("Semnatura si stampila furnizorului") + ":");
                            params.put("txt_detail_date_expeditie", translateLabel("Date expeditie") + ": ");

                            if (factura.getMentiuni().trim().equals("") && factura.getMoneda().equals("RON")) {
                                params.put("parameter1", "\n\n\n\n\n\n");

                            } else {
                                params.put("parameter1", "\n\n\n\n");
                            }
                        }

                    }

                }
            } else {
                params.put("txt_detail_semnatura_furnizor", translateLabel("Semnatura si stampila furnizorului"));
                params.put("txt_detail_intocmit", translateLabel("Intocmit de") + ": " + wrapStyle(orDash(factura.getIntocmitor().getNume())));
                params.put("txt_detail_cnp", translateLabel("CNP") + ": " + wrapStyle(orDash(factura.getIntocmitor().getCnp())));
                params.put("txt_detail_nume_delegat", translateLabel("Numele delegatului") + ": " + wrapStyle(orDash(factura.getDelegat().getNume())));
                params.put("txt_detail_bi", translateLabel("B.I/C.I") + ": " + wrapStyle(orDash(factura.getDelegat().getBuletin())));
                params.put("txt_detail_mijloc_transport", translateLabel("Mijloc transport") + ": " + wrapStyle(orDash(factura.getDelegat().getAuto())));
            }
            // The shipping date must parse with Common.isoDateTimeFormat. A parse error prints the
            // stack trace and uses the current date and time. An empty date prints a dotted line
            // for date and hour.
            if (!inAlb && factura.getData_expedierii() != null && !"".equals(factura.getData_expedierii())) {
                Date de;
                try {
                    de = Common.isoDateTimeFormat.parse(factura.getData_expedierii());
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    de = new Date();
                }
                params.put("txt_detail_data_expediere", translateLabel("Expediere la data de ") + " " + Common.dateFormat.format(de) + "  " + translateLabel("ora") + " " + Common.timeFormat.format(de));
            } else {
                params.put("txt_detail_data_expediere", translateLabel("Expedierea s-a efectuat in prezenta noastra la data de") + " ...................." + translateLabel("ora") + ".........");
            }

            params.put("txt_detail_detalii_semnatura", translateLabel("Semnaturile") + ": ");
            params.put("txt_detail_total", translateLabel("Total"));
            // Documents that hide VAT call the grand total "Total".
            params.put("txt_detail_total_plata", translateLabel(factura.isHideTVA() ? "Total" : "Total plata"));
            params.put("txt_detail_semnatura_primire", translateLabel("Semnatura de primire") + ": ");
            params.put("txt_title_fbanca", translateLabel("Data primirii in gestiune si semnatura"));

            // A negative term prints the due date after converting it from ISO to the display
            // format. A positive term prints the number of days, and zero prints nothing.
            if (factura.getTermen_plata() < 0) {
                try {
                    if (!factura.getData_scadentei().equals("")) {
                        Date d = Common.isoDateFormat.parse(factura.getData_scadentei());
                        String ds = Common.dateFormat.format(d);

                        params.put("txt_footer_termen_plata", translateLabel("Termen plata") + ": " + wrapStyle(ds));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (factura.getTermen_plata() > 0) {

                    params.put("txt_footer_termen_plata", translateLabel("Termen Plata") + ": " + wrapStyle(Integer.toString(factura.getTermen_plata())) + " " + translateLabel("zile"));
                }
            }
            if (!"true".equals(Common.properties.getProperty("hidead"))) {
                params.put("txt_footer_info_sb", footerText);
            }
            int precizie = factura.getClient().getPrecizie() < 2 ? 2 : factura.getClient().getPrecizie();
            if (aviz == null) {
            }
            // Totals are written before the status text because setTotaluri reads and writes the
            // shared params.
            setTotaluri(params);
            if (factura.getAnulata() == 'y') {
                params.put("txt_anulata", "A N U L A T A");
            }

            // The status text replaces any earlier txt_anulata value. An aviz uses its own status
            // with flag true, while other documents use the factura status with flag false.
            String textStatus = "";
            if (aviz == null) {
                textStatus = StatusDocumentStoc.getStatusLabel(factura.getStatus(), false);
            } else {
                textStatus = StatusDocumentStoc.getStatusLabel(aviz.getStatus(), true);
            }

            params.put("txt_anulata", textStatus);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes the three total cells. For an aviz it prints value, VAT and grand total, using the
     * value without VAT when VAT is hidden. Other currencies add the RON equivalent in small type,
     * blank forms and hidden prices print a space, and VAT shows "TVA Inclus" when every article
     * has tva_id 6. Other documents go to setTotalsFactura.
     */
    private void setTotaluri(Map<String, Object> params) {

        // The client's precision with a floor of 2: a precision of 0 prints 2 decimals, and 3
        // prints 3.
        int precizie = factura.getClient().getPrecizie() < 2 ? 2 : factura.getClient().getPrecizie();

        if (aviz != null) {

            boolean onlyTvaInclus = true;

            for (Articol art : articole) {
                if (art.getTva_id() != 6) {
                    onlyTvaInclus = false;
                    break;
                }
            }

            // The value and RON equivalent below use the same choice.
            Double total = aviz.isHideTVA() ? aviz.getValoare() : aviz.getValoare_totala();
            if (aviz.getMoneda().equals("RON")) {

                if (!inAlb && !aviz.isHidePret()) {
                    params.put("total_value_product", Common.formatNumber(aviz.getValoare(), precizie));
                } else {
                    params.put("total_value_product", " ");
                }
                if (!inAlb && !aviz.isHidePret()) {
                    if (allTvaInclus()) {
                        params.put("total_value_tva", "TVA Inclus");
                    } else {
                        params.put("total_value_tva", Common.formatNumber(aviz.getValoare_TVA(), precizie));
                    }
                } else {
                    params.put("total_value_tva", " ");
                }
                if (!inAlb && !aviz.isHidePret()) {
                    params.put("total_value", Common.formatNumber(total.doubleValue(), precizie));
                } else {
                    params.put("total_value", " ");
                }

            } else {

                Double v_total = aviz.isHideTVA() ? aviz.getV_valoare() : aviz.getV_valoare_totala();
                if (!inAlb && !aviz.isHidePret()) {
                    params.put("total_value_product", Common.formatNumber(aviz.getValoare(), precizie) + "<style pdfFontName='arial.ttf' size='7'> " + aviz.getMoneda()
                            + "\n" + "(" + Common.formatNumber(aviz.getV_valoare(), precizie) + " RON)</style>");
                } else {
                    params.put("total_value_product", " ");
                }
                if (!inAlb && !aviz.isHidePret()) {
                    if (allTvaInclus()) {
                        params.put("total_value_tva", "TVA Inclus");
                    } else {
                        params.put("total_value_tva", Common.formatNumber(aviz.getValoare_TVA(), precizie) + "<style pdfFontName='arial.ttf' size='7'> " + aviz.getMoneda()
                                + "\n" + "(" + Common.formatNumber(aviz.getV_valoare_TVA(), precizie) + " RON)</style>");
                    }
                } else {
                    params.put("total_value_tva", " ");
                }
                if (!inAlb && !aviz.isHidePret()) {
                    params.put("total_value", Common.formatNumber(total.doubleValue(), precizie) + "<style pdfFontName='arial.ttf' size='7'> " + aviz.getMoneda()
                            + "\n" + "(" + Common.formatNumber(v_total.doubleValue(), precizie) + " RON)</style>");
                } else {
                    params.put("total_value", " ");
                }

            }

        } else {
            setTotalsFactura();
        }

    }

    /**
     * Writes factura totals, including the collected and still-uncollected base and VAT cells used
     * by the VAT-on-collection templates. Uncollected amounts are total minus collected, floored
     * at zero: a base of 100 with 40 collected leaves 60, and with 120 collected leaves 0.
     */
    private void setTotalsFactura() {
        int precizie = factura.getClient().getPrecizie() < 2 ? 2 : factura.getClient().getPrecizie();
        BigDecimal valoare = BigDecimal.valueOf(factura.getValoare());
        BigDecimal valoareTva = BigDecimal.valueOf(factura.getValoare_TVA());
        BigDecimal difBaza = valoare.subtract(factura.getValoareBazaColectata());
        BigDecimal difTva = valoareTva.subtract(factura.getValoareTVAColectata());

        if (difBaza.compareTo(BigDecimal.ZERO) < 0) {
            difBaza = BigDecimal.ZERO;
        }
        if (difTva.compareTo(BigDecimal.ZERO) < 0) {
            difTva = BigDecimal.ZERO;
        }
        if (factura.getMoneda().equals("RON")) {
            if (!inAlb) {

                params.put("total_value_product", Common.formatNumber(factura.getValoare(), precizie));

                // The VAT-on-collection marker appears only when nothing has been collected yet. A
                // second line in white text, which does not show on white paper, gives the product
                // cell two lines like the marked cell.
                if (factura.isTvaLaIncasare() && factura.getValoareBazaColectata().add(factura.getValoareTVAColectata()).compareTo(BigDecimal.ZERO) == 0) {
                    params.put("txt_tva_incasare", "\n<style size='7' forecolor='#353535'>TVA la incasare</style>");
                    params.put("total_value_product", params.get("total_value_product") + "\n<style size='7' forecolor='#FFFFFF'>T</style>");
                } else {
                    params.put("txt_tva_incasare", "");
                }
                // The RON branch passes the v* collected amounts as plain numbers, and the
                // uncollected cells use the floored differences.
                setTotalCell(factura.getvValoareBazaColectata().toPlainString(), 1);
                setTotalCell(factura.getvValoareTVAColectata().toPlainString(), 2);
                setTotalCell(difBaza.toPlainString(), 3);
                setTotalCell(difTva.toPlainString(), 4);
                boolean onlyTvaInclus = true;

                for (Articol art : articole) {
                    if (art.getTva_id() != 6) {
                        onlyTvaInclus = false;
                        break;
                    }
                }
                // Every article at tva_id 6, including an empty article list, prints "TVA Inclus"
                // in place of the VAT total.
                if (onlyTvaInclus) {
                    params.put("total_value_tva", "TVA Inclus");
                } else {
                    params.put("total_value_tva", Common.formatNumber(factura.getValoare_TVA(), precizie));
                }
                params.put("total_value", Common.formatNumber(factura.getValoare_totala(), precizie));
            } else {
                clearTotals();
            }

        } else {
            if (!inAlb) {
                // Uncollected amounts in RON, floored at zero like the document-currency ones.
                BigDecimal vDifBaza = BigDecimal.valueOf(factura.getV_valoare()).subtract(factura.getvValoareBazaColectata());
                BigDecimal vDifTva = BigDecimal.valueOf(factura.getV_valoare_TVA()).subtract(factura.getvValoareTVAColectata());
                if (vDifBaza.compareTo(BigDecimal.ZERO) < 0) {
                    vDifBaza = BigDecimal.ZERO;
                }
                if (vDifTva.compareTo(BigDecimal.ZERO) < 0) {
                    vDifTva = BigDecimal.ZERO;
                }

                params.put("total_value_product", formatValueCurrency(BigDecimal.valueOf(factura.getValoare()), factura.getMoneda(), BigDecimal.valueOf(factura.getV_valoare()), precizie));

                if (factura.isTvaLaIncasare() && factura.getValoareBazaColectata().add(factura.getValoareTVAColectata()).compareTo(BigDecimal.ZERO) == 0) {
                    params.put("txt_tva_incasare", "\n<style size='7' forecolor='#353535'>TVA la incasare</style>");
                    params.put("total_value_product", params.get("total_value_product") + "\n<style size='7' forecolor='#FFFFFF'>T</style>");
                } else {
                    params.put("txt_tva_incasare", "");
                }
                setTotalCell(formatValueCurrency(factura.getValoareBazaColectata(), factura.getMoneda(), factura.getvValoareBazaColectata(), precizie), 1);
                setTotalCell(formatValueCurrency(factura.getValoareTVAColectata(), factura.getMoneda(), factura.getvValoareTVAColectata(), precizie), 2);

                boolean onlyTvaInclus = true;

                for (Articol art : articole) {
                    if (art.getTva_id() != 6) {
                        onlyTvaInclus = false;
                        break;
                    }
                }
                // When every article has VAT included, the VAT total shows the text and the
                // uncollected base and VAT cells are not written.
                if (onlyTvaInclus) {
                    params.put("total_value_tva", "TVA Inclus");
                } else {
                    params.put("total_value_tva", formatValueCurrency(BigDecimal.valueOf(factura.getValoare_TVA()), factura.getMoneda(), BigDecimal.valueOf(factura.getV_valoare_TVA()), precizie));
                    setTotalCell(formatValueCurrency(difBaza, factura.getMoneda(), vDifBaza, precizie), 3);
                    setTotalCell(formatValueCurrency(difTva, factura.getMoneda(), vDifTva, precizie), 4);

                }
                params.put("total_value", formatValueCurrency(BigDecimal.valueOf(factura.getValoare_totala()), factura.getMoneda(), BigDecimal.valueOf(factura.getV_valoare_totala()), precizie));
            } else {
                clearTotals();
            }

        }
    }

    /**
     * Blank forms empty all seven total cells so the template prints nothing there.
     */
    private void clearTotals() {
        params.put("total_value_product", "");
        params.put("total_value_tva", "");
        params.put("total_value", "");
        params.put("total_value_product_colectat", "");
        params.put("total_value_tva_colectat", "");
        params.put("total_value_product_incasat", "");
        params.put("total_value_tva_incasat", "");
    }

    /**
     * Rounds both amounts half-up to precizie digits and places the RON amount on a second,
     * smaller line. For example 12.345 EUR and 58.9 Lei at precision 2 give "12.35 EUR", then
     * "(58.90 Lei)".
     */
    private String formatValueCurrency(BigDecimal valuta, String moneda, BigDecimal lei, int precizie) {
        return (valuta.setScale(precizie, RoundingMode.HALF_UP) + "<style pdfFontName='arial.ttf' size='7'> " + moneda + "\n" + "(" + lei.setScale(precizie, RoundingMode.HALF_UP) + " " + currencyLabel + ")</style>");
    }

    /**
     * Slots 1-4 are collected base, collected VAT, uncollected base and uncollected VAT. Each gets
     * a small second line: a white "T" for the base slots, or a grey label for the VAT slots.
     * Other slot numbers change nothing. The return value is always "".
     */
    private String setTotalCell(String valoare, int t) {
        String val = "";
        switch (t) {
            case 1:
                params.put("total_value_product_colectat", valoare + "\n<style size='7' forecolor='#FFFFFF'>T</style>");
                break;
            case 2:
                params.put("total_value_tva_colectat", valoare + "\n<style size='7' forecolor='#5A5A5A'>TVA colectat</style>");
                break;
            case 3:
                params.put("total_value_product_incasat", valoare + "\n<style size='7' forecolor='#FFFFFF'>T</style>");
                break;
            case 4:
                params.put("total_value_tva_incasat", valoare + "\n<style size='7' forecolor='#5A5A5A'>TVA la incasare</style>");
                break;
            default:
                return "";
        }
        return "";
    }

    /**
     * True when every article has tva_id 6. An empty article list also gives true.
     */
    private boolean allTvaInclus() {
        for (Articol art : articole) {
            if (art.getTva_id() != 6) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the article rows as strings. Each row has a number (only when the name is not blank),
     * the name with an optional "(code) " prefix, the unit, quantity, unit price, value, VAT and,
     * when applicable, the rate. Foreign languages print the translated name and unit with the
     * original in small type. Blank forms in case 5 put tall white cells in empty fields.
     */
    private DefaultTableModel getArticolTable() {
        boolean codProdus = new Config().getValue("cod_produs").equals("true");
        boolean codBare = new Config().getValue("cod_bare").equals("true");
        boolean hideCod = new Config().getValue("hide_cod").equals("true");

        ArrayList<String> lrow = new ArrayList<String>();
        ArrayList<ArrayList> table = new ArrayList<ArrayList>();
        for (int i = 0; i < articole.size(); i++) {
            lrow = new ArrayList<String>();
            if (!"".equals(articole.get(i).getDenumire().trim())) {
                // escapeAmpersand is applied to every text placed in the table, because the cells
                // are read as styled markup.
                lrow.add(Common.escapeAmpersand(String.valueOf(i + 1)));
            } else {
                if (inAlb) {
                    if (this.printCase == 5) {
                        lrow.add("<style size='1' forecolor='#FFFFFF'> .\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + "</style>");
                    }
                }
            }
            // The code prefix needs code display on, hide_cod off and a non-empty article code:
            // code "A1" and name "Bolt" give "(A1) Bolt".
            String den = (codProdus || codBare) && !hideCod && !"".equals(articole.get(i).getCod()) ? Common.escapeAmpersand("(" + articole.get(i).getCod()) + ") " : "";
            den += Common.escapeAmpersand(articole.get(i).getDenumire());
            if (codLimba.equals("RO")) {
                if (!inAlb) {
                    lrow.add(den);
                    lrow.add(articole.get(i).getUM() == null ? " " : Common.escapeAmpersand(articole.get(i).getUM()));
                } else {
                    if (this.printCase == 5) {
                        lrow.add("<style size='1' forecolor='#FFFFFF'> .\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + "</style>");
                        lrow.add("<style size='1' forecolor='#FFFFFF'> .\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + "</style>");
                    }
                }
            } else {
                lrow.add(Common.escapeAmpersand(articole.get(i).getArticol_tradus() + "\n<style pdfFontName='arial.ttf' size='8'>" + den + "</style>"));
                lrow.add(Common.escapeAmpersand(articole.get(i).getUm_tradus() + "\n<style pdfFontName='arial.ttf' size='8'>" + articole.get(i).getUM() + "</style>"));
            }

            int precizie = factura.getClient().getPrecizie() < 2 ? 2 : factura.getClient().getPrecizie();
            int x;
            try {
                if (articole.get(i).getCantitate() == null) {
                    if (inAlb) {
                        if (this.printCase == 5) {
                            lrow.add("<style size='1' forecolor='#FFFFFF'> .\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + "</style>");
                        }
                    }
                } else {
                    // Whole quantities print without decimals: 2.000 prints "2". A fractional
                    // quantity makes intValueExact throw ArithmeticException, and the catch prints
                    // it at the precision, so 2.5 prints "2.50".
                    x = articole.get(i).getCantitate().intValueExact();
                    lrow.add(String.valueOf(x));
                }
            } catch (ArithmeticException e) {
                lrow.add(articole.get(i).getCantitate().setScale(precizie, RoundingMode.HALF_UP).toString());

            }
            // Documents other than avizes: a null value means an empty row. Otherwise price and
            // value are rounded half-up, and VAT shows the tvaInclusText or "TVA Inclus" for
            // tva_id 6.
            if (aviz == null) {
                if (articole.get(i).getValoare() == null) {
                    if (inAlb) {
                        if (this.printCase == 5) {
                            lrow.add("<style size='1' forecolor='#FFFFFF'> .\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + "</style>");
                        }
                    }
                    if (inAlb) {
                        if (this.printCase == 5) {
                            lrow.add("<style size='1' forecolor='#FFFFFF'> .\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + "</style>");
                        }
                    }
                    if (inAlb) {
                        if (this.printCase == 5) {
                            lrow.add("<style size='1' forecolor='#FFFFFF'> .\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + "</style>");
                        }
                    }

                } else {
                    lrow.add(articole.get(i).getPretFaraTVA().setScale(precizie, RoundingMode.HALF_UP).toString());
                    lrow.add(articole.get(i).getValoare().setScale(precizie, RoundingMode.HALF_UP).toString());

                    if (articole.get(i).getTva_id() == 6) {

                        if (!tvaInclusText.isEmpty()) {
                            lrow.add(tvaInclusText);
                        } else {
                            lrow.add("TVA Inclus");
                        }
                    } else {
                        lrow.add(articole.get(i).getValoareTva().setScale(precizie, RoundingMode.HALF_UP).toString());
                    }

                }

            } else {

                // Avizes print a space for missing amounts or when prices are hidden. In that case
                // the VAT cell still shows the included-VAT text for tva_id 6, except on blank
                // forms.
                if (articole.get(i).getPretFaraTVA() == null || factura.isHidePret()) {
                    lrow.add(" ");
                } else {
                    lrow.add(articole.get(i).getPretFaraTVA().setScale(precizie, RoundingMode.HALF_UP).toString());
                }

                if (articole.get(i).getValoare() == null || factura.isHidePret()) {
                    lrow.add(" ");
                } else {
                    lrow.add(articole.get(i).getValoare().setScale(precizie, RoundingMode.HALF_UP).toString());
                }

                if (articole.get(i).getValoareTva() == null || factura.isHidePret()) {
                    if (inAlb) {
                        lrow.add(" ");
                    } else {
                        if (articole.get(i).getTva_id() == 6) {

                            if (!tvaInclusText.isEmpty()) {
                                lrow.add(tvaInclusText);
                            } else {
                                lrow.add("TVA Inclus");
                            }

                        } else {
                            lrow.add(" ");
                        }
                    }
                } else {
                    lrow.add(articole.get(i).getValoareTva().setScale(precizie, RoundingMode.HALF_UP).toString());
                }

            }

            if (platitorTva == 'y') {

                // The rate column is added when platitorTva is 'y', cotaTva is -1 and there is no
                // reverse charge, matching the eight-name header list below.
                if (cotaTva == -1 && !taxareInversa
                        && (!(cotaTva > -1) || factura.getTip_factura() != 's' || !"storno_total".equals(articole.get(0).getTip_pozitie()))) {
                    if (inAlb) {
                        lrow.add("");
                    } else {
                        String[] lcota = Common.getDenumireProcentCotaTva(articole.get(i).getTva_id());
                        // A rate id without a name falls back to Common.getCotaTvaImplicita(),
                        // whose name and percent fill both elements.
                        if (lcota[0] == null) {
                            CotaTva c = Common.getCotaTvaImplicita();
                            lcota[0] = c.getDenumire();
                            lcota[1] = c.getProcent() + "";
                        }
                        if (!lcota[0].equals("0")) {
                            lrow.add(Common.escapeAmpersand(lcota[0] + "%"));
                        } else if (cotaTva != 6) {
                            lrow.add(Common.escapeAmpersand(lcota[1]));
                        } else {
                            lrow.add(Common.escapeAmpersand(lcota[0] + "%" + lcota[1]));
                        }
                    }
                }
            }
            table.add(lrow);
        }

        // The matrix takes its column count from the first row and must match the number of header
        // names. An empty article list gives a model with zero rows.
        int cols = table.size() > 0 ? table.get(0).size() : 0;
        int rows = table.size();
        String[] columnNames;
        if (cotaTva == -1 && !taxareInversa) {
            columnNames = new String[]{"nr_crt", "den_serv", "um", "cant", "pret", "val", "tva", "cota_tva"};
        } else {
            columnNames = new String[]{"nr_crt", "den_serv", "um", "cant", "pret", "val", "tva"};
        }
        String[][] data = new String[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                data[i][j] = String.valueOf(table.get(i).get(j));
            }
        }
        return new DefaultTableModel(data, columnNames);
    }

    private String getPaddingValue() {
        String result = " ";
        if (factura.getLayout_id() == 3) {
            if (!inAlb) {
                result = "0";
            }

        }

        return result;
    }

    /**
     * Shows a receipt in a modal viewer. A null print means getJasperPrint switched the print id,
     * so it is built once more. The viewer variant depends on whether a separate client was given,
     * and finalizing with a changed number opens the preview again.
     */
    public void showIncasarePreview() {

        try {
            JasperPrint jasperPrint = getJasperPrint(incasare.getPrint_id());

            if (jasperPrint == null) {
                jasperPrint = getJasperPrint(incasare.getPrint_id());

            }
            JDialog viewer = new JDialog(Common.getMainFrame(), "Previzualizare", true);
            JRViewerPlus jasperViewer;
            if (client == null) {
                jasperViewer = new JRViewerPlus(jasperPrint, incasare, viewer, this);
            } else {
                jasperViewer = new JRViewerPlus(jasperPrint, incasare, client, viewer, this);
            }
            if (inAlb) {
                jasperViewer.setInAlb(inAlb);
            }

            jasperViewer.hideNewDocument = !showNextDocButton;

            viewer.setResizable(false);
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Same sizing rule as showPreview, but wider screens get 820.
            Dimension viewer_dim = new Dimension((dim.width * 7) / 10, (dim.height * 9) / 10);
            if (dim.width == 800) {
                viewer_dim.width = 780;
            } else if (dim.width > 800) {
                viewer_dim.width = 820;
            }

            viewer_dim.height = dim.height * 95 / 100;

            viewer.setPreferredSize(viewer_dim);
            viewer.setResizable(true);
            jasperViewer.revalidate();
            viewer.getContentPane().add(jasperViewer);
            viewer.pack();
            viewer.setLocationRelativeTo(null);
            String cnr = incasare.getNumar();
            viewer.setVisible(true);
            finalized = jasperViewer.isFinalized;
            nextDocPressed = jasperViewer.canShow;
            if (!cnr.equals(incasare.getNumar()) && jasperViewer.isFinalized) {
                showIncasarePreview();
            }

        } catch (JRException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the parameters for a supplier invoice straight from the DocumentAchizitie. If either
     * date fails to parse, the ParseException is ignored; keys put before the failure stay, and
     * the ones after it are missing. Amounts in another currency add the RON value on a small
     * second line.
     */
    public ReportGenerator(DocumentAchizitie document) {

        documentAchizitie = document;
        if (documentAchizitie != null) {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            try {
                hm.put("data", Common.dateFormat.format(Common.isoDateFormat.parse(documentAchizitie.getDataEmiterii())));
                String termenPlata = "Data scadentei:   " + Common.dateFormat.format((Common.isoDateFormat.parse(documentAchizitie.getDataScadentei())));
                hm.put("termen_plata", termenPlata);
            } catch (ParseException ex) {
            }
            hm.put("moneda", documentAchizitie.getMoneda());
            hm.put("numar", documentAchizitie.getSerieNumar());
            hm.put("curs", documentAchizitie.getCursSchimb().toString());
            hm.put("explicatie", documentAchizitie.getExplicatie());
            // A supplier counts as a payer when its CIF is not empty. Only then is the rate text
            // added, with "- diferite -" when the document's rate is -1.
            boolean platitor = !SBStringUtils.isEmpty(document.getFurnizor().getCif());
            if (platitor) {
                String textCota = document.getDenumireCotaJasper();
                hm.put("cote_tva", documentAchizitie.getCotaTVA() == -1 ? "- diferite -" : textCota);
            }
            boolean valuta = !documentAchizitie.getMoneda().equals("RON");
            hm.put("total_fara_tva", documentAchizitie.getValoare()
                    + (valuta ? "<style pdfFontName='arial.ttf' size='7'> " + documentAchizitie.getMoneda()
                            + "\n" + "(" + documentAchizitie.getVValoare() + " RON)</style>" : ""));
            hm.put("total_tva", documentAchizitie.getValoareTVA()
                    + (valuta ? "<style pdfFontName='arial.ttf' size='7'> " + documentAchizitie.getMoneda()
                            + "\n" + "(" + documentAchizitie.getVValoareTVA() + " RON)</style>" : ""));
            hm.put("total_general", documentAchizitie.getValoareTotala()
                    + (valuta
                            ? "<style pdfFontName='arial.ttf' size='7'> " + documentAchizitie.getMoneda()
                            + "\n" + "(" + documentAchizitie.getVValoareTotala() + " RON)</style>" : ""));
            Furnizor f = documentAchizitie.getFurnizor();
            hm.put("platitor", platitor);
            if (f != null) {
                hm.put("Furnizor_denumire", f.getDenumire());
                hm.put("CIF_CNP", f.getCif());
                hm.put("Reg_con", f.getRegCom());
                hm.put("Cod_Furnizor", f.getCodFunizor());
                hm.put("Localitate", f.getLocalitate());
                hm.put("Judet", f.getJudet());
                hm.put("Adresa", f.getAdresa());
                hm.put("Tara", f.getTara());
                hm.put("IBAN", f.getIban());
                hm.put("Banca", f.getBanca());
                hm.put("E_mail", f.getEmail());
                hm.put("Telefon", f.getTelefon());
                hm.put("Contact", f.getPers_contact());
            }

            params = hm;
        }

    }

    /**
     * Fills the supplier invoice template with the payments table as the data source. A null or
     * empty table uses an empty data source, so the template still renders. It then shows the
     * print in a modal dialog and copies the viewer's flags.
     */
    public void showFacturaFurnizor(boolean editare) {

        try {
            DefaultTableModel plati_table = documentAchizitie.getPlatiTable();
            JasperPrint jasperPrint = JasperFillManager.fillReport("./template/facturaFurnizor.jasper", params, plati_table == null || plati_table.getRowCount() < 1 ? new JREmptyDataSource() : new JRTableModelDataSource(plati_table));
            JDialog viewer = new JDialog(Common.getMainFrame(), "Previzualizare factura furnizor ", true);
            JRViewerPlus jasperViewer = new JRViewerPlus(jasperPrint, documentAchizitie, viewer, editare);
            jasperViewer.hideNewDocument = !showNextDocButton;
            viewer.setSize(700, 800);
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension viewer_dim = new Dimension((dim.width * 7) / 10, (dim.height * 9) / 10);
            viewer.getContentPane().add(jasperViewer);
            if (dim.width == 800) {
                viewer_dim.width = 780;
            } else if (dim.width > 800) {
                // Same sizing rule as the other previews, but wider screens get 860.
                viewer_dim.width = 860;
            }
            viewer_dim.height = dim.height * 95 / 100;
            viewer.setSize(viewer_dim);
            viewer.setPreferredSize(viewer_dim);
            viewer.pack();
            viewer.setLocationRelativeTo(Common.getMainFrame());
            viewer.setVisible(true);
            finalized = jasperViewer.isFinalized;
            nextDocPressed = jasperViewer.canShow;

        } catch (JRException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the parameters for a cash payment or receipt order. isPlata is true when the
     * operation type equals "plata" ignoring case, and the amount is given both as a number and in
     * words through Common.amountToWords.
     */
    public ReportGenerator(Operatiune operatiuneDoc) {

        operatiune = operatiuneDoc;
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("isPlata", operatiuneDoc.getTip_operatiune().compareToIgnoreCase("plata") == 0 ? true : false);
        hm.put("data", Common.dateFormat.format((operatiuneDoc.getData())));
        hm.put("numar", operatiuneDoc.getNumar_document());
        hm.put("functie", operatiuneDoc.getFunctie_angajat());
        hm.put("nume", operatiuneDoc.getNume_angajat());
        hm.put("suma", operatiuneDoc.getValoare().toString());
        hm.put("moneda", operatiuneDoc.getMoneda());
        hm.put("sumalitere", Common.amountToWords(operatiuneDoc.getValoare().doubleValue(), operatiuneDoc.getMoneda()));
        hm.put("descriere", operatiuneDoc.getDescriere());
        hm.put("data_1", operatiuneDoc.getData());
        hm.put("nume_firma", Common.getDenumireFirma());
        params = hm;

    }

    /**
     * Fills the order template from the constructor's params with an empty data source and shows
     * it in a modal dialog. The dialog title uses the document number.
     */
    public void showDispozitie(boolean editare) {

        try {
            JasperPrint jasperPrint = JasperFillManager.fillReport("./jreports/dispozitie.jasper", params, new JREmptyDataSource());
            JDialog viewer = new JDialog(Common.getMainFrame(), "Dispozitie plata " + operatiune.getNumar_document(), true);
            JRViewerPlus jasperViewer = new JRViewerPlus(jasperPrint, operatiune, viewer);
            viewer.setSize(700, 800);
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension viewer_dim = new Dimension((dim.width * 7) / 10, (dim.height * 9) / 10);
            viewer.getContentPane().add(jasperViewer);
            if (dim.width == 800) {
                viewer_dim.width = 780;
            } else if (dim.width > 800) {
                viewer_dim.width = 850;
            }
            viewer_dim.height = dim.height * 95 / 100;
            viewer.setSize(viewer_dim);
            viewer.setPreferredSize(viewer_dim);
            viewer.pack();
            viewer.setLocationRelativeTo(Common.getMainFrame());
            viewer.setVisible(true);
            finalized = jasperViewer.isFinalized;
            nextDocPressed = jasperViewer.canShow;

        } catch (JRException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the inventory parameters and stores them in params. Unlike documentStocParams, the
     * book column is shown when scripticActiv is false. When it is true, the ascunde_scriptic
     * setting decides.
     */
    public void buildInventarParams(Inventar inventar, boolean scripticActiv) {
        Tranzactie tr = inventar.getTranzactie();
        boolean codProdus = new Config().getValue("cod_produs").equals("true");
        boolean codBare = new Config().getValue("cod_bare").equals("true");
        boolean hideCod = new Config().getValue("hide_cod").equals("true");
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("nume_firma", Common.getDenumireFirma());
        hm.put("data_doc", Common.dateFormat.format(tr.getData()).toString());
        hm.put("gestionar", tr.getGestionar());
        hm.put("showCod", (codProdus || codBare) && !hideCod);
        hm.put("status", "");
        hm.put("numar", inventar.getNumar());
        hm.put("comisie_receptie", tr.getComisie_receptie());
        hm.put("mentiuni", tr.getMentiuni());
        hm.put("hideScriptic", scripticActiv ? "true".equalsIgnoreCase(new Config().getValue("ascunde_scriptic")) : false);
        // A failure while reading the predator is logged at SEVERE, and only the gestiune key is
        // left out.
        try {
            Gestiune g = inventar.getPredator();
            if (g != null) {
                hm.put("gestiune", g.getDenumire());
            }
        } catch (Exception ex) {
            Logger.getLogger(ReportGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

        params = hm;

    }

    /**
     * Fills the receipt parameters: issuer block and bank account, date and series, payer block,
     * amount in figures and words, purpose, exchange rate and footer. Layout 3 uses the styled
     * blocks. On blank forms names, amounts and dates become spaces. The payer text is built both
     * as separate keys and as the combined txt_chit_detalii_de_la.
     */
    private void fillIncasareParams(Map<String, Object> params) {
        // A receipt printed without a factura gets layout -1 here, so the layout-3 branches are
        // skipped.
        int layoutId = factura == null ? -1 : factura.getLayout_id();
        Client lclient = incasare.getClient();
        articolTable = new DefaultTableModel();
        String detalii1 = "";
        String detalii2 = "";
        String detalii_f = "";

        // Only the first bank account of the receipt is shown. When the query returns null, the
        // account and bank lines are left out.
        String query = "SELECT `banca`, `iban`"
                + "                FROM `ibans` WHERE `iban_id` = " + incasare.getIban_id1();
        Map<String, String> banca_iban = Common.fetchClientFromOnrc(query);

        if (incasare.getAnulata() == 'y') {
            params.put("txt_title_creg_com", "A N U L A T A");
        }

        params.put("txt_chitanta", translateLabel("Chitanta"));
        // Converts the ISO receipt date by position, so "YYYY-MM-DD" becomes "DD/MM/YYYY". A blank
        // date prints a padded label.
        if (!"".equals(incasare.getData_incasare().trim())) {
            params.put("txt_chit_data", translateLabel("Data (zi/luna/an)") + ": " + incasare.getData_incasare().substring(8, 10) + "/" + incasare.getData_incasare().substring(5, 7) + "/" + incasare.getData_incasare().substring(0, 4));
        } else {
            params.put("txt_chit_data", translateLabel("Data:                                             "));
        }

        if (codLimba.equals("RO")) {
            params.put("txt_chit_serie", "Seria " + wrapStyle(incasare.getSerie()) + " nr. " + wrapStyle(incasare.getNumar()));
        } else {
            params.put("txt_chit_serie", translateLabel("Seria si nr.") + " " + wrapStyle(incasare.getSerie()) + " " + wrapStyle(incasare.getNumar()));
        }

        detalii_f = translateLabel("Furnizor") + ": " + wrapStyle(dateFirma.get("denumire")) + (dateFirma.get("reg_com").equals("") ? "" : "\n" + translateLabel("Reg. com.") + ": " + wrapStyle(dateFirma.get("reg_com"))) + "\n"
                + translateLabel("CIF") + ":" + wrapStyle(dateFirma.get("cif"))
                + (banca_iban != null ? "\n" + translateLabel("Cont") + ": " + wrapStyle(banca_iban.get("iban")) : "")
                + (banca_iban != null ? "\n" + translateLabel("Banca") + ": " + wrapStyle(banca_iban.get("banca")) : "")
                + "\n" + translateLabel("Adresa") + ": " + wrapStyle(dateFirma.get("adresa")) + ", " + wrapStyle(dateFirma.get("oras")) + ", " + (codLimba.equals("RO") ? "Jud." : translateLabel("Judet")) + " " + wrapStyle(dateFirma.get("judet"))
                + (dateFirma.get("capital_social").equals("") ? "" : "\n" + translateLabel("Capital social") + ": " + wrapStyle(dateFirma.get("capital_social")));

        params.put("chit_detalii_furnizor", detalii_f);
        params.put("txt_chit_unitatea", translateLabel("Furnizor") + ": " + wrapStyle(dateFirma.get("denumire")));

        if (dateFirma.get("reg_com").equals("")) {
            params.put("txt_chit_reg_com", translateLabel("Reg. com.") + ": -");
        } else {
            params.put("txt_chit_reg_com", translateLabel("Reg. com.") + ": " + wrapStyle(dateFirma.get("reg_com")));
        }

        params.put("txt_chit_cif", translateLabel("CIF") + ":" + wrapStyle(dateFirma.get("cif")));
        params.put("txt_chit_adresa", translateLabel("Adresa") + ": " + wrapStyle(dateFirma.get("adresa")) + ", " + wrapStyle(dateFirma.get("oras")) + ", " + (codLimba.equals("RO") ? "Jud." : translateLabel("Judet")) + " " + wrapStyle(dateFirma.get("judet"))
                + (dateFirma.get("capital_social").equals("") ? "" : "\n" + translateLabel("Capital social") + ": " + wrapStyle(dateFirma.get("capital_social"))));

        if (banca_iban != null) {
            if (!banca_iban.get("iban").equals("")) {
                params.put("txt_chit_cont", translateLabel("Cont") + ": " + wrapStyle(banca_iban.get("iban")));
            }
            if (!banca_iban.get("banca").equals("")) {
                params.put("txt_chit_banca", translateLabel("Banca") + ": " + ((banca_iban == null) ? "-" : wrapStyle(banca_iban.get("banca"))));
            }
        }

        detalii1 = translateLabel("Furnizor") + ": " + wrapStyle(dateFirma.get("denumire"))
                + "\n" + translateLabel("CIF") + ":" + wrapStyle(dateFirma.get("cif"))
                + (dateFirma.get("reg_com").equals("") ? "" : "\n" + translateLabel("Reg. com.") + ": " + wrapStyle(dateFirma.get("reg_com")) + "\n")
                + (banca_iban != null ? translateLabel("Cont") + ": " + wrapStyle(banca_iban.get("iban")) : "")
                + (banca_iban != null ? "\n" + translateLabel("Banca") + ": " + wrapStyle(banca_iban.get("banca")) : "")
                + "\n" + translateLabel("Adresa") + ": " + wrapStyle(dateFirma.get("adresa")) + ", " + wrapStyle(dateFirma.get("oras")) + ", " + (codLimba.equals("RO") ? "Jud." : translateLabel("Judet")) + " " + wrapStyle(dateFirma.get("judet"))
                + (dateFirma.get("capital_social").equals("") ? "" : "\n" + translateLabel("Capital social") + ": " + wrapStyle(dateFirma.get("capital_social")));

        if (layoutId == 3) {
            detalii1 = buildFurnizorDetails(getIBAN3());
            params.put("txt_chit_unitatea", detalii1);

        }

        params.put("txt_chit_detalii", detalii1);
        params.put("txt_chit_de_la", translateLabel("Am primit de la") + ": " + wrapStyle(lclient.getDenumire()) + ", CIF:" + wrapStyle(lclient.getCif()) + ((lclient.getReg_com() == null || "".equals(lclient.getReg_com())) ? "" : (", Reg. com.:" + wrapStyle(lclient.getReg_com()))));

        String virgula = "";

        if (!"".equals(lclient.getAdresa()) && !"".equals(lclient.getLocalitate())) {
            // On blank forms the separator is followed by spaces so that the gap can be written
            // in.
            virgula = inAlb ? ",                         " : ", ";
        }

        detalii2 = translateLabel("Am primit de la") + ": " + wrapStyle(lclient.getDenumire()) + ", CIF:" + wrapStyle(lclient.getCif()) + ((lclient.getReg_com() == null || "".equals(lclient.getReg_com())) ? "" : (", Reg. com.:" + wrapStyle(lclient.getReg_com())))
                + "\n" + buildClientAddress(lclient);

        if (inAlb) {
            params.put("txt_chit_de_la_adresa", translateLabel("Adresa") + ":                                                     " + virgula + ", " + translateLabel("Judet") + "  ");
            detalii2 = translateLabel("Am primit de la") + ":                                                              , CIF:                       , Reg. com.: \n"
                    + ((!"".equals(lclient.getAdresa().trim())) ? translateLabel("Adresa") + ":                                             ,                          ,                   " + translateLabel("Judet") + ": " + wrapStyle(lclient.getJudet()) + "\n"
                            : "Adresa:\n");

        } else {
            params.put("txt_chit_de_la_adresa", translateLabel("Adresa") + ": " + ("".equals(lclient.getAdresa().trim()) ? "" : wrapStyle(lclient.getAdresa())) + virgula + (("".equals(lclient.getLocalitate().trim()) ? "" : wrapStyle(lclient.getLocalitate())) + ", " + translateLabel("Judet") + " " + wrapStyle(lclient.getJudet())));
            detalii2 = translateLabel("Am primit de la") + ": " + wrapStyle(lclient.getDenumire()) + ", CIF:" + wrapStyle(lclient.getCif()) + ((lclient.getReg_com() == null || "".equals(lclient.getReg_com())) ? "" : (", Reg. com.:" + wrapStyle(lclient.getReg_com())))
                    + "\n"
                    + buildClientAddress(lclient);

        }
        if (layoutId == 3) {
            detalii2 = buildChitantaClientHeader(lclient);
            params.put("txt_chit_de_la", detalii2);

        } else if (inAlb) {
            params.put("txt_chit_de_la", translateLabel("Am primit de la") + ":                                                              , CIF:                       " + ((lclient.getReg_com() == null || "".equals(lclient.getReg_com())) ? "" : ", Reg. com.:                  "));
        } else {
            params.put("txt_chit_de_la", translateLabel("Am primit de la") + ": " + wrapStyle(lclient.getDenumire()) + ", CIF:" + wrapStyle(lclient.getCif()) + ((lclient.getReg_com() == null || "".equals(lclient.getReg_com())) ? "" : (", Reg. com.:" + wrapStyle(lclient.getReg_com()))));
        }

        // A receipt printed with a factura takes the factura's currency, which decides the RON or
        // foreign-currency amount text below.
        if (factura != null) {
            incasare.setMoneda(factura.getMoneda());
        }

        int precizie = lclient.getPrecizie() < 2 ? 2 : lclient.getPrecizie();

        if (codLimba.equals("RO")) {
            if (incasare.getMoneda().equals("RON")) {
                // The words come from the formatted amount parsed back with Double.parseDouble, so
                // the words match the printed figure. This relies on Common.formatNumber producing
                // text that Double.parseDouble accepts.
                params.put("txt_chit_de_la_suma", translateLabel("Suma de") + " " + (!inAlb ? wrapStyle(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)) : "                       ") + " " + incasare.getMoneda() + ", " + translateLabel("adica") + " " + (!inAlb ? wrapStyle(Common.amountToWords(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)), incasare.getMoneda())) : "               "));
                detalii2 += translateLabel("Suma de") + " " + (!inAlb ? wrapStyle(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)) : "                    ") + " " + incasare.getMoneda() + ", " + translateLabel("adica") + " " + (!inAlb ? wrapStyle(Common.amountToWords(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)), incasare.getMoneda())) : "              ");
            } else {
                // Foreign currency: the amount in that currency, then the RON amount in small
                // type, and both amounts in words.
                params.put("txt_chit_de_la_suma", translateLabel("Suma de") + " " + (!inAlb ? wrapStyle(Common.formatNumber(incasare.getValoare(), precizie)) : "            ") + " " + incasare.getMoneda() + (!inAlb ? smallStyled("(" + incasare.getV_valoare_incasata() + " " + "RON") + ")" : smallStyled("(                   RON )")) + ", " + translateLabel("adica") + " " + (!inAlb ? wrapStyle(Common.amountToWords(incasare.getValoare(), incasare.getMoneda())) : "                                   ") + (!inAlb ? smallStyled("(" + Common.amountToWords(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)), "RON") + ")") : smallStyled("(                                      RON )")));
                detalii2 += translateLabel("Suma de") + " " + (!inAlb ? wrapStyle(Common.formatNumber(incasare.getValoare(), precizie)) : "              ") + " " + incasare.getMoneda() + (!inAlb ? smallStyled("(" + incasare.getV_valoare_incasata() + " " + "RON") + ")" : smallStyled("(                   RON )")) + ", " + translateLabel("adica") + " " + (!inAlb ? wrapStyle(Common.amountToWords(incasare.getValoare(), incasare.getMoneda())) : "                              ") + (!inAlb ? smallStyled("(" + Common.amountToWords(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)), "RON") + ")") : smallStyled("(                                      RON )"));

            }
        } else {
            if (incasare.getMoneda().equals("RON")) {
                params.put("txt_chit_de_la_suma", translateLabel("Suma de") + " " + (!inAlb ? wrapStyle(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)) : "                 ") + " " + incasare.getMoneda() + ", " + translateLabel("adica") + "..............................." + incasare.getMoneda() + smallStyled("(" + Common.amountToWords(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)), incasare.getMoneda()) + " )"));
                detalii2 += translateLabel("Suma de") + " " + wrapStyle(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)) + " " + incasare.getMoneda() + ", " + translateLabel("adica") + "..............................." + incasare.getMoneda() + smallStyled("(" + Common.amountToWords(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)), incasare.getMoneda()) + " )");
            } else {
                params.put("txt_chit_de_la_suma", translateLabel("Suma de") + " " + (!inAlb ? wrapStyle(Common.formatNumber(incasare.getValoare(), precizie)) : "             ") + " " + incasare.getMoneda() + smallStyled(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)) + " " + "RON") + ", " + translateLabel("adica") + "..............................." + incasare.getMoneda() + smallStyled("(" + Common.amountToWords(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)), "RON") + ")"));
                detalii2 += (translateLabel("Suma de") + " " + (!inAlb ? wrapStyle(Common.formatNumber(incasare.getValoare(), precizie)) : "                 ") + " " + incasare.getMoneda() + smallStyled(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)) + " " + "RON") + ", " + translateLabel("adica") + "..............................." + incasare.getMoneda() + smallStyled("(" + Common.amountToWords(Double.parseDouble(Common.formatNumber(incasare.getV_valoare_incasata(), precizie)), "RON") + ")"));

            }
        }
        // Romanian prints the receipt text. Other languages print the translated text, the
        // original text through translateLabel, and the factura series and number when known.
        if (codLimba.equals("RO")) {
            params.put("txt_chit_de_la_contravaloare", translateLabel("reprezentand") + " " + wrapStyle(incasare.getText()));
            detalii2 += "\n" + translateLabel("reprezentand") + " " + wrapStyle(incasare.getText());

        } else {
            params.put("txt_chit_de_la_contravaloare", translateLabel("reprezentand") + " " + wrapStyle(incasare.getText_tradus()) + wrapStyle(translateLabel(incasare.getText())) + " " + (incasare.getSerie_numar_factura() != null ? incasare.getSerie_numar_factura() : ""));
            detalii2 += "\n" + translateLabel("reprezentand") + " " + wrapStyle(incasare.getText_tradus()) + (translateLabel(incasare.getText())) + " " + (incasare.getSerie_numar_factura() != null ? incasare.getSerie_numar_factura() : "");
        }

        params.put("txt_chit_detalii_de_la", detalii2);
        params.put("txt_chit_casier", translateLabel("Casier") + ",");

        if (!incasare.getMoneda().equals("RON")) {
            if (!inAlb) {
                params.put("txt_curs_valutar", translateLabel("Curs") + " 1 " + wrapStyle(incasare.getMoneda()) + " = " + incasare.getCurs() + " RON");
            } else {
                params.put("txt_curs_valutar", translateLabel("Curs") + " 1 " + wrapStyle(incasare.getMoneda()) + " = " + "         " + " RON");
            }

        }
        if (!"true".equals(Common.properties.getProperty("hidead"))) {
            params.put("txt_footer_info_sb_chit", footerText);
        }
        String iban = "";

    }

    /**
     * Styled payer heading for layout 3 receipts. Blank forms get fixed-width blanks. With print
     * id 2 the address follows, and otherwise only name, CIF and registration number are printed.
     */
    private String buildChitantaClientHeader(Client lclient) {
        if (inAlb) {
            return translateLabel("Am primit de la") + ": <style pdfFontName='arial.ttf' size='12' isBold='true' forecolor='#36A7EB'>" + "                          " + "</style>" + "\n"
                    + "CIF:                         " + ", Reg. com.:                         " + "\n"
                    + translateLabel("Adresa") + ":                         ,                         , " + translateLabel("Judet") + "                         \n";

        } else if (factura.getPrint_id() == 2) {
            return translateLabel("Am primit de la") + ": <style pdfFontName='arial.ttf' size='12' isBold='true' forecolor='#36A7EB'>" + (wrapStyle(lclient.getDenumire())) + "</style>" + "\n"
                    + "CIF:" + wrapStyle(lclient.getCif()) + (lclient.getReg_com() == null || "".equals(lclient.getReg_com()) ? ""
                            : (", Reg. com.:" + wrapStyle(lclient.getReg_com()))) + "\n"
                    + buildClientAddress(lclient);

        } else {
            return translateLabel("Am primit de la") + ": <style pdfFontName='arial.ttf' size='12' isBold='true' forecolor='#36A7EB'>"
                    + wrapStyle(lclient.getDenumire()) + "</style>"
                    + "\n"
                    + "CIF:" + wrapStyle(lclient.getCif()) + ((lclient.getReg_com() == null || "".equals(lclient.getReg_com())) ? "" : (", Reg. com.:" + wrapStyle(lclient.getReg_com())));

        }
    }

    /**
     * With a street address it prints address, locality and county. Without one it prints locality
     * and county, adding the county label only when the county is not blank. Any exception, such
     * as a null field, leaves the plain "Adresa:" line.
     */
    private String buildClientAddress(Client lclient) {
        String text = "Adresa:\n";
        try {
            text = !"".equals(lclient.getAdresa().trim())
                    ? (translateLabel("Adresa") + ": " + wrapStyle(lclient.getAdresa()) + ", " + wrapStyle(lclient.getLocalitate()) + ", " + translateLabel("Judet") + " " + wrapStyle(lclient.getJudet())) + "\n"
                    : translateLabel("Adresa") + ": " + wrapStyle(lclient.getLocalitate()) + ("".equals(lclient.getJudet().trim()) ? " " : ", " + translateLabel("Judet")) + " " + wrapStyle(lclient.getJudet())
                            + "\n";
        } catch (Exception e) {
        }

        return text;
    }

    /**
     * Height of the subreport content on the last page: it adds the heights of the elements keyed
     * "sub1_height" and "sub2_height", which the page templates must mark.
     */
    private int contentHeight(JasperPrint jrp) {
        int height = 0;
        List ps = jrp.getPages();
        int x = ps.size();
        JRPrintPage p = (JRPrintPage) ps.get(x - 1);
        List el = p.getElements();
        for (int j = 0; j < el.size(); j++) {
            JRPrintElement e = (JRPrintElement) el.get(j);
            if (e.getKey().equals("sub1_height")) {
                height += e.getHeight();
                System.out.println("Sub1 height: " + e.getHeight());
            }
            if (e.getKey().equals("sub2_height")) {
                height += e.getHeight();
                System.out.println("Su2 height: " + e.getHeight());
            }
        }
        System.out.println("Content height: " + height);
        return height;
    }

    /**
     * Localizes a label. Romanian returns the escaped text, and on Romanian documents "Cantitate"
     * becomes "Cant.". Other languages return the translation followed by the original in small
     * type. The report title and "Chitanta" print in upper case: "Factura" gives "FACTURA" in
     * Romanian, and a translation T gives "T/ FACTURA" in upper case, or the original alone when
     * no translation exists.
     */
    private String translateLabel(String text) {
        if (text.equals("Cantitate") && this.codLimba.equals("RO")) {
            text = "Cant.";
        }

        if (!text.equals(reportTitle) && !text.equals("Chitanta")) {
            if (this.codLimba.equals("RO")) {
                return Common.escapeAmpersand(text);
            } else {
                return Common.escapeAmpersand(Common.translate(text, codLimba)) + "<style pdfFontName='arial.ttf' size='7'> (" + Common.escapeAmpersand(text) + ")</style>";
            }
        } else {
            if (this.codLimba.equals("RO")) {
                return Common.escapeAmpersand(text).toUpperCase();
            } else {
                String s = Common.translate(text, codLimba);

                if (s.equals(text)) {
                    return Common.escapeAmpersand(text);
                } else {
                    return Common.escapeAmpersand(s).toUpperCase() + "/ " + Common.escapeAmpersand(text).toUpperCase();
                }

            }
        }
    }

    /**
     * Same as translateLabel, except the original goes on its own line under the translation for
     * narrow column headings. An empty translation counts as missing and leaves the original
     * alone.
     */
    private String translateLabelWithBreak(String text, int nl) {

        if (text.equals("Cantitate") && this.codLimba.equals("RO")) {
            text = "Cant.";
        }

        if (!text.equals(reportTitle) && !(text.equals("Chitanta"))) {
            if (this.codLimba.equals("RO")) {
                return Common.escapeAmpersand(text);
            } else {

                String s = Common.translate(text, codLimba);
                if (s.equals("")) {
                    s = text;
                }
                if (s.equals(text)) {
                    return Common.escapeAmpersand(text);
                } else {
                    return Common.escapeAmpersand(s) + "<style pdfFontName='arial.ttf' size='7'>\n(" + Common.escapeAmpersand(text) + ")</style>";
                }
            }
        } else {
            if (this.codLimba.equals("RO")) {
                return Common.escapeAmpersand(text).toUpperCase();
            } else {
                String s = Common.translate(text, codLimba);
                if (s.equals(text)) {
                    return Common.escapeAmpersand(text);
                } else {
                    return Common.escapeAmpersand(s).toUpperCase() + "/ " + Common.escapeAmpersand(text).toUpperCase();
                }

            }

        }

    }

    /**
     * Like translateLabelWithBreak, but without the upper-case handling of titles. An empty or
     * unchanged translation returns the original alone.
     */
    private String translateText(String text) {

        if (this.codLimba.equals("RO")) {
            return Common.escapeAmpersand(text);
        } else {
            String s = Common.translate(text, codLimba);
            s.replace("(", "\n(");
            if (s.equals("")) {
                s = text;
            }

            if (s.equals(text)) {
                return Common.escapeAmpersand(text);
            } else {
                return Common.escapeAmpersand(s) + "<style pdfFontName='arial.ttf' size='7'>\n" + "(" + Common.escapeAmpersand(text) + ")</style>";
            }

        }

    }

    /**
     * Sets the font size of a value and puts a space before it, so for a size of 9 "RO49" prints
     * as " RO49" in 9-point Arial.
     */
    private String styledValue(String text, int size) {
        return "<style pdfFontName='arial.ttf' size='" + size + "'> " + Common.escapeAmpersand(text) + "</style>";
    }

    private String smallStyled(String text) {
        return styledValue(text, 7);
    }

    /**
     * Escapes the text and sets the Arial PDF font, so the value renders inside a styled text
     * field.
     */
    private String wrapStyle(String text) {
        return "<style  pdfFontName='arial.ttf'>" + Common.escapeAmpersand(text) + "</style>";
    }

    /**
     * Bold style with the bold Arial PDF font, used for headings and column titles.
     */
    private String boldStyle(String text) {
        return "<style isBold='true' pdfFontName='arialb.ttf'>" + Common.escapeAmpersand(text) + "</style>";
    }

    /**
     * Blank forms get 24 spaces to write in by hand. Null or empty values print " -", and any
     * other value is returned unchanged.
     */
    private String orDash(String text) {
        if (inAlb) {
            return "                        ";

        } else if ((text == null) || text.equals("")) {
            return " -";
        }
        return text;
    }

    /**
     * Only meaningful after a preview dialog has closed.
     */
    public boolean isFinalized() {
        return finalized;
    }

    /**
     * Pads articolTable with blank rows so that the table fills the free space of the last page.
     * It refreshes the date heading with the page count, refills currentTemplate, and adds up the
     * heights of elements keyed title_height, header_height, detail_height and bottom_height on
     * the last page. If that page holds no detail rows, it pads based on the previous page and
     * starts again.
     */
    private void adjustEmptyRows(JasperPrint jrp) {

        List ps = jrp.getPages();
        params.put("page_count", ps.size());
        params.put("page_count", ps.size());

        // Space budget per print id: 800 for a single document (id 3), 260 for three per sheet (id
        // 5) and 400 for every other id.
        int s_page = 0;
        if (factura.getPrint_id() == 3) {
            s_page = 800;
        } else if (factura.getPrint_id() == 5) {
            // three documents share the sheet
            s_page = 260;
        } else {
            s_page = 400;
        }

        int s_bottom = 0;
        int s_detail = 0;
        int s_header = 0;
        int s_title = 0;
        JRPrintElement e;
        int x = ps.size();
        try {
            fillDataParams(params, x);
        } catch (Exception e1) {
        }

        jrp = fillTemplate(currentTemplate);
        ps = jrp.getPages();
        params.put("page_count", ps.size());
        params.put("page_count", ps.size());

        x = ps.size();
        JRPrintPage p = (JRPrintPage) ps.get(x - 1);
        List el = p.getElements();
        for (int j = 0; j < el.size(); j++) {
            e = (JRPrintElement) el.get(j);
            if (e.getKey().equals("title_height")) {
                s_title = e.getHeight();
            } else if (e.getKey().equals("header_height")) {
                s_header = e.getHeight();
            } else if (e.getKey().equals("detail_height")) {
                s_detail += e.getHeight();
            } else if (e.getKey().equals("bottom_height")) {
                s_bottom = e.getHeight();
            }
        }

        // When the totals spill onto a page with no rows (at most three times), the free space on
        // the previous page is filled with free / rowHeight + 2 blanks. The row that was last
        // before padding is moved to the end so that it goes down with the totals. The refill is
        // then measured again through adjustEmptyRowsLayout.
        if (pageRetryCount < 3 && s_detail == 0 && ps.size() > 1) {
            int s_title1 = 0;
            int s_header1 = 0;
            int s_detail1 = 0;
            int s_bottom1 = 0;
            pageRetryCount++;
            p = (JRPrintPage) ps.get(ps.size() - 2);
            el = p.getElements();
            for (int j = 0; j < el.size(); j++) {
                e = (JRPrintElement) el.get(j);
                if (e.getKey().equals("title_height")) {
                    s_title1 = e.getHeight();
                } else if (e.getKey().equals("header_height")) {
                    s_header1 = e.getHeight();
                } else if (e.getKey().equals("detail_height")) {
                    s_detail1 += e.getHeight();
                } else if (e.getKey().equals("bottom_height")) {
                    s_bottom1 = e.getHeight();
                }
            }
            int free = s_page - (s_title1 + s_header1 + s_detail1 + s_bottom1);
            int empty_recno = (free / rowHeight) + 2;
            int row_no = articolTable.getRowCount() - 1;
            int col_no = articolTable.getColumnCount();
            for (int i = 0; i < empty_recno; i++) {
                Object[] row = new Object[col_no];
                for (int j = 0; j < col_no; j++) {
                    row[j] = " ";
                }
                articolTable.addRow(row);
            }
            int y = articolTable.getRowCount() - 1;
            articolTable.moveRow(row_no, row_no, y);
            jrp = fillTemplate(currentTemplate);
            adjustEmptyRowsLayout(jrp);
            return;
        }
        System.out.println("Vars:" + s_page + " " + s_title + " " + s_header + " " + s_detail + " " + s_bottom);
        // A one-page print id 1 gains the page's unused height minus a 40-unit border, measured
        // through contentHeight.
        if (factura.getPrint_id() == 1 && jrp.getPages().size() == 1) {
            int border = 40;
            s_page += (jrp.getPageHeight() - contentHeight(jrp) - border);
        }
        // Blank rows equal free / rowHeight, one fewer when a receipt is present or the id is 3.
        // With a budget of 800 and heights 120+30+300+150, free is 200, which gives 10 rows, or 9
        // for id 3. Print id 6 subtracts 2 more, and blank forms on id 6 always get 3.
        int free = s_page - (s_title + s_header + s_detail + s_bottom);

        int empty_recno = free / rowHeight - (incasare == null && factura.getPrint_id() != 3 ? 0 : 1);
        if (factura.getPrint_id() == 6) {
            empty_recno -= 2;
        }
        System.out.println("Empty: " + empty_recno);
        int col_no = articolTable.getColumnCount();
        if (factura.getPrint_id() == 6 && inAlb) {
            empty_recno = 3;
        }
        for (int i = 0; i < empty_recno; i++) {
            Object[] row = new Object[col_no];
            for (int j = 0; j < col_no; j++) {
                row[j] = " ";
            }
            articolTable.addRow(row);
        }

    }

    /**
     * Layout 3 version of adjustEmptyRows, which other layouts use instead. It measures and
     * retries the same way, with a retry pad of free / rowHeight + 1. For a one-page print id 1,
     * the free space is the page height minus content minus 10. Print id 2 on one page counts
     * rowHeight / 1.5 less used space, so with rowHeight 15 it takes 10 off the used height.
     */
    private void adjustEmptyRowsLayout(JasperPrint jrp) {
        int layoutId = factura == null ? -1 : factura.getLayout_id();

        if (layoutId != 3) {
            adjustEmptyRows(jrp);
            return;
        }
        List ps = jrp.getPages();
        params.put("page_count", ps.size());
        params.put("page_count", ps.size());

        int s_page = 0;
        if (factura.getPrint_id() == 3) {
            s_page = 800;
        } else if (factura.getPrint_id() == 5) {
            // three documents share the sheet
            s_page = 260;
        } else {
            s_page = 400;
        }

        int s_bottom = 0;
        int s_detail = 0;
        int s_header = 0;
        int s_title = 0;

        int x = ps.size();
        try {
            fillDataParams(params, x);
        } catch (Exception e1) {
        }

        jrp = fillTemplate(currentTemplate);
        ps = jrp.getPages();
        params.put("page_count", ps.size());
        params.put("page_count", ps.size());
        JRPrintElement e;
        x = ps.size();
        JRPrintPage p = (JRPrintPage) ps.get(x - 1);
        int f3height = 0;
        List el = p.getElements();
        for (int j = 0; j < el.size(); j++) {
            e = (JRPrintElement) el.get(j);
            if (e.getKey().equals("title_height")) {
                s_title = e.getHeight();
            } else if (e.getKey().equals("header_height")) {
                s_header = e.getHeight();
            } else if (e.getKey().equals("detail_height")) {
                s_detail += e.getHeight();
            } else if (e.getKey().equals("bottom_height")) {
                s_bottom = e.getHeight();
            }
        }

        if (pageRetryCount < 3 && s_detail == 0 && ps.size() > 1) {
            int s_title1 = 0;
            int s_header1 = 0;
            int s_detail1 = 0;
            int s_bottom1 = 0;
            pageRetryCount++;
            p = (JRPrintPage) ps.get(ps.size() - 2);
            el = p.getElements();
            for (int j = 0; j < el.size(); j++) {
                e = (JRPrintElement) el.get(j);
                if (e.getKey().equals("title_height")) {
                    s_title1 = e.getHeight();
                } else if (e.getKey().equals("header_height")) {
                    s_header1 = e.getHeight();
                } else if (e.getKey().equals("detail_height")) {
                    s_detail1 += e.getHeight();
                } else if (e.getKey().equals("bottom_height")) {
                    s_bottom1 = e.getHeight();
                }
            }
            int free = s_page - (s_title1 + s_header1 + s_detail1 + s_bottom1);
            int empty_recno = (free / rowHeight) + 1;
            int row_no = articolTable.getRowCount() - 1;
            int col_no = articolTable.getColumnCount();
            for (int i = 0; i < empty_recno; i++) {
                Object[] row = new Object[col_no];
                for (int j = 0; j < col_no; j++) {
                    row[j] = " ";
                }
                articolTable.addRow(row);
            }
            int y = articolTable.getRowCount() - 1;
            articolTable.moveRow(row_no, row_no, y);
            jrp = fillTemplate(currentTemplate);
            adjustEmptyRowsLayout(jrp);
            return;
        }
        System.out.println("Vars:" + s_page + " " + s_title + " " + s_header + " " + s_detail + " " + s_bottom);
        int free = 0;
        int empty_recno = 0;
        if (factura.getPrint_id() == 1 && jrp.getPages().size() == 1) {
            int border = 40;
            // With a stamp printed the border is dropped, so s_page gains the full unused height.
            if (flags.get("f_stamp").toCharArray()[0] == 'y'
                    && !stamp.equals("")) {
                border = 0;
            }

            s_page += (jrp.getPageHeight() - contentHeight(jrp) - border);
            free = jrp.getPageHeight() - contentHeight(jrp) - 10;
        } else {
            free = s_page - (s_title + s_header + s_detail + s_bottom);
        }

        empty_recno = free / rowHeight - (incasare == null && factura.getPrint_id() != 3 ? 0 : 1);

        f3height = s_title + s_header + s_detail + s_bottom;

        if (factura.getPrint_id() == 2 && jrp.getPages().size() == 1) {
            f3height = (int) (f3height - rowHeight / 1.5);
            free = s_page - f3height;
            empty_recno = free / rowHeight;
        }

        if (factura.getPrint_id() == 6) {
            empty_recno -= 2;
        }

        System.out.println("Empty: " + empty_recno);
        int col_no = articolTable.getColumnCount();
        if (factura.getPrint_id() == 6 && inAlb) {
            empty_recno = 3;
        }
        for (int i = 0; i < empty_recno; i++) {
            Object[] row = new Object[col_no];
            for (int j = 0; j < col_no; j++) {
                row[j] = " ";
            }
            articolTable.addRow(row);
        }

    }

    /**
     * Puts fresh ARTICLE and ARTICLE1 data sources over articolTable before each fill, because a
     * table-model data source is consumed by the fill that reads it. A JRException has its stack
     * trace printed and is rethrown as a RuntimeException with the same message. Callers that
     * expect failure catch Exception.
     */
    private JasperPrint fillTemplate(String template) {
        JasperPrint p;
        try {
            params.put("ARTICLE", new JRTableModelDataSource(articolTable));
            params.put("ARTICLE1", new JRTableModelDataSource(articolTable));
            p = JasperFillManager.fillReport(template, params, new JRTableModelDataSource(articolTable));
        } catch (JRException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
        return p;
    }

    /**
     * The templates are loaded as compiled files, so "x" becomes "x.jasper".
     */
    private String jasperFileName(String filename) {
        return filename + ".jasper";
    }

    /**
     * Family bottom template for the layout. For an aviz, "B.jasper" becomes "Bz.jasper".
     */
    private String getBottomTemplate(int layoutId) {

        String bottom = jasperFileName(fType.getBottomTemplate(layoutId));
        return factura.getTip_factura() == 'z' ? bottom.replace(".jasper", "z.jasper") : bottom;

    }

    /**
     * Warns that the chosen arrangement does not fit and names the arrangement by print id and
     * document kind. The list of reasons leaves out the products reason on blank forms. Ids 5 and
     * 6 also say which arrangement is tried next.
     */
    private void showPageWarning(int print_id) {
        String motive = "<html>Posibile motive ar fi:<br/>"
                + (!inAlb ? "- <span style=\"color:#FF7F2A; font-weight:bold;\">produsele introduse</span> pe document <span style=\"color:#FF7F2A; font-weight:bold;\">ocupa mult spatiu</span> <br/>" : "") + "- ati ales sa afisati un <span style=\"color:#FF7F2A; font-weight:bold;\">numar mare de date personale</span> pe" + "  document care ocupa mult spatiu (banci si IBAN-uri, tel," + "  fax, email, adresa web, capital social)";
        if (print_id == 1) {
            Messages.showWarning(null, "<html><div style=\"font-size:11px;\"> Factura si chitanta <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4! </div><br/>"
                    + motive
                    + "<br/>Drept urmare, factura si chitanta vor fi <span style=\"color:#FF7F2A; font-weight:bold;\">afisate pe foi separate</br>"
                    + "Daca doriti totusi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                    "Avertisment");

        } else if (print_id == 2) {
            if (factura != null) {
                Messages.showWarning(null,
                        "<html><div style=\"font-size:11px;\">" + "Cele 2 facturi cu 2 chitante <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4!</div> <br/>"
                        + motive
                        + "<br/>Drept urmare, vor fi afisate <span style=\"color:#FF7F2A; font-weight:bold;\">doar o factura si o chitanta</span> pe o coala A4.<br/>"
                        + "Daca doriti sa incapa totusi 2 chitante si 2 facturi pe o coala A4 atunci <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                        "Avertisment");
            } else if (aviz == null && factura == null && proforma == null && incasare != null) {
                Messages.showWarning(null,
                        "<html><div style=\"font-size:11px;\">" + "Cele trei chitante <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4. </div><br/>"
                        + motive
                        + "<br/>Daca doriti totusi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                        "Avertisment");

            }
        } else if (print_id == 3) {
            // The kind is factura when neither proforma nor aviz is set, and otherwise aviz or
            // proforma. Its first letter is capitalized, so "factura" becomes "Factura".
            String tip_document = "";
            if (proforma == null && aviz == null) {
                tip_document = "factura";
            } else {
                if (proforma == null) {
                    tip_document = "aviz";
                } else if (aviz == null) {
                    tip_document = "proforma";
                }
            }

            Messages.showWarning(null, "<html><div style=\"font-size:11px;\">" + (tip_document.substring(0, 1).toUpperCase() + tip_document.substring(1).toLowerCase()) + " <span style=\"color:#FF7F2A; font-weight:bold;\">nu incape</span> pe o coala A4.</div><br/>"
                    + motive
                    + "<br/>Daca doriti totusi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                    "Avertisment");

        } else if (print_id == 4) {
            String tip_document = "";
            if (proforma == null && aviz == null) {
                System.err.println("fact");
                Messages.showWarning(null,
                        "<html><div style=\"font-size:11px;\">Cele doua facturi <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4. </div><br/>"
                        + motive
                        + "<br/>Daca doriti totusi ca cele 2 facturi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                        "Avertisment");
            } else {
                if (proforma == null) {
                    System.err.println("aviz");
                    Messages.showWarning(null,
                            "<html><div style=\"font-size:11px;\">Cele doua avize <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4.</div> <br/>"
                            + motive
                            + "<br/>Daca doriti totusi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                            "Avertisment");
                } else if (aviz == null) {
                    Messages.showWarning(null,
                            "<html><div style=\"font-size:11px;\">Cele doua proforme <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4. </div><br/>"
                            + motive
                            + "<br/>Daca doriti totusi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                            "Avertisment");
                }
            }

        } else if (print_id == 5) {
            String tip_document = "";
            if (proforma == null && aviz == null) {
                System.err.println("fact");
                Messages.showWarning(null,
                        "<html><div style=\"font-size:11px;\">Cele trei facturi <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4. </div><br/>"
                        + motive
                        + "<br/>Daca doriti totusi ca cele 3 facturi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus."
                        + "<br/> In continuare se va incerca <span style=\"color:#FF7F2A; font-weight:bold;\">dispunerea a doua facturi</span> pe o foaie A4.",
                        "Avertisment");
            } else {
                if (proforma == null) {
                    System.err.println("aviz");
                    Messages.showWarning(null,
                            "<html><div style=\"font-size:11px;\">Cele trei avize <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4.</div><br/>"
                            + motive
                            + "<br/>Daca doriti totusi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                            "Avertisment");
                } else if (aviz == null) {
                    Messages.showWarning(null,
                            "<html><div style=\"font-size:11px;\">Cele trei proforme <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4. </div><br/>"
                            + motive
                            + "<br/>Daca doriti totusi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                            "Avertisment");
                } else if (aviz == null && factura == null && proforma == null && incasare != null) {
                    Messages.showWarning(null,
                            "<html><div style=\"font-size:11px;\">Cele trei chitante <span style=\"color:#FF7F2A; font-weight:bold;\">nu incap impreuna</span> pe o coala A4. </div><br/>"
                            + motive
                            + "<br/>Daca doriti totusi sa incapa pe o coala A4 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                            "Avertisment");

                }
            }
        } else if (print_id == 6) {
            String tip_document = "";
            if (proforma == null && aviz == null) {
                System.err.println("fact");
                Messages.showWarning(null,
                        "<html><div style=\"font-size:11px;\">Factura <span style=\"color:#FF7F2A; font-weight:bold;\">nu incape</span> pe o coala A5. </div><br/>"
                        + motive
                        + "<br/>Daca doriti totusi ca factura sa incapa pe o coala A5 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus."
                        + "<br/> In continuare se va incerca <span style=\"color:#FF7F2A; font-weight:bold;\">dispunerea  pe o foaie A4.</span>",
                        "Avertisment");
            } else {
                if (proforma == null) {
                    System.err.println("aviz");
                    Messages.showWarning(null,
                            "<html><div style=\"font-size:11px;\">Avizul <span style=\"color:#FF7F2A; font-weight:bold;\">nu incape </span> pe o coala A5.</div><br/>"
                            + motive
                            + "<br/>Daca doriti totusi sa incapa pe o coala A5 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                            "Avertisment");
                } else if (aviz == null) {
                    Messages.showWarning(null,
                            "<html><div style=\"font-size:11px;\">Proforma <span style=\"color:#FF7F2A; font-weight:bold;\">nu incape </span> pe o coala A5. </div><br/>"
                            + motive
                            + "<br/>Daca doriti totusi sa incapa pe o coala A5 <span style=\"color:#FF7F2A; font-weight:bold;\">puteti reduce</span> din datele personale enumerate mai sus.",
                            "Avertisment");
                }
            }
        }

    }

    /**
     * Resolves the logo, background and stamp names from dateFirma. A file that exists locally is
     * used. A missing one is fetched through Client.fetch in client mode only, and its name is
     * kept after that call. Outside client mode a missing file leaves the field unchanged.
     */
    public void loadCompanyFiles() {

        File lf = new File(Common.logosDir + dateFirma.get("logo"));
        if (lf.exists()) {
            logo = dateFirma.get("logo");
        } else {
            if (!lf.exists() && Common.isClient()) {
                norsatro.xmlrpc.Client.fetch(lf);
                logo = dateFirma.get("logo");
            }
        }
        File bf = new File(Common.backgroundsDir + dateFirma.get("background"));
        if (bf.exists()) {
            background = dateFirma.get("background");
        } else {
            if (!bf.exists() && Common.isClient()) {
                norsatro.xmlrpc.Client.fetch(bf);
                background = dateFirma.get("background");
            }

        }
        File sf = new File(Common.stampsDir + dateFirma.get("stamp"));
        if (sf.exists()) {
            stamp = dateFirma.get("stamp");
        } else {

            if (!sf.exists() && Common.isClient()) {
                norsatro.xmlrpc.Client.fetch(sf);
                stamp = dateFirma.get("stamp");
            }
        }

    }

    public DocumentStoc getDocumentStoc() {
        return this.documentStoc;
    }

    public void setDocumentStoc(DocumentStoc doc) {
        this.documentStoc = doc;
    }

    public boolean isNextDocPressed() {
        return nextDocPressed;
    }

    /**
     * Must be set before a show* method, which copies it into the viewer's hideNewDocument.
     */
    public void setShowNextDocButton(boolean show) {
        showNextDocButton = show;
    }

    /**
     * Copied into the stock-document viewer by showDocumentStocPreview.
     */
    public void setShowNextDocButtonFacturaFurnizor(boolean show) {
        showNextDocButtonFacturaFurnizor = show;
    }

    /**
     * Set from the viewer when showDocumentStocPreview closes.
     */
    public boolean isNextDocButtonFacturaFurnizorPressed() {
        return nextDocButtonFacturaFurnizorPressed;
    }

    /**
     * Line-count text for the date heading, with the document kind abbreviated: "prof." for a
     * proforma, "aviz" for an aviz, and "fact." otherwise. It is empty when hide_nr_pozitii is
     * "true" or when any exception occurs.
     */
    private String getNrPozitii() {

        try {
            String doc = "fact.";
            if (proforma != null && aviz == null) {
                doc = "prof.";
            } else if (proforma == null && aviz != null) {
                doc = "aviz";
            }

            String txt_pozitii = "Nr pozitii " + doc;
            return new Config().getValue("hide_nr_pozitii").equals("true") ? "" : wrapStyle(translateLabel(txt_pozitii) + ": " + articole.size());
        } catch (Exception e) {
            return "";
        }

    }

}
