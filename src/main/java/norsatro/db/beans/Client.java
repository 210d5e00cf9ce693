/*
 * Maps rows of the clienti table to Client objects and back. save() looks for an existing row by a
 * normalized cif, or by denumire and adresa when cif is blank or "-". It then issues an INSERT or
 * an UPDATE and stores the resulting client_id on the object. The static finders widen step by
 * step: findClient skips rows with deleted 'y', findClientUnfiltered does not, and
 * findClientOrInvoice finally reads the facturi table. The other statics read the incasari table
 * to choose a tip_incasare or a serie for a client.
 */
package norsatro.db.beans;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

/**
 * Clasa ce cuprinde metode pentru lucrul cu clienti.
 */
public class Client extends SBBase{
	/**
	 * Set to -1 by the field-setting constructors and left at 0 by the no-arg one. It only becomes
	 * a real row id through save() or setClient_id.
	 */
	private int client_id;
	private int serie_id;
	/**
	 * The constructors raise values below 2 to 2; setPrecizie does not, but save() applies the
	 * same floor again when it writes the column.
	 */
	private int precizie;
	private String denumire;
	private String cif;
	private String reg_com;
	private String cod_client;
	private String adresa;
	private String localitate;
	private String judet;
	private String tara;
	private String banca;
	private String IBAN;
	private String cod_limba;
	private String moneda;
	private String email;
	/**
	 * Starts as "" rather than null, so getProvider returns a non-null value until setProvider is
	 * given null. save() never writes it.
	 */
	private String provider = "";
	private char tip_operatiune;
	
	/**
	 * Only reachable through its getter and setter; save() does not persist it.
	 */
	private int clientNou = 0;
	String pers_contact;
	String telefon;
	/**
	 * The char default '\0' means "not set": on INSERT, save() then writes
	 * Common.vatPayerFlag(cif) instead. The UPDATE branch never writes this column.
	 */
	private char platitor_TVA;
	/**
	 * Written only by the two INSERT statements, not by the UPDATE.
	 */
	private String codPostal ;
	//info extra despre clienti
	private String stareSocietate ;
	/**
	 * These four fields go to the database only on INSERT, and only when the
	 * save_extra_info_clienti setting is not the string "false".
	 */
	private String cifraAfaceriNeta ;
	private String tipActivitate ;
	/**
	 * Written unquoted as a plain integer, so an unset value is stored as 0.
	 */
	private int nrAngajati ;
	
	/**
	 * Leaves every String null, including cif, which save() dereferences; set cif before calling
	 * save().
	 */
	public Client() {
	}

	/**
	 * Light constructor used by findClient. banca, tara, moneda and the other fields not passed
	 * here stay null.
	 */
	public Client(String _denumire, String _adresa, String _localitate,
			String _judet, String _cif, int precizie, String reg_com) {
		setDenumire(_denumire);
		setAdresa(_adresa);
		setLocalitate(_localitate);
		setJudet(_judet);
		setCif(_cif);
		// Floor of 2 on precizie: 0 becomes 2, 4 stays 4.
		setPrecizie((precizie<2?2:precizie));
		setReg_com(reg_com);
		client_id = -1;
	}

	/**
	 * Full constructor used by findClientById, findClientUnfiltered and findClientOrInvoice. It
	 * carries email and the contact fields that the 16-argument version lacks.
	 */
	public Client(String _denumire, String _cif, String _reg_com,
			String _cod_client, String _adresa, String _localitate,
			String _judet, String _tara, String _banca, String _IBAN,
			String _cod_limba, String _moneda, int _serie_id,
			char _tip_operatiune, char _deleted, int precizie, String _email, String _pers_contact,
			String _telefon) {
		
		setDenumire(_denumire);
		setCif(_cif);
		setReg_com(_reg_com);
		setCod_client(_cod_client);
		setAdresa(_adresa);
		setLocalitate(_localitate);
		setJudet(_judet);
		setTara(_tara);
		setBanca(_banca);
		setIBAN(_IBAN);
		setCod_limba(_cod_limba);
		setMoneda(_moneda);
		setSerie_id(_serie_id);
		setTip_operatiune(_tip_operatiune);
		// Stores into the deleted field inherited from SBBase. save() ignores this value and
		// always writes 'n'.
		setDeleted(_deleted);
		setPrecizie((precizie<2?2:precizie));
		client_id = -1;
		setEmail(_email);
		setPers_contact(_pers_contact);
		setTelefon(_telefon);
}
	
