/*
 * Gathers per-partner totals for one reporting period from the database and writes them out as a
 * declaratie394 XML file or as a comma-separated text file. The constructor builds one
 * whole-document query and one per-article query for each operation type L, V, A and C, using the
 * period and company cif in the static InfoDECL settings. processOperations runs loadOperations
 * for each type, which fills shared state: the running base and VAT totals, the invoice counters,
 * cifList, skippedCifs and operationsByType. exportXml builds a DOM held in static fields and
 * fills it through appendIdentification, appendRepresentative, appendSummary and appendOperations,
 * while exportText writes the same operations as plain lines. InfoDECL must be set before
 * construction, and processOperations must run before either export, with hasSuspendedDocuments
 * checked in between.
 */
package norsatro.frames.declaratia394;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;

public class Utils extends InfoDECL {
	/**
	 * Static DOM state shared by every instance, set up by exportXml and read by the append
	 * methods, so those methods work only during an exportXml call.
	 */
	static DocumentBuilderFactory docBuilderFactory;
    static DocumentBuilder docBuilder;
    static org.w3c.dom.Document document;
    static org.w3c.dom.Element rootElement;
     
    /**
     * Fixed order L, V, A, C, which sets the order of loading, of op elements in the XML and of
     * lines in the text export.
     */
    private ArrayList<String> operationTypes = new ArrayList<>();
    /**
     * Set by loadOperations when a whole-invoice row reports suspended transactions; read through
     * hasSuspendedDocuments.
     */
    private boolean hasSuspendedDocs = false;
    
    private HashMap<String,String> salesQueries;
    private HashMap<String,String> salesArticleQueries;
    /**
     * Running totals per type in whole units, summed from both queries, including partners later
     * moved to skippedCifs.
     */
    private HashMap<String,Integer> baseTotals;
    private HashMap<String,Integer> tvaTotals;
    /**
     * Per type, the operations kept after the zero filter in loadOperations, one per normalised
     * cif.
     */
    private HashMap<String,ArrayList<Operatiune>> operationsByType;
    /**
     * Distinct normalised cifs with a nonzero base or VAT across all types; its size becomes nrCui
     * and is added into totalPlata_A.
     */
    protected ArrayList<String> cifList;
    /**
     * Filled by buildValidCifs with the cifs that Common.isValidCif rejects.
     */
    protected ArrayList<String> validCifs;
    /**
     * Partners whose base and VAT are both zero, under the key "clienti" for L and V and
     * "furnizori" for A and C; one cif can appear more than once if it is skipped under two types.
     */
    protected HashMap<String, ArrayList<String>> skippedCifs;
    /**
     * Invoice or document counts per type, taken from nr_facturi and written into the rezumat
     * element.
     */
    protected int invoiceCountL, invoiceCountV, invoiceCountA, invoiceCountC;
    
