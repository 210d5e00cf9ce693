/*
 * Contract for looking up company data by fiscal code, optionally as of an issue date and from a
 * named service, and for querying printer names, name patterns and resolution.
 */
package norsatro.utils;

import java.util.ArrayList;
import java.util.Date;

public interface SBUtils {

	public static final String DATE_FIRME = "1";
	public static final String M_FINANTE = "2";
	
	public String getVersion();
	public SBDateFirma fetchClientByCif(String cif);
	public SBDateFirma fetchClientByCif(String cif, Date issueDate);
	public SBDateFirma fetchClientByCif(String cif, Date issueDate, String service);
	public ArrayList<String> getPrinterRegex();
	public ArrayList<String> getPrinterList();
	public Integer[] getPrinterResolution(String printerName);
}
