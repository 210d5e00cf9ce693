package norsatro.utils;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Supplies print attributes prepared by the external print utilities jar.
 */
public interface SBPrintUtils {

	/**
	 * Get a <code>PrinterRequestAttributeSet</code> object based on the attributes already set in the Smart Bill Print Utils jar.
	 * @return a <code>PrintRequestAttributeSet</code> built based on the attributes set in SBPrintUtils jar.
	 */
	public PrintRequestAttributeSet getNativePrintAttributeSet();

}
