/*
 * Holds one journal row of eight cells, the last an empty placeholder, and keeps the
 * OperatiuneJurnal and document object behind it for getOperatiune and getDocument.
 */
package norsatro.frames.reports.pm;

import norsatro.db.beans.OperatiuneJurnal;

public class RecordJurnal extends Record{

	OperatiuneJurnal operatiune;
	Object document;
	
	public RecordJurnal(String nrcrt, String operatiune, String document, String tipDocument, String dataOper, String utilizator, String adresa, int id, OperatiuneJurnal oper, Object doc){
		
		
		
		this.values = new Object[]{nrcrt, operatiune, document, tipDocument, dataOper, utilizator,adresa,""};
		this.id = id;
		this.operatiune = oper;
		this.document = doc;
	}



	public OperatiuneJurnal getOperatiune() {
		return operatiune;
	}



	public Object getDocument() {
		return document;
	}

	
	
        
}
