/*
 * Builds a receipt file for the Partner 500 EJ register as semicolon-separated lines: "S;" for
 * sales, "P;" for text, "D;" for discounts and "T;" for payment. It then hands the file over by
 * copying it into a watched directory. The constructor writes the file under ./bonuri straight
 * away and closes it; the content is either a fixed test receipt or the article list passed
 * through openOutput and formatArticle. write() must come after construction: it copies that file
 * out, and a background worker polls until the copy disappears or the timeout passes, then reports
 * to the listener.
 */
package norsatro.ecr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingWorker;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.beans.Articol;

/**
 * Scrie bonul in formatul casei de marcat Partner 500 EJ.
 */
public class Partner500ejECR extends AbstractECR {

    //reglamentari emise de partener
    final static int maxNameLength = 24;
    /**
     * Limits checked by formatArticle, where a price or quantity out of range or with too many
     * decimals aborts the receipt with a RuntimeException; openOutput splits names longer than
     * maxCommentLength into several comment lines.
     */
    final static double maxPrice = 9999999.99;
    final static int pricePrecision = 2;
    final static double maxQuantity = 9999.999;
    final static int quantityPrecision = 3;
    final static int maxCommentLength = 30;
    final static int maxLineCount = 10;
    final static int defaultGroup = 1;
    //interne
    File receiptFile;
    File outputDir;
    String outputFileName;
    int pendingValue = -1;

    /**
     * Unless name is empty, construction creates or overwrites ./bonuri/<name>.bon, so an article
     * that fails a check throws from here.
     */
    public Partner500ejECR(ArrayList<Articol> list, ECRListener listener, String name, String dir, String comments,
            String clientCif, boolean addArtNames, String outFileName, int logicalNumber,
            int paymentType) throws IOException {
        super(list, name, listener, comments, clientCif,
                addArtNames, logicalNumber, paymentType);
        this.receiptFile = new File("./bonuri/" + name + ".bon");
        this.outputDir = new File(dir);
        this.outputFileName = outFileName;

        if (!this.outputDir.isDirectory()) {
            this.outputDir.mkdirs();
        }

        // Checked again because mkdirs can fail without throwing, and write() needs the directory
        // to exist for its copy.
        if (!this.outputDir.isDirectory()) {
            throw new RuntimeException("Nu exista directorul " + dir + "!");
        }

        if (name.equals("")) {
            return;
        }

        FileOutputStream fos;
        if (name.equals("test")) {
            fos = writeTestReceipt(receiptFile);
        } else {
            fos = openOutput(receiptFile);
        }
        // Both writers return the stream still open, so it is closed here before write() copies
        // the file.
        fos.close();
    }

    /**
     * Returns right after copying; the result reaches the listener later from a SwingWorker as
     * event code 0 once the copied file is gone, or 1 if it is still there after
     * AbstractECR.timeoutMs.
     */
    @Override
    public void write() throws IOException {
        /// copy file
        final File toprint = toPrint = new File(outputDir.getAbsolutePath() + "/" + outputFileName);
        Common.copyFile(this.receiptFile, toprint);

        final ECRListener ecrListener = this.listener;
        // Deletes any file named like the copy plus ".log", so one left from an earlier receipt
        // does not stay beside the new copy.
        if (new File(toprint.getAbsolutePath()).exists()) {
            new File(toprint.getAbsolutePath() + ".log").delete();
        }

        SwingWorker<Void, Void> worker = new SwingWorker() {
            protected Void waitForPrint() throws Exception {
                long start = System.currentTimeMillis();
                // Polls every 3 seconds, so a removal is noticed up to about 3 seconds late; the
                // loop also ends when the timeout elapses.
                while ((System.currentTimeMillis()) - start < AbstractECR.timeoutMs && new File(toprint.getAbsolutePath()).exists()) {
                    Thread.sleep(3000);
                }

                if (new File(toprint.getAbsolutePath()).exists()) {
                    ecrListener.onEvent(new ECREvent(Partner500ejECR.this, 1));
                } else {
                    ecrListener.onEvent(new ECREvent(Partner500ejECR.this, 0));
                }
                return null;
            }

            @Override
            protected Object doInBackground() throws Exception {
                return waitForPrint();
            }
        };

        worker.execute();
    }

    /**
     * Writes one fixed sale (code 2000, price 1,00, quantity 1, tax group 1), an optional name
     * comment, the extra comments and the payment line. The stream is returned open.
     */
    protected FileOutputStream writeTestReceipt(File file) throws IOException {

        FileOutputStream fos = new FileOutputStream(file);
        StringBuilder builder = new StringBuilder();

        builder.append("S;").append("2000").append(";");//productcode
        builder.append("bon de test").append(";");
        builder.append("1,00").append(";");
        builder.append("1").append(";");
        builder.append("1").append(";");
        builder.append("1").append(";");
        builder.append("1").append(";");
        builder.append(";\r\n");

        fos.write(builder.toString().getBytes());

        if (this.addArtNames) {
            fos.write(formatComment("Bon de test").getBytes());
        }

        for (String str : this.comments) {
            fos.write(formatComment(str).getBytes());
        }

        // Payment type 2 ends the receipt with "T;3"; any other value, including 1, ends it with
        // "T;1".
        switch (paymentType) {
            case 2: {
                //Modul de plata - card bancar
                fos.write("T;3;;;".getBytes());
                break;
            }
            case 1:
            default:
                //Modul de plata - cash
                fos.write("T;1;;;".getBytes());
                break;
        }

        return fos;
    }

