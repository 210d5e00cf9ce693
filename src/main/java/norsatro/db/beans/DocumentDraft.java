/*
 * Stores unfinished documents as key/value rows and rebuilds them later. A header goes in
 * document_Draft under one id, and each item's fields go in document_Draft_row, pointing back
 * through DD_Key. saveDraft and saveDraftBatched write the header first, then the items, inside
 * one client transaction. The load methods read the header with loadHeader, then pass the bean's
 * draftId to loadRows. The remaining static helpers cover deletion with confirmation, typed reads
 * from the loaded maps, and the messages and dialogs used around saving.
 */
package norsatro.db.beans;

import java.awt.Component;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDialog;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.frames.JDialogError;
import norsatro.frames.JDialogSalveazaDraft;

/** Contine draft-ul obtinut din tabela document_Draft(varianta1-header)sau document_Draft_row(varianta2-linie) */
public class DocumentDraft {
	    		
	/**
	 * Display names for each document type. getDocumentTypeName and getDocumentTypeNamePlural
	 * return them, and buildCloseWarning and showSaveResult compare their numeDoc/doc argument
	 * against them with equals.
	 */
	public static final String facturaStorno ="Factura storno",factura="Factura",avans="Avans", avansul="Avansul",
			proforma="Proforma",aviz="Aviz", avizul = "Avizul", avizStorno = "Aviz storno",
			nir="NIR",nirStorno="NIR storno",bonFiscal = "Bon Fiscal", bonulFiscal = "Bonul Fiscal",
			inventar = "Inventar", inventarul = "Inventarul";
	
	/**
	 * Replaced by every loadHeader call, so it only holds the header of the most recent load.
	 */
	HashMap draftHeader = new HashMap();
	/**
	 * Replaced by every loadRows call; each map holds one item's key/value pairs.
	 */
	ArrayList<HashMap> draftRows = new ArrayList<HashMap>();

	/** Salveaza draftul in baza de date,si returneaza id-ul draftului salvat */
	public static int saveDraft(HashMap headerFooter,ArrayList<HashMap> pozitiile){
		
		int lastId=0;	
		// When drafts are inactive, nothing touches the database.
		if(!Common.isDraftActiv()){
			return -1;
		}
		
		try{
			// An empty item list skips the transaction, so lastId stays 0.
			if(!pozitiile.isEmpty()){
				DBAccess.beginClientTransaction();
				
				// The new id is MAX(id)+1, or 1 for an empty table. For example, a max of 41 gives
				// 42. The value is read inside the same client transaction as the inserts.
				ResultSet rs = DBAccess.queryRows("SELECT MAX(id) as max_id FROM DOCUMENT_DRAFT ");
				if(rs.next() && rs.getInt(1)>0){
					lastId = rs.getInt(1)+1;
				}else{
					lastId = 1;
				}
				rs.close();

				
				String dataDraft = Common.isoDateTimeFormat.format(Common.getServerDate()); 
				// The date, user and lock value are written before the caller's keys, so a caller
				// key with the same name adds a second row under this id.
				DBAccess.fetchUidWithParams("INSERT INTO document_Draft (id, key,value) VALUES (?,?,?)", new Object []{lastId,"data_draft",dataDraft});
				DBAccess.fetchUidWithParams("INSERT INTO document_Draft (id, key,value) VALUES (?,?,?)", new Object []{lastId,"utilizator",Common.getLoggedUser().getUserName()});
				DBAccess.fetchUidWithParams("INSERT INTO document_Draft (id, key,value) VALUES (?,?,?)", new Object []{lastId,"ip",DBAccess.getCurrentLock(DBAccess.getFirmakey())});
				
				
				Iterator i = headerFooter.keySet().iterator();
				while (i.hasNext()) {
					String query="INSERT INTO DOCUMENT_DRAFT(id,key, value) VALUES(?,?,?)";
					String key = i.next().toString();	
					// Null values are skipped, so on reload such a key is absent rather than null.
					if(headerFooter.get(key)!=null){
						DBAccess.fetchUidWithParams(query, new Object[]{lastId,key ,headerFooter.get(key)});
					}	
				}				
				
				int lastddrowid; 
				
				// Row ids start one past the current maximum of DOCUMENT_DRAFT_ROW and are shared
				// by all fields of one item.
				rs =DBAccess.queryRows("SELECT MAX(id) as max_id FROM DOCUMENT_DRAFT_ROW ");
				if(rs.next() && rs.getInt(1)>0){
					lastddrowid = rs.getInt(1)+1;
				}else{
					lastddrowid=1;
				}
				rs.close();
				
				int i2=0;				
				for(HashMap maparticol : pozitiile){
					// The offset added grows each time (0, 1, 2, ...). Starting from 10, the items
					// get ids 10, 11, 13 and 16. Ids stay distinct and increasing, which is all
					// loadRows needs to split items, since it only watches for a change of id.
					lastddrowid+=i2;
					i=maparticol.keySet().iterator();
					while(i.hasNext()){
						String query="INSERT INTO DOCUMENT_DRAFT_ROW (id, DD_Key, key, value) VALUES (?,?,?,?) ";
						String key = i.next().toString();
						if(maparticol.get(key)!=null){
							DBAccess.fetchUidWithParams(query,new Object[]{lastddrowid,lastId,key,maparticol.get(key)});
						}					
					}
					i2++;
				}							
				DBAccess.commitClientTransaction();
			}
		}catch(Exception e){
			// Any failed insert undoes the whole draft, so no header is left without rows.
			DBAccess.rollbackClientTransaction();
			lastId = 0;
			e.printStackTrace();
		}catch(Throwable t){
			
		}finally{
			// As in saveDraftBatched, the finally block swallows any throwable; after a rollback
			// it returns 0.
			return lastId;
		}
	}	
	

