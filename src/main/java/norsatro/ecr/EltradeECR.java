/*
 * Writes a receipt as a line-based command file for a second register protocol and hands it over
 * by copying it into a watched directory. The constructor creates the output directory and, unless
 * the name is empty, writes the whole file to ./bonuri/<name>.bon, using writeTestReceipt for the
 * name "test" and openOutput otherwise. openOutput writes text lines through formatLine and one
 * sale line per article through formatArticle. Each discounted sale is followed by its own
 * percentage line, and the file ends with a cash or card payment line. write() copies the file out
 * and polls in the background until it disappears or the timeout passes, then reports PRINTED or
 * NOT_PRINTED.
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
import java.util.HashMap;

import javax.swing.SwingWorker;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.beans.Articol;

public class EltradeECR extends AbstractECR {
  /**
   * Limits checked by formatArticle; prices allow only two decimals here, and names longer than 12
   * characters are cut to 11.
   */
  final static int ITEM_NAME_MAX_LEN = 12, MAX_PRICE = 999999,
      MAX_PRICE_SCALE = 2, MAX_QUANTITY = 99999, MAX_QUANTITY_SCALE = 3,
      MAX_TEXT_LINE_LEN = 200, UNUSED_LIMIT=99, DEFAULT_TAX_GROUP=0;
  File inputFile, outputDir;

  public EltradeECR(ArrayList<Articol> list, ECRListener listener, String name,
      String dir, String comments, String clientCif, boolean addArtNames,
      int logicalNumber, int paymentType) throws IOException {
    super(list, name, listener, comments, clientCif, addArtNames, logicalNumber, paymentType);
    // write() later copies this staged file into the output directory under the same file name.
    inputFile = new File("./bonuri/" + name + ".bon");
    outputDir = new File(dir);
    if (!outputDir.isDirectory()) {
      outputDir.mkdirs();
    }
    if (!outputDir.isDirectory()) {
      throw new RuntimeException("Nu exista directorul " + dir + "!");
    }

    if("".equals(name)){
      return;
    }
    FileOutputStream fos;
    if (name.equals("test")) {
      fos = writeTestReceipt(inputFile);
    } else {
      fos = openOutput(inputFile);
    }
    fos.close();
  }

  @Override
  public void write() throws IOException {
    // Copied straight to its final name, with no temporary file or rename.
    toPrint = new File(outputDir.getAbsolutePath() + "/" + inputFile.getName());
    Common.copyFile(inputFile, toPrint);
    ECRListener listener = this.listener;
    SwingWorker<Void, Void> worker = new SwingWorker() {

      // Polls once a second until the copy disappears or timeoutMs passes, then reports from the
      // worker thread: PRINTED if the file is gone, NOT_PRINTED otherwise.
      protected Void checkPrinted() throws Exception {
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() - t < timeoutMs
            && new File(toPrint.getAbsolutePath()).exists()) {
          Thread.sleep(1000);
        }
        if (new File(toPrint.getAbsolutePath()).exists()) {
          listener.onEvent(new ECREvent(EltradeECR.this, ECREvent.NOT_PRINTED));
        } else {
          listener.onEvent(new ECREvent(EltradeECR.this, ECREvent.PRINTED));
        }
        return null;
      }

      @Override
      protected Object doInBackground() throws Exception {
        return checkPrinted();
      }

    };
    worker.execute();
  }

  /**
   * The test receipt holds only text lines, a fixed line plus the comment lines, with no sale or
   * payment command.
   */
  protected FileOutputStream writeTestReceipt(File f) throws IOException {
    FileOutputStream fos = new FileOutputStream(f);
    int index = 1;
    fos.write(formatLine("bon test").getBytes());
    for (String line : comments) {
      fos.write(formatLine(line).getBytes());
    }
    return fos;
  }

  @Override
  protected FileOutputStream openOutput(File f) throws IOException {
    FileOutputStream fos = new FileOutputStream(f);
    int index = 1;
    if(!clientCif.isEmpty()) {
      fos.write(formatLine("Cif client: "+clientCif).getBytes());
    }
    for (String line : comments) {
      fos.write(formatLine(line).getBytes());
    }

    HashMap<Articol, ArrayList<Articol>> discountArticole=new HashMap<Articol, ArrayList<Articol>>();
    ArrayList<Articol> articoleFaraDiscount = (ArrayList<Articol>) articles.clone();
    for (Articol articol : articles) {
      if (articol.isDiscount()) {
        discountArticole.put(articol, articol.getArticoleDiscount());
      }
    }
    //elimin de la normale articolele la care se aplica un discount
    for (Articol discountArt : discountArticole.keySet()) {
      ArrayList<Articol> lista = discountArticole.get(discountArt);
      for (Articol articol : lista) {
        if(articoleFaraDiscount.contains(articol)) {
          articoleFaraDiscount.remove(articol);
        }
      }
    }
    //elimin de la normale articolele de tip discount
    for (Articol articol : articles) {
      if (articol.isDiscount() && articoleFaraDiscount.contains(articol)) {
        articoleFaraDiscount.remove(articol);
      }
    }
    // Running total paid by the customer: discounted sales after their discount plus undiscounted
    // sales at full value; only the card payment line writes it.
    BigDecimal valBonTotal = BigDecimal.ZERO;
    for (Articol discountArt : discountArticole.keySet()) { //parcurg lista de discount
      ArrayList<Articol> lista = discountArticole.get(discountArt);//ia lista de la discountul respectiv
      for (Articol articol : lista) {//parcurg articolele care au discount-ul ala
        fos.write(formatArticle(articol, index++).getBytes());//fac articolele
        BigDecimal valSale =  articol.getPret_cu_tva().multiply(articol.getCantitate());//valoarea vanzarii
        // Percentage as four digits with the dot removed, e.g. 15 becomes 15.00 and then 1500, and
        // 5.5 becomes 0550.
        String procent = new DecimalFormat("00.00").format(discountArt.getProcent()).replace(".","");
        // A value of 100 or more is refused before its discount line is written.
        if(discountArt.getProcent().compareTo(BigDecimal.valueOf(100))!=-1) {
          throw new RuntimeException(" Casa de marcat Eltrade nu suporta valori ale discountului mai mari sau egale cu 100! ");
        }
        fos.write(("#P-"+procent+"\r\n").getBytes());
        // Example: 3 x 4.50 = 13.50 at 10% gives a 1.35 discount and a net 12.15 added to the
        // total.
        BigDecimal discount = valSale.multiply(discountArt.getProcent().setScale(2,RoundingMode.HALF_UP)).
            divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        valSale = valSale.subtract(discount).setScale(2,RoundingMode.HALF_UP);
        valBonTotal = valBonTotal.add(valSale);
        if (addArtNames) {//optional
          fos.write(formatLine
              (articol.getDenumire().length() <= MAX_TEXT_LINE_LEN ? articol.getDenumire()
              : articol.getDenumire().substring(0, MAX_TEXT_LINE_LEN)).
              getBytes());
        }
      }
    }



    for (Articol articol : articoleFaraDiscount) {
      fos.write(formatArticle(articol, index++).getBytes());
      // Added unrounded at full value; this relies on formatArticle having just set the unit price
      // on the line before.
      valBonTotal = valBonTotal.add(articol.getPret_cu_tva().multiply(articol.getCantitate()));
      if (addArtNames) {
        fos.write(formatLine((
            articol.getDenumire().length() <= MAX_TEXT_LINE_LEN ? articol.getDenumire() :
            articol.getDenumire().substring(0, MAX_TEXT_LINE_LEN))).getBytes());
      }
    }
    // With the "#.00" pattern the integer part is dropped when it is zero: 0.5 becomes .50, while
    // 12.15 stays 12.15.
    DecimalFormat df = new DecimalFormat("#.00");
    String valCard = df.format(valBonTotal);
    // Card writes #E3 followed by the total; any other type writes #E1 with no amount. Neither
    // line ends with CRLF.
    switch (paymentType) {
      case 2: // card
        fos.write(("#E3"+valCard).getBytes());
        break;
      default:
        fos.write(("#E1").getBytes());
        break;
    }

    return fos;
  }

  /**
   * Validates the article, stores its VAT-inclusive unit price and builds a sale command that
   * starts with the running index.
   */
  protected String formatArticle(Articol articol, int index) {
    String artname = (articol.getDenumire().length() <= ITEM_NAME_MAX_LEN ?
        articol.getDenumire() :
        articol.getDenumire().substring(0, ITEM_NAME_MAX_LEN - 1));
    // Negative prices and quantities are always rejected here, services included.
    if (articol.getPret().compareTo(BigDecimal.ZERO) < 0) {
      throw new RuntimeException("Pretul nu poate fi mai mic decat 0!");
    }
    if (articol.getPret().compareTo(new BigDecimal(MAX_PRICE)) >0) {
      throw new RuntimeException("Pretul nu poate fi mai mare de "
          + MAX_PRICE + "!");
    }
    if (articol.getPret().scale() > MAX_PRICE_SCALE) {
      throw new RuntimeException("Precizia pretului nu poate fi mai mare de "
          + MAX_PRICE_SCALE + "!");
    }
    if (articol.getCantitate().compareTo(BigDecimal.ZERO) < 0) {
      throw new RuntimeException("Cantitatea nu poate fi mai mica decat 0!");
    }
    if (articol.getCantitate().compareTo(new BigDecimal(MAX_QUANTITY)) >0) {
      throw new RuntimeException("Cantitatea nu poate fi mai mare de "
          + MAX_QUANTITY + "!");
    }
    if (articol.getCantitate().scale() > MAX_QUANTITY_SCALE) {
      throw new RuntimeException("Precizia cantitatii nu poate fi mai mare de "
          + MAX_QUANTITY_SCALE + "!");
    }
    // Always derived as (VAT + value) / quantity, whatever getCuTva says; a zero quantity makes
    // the divide throw ArithmeticException.
    BigDecimal pctva;
      pctva= ( articol.getValoareTva().add(articol.getValoare()))
      .divide(articol.getCantitate(), new MathContext(100, RoundingMode.HALF_UP));
    articol.setPret_cu_tva(pctva);
    BigDecimal pretCuTva = articol.getPret_cu_tva();

    // Fixed-width digits with the dot removed: a price of 12.5 becomes 000012.50 and then
    // 00001250, and a quantity of 1.5 becomes 00001.500 and then 00001500.
    DecimalFormat df = new DecimalFormat("000000.00");
    String price = df.format(pretCuTva);
    price = price.replace(".","");
    df = new DecimalFormat("00000.000");
    String quantity = df.format(articol.getCantitate());
    quantity = quantity.replace(".","");
    // VAT payers use the group mapped from the VAT id and non-payers the configured
    // neplatitori_id_ecr value; a missing or unparsable value falls back to group 0.
    Integer tvaGroup = -1;
    if (Common.isPlatitorTva()) {
      tvaGroup = Common.getTaxGroupEcr(articol.getTva_id());
      tvaGroup = (tvaGroup==null ? DEFAULT_TAX_GROUP : tvaGroup);
    } else {
      try {
        tvaGroup = Integer.parseInt(new Config().getValue("neplatitori_id_ecr"));
      } catch (Exception e) {
        tvaGroup = DEFAULT_TAX_GROUP;
      }
    }
    // Fields are separated by ^: the index after %, then the name, price digits, quantity digits
    // and tax group.
    String command =
        "%"+index+"^"+artname+ "^" + price + "^" + quantity + "^" + tvaGroup + "^" + "\r\n";

    // Ten accented capital and small letters are replaced by their plain base letters before the
    // caller encodes the string with getBytes and the platform default charset.
    command = command.replace('\u0218','S')
                     .replace('\u0219','s')
                     .replace('\u021A','T')
                     .replace('\u021B','t')
                     .replace('\u0102','A')
                     .replace('\u0103','a')
                     .replace('\u00C2','A')
                     .replace('\u00E2','a')
                     .replace('\u00CE','I')
                     .replace('\u00EE','i');
    return command;
  }

  /**
   * Applies the same letter replacement, then adds ':' in front and CRLF after; length is not
   * limited here, since callers cut article names to MAX_TEXT_LINE_LEN.
   */
  protected String formatLine(String line) {

    line = line.replace('\u0218','S')
    .replace('\u0219','s')
    .replace('\u021A','T')
    .replace('\u021B','t')
    .replace('\u0102','A')
    .replace('\u0103','a')
    .replace('\u00C2','A')
    .replace('\u00E2','a')
    .replace('\u00CE','I')
    .replace('\u00EE','i');
    return ":"+ line + "\r\n";
  }
}