    /**
     * Writes each discount block first: the block's child articles with their name comments, then
     * one discount command. After the blocks come the remaining articles, the client CIF, the
     * extra comments and the payment line. Discount articles and their children are left out of
     * the plain list, so they print only inside their block.
     */
    @Override
    protected FileOutputStream openOutput(File f) throws IOException {
        FileOutputStream fos = new FileOutputStream(f);
        int i = 1;
        /*
         * din lista de articole care by default contine si articolele care au
         * promotie (discount) dar in plus mai contine si aritcolele care au
         * discount (articolele copii)....
         */
        HashMap<Articol, ArrayList<Articol>> discountArticole = new HashMap<Articol, ArrayList<Articol>>();
        // ArrayList.clone is shallow, so removals here leave this.articles unchanged for the loops
        // that still iterate it.
        ArrayList<Articol> articoleFaraDiscount = (ArrayList<Articol>) this.articles.clone();

        /*
         * ....asa ca aceasta bucla reface lista de articole astfel incat
         * articolele_copii sa nu mai aiba discount
         */
        for (Articol art : this.articles) {
            if (art.isDiscount()) {

                discountArticole.put(art, art.getArticoleDiscount());
            }
        }

        for (Articol discount : discountArticole.keySet()) {
            ArrayList<Articol> lista = discountArticole.get(discount);
            for (Articol a : lista) {
                if (articoleFaraDiscount.contains(a)) {
                    articoleFaraDiscount.remove(a);
                }
            }
        }

        /*
         * de asemenea aceasta bucla nu mai are articole promotie
         */
        for (Articol art : this.articles) {
            if (art.isDiscount() && articoleFaraDiscount.contains(art)) {

                articoleFaraDiscount.remove(art);
            }
        }


        //discounturi
        int nrDiscounturi = discountArticole.size();
        // Iterates a HashMap, so the order of the discount blocks follows the map, not
        // this.articles.
        for (Articol discount : discountArticole.keySet()) {
            ArrayList<Articol> lista = discountArticole.get(discount);

            for (Articol a : lista) {
                fos.write(formatArticle(a, i++).getBytes());
                if (this.addArtNames) {
                    if (a.getDenumire().length() <= maxCommentLength) {
                        fos.write(formatComment(a.getDenumire()).getBytes());
                    } else {
                        // Writes the name as slices of maxCommentLength characters; for a
                        // 70-character name, j takes 0, 30 and 60, giving slices 0-30, 30-60 and
                        // 60-70.
                        for (int j = 0; j <= a.getDenumire().length(); j += maxCommentLength) {
                            fos.write(formatComment(a.getDenumire().substring(j, (j + maxCommentLength > a.getDenumire().length()) ? a.getDenumire().length() : j + maxCommentLength)).getBytes());
                        }
                    }
                }
            }
            // The percentage gets a decimal comma, so 12.5 becomes "12,5". Values of 100 or more
            // are rejected, but only after the child lines above are already in the file.
            String procent = discount.getProcent().toString().replace(".", ",");
            if (discount.getProcent().compareTo(BigDecimal.valueOf(100)) != -1) {
                throw new RuntimeException(" Casa de marcat Partner 500 EJ nu suporta valori ale discountului mai mari sau egale cu 100! ");
            }

            // Value plus VAT, rounded half up to 2 decimals and negated, so 4.995 + 1.00 = 5.995
            // becomes -6.00; only the D;4 command uses it.
            BigDecimal valoare = discount.getValoare().add(discount.getValoareTva(), MathContext.DECIMAL32);
            // facem rotunjirea la 2 zecimale
            valoare = valoare.setScale(2, RoundingMode.HALF_UP);
            valoare = valoare.negate();


            String command = "";
            // A single discount on the receipt uses D;6 with the percentage. With several
            // discounts, a block with one child uses D;2 with the percentage, a block with more
            // children uses D;4 with the negated value, and an empty block writes nothing.
            if (nrDiscounturi == 1) {
                command = "D;6;" + procent + ";;\r\n";
            } else if (nrDiscounturi > 1) {

                //discounturi
                if (lista.size() == 1) {
                    command = "D;2;" + procent + ";;\r\n";
                } else if (lista.size() > 1) {
                    command = "D;4;" + valoare + ";;\r\n";
                }
            }

            fos.write(command.getBytes());
        }

        for (Articol a : articoleFaraDiscount) {
            fos.write(formatArticle(a, i++).getBytes());
            if (this.addArtNames) {
                if (a.getDenumire().length() <= maxCommentLength) {
                    fos.write(formatComment(a.getDenumire()).getBytes());
                } else {
                    for (int j = 0; j <= a.getDenumire().length(); j += maxCommentLength) {
                        fos.write(formatComment(a.getDenumire().substring(j, (j + maxCommentLength > a.getDenumire().length()) ? a.getDenumire().length() : j + maxCommentLength)).getBytes());
                    }
                }
            }
        }

        // An empty clientCif adds no CIF line.
        if (!this.clientCif.isEmpty()) {
            fos.write(formatComment("Cif client: " + this.clientCif).getBytes());
        }

        for (String str : this.comments) {
            fos.write(formatComment(str).getBytes());
        }

        switch (paymentType) {
            case 2: {
                //Modul de plata - card bancar
                fos.write("T;3;;;".getBytes());
                break;
            }
            case 1:
            default:
                //Modul de plata - cash
                fos.write("T;1;;;".getBytes());
                break;
        }

        return fos;
    }