	/** Salveaza draftul, cu liniile fiecarui articol trimise pe rand */
	public static int saveDraftBatched(HashMap headerFooter,ArrayList<HashMap> pozitiile){
		
		// Same flow as saveDraft. Here DD_Key is bound as the text of lastId, and each value is
		// converted with toString before binding.
		int lastId=0;	
		if(!Common.isDraftActiv()){
			// A return of -1 means drafts are disabled; 0 means an empty item list or a failure,
			// so callers cannot tell an empty list apart from an error.
			return -1;
		}
		
		try{
			if(!pozitiile.isEmpty()){
				DBAccess.beginClientTransaction();
				
				// MAX(id)+1 numbering, or 1 when the table is empty.
				ResultSet rs = DBAccess.queryRows("SELECT MAX(id) as max_id FROM DOCUMENT_DRAFT ");
				if(rs.next() && rs.getInt(1)>0){
					lastId = rs.getInt(1)+1;
				}else{
					lastId = 1;
				}
				rs.close();

				
				String dataDraft = Common.isoDateTimeFormat.format(Common.getServerDate());
				DBAccess.fetchUidWithParams("INSERT INTO document_Draft (id, key,value) VALUES (?,?,?)", new Object []{lastId,"data_draft",dataDraft});
				DBAccess.fetchUidWithParams("INSERT INTO document_Draft (id, key,value) VALUES (?,?,?)", new Object []{lastId,"utilizator",Common.getLoggedUser().getUserName()});
				DBAccess.fetchUidWithParams("INSERT INTO document_Draft (id, key,value) VALUES (?,?,?)", new Object []{lastId,"ip",DBAccess.getCurrentLock(DBAccess.getFirmakey())});
				
				
				Iterator i = headerFooter.keySet().iterator();
				while (i.hasNext()) {
					String query="INSERT INTO DOCUMENT_DRAFT(id,key, value) VALUES(?,?,?)";
					String key = i.next().toString();	
					if(headerFooter.get(key)!=null){
						DBAccess.fetchUidWithParams(query, new Object[]{lastId,key,headerFooter.get(key)});
					}	
				}				
				
				int lastddrowid; 
				
				rs =DBAccess.queryRows("SELECT MAX(id) as max_id FROM DOCUMENT_DRAFT_ROW ");
				if(rs.next() && rs.getInt(1)>0){
					lastddrowid = rs.getInt(1)+1;
				}else{
					lastddrowid=1;
				}
				rs.close();
				
				int i2=0;				
				for(HashMap maparticol : pozitiile){
					lastddrowid+=i2;
					i=maparticol.keySet().iterator();
					// The statement text is built once per item instead of once per field.
					String query="INSERT INTO DOCUMENT_DRAFT_ROW (id, DD_Key, key, value) VALUES (?,?,?,?) ";
					while(i.hasNext()){			
						String key = i.next().toString();
						if(maparticol.get(key)!=null){
							// toString is called on each value, so the stored text depends on each
							// value type's toString output.
							DBAccess.fetchUidWithParams(query,new Object[]{lastddrowid,String.valueOf(lastId),key,maparticol.get(key).toString()});
						}					
					}
					i2++;
				}							
				DBAccess.commitClientTransaction();
			}
		}catch(Exception e){
			DBAccess.rollbackClientTransaction();
			lastId = 0;
			e.printStackTrace();
		}catch(Throwable t){
			
		}finally{
			// Returning from finally discards any Throwable, so this method never throws; when the
			// transaction was rolled back, 0 is returned.
			return lastId;
		}
	}	

