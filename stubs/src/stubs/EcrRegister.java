// Stand-in for the cash register's own software (the fiscal printer's file driver). It is not
// part of the program: the ECR drivers (norsatro/ecr/*ECR.java) write a receipt file into the
// register's folder (setting ecr_path) and wait until the register's software has taken it.
// This program watches that folder, checks each receipt against the register model's command
// set, "prints" it into an electronic journal, answers with <file>.log and removes the file.
// A receipt it refuses stays in the folder (the driver then reports it as not printed).
//
// usage: java -cp stubs/target stubs.EcrRegister MODEL FOLDER [JOURNAL]
//   MODEL   datecs | eltrade | sapel | activa | partner   (setting ecr = 1..5)
//   FOLDER  the ecr_path folder
//   JOURNAL journal file, default FOLDER/../ecr-journal.txt
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EcrRegister {

    /** The command set of one register model, as its driver writes it. */
    static class Model {
        final Pattern sale;        // groups: 1 name, 2 price, 3 quantity
        final int priceScale, quantityScale; // implied decimals of fixed-width numbers, -1 if written with a separator
        final Pattern other;       // text, discount, subtotal lines
        final Pattern close;       // payment that closes a receipt; group 1 = payment code
        final String cardCode;

        Model(String sale, int priceScale, int quantityScale, String other, String close, String cardCode) {
            this.sale = Pattern.compile(sale);
            this.priceScale = priceScale;
            this.quantityScale = quantityScale;
            this.other = Pattern.compile(other);
            this.close = Pattern.compile(close);
            this.cardCode = cardCode;
        }
    }

    static final Map<String, Model> MODELS = new HashMap<String, Model>();
    static {
        String h = "\\d+,______,_,__;";
        MODELS.put("datecs", new Model("S," + h + "([^;]*);(-?[\\d.,]+);(-?[\\d.,]+);.*", -1, -1,
                "([PC]," + h + ".*)|(T," + h + "4;.*)", "T," + h + "([03]?)(;.*)?", "3"));
        MODELS.put("eltrade", new Model("%\\d+\\^([^^]*)\\^(\\d{8})\\^(\\d{8})\\^\\d+\\^", 2, 3,
                "(:.*)|(#P-\\d{4})", "#E([13]).*", "3"));
        MODELS.put("sapel", new Model("(.{20}),(\\d+[.,]\\d{3}),(\\d{8}),\\d+", 2, -1,
                "(=.*)|(%.*)", "([<@])", "@"));
        MODELS.put("activa", new Model("\\*(.{24})(\\d{8})2(\\d{9})\\d+00", 2, 3,
                "(KARAT)|(END KARAT)|(P.*)|(-\\d{8}2\\d+)", "T\\d{9}([03]) TOTAL", "3"));
        MODELS.put("partner", new Model("S;[^;]*;([^;]*);(-?[\\d,]+);(-?[\\d,]+);1;1;\\d+;;", -1, -1,
                "(P;.*;;)|(D;\\d;.*;;)", "T;([13]);;;", "3"));
    }

    final Model model;
    final File folder, journal;
    int receiptNo;
    final Map<String, Long> seen = new HashMap<String, Long>();   // file -> length*31+mtime at the last poll
    final Map<String, Long> refused = new HashMap<String, Long>();

    EcrRegister(Model model, File folder, File journal) throws IOException {
        this.model = model;
        this.folder = folder;
        this.journal = journal;
        if (journal.exists()) {
            for (String l : Files.readAllLines(journal.toPath(), StandardCharsets.ISO_8859_1)) {
                if (l.startsWith("#")) receiptNo++;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !MODELS.containsKey(args[0])) {
            System.err.println("usage: EcrRegister datecs|eltrade|sapel|activa|partner FOLDER [JOURNAL]");
            System.exit(2);
        }
        File folder = new File(args[1]).getAbsoluteFile();
        folder.mkdirs();
        File journal = args.length > 2 ? new File(args[2]) : new File(folder.getParentFile(), "ecr-journal.txt");
        EcrRegister r = new EcrRegister(MODELS.get(args[0]), folder, journal);
        System.out.println("ecr register " + args[0] + " watching " + folder);
        while (true) {
            r.poll();
            Thread.sleep(250);
        }
    }

    /** Takes every receipt file that has stopped growing since the last poll. */
    void poll() throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;
        Map<String, Long> now = new HashMap<String, Long>();
        for (File f : files) {
            String n = f.getName();
            if (!f.isFile() || n.endsWith(".temp") || n.endsWith(".log")) continue;
            long stamp = f.length() * 31 + f.lastModified();
            now.put(n, stamp);
            Long before = seen.get(n);
            if (before == null || before != stamp || Long.valueOf(stamp).equals(refused.get(n))) continue;
            take(f, stamp);
        }
        seen.clear();
        seen.putAll(now);
    }

    void take(File f, long stamp) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String l : new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).split("\r?\n")) {
            if (!l.isEmpty()) lines.add(l);
        }
        BigDecimal total = BigDecimal.ZERO;
        int items = 0;
        String payment = null, error = null;
        boolean open = false;
        for (int i = 0; i < lines.size() && error == null; i++) {
            String l = lines.get(i);
            Matcher m = model.sale.matcher(l);
            Matcher c = model.close.matcher(l);
            if (m.matches()) {
                total = total.add(number(m.group(2), model.priceScale).multiply(number(m.group(3), model.quantityScale)));
                items++;
                open = true;
            } else if (c.matches()) {
                // a file may hold several receipts, each closed by its payment
                payment = model.cardCode.equals(c.group(1)) ? "card" : "numerar";
                open = false;
            } else if (!model.other.matcher(l).matches()) {
                error = "line " + (i + 1) + " is not a command of this register: " + l;
            }
        }
        if (error == null && open) error = "the receipt is not closed by a payment";
        if (error != null) {
            answer(f, "ERR " + error);
            refused.put(f.getName(), stamp);
            System.out.println(f.getName() + " refused: " + error);
            return;
        }
        receiptNo++;
        String head = "#" + receiptNo + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + f.getName()
                + (items > 0 ? " BON FISCAL articole=" + items + " total=" + total.setScale(2, RoundingMode.HALF_UP) + " plata=" + payment
                        : " NEFISCAL");
        Writer w = new OutputStreamWriter(new FileOutputStream(journal, true), StandardCharsets.ISO_8859_1);
        try {
            w.write(head + "\n");
            for (String l : lines) w.write("  " + l + "\n");
        } finally {
            w.close();
        }
        answer(f, "OK " + receiptNo);
        if (!f.delete()) throw new IOException("cannot take " + f);
        System.out.println(head);
    }

    void answer(File f, String text) throws IOException {
        Files.write(new File(f.getPath() + ".log").toPath(), (text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A number written with a decimal separator (scale -1) or as digits with implied decimals. */
    static BigDecimal number(String s, int scale) {
        return scale < 0 ? new BigDecimal(s.replace(',', '.')) : new BigDecimal(s).movePointLeft(scale);
    }
}
