// Stand-in for the outside web services that the program calls, served on this machine. The
// program reaches them through the setting site_url (sb.properties, default
// http://localhost:8081/), which points here:
//   update/?versiune=&app=&cif=         update check (Common.checkForUpdates): the newest package in
//                                       DATA/updates/NAME-VERSION.zip, as properties version= url=,
//                                       and the main window's footer offers offer_image.N= offer_link.N=
//   download/FILE                       the update package itself (JDialogUpdate)
//   offers/IMAGE                        an offer's image: a blank placeholder
//   datefirme/PublicWS/Default.aspx     company lookup by CIF, XML (Utils, provider "1")
//   mfinante/pjuridice.html,
//   mfinante/infocodfiscal.html         company lookup by CIF, HTML pages (Utils, provider "2")
//   comanda/, prelungire/, gestiune/check_licence/, gestiune/check_reseller_code/
//                                       licence ordering, renewal and activation: always refused,
//                                       the trial stays as it is
//   sugestii/                           the users' suggestions (JDialogSugestii): logged, answered "ok"
// The company register is DATA/firme.properties: CIF.denumire, .adresa, .localitate, .judet,
// .regcom, .codpostal, .telefon, .tva (date of VAT registration, or NU), .stare, .cifra,
// .salariati, .caen (CIF without RO).
// The offers are DATA/offers.properties: IMAGE=LINK (a link with a query string), in the order of the
// image names; the footer shows two or three.
//
// usage: java -cp stubs/target stubs.VendorServices [PORT [DATA]]   (default 8081, ./stub-data)
package stubs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the program's outside web calls from one HttpServer bound to 127.0.0.1. handler routes
 * each path to its method, with query and POST form parameters merged. The answers come from files
 * under the data folder, read again on each request: the newest update zip by numeric version, the
 * offers and a company register.
 */
public class VendorServices {

    final File data;
    /** mfinante session cookies handed out by pjuridice.html */
    final Map<String, Boolean> sessions = new HashMap<String, Boolean>();

