/*
 * Writes a receipt as a text command file ./bonuri/<name>.bon, then copies it under outFileName
 * into an output directory. The constructor creates that directory and builds the file at once: a
 * short test receipt when name is "test", nothing when name is empty, otherwise the full receipt
 * from openOutput. openOutput emits a header, client and comment lines, then each discount group's
 * articles followed by a negative discount line, the remaining articles, the payment total and a
 * footer. formatArticle and formatLine produce the fixed-width article and text commands.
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

/**
 * Receipt writer for Activa cash registers: builds a KARAT command file and
 * copies it to the output directory.
 */
public class ActivaECR extends AbstractECR
{

	/**
	 * Field limits of the article command; formatArticle checks prices and quantities against them
	 * before formatting.
	 */
	static final int ARTICLE_NAME_LENGTH = 24;

	static final int MAX_PRICE = 999999;

	static final int PRICE_SCALE = 2; // can only print 2 decimals

	static final int MAX_QUANTITY = 99999;

	static final int QUANTITY_SCALE = 3; // can only print 3 decimals

	static final int LINE_LENGTH = 16;

	static final int FLAG_X = 1;

	static final int FLAG_Y = 1;

	File bonFile;

	File outDir;

	String outFileName;

	int currentIndex = -1;

	public ActivaECR(ArrayList<Articol> list, ECRListener listener,
			String name, String dir, String comments, String clientCif,
			boolean addArtNames, String outFileName, int logicalNumber,
			int paymentType) throws IOException
	{
		super(list, name, listener, comments, clientCif, addArtNames,
				logicalNumber, paymentType);

		// Relative to the working directory; ./bonuri is not created here, so it must exist before
		// the file is opened.
		this.bonFile = new File("./bonuri/" + name + ".bon");
		this.outDir = new File(dir);

		this.outFileName = outFileName;

		// mkdirs is tried once; the second check turns a failed creation into a RuntimeException.
		if (!outDir.isDirectory())
			outDir.mkdirs();

		if (!outDir.isDirectory())
		{
			throw new RuntimeException("Nu exista directorul " + dir + "!");
		}

		if ("".equals(name))
		{
			return;
		}
		else
		{
			FileOutputStream fos = null;
			if (name.equals("test"))
			{
				fos = writeTestFile(bonFile);
			}
			else
			{
				fos = openOutput(bonFile);
			}

			// The builders return the stream still open; closing it here completes the file before
			// write copies it.
			fos.close();
		}

	}

	/**
	 * Copies the receipt file to the output directory.
	 */
	@Override
	public void write() throws IOException
	{
		// Records the destination in toPrint and copies the receipt file written by the
		// constructor there.
		File toprint = toPrint = new File(outDir.getAbsolutePath() + "/" + outFileName);
		Common.copyFile(bonFile, toprint);

		SwingWorker worker = new SwingWorker()
		{
			protected Void computeResult() throws Exception
			{

				return null;
			}

			@Override
			protected Object doInBackground() throws Exception
			{
				return computeResult();
			}
		};
		worker.execute();
	}

	/**
	 * Writes a minimal receipt of a "test bon" line, the comments and the total line, with no
	 * articles and no client line.
	 */
	protected FileOutputStream writeTestFile(File file) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(file);

