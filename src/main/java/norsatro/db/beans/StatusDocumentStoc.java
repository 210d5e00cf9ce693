/*
 * Status codes for stock documents, and the spaced-out labels printed for cancelled or suspended
 * ones.
 */
package norsatro.db.beans;

public class StatusDocumentStoc {
    public static final String STATUS_VALID = "v";
    public static final String STATUS_CANCELLED = "a";
    public static final String STATUS_SUSPENDED = "s";
    public static final String STATUS_NONE = "";

    public static final String CANCELLED_DOC_LABEL = "A N U L A T";
    public static final String CANCELLED_ITEM_LABEL = "A N U L A T A";
    public static final String SUSPENDED_DOC_LABEL = "S U S P E N D A T";
    public static final String SUSPENDED_ITEM_LABEL = "S U S P E N D A T A";

    /**
     * tipDoc true picks the document label and false picks the item label. Matching ignores case,
     * so "A" also counts as cancelled. Valid, empty, null and unknown codes all give an empty
     * string.
     */
    public static String getStatusLabel ( String status,boolean tipDoc)
    {
        if(STATUS_CANCELLED.equalsIgnoreCase (status)){
            return tipDoc ? CANCELLED_DOC_LABEL : CANCELLED_ITEM_LABEL;
        }else if(STATUS_SUSPENDED.equalsIgnoreCase (status)){
            return tipDoc ? SUSPENDED_DOC_LABEL : SUSPENDED_ITEM_LABEL;
        }else 
            return "";
    }
}
