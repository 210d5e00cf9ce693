/*
 * Holds one draft row of seven cells: running number, document type, client, date, user, address
 * and an empty cell. It keeps the draft object for getDocument.
 */
package norsatro.frames.reports.pm;

public class RecordDraft extends Record {

    String tipDocument = "";
    Object document;

    public RecordDraft(String nrcrt, String operatiune, String document,
            String tipDocument, String client, String dataOper, String utilizator, String adresa, int id, Object doc) {


        values = new Object[]{nrcrt,tipDocument, client , dataOper, utilizator,adresa,""};

        this.id = id;
        this.document = doc;
        this.tipDocument = tipDocument;
    }

    public Object getDocument() {
        return document;
    }

    public String getTipDocument() {
        return tipDocument;
    }


}
