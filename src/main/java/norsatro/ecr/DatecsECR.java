/*
 * Builds a receipt command file from a list of articles and hands it over by dropping it into a
 * watched directory. The constructor rejects a negative card value, creates the output directory
 * and, unless the name is empty, writes the whole file to ./bonuri/<name>.inp right away. It uses
 * writeTestReceipt for the name "test" and openOutput otherwise. openOutput writes the text lines
 * through formatLine, then one sub-receipt per discount article (sale lines, subtotal, percentage
 * discount, payment), then the remaining articles with one closing payment. write() is called
 * after construction: it moves a copy of the staged file into the output directory and polls in
 * the background until the file disappears or the timeout passes, then reports PRINTED or
 * NOT_PRINTED to the listener.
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

public class DatecsECR extends AbstractECR {
  /**
   * Limits enforced by formatArticle: a name longer than 24 characters is cut, and a price or
   * quantity above its maximum or with more decimals than its scale throws before any command is
   * built.
   */
  final static int ITEM_NAME_MAX_LEN = 24;
  final static int MAX_PRICE = 999999;
  final static int MAX_PRICE_SCALE = 3;
  final static int MAX_QUANTITY = 99999;
  final static int MAX_QUANTITY_SCALE = 3;
  /**
   * Caps the article-name text lines written when addArtNames is set; longer names are cut to 99
   * characters.
   */
  final static int MAX_TEXT_LINE_LEN = 99;
  /**
   * Minimum number of ';' separators formatLine leaves after the text, padding short lines up to
   * it.
   */
  final static int FIELD_COUNT = 5;
  final static int DEFAULT_TAX_GROUP = 1;
  /**
   * inputFile is the staged file under ./bonuri; outputDir is the directory the finished file is
   * moved into.
   */
  File inputFile, outputDir;
  String outFileName;
  int lastReceiptIndex = -1;
  /**
   * Starts as the card value passed in; openOutput subtracts each discounted sub-receipt's net
   * total, and what is left becomes the amount on the final payment line for both payment types.
   */
  BigDecimal remainingCardAmount;
  /**
   * Set in openOutput before any formatArticle call, so formatArticle rejects negative service
   * prices and quantities only when the receipt has discount articles.
   */
  private boolean hasDiscountItems = false;

  public DatecsECR(ArrayList<Articol> list, ECRListener listener, String name,
      String dir, String comments, String clientCif, boolean addArtNames,
      String outFileName, int logicalNumber, int paymentType,
      BigDecimal valoareCard) throws IOException {
    super(list, name, listener, comments, clientCif, addArtNames, logicalNumber,
        paymentType);
    remainingCardAmount = valoareCard;
    // Only a negative card value is refused here; a null one passes this check.
    if (valoareCard!=null && valoareCard.compareTo(BigDecimal.ZERO) < 0) {
      throw new RuntimeException(
          "Nu puteti sa emiteti bonuri fiscale avand totalul mai mic decat 0.");
    }
    inputFile = new File("./bonuri/" + name + ".inp");
    outputDir = new File(dir);
    this.outFileName = outFileName;
    if (!outputDir.isDirectory()) {
      outputDir.mkdirs();
    }
    // mkdirs can fail without throwing, so the directory is checked again.
    if (!outputDir.isDirectory()) {
      throw new RuntimeException("Nu exista directorul " + dir + "!");
    }
    // With an empty name no staged file is written.
    if("".equals(name)){
      return;
    }
    FileOutputStream fos;
    if (name.equals("test")) {
      fos = writeTestReceipt(inputFile);
    } else {
      fos = openOutput(inputFile);
    }
    // Both writers return the stream still open; it is closed here once the whole receipt has been
    // written.
    fos.close();
  }

  @Override
  public void write() throws IOException {
    // The copy goes to a .temp name first and is then renamed, so the final name only appears once
    // the content is complete; the copy is kept unreadable while it is written.
    File toprint = new File(outputDir.getAbsolutePath() + "/" + outFileName + ".temp");
    toprint.setReadable(false);
    Common.copyFile(inputFile, toprint);
    toprint.setReadable(true);
    final File outFile = toPrint = new File(outputDir.getAbsolutePath() + "/" + outFileName);
    // A leftover file with the final name is deleted so the rename can succeed; if renaming still
    // fails, the exception points to an old receipt in the directory.
    if (outFile.exists()) {
      outFile.delete();
    }
    if (!toprint.renameTo(outFile)) {
      throw new RuntimeException("Exista un bon vechi in directorul " + outputDir.getAbsolutePath() + "?");
    }
    ECRListener listener = this.listener;
    SwingWorker<Void, Void> worker = new SwingWorker() {

      // Polls once a second; if the file vanishes within timeoutMs the receipt counts as printed,
      // and if it is still there afterwards it counts as not printed.
      protected Void checkPrinted() throws Exception {
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() - t < timeoutMs
            && outFile.exists()) {
          Thread.sleep(1000);
        }
        if (outFile.exists()) {
          listener.onEvent(new ECREvent(DatecsECR.this, ECREvent.NOT_PRINTED));
        } else {
          listener.onEvent(new ECREvent(DatecsECR.this, ECREvent.PRINTED));
        }
        return null;
      }

      @Override
      protected Object doInBackground() throws Exception {
        return checkPrinted();
      }

    };
    // Runs on a SwingWorker thread, so write returns at once and the listener is called from that
    // background thread.
    worker.execute();
  }

  /**
   * Writes a fixed text line and the comment lines, then an extra card total with no amount when
   * paymentType is 2, then a closing total line with no line break; the stream is left open for
   * the caller.
   */
  protected FileOutputStream writeTestReceipt(File f) throws IOException {
    FileOutputStream fos = new FileOutputStream(f);
    int index = 1;
    fos.write(formatLine("test bon").getBytes());
    for (String line : comments) {
      fos.write(formatLine(line).getBytes());
    }
    switch (this.paymentType) {
    case 2: // card
      fos.write(("T," + this.logicalNumber + ",______,_,__;3;;;;;\r\n").getBytes());

      break;
    default:
      break;
    }
    fos.write(("T," + this.logicalNumber + ",______,_,__;").getBytes());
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

    // Maps each discount article to the articles it applies to; HashMap iteration decides the
    // order in which the sub-receipts are written.
    HashMap<Articol, ArrayList<Articol>> discountArticole=new HashMap<Articol, ArrayList<Articol>>();
    // Shallow copy, so the removals below leave articles unchanged; what remains are the articles
    // sold without a discount.
    ArrayList<Articol> articoleFaraDiscount = (ArrayList<Articol>) articles.clone();
    for (Articol articol : articles) {
      if (articol.isDiscount()) {
        discountArticole.put(articol, articol.getArticoleDiscount());
        hasDiscountItems = true;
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

    // Each discount becomes its own sub-receipt, closed by a payment for its discounted total.
    for (Articol discountArt : discountArticole.keySet()) { //parcurg lista de discount
      BigDecimal valBon = BigDecimal.ZERO;
      ArrayList<Articol> lista = discountArticole.get(discountArt);//ia lista de la discountul respectiv
      for (Articol articol : lista) {//parcurg articolele care au discount-ul ala
        fos.write(formatArticle(articol, index++).getBytes());//fac articolele
        // getPret_cu_tva holds the right value here only because formatArticle, on the line
        // before, has just set it on this article.
        valBon = valBon.add(articol.getPret_cu_tva().multiply(articol.getCantitate()));//adun valorile
        if (addArtNames) {//optional
          fos.write(formatLine
              (articol.getDenumire().length() <= MAX_TEXT_LINE_LEN ? articol.getDenumire()
              : articol.getDenumire().substring(0, MAX_TEXT_LINE_LEN)).
              getBytes());
        }
      }
      fos.write(("T," + this.logicalNumber + ",______,_,__;4;;;;;\r\n").getBytes());//dau un total
      fos.write(("C,"+this.logicalNumber+",______,_,__;1;" + discountArt.getProcent().setScale(2,RoundingMode.HALF_UP) + ";;;;\r\n").getBytes());//dau discountu
      // Example: sales of 10.00 x 2 and 5.00 x 1 give valBon 25.00; at 15% the discount is 25.00 x
      // 15.00 / 100 = 3.75, so 21.25 is paid.
      BigDecimal discount = valBon.multiply(discountArt.getProcent().setScale(2,RoundingMode.HALF_UP)).
          divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
      valBon = valBon.subtract(discount).setScale(2,RoundingMode.HALF_UP);
      // Card payments use payment code 3 and everything else uses code 0; both carry the net
      // amount.
      switch (this.paymentType) {
      case 2: // card
        fos.write(("T," + this.logicalNumber + ",______,_,__;3;" + valBon.toString() + ";;;;\r\n").getBytes());
        break;
      default:
        fos.write(("T," + this.logicalNumber + ",______,_,__;0;" + valBon.toString()
            + ";;;;\r\n").getBytes());
        break;
      }
      // Example: a card value of 100.00 minus a 21.25 sub-receipt leaves 78.75 for the final
      // payment.
      remainingCardAmount = remainingCardAmount.subtract(valBon).setScale(2,
          RoundingMode.HALF_UP);
    }
    // With no undiscounted articles the file ends after the last sub-receipt, with no further
    // payment line.
    if (articoleFaraDiscount.isEmpty()) {
      return fos;
    }

    // Negative-quantity articles are collected here and written after all positive ones.
    ArrayList<Articol> articoleCuMinus = new ArrayList<Articol>();
    for (Articol articol : articoleFaraDiscount) {
      if (articol.getCantitate().compareTo(BigDecimal.ZERO) < 0) {
        articoleCuMinus.add(articol);
        continue;
      }
      fos.write(formatArticle(articol, index++).getBytes());
      if (addArtNames) {
        fos.write(formatLine((
            articol.getDenumire().length() <= MAX_TEXT_LINE_LEN ? articol.getDenumire() :
            articol.getDenumire().substring(0, MAX_TEXT_LINE_LEN))).getBytes());
      }

    }
    for (Articol articol : articoleCuMinus) {
      fos.write(formatArticle(articol, index++).getBytes());
      if (addArtNames) {
        fos.write(formatLine((
            articol.getDenumire().length() <= MAX_TEXT_LINE_LEN ? articol.getDenumire() :
            articol.getDenumire().substring(0, MAX_TEXT_LINE_LEN))).getBytes());
      }
    }
    // The amount written is remainingCardAmount, not a sum of the lines above, for both cash and
    // card.
    switch (this.paymentType) {
    case 2: // card
      fos.write(("T," + this.logicalNumber + ",______,_,__;3;" + remainingCardAmount + ";;;;\r\n").getBytes());

      break;
    default:
      fos.write(("T," + this.logicalNumber + ",______,_,__;0;" + remainingCardAmount
          + ";;;;\r\n").getBytes());
      break;
    }
    return fos;
  }

  /**
   * Validates one article, computes and stores its VAT-inclusive unit price, and returns the sale
   * command; index does not appear in the command.
   */
  protected String formatArticle(Articol articol, int index) {
    // A name over 24 characters is cut to 23, so a 30-character name keeps only its first 23.
    String artname = (articol.getDenumire().length() <= ITEM_NAME_MAX_LEN ? articol.getDenumire() :
        articol.getDenumire().substring(0, ITEM_NAME_MAX_LEN - 1));
    // A negative price is allowed only for a service article on a receipt without discount
    // articles.
    if (articol.getPret().compareTo(BigDecimal.ZERO) < 0 &&
        (articol.isServiciu() && hasDiscountItems ||!articol.isServiciu())) {
      throw new RuntimeException("Pretul nu poate fi mai mic decat 0!");
    }
    if (articol.getPret().compareTo(new BigDecimal(MAX_PRICE)) >0) {
      throw new RuntimeException("Pretul nu poate fi mai mare de "
          + MAX_PRICE + "!");
    }
    // Scale counts the decimal places as written, so 1.5000 (scale 4) fails even though its value
    // has one decimal.
    if (articol.getPret().scale() > MAX_PRICE_SCALE) {
      throw new RuntimeException("Precizia pretului nu poate fi mai mare de "
          + MAX_PRICE_SCALE + "!");
    }
    if (articol.getCantitate().compareTo(BigDecimal.ZERO) < 0 &&
        (articol.isServiciu() && hasDiscountItems ||!articol.isServiciu())) {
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
		// With getCuTva 'y' the price already includes VAT; otherwise it is (VAT + value) /
		// quantity, e.g. (19 + 100) / 2 = 59.5. A zero quantity makes this divide throw
		// ArithmeticException.
		BigDecimal pctva = articol.getCuTva() == 'y' ? articol.getPret() : articol
				.getValoareTva().add(articol.getValoare())
				.divide(articol.getCantitate(),
						new MathContext(100, RoundingMode.HALF_UP));
		articol.setPret_cu_tva(pctva);
		BigDecimal pretCuTva = articol.getPret_cu_tva();

		// Formatted through double with DecimalFormat's default HALF_EVEN rounding and the default
		// locale's separator; the quantity gets three decimals, so 1.5 becomes 1.500.
		String price =
				new DecimalFormat("0.00").format(pretCuTva.doubleValue());

		DecimalFormat cdf = new DecimalFormat("0.000");
		String quantity = cdf.format(articol.getCantitate().doubleValue());

		// VAT payers get the group mapped from the article's VAT id, or DEFAULT_TAX_GROUP when
		// none is mapped; non-payers get the configured neplatitori_id_ecr value, or the default
		// when it is missing or not a number.
		Integer tvaGroup = -1;
		if (Common.isPlatitorTva()) {
			tvaGroup = Common.getTaxGroupEcr(articol.getTva_id());
			tvaGroup = (tvaGroup == null ? DEFAULT_TAX_GROUP : tvaGroup);
		} else {
			try {
				tvaGroup = Integer.parseInt(new Config().getValue("neplatitori_id_ecr"));
			} catch (Exception e) {
				tvaGroup = DEFAULT_TAX_GROUP;
			}
		}
    String command =
        "S," + logicalNumber + ",______,_,__;" + artname + ";" + price + ";" + quantity
        + ";1;1;" + tvaGroup + ";0;" + "0;" + "\r\n";
    return command;
  }

  /**
   * Splits text into 16-character fields separated by ';' and pads up to FIELD_COUNT separators.
   * Example: a 20-character line gives to = 1, so the result is 16 characters, ';', the last 4
   * characters and ';;;;'.
   */
  protected String formatLine(String line) {
    try {
      StringBuffer bigLine = new StringBuffer(line);
      int comlen = 16;
      int to = line.length() / comlen > FIELD_COUNT ? FIELD_COUNT : line.length() / comlen;
      int nrLinesInserted = 0;
      for (int i = 0; i <= to; i++) {
        int pos = i * comlen + comlen > bigLine.length() ? bigLine.length()
            : i * comlen + comlen;
        bigLine = bigLine.insert(pos, ';');
        nrLinesInserted++;
      }
      for (; nrLinesInserted < FIELD_COUNT; nrLinesInserted++) {
        bigLine.append(";");
      }
      return "P," + this.logicalNumber + ",______,_,__;" + bigLine + "\r\n";
    } catch (Exception ex) {
      return "P," + this.logicalNumber + ",______,_,__;" + line + ";\r\n";
    }
  }

  private void checkDiscountItems() {
      boolean existaDiscount=false;
    ArrayList<Articol> tempList = (ArrayList<Articol>) articles.clone();
    for (Articol articol : tempList) {
      if (articol.isDiscount()) {
        existaDiscount=true;
      }
    }
  }
}