	/**
	 * loadHeader fills the bean first; loadRows then uses the draftId that fillFromDraft sets from
	 * the header, so the order of these two calls matters.
	 */
	public Proforma loadProforma(int idFac){ 
		Proforma prof  = new Proforma();
		prof.fillFromDraft(loadHeader(idFac));
		prof.fillRowsFromDraft(loadRows(prof.draftId));		
		return prof; 
	}
	

	/**
	 * Header first, then rows keyed by the NIR's draftId.
	 */
	public NIR loadNir(int idNir){ 
		NIR nir = new NIR();
		nir.fillFromDraft(loadHeader(idNir));
		nir.fillRowsFromDraft(loadRows(nir.draftId));		
		return nir; 
	}
	
	/**
	 * Uses loadFromDraft for the header, unlike the other loaders.
	 */
	public Inventar loadInventar(int idInv){
		Inventar inv = new Inventar();
		inv.loadFromDraft(loadHeader(idInv));
		inv.fillRowsFromDraft(loadRows(inv.draftId));
		
		return inv;
	}

	@Deprecated
	public NIR loadNirOld(int idNir){ 
		NIR nir = new NIR();
		nir.fillFromDraft(loadHeader(idNir));
		nir.fillRowsFromDraft(loadRows(nir.draftId));		
		return nir; 
	}

	/**
	 * Always returns null.
	 */
	@Deprecated
	public BonConsum loadBonConsum(int idBon){ 
		return null;
	}
	@Deprecated
	public BonECR loadBonEcr(int idBon){ 
		return new BonECR(); 
	}

	@Deprecated
	public BonTransfer loadBonTransfer(int idBon){ 
		return null; 
	}

	
	/**
	 * Factura uses fromDraft for the header; the rows are then loaded by its draftId.
	 */
	public Factura loadFactura(int idFac){ 
		Factura fact  = new Factura();
		fact.fromDraft(loadHeader(idFac));
		fact.fillRowsFromDraft(loadRows(fact.draftId));			
		return fact;
	}
	
	@Deprecated
	public Factura loadFacturaOld(int idFac){ 
		Factura fact  = new Factura();
		fact.fromDraft(loadHeader(idFac));
		fact.fillRowsFromDraft(loadRows(fact.draftId));			
		return fact;
	}	

	public Aviz loadAviz(int idFac){ 
		Aviz aviz  = new Aviz();
		aviz.fillFromDraft(loadHeader(idFac));
		aviz.fillRowsFromDraft(loadRows(aviz.draftId));		
		return aviz;
	}
	
