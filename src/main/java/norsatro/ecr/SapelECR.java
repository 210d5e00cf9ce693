/*
 * Builds a receipt file in the Sapel register's line format and hands it over by copying it into a
 * watched directory. An article becomes a fixed-width "name,quantity,price,group" line, a discount
 * becomes a "%NNN" line after each discounted item, and comments become "=" lines of at most 17
 * characters. The file ends with a one-character payment marker. The constructor writes the file
 * under ./bonuri and closes it; write() then copies it out, and a background worker tells the
 * listener whether the copy was taken away before the timeout.
 */
package norsatro.ecr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.SwingWorker;

import norsatro.Common;
import norsatro.db.beans.Articol;

/**
 *
 * Metoda  de a scrie in fisier în formatul sapel.
 *
 */
public class SapelECR extends AbstractECR {

    //reglamentari emise de partener
    final static int maxNameLength = 20;
    /**
     * Limits enforced by formatArticle with a RuntimeException; maxChunks caps how many slices
     * formatComment makes from one long comment.
     */
    final static int maxPrice = 99999999;
    final static int pricePrecision = 2;
    final static int maxQuantity = 9999;
    final static int quantityPrecision = 3;
    final static int maxCommentLength = 17;
    final static int maxChunks = 99;
    final static int defaultGroup = 1;
    //interne
    File receiptFile;
    File outputDir;
    String outputFileName;
    int pendingValue = -1;

    public SapelECR(ArrayList<Articol> list, ECRListener listener, String name,
            String dir, String comments, String clientCif,
            boolean addArtNames, String outFileName,
            int logicalNumber, int paymentType) throws IOException {
        super(list, name, listener, comments, clientCif,
                addArtNames, logicalNumber, paymentType);
        this.receiptFile = new File("./bonuri/" + name + ".txt");
        this.outputDir = new File(dir);
        this.outputFileName = outFileName;

        if (!this.outputDir.isDirectory()) {
            this.outputDir.mkdirs();
        }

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
        fos.close();
    }

