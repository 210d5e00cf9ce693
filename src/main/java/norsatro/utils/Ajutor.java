/*
 * Maps help topics to page file names and opens them in the desktop's default browser. showHelp
 * builds either a local file URI under the scr help folder or an online address from
 * Common.siteUrl(), depending on Common.helpFileExists(), and openHelpIndex does the same against
 * the help root. cashRegisterHelpUri first turns a cash register model name into a page and then
 * delegates to showHelp. Each method catches every exception, prints its stack trace and returns
 * whatever URI was built, or null when building failed.
 */
package norsatro.utils;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URL;

import norsatro.Common;

public class Ajutor {
	/**
	 * Relative paths, resolved against the process working directory by getCanonicalPath in
	 * localHelpUri and openHelpIndex.
	 */
	public static final String localHelpScrDir = "./ajutor/scr/";
	public static final String localHelpDir = "./ajutor/";

	/** The online help, under the address of the program's web services (setting site_url). */
	public static final String onlineHelpScrDir = "ajutor/scr/help%2017/";
	/**
	 * Concatenated directly after Common.siteUrl(), with no separator inserted by this class.
	 */
	public static final String onlineHelpDir =  "ajutor/";
	
	/**
	 * Page names are appended unencoded to either base; the names here use only letters, digits,
	 * underscores, hyphens and dots, which the single-string URI constructor accepts as they
	 * stand.
	 */
	public static final String modifyDocumentsPage = "Modificare_documente.htm";
	public static final String invoiceDataPage = "Cum_aleg_datele_care_apar_pe_facturi.htm";
	public static final String addLanguagePage = "Cum_adaug_o_limba.htm"; 
	public static final String addVatRatePage = "Cum_adaug_o_cota_TVA.htm";
	public static final String addIbanPage = "Cum_adaug_conturi_IBAN.htm";
	public static final String defineSeriesPage = "Cum_definesc_o_serie.htm";
	public static final String generalSettingsPage = "Configurari_generale.htm";
	public static final String emailDocumentsPage = "Cum_trimit_documente_prin_e-mail_direct_din_program.htm";
	public static final String datecsCashRegisterPage = "Casa_de_marcat_Datecs.htm";
	/**
	 * The only PDF entry, chosen by cashRegisterHelpUri when pdf is true for its model.
	 */
	public static final String datecsCashRegisterPdf = "Casa_de_marcat_Datecs.pdf";
	public static final String eltradeCashRegisterPage = "Casa_de_marcat_Eltrade.htm"; 
	public static final String sapelCashRegisterPage = "Casa_de_marcat_Sapel.htm";
	public static final String activaCashRegisterPage = "Casa_de_marcat_Activa.htm"; 
	public static final String partnerCashRegisterPage = "Casa_de_marcat_Partner.htm";
	/**
	 * Fallback page for any model name that cashRegisterHelpUri does not recognise.
	 */
	public static final String connectCashRegisterPage = "Cum_conectez_programul_la_o_casa_de_marcat.htm";
	public static final String connectCashRegisterAltPage = "Cum_conectez_programul_la_o_casa_de_marcat.htm";
	public static final String addWarehousePage = "Cum_adaug_o_gestiune.htm"; 
	public static final String companyDataPage = "Date_generale_firma.htm";
	public static final String barcodeReaderPage = "Cum_utilizez_Smart_Bill_impreuna_cu_un_cititor_coduri_de_bare.htm";
	public static final String reverseChargePage = "Taxarea_inversa_si_produse_SDD_SFDD.htm";
	public static final String monthClosingPage = "Inchidere_luna.htm";
	public static final String usersPage= "Utilizatori.htm";
	public static final String indexPage ="index.htm";
	public static final String declaration394Page = "Declaratia_394.htm";
	public static final String draftsPage = "Ciorne.htm";
	public static final String stockEvolutionPage = "Evolutie_stoc.htm";
	public static final String dailyWarehouseReportPage = "Raport_gestiune_zilnic.htm";
	public static final String cashOperationsPage = "Operatiuni_casa.htm";
	public static final String inOutPage = "Intrari-Iesiri.htm";
	public static final String stockPricePage = "Stoc_Pret.htm";
	public static final String vatOnCollectionPage = "TVA_la_incasare_Date_noi_factura.htm";
	
	
	/**
	 * If localHelpUri or onlineHelpUri returns null, browse throws and the catch prints it, so the
	 * result is null. If only browsing fails, the built URI is still returned even though nothing
	 * opened.
	 */
	public static URI showHelp(String capitol) {
		URI helpUri = null; 
		
		try {
			helpUri = Common.helpFileExists() ? localHelpUri(capitol) : onlineHelpUri(capitol);
			Desktop.getDesktop().browse(helpUri);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
		return helpUri;
	}
	
	/**
	 * Joins the site URL, onlineHelpScrDir and the page into one string and parses it with the URI
	 * constructor; a syntax error is printed and null is returned.
	 */
	public static URI onlineHelpUri(String capitol) {
		URI helpUri = null;
		
		try {
			helpUri = new URI(Common.siteUrl() + onlineHelpScrDir + capitol);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
		return helpUri;
	}

	/**
	 * Appends the page to ./ajutor/scr/ and canonicalises the path, which removes the ./ segment,
	 * before converting it to a file URI. The file's existence is not checked here; an IOException
	 * from getCanonicalPath is printed and yields null.
	 */
	public static URI localHelpUri(String capitol) {
		URI helpUri = null;
		
		try {
			helpUri = new File((new File(localHelpScrDir + capitol)).getCanonicalPath()).toURI();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return helpUri;
	}
	
	/**
	 * Unlike showHelp, this resolves the page against the help root rather than the scr subfolder.
	 */
	public static URI openHelpIndex(String index) {
		URI helpUri = null; 
		
		try {
			if (Common.helpFileExists()) {
				helpUri = new File((new File(localHelpDir + index)).getCanonicalPath()).toURI();

			} else {
				// A malformed URL or URI throws before assignment, so helpUri stays null and
				// browse is never reached.
				helpUri = new URL(Common.siteUrl() + onlineHelpDir + index).toURI();
			}
			
			Desktop.getDesktop().browse(helpUri);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
		return helpUri;
	}
	
	/**
	 * Picks the page by exact, case-sensitive match on the model name; pdf matters only for the
	 * first model. Any other name, including a near match such as the last model without its
	 * trailing EJ, gets connectCashRegisterPage.
	 */
	public static URI cashRegisterHelpUri(String index, boolean pdf) {
		URI helpUri = null; 
		String url = "";
		
		try {
			if (index.equals("Datecs") && pdf) {
				url = Ajutor.datecsCashRegisterPdf;

			} else if (index.equals("Datecs")) {
				url = Ajutor.datecsCashRegisterPage;
				
			} else if (index.equals("Eltrade")) {
				url = Ajutor.eltradeCashRegisterPage;
				
			} else if (index.equals("Sapel")) {
				url = Ajutor.sapelCashRegisterPage;
				
			} else if (index.equals("Activa")) {
				url = Ajutor.activaCashRegisterPage;
				
			} else if (index.equals("Partner 500 EJ")) {
				url = Ajutor.partnerCashRegisterPage;
				
			} else {
				url = Ajutor.connectCashRegisterPage;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			// Going through showHelp means every cash register page, the PDF included, is looked
			// up in the scr help folder, locally or online.
			helpUri = showHelp(url);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
		return helpUri;
	}
}
