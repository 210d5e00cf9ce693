package norsatro.jasper;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

public class SBJasperPrintManager {
    public static boolean print(JasperPrint jasperPrint, int firstPageIndex, int lastPageIndex,
            boolean withPrintDialog, boolean fitPage, boolean overridePrintResolution, Integer[] customPrintResolution) throws JRException
     {		      
		      boolean printResult = false;
		      // the printer reads these settings from static fields
		      SBJRPrinterAWT.fitPage = fitPage;
		      SBJRPrinterAWT.overridePrintResolution = overridePrintResolution;
		      SBJRPrinterAWT.customPrintResolution = customPrintResolution;
		      
		      // Must run after the fields above are set, since printPages reads them.
		      printResult = SBJRPrinterAWT.printPages(jasperPrint, firstPageIndex, lastPageIndex, withPrintDialog);
		        
		      return printResult;
    }
}