	/**
	 * Puts the requested id under "id" before the stored pairs are read. All stored values come
	 * back as strings. On an SQLException, an error dialog is shown and a partly filled map is
	 * returned.
	 */
	private HashMap loadHeader(int idFac){
		draftHeader= new HashMap();
		String query="SELECT id, key, value FROM DOCUMENT_DRAFT WHERE id IN (SELECT id FROM DOCUMENT_DRAFT WHERE id=? )";
		try{
			ResultSet rs = DBAccess.queryRowsWithParams(query,new Object[]{idFac});
			draftHeader.put("id",idFac);
			while(rs.next()){
				draftHeader.put(rs.getString("key"),rs.getString("value"));   
			}	
			rs.close();
		}catch(SQLException e){
			e.printStackTrace();
			new JDialogError(null,e).setVisible(true);
		}
		return draftHeader;			
	}
	
	/**
	 * Groups the rows, ordered by id, into one map per item: a new map starts whenever the id
	 * changes. For ids 5,5,7 this gives two maps. With no rows, the list is empty.
	 */
	private ArrayList<HashMap> loadRows(int id_doc){		
		draftRows = new ArrayList<HashMap>();		
		int idArt=0;
		try{
			String query="SELECT id, key, value FROM DOCUMENT_DRAFT_ROW WHERE DD_key IN (?) ORDER BY id";
			ResultSet rs = DBAccess.queryRowsWithParams(query,new Object[]{id_doc});
			HashMap art =new HashMap();
			if(rs.next()){
				idArt= rs.getInt("id");
				// Steps back so the loop below reads the first row again; this needs a scrollable
				// ResultSet.
				rs.previous();
				while(rs.next()){
					if(idArt!=rs.getInt("id")){
						draftRows.add(art);
						art = new HashMap();
					}
					art.put(rs.getString("key"),rs.getString("value"));   
					idArt=rs.getInt("id");
				}
				// The last item has no following id change, so it is added after the loop.
				draftRows.add(art);
			}
			rs.close();
		}catch(SQLException e){
			e.printStackTrace();
			new JDialogError(null,e).setVisible(true);
		}
		return draftRows;
	}
	
	/**
	 * Deletes the rows before the header, in one transaction, without asking for confirmation or
	 * checking whether drafts are active.
	 */
	public static void deleteDraft(int id){
		try {
			DBAccess.beginClientTransaction();
			Object[] o = {id};
			DBAccess.fetchUidWithParams("DELETE FROM document_Draft_Row WHERE DD_Key IN (SELECT id FROM document_Draft WHERE id =?);",o);
			DBAccess.fetchUidWithParams("DELETE FROM document_Draft WHERE id =?;",o);		
			DBAccess.commitClientTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			DBAccess.rollbackClientTransaction();
		}
	}
	
	/**
	 * Unlike deleteDraft, this checks that drafts are active and asks confirmDraftDeletion without
	 * a message. If the check returns false, the draft is kept.
	 */
	public void removeDraft(int id){
		if(!Common.isDraftActiv()){
			return;
		}
		if(confirmDraftDeletion(id,false)){
			try {			
				DBAccess.beginClientTransaction();
				Object[] o = {id};
				DBAccess.fetchUidWithParams("DELETE FROM document_Draft_Row WHERE DD_Key IN (SELECT id FROM document_Draft WHERE id =?);",o);
				DBAccess.fetchUidWithParams("DELETE FROM document_Draft WHERE id =?;",o);		
				DBAccess.commitClientTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				DBAccess.rollbackClientTransaction();
			}
		}
	}
	