	public Client(String _denumire, String _cif, String _reg_com,
			String _cod_client, String _adresa, String _localitate,
			String _judet, String _tara, String _banca, String _IBAN,
			String _cod_limba, String _moneda, int _serie_id,
			char _tip_operatiune, char _deleted, int precizie) {
		
		setDenumire(_denumire);
		setCif(_cif);
		setReg_com(_reg_com);
		setCod_client(_cod_client);
		setAdresa(_adresa);
		setLocalitate(_localitate);
		setJudet(_judet);
		setTara(_tara);
		setBanca(_banca);
		setIBAN(_IBAN);
		setCod_limba(_cod_limba);
		setMoneda(_moneda);
		setSerie_id(_serie_id);
		setTip_operatiune(_tip_operatiune);
		setDeleted(_deleted);
		setPrecizie((precizie<2?2:precizie));
		client_id = -1;
	}

	/**
	 * Requires a non-null cif. When the inherited skipSave flag is set, it returns at once and
	 * client_id keeps its previous value. The id already on the object is not used to pick the
	 * row; the lookup below decides.
	 */
	public void save() throws SQLException {
		if(skipSave) return;
		String temp_cif = new String(cif);
		// Every "ro" occurrence is removed, not only a prefix. For example, " RO 123 " becomes "
		// ro 123 ", then "  123 ", then "123" after trim; inner spaces survive.
		temp_cif = temp_cif.toLowerCase().replace("ro", "");
		temp_cif = temp_cif.trim();
		boolean client_existent = false;
		int id_client = 0;
		// When a cif is present, the match is against the stored cif with RO stripped, only among
		// rows with deleted 'n', taking the first hit. Otherwise the fallback LIKE on denumire and
		// adresa has no deleted filter, so a deleted row can be matched and is then revived by the
		// UPDATE.
		String SEARCH_CLIENT = (!temp_cif.trim().isEmpty() && !temp_cif.trim().equals("-") ) ? 
			"SELECT client_id FROM clienti WHERE trim(replace(upper(cif),'RO','')) LIKE "
			+Common.quoteSql(temp_cif)+" AND deleted = 'n' LIMIT 1"
			:"select client_id from clienti where denumire like "+Common.quoteSql(denumire)+" and adresa like "+Common.quoteSql(adresa);
		
		// Only the first row matters. The result set is closed before the write statement is
		// built.
		ResultSet rs = DBAccess.queryRows(SEARCH_CLIENT);
		if(rs.next()) {
			id_client = rs.getInt("client_id");
			client_existent = true;
		}
		rs.close();
		
		String query;
		if (!client_existent) {
			// Any value other than exactly "false", including "true", takes the longer INSERT with
			// the four extra columns.
			if (new Config().getValue("save_extra_info_clienti").equals("false")) { // nu salvam info extra despre clienti
				// cif and reg_com are stored uppercased with spaces removed, deleted is forced to
				// 'n', and precizie is floored at 2. A null reg_com stays null instead of being
				// uppercased.
				query = "INSERT INTO clienti(judet,banca,adresa,denumire,IBAN,reg_com,serie_id,cif,localitate,tara,email,cod_client,cod_limba,moneda,tip_operatiune,deleted,precizie,pers_contact,telefon, platitor_TVA, cod_postal)"
						+ " VALUES (" + Common.quoteSql(judet) + "," + Common.quoteSql(banca)
						+ "," + Common.quoteSql(adresa) + "," + Common.quoteSql(denumire)
						+ "," + Common.quoteSql(IBAN) + ","
						+ Common.quoteSql(reg_com == null ? null : reg_com.toUpperCase().replace(" ", "")) + ","
						+ serie_id + "," + Common.quoteSql(cif.toUpperCase().replace(" ", ""))
						+ "," + Common.quoteSql(localitate) + "," + Common.quoteSql(tara)
						+ "," + Common.quoteSql(email) + "," + Common.quoteSql(cod_client)
						+ "," + Common.quoteSql(cod_limba) + "," + Common.quoteSql(moneda)
						+ "," + "'" +tip_operatiune + "'" + "," + "'" + 'n' + "'"
						+ "," + (precizie < 2 ? 2 : precizie) + ","
						+ Common.quoteSql(pers_contact) + "," + Common.quoteSql(telefon)
						+ "," + "'" + (platitor_TVA == '\0' ? Common.vatPayerFlag(cif) : platitor_TVA) + "'" + "," + Common.quoteSql(codPostal) +")";
			} else {
				// Same column order as the shorter INSERT, with stare_societate,
				// cifra_afaceri_neta, tip_activitate and nr_angajati appended at the end.
				query = "INSERT INTO clienti(judet,banca,adresa,denumire,IBAN,reg_com,serie_id,cif,localitate,tara,email,cod_client,cod_limba,moneda,tip_operatiune,deleted,precizie,pers_contact,telefon, platitor_TVA, cod_postal, stare_societate, cifra_afaceri_neta, tip_activitate, nr_angajati)"
						+ " VALUES (" + Common.quoteSql(judet) + "," + Common.quoteSql(banca)
						+ "," + Common.quoteSql(adresa) + "," + Common.quoteSql(denumire)
						+ "," + Common.quoteSql(IBAN) + ","
						+ Common.quoteSql(reg_com == null ? null : reg_com.toUpperCase().replace(" ", "")) + ","
						+ serie_id + "," + Common.quoteSql(cif.toUpperCase().replace(" ", ""))
						+ "," + Common.quoteSql(localitate) + "," + Common.quoteSql(tara)
						+ "," + Common.quoteSql(email) + "," + Common.quoteSql(cod_client)
						+ "," + Common.quoteSql(cod_limba) + "," + Common.quoteSql(moneda)
						+ "," + "'" +tip_operatiune + "'" + "," + "'" + 'n' + "'"
						+ "," + (precizie < 2 ? 2 : precizie) + ","
						+ Common.quoteSql(pers_contact) + "," + Common.quoteSql(telefon)
						+ "," + "'" + (platitor_TVA == '\0' ? Common.vatPayerFlag(cif) : platitor_TVA) + "'" + "," + Common.quoteSql(codPostal) + "," + Common.quoteSql(stareSocietate) 
							+ "," + Common.quoteSql(cifraAfaceriNeta) + "," + Common.quoteSql(tipActivitate) + "," + nrAngajati +")";
			}
		} else
			query = "UPDATE clienti SET judet = " + Common.quoteSql(judet) 
					+ ", banca = "+ Common.quoteSql(banca) + 
					", adresa = " + Common.quoteSql(adresa) + ",denumire = "+Common.quoteSql(denumire)
					+ ", IBAN = " + Common.quoteSql(IBAN)
					+ ", reg_com = " + Common.quoteSql(reg_com == null ? null : reg_com.toUpperCase().replaceAll(" ", "")) 
					+ ", serie_id = " +serie_id
					+ ", cif = " + Common.quoteSql(cif.toUpperCase().replace(" ",""))
					+ ", localitate = " + Common.quoteSql(localitate)
					+ ", tara = " + Common.quoteSql(tara)
					+ ", email = " + Common.quoteSql(email) 
					+ ", cod_client = " +Common.quoteSql(cod_client)
					+ ", cod_limba = " +Common.quoteSql(cod_limba)
					+ ", moneda = "+Common.quoteSql(moneda)
					+ ", tip_operatiune = '"+tip_operatiune+"'"
					+ ", deleted = 'n'" + ", precizie=" + (precizie < 2? 2 : precizie)
					+ ", pers_contact=" + Common.quoteSql(pers_contact)
					+ ", telefon=" + Common.quoteSql(telefon) +" WHERE client_id = "+id_client;
		
		// The return value of fetchUid is ignored; the id is taken below.
		DBAccess.fetchUid(query);
		
		if (!client_existent) { 
			// Read right after the INSERT, with no other statement run between them, so that it
			// refers to the row just written.
			this.client_id = Common.getLastInsertId();
		} else this.client_id = id_client;
	}
	