    VendorServices(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        VendorServices s = new VendorServices(new File(args.length > 1 ? args[1] : "stub-data"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update/", s.handler("update"));
        server.createContext("/download/", s.handler("download"));
        server.createContext("/offers/", s.handler("offers"));
        server.createContext("/datefirme/", s.handler("datefirme"));
        server.createContext("/mfinante/pjuridice.html", s.handler("pjuridice"));
        server.createContext("/mfinante/infocodfiscal.html", s.handler("infocodfiscal"));
        server.createContext("/sugestii/", s.handler("sugestii"));
        for (String licence : new String[]{"/comanda/", "/prelungire/", "/gestiune/check_licence/", "/gestiune/check_reseller_code/"}) {
            server.createContext(licence, s.handler("licence"));
        }
        server.start();
        System.out.println("vendor services on http://127.0.0.1:" + port + "/ data " + s.data.getAbsolutePath());
    }

    HttpHandler handler(final String service) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    Map<String, String> q = params(ex.getRequestURI().getRawQuery());
                    if ("POST".equals(ex.getRequestMethod())) {
                        q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1)));
                    }
                    System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + q);
                    if ("update".equals(service)) update(ex);
                    else if ("download".equals(service)) download(ex);
                    else if ("offers".equals(service)) offerImage(ex);
                    else if ("datefirme".equals(service)) datefirme(ex, q);
                    else if ("pjuridice".equals(service)) pjuridice(ex);
                    else if ("infocodfiscal".equals(service)) infocodfiscal(ex, q);
                    else if ("sugestii".equals(service)) send(ex, 200, "text/plain", "ok\n");
                    else send(ex, 403, "text/plain; charset=UTF-8",
                            "Licenta nu poate fi comandata sau activata prin acest serviciu. Perioada de proba ramane in vigoare.");
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", e.toString());
                } finally {
                    ex.close();
                }
            }
        };
    }

    // ------------------------------------------------------------------ update check and download

    /** The newest package in DATA/updates, named NAME-VERSION.zip, or null. */
    File newestUpdate() {
        File best = null;
        File[] files = new File(data, "updates").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (version(files[i]) != null && (best == null || compare(version(files[i]), version(best)) > 0)) best = files[i];
        }
        return best;
    }

    static String version(File f) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(".+-(\\d+(\\.\\d+)*)\\.zip").matcher(f.getName());
        return m.matches() ? m.group(1) : null;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    void update(HttpExchange ex) throws IOException {
        File f = newestUpdate();
        StringBuilder sb = new StringBuilder();
        if (f != null) {
            sb.append("version=").append(version(f)).append('\n');
            sb.append("url=http://").append(ex.getRequestHeaders().getFirst("Host")).append("/download/").append(f.getName()).append('\n');
        }
        // no status.CIF / key.CIF lines: this service grants no licence
        Properties offers = offers();
        int n = 0;
        for (String image : new TreeSet<String>(offers.stringPropertyNames())) {
            n++;
            sb.append("offer_image.").append(n).append("=http://").append(ex.getRequestHeaders().getFirst("Host")).append("/offers/").append(image).append('\n');
            sb.append("offer_link.").append(n).append('=').append(offers.getProperty(image)).append('\n');
        }
        send(ex, 200, "text/plain; charset=ISO-8859-1", sb.toString());
    }

    void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/download/".length());
        File f = new File(new File(data, "updates"), name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "no such package");
            return;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    // ------------------------------------------------------------------ offers

    /** DATA/offers.properties: image name = link. */
    Properties offers() throws IOException {
        Properties p = new Properties();
        File f = new File(data, "offers.properties");
        if (!f.isFile()) return p;
        InputStream in = new FileInputStream(f);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    /** The image of an offer: blank, white, banner-sized. */
    void offerImage(HttpExchange ex) throws IOException {
        if (!offers().containsKey(ex.getRequestURI().getPath().substring("/offers/".length()))) {
            send(ex, 404, "text/plain", "no such offer");
            return;
        }
        BufferedImage img = new BufferedImage(234, 60, BufferedImage.TYPE_BYTE_GRAY);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.size());
        b.writeTo(ex.getResponseBody());
    }

    // ------------------------------------------------------------------ company lookup by CIF

    /** The register entry of a CIF (with or without RO), or null. */
    Properties company(String cif) throws IOException {
        Properties all = new Properties(), c = new Properties();
        File f = new File(data, "firme.properties");
        if (cif == null || !f.isFile()) return null;
        InputStream in = new FileInputStream(f);
        try {
            all.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        String key = cif.toUpperCase().replace("RO", "").trim() + ".";
        for (String name : all.stringPropertyNames()) {
            if (name.startsWith(key)) c.setProperty(name.substring(key.length()), all.getProperty(name).replace("<", "").replace(">", ""));
        }
        return c.isEmpty() ? null : c;
    }

    /** datefirme: codCUI is (cif + month) * day of month of today, as Utils computes it. */
    void datefirme(HttpExchange ex, Map<String, String> q) throws IOException {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH), month = now.get(Calendar.MONTH) + 1;
        Properties c = null;
        try {
            long code = Long.parseLong(q.get("codCUI"));
            if (code % day == 0) c = company(String.valueOf(code / day - month));
        } catch (NumberFormatException e) {
            // not a query code
        }
        if (c == null) {
            send(ex, 200, "text/html", "<html><body>Nu exista date pentru codul cerut.</body></html>");
            return;
        }
        send(ex, 200, "text/xml; charset=ISO-8859-1", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<firma>"
                + "<denumire>" + c.getProperty("denumire", "") + "</denumire>"
                + "<judet>" + c.getProperty("judet", "") + "</judet>"
                + "<localitate>" + c.getProperty("localitate", "") + "</localitate>"
                + "<adresa>" + c.getProperty("adresa", "") + "</adresa>"
                + "<codRecom>" + c.getProperty("regcom", "") + "</codRecom></firma>\n");
    }

    /** mfinante search page: opens a session and names the search form's parameter. */
    void pjuridice(HttpExchange ex) throws IOException {
        String id = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.put(id, Boolean.TRUE);
        }
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/mfinante");
        send(ex, 200, "text/html; charset=ISO-8859-1", "<html><body>\n<h1>Informatii despre agenti economici</h1>\n"
                + "<form method=\"post\" action=\"infocodfiscal.html?pagina=domenii\" class=\"cautare\"> cod unic de identificare "
                + "<input name=\"cod\"></form>\n</body></html>\n");
    }

    /** mfinante result pages: the company data (cod) or its balance sheet (an, method.bilant). */
    void infocodfiscal(HttpExchange ex, Map<String, String> q) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        boolean session;
        synchronized (sessions) {
            session = cookie != null && cookie.startsWith("JSESSIONID=") && sessions.containsKey(cookie.substring(11));
        }
        if (!session || !"domenii".equals(q.get("pagina"))) {
            send(ex, 403, "text/html", "<html><body>Sesiune expirata.</body></html>");
            return;
        }
        Properties c = company(q.get("cod"));
        StringBuilder sb = new StringBuilder("<html><body>\n<!--");
        // the program reads only the text after the page's header (offset 6360, 9000 for the balance sheet)
        for (int i = 0; i < 9100; i++) sb.append(' ');
        sb.append("-->\n<table>\n");
        if (c == null) {
            sb.append("<tr><td>Codul fiscal nu a fost gasit.</td></tr>\n");
        } else if (q.containsKey("method.bilant")) {
            row(sb, "Cifra de afaceri neta", c.getProperty("cifra", "-"));
            row(sb, "Numar mediu de salariati", c.getProperty("salariati", "-"));
            row(sb, "Tipul de activitate, conform clasificarii CAEN", c.getProperty("caen", "-"));
        } else {
            row(sb, "Denumire platitor:", c.getProperty("denumire", "-"));
            row(sb, "Adresa:", (c.getProperty("adresa", "") + " " + c.getProperty("localitate", "")).toUpperCase());
            row(sb, "Judetul:", c.getProperty("judet", "-").toUpperCase());
            row(sb, "Numar de inmatriculare la Registrul Comertului:", c.getProperty("regcom", "-"));
            row(sb, "Codul postal:", c.getProperty("codpostal", "-"));
            row(sb, "Telefon:", c.getProperty("telefon", "-"));
            row(sb, "Stare societate:", c.getProperty("stare", "-"));
            row(sb, "Taxa pe valoarea adaugata (data luarii in evidenta):", c.getProperty("tva", "NU"));
            row(sb, "Impozit pe profit (data luarii in evidenta):", c.getProperty("profit", "NU"));
            row(sb, "Impozit pe veniturile microintreprinderilor (data luarii in evidenta):", c.getProperty("micro", "NU"));
            int year = Calendar.getInstance().get(Calendar.YEAR);
            sb.append("</table>\n<select name=\"an\"><option value=\"").append(year - 2).append("\">").append(year - 2)
                    .append("</option><option value=\"").append(year - 1).append("\">").append(year - 1).append("</option></select>\n<table>\n");
        }
        sb.append("</table>\n</body></html>\n");
        send(ex, 200, "text/html; charset=UTF-8", sb.toString());
    }

    static void row(StringBuilder sb, String label, String value) {
        sb.append("<tr><td>").append(label).append("</td><td>").append(value).append("</td></tr>\n");
    }

    // ------------------------------------------------------------------ plumbing

    static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null) return m;
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(type.contains("UTF-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
    }
}