	/**
	 * Returns Common.enabled unchanged when that is false or when the query returns nothing.
	 * Otherwise, the result is true when the number of distinct item ids is at most
	 * Common.backupDays. With mesaj set, a question is shown: over the limit, only a reply of 0
	 * allows deletion; within the limit, a reply of 1 refuses it.
	 */
	public static boolean confirmDraftDeletion(int idDraft,boolean mesaj){
		boolean raspuns = Common.enabled;
		if(raspuns){
			try{			
				String query="SELECT  COUNT (DISTINCT id) AS cantArticoli FROM document_draft_row WHERE dd_key = ?";
				ResultSet rs = DBAccess.queryRowsWithParams(query,new Object[]{idDraft});			
	
				if(rs.next()){
					int canArt = rs.getInt("cantArticoli");
					raspuns=Common.backupDays >= canArt;
					
					if(mesaj){
						if(!raspuns){ 
							if(Messages.askYesNo(Common.getMainFrame(), "Ciorna pe care doriti sa o stergeti are "+canArt+ " de produse, sigur doriti sa continuati stergerea?\n","ATENTIE!: Stergere Ciorna")==0){
								raspuns=true;
							}else{
								raspuns=false;
							}
						}
						else{
							if(Messages.askYesNo(Common.getMainFrame(), "Sunteti sigur ca doriti sa stergeti acest document(ciorna)?", "Stergere Ciorna") == 1){
								raspuns=false;
							}
						}
					}
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
				DBAccess.rollbackClientTransaction();
			}
		}
		
		return raspuns;
	}
	
	/** Daca id_Doc este -1,stergem toate ciornele */
	public static boolean deleteDraftById(int id_doc){
		try {
			if(id_doc == -1){
				DBAccess.beginClientTransaction();
				DBAccess.fetchUid("DELETE FROM document_Draft");
				DBAccess.fetchUid("DELETE FROM document_draft_row;");
				DBAccess.commitClientTransaction();
				return true;
			}else{
				if(!confirmDraftDeletion(id_doc,true)){
					return false;
				}				
				DBAccess.beginClientTransaction();
				Object[] o={id_doc};
				DBAccess.fetchUidWithParams("DELETE FROM document_Draft_Row WHERE DD_Key IN (SELECT id FROM document_Draft WHERE id =?);",o);
				DBAccess.fetchUidWithParams("DELETE FROM document_Draft WHERE id =?;",o);
				DBAccess.commitClientTransaction();
				return true;
			}
		} catch (SQLException e) {
			
			e.printStackTrace();
			DBAccess.rollbackClientTransaction();
			return false;
		}
	}



	/**
	 * Matches any header row whose value equals tip_doc and removes only the draft with the
	 * highest such id.
	 */
	@Deprecated
	public void deleteDraftsByType(String tip_doc){
		if(Common.enabled){
			try {
				DBAccess.beginClientTransaction();
				Object[] o={tip_doc};
				DBAccess.fetchUidWithParams("DELETE FROM document_Draft_Row WHERE DD_Key IN (SELECT max(id) FROM document_Draft WHERE value=?);",o);
				DBAccess.fetchUidWithParams("DELETE FROM document_Draft WHERE id IN (SELECT max(id) FROM document_Draft WHERE value=?);",o);
				DBAccess.commitClientTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				DBAccess.rollbackClientTransaction();
			}
		}
	}

	/**returneaza String din HashMap*/
	public static String getString(HashMap m,String key){
		if(m.containsKey(key))
			return m.get(key).toString();
		return "";
	}
	/**returneaza char din HashMap*/
	public static char getChar(HashMap m,String key){
		// Takes the first character; an empty string throws StringIndexOutOfBoundsException.
		if(m.containsKey(key))
			return m.get(key).toString().charAt(0);
		return ' ';
	}
	/**returneaza int din HashMap*/
	public static int getInt(HashMap m,String key){
		// A missing key gives 0, and text that is not an integer throws NumberFormatException.
		if(m.containsKey(key))
			return Integer.parseInt(m.get(key).toString());
		return 0;
	}
	/** returneaza -1 daca nu exista cheia */
	public static int getIntOrNegative(HashMap m,String key){
		if(m.containsKey(key))
			return Integer.parseInt(m.get(key).toString());
		return -1;
	}

	/** returneaza BigDecimal din HashMap */
	public static BigDecimal getBigDecimal(HashMap m,String key){
		// Both a missing key and an empty string give zero.
		if(m.containsKey(key) && !m.get(key).toString().equals(""))
			return new BigDecimal(m.get(key).toString());
		return new BigDecimal(0);
	}
	/** Returneaza Double din HashMap */
	public static Double getDouble(HashMap m,String key){
		if(m.containsKey(key) && !m.get(key).toString().equals(""))
			return new Double(m.get(key).toString());
		return new Double(0);
	}
	
	/** returneaza boolean din HashMap */
	public static boolean getBoolean(HashMap m,String key){
		// Only "1" and "true" count as true; "TRUE" or "yes" give false.
		if(m.containsKey(key)){
			String data = m.get(key).toString();
			if(data.equals("1") || data.equals("true")){
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Maps a one-letter type code to the audit text. Codes 'f' and 'n' share the same text, and
	 * 'y' is not matched, so it falls to the generic "din Ciorna ".
	 */
	public static String getEmitMessage(char tip){
		if(tip=='f'){
			return "Emitere factura din Ciorna ";
		}else if(tip=='n'){
			return "Emitere factura din Ciorna ";
		}else if(tip=='a'){
			return "Emitere factura avans din Ciorna ";
		}else if(tip=='s'){
			return "Emitere stornare factura din Ciorna ";
		}else if(tip=='p'){
			return "Emitere factura proforma din Ciorna ";
		}else if(tip=='z'){
			return "Emitere aviz din Ciorna ";
		}else if(tip=='L'){
			return "Emitere Nota de Intrare Receptie din Ciorna ";
		}else if(tip=='R'){
			return "Emitere Nota de Intrare Receptie Retur din Ciorna ";
		}else if(tip=='b'){
			return "Emitere Bon fara factura din Ciorna ";
		}else if(tip=='i'){
			return "Emitere Inventar din Ciorna ";
		}else{		
			return "din Ciorna ";
		}
	}
	
	/**
	 * Maps a type code to the constants above, and 'n' gives the same name as 'f'. For example,
	 * 'L' gives "NIR", and an unknown code gives "draft".
	 */
	public static String getDocumentTypeName(char tip){
		if(tip=='f'){
			return DocumentDraft.factura;
		}else if(tip=='n'){
			return DocumentDraft.factura;
		}else if(tip=='a'){
			return DocumentDraft.avans;
		}else if(tip=='s'){
			return DocumentDraft.facturaStorno;
		}else if(tip=='p'){
			return DocumentDraft.proforma;
		}else if(tip=='z'){
			return DocumentDraft.aviz;
		}else if(tip=='y'){
			return DocumentDraft.avizStorno;
		}else if(tip=='L'){
			return DocumentDraft.nir;
		}else if(tip=='R'){
			return DocumentDraft.nirStorno;
		}else if(tip=='b'){
			return DocumentDraft.bonFiscal;
		}else if(tip=='i'){
			return DocumentDraft.inventar;
		}else{		
			return "draft";
		}
	}

	/**
	 * Only 'b', 'i', 'a' and 'z' have their own form here; every other code falls back to
	 * getDocumentTypeName.
	 */
	public static String getDocumentTypeNamePlural(char c) {
		if(c == 'b')
			return DocumentDraft.bonulFiscal;
		if(c == 'i')
			return DocumentDraft.inventarul;
		if(c == 'a')
			return DocumentDraft.avansul;
		if(c == 'z')
			return DocumentDraft.avizul;
		return getDocumentTypeName(c);
	}

	/**
	 * The default text warns that the data will be lost. When show_fereastra_save_draft is "true",
	 * it is replaced by the save-as-draft hint, except for the two storno names or when bazaDe is
	 * set.
	 */
	public static String buildCloseWarning(String numeDoc, boolean bazaDe) {
		String mesajul = "Ati introdus deja produse pe "+numeDoc+". Daca inchideti fereastra datele \n"+
				"introduse nu vor fi salvate.\nSunteti sigur ca vreti sa inchideti fereastra?";
		Config cg = new Config();
		if(cg.getValue("show_fereastra_save_draft").equals("true")){
			if(!numeDoc.equals(DocumentDraft.nirStorno) && !numeDoc.equals(DocumentDraft.facturaStorno) && !bazaDe){
				mesajul = "Aveti deja produse introduse pe "+numeDoc+"!\n\n Pentru a nu pierde datele, puteti"+
						" salva documentul ca si Ciorna.\n"+
						" Acesta poate fi accesat ulterior in: Rapoarte -> Alte rapoarte -> Ciorne.";
			}
		}
		return mesajul;
	}

	/** Returneaza 1 daca fereastra de salvare a ciornei este dezactivata */
	public static int askSaveDraft(JDialog parent, String numeDoc, int id) {
		int raspuns = -1;
		JDialogSalveazaDraft recDraft = new JDialogSalveazaDraft(parent, true);
		recDraft.setTexts(buildCloseWarning(numeDoc,false));
		recDraft.setLocationRelativeTo(parent);
		Config cg = new Config();
		if(cg.getValue("show_fereastra_save_draft").equals("true")){
			recDraft.setVisible(true);
			raspuns = recDraft.getRaspuns();
			if(raspuns == 0 && Common.isDraftActiv()){
				deleteDraft(id);
			}
		}else raspuns = 1;
		return raspuns;
	}

	/** true- a fost salvat ca si ciorna,false - a aparut o problema si n-a putut fi salvat. */
	public static void showSaveResult(Component parent, boolean bine,String doc) {
		if(bine){
			if(doc.equals(DocumentDraft.factura) || doc.equals(DocumentDraft.facturaStorno)){
    			Messages.showSuccess(parent, 
    					doc+" a fost salvata ca si Ciorna.\n"+
    			"Aceasta poate fi accesata ulterior in: Rapoarte -> Alte rapoarte -> Ciorne","Felicitari");
    		}else if(doc.equals(DocumentDraft.proforma)){
    			Messages.showSuccess(parent, 
    					doc+" a fost salvata ca si Ciorna.\n"+
    			"Aceasta poate fi accesata ulterior in: Rapoarte -> Alte rapoarte -> Ciorne","Felicitari");
    		}
    		else {
    			Messages.showSuccess(parent, doc+" a fost salvat ca si Ciorna.\n"+
    			"Acesta poate fi accesat ulterior in: Rapoarte -> Alte rapoarte -> Ciorne","Felicitari");
    		}
		}else{		
			Messages.showError(parent, 
					"Din cauza unei erori Ciorna nu a putut fi salvata!\n Cel mai probabil datorita faptului ca nu continea niciun produs.","Eroare");
		}
	}

	/** Returneaza id-ul ultimului Draft salvat dupa tipul documentului,tip == "" insemna orice tip */
	public static int getLastDraftId(String tip_doc) {
		int idDraft=-1;String query="";
		Object[] o={tip_doc};
		if(tip_doc.equals("")){
			query="SELECT MAX(id) FROM document_draft";
		}else{
			query="SELECT MAX(id) FROM document_draft WHERE key='tip_document' AND value = ?";
		}
		try{
			try{
				ResultSet rs = DBAccess.queryRowsWithParams(query,o);			
				if(rs.next()){
					idDraft=rs.getInt(1);
				}
				rs.close();			
			}catch(SQLException e){
				e.printStackTrace();
				DBAccess.rollbackClientTransaction();
			}
		}catch(Throwable t){
			
		}
		return idDraft;
	}

	/** Numara cate ciorne sunt dupa anumit tip de document */
	public static int countDraftsByType(String tip_doc) {
		int cant =0; 

		try{
			try{
				Object[] o={tip_doc};
				ResultSet rs = DBAccess.queryRowsWithParams("SELECT COUNT(id) FROM document_draft WHERE key='tip_document' AND value = ?",o);			
				if(rs.next()){
					cant=rs.getInt(1);
				}
				rs.close();
			}catch(SQLException e){
				e.printStackTrace();
				DBAccess.rollbackClientTransaction();
			}
		}catch(Throwable t){
			
		}

		return cant;
	}
	
	/**
	 * Counts key/value rows rather than drafts, but any count above zero means at least one draft
	 * exists. A query error gives false.
	 */
	public static boolean hasDrafts() {
		int nr=0;
		try{
			ResultSet rs = DBAccess.queryRows("SELECT COUNT(id) FROM document_draft");			
			if(rs.next()){
				nr=rs.getInt(1);
			}
			rs.close();
		}catch(SQLException e){
			e.printStackTrace();
			DBAccess.rollbackClientTransaction();
		}
		
		if(nr>0){
			return true;
		}
		return false;
	}

}
