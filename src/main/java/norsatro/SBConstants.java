/*
 * Holds shared constants: relative paths from the working directory, service addresses, paging and
 * retry limits, shared date and number formats, and values computed once when the interface is
 * initialized. Main reads several of them through Common, for example to test the skip-instance
 * argument and to decide whether to run the registry steps. The only values worked out at run time
 * are the operating-system flag and the release date taken from its calendar; all others are fixed
 * literals.
 */
package norsatro;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public interface SBConstants {
    
    String copyrightYear="2014";
    String hashSecret="<HASH_SECRET>";
    int flagNone = 0;
    String splashImagePath="./images/splash/splash.png";
    String okArgument="ok";
    String suggestionsUrl="http://www.app-vendor.example/sugestii/";
    String websiteUrl="http://www.vendor-company.example";
    String licenceCheckUrl="http://app-vendor.example/gestiune/check_licence/";
    String resellerCodeCheckUrl="http://app-vendor.example/gestiune/check_reseller_code/";
    String siteUrl="http://www.app-vendor.example";
    String helpUrl="http://app-vendor.example/ajutor/";
    String localHelpPath="./ajutor/gestiune-stocuri.ro/ajutor/";
    String okArgumentAlt="ok";
    int rowLimit=2500;
    int pageSize=50;
    String imagesPath="./images/";
    String downloadedImagesPath="./images/downloaded/";
    int defaultStep=1;
    String templatePath="./template/";
    String receiptsPath="./bonuri/";
    String companiesPath="./firme/";
    String propertiesFilePath="./sb.properties";
    String logFilePath="./sb.log";
    String demoPath="./demo/";
    String barcodeImagePath="./images/other/coduri_bare1_simple.jpg";
    String spreadsheetTemplatePath="./template/sitmpl.xls";
    String helpFileName="SBHelp.hs";
    String helpTitle="Smart Bill Ajutor";
    String stornoKey="storno_articol_aviz";
    char yesChar='y';
        
    /**
     * These format objects are single shared instances, so a setting changed on one, like the
     * strict parsing Main turns on, applies to every user of it.
     */
    SimpleDateFormat isoDateFormat=new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat isoDateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
    SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateTimeFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm");
        
    /**
     * Always two decimals: 3.456 formats as "3.46" and 2 as "2.00".
     */
    DecimalFormat decimalFormat=new DecimalFormat("0.00");
		
    boolean showSplash=true;
    boolean checkUpdates=true;
		
    int maxRetries=4;
    int timeoutMillis=3500;
        
    String testCompanyMarker="_FIRMATEST_";
    String tempCompanyMarker="_FIRMATEMP_";
        
    String reportsPath="./reports/";
    String userReportsPath="./userdata/reports/";
    /**
     * True when the lower-cased os.name contains "mac" or "linux"; any other system, Windows
     * included, gives false, and Main then runs its Windows registry steps.
     */
    boolean isUnixLike = (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0 || System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0);
    
    /**
     * GregorianCalendar counts months from zero, hence the named month constant; releaseDateValue
     * is taken from this calendar once, at initialization.
     */
    GregorianCalendar releaseCalendar=new GregorianCalendar(2014, GregorianCalendar.MARCH, 6);        
    Date releaseDateValue=releaseCalendar.getTime();        
        
    Color SUSPENDED_COLOR=new Color(112, 112, 112);
}
