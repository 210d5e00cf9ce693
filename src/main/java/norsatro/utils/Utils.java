/*
 * Looks up company data by CIF from two configurable sources, and lists the local printers and
 * their resolutions. Source 1 gets XML for a numeric code derived from the CIF and a date. Source
 * 2 is a chain of three HTML requests sharing a cookie and a form parameter, read by two
 * text-parsing callbacks. The ordered fetchClientByCif tries the sources in the sequence given and
 * returns the first result that has a company name. On network errors, both source methods return
 * their result object holding only the CIF as typed and print the exception.
 */
package norsatro.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import norsatro.Common;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Returns values to autocomplete automatically a company info.
 *
 */
public class Utils implements SBUtils {

    public static final String VERSION = "1.1.0";

    public String getVersion() {
        return VERSION;
    }

    /** Names of the printers installed on this machine. */
    public ArrayList<String> getPrinterList() {
        ArrayList<String> list = new ArrayList<String>();
        // Null flavor and null attributes ask for every print service the platform knows.
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            list.add(service.getName());
        }
        return list;
    }

    /** One pattern per installed printer, matching its name as the print dialog gives it. */
    public ArrayList<String> getPrinterRegex() {
        ArrayList<String> list = new ArrayList<String>();
        for (String name : getPrinterList()) {
            // Pattern.quote makes dots, brackets and other special characters in printer names
            // match literally.
            list.add(java.util.regex.Pattern.quote(name));
        }
        return list;
    }

    /** Default resolution {x, y} in dpi of the named printer, or null when it gives none. */
    public Integer[] getPrinterResolution(String printerName) {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(printerName)) {
                // A service that reports no default resolution lets the loop go on, so a later
                // service with the same name can still answer.
                PrinterResolution r = (PrinterResolution) service.getDefaultAttributeValue(PrinterResolution.class);
                if (r != null) {
                    // Cross-feed resolution first, feed resolution second, both in dots per inch.
                    return new Integer[]{r.getCrossFeedResolution(PrinterResolution.DPI), r.getFeedResolution(PrinterResolution.DPI)};
                }
            }
        }
        return null;
    }

    /** Base address of the lookup services (property "site_url"), on this machine by default. */
    private static String siteUrl() {
        // A value without a trailing slash gets one, so the relative paths the fetch methods
        // append join correctly.
        String u = Common.properties.getProperty("site_url", "http://localhost:8081/");
        return u.endsWith("/") ? u : u + "/";
    }

    public SBDateFirma fetchClientByCif(String cif) {
        return fetchClientByCifFromDateFirme(cif, null);
    }

    public SBDateFirma fetchClientByCif(String cif, Date date) {
        return fetchClientByCifFromDateFirme(cif, date);
    }

    /**
     * @param order - reprezinta ordinea preluarii datelor
     */
    public SBDateFirma fetchClientByCif(String cif, Date date, String order) {

        // Splitting on the empty pattern yields one string per character, so "21" tries source 2
        // before source 1. Other characters are skipped, and a repeated digit queries that source
        // again.
        String sOrder[] = order.split("");

        for (String type : sOrder) {
            if ("1".equals(type)) {
                SBDateFirma dateFirma = fetchClientByCifFromDateFirme(cif, date);
                if (areDenumire(dateFirma)) {
                    // The provider records which digit produced the data.
                    dateFirma.setProvider(type);
                    return dateFirma;
                }
            }
            else if ("2".equals(type)) {
                SBDateFirma dateFirma = fetchClientByCifFromMinisterulFinantelor(cif);
                if (areDenumire(dateFirma)) {
                    dateFirma.setProvider(type);
                    return dateFirma;
                }
            }
        }

        // Reached when the order is empty or no source returned a non-blank name; this result has
        // every field null, the CIF included.
        return new DateFirma();
    }

    /** True when the provider result carries a company name. */
    private static boolean areDenumire(SBDateFirma d) {
        // A name of only whitespace counts as missing, so the next source in the order is tried.
        return d != null && d.getDenumire() != null && d.getDenumire().trim().length() > 0;
    }

    /**
     * Datefirme.ro provider
     * 
     * @param cif
     *            The company CIF
     * @param date
     *            Date used to compute the query code; when null, the current date is used
     */
    private static SBDateFirma fetchClientByCifFromDateFirme(String cif, Date date) {
        DateFirma dateFirma = new DateFirma();
        dateFirma.setCif(cif);
        // The lowercase "ro" is removed anywhere in the string: "RO 123" becomes " 123" and, after
        // trim, "123".
        cif = cif.toLowerCase().replace("ro", "").trim();
        int ciff = 0;
        try {
            ciff = Integer.parseInt(cif);
        }
        catch (NumberFormatException e) {
            // A CIF that is not an integer after stripping gives a result without even the CIF,
            // unlike the network-error path below.
            return new DateFirma();
        }

        // The query code is (CIF + month number) × day of month, with +1 because Calendar months
        // start at 0. For CIF 123 on 5 March: (123 + 3) × 5 = 630.
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            ciff = (ciff + (calendar.get(Calendar.MONTH) + 1)) * calendar.get(Calendar.DAY_OF_MONTH);
        }
        else {
            // A given date replaces only the calendar's time; the formula is the same as for
            // today.
            calendar.setTime(date);
            ciff = (ciff + (calendar.get(Calendar.MONTH) + 1)) * calendar.get(Calendar.DAY_OF_MONTH);
        }

        try {
            URL url;
            url = new URL(siteUrl() + "datefirme/PublicWS/Default.aspx?c=1&codCUI=" + ciff);
            URLConnection conn = url.openConnection();

            // Only connecting has a time limit here; reading the response has none.
            conn.setConnectTimeout(3000);

            InputStream input = conn.getInputStream();
            StringBuilder sb = new StringBuilder();
            int ch;
            while ((ch = input.read()) != -1) {
                // Bytes are turned into chars one by one, without any charset decoding.
                sb.append((char) ch);

            }

            // A response that contains a doctype or an html tag is taken as a page with no XML
            // record, and an empty result is returned.
            if (sb.indexOf("<!DOCTYPE") != -1) {
                return new DateFirma();
            }
            else if (sb.indexOf("<html") != -1) {
                return new DateFirma();
            }
            else {
                String str = sb.toString();
                // Bare ampersands would stop the XML parser, so each one is escaped before
                // parsing.
                str = str.replace("&", "&amp;");

                InputStream newIs = new ByteArrayInputStream(str.getBytes());
                Document dom = parseXmlFile(newIs, false);
                if (dom == null) {
                    final BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = rd.readLine()) != null) {
                    }
                    rd.close();

                    return new DateFirma();
                }
                else {
                    input.close();
                    // Each field is the text of the first element with that tag, with diacritics
                    // replaced and then each word capitalized.
                    String denumire = dom.getElementsByTagName("denumire").item(0).getTextContent();
                    dateFirma.setDenumire(replaceDiacritice(denumire));

                    String judet = dom.getElementsByTagName("judet").item(0).getTextContent();
                    // County text naming the capital municipality becomes "Bucuresti", the same
                    // value the second source stores for MUNICIPIUL.
                    if (judet.toUpperCase().contains("MUNICIPIUL BUCURE")) {
                        dateFirma.setJudet("Bucuresti");
                    }
                    else {
                        dateFirma.setJudet(capitalize(replaceDiacritice(judet)));
                    }

                    String localitate = dom.getElementsByTagName("localitate").item(0).getTextContent();
                    // "ORAS" is removed after diacritics are replaced and before capitalizing,
                    // while it is still upper case.
                    dateFirma.setLocalitate(capitalize((replaceDiacritice(localitate).replace("ORAS", "").trim())));

                    String adresa = dom.getElementsByTagName("adresa").item(0).getTextContent();
                    dateFirma.setAdresa(capitalize(replaceDiacritice(adresa)));

                    String regCom = dom.getElementsByTagName("codRecom").item(0).getTextContent();
                    dateFirma.setNrRegCom(capitalize(replaceDiacritice(regCom)));

                    // This source gives no VAT status, so it comes from the CIF as typed: "RO123"
                    // gives 'y' and "123" gives 'n'.
                    dateFirma.setPlatitorTva(dateFirma.getCif().toUpperCase().contains("RO") ? 'y' : 'n');

                    // Fields this source does not supply get empty values or 0 instead of staying
                    // null.
                    dateFirma.setTelefon("");

                    dateFirma.setCodPostal("");

                    dateFirma.setStareSocietate("");

                    dateFirma.setCifraAfaceriNeta("");

                    dateFirma.setNrAngajati(0);

                    dateFirma.setTipActivitate("");
                }

            }
        }
        catch (MalformedURLException ex) {
            // Failures are only printed. The caller then gets the object holding just the CIF, and
            // the ordered lookup treats that as a miss because it has no name.
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return dateFirma;

    }

    /**
     * Parse the given input stream for a valid XML document and return a newly created DOM document.
     * 
     * @param validating
     *            Specify if the XML document is validated by a DTD or not.
     * @return The parsed DOM document, or null if parsing failed
     */
    private static Document parseXmlFile(InputStream is, boolean validating) {
        try {
            DocumentBuilderFactory factory;
            factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validating);
            // DOCTYPE declarations are rejected and entity references are not expanded; a response
            // with a DOCTYPE fails to parse and yields null.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);
            return doc;
        }
        catch (SAXException e) {
        }
        catch (ParserConfigurationException e) {
        }
        catch (IOException e) {
        }

        // Any parse, configuration or read failure returns null, which the caller turns into an
        // empty result.
        return null;
    }

    /**
     * @param ds
     *            input string to be changed
     * @return the transformed string: in place of diacritics, there must be just their equivalents
     */
    public static String replaceDiacritice(String ds) {
        ds = ds
                .replace('\u015E', 'S')
                .replace('\u015F', 's')
                .replace('\u015e', 'S')
                .replace('\u0162', 'T')
                .replace('\u0163', 't')
                .replace('\u00CE', 'I')
                .replace('\u00EE', 'i');
        // Second pass: A with breve and A with circumflex.
        ds = ds
                .replace('\u0102', 'A')
                .replace('\u0103', 'a')
                .replace('\u00c2', 'A')
                .replace('\u00e2', 'a');
        return ds;
    }

    /**
     * Capitalize the first letter of every word from the String
     */
    public static String capitalize(String s) {
        // Blank input is returned as is, with its spaces.
        if (s.trim().length() == 0) {
            return s;
        }
        final StringBuilder result = new StringBuilder(s.length());
        // Splitting on a single whitespace character turns a double space into an empty word,
        // which is kept as an extra space, and split drops trailing empty words. For example,
        // "STR.  MARE " gives "Str.  Mare".
        final String[] words = s.split("\\s");
        final int l = words.length;
        for (int i = 0; i < l; ++i) {
            if (i > 0) result.append(" ");
            if (words[i].length() > 0) result.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1).toLowerCase());
        }
        // Lowercasing the rest of each word turns "C.P." into "C.p.", so that abbreviation is
        // restored afterwards.
        return result.toString().replace("C.p.", "C.P.");
    }

    /**
     * Fetches the company data from the Ministerul Finantelor website (www.mfinante.ro).
     * 
     * @return object with informations about company
     */
    public static SBDateFirma fetchClientByCifFromMinisterulFinantelor(String cif) {
        DateFirma dateFirma = new DateFirma();
        dateFirma.setCif(cif);
        cif = cif.toLowerCase().replace("ro", "").trim();
        final String valoareCookie;
        try {
            URL url = new URL(siteUrl() + "mfinante/pjuridice.html");
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
            // Header 0 is usually the status line, with a null key and a non-null value, so the
            // loop ends only when both are null past the last header.
            int i = 0;
            String valoareCookie_ = "";
            while (true) {
                String headerName = conn.getHeaderFieldKey(i);
                String headerValue = conn.getHeaderField(i);
                if (headerName == null && headerValue == null) {

                    // No more headers
                    break;
                }
                // Only the first Set-Cookie header is used. Only its name=value part before the
                // first semicolon is sent back on the two later requests; if none is found, an
                // empty Cookie header is sent.
                if ("Set-Cookie".equalsIgnoreCase(headerName)) {
                    // Parse cookie
                    String[] fields = headerValue.split(";\\s*");

                    String cookieValue = fields[0];
                    String expires = null;
                    String path = null;
                    String domain = null;
                    boolean secure = false;

                    for (int j = 1; j < fields.length; j++) {
                        if ("secure".equalsIgnoreCase(fields[j])) {
                            secure = true;
                        }
                        else if (fields[j].indexOf('=') > 0) {
                            String[] f = fields[j].split("=");
                            if ("expires".equalsIgnoreCase(f[0])) {
                                expires = f[1];
                            }
                            else if ("domain".equalsIgnoreCase(f[0])) {
                                domain = f[1];
                            }
                            else if ("path".equalsIgnoreCase(f[0])) {
                                path = f[1];
                            }
                        }

                    }
                    valoareCookie_ = cookieValue;
                    break;
                }

                i++;
            }
            valoareCookie = valoareCookie_;

            // Reads the body of the same first response, decoded as ISO-8859-1.
            final BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "ISO-8859-1"));
            String theLine = "";
            String cap = "";
            while ((theLine = rd.readLine()) != null) {
                final int find = theLine.indexOf("cod unic de identificare");
                if (find != -1) {
                    // The form parameter is cut from the line that mentions the identification
                    // code: the text after '?' up to two characters before "class". If no line
                    // matches, cap stays empty.
                    cap = theLine.substring(theLine.indexOf('?') + 1, theLine.indexOf("class") - 2);
                    break;
                }
            }
            rd.close();

            URL urlNou = new URL(siteUrl() + "mfinante/infocodfiscal.html");
            URLConnection connection = urlNou.openConnection();
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Cookie", valoareCookie);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
            // The form body is the stripped CIF as cod, followed by the parameter string copied
            // from the first page.
            String data = URLEncoder.encode("cod", "UTF-8") + "=" + URLEncoder.encode(cif, "UTF-8") + "&" + cap;
            final OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // EditorKit collects the company fields and the year option that the third request
            // needs.
            final EditorKit callback = new EditorKit();
            ParserDelegator parserDelegator = new ParserDelegator();
            parserDelegator.parse(reader, callback, true);
            final String anSelectat = callback.getAnSelectat();
            DateFirma df = callback.getDateFirma();
            reader.close();

            // The third request asks for the statement of the year found in the option list, with
            // the same cookie and form parameter.
            URL urlCifre = new URL(siteUrl() + "mfinante/infocodfiscal.html");
            URLConnection c = urlCifre.openConnection();
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Cookie", valoareCookie);
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
            String date = URLEncoder.encode("an", "UTF-8") + "=" + URLEncoder.encode(anSelectat, "UTF-8") + "&" + URLEncoder.encode("cod", "UTF-8") + "=" + URLEncoder.encode(cif, "UTF-8") + "&" + cap + "&"
                    + URLEncoder.encode("method.bilant", "UTF-8") + "=" + URLEncoder.encode("VIZUALIZARE", "UTF-8");
            final OutputStreamWriter writer = new OutputStreamWriter(c.getOutputStream());
            writer.write(date);
            writer.flush();
            writer.close();
            final BufferedReader read = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
            // CallbackCifre writes turnover, employees and activity into df, the object EditorKit
            // already filled.
            new ParserDelegator().parse(read, new CallbackCifre(df), true);
            read.close();

            // The parsed fields are copied into the object created at the start, which still holds
            // the CIF as typed, with any RO prefix.
            dateFirma.setDenumire(df.getDenumire());
            dateFirma.setAdresa(df.getAdresa());
            dateFirma.setJudet(df.getJudet());
            dateFirma.setLocalitate(df.getLocalitate());
            dateFirma.setNrRegCom(df.getNrRegCom());
            dateFirma.setPlatitorTva(df.getPlatitorTva());
            dateFirma.setTelefon(df.getTelefon());
            dateFirma.setCodPostal(df.getCodPostal());
            dateFirma.setStareSocietate(df.getStareSocietate());
            dateFirma.setCifraAfaceriNeta(df.getCifraAfaceriNeta());
            dateFirma.setNrAngajati(df.getNrAngajati());
            dateFirma.setTipActivitate(df.getTipActivitate());
            dateFirma.setDataImpozitPeProfit(df.getDataImpozitPeProfit());
            dateFirma.setDataImpozitVenituriMicro(df.getDataImpozitVenituriMicro());
            return dateFirma;
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return dateFirma;
    }

    /**
     * Parser callback that pairs each label with the text chunk after it. A chunk containing a
     * label sets the matching flag, and the next chunk is stored as that field. Each flag is
     * tested before it is recomputed from the same chunk, so a value is used once and the flag
     * then clears, unless the value itself contains the label. The results stay in this instance
     * and are read through the getters after parsing.
     */
    public static class EditorKit extends HTMLEditorKit.ParserCallback {
        /**
         * Flags marking which company field the next text belongs to
         */
        boolean inFunctiune = false, foundNew = false, denumireNext = false, adresaNext = false, judetNext = false, regComNext = false, codPostalNext = false, telefonNext = false, platitorTVANext = false, stareSocietateNext = false, impozitPeProfitNext = false, impozitVenituriMicroNext = false;

        /**
         * Value of the last attribute of the last OPTION tag seen; empty when the page has none.
         */
        String anSelectat = "";

        DateFirma dateFirma = new DateFirma();

        public void handleText(final char data[], final int pos) {
            String ds = new String(data);

            // Text that starts before character position 6360 of the page is ignored.
            if (pos < 6360) {
                return;
            }

            ds = ds.replace('\u015E', 'S').replace('\u015F', 's').replace('\u015e', 'S').replace('\u0162', 'T').replace('\u0163', 't').replace('\u00CE', 'I').replace('\u00EE', 'i');
            ds = ds.replace('\u0102', 'A').replace('\u0103', 'a').replace('\u00c2', 'A').replace('\u00e2', 'a');
            // The literal word "null" and non-breaking spaces are removed before a chunk is
            // matched or stored.
            ds = ds.replaceAll("null", "");
            ds = ds.replaceAll("\u00a0", "");

            if (denumireNext) {
                ds = eliminaSpatiileDuble(ds);
                dateFirma.setDenumire(ds);
                denumireNext = false;
            }
            denumireNext = ds.contains("Denumire platitor:");
            if (adresaNext) {
                ds = eliminaSpatiileDuble(ds);
                ds = aranjeazaString(ds);

                // The address ends at its last digit, and the rest is the town; aranjeazaString's
                // trailing space keeps ultimaPoz + 2 within the string. "Nr. 7A Sibiu " gives
                // address "Nr. 7A " and town "Sibiu". "Nr. 7 Sibiu " gives "Nr. 7" and "Sibiu".
                // Text without digits becomes the whole address with an empty town.
                int i;
                int ultimaPoz = -1;
                for (i = 0; i < ds.length(); i++) {
                    if (ds.charAt(i) <= '9' && ds.charAt(i) >= '0') ultimaPoz = i;
                }
                if (ultimaPoz != -1) {
                    if (ultimaPoz + 2 < ds.length() && ds.charAt(ultimaPoz + 2) == ' ') {
                        dateFirma.setAdresa(ds.substring(0, ultimaPoz + 3));
                        dateFirma.setLocalitate(eliminaSpatiileDuble(ds.substring(ultimaPoz + 3, ds.length())));
                    }
                    else {
                        dateFirma.setAdresa(ds.substring(0, ultimaPoz + 1));
                        dateFirma.setLocalitate(eliminaSpatiileDuble(ds.substring(ultimaPoz + 2, ds.length())));
                    }
                }
                else {
                    dateFirma.setAdresa(ds);
                    dateFirma.setLocalitate("");
                }
                adresaNext = false;
            }
            adresaNext = ds.contains("Adresa:");
            if (judetNext) {
                // County text containing MUNICIPIUL is stored as "Bucuresti". Other values are
                // recapitalized, and trim removes the space aranjeazaString adds.
                ds = ds.toUpperCase().contains("MUNICIPIUL") ? "Bucuresti" : ds;
                dateFirma.setJudet(aranjeazaString(ds).trim());
                judetNext = false;
            }
            judetNext = ds.contains("Judetul:");
            if (regComNext) {
                dateFirma.setNrRegCom(ds.replaceAll(" ", ""));
                regComNext = false;
            }
            regComNext = ds.contains("Numar de inmatriculare la Registrul Comertului:");
            if (telefonNext) {
                // A value shorter than 6 characters, counted before trimming, is stored as no
                // phone.
                dateFirma.setTelefon(ds.length() < 6 || ds.isEmpty() ? "" : ds.trim());
                telefonNext = false;
            }
            telefonNext = ds.contains("Telefon:");
            if (codPostalNext) {
                ds = ds.replaceAll(" ", "");
                // A dash stands for no postal code and is stored empty.
                dateFirma.setCodPostal(ds.isEmpty() || ds.equals("-") ? "" : ds);
                codPostalNext = false;
            }
            codPostalNext = ds.contains("Codul postal:");
            if (platitorTVANext) {
                // A value containing NU marks a non-payer. Every other value, including an empty
                // one, gives 'y'.
                dateFirma.setPlatitorTva(ds.contains("NU") ? 'n' : 'y');
                platitorTVANext = false;
            }
            platitorTVANext = ds.contains("Taxa pe valoarea adaugata");
            if (stareSocietateNext) {
                dateFirma.setStareSocietate(ds.isEmpty() || ds.equals("-") ? "" : ds);
                stareSocietateNext = false;
            }
            stareSocietateNext = ds.contains("Stare societate:");
            if (impozitPeProfitNext) {
                // The tax-date fields keep the raw text unless it is empty or contains NU.
                dateFirma.setDataImpozitPeProfit(ds.isEmpty() || ds.contains("NU") ? "" : ds);
                impozitPeProfitNext = false;
            }
            impozitPeProfitNext = ds.contains("Impozit pe profit ");
            if (impozitVenituriMicroNext) {
                dateFirma.setDataImpozitVenituriMicro(ds.isEmpty() || ds.contains("NU") ? "" : ds);
                impozitVenituriMicroNext = false;
            }
            impozitVenituriMicroNext = ds.contains("Impozit pe veniturile microintreprinderilor ");

        }

        public void handleStartTag(final HTML.Tag tagType, final MutableAttributeSet attributes, final int pos) {
            // Each OPTION tag overwrites the year, so the last option on the page wins.
            if (tagType == HTML.Tag.OPTION) {
                listAttributes(attributes);
            }
        }

        private void listAttributes(final AttributeSet attributes) {
            Enumeration e = attributes.getAttributeNames();
            while (e.hasMoreElements()) {
                Object name = e.nextElement();
                Object value = attributes.getAttribute(name);
                anSelectat = value.toString();

            }
        }

        public String getAnSelectat() {
            return anSelectat;
        }

        public DateFirma getDateFirma() {
            return dateFirma;
        }

    }

    /**
     * Parser for the statement page using the same label-then-value scheme as EditorKit. It writes
     * into the object given to its constructor.
     */
    public static class CallbackCifre extends HTMLEditorKit.ParserCallback {
        boolean cifraAfaceriNext = false, nrAngajatiNext = false, tipActivitateNext = false;

        /**
         * The constructor replaces this initial object with its argument.
         */
        DateFirma dateFirma = new DateFirma();

        public CallbackCifre(final DateFirma dateFirma) {
            this.dateFirma = dateFirma;
        }

        public void handleText(final char data[], final int pos) {
            String ds = new String(data);
            // Text that starts before character position 9000 of the page is ignored.
            if (pos < 9000) return;

            if (cifraAfaceriNext) {
                // Spaces inside the number are removed, so "1 234 567" is stored as "1234567".
                ds = ds.replaceAll(" ", "");
                if (ds.isEmpty() || ds.equalsIgnoreCase("-")) {
                    dateFirma.setCifraAfaceriNeta("");
                }
                else {
                    dateFirma.setCifraAfaceriNeta(ds);
                }
                cifraAfaceriNext = false;
            }
            cifraAfaceriNext = ds.contains("Cifra de afaceri neta");

            if (nrAngajatiNext) {
                ds = ds.replaceAll(" ", "");
                if (!ds.isEmpty() && !ds.equalsIgnoreCase("-")) {
                    // Text that is not a whole number leaves the employee count unset.
                    try {
                        dateFirma.setNrAngajati(Integer.parseInt(ds));
                    }
                    catch (NumberFormatException e) {
                    }
                }
                nrAngajatiNext = false;
            }
            // Any chunk containing "salariati" makes the next chunk the employee count.
            nrAngajatiNext = ds.contains("salariati");

            if (tipActivitateNext) {
                // The activity text is stored untrimmed; an empty chunk or a dash means none.
                if (ds.isEmpty() || ds.equalsIgnoreCase("-")) {
                    dateFirma.setTipActivitate("");
                }
                else {
                    dateFirma.setTipActivitate(ds);
                }
                tipActivitateNext = false;
            }
            tipActivitateNext = ds.contains("CAEN");
        }
    }

    /**
     * @param s
     *            The <code>String</code> that need to have the double spaces removed
     * @return New string with replaced double spaces
     */
    public static String eliminaSpatiileDuble(String s) {
        int i;

        // Scanning left to right, a space that follows another space makes the earlier one drop
        // out, so "a  b" becomes "a b".
        for (i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {

                if (i != 0 && s.charAt(i - 1) == ' ') {
                    s = s.substring(0, i - 1).concat(s.substring(i, s.length()));
                }
            }
        }
        // Afterwards at most one leading and one trailing space are removed.
        if (s.length() > 0 && s.charAt(0) == ' ') s = s.substring(1, s.length());
        if (s.length() > 0 && s.charAt(s.length() - 1) == ' ') s = s.substring(0, s.length() - 1);

        return s;
    }

    /**
     * Expects text with no leading space and no doubled spaces, because an empty word would make
     * substring(0, 1) throw; the address path runs eliminaSpatiileDuble first.
     */
    public static String aranjeazaString(final String s) {
        final String[] str = s.split(" ");
        String s1 = "";
        int keep = -1;
        for (String cuv : str) {
            cuv = cuv.toUpperCase();
            // Each word gets an upper-case first letter and the rest in lower case. In a word with
            // a hyphen, the letter after the first hyphen is upper case too, so "CLUJ-NAPOCA"
            // becomes "Cluj-Napoca".
            if (cuv.indexOf('-') == -1 || cuv.length() == 1) cuv = cuv.substring(0, 1) + cuv.substring(1, cuv.length()).toLowerCase();
            else {
                keep = cuv.indexOf('-');
                cuv = cuv.substring(0, 1) + cuv.substring(1, keep + 1).toLowerCase() + cuv.charAt(keep + 1) + cuv.substring(keep + 2, cuv.length()).toLowerCase();
            }
            // Every word, the last one included, is followed by one space, so the result always
            // ends with a space.
            s1 = s1.concat(cuv + " ");
        }
        return s1;
    }

}