    public Utils() {
        operationTypes.add("L");
        operationTypes.add("V");
        operationTypes.add("A");
        operationTypes.add("C");
        
        // Despite its name, this map also holds the purchase queries: L and V read facturi, while
        // A and C read documente_achizitii. Each query is built once here, so the period dates and
        // the company cif are fixed when the object is constructed.
        salesQueries = new HashMap<>();
        // Whole-invoice rows per client cif. The status column counts joined transactions in
        // status 's', and any value above zero stops loading (see loadOperations). Only one
        // transaction of an invoice is joined: an invoice drawn from two gestiuni has one per
        // gestiune, and joining them all would count its values once for each. The L and A
        // queries leave out rate ids 3 and 4 and reverse-charge rates. Id -1 marks per-article
        // rates and is handled by the article queries.
        salesQueries.put("L", "SELECT ROUND(SUM(f.v_valoare),0) AS totaluri, "
            + "ROUND(SUM(f.v_valoare_tva),0) AS totaluri_tva, f.client_denumire AS denumire, f.client_cif AS cif, "
                + "sum(case when (t.status IS NOT NULL AND t.status == 's') then 1 else 0 end) as status, "
                + "count(distinct f.factura_id) as nr_facturi "
            + "FROM facturi f "
            + "LEFT JOIN cote_tva ct ON (f.cota_TVA = ct.tva_id) "
            + "LEFT JOIN tranzactii t ON (t.tranzactie_id = (SELECT max(tranzactie_id) FROM tranzactii WHERE serie_id = f.serie_id AND nr_doc = f.numar)) "
            + buildSalesWhere(" AND f.cota_TVA != -1 AND f.cota_TVA != 3 AND f.cota_TVA != 4 AND "
                    + "ct.taxare_inversa = 'n' ")
                + "group by f.client_cif");
         // Takes the rates whose taxare_inversa is 'y' and does not read the stored VAT. It
         // computes VAT as base times procent_decl percent, summed and then rounded; for example,
         // a base of 1000 at procent_decl 19 gives 190.
         salesQueries.put("V", "SELECT ROUND(SUM(f.v_valoare),0) AS totaluri, "
                + "ROUND(SUM(f.v_valoare*ct.procent_decl/100),0) AS totaluri_tva, f.client_denumire AS denumire, "
                + "f.client_cif AS cif, sum(case when (t.status IS NOT NULL AND t.status == 's') then 1 else 0 end) as status, "
                + "count(distinct f.factura_id) as nr_facturi "
            + "FROM facturi f "
            + "LEFT JOIN cote_tva ct ON (f.cota_TVA = ct.tva_id) "
            + "LEFT JOIN tranzactii t ON (t.tranzactie_id = (SELECT max(tranzactie_id) FROM tranzactii WHERE serie_id = f.serie_id AND nr_doc = f.numar)) "
            + buildSalesWhere(" AND f.cota_TVA != -1 AND ct.taxare_inversa = 'y' ")
                + "group by f.client_cif");
        // The status column is the constant 0 and no transactions table is joined, so the
        // suspended-document check in loadOperations never fires for purchases.
        salesQueries.put("A", "SELECT ROUND(SUM(dp.v_valoare),0) AS totaluri, "
                + "ROUND(SUM(dp.v_valoare_tva),0) AS totaluri_tva, dp.furnizor_denumire AS denumire,"
                + " dp.furnizor_cif AS cif, 0 as status, "
                + "count(distinct dp.document_achizitie_id) as nr_facturi "
            + "FROM documente_achizitii dp "
            + "LEFT JOIN cote_tva ct ON (dp.tva_id = ct.tva_id) "
            + buildPurchaseWhere(" AND dp.tva_id != -1 AND dp.tva_id != 3 AND dp.tva_id != 4 AND "
                    + "ct.taxare_inversa = 'n' ")
                + "group by dp.furnizor_cif");
        // The purchase counterpart of V: reverse-charge rates, with VAT derived from the base and
        // procent_decl.
        salesQueries.put("C", "SELECT ROUND(SUM(dp.v_valoare),0) AS totaluri, "
                + "ROUND(SUM(dp.v_valoare*ct.procent_decl/100),0) AS totaluri_tva, "
                + "dp.furnizor_denumire AS denumire, dp.furnizor_cif AS cif, 0 as status, "
                + "count(distinct dp.document_achizitie_id) as nr_facturi "
            + "FROM documente_achizitii dp "
            + "LEFT JOIN cote_tva ct ON (dp.tva_id = ct.tva_id) "
            + buildPurchaseWhere(" AND dp.tva_id != -1 AND ct.taxare_inversa = 'y' ")
                + "group by dp.furnizor_cif");
        
        // These cover documents whose rate id is -1, so no document is counted by both query sets
        // of a type. They have no status column, and the second loop of loadOperations does not
        // read one.
        salesArticleQueries = new HashMap<>();
        // The base is recomputed from the lines as price times quantity times the invoice exchange
        // rate, and line VAT is scaled by the same rate. The sum is rounded to whole units once
        // per client, not once per line.
        salesArticleQueries.put("L", "SELECT ROUND(SUM(fa.pret * fa.cantitate * "
            + "f.curs_schimb),0) AS totaluri, "
            + "ROUND(sum(fa.tva * f.curs_schimb),0) AS totaluri_tva, f.client_denumire AS denumire, f.client_cif "
            + "AS cif, count(distinct f.factura_id) as nr_facturi "
            + "FROM "
                + "facturi f "
            + "LEFT JOIN facturi_articole fa on (f.factura_id = fa.factura_id) "
            + "LEFT JOIN cote_tva ct ON (fa.tva_id = ct.tva_id) "
            + buildSalesWhere(" AND f.cota_TVA = -1 AND fa.cota_TVA != 3 AND fa.cota_TVA != 4 AND "
                    + "ct.taxare_inversa = 'n' ")
                + "group by f.client_cif");
        
        // As for the whole-invoice V query, VAT is derived from the recomputed line base and
        // procent_decl rather than read from the line.
        salesArticleQueries.put("V", "SELECT ROUND(SUM(fa.pret * fa.cantitate * f.curs_schimb),0) "
            + "AS totaluri, ROUND(sum( (fa.pret * fa.cantitate * f.curs_schimb) * ct.procent_decl/100),0) "
                + "AS totaluri_tva, f.client_denumire AS denumire, f.client_cif AS cif, "
                + "count(distinct f.factura_id) as nr_facturi "
            + "FROM "
                + "facturi f "
            + "LEFT JOIN facturi_articole fa on (f.factura_id = fa.factura_id) "
            + "LEFT JOIN cote_tva ct ON (fa.tva_id = ct.tva_id) "
            + buildSalesWhere(" AND f.cota_TVA = -1 AND fa.cota_TVA != 3 AND fa.cota_TVA != 4 AND "
                    + "ct.taxare_inversa = 'y' ")
                + "group by f.client_cif");
        
        // The base is the document value minus its reverse-charge and sdd parts from the detail
        // row. ifnull treats a missing detail row as zero; for example, 1000 - 200 - 0 gives 800.
        salesArticleQueries.put("A", "SELECT "
                + "ROUND(SUM(dp.v_valoare - ifnull(dpd.v_total_f_tva_t_inversa, 0) "
                    + "- ifnull(dpd.v_total_f_tva_sdd,0)),0) AS totaluri, "
                + "ROUND(SUM(dp.v_valoare_tva),0) AS totaluri_tva, dp.furnizor_denumire AS denumire, "
                + "dp.furnizor_cif AS cif, count(distinct dp.document_achizitie_id) as nr_facturi "
            + "FROM documente_achizitii dp "
            + "LEFT JOIN documente_achizitii_detalii dpd ON (dp.document_achizitie_id = dpd.document_achizitie_id) "
            + buildPurchaseWhere(" AND dp.tva_id = -1 ")
                + "group by dp.furnizor_cif");
        
        // Only documents with a nonzero reverse-charge base or VAT are taken, and only those parts
        // are summed, so the amount subtracted from A above is reported here under C.
        salesArticleQueries.put("C", "SELECT ROUND(SUM(ifnull(dpd.v_total_f_tva_t_inversa, 0)),0) "
                + "AS totaluri, "
                + "ROUND(SUM(ifnull(dpd.v_total_tva_t_inversa,0)),0) "
                + "AS totaluri_tva, "
                + "dp.furnizor_denumire AS denumire, dp.furnizor_cif AS cif, count(distinct dp.document_achizitie_id) "
                + "as nr_facturi "
            + "FROM documente_achizitii dp "
            + "LEFT JOIN documente_achizitii_detalii dpd ON (dp.document_achizitie_id = dpd.document_achizitie_id) "
            + buildPurchaseWhere(" AND dp.tva_id = -1 AND "
                    + "(dpd.v_total_tva_t_inversa != 0 OR dpd.v_total_f_tva_t_inversa != 0)")
                + "group by dp.furnizor_cif");
        // All four types start at zero, so appendSummary and appendIdentification can read each
        // key even when a type had no rows.
        baseTotals = new HashMap<>();
        baseTotals.put("L", new Integer("0"));
        baseTotals.put("V", new Integer("0"));
        baseTotals.put("A", new Integer("0"));
        baseTotals.put("C", new Integer("0"));
        tvaTotals = new HashMap<>();
        tvaTotals.put("L", new Integer("0"));
        tvaTotals.put("V", new Integer("0"));
        tvaTotals.put("A", new Integer("0"));
        tvaTotals.put("C", new Integer("0"));
        // Each type has its own list from the start, so hasOperations, the exports and
        // loadOperations can call get without a null check.
        operationsByType = new HashMap<>();
        operationsByType.put("L", new ArrayList<>());
        operationsByType.put("V", new ArrayList<>());
        operationsByType.put("A", new ArrayList<>());
        operationsByType.put("C", new ArrayList<>());
        cifList = new ArrayList<>();
        validCifs = new ArrayList<>();
        skippedCifs = new HashMap<>();
        invoiceCountL = 0;
        invoiceCountV = 0;
        invoiceCountA = 0;
        invoiceCountC = 0;
    }
    
