/*
 * Builds template file paths for each kind of document by joining a shared folder prefix, a base
 * name fixed per instance and suffixes chosen by layout number and flags. The private constructor
 * means the only instances are the public constants, and several constants are aliases of one
 * object. Callers pick a constant and then the getter for the part they need: the main body, a
 * two-up variant, a title, a bottom part or a print-only variant. Layout 3 is the one case where
 * most getters add the layout number to the name.
 */
package norsatro.jasper;

import java.io.Serializable;

public class FType implements Serializable {
	private String templateName;
	private String description;
	
	/**
	 * Prefix shared by every instance and prepended with no separator added, so names land
	 * directly inside this folder; it is also the only path part the title getters use.
	 */
	private static String templateDir = "./template/";
	
	/**
	 * Stores the first argument as the description and the second as the base name that every
	 * getter appends to the folder.
	 */
	private FType(String anID, String aTemplate) {
		this.description = anID;
		this.templateName = aTemplate; 
	}
	
	/**
	 * With NORMAL ("fn"), layout 3 and flag false gives "./template/fn3"; flag true, or any other
	 * layout, gives "./template/fn".
	 */
	public String getTemplate(int layout_id, boolean flag) {
		if (layout_id==3) {
			if (flag) 
				return templateDir + templateName;
			else
				return templateDir + templateName + layout_id;
		} else {
			return templateDir + templateName;
		}
	}
	
	/**
	 * "_2" goes before the base name here, so NORMAL at layout 1 gives "./template/_2fn", while
	 * layout 3 gives "./template/fn3" without the prefix.
	 */
	public String getDoubleTemplate(int layout_id) {
		if (layout_id==3) {
			return templateDir + templateName + layout_id;
		} else {
			return templateDir + "_2" + templateName;
		}
	}
	
	/**
	 * With CHITANTA ("chit"), layout 3 and flag false gives "./template/_2chitc3"; otherwise
	 * "./template/_2chitc".
	 */
	public String getDoubleTemplateReceipt(int layout_id, boolean flag) {
		if (layout_id==3) {
			if (flag)
				return templateDir + "_2" + templateName + "c";
			else
				return templateDir + "_2" + templateName + "c" + layout_id;
		} else {
			return templateDir + "_2" + templateName + "c";
		}
	}

	/**
	 * The base name is not used, so every constant gives the same title path, for example
	 * "./template/fnt2" for layout 2.
	 */
	public String getTitleTemplate(int layout_id) {
		return templateDir + "fnt" + layout_id;
	}
	
	public String getTitleDoubleTemplateReceipt(int layout_id) {
		return templateDir + "fnt" + layout_id + "c";
	}


	/**
	 * With NORMAL at layout 1, this gives "./template/fnb1", and the totals variant below gives
	 * "./template/fnb1t".
	 */
	public String getBottomTemplate(int layout_id) {
		return templateDir + templateName + "b" + layout_id;
	}
	
	public String getBottomTemplateTotals(int layout_id) {
		return templateDir + templateName + "b" + layout_id + "t";
	}
	
	public String getBottomDoubleTemplateReceipt(int layout_id) {
		return templateDir + templateName + "bc" + layout_id;
	}

	public String getBottomDoubleTemplateReceiptTotals(int layout_id) {
		return templateDir + templateName + "bc" + layout_id + "t";
	}
	
	/**
	 * Layout 3 gives "./template/fn3_2f" for NORMAL; every other layout gives the plain main-body
	 * path.
	 */
	public String getTemplateForPrint(int layout_id, int tip) {
		if (layout_id==3) {
			return templateDir + templateName + layout_id + "_2f";
		} else {
			return templateDir + templateName;
		}
	}
	
	public static final FType NORMAL = new FType("Normala", "fn");
	public static final FType DIFFERENT_VAT = new FType("Normala cu cote diferite", "fncdif");
	public static final FType NO_VAT = new FType("Normala fara TVA", "fnftva");
	public static final FType CHITANTA = new FType("Chitanta", "chit");
	public static final FType CHITANTA_DOUBLE = new FType("Chitanta", "chit2");
	public static final FType CHITANTA_PRINT_2 = new FType("Chitanta", "_3c");
	public static final FType CHITANTA_PRINT_6 = new FType("Chitanta", "_1c");
	public static final FType CHITANTA_PRINT_4 = new FType("Chitanta", "_1ca5");
	public static final FType NORMAL_WITH_RECEIPT = new FType("Normala cu chitanta", "chitfn");
	public static final FType NORMAL_DIFFERENT_VAT_WITH_RECEIPT = new FType("Normala cu cote diferite si chitanta", "chitfncdif");
	public static final FType NORMAL_NO_VAT_WITH_RECEIPT = new FType("Normala fara TVA cu chitanta", "chitfnftva");
	public static final FType PAGE = new FType("2 facturi pe o foaie", "_2f");
	public static final FType TWO_INVOICES_PER_PAGE_TWO_RECEIPTS = new FType("2 facturi pe o foaie cu 2 chitante", "_2fc");
	public static final FType TRIPLE = new FType("3 facturi pe o foaie ", "_3f");
	public static final FType A5 = new FType("1 factura pe A5", "fna5");
	public static final FType STOCK_DOCUMENT = new FType("un document stoc ", "_ds");
	public static final FType STOCK_DOCUMENT_LIST = new FType("un document stoc ", "_dsl");
	// the landscape page: the previews of the documents printed on it open wider
	public static final FType WIDE = STOCK_DOCUMENT_LIST;
	/**
	 * These aliases are the very same object as STOCK_DOCUMENT_LIST, so == cannot tell them apart
	 * and they resolve the same files.
	 */
	public static final FType DOCUMENT_PRINCIPAL = WIDE;
	public static final FType INVENTAR_MAIN = WIDE;
	public static final FType INVENTAR_FIELD_MAIN = STOCK_DOCUMENT;
	public static final FType DOUBLE_STOC = new FType("doua documente stoc ", "_2ds");
	public static final FType TRANSFER_VOUCHER = new FType("bon transfer ", "bt");	
	public static final FType CONSUMPTION_VOUCHER = new FType("bon consum", "bc");
	public static final FType NIR = new FType("NIR", "nir");
	public static final FType NIRMAG = new FType("NIRMAG", "nirmag");
	public static final FType NIRMAG_NO_VAT = new FType("NIRMAG_FTVA", "nirmag_ftva");
	public static final FType NIR_STOCK = new FType("NIR", "nirmag_s");
	public static final FType NIR_STOCK_NO_VAT = new FType("NIR", "nirmag_s_ftva");

	public static final FType MODIFICARE_PRET = new FType("modificare de pret", "modiPret");
	public static final FType INVENTAR = new FType("inventar", "inventar");
	public static final FType INVENTAR_FIELD = new FType("inventar", "inventarTeren");
	public static final FType PVPP = new FType("pvpp", "pvpp");
	
	/**
	 * For templates not tied to a constant: "x" becomes "./template/x".
	 */
	public static String templateFile(String name) {
		return templateDir + name;
	}
}
