/*
 * Prints a range of pages from a filled report, either through the library's own page printer or
 * through a custom job when pages must be fitted to the paper or printed at a set resolution. In
 * the custom path, Printer builds a PrinterJob and a Book of the requested page count. It paints
 * each page through the library's painter after shifting the page index by the first page and,
 * when fitting, scaling the graphics. The return value is false only when the user cancels the
 * print dialog.
 */
package norsatro.jasper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PrinterResolution;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.print.JRPrinterAWT;

public class SBJasperPrintManager {
    public static boolean print(JasperPrint jasperPrint, int firstPageIndex, int lastPageIndex,
            boolean withPrintDialog, boolean fitPage, boolean overridePrintResolution, Integer[] customPrintResolution) throws JRException
     {		      
		      // Without either setting the library's printer does the job as it is.
		      if (!fitPage && !(overridePrintResolution && customPrintResolution != null))
		    	  return JRPrinterAWT.printPages(jasperPrint, firstPageIndex, lastPageIndex, withPrintDialog);
		      // The range is inclusive: first 2 and last 4 give a Book of 3 pages. A resolution is
		      // passed only when the override flag is set, so a null array with fitPage still
		      // prints without one.
		      return new Printer(jasperPrint, firstPageIndex, fitPage).print(lastPageIndex - firstPageIndex + 1, withPrintDialog,
		    		  overridePrintResolution ? customPrintResolution : null);
    }

    /**
     * The library's page painter; with fitPage each page is scaled into the printable area of the
     * printer's default paper instead of being printed at the report's own page size.
     */
    private static class Printer extends JRPrinterAWT {
    	private final JasperPrint jasperPrint;
    	private final int firstPageIndex;
    	private final boolean fitPage;

    	Printer(JasperPrint jasperPrint, int firstPageIndex, boolean fitPage) throws JRException {
    		super(jasperPrint);
    		this.jasperPrint = jasperPrint;
    		this.firstPageIndex = firstPageIndex;
    		this.fitPage = fitPage;
    	}

    	/**
    	 * The job asks for pages from 0, and the painter maps each index back into the report.
    	 */
    	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    		if (fitPage) {
    			Graphics2D g = (Graphics2D) graphics;
    			g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
    			// Taking the smaller ratio keeps the aspect ratio. An imageable area of 468x648
    			// with a 595x842 report gives min(0.787, 0.770) = 0.770, so the height fills the
    			// area.
    			double scale = Math.min(pageFormat.getImageableWidth() / jasperPrint.getPageWidth(),
    					pageFormat.getImageableHeight() / jasperPrint.getPageHeight());
    			g.scale(scale, scale);
    		}
    		// Book index 0 becomes report page firstPageIndex, index 1 the next page, and so on.
    		return super.print(graphics, pageFormat, firstPageIndex + pageIndex);
    	}

    	/** Prints the pages with the resolution {width, height} in dpi when given; false when the dialog is cancelled. */
    	boolean print(int pages, boolean withPrintDialog, Integer[] resolution) throws JRException {
    		PrinterJob job = PrinterJob.getPrinterJob();
    		JRPrinterAWT.initPrinterJobFields(job);
    		job.setJobName("JasperReports - " + jasperPrint.getName());
    		// A report wider than it is tall prints in landscape.
    		boolean landscape = jasperPrint.getPageWidth() > jasperPrint.getPageHeight();
    		PageFormat pageFormat = job.defaultPage();
    		pageFormat.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
    		if (!fitPage) {
    			Paper paper = pageFormat.getPaper();
    			// Paper sizes are in portrait terms and the orientation rotates them, so for
    			// landscape the sides are swapped: an 842x595 report gets 595x842 paper.
    			double width = landscape ? jasperPrint.getPageHeight() : jasperPrint.getPageWidth();
    			double height = landscape ? jasperPrint.getPageWidth() : jasperPrint.getPageHeight();
    			paper.setSize(width, height);
    			// The whole sheet is imageable with no margins, so the page is drawn at its own
    			// size from the corner.
    			paper.setImageableArea(0, 0, width, height);
    			pageFormat.setPaper(paper);
    		}
    		Book book = new Book();
    		// Every page uses this painter and the same format.
    		book.append(this, pageFormat, pages);
    		job.setPageable(book);
    		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
    		if (resolution != null)
    			attributes.add(new PrinterResolution(resolution[0], resolution[1], PrinterResolution.DPI));
    		try {
    			// The dialog gets the same attribute set that the print call then uses, so a
    			// resolution given here applies whether or not the dialog is shown.
    			if (withPrintDialog && !job.printDialog(attributes))
    				return false;
    			job.print(attributes);
    		} catch (PrinterException e) {
    			throw new JRException("Error printing report.", e);
    		}
    		return true;
    	}
    }
}
