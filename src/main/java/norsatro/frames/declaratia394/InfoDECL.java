package norsatro.frames.declaratia394;

import java.util.Map;

/**
 * Header data of the 394 declaration: period and type, declarant, optional representative and the
 * company. JDialogDeclaratia394 fills these statics from its form and date_firma before Utils
 * builds the declaration from them.
 */
public class InfoDECL {

    /**
     * Static, so values from an earlier declaration stay in place until the dialog overwrites
     * them.
     */
    public static int month;
    public static int year;
    /** L (lunar), T (trimestrial), S (semestrial) or A (anual). */
    public static String declarationType = "";

    /** Family name ("Nume"), given name ("Prenume") and function of the declarant. */
    public static String declarantName = "";
    public static String declarantSurname = "";
    public static String declarantFunction = "";

    /**
     * Nothing in this class ties the representative fields to this flag; they keep their last
     * values either way.
     */
    public static boolean hasRepresentative;
    public static String representativeCif = "";
    public static String representativeName = "";
    public static String representativeAddress = "";
    public static String representativePhone = "";
    public static String representativeFax = "";
    public static String representativeEmail = "";

    /** The date_firma row (keys cif, denumire, judet, oras, adresa, telefon, fax, email). */
    public static Map<String, String> companyData;
    public static String companyCif = "";
    public static String companyName = "";
    public static String companyAddress = "";
    public static String companyPhone = "";
    public static String companyFax = "";
    public static String companyEmail = "";
}