    /**
     * Copies the receipt to outputFileName in the output directory and returns. A SwingWorker then
     * polls every 500 ms and reports event 0 once the copy is gone, or 1 if it is still there
     * after AbstractECR.timeoutMs.
     */
    @Override
    public void write() throws IOException {
        /// copy file
        final File toprint = toPrint = new File(outputDir.getAbsolutePath() + "/" + outputFileName);
        Common.copyFile(this.receiptFile, toprint);

        final ECRListener ecrListener = this.listener;

        SwingWorker<Void, Void> worker = new SwingWorker() {
            protected Void waitForPrint() throws Exception {
                long start = System.currentTimeMillis();
                while ((System.currentTimeMillis()) - start < AbstractECR.timeoutMs && new File(toprint.getAbsolutePath()).exists()) {
                    Thread.sleep(500);
                }

                if (new File(toprint.getAbsolutePath()).exists()) {
                    ecrListener.onEvent(new ECREvent(SapelECR.this, 1));
                } else {
                    ecrListener.onEvent(new ECREvent(SapelECR.this, 0));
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

    protected FileOutputStream writeTestReceipt(File file) throws IOException {
        // Both names gain ".NEF", so the later write() copies this test file instead of <name>.txt
        // and delivers it under the suffixed name.
        this.receiptFile = new File(file.getPath() + ".NEF");
        this.outputFileName = this.outputFileName + ".NEF";

        FileOutputStream fos = new FileOutputStream(this.receiptFile);
        // The test article goes through the usual formatArticle checks. The "test bon" comment is
        // written whether or not addArtNames is set.
        fos.write(formatArticle(new Articol("articol test", "", "", new BigDecimal(10), new BigDecimal(5), new BigDecimal(50), 'n'), 0).getBytes());
        fos.write(formatComment("test bon").getBytes());
        for (String str : this.comments) {
            fos.write(formatComment(str).getBytes());
        }

        // Type 2 (card) ends the file with "@"; any other value ends it with "<".
        switch (paymentType) {
            case 2: {
                //Modul de plata - card bancar
                fos.write("@".getBytes());
                break;
            }
            case 1:
            default:
                fos.write("<".getBytes());
                break;
        }


        return fos;
    }

    /**
     * Discount children print only inside their discount block, and each child gets its own
     * percentage line. After the blocks come the plain articles, the client CIF, the extra
     * comments and the payment marker. No discount value line is written.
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

        // HashMap order decides the block order; a discount with no children writes nothing and
        // skips the percentage checks.
        for (Articol discount : discountArticole.keySet()) {
            ArrayList<Articol> lista = discountArticole.get(discount);

            for (Articol a : lista) {
                fos.write(formatArticle(a, i++).getBytes());
                // The percentage must print as a whole number below 100 or exactly "100". "12"
                // passes, but "12.0" fails because BigDecimal.toString keeps the scale, and "150"
                // fails.
                String procent = discount.getProcent().toString();

                if (procent.contains(".")) {
                    throw new RuntimeException(" Casa de marcat Sapel nu suporta valori cu zecimale ale discountului! ");
                }
                if (procent.length() >= 3 && !procent.equals("100")) {
                    throw new RuntimeException(" Casa de marcat Sapel nu suporta valori ale discountului mai mari decat 100% ! ");
                }
                // Left-padded to three digits, so 5 becomes "%005" and 40 becomes "%040".
                if (procent.length() == 2) {
                    procent = "0" + procent;
                }
                if (procent.length() == 1) {
                    procent = "00" + procent;
                }

                fos.write(("%" + procent + "\r\n").getBytes());

                if (this.addArtNames) {
                    // Names here are cut to 17 characters rather than split, so formatComment
                    // writes a single line.
                    fos.write(formatComment((a.getDenumire().length() <= maxCommentLength) ? a.getDenumire() : a.getDenumire().substring(0, maxCommentLength)).getBytes());
                }
            }
        }

        for (Articol a : articoleFaraDiscount) {
            fos.write(formatArticle(a, i++).getBytes());
            if (this.addArtNames) {
                fos.write(formatComment((a.getDenumire().length() <= maxCommentLength) ? a.getDenumire() : a.getDenumire().substring(0, maxCommentLength)).getBytes());
            }
        }

        if (!this.clientCif.isEmpty()) {
            fos.write(formatComment("Cif client: " + this.clientCif).getBytes());
        }

        for (String str : this.comments) {
            fos.write(formatComment(str).getBytes());
        }

        switch (paymentType) {
            case 2: {
                //Modul de plata - card bancar
                fos.write("@".getBytes());
                break;
            }
            case 1:
            default:
                fos.write("<".getBytes());
                break;
        }

        return fos;
    }

    /**
     * Checks the article against the limits and stores the computed VAT-inclusive unit price into
     * it. Returns "<name>,<quantity>,<price>,0<group>" plus CRLF.
     */
    protected String formatArticle(Articol a, int rowNumber) {
        String artname = (a.getDenumire().length() <= maxNameLength) ? a.getDenumire() : a.getDenumire().substring(0, maxNameLength);

        char arr[] = new char[maxNameLength];
        Arrays.fill(arr, ' ');
        // Pads with spaces so the name field is exactly 20 characters; "Paine" gets 15 spaces.
        artname += String.copyValueOf(arr, 0, maxNameLength - artname.length());

        //testez datele
        if (a.getPret().compareTo(BigDecimal.ZERO) < 0) {
            throw new RuntimeException("Pretul nu poate fi mai mic decat 0!");
        }
        if (a.getPret().compareTo(new BigDecimal(maxPrice)) > 0) {
            throw new RuntimeException("Pretul nu poate fi mai mare de " + maxPrice + "!");
        }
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

        // The unit price is always (VAT + value) / quantity, with no cent rounding here. The
        // 100-digit precision stops quotients such as 11.90 / 3 from throwing as non-terminating,
        // while a zero quantity still throws.
        BigDecimal pctva = a.getValoareTva().add(a.getValoare()).divide(a.getCantitate(), new MathContext(100, RoundingMode.HALF_UP));

        // il setam in articol
        a.setPret_cu_tva(pctva);
        //pret_cu_tva
        BigDecimal pretCuTva = a.getPret_cu_tva();

        // DecimalFormat rounds to cents (half-even by default), and removing "." leaves 8 digits
        // with implied cents: 3.9666… gives "000003.97" and then "00000397". The removal only
        // works where the default locale's separator is ".".
        String price = new DecimalFormat("000000.00").format(pretCuTva).replace(".", "");
        // The quantity keeps its separator, so 2 gives "0002.000".
        String quantity = new DecimalFormat("0000.000").format(a.getCantitate());
        Integer departamentGroup = Common.getTaxGroupEcr(a.getTva_id());
        departamentGroup = (departamentGroup == null) ? defaultGroup : departamentGroup;

        String command = "";
        // VAT payers get their group with a leading "0", so group 3 becomes "03"; non-payers
        // always get "01".
        if (Common.isPlatitorTva()) {
            command = artname + "," + quantity + "," + price + "," + "0" + departamentGroup + "\r\n";
        } else {
            command = artname + "," + quantity + "," + price + ",01" + "\r\n";
        }

        return command;
    }

    /**
     * Text of up to 17 characters becomes one "=<text>" line. Longer text is cut into 17-character
     * slices, each formatted by a recursive call; 40 characters give slices 0-17, 17-34 and 34-40.
     */
    protected String formatComment(String str) {

        final int comlen = SapelECR.maxCommentLength;
        try {
            if (str.length() <= comlen) {
                return "=" + str + "\r\n";
            }
            StringBuffer bigLine = new StringBuffer();
            // At most maxChunks + 1 = 100 slices are written, so text past 1700 characters is
            // dropped.
            int to = str.length() / comlen > SapelECR.maxChunks ? SapelECR.maxChunks : str.length() / comlen;
            for (int i = 0; i <= to; i++) {
                int start = i * comlen > str.length() ? str.length() : i * comlen;
                bigLine = bigLine.append(formatComment(str.substring(start, start + comlen > str.length() ? str.length() : start + comlen)));
            }

            return bigLine + "";
        } catch (Exception ex) {
            // If slicing throws, a single line with the first 17 characters is returned.
            return "=" + str.substring(0, (str.length() > comlen) ? comlen : str.length()) + "\r\n";
        }
    }
}