		fos.write(("KARAT\r\n").getBytes());
		fos.write(formatLine("test bon").getBytes());
		for (String line : this.comments)
		{
			fos.write(formatLine(line).getBytes());
		}
		// Payment type 2 selects a different total command; any other value uses the default one.
		switch (paymentType)
		{
		case 2:
			fos.write("T0000010003 TOTAL\r\n".getBytes());
			break;
		default:
			fos.write("T0000010000 TOTAL\r\n".getBytes());
			break;
		}
		fos.write("END KARAT\r\n".getBytes());
		return fos;
	}

	/**
	 * 
	 * Writes the receipt commands to the given file.
	 * 
	 * @param file
	 *            - to write to
	 * @return the stream, still open
	 * @throws IOException
	 */
	@Override
	protected FileOutputStream openOutput(File file) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(file);
		int index = 1;
		fos.write(("KARAT\r\n").getBytes());
		// An empty clientCif writes no client line.
		if (!this.clientCif.isEmpty())
			fos.write(formatLine("Cif client: " + clientCif).getBytes());

		for (String line : this.comments)
		{
			fos.write(formatLine(line).getBytes());
		}
		// Maps each discount article to the articles it covers. articoleFaraDiscount starts as a
		// copy of the list and loses every covered article and every discount article, leaving
		// only the articles printed without a discount.
		HashMap<Articol, ArrayList<Articol>> discountArticole = new HashMap<Articol, ArrayList<Articol>>();
		ArrayList<Articol> articoleFaraDiscount = (ArrayList<Articol>) articles
				.clone();
		for (Articol articol : this.articles)
		{
			if (articol.isDiscount())
			{
				discountArticole.put(articol, articol.getArticoleDiscount());
			}
		}
		for (Articol discount : discountArticole.keySet())
		{
			ArrayList<Articol> lista = discountArticole.get(discount);
			for (Articol articol : lista)
			{
				// contains and remove rely on Articol.equals, and remove drops only the first
				// equal element.
				if (articoleFaraDiscount.contains(articol))
					articoleFaraDiscount.remove(articol);
			}
		}
		for (Articol articol : articles)
		{
			if (articol.isDiscount() && articoleFaraDiscount.contains(articol))
				articoleFaraDiscount.remove(articol);
		}

		// HashMap iteration order is unspecified, so discount groups may print in an order other
		// than the article list.
		for (Articol discount : discountArticole.keySet())
		{

			ArrayList<Articol> lista = discountArticole.get(discount);
			// After the loop tvaGroup holds the group of the group's last article, and that value
			// goes on the discount line.
			Integer tvaGroup = -1;
			for (Articol articol : lista)
			{
				// When Common.isPlatitorTva() is true the group comes from the article's tva_id,
				// defaulting to 1. Otherwise neplatitori_id_ecr is read from Config, and a missing
				// or non-numeric value falls back to 1.
				if (Common.isPlatitorTva())
				{
					tvaGroup = Common.getTaxGroupEcr(articol.getTva_id());
					tvaGroup = tvaGroup == null ? 1 : tvaGroup;
				}
				else
				{
					try
					{
						tvaGroup = Integer.parseInt(new Config()
								.getValue("neplatitori_id_ecr"));
					}
					catch (Exception e)
					{
						tvaGroup = 1;
					}
				}

				fos.write(formatArticle(articol, index++).getBytes());
				if (addArtNames)
					fos.write(formatLine(articol.getDenumire()).getBytes());
			}

			// se adauga rabatul
			DecimalFormat cdf = new DecimalFormat("00000000");
			// For a discount whose valoare plus valoareTva is -5.50, negation and the two-place
			// shift give 550, formatted "00000550" and written as "-00000550" + "2" + group.
			String price = cdf.format(discount.getValoare()
					.add(discount.getValoareTva()).negate()
					.movePointRight(PRICE_SCALE));
			fos.write(("-" + price + "2" + tvaGroup + "\r\n").getBytes());
		}

		// Articles not covered by any discount follow all the discount groups.
		for (Articol articol : articoleFaraDiscount)
		{
			fos.write(formatArticle(articol, index++).getBytes());
			if (addArtNames)
				fos.write(formatLine(articol.getDenumire()).getBytes());
		}
		switch (paymentType)
		{
		case 2:
			fos.write("T0000010003 TOTAL\r\n".getBytes());
			break;

		default:
			fos.write("T0000010000 TOTAL\r\n".getBytes());
			break;
		}
		fos.write(("END KARAT\r\n").getBytes());

		return fos;
	}

	/**
	 * Builds one sale command: '*', a 24-character name, an 8-digit price, '2', a 9-digit
	 * quantity, the group and "00". Names longer than 24 are cut to 23 characters and then padded
	 * back to 24 with one space.
	 */
	protected String formatArticle(Articol articol, int index)
	{
		String artname = (articol.getDenumire().length() <= ARTICLE_NAME_LENGTH ? articol
				.getDenumire() : articol.getDenumire().substring(0,
				ARTICLE_NAME_LENGTH - 1));

		// pad the name with spaces to a fixed width
		artname += "                        ".substring(0,
				ARTICLE_NAME_LENGTH - artname.length() > 0 ? ARTICLE_NAME_LENGTH
						- artname.length()
						: 0);

		// limitele pt campuri
		if (articol.getPret().compareTo(BigDecimal.ZERO) < 0)
		{
			throw new RuntimeException("Pretul nu poate fi mai mic decat 0!");
		}
		if (articol.getPret().compareTo(new BigDecimal(MAX_PRICE)) > 0)
		{
			throw new RuntimeException("Pretul nu poate fi mai mare de "
					+ MAX_PRICE + "!");
		}
		// The scale is checked, not the value: 1.50 passes, while 1.500 fails although the two are
		// numerically equal.
		if (articol.getPret().scale() > PRICE_SCALE)
		{
			throw new RuntimeException(
					"Precizia pretului nu poate fi mai mare de " + PRICE_SCALE
							+ "!");
		}
		if (articol.getCantitate().compareTo(BigDecimal.ZERO) < 0)
		{
			throw new RuntimeException(
					"Cantitatea nu poate fi mai mica decat 0!");
		}
		if (articol.getCantitate().compareTo(new BigDecimal(MAX_QUANTITY)) > 0)
		{
			throw new RuntimeException("Cantitatea nu poate fi mai mare de "
					+ MAX_QUANTITY + "!");
		}
		if (articol.getCantitate().scale() > QUANTITY_SCALE)
		{
			throw new RuntimeException(
					"Precizia cantitatii nu poate fi mai mare de "
							+ QUANTITY_SCALE + "!");
		}
		// pretul unitar cu tva
		BigDecimal pctva;
		// With cuTva 'y' the price already includes tax; otherwise it is derived from the totals
		// as in validateTotals. The price checks above apply to getPret even in that case. The
		// result is stored on the article either way.
		if (articol.getCuTva() == 'y')
		{
			pctva = articol.getPret();
		}
		else
		{

			pctva = articol.getValoareTva()
					.add(articol.getValoare())
					.divide(articol.getCantitate(),
							new MathContext(100, RoundingMode.HALF_UP));
		}

		articol.setPret_cu_tva(pctva);

		BigDecimal pretCuTva = articol.getPret_cu_tva();

		// pretul in format cu 8 cifre, fara punct
		DecimalFormat cdf = new DecimalFormat("00000000");
		// 3.97 becomes 397 and prints as "00000397"; a derived price such as 3.9666… becomes
		// 396.66… and DecimalFormat rounds it to "00000397".
		String price = cdf.format(pretCuTva.movePointRight(PRICE_SCALE));

		cdf = new DecimalFormat("000000000");
		// A quantity of 1.5 becomes 1500 and prints as "000001500".
		String quantity = cdf.format(articol.getCantitate().movePointRight(
				QUANTITY_SCALE));

		Integer tvaGroup = -1;
		if (Common.isPlatitorTva())
		{
			tvaGroup = Common.getTaxGroupEcr(articol.getTva_id());
			tvaGroup = tvaGroup == null ? 1 : tvaGroup;
		}
		else
		{
			try
			{
				tvaGroup = Integer.parseInt(new Config()
						.getValue("neplatitori_id_ecr"));
			}
			catch (Exception e)
			{
				tvaGroup = 1;
			}
		}

		// Example: "Apa" at 3.97, quantity 2, group 1 gives "*Apa" + 21 spaces + "00000397" + "2"
		// + "000002000" + "1" + "00".
		String command = "*" + artname + price + "2" + quantity + tvaGroup
				+ "00\r\n";

		return command;
	}

	/**
	 * Formats a text line as P commands of at most 16 characters each; long
	 * lines are split into at most two commands.
	 * 
	 * @param line
	 *            String
	 * @return String
	 */
	protected String formatLine(String line)
	{
		try
		{
			// Lines up to 16 characters become one P command. Longer lines yield two commands, the
			// first 16 characters and up to 16 more, so anything past 32 characters is dropped.
			// For example, 20 characters give chunks 0–16 and 16–20, and 40 characters give 0–16
			// and 16–32.
			if (line.length() <= this.LINE_LENGTH)
				return "P" + line + "\r\n";
			// split long lines
			StringBuffer bigLine = new StringBuffer();
			int last = line.length() / this.LINE_LENGTH > 1 ? 1
					: line.length() / this.LINE_LENGTH;
			for (int i = 0; i <= last; i++)
			{
				int offset = i * LINE_LENGTH > line.length() ? line.length() : i * LINE_LENGTH;
				bigLine = bigLine.append(formatLine(line.substring(offset, 
						offset + this.LINE_LENGTH > line.length() ? line.length(): offset + this.LINE_LENGTH)));
			}

			return bigLine + "";
		}
		catch (Exception e)
		{
			// Any exception falls back to a single command with at most the first 16 characters.
			return "P" + line.substring(0, line.length() > this.LINE_LENGTH ? this.LINE_LENGTH : line.length()) + "\r\n";
		}
	}

}