    /**
     * Builds the first day of the period as a quoted yyyy-MM-dd literal; in this fixed-width form
     * text order matches date order, so the SQL can compare dates with >= and <. For L the month
     * is used directly, T maps the quarter's last month to its first (6 gives 04), S maps 6 and 12
     * to 01 and 07, and A always starts in January. If parsing fails, date keeps its initial
     * value, the current day.
     */
    protected String getStartDate() {
        SimpleDateFormat sqlitedf = new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();
        try {
            String s=InfoDECL.year+"-";
            if (InfoDECL.declarationType.equals("L")) {
                s+=InfoDECL.month;
            }
            else if (InfoDECL.declarationType.equals("T")){
                switch (InfoDECL.month) {
                case 3: 
                    s+="01";
                    break;
                case 6: 
                    s+="04";
                    break;
                case 9: 
                    s+="07";
                    break;
                case 12: 
                    s+="10";
                    break;
                }
            }
            else if (InfoDECL.declarationType.equals("S")) {
                switch (InfoDECL.month) {
                case 6: 
                    s+="01";
                    break;
                case 12: 
                    s+="07";
                    break;
                }
            }
            else if (InfoDECL.declarationType.equals("A")) {
                s+="01";
            }
            s+="-01";
            // The pattern parses a one-digit month, so year 2016 with month 3 gives "2016-3-01",
            // which is formatted back as 2016-03-01.
            date = sqlitedf.parse(s);
        } catch (ParseException pe) {
            
        }
        return Common.quoteSql(sqlitedf.format(date));
    }
    