    /**
     * Validates the article, computes its unit price with VAT and stores it back into the article.
     * Returns "S;<id>;<name>;<price>;<quantity>;1;1;<tax group>;;" with decimal commas and CRLF.
     */
    protected String formatArticle(Articol a, int rowNumber) {
        // Names longer than maxNameLength keep only their first 23 characters (maxNameLength - 1).
        String artname = (a.getDenumire().length() <= maxNameLength) ? a.getDenumire() : a.getDenumire().substring(0, maxNameLength - 1);

        //testez datele
        if (a.getPret().compareTo(BigDecimal.ZERO) < 0) {
            throw new RuntimeException("Pretul nu poate fi mai mic decat 0!");
        }
        if (a.getPret().compareTo(new BigDecimal(maxPrice)) > 0) {
            throw new RuntimeException("Pretul nu poate fi mai mare de " + maxPrice + "!");
        }
        // Scale counts trailing zeros, so 1.5 and 1.50 pass while 2.000 fails like 1.005.
        if (a.getPret().scale() > pricePrecision) {
            throw new RuntimeException("Precizia pretului nu poate fi mai mare de " + pricePrecision + "!");
        }

        if (a.getCantitate().compareTo(BigDecimal.ZERO) < 0) {
            throw new RuntimeException("Cantitatea nu poate fi mai mica decat 0!");
        }
        if (a.getCantitate().compareTo(new BigDecimal(maxQuantity)) > 0) {
            throw new RuntimeException("Cantitatea nu poate fi mai mare de " + maxQuantity + "!");
        }
        if (a.getCantitate().scale() > quantityPrecision) {
            throw new RuntimeException("Precizia cantitatii nu poate fi mai mare de " + quantityPrecision + "!");
        }
        // Articles flagged 'y' already hold the VAT-inclusive price. Otherwise the price is (VAT +
        // value) / quantity rounded half up to cents, e.g. (10.00 + 1.90) / 3 = 3.97; a zero
        // quantity makes divide throw.
        BigDecimal pctva = null;
        if (a.getCuTva() == 'y') {
            pctva = a.getPret();
        } else {
            pctva = a.getValoareTva().add(a.getValoare()).divide(a.getCantitate(), pricePrecision, RoundingMode.HALF_UP);
        }

        // il setam in articol
        a.setPret_cu_tva(pctva);
        //pret_cu_tva

        String pretCuTva = a.getPret_cu_tva().toString().replace(".", ",");
        String quantity = a.getCantitate().toString().replace(".", ",");
        Integer tvaGroup = -1;

        // VAT payers map the VAT id to a register group and fall back to 1 when it is unmapped.
        // Non-payers read neplatitori_id_ecr, and any read or parse failure also gives 1.
        if (Common.isPlatitorTva()) {
            tvaGroup = Common.getTaxGroupEcr(a.getTva_id());
            tvaGroup = (tvaGroup == null) ? defaultGroup : tvaGroup;
        } else {
            try {
                //citesc parametrul neplatitori_id_ecr din configurare
                Config config = new Config();
                tvaGroup = Integer.parseInt(config.getValue("neplatitori_id_ecr"));
            } catch (Exception e) {
                tvaGroup = defaultGroup;
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("S;").append(a.getId()).append(";");//productCode
        builder.append(artname).append(";");
        builder.append(pretCuTva).append(";");
        builder.append(quantity).append(";");
        builder.append("1;1;").append(tvaGroup);
        builder.append(";;\r\n");

        return builder.toString();
    }

    /**
     * No length check is done here; openOutput splits article names before calling it, but other
     * callers pass text whole.
     */
    protected String formatComment(String str) {
        StringBuilder builder = new StringBuilder();
        builder.append("P;").append(str).append(";;\r\n");

        return builder.toString();
    }
}
