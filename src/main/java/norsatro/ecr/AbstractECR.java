/*
 * Holds the receipt data shared by cash-register writers: the article list, comment lines split
 * from one string, clientCif, payment type and a listener that is never null. Subclasses build the
 * register file through openOutput and deliver it through write, recording the delivered file in
 * toPrint. validateTotals checks that rounding unit prices to two decimals keeps the receipt total
 * equal to the invoice total.
 */
package norsatro.ecr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.StringTokenizer;

import norsatro.Common;
import norsatro.db.beans.Articol;

public abstract class AbstractECR
{

	public static final int MODE_1 = 0x1;
	public static final int MODE_2 = 0x2;
	public static final int MODE_3 = 0x3;
	public static final int MODE_4 = 0x4;
	public static final int MODE_5 = 0x5;

	public static long timeoutMs = 7000;

	public static final int STATUS_OK = 1;

	public static final int STATUS_ERROR = 2;

	String name;

	// list of articles
	final ArrayList<Articol> articles;

	ECRListener listener;

	// comment lines, one entry per line

	ArrayList<String> comments;

	String clientCif;

	boolean addArtNames = false;

	int logicalNumber = 1;

	File toPrint;

	int paymentType;

	public AbstractECR(ArrayList<Articol> list, String name,
			ECRListener listener, String comments, String clientCif,
			boolean addArtNames, int logicalNumber, int paymentType)
	{
		this.articles = list;
		this.name = name;
		// A no-op listener replaces null, so later code can call listener without checking.
		this.listener = (listener != null ? listener : new ECRListener()
		{
			@Override
			public void onEvent(ECREvent event)
			{
			}
		});

		this.comments = new ArrayList<String>();
		this.clientCif = clientCif;

		// StringTokenizer skips empty tokens, so blank lines in comments are dropped; a null
		// comments string throws NullPointerException here.
		StringTokenizer stk = new StringTokenizer(comments, "\n");
		while (stk.hasMoreTokens())
		{
			String token = stk.nextToken();
			this.comments.add(token);
		}
		this.addArtNames = addArtNames;
		this.logicalNumber = logicalNumber;
		this.paymentType = paymentType;

	}

	/**
	 * Applies only when Common.getPlatitorTva() is 'y', and skips articles whose getCuTva is 'y'.
	 * For each other article the unit price (valoare + valoareTva) / cantitate is stored with
	 * setPret_cu_tva, rounded to 2 decimals and multiplied back by the quantity. The check fails
	 * as soon as the running totals differ. Example: valoare 10.00, valoareTva 1.90, quantity 3
	 * gives 3.9666…, rounded to 3.97, times 3 is 11.91 against 11.90, so false. A zero quantity
	 * throws ArithmeticException.
	 */
	public boolean validateTotals()
	{
		if (Common.getPlatitorTva() != 'y')
			return true;
		BigDecimal totalFactura = BigDecimal.ZERO;
		BigDecimal totalBon = BigDecimal.ZERO;

		for (Articol articol : articles)
		{
			if (articol.getCuTva() == 'y')
			{
				// pretu include tva deci nu se aduna aici
				continue;
			}

			totalFactura = totalFactura
					.add(articol.getValoare().add(articol.getValoareTva()));

			BigDecimal pctva = articol.getValoareTva()
					.add(articol.getValoare())
					.divide(articol.getCantitate(),
							new MathContext(100, RoundingMode.HALF_UP));
			articol.setPret_cu_tva(pctva);
			BigDecimal pretCuTva = articol.getPret_cu_tva();

			pretCuTva = pretCuTva.setScale(2, RoundingMode.HALF_UP);

			totalBon = totalBon
					.add(pretCuTva.multiply(articol.getCantitate())).setScale(2, RoundingMode.HALF_UP);
			if (totalBon.compareTo(totalFactura) != 0)
				return false;
		}
		return true;

	}

	protected abstract FileOutputStream openOutput(File file)
			throws IOException;

	abstract public void write() throws IOException;

	public File getToPrint()
	{
		return toPrint;
	}
}