    /**
     * Builds the exclusive end bound as the first day of the month after InfoDECL.month.
     * SimpleDateFormat is lenient by default, so month 12 yields "2016-13-01", which rolls over to
     * 2017-01-01. For T, S or A this bound closes the period that getStartDate opens; for example,
     * T with month 9 covers 2016-07-01 up to, but not including, 2016-10-01.
     */
    protected String getEndDate() {
        SimpleDateFormat sqlitedf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = sqlitedf.parse(InfoDECL.year+"-"+(InfoDECL.month+1)+"-"+"01");
        } catch (ParseException pe) {
            
        }
        return Common.quoteSql(sqlitedf.format(date));
    }
    
    /**
     * Common filter for both invoice query sets. It keeps invoices that are not cancelled and
     * whose client cif contains RO in any case, applies the 13-character skipCNP test, leaves out
     * the company's own cif and limits issue dates to the period. whCota is appended last, so it
     * must start with AND.
     */
    protected String buildSalesWhere(String whCota) {
        String whc = " where anulata!='y' and "
                + "UPPER(client_cif) LIKE '%RO%' ";
        // The parenthesised test is compared with ==0, so rows for which it is true are left out.
        // The company cif comes from InfoDECL.companyData and goes through Common.quoteSql, so it
        // is matched as a string literal.
        String skipCNP = " and (length(client_cif) = 13 and "
            + "(substr(client_cif,0,1)='1' or substr(client_cif,0,1)='2'))==0 "
            + "and client_cif not like " + Common.quoteSql(InfoDECL.companyData.get("cif"));
        whc = whc + skipCNP + " and data_emiterii >= " + getStartDate()
        + " and data_emiterii < " + getEndDate();
        whc = whc + whCota;
        return whc;
    }
    
    /**
     * Same filter as buildSalesWhere, applied to the supplier cif and the purchase date column.
     */
    protected String buildPurchaseWhere(String whCota) {
        String whc = " where anulata!='y' and "
                + "UPPER(furnizor_cif) LIKE '%RO%' ";
        String skipCNP = " and (length(furnizor_cif) = 13 and "
            + "(substr(furnizor_cif,0,1)='1' or substr(furnizor_cif,0,1)='2'))==0 "
            + "and furnizor_cif not like " + Common.quoteSql(InfoDECL.companyData.get("cif"));
        whc = whc + skipCNP + " and data >= " + getStartDate()
        + " and data < " + getEndDate();
        whc = whc + whCota;
        return whc;
    }
    
    /**
     * Loads the types in operationTypes order; each call adds to the shared totals, counters and
     * lists, so a second call would count everything twice.
     */
    protected void processOperations() {
        for (String tip : operationTypes) {
            loadOperations(tip);
        }
    }
    
    /**
     * Runs the whole-document query and then the per-article query for one type, merges rows by
     * normalised cif in tempMap and then splits partners into kept and skipped. The totals and
     * counters are raised for every row as it is read, before the zero filter.
     */
    protected void loadOperations(String operatiune) {
        HashMap<String, Operatiune> tempMap = new HashMap<>();
        try {
            ResultSet rs = DBAccess.queryRows(salesQueries.get(operatiune));
            while (rs.next()) {
                // On the first row with suspended transactions, it shows the message, sets the
                // flag and returns at once. The article query and the final pass are skipped, and
                // totals from rows already read stay in place.
                if (rs.getInt("status")>0){
                    Messages.showError(null, "Aveti documente suspendate in "
                            + "perioada pentru care incercati sa generati declaratia!\n"
                            + "Pentru a putea realiza o declaratie corecta, modificati statusul"
                            + " documentelor suspendate.", "Atentie!");
                    hasSuspendedDocs = true;
                    return;
                }
                BigDecimal baza = BigDecimal.ZERO;
                BigDecimal tva = BigDecimal.ZERO;
                int nrFacturi = 0;
                // The SQL rounds to zero decimals, so intValue drops no fraction here.
                baza = rs.getBigDecimal("totaluri");
                baseTotals.put(operatiune, 
                    baseTotals.get(operatiune).intValue() + baza.intValue());
                tva = rs.getBigDecimal("totaluri_tva");
                tvaTotals.put(operatiune, 
                    tvaTotals.get(operatiune).intValue() + tva.intValue());
                // Normalises the cif by upper-casing it and stripping dashes, spaces and every RO;
                // for example, "ro 123-45" becomes "12345". This normalised form is the key in
                // tempMap and cifList and the value that removeOperations compares against.
                String cif = rs.getString("cif").toUpperCase()
                        .replaceAll("-", "")
                        .replaceAll(" ", "")
                        .replaceAll("RO", "");
                String denumire = rs.getString("denumire");
                nrFacturi = rs.getInt("nr_facturi");
                if (operatiune.equals("L")) {
                    invoiceCountL += nrFacturi;
                }
                else if (operatiune.equals("V")) {
                    invoiceCountV += nrFacturi;
                }
                else if (operatiune.equals("A")) {
                    invoiceCountA += nrFacturi;
                }
                else if (operatiune.equals("C")) {
                    invoiceCountC += nrFacturi;
                }
                // Created with a null inverse list; appendOperations checks for null before
                // reading that list.
                Operatiune op = new Operatiune(operatiune, cif, denumire,
                    nrFacturi, baza.intValue(), tva.intValue(), null);
                // The SQL groups by the raw cif. If two raw cifs normalise to the same value, the
                // later row is merged into the earlier one in the map.
                if (tempMap.containsKey(cif)) {
                    Operatiune prev = tempMap.get(cif);
                    prev.setBaza(prev.getBaza() + op.getBaza());
                    prev.setTva(prev.getTva() + op.getTva());
                    prev.setNrFacturi(prev.getNrFacturi() + op.getNrFacturi());
                }
                else {
                    tempMap.put(cif, op);
                }
            }
            rs.close();
            // Article rows go through the same normalisation and are merged into any partner
            // already found by the first query, so a client with both kinds of invoices ends up
            // with one operation whose counts and amounts are summed.
            rs = DBAccess.queryRows(salesArticleQueries.get(operatiune));
            while (rs.next()) {
                BigDecimal baza = BigDecimal.ZERO;
                BigDecimal tva = BigDecimal.ZERO;
                int nrFacturi = 0;
                baza = rs.getBigDecimal("totaluri");
                baseTotals.put(operatiune, baseTotals.get(operatiune).intValue() + baza.intValue());
                tva = rs.getBigDecimal("totaluri_tva");
                tvaTotals.put(operatiune, tvaTotals.get(operatiune).intValue() + tva.intValue());
                String cif = rs.getString("cif").toUpperCase()
                        .replaceAll("-", "")
                        .replaceAll(" ", "")
                        .replaceAll("RO", "");
                String denumire = rs.getString("denumire");
                nrFacturi = rs.getInt("nr_facturi");
                if (operatiune.equals("L")) {
                    invoiceCountL += nrFacturi;
                }
                else if (operatiune.equals("V")) {
                    invoiceCountV += nrFacturi;
                }
                else if (operatiune.equals("A")) {
                    invoiceCountA += nrFacturi;
                }
                else if (operatiune.equals("C")) {
                    invoiceCountC += nrFacturi;
                }
                if (tempMap.containsKey(cif)) {
                    Operatiune op = tempMap.get(cif);
                    op.setBaza(op.getBaza() + baza.intValue());
                    op.setTva(op.getTva() + tva.intValue());
                    op.setNrFacturi(op.getNrFacturi() + nrFacturi);
                }
                else {
                    Operatiune op = new Operatiune(operatiune, cif, denumire,
                        nrFacturi, baza.intValue(), tva.intValue(), null);
                    tempMap.put(cif, op);
                }
            }
            rs.close();
            // A partner whose merged base and VAT are both zero is moved to skippedCifs and not
            // exported, but the invoice counts and totals it added above are kept.
            for (String cif : tempMap.keySet()) {
                Operatiune op = tempMap.get(cif);
                if (op.getBaza() == 0 && op.getTva() == 0) {
                    String key = (!operatiune.equals("L") && !operatiune.equals("V")) ? 
                            "furnizori":"clienti";
                    ArrayList<String> list = skippedCifs.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        list.add(op.getCif());
                        skippedCifs.put(key, list);
                    }
                    else {
                        list.add(op.getCif());
                        skippedCifs.put(key, list);
                    }
                }
                else {
                    // cifList spans all types, so a partner with both L and A operations counts
                    // once in nrCui.
                    if (!cifList.contains(cif)) {
                        cifList.add(cif);
                    }
                    operationsByType.get(operatiune).add(op);
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Collects, without duplicates, each cif in cifList that Common.isValidCif returns false for;
     * it must run after processOperations to see any cifs.
     */
    protected void buildValidCifs() {
        for (String cif : cifList) {
            if (!Common.isValidCif(cif) && !validCifs.contains(cif)){
                validCifs.add(cif);
            }
        }
    }
    
    /**
     * Returns true as soon as any type has at least one kept operation, including operations later
     * marked removed.
     */
    protected boolean hasOperations() {
        boolean rez = false;
        for (String tip : operationTypes) {
            if (!operationsByType.get(tip).isEmpty()) {
                rez = true;
                break;
            }
        }
        return rez;
    }
    
    /**
     * Builds the whole document in the static fields and writes it indented to file, returning
     * true on success. It returns false after printing the exception on a parser-configuration or
     * transform failure. The append calls run in a fixed order because each appends its element to
     * the root, and that order becomes the element order in the file.
     */
    protected boolean exportXml(File file) {
        try {
            docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFactory.newDocumentBuilder();
            // root elements
            document = docBuilder.newDocument();
            document.setXmlStandalone(true);
            rootElement = document.createElement("declaratie394");
            document.appendChild(rootElement);
            Attr attr = document.createAttribute("luna");
            attr.setValue(InfoDECL.month+"");
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("an");
            attr.setValue(InfoDECL.year+"");
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("tip_D394");
            attr.setValue(InfoDECL.declarationType);
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("nume_declar");
            attr.setValue(InfoDECL.declarantName);
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("prenume_declar");
            attr.setValue(InfoDECL.declarantSurname);
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("functie_declar");
            attr.setValue(InfoDECL.declarantFunction);
            rootElement.setAttributeNode(attr);
            // The namespace and schemaLocation declarations are added as ordinary attributes on
            // the root, since the DOM was built without namespace awareness.
            attr = document.createAttribute("xmlns:xsi");
            attr.setValue("http://www.w3.org/2001/XMLSchema-instance");
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("xsi:schemaLocation");
            attr.setValue("mfp:anaf:dgti:d394:declaratie:v2 D394.xsd");
            rootElement.setAttributeNode(attr);
            attr = document.createAttribute("xmlns");
            attr.setValue("mfp:anaf:dgti:d394:declaratie:v2");
            rootElement.setAttributeNode(attr);
            appendIdentification();
            appendRepresentative();
            appendSummary();
            for (String s : operationTypes) {
                appendOperations(operationsByType.get(s));
            }
                                
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(file);
            transformer.transform(source, result);
            System.out.println("File saved!");
            return true;
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            
        } catch (TransformerException tfe) {
            tfe.printStackTrace();
        }
        return false;
    }
    
    /**
     * Writes the rezumat element. The counts come straight from the fields filled by
     * loadOperations, and the attribute names for each type's base and VAT totals are looked up
     * from the two maps.
     */
    protected void appendSummary() {
        HashMap<String, String> taguriTotaluri = new HashMap<>();
        taguriTotaluri.put("L", "bazaL");
        taguriTotaluri.put("V", "bazaV");
        taguriTotaluri.put("A", "bazaA");
        taguriTotaluri.put("C", "bazaC");
        HashMap<String, String> taguriTVA = new HashMap<>();
        taguriTVA.put("L", "tvaL");
        taguriTVA.put("V", "tvaV");
        taguriTVA.put("A", "tvaA");
        taguriTVA.put("C", "tvaC");
        Element elem = document.createElement("rezumat");
        rootElement.appendChild(elem);
        Attr attr = document.createAttribute("nrCui");
        attr.setValue(cifList.size()+"");
        elem.setAttributeNode(attr);
        attr = document.createAttribute("nrFactL");
        attr.setValue(invoiceCountL+"");
        elem.setAttributeNode(attr);
        attr = document.createAttribute("nrFactV");
        attr.setValue(invoiceCountV+"");
        elem.setAttributeNode(attr);
        attr = document.createAttribute("nrFactA");
        attr.setValue(invoiceCountA+"");
        elem.setAttributeNode(attr);
        attr = document.createAttribute("nrFactC");
        attr.setValue(invoiceCountC+"");
        elem.setAttributeNode(attr);
        for (String s:taguriTotaluri.keySet()) {
            attr = document.createAttribute(taguriTotaluri.get(s));
            attr.setValue(baseTotals.get(s)+"");
            elem.setAttributeNode(attr);
        }
        for (String s:taguriTVA.keySet()) {
            attr = document.createAttribute(taguriTVA.get(s));
            attr.setValue(tvaTotals.get(s)+"");
            elem.setAttributeNode(attr);
        }
        
        // valorile pentru partea C se scriu cu 0
        String s[] = {"bazaVc","tvaVc","bazaCc","tvaCc"};
        for (String tag : s) {
            attr = document.createAttribute(tag);
            attr.setValue("0");
            elem.setAttributeNode(attr);
        }
    }
    
    /**
     * Writes idReprezentant only when the cif, name and address are all non-empty; these fields
     * are used without a null check, so they must be non-null. Phone, fax and mail are added only
     * when they are non-blank after trimming, but the untrimmed value is written.
     */
    protected void appendRepresentative() {
        if (!InfoDECL.representativeCif.isEmpty() && !InfoDECL.representativeName.isEmpty() && !InfoDECL.representativeAddress.isEmpty()) {
            Element elem = document.createElement("idReprezentant");
            rootElement.appendChild(elem);
            Attr attr = document.createAttribute("cifR");
            attr.setValue(InfoDECL.representativeCif);
            elem.setAttributeNode(attr);
            attr = document.createAttribute("denR");
            attr.setValue(InfoDECL.representativeName);
            elem.setAttributeNode(attr);
            attr = document.createAttribute("adresaR");
            attr.setValue(InfoDECL.representativeAddress);
            elem.setAttributeNode(attr);
            if (!InfoDECL.representativePhone.trim().isEmpty()) {
                attr = document.createAttribute("telefonR");
                attr.setValue(InfoDECL.representativePhone);
                elem.setAttributeNode(attr);
            }
            if (!InfoDECL.representativeFax.trim().isEmpty()) {
                attr = document.createAttribute("faxR");
                attr.setValue(InfoDECL.representativeFax);
                elem.setAttributeNode(attr);
            }
            if (!InfoDECL.representativeEmail.trim().isEmpty()) {
                attr = document.createAttribute("mailR");
                attr.setValue(InfoDECL.representativeEmail);
                elem.setAttributeNode(attr);
            }
            
        }
    }
    
    /**
     * Writes identificare with the company cif normalised by upper-casing, trimming and removing
     * RO, dashes and slashes; for example, "ro-1234/5" becomes "12345". The optional contact
     * attributes are null-checked and left out when blank.
     */
    protected void appendIdentification() {
        Element elem = document.createElement("identificare");
        rootElement.appendChild(elem);
        String cif = InfoDECL.companyCif;
        cif = cif.toUpperCase().trim()
                .replaceAll("RO", "")
                .replaceAll("-", "")
                .replaceAll("/", "");
        Attr attr = document.createAttribute("cui");
        attr.setValue(cif);
        elem.setAttributeNode(attr);
        attr = document.createAttribute("den");
        attr.setValue(InfoDECL.companyName);
        elem.setAttributeNode(attr);
        attr = document.createAttribute("adresa");
        attr.setValue(InfoDECL.companyAddress);
        elem.setAttributeNode(attr);
        if ((InfoDECL.companyPhone != null) && !InfoDECL.companyPhone.trim().isEmpty()) {
            attr = document.createAttribute("telefon");
            attr.setValue(InfoDECL.companyPhone);
            elem.setAttributeNode(attr);
        }
        if ((InfoDECL.companyFax != null) && !InfoDECL.companyFax.trim().isEmpty()) {
            attr = document.createAttribute("fax");
            attr.setValue(InfoDECL.companyFax);
            elem.setAttributeNode(attr);
        }
        if ((InfoDECL.companyEmail != null) && !InfoDECL.companyEmail.trim().isEmpty()) {
            attr = document.createAttribute("mail");
            attr.setValue(InfoDECL.companyEmail);
            elem.setAttributeNode(attr);
        }
        // totalPlata_A is the sum of all eight base and VAT totals plus the partner count; for
        // example, an L base of 1000, L VAT of 190, the rest zero and 3 cifs give 1193. It relies
        // on processOperations having filled these first.
        attr = document.createAttribute("totalPlata_A");
        int total=0;
        for (String op : baseTotals.keySet()) {
            total+=baseTotals.get(op);
        }
        for (String op : tvaTotals.keySet()) {
            total+=tvaTotals.get(op);
        }
        attr.setValue((total+cifList.size())+"");
        elem.setAttributeNode(attr);
    }
    
    /**
     * Returns true in both branches. An empty list, or one whose operations are all marked
     * removed, adds nothing; otherwise each operation not marked removed becomes a child of the
     * root.
     */
    protected boolean appendOperations(ArrayList<Operatiune> list) {
        int ct_op=1;
        if (list.size()>0) {
            boolean allOpRemoved = true;
            for (Operatiune op : list) {
                if (!op.isRemoved()){
                    allOpRemoved = false;
                    break;
                }
            }
            if (!allOpRemoved) {
                for (Operatiune op : list) {
                    if (op.isRemoved()) {
                        continue;
                    }
                    // ct_op is not changed in the loop, so every element is named op1 and every
                    // nested element op11.
                    Element elem = document.createElement("op"+ct_op);
                    rootElement.appendChild(elem);
                    Attr attr = document.createAttribute("tip");
                    attr.setValue(op.getTip_op()+"");
                    elem.setAttributeNode(attr);
                    attr = document.createAttribute("cuiP");
                    attr.setValue(op.getCif());
                    elem.setAttributeNode(attr);
                    attr = document.createAttribute("denP");
                    attr.setValue(op.getDenumire());
                    elem.setAttributeNode(attr);
                    attr = document.createAttribute("nrFact");
                    attr.setValue(op.getNrFacturi()+"");
                    elem.setAttributeNode(attr);
                    attr = document.createAttribute("baza");
                    attr.setValue(op.getBaza()+"");
                    elem.setAttributeNode(attr);
                    attr = document.createAttribute("tva");
                    attr.setValue(op.getTva()+"");
                    elem.setAttributeNode(attr);
                    if (op.getListOpInverse() != null && op.getListOpInverse().size()>0) {
                       for (OperatiuneInversa opInv : op.getListOpInverse()) {
                           Element e = document.createElement("op"+ct_op+""+1);
                           elem.appendChild(e);
                           attr = document.createAttribute("codPR");
                           attr.setValue(opInv.getCod());
                           e.setAttributeNode(attr);
                           attr = document.createAttribute("bazaPR");
                           attr.setValue(opInv.getBaza() + "");
                           e.setAttributeNode(attr);
                           attr = document.createAttribute("tvaPR");
                           attr.setValue(opInv.getTva() + "");
                           e.setAttributeNode(attr);
                       } 
                    }
                }
            }
            return true;
        }
        else {
            return true;
        }
    }
    
    /**
     * Writes one header line of comma-separated fields, with text fields wrapped in #, and then
     * one CRLF-prefixed line per operation in type order. A null contact field is concatenated as
     * the text null. Operations are taken from operationsByType without checking isRemoved.
     */
    protected boolean exportText(File file) {
        String cif = InfoDECL.companyCif;
        cif = cif.toUpperCase().trim()
                .replaceAll("RO", "")
                .replaceAll("-", "")
                .replaceAll("/", "");
        String text = "394,"
            +InfoDECL.month+","
            +InfoDECL.year+","
            +"#"+InfoDECL.declarationType+"#,"
            +"#"+InfoDECL.declarantName+"#,"
            +"#"+InfoDECL.declarantSurname+"#,"
            +"#"+InfoDECL.declarantFunction+"#,"
            +cif+","
            +"#"+InfoDECL.companyName+"#,"
            +"#"+InfoDECL.companyAddress+"#,"
            +"#"+InfoDECL.companyPhone+"#,"
            +"#"+InfoDECL.companyFax+"#,"
            +"#"+InfoDECL.companyEmail+"#";
        for (String s : operationTypes) {
            for (Operatiune op : operationsByType.get(s)) {
                text += "\r\n#"+op.getTip_op()+"#,"
                        +op.getCif()+",#"
                        +op.getDenumire()+"#,"
                        +op.getNrFacturi()+","
                        +op.getBaza()+","
                        +op.getTva();
            }
        }
        try {
            // Returns false when writing fails; the IOException is printed.
            BufferedWriter bfw = new BufferedWriter(new FileWriter(file));
            bfw.write(text);
            bfw.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Returns a new, empty map on each call.
     */
    protected HashMap<String, ArrayList<OperatiuneInversa>> createInverseOperationsMap() {
        HashMap<String, ArrayList<OperatiuneInversa>> mapOpInverse = new HashMap<>();
        return mapOpInverse;
    }
    
    protected void setSubOperatiuniToOperatiuni(HashMap<String, ArrayList<OperatiuneInversa>> mapOpInverse) {
    }
    
    /**
     * Returns the cifs, trimmed and with dashes removed, of period invoices that pass the same
     * cancellation, skipCNP and own-cif filters but whose cif has no RO. Only cifs for which
     * Client.isPlatitorTva returns true are kept. Grouping by client_cif yields one row per raw
     * cif. On SQLException the exception is printed and the cifs gathered so far are returned.
     */
    protected ArrayList<String> loadNonRomanianClients() {
        ArrayList<String> list = new ArrayList<>();
        try {
            ResultSet rs = DBAccess.queryRows("SELECT * from facturi where anulata!='y' and "
                + "UPPER(client_cif) NOT LIKE '%RO%' and (length(client_cif) = 13 and "
                + "(substr(client_cif,0,1)='1' or substr(client_cif,0,1)='2'))==0 "
                    + "and client_cif not like " + Common.quoteSql(InfoDECL.companyData.get("cif")) + " "
                + "and data_emiterii >= " + getStartDate()
                + " and data_emiterii < " + getEndDate() + " group by client_cif");
            while (rs.next()) {
                String cif = rs.getString("client_cif").trim().replaceAll("-", "");
                if (Client.isPlatitorTva(cif)) {
                    list.add(cif);
                }
            }
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return list;
    }
    
    /**
     * Marks every operation in the list whose cif matches exactly, not just the first. cif must be
     * in the normalised form stored by loadOperations. Removed operations are skipped by
     * appendOperations but stay in the list.
     */
    protected void removeOperations(String cif, ArrayList<Operatiune> list, char tip) {
        for (Operatiune op : list) {
            if (op.getCif().equals(cif)) {
                op.setRemoved(true);
            }
        }
    }
    
    /**
     * Only meaningful after processOperations; true means loading stopped early and the totals are
     * incomplete.
     */
    public boolean hasSuspendedDocuments() {
        return hasSuspendedDocs;
    }
}