	/**
	 * Returns the first non-deleted match, or null; an SQLException is printed and also yields
	 * null. A null cif is treated as "".
	 */
	public static Client findClient(String cif, String denumire, String adresa){
		Client cl = null;
		cif = cif==null ? "" : cif;
		String cleanCif = "";
		if(cif.startsWith("RO")){
			cleanCif = cif.substring(2, cif.length());
		} else {
			cleanCif = cif;
		}
		// Example: "RO 123" gives cleanCif "123" and roCif "RO123", and the query then accepts any
		// of "RO 123", "123" or "RO123". A lowercase "ro123" is not stripped, so roCif becomes
		// "ROro123".
		cleanCif = cleanCif.replace(" ", "");
		final String roCif = "RO"+ cleanCif;
		try {
			ResultSet rs  ;
			if(cif==null || cif.isEmpty() || "-".equals(cif)){
				// Without a usable cif, the match falls back to LIKE on denumire and adresa.
				rs = DBAccess.queryRows("select * from clienti where (denumire like "+ Common.quoteSql(denumire)+ " and adresa like "+ Common.quoteSql(adresa)+ ") and deleted!='y'");
			}else{
				//avem client cif
				rs = DBAccess.queryRows("select * from clienti where (cif="+ Common.quoteSql(cif)+ " or cif="+ Common.quoteSql(cleanCif)+ " or cif="+ Common.quoteSql(roCif)+ ") and deleted!='y'");
			}
				
			if(rs.next()){
				// Uses the 7-argument constructor, so serie_id, moneda, cod_limba, tip_operatiune
				// and deleted are not loaded from the row.
				cl = new Client(rs.getString("denumire"), rs.getString("adresa"),
						rs.getString("localitate"), rs.getString("judet"),
						rs.getString("cif"), rs.getInt("precizie"),  rs.getString("reg_com"));
				cl.setCod_client(rs.getString("cod_client"));
				cl.setTara(rs.getString("tara"));
				cl.setIBAN(rs.getString("iban"));
				cl.setBanca(rs.getString("banca"));
				cl.setEmail(rs.getString("email"));
				cl.setPers_contact(rs.getString("pers_contact"));
				cl.setTelefon(rs.getString("telefon"));				
				cl.setClient_id(rs.getInt("client_id"));
				rs.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return cl;		
	}
	
	/**
	 * Requires a non-null cif. The match is exact after removing spaces, with no RO handling, so
	 * "RO123" and "123" are looked up as different values.
	 */
	public static boolean isPlatitorTva(String cif) {
		char platitorTVA = 'n';
		//cif-ul este salvat fara spatii
		cif = cif.replaceAll(" ", "");					
		try {
			ResultSet rs = DBAccess.queryRowsWithParams("select platitor_TVA from clienti where cif = ? and deleted != 'y'", new Object[]{cif});
			if(rs.next()){
				// Only the first character of the stored value is kept.
				platitorTVA = rs.getString("platitor_TVA").charAt(0);
				rs.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		// No row, or a first character of 'n', gives false; any other character, such as 'y',
		// gives true.
		return platitorTVA=='n' ? false : true;
	}

	public int getClient_id() {
		return client_id;
	}

	public int getSerie_id() {
		return serie_id;
	}

	public void setSerie_id(int serie_id) {
		this.serie_id = serie_id;
	}

	public String getDenumire() {
		return denumire;
	}

	public void setDenumire(String denumire) {
		this.denumire = denumire;
	}

	public String getCif() {
		return cif;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public String getReg_com() {
		return reg_com;
	}

	public void setReg_com(String reg_com) {
		this.reg_com = reg_com;
	}

	public String getCod_client() {
		return cod_client;
	}

	public void setCod_client(String cod_client) {
		this.cod_client = cod_client;
	}

	public String getAdresa() {
		return adresa;
	}

	public void setAdresa(String adresa) {
		this.adresa = adresa;
	}

	public String getLocalitate() {
		return localitate;
	}

	public void setLocalitate(String localitate) {
		this.localitate = localitate;
	}

	public String getJudet() {
		return judet;
	}

	public void setJudet(String judet) {
		this.judet = judet;
	}

	public String getTara() {
		return tara;
	}

	public void setTara(String tara) {
		this.tara = tara;
	}

	public String getBanca() {
		return banca;
	}

	public void setBanca(String banca) {
		this.banca = banca;
	}

	public String getIBAN() {
		return IBAN;
	}

	public void setIBAN(String IBAN) {
		this.IBAN = IBAN;
	}

	public String getCod_limba() {
		return cod_limba;
	}

	public void setCod_limba(String cod_limba) {
		this.cod_limba = cod_limba;
	}

	public String getMoneda() {
		return moneda;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}

	public char getTip_operatiune() {
		return tip_operatiune;
	}

	public void setTip_operatiune(char tip_operatiune) {
		this.tip_operatiune = tip_operatiune;
	}

	@Override
	public char getDeleted() {
		return deleted;
	}

	@Override
	public void setDeleted(char deleted) {
		this.deleted = deleted;
	}

	public int getPrecizie() {
		return precizie;
	}

	public void setPrecizie(int precizie) {
		this.precizie = precizie;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	public int getClientNou() {
		return clientNou;
	}

	public void setClientNou(int clientNou) {
		this.clientNou = clientNou;
	}
	
	public String getPers_contact() {
		return pers_contact;
	}

	public void setPers_contact(String pers_contact) {
		this.pers_contact = pers_contact;
	}

	public String getTelefon() {
		return telefon;
	}

	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}

	public String getCodPostal() {
		return codPostal;
	}

	public void setCodPostal(String codPostal) {
		this.codPostal = codPostal;
	}
	
	public char getPlatitorTVA() {
		return platitor_TVA;
	}

	public void setPlatitorTVA(char platitorTVA) {
		this.platitor_TVA = platitorTVA;
	}
	
	//info extra despre clienti
		public String getStareSocietate() {
			return stareSocietate;
		}

		public void setStareSocietate(String stareSocietate) {
			this.stareSocietate = stareSocietate;
		}

		public String getCifraAfaceriNeta() {
			return cifraAfaceriNeta;
		}

		public void setCifraAfaceriNeta(String cifraAfaceriNeta) {
			this.cifraAfaceriNeta = cifraAfaceriNeta;
		}

		public int getNrAngajati() {
			return nrAngajati;
		}

		public void setNrAngajati(int nrAngajati) {
			this.nrAngajati = nrAngajati;
		}

		public String getTipActivitate() {
			return tipActivitate;
		}

		public void setTipActivitate(String tipActivitate) {
			this.tipActivitate = tipActivitate;
		}
		
		/**
		 * An empty id returns null without querying. The id is bound as a parameter, and no
		 * deleted filter applies.
		 */
		public static Client findClientById(String idClient) {
			Client cli = null;
		    if(!idClient.equals("")) {
		        String query = "SELECT * FROM clienti WHERE client_id=? ";
		        try{
		            ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{idClient});
		            if(rs.next()){
		                // tip_operatiune and deleted fall back to ' ' when the column is null or
		                // empty.
		                cli = new Client(rs.getString("denumire"),
		                        rs.getString("cif"),
		                        rs.getString("reg_com"),
		                        rs.getString("cod_client"),
		                        rs.getString("adresa"),
		                        rs.getString("localitate"),
		                        rs.getString("judet"),
		                        rs.getString("tara"),
		                        rs.getString("banca"),
		                        rs.getString("IBAN"),
		                        rs.getString("cod_limba"),
		                        rs.getString("moneda"),
		                        rs.getInt("serie_id"),
		                        (rs.getString("tip_operatiune")!=null && !rs.getString("tip_operatiune").isEmpty()) ? rs.getString("tip_operatiune").charAt(0):' ',
		                        (rs.getString("deleted")!=null && !rs.getString("deleted").isEmpty()) ? rs.getString("deleted").charAt(0):' ',
		                        rs.getInt("precizie"),
		                        rs.getString("email"),
		                		rs.getString("pers_contact"),
		                		rs.getString("telefon"));
		                cli.setClient_id(rs.getInt("client_id"));
		    	        rs.close();
		            }
		        }catch(SQLException ex){	
		        	ex.printStackTrace();	            
		        }        
		    }
		    return cli;		
		}
		/**
		 * Cauta clientul in tabela clienti, fara ca acesta sa aiba proprietatea deleted = 'n'
		 * @param cif
		 * @param denumire
		 * @param adresa
		 * @return un obiect Client pentru primul client gasit, sau null
		 */
		public static Client findClientUnfiltered(String cif, String denumire, String adresa){
			// Uses the same cif normalization as findClient. It loads the row through the
			// 19-argument constructor, so more columns come back, including the row's deleted
			// char.
			Client client = null;
			cif = cif==null ? "" : cif;
			String cleanCif = "";
			if(cif.startsWith("RO")){
				cleanCif = cif.substring(2, cif.length());
			} else {
				cleanCif = cif;
			}
			cleanCif = cleanCif.replace(" ", "");
			final String roCif = "RO"+ cleanCif;
			try {
				ResultSet rs ;
				if(cif==null || cif.isEmpty() || "-".equals(cif)){
					rs = DBAccess.queryRows("select * from clienti where (denumire like "+ Common.quoteSql(denumire)+ " and adresa like "+ Common.quoteSql(adresa)+ ") ");
				}else{
					//avem client cif
					rs = DBAccess.queryRows("select * from clienti where (cif="+ Common.quoteSql(cif)+ " or cif="+ Common.quoteSql(cleanCif)+ " or cif="+ Common.quoteSql(roCif)+ ") ");
				}
					
				if(rs.next()){
					client = new Client(rs.getString("denumire"), rs.getString("cif"), rs.getString("reg_com"),
							rs.getString("cod_client"), rs.getString("adresa"), rs.getString("localitate"),
							rs.getString("judet"), rs.getString("tara"), rs.getString("banca"), rs.getString("IBAN"),
							rs.getString("cod_limba"), rs.getString("moneda"), rs.getInt("serie_id"),
							(rs.getString("tip_operatiune")!=null && !rs.getString("tip_operatiune").isEmpty()) ? rs.getString("tip_operatiune").charAt(0):' ',
							(rs.getString("deleted")!=null && !rs.getString("deleted").isEmpty()) ? rs.getString("deleted").charAt(0):' ',
							rs.getInt("precizie"), rs.getString("email"),
	                		rs.getString("pers_contact"), rs.getString("telefon"));
					
					client.setClient_id(rs.getInt("client_id"));
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			return client;		
		}
		/**
		 * Cauta clientul in tabela clienti (inclusiv printre cei stersi); daca nu il gaseste, il cauta ca si client in tabela facturi
		 * @param cif
		 * @param denumire
		 * @param adresa
		 * @return  un client construit din datele facturii, in cazul in care clientul nu e gasit in tabela clienti
		 */
		public static Client findClientOrInvoice(String cif, String denumire, String adresa) {
			Client client= null ;
			cif = cif==null ? "" : cif;
			String cleanCif = "";
			// The order matters. A non-deleted row is preferred, and only when none exists is a
			// deleted row with the same cif or denumire and adresa accepted.
			client = Client.findClient(cif, denumire, adresa) ;
			if(client == null) //clientul ar putea sa fie in tabela clienti dar cu proprietatea deleted = 'y'
				client = Client.findClientUnfiltered(cif, denumire, adresa) ;

			// Last resort: rebuild the client from the first matching invoice, using the same RO
			// and space normalization on client_cif.
			if(client == null) {			
				if(cif.startsWith("RO")){
					cleanCif = cif.substring(2, cif.length());
				} else {
					cleanCif = cif;
				}
				cleanCif = cleanCif.replace(" ", "");
				final String roCif = "RO"+ cleanCif;
				try {
					ResultSet rs ;
					if(cif==null || cif.isEmpty() || "-".equals(cif)){
						rs = DBAccess.queryRows("select * from facturi where (client_denumire like "+ Common.quoteSql(denumire)+ " and client_adresa like "+ Common.quoteSql(adresa)+ ") ");
					}else{
						//avem client cif
						rs = DBAccess.queryRows("select * from facturi where (client_cif="+ Common.quoteSql(cif)+ " or client_cif="+ Common.quoteSql(cleanCif)+ " or client_cif="+ Common.quoteSql(roCif)+ ") ");
					}
						
					if(rs.next()){
						// The values come from the invoice's client_ columns. deleted is fixed to
						// 'n', and client_id is whatever the invoice row holds.
						client = new Client(rs.getString("client_denumire"), rs.getString("client_cif"),
								rs.getString("client_reg_com"), rs.getString("cod_client"), 
								rs.getString("client_adresa"), rs.getString("client_localitate"),
								rs.getString("client_judet"), rs.getString("client_tara"),
								rs.getString("client_banca"), rs.getString("client_IBAN"),
								rs.getString("cod_limba"), rs.getString("moneda"), rs.getInt("serie_id"),
								(rs.getString("tip_operatiune")!=null && !rs.getString("tip_operatiune").isEmpty()) 
									? rs.getString("tip_operatiune").charAt(0):' ',
								'n', rs.getInt("client_precizie"),
								rs.getString("client_email"), rs.getString("pers_contact"), rs.getString("telefon"));
						
						client.setClient_id(rs.getInt("client_id"));
						rs.close();
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
			return client;
		}
		

		public void setClient_id(int id){
			this.client_id =id;
		}
		
		/**
		 * caută tipul de incasare pentru un client 
		 * @param denumireClient
		 * @param cifClient
		 * @return returneaza tipul incasarii cele mai frecvente a aceluiasi client
		 */
		public static String findTipIncasare(String denumireClient, String cifClient, String searchString, char tipincasare) {
				// searchString is a raw SQL fragment supplied by the caller. When it is empty it
				// becomes an always-true " 1=1 ", and the tipincasare filter is then appended to
				// it.
				String whereClient =" 1=1 ";
				searchString = searchString.isEmpty() ? " 1=1 " : searchString;
				searchString += " AND tip_incasare_plata = '"+tipincasare+"'";
				Object[] params = null;
				if (denumireClient.isEmpty() 
						&& cifClient.isEmpty())
					params = new Object[] {};
				else{
					whereClient = "denumire_client = ? AND cif_client LIKE ?";
					// The leading % makes this a suffix match on cif_client: "123" also matches a
					// stored "RO123".
					params = new Object[] { denumireClient, ("%" + cifClient) };
				}
				String incasare = "";
				LinkedList<String> list = new LinkedList<String>();
				try {
					// Takes at most the three most recent rows by rowid. The majority vote below
					// works on these.
					ResultSet rs = DBAccess.queryRowsWithParams("SELECT tip_incasare FROM incasari WHERE "
							+ whereClient+ " AND " +searchString + " ORDER BY rowid DESC LIMIT 3",
							params);
					while (rs.next())
						list.add(rs.getString("tip_incasare"));
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// When nothing matches for this client, the call repeats once with no client
				// filter, looking across all clients. The second call has empty filters, so it
				// returns "" instead of recursing again. The already-appended tip filter is simply
				// appended a second time.
				if (list.size() < 1)
					return denumireClient.isEmpty() && cifClient.isEmpty() ? "" : findTipIncasare("", "", searchString, tipincasare);
				else if (list.size() < 3)
					return list.getFirst();
				else if (list.getFirst().equalsIgnoreCase(list.get(1))
						&& list.getFirst().equalsIgnoreCase(list.getLast())
						&& list.get(1).equalsIgnoreCase(list.getLast()))
					return list.getFirst();
				else if (list.getFirst().equalsIgnoreCase(list.get(1))
						|| list.getFirst().equalsIgnoreCase(list.getLast())
						|| list.get(1).equalsIgnoreCase(list.getLast())) {
					if (list.getFirst().equalsIgnoreCase(list.get(1)))
						return list.getFirst();
					else if (list.getFirst().equalsIgnoreCase(list.getLast()))
						return list.getFirst();
					else if (list.get(1).equalsIgnoreCase(list.getLast()))
						return list.getLast();
				} else {
					return list.getFirst();
				}
				return incasare;
			}	
		/**
		 * Returns the serie of the newest incasari row with chitanta 'y' and tip_incasare_plata
		 * 'i', or null if there is none. An empty name searches across all clients.
		 */
		public static String findSerieChitanta(final String denumireClient) {
			// Starts as a harmless " AND 1=1 " so that the optional name condition can be appended
			// with its own AND.
			String whereClient = " AND 1=1 ";
			Object[] params = new Object[] {};
			if (!denumireClient.isEmpty()){
				whereClient += (" AND denumire_client = ? ");
				params = new Object[] { denumireClient };
			}
			return (String)DBAccess.queryWithHandler("select serie from incasari where chitanta = 'y' AND tip_incasare_plata = 'i' " +whereClient
					+ " order by rowid desc limit 1", params ,new ResultSetHandler(){
						@Override
						public Object handle(ResultSet rs) throws SQLException {
							if(rs.next())
								return rs.getString("serie");
							return null;
						}
					});
		}
		
		/**
		 * Binds the name as a parameter and groups by denumire_client. The HAVING clause keeps the
		 * group only when the incasare_id the engine reports equals the group maximum. The handler
		 * returns tip_incasare from the first row, or null when there is no row.
		 */
		public static String findLastTipIncasare(final String denumireClient) {
			return (String)DBAccess.queryWithHandler("select tip_incasare from incasari "
					+ " where denumire_client=? "
					+ " group by denumire_client having incasare_id=max(incasare_id) order by denumire_client", new Object[]{denumireClient}, new ResultSetHandler(){
				@Override
				public Object handle(ResultSet rs) throws SQLException {
					if(rs.next())
						return rs.getString("tip_incasare");
					return null;
				}});
		}
		
		public String getProvider() {
			return provider;
		}
		public void setProvider(String provider){
			this.provider=provider;
		}
}
