package norsatro.db.beans;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;

public class Factura extends SBBase{

	public final static String TIP_FACTURA_CODE = "FCT";

	private int facturaId;
	private int configuratieId;
	private int serieId;
	private int flagId;
	private int layoutId;
	private int printId;
	private int userId;
	private int ibanId1;
	private int ibanId2;
	private int ibanId3;
	private int ibanId4;

	private int termenPlata;
	private String numar;
	private String serie;
	private String moneda;
	private String codLimba;
	private String oraEmitere;
	private String mentiuni;
	private String aviz;
	private double valoareTotala;
	private double valoare;
	private double valoareTVA;
	private double v_valoareTotala;
	private double v_valoare;
	private double v_valoareTVA;
	private double cursSchimb;
	private double cotaTVA;
	private char tipFactura;
	private char stornata;
	private char discount;
	private char incasata;
	private char tipOperatiune;
	private char anulata;
	private String dataEmiterii;
	private String dataScadentei;
        private String dataExpedierii; 
	private String clientPersContact; 
       private String clientTelefon;
	private Client client;
	private Delegat delegat;
	private Intocmitor intocmitor;
	
	private ArrayList<IncasarePlata> listaChitante;
	private ArrayList avizBazaId = new ArrayList();
	private int facturaStornoId =  -1;
	private boolean storneazaAvans = false;
        BonECR bon = null;
         List<BonECR> bonuriBaza = Collections.EMPTY_LIST;
	 boolean descarcaGestiune = true;
	 boolean hidePret = false;
	 private boolean hideTVA = false;
	 private boolean doarTaxareInversa = true;
	 private double totalIncasat;
	 private double restDeIncasat;
	 String status = "";
	 
	 boolean tvaLaIncasare = false;	
	 Date dataLivrarii;
	 Date dataIncasariiAvans;
	 BigDecimal valoareBazaColectata;
	 BigDecimal valoareTVAColectata;
	 BigDecimal vValoareBazaColectata;
	 BigDecimal vValoareTVAColectata;
	 boolean extraLabelTvaLaIncasare = false;

	public Factura(){

	}
	
	public Factura(int _configuratie_id, int _serie_id, int _flag_id,
			int _layout_id, int _print_id, int _user_id, int _iban_id1,
			int _iban_id2, int _iban_id3, int _iban_id4, String _numar,
			String _serie, String _moneda, String _cod_limba, String _mentiuni,
			String _aviz, double _valoare, double _valoare_TVA,
			double _valoare_totala, double _v_valoare, double _v_valoare_TVA,
			double _v_valoare_totala, double _curs_schimb, int _termen_plata,
			char _tip_factura, char _stornata, char _discount,
			char _incasata, char _tip_operatiune, char _anulata,
			String _data_emiterii, String _data_scadentei,
			Client _client, Delegat _delegat, Intocmitor _intocmitor,
			ArrayList<Articol> _lista_articole,
			ArrayList<IncasarePlata> _lista_chitante,
                        String _data_expedierii, String _client_pers_contact, String _client_telefon, Date dataLivrarii, Date dataIncasarii,
                        boolean tvaLaIncasare, BigDecimal valoareBazaColectata, BigDecimal valoareTVAColectata, BigDecimal vValoareBazaColectata, BigDecimal vValoareTVAColectata,
			boolean extraLabelTvaLaIncasare
			) {

		this.configuratieId = _configuratie_id;
		this.serieId = _serie_id;
		this.flagId = _flag_id;
		this.layoutId = _layout_id;
		this.printId = _print_id;
		this.userId = _user_id;
		this.numar = _numar;
		this.serie = _serie;
		this.moneda = _moneda;
		this.codLimba = _cod_limba;
		this.mentiuni = _mentiuni;
		this.aviz = _aviz;
		this.valoare = _valoare;
		this.valoareTVA = _valoare_TVA;
		this.valoareTotala = _valoare_totala;
		this.setV_valoare(_v_valoare);
		this.setV_valoare_TVA(_v_valoare_TVA);
		this.setV_valoare_totala(_v_valoare_totala);
		this.cursSchimb = _curs_schimb;
		this.termenPlata = _termen_plata;
		this.tipFactura = _tip_factura;
		this.stornata = _stornata;
		this.discount = _discount;
		this.incasata = _incasata;
		this.tipOperatiune = _tip_operatiune;
		this.anulata = _anulata;
		this.dataEmiterii = _data_emiterii;
		this.dataScadentei = _data_scadentei;
                this.clientPersContact = _client_pers_contact;
                this.clientTelefon = _client_telefon;
		this.client = _client;
		this.delegat = _delegat;
		this.intocmitor = _intocmitor;
		this.setIban_id1(_iban_id1);
		this.setIban_id2(_iban_id2);
		this.setIban_id3(_iban_id3);
		this.setIban_id4(_iban_id4);
		this.setLista_articole(_lista_articole);
		this.setLista_chitante(_lista_chitante);
		this.setFactura_id(-1);
		boolean cote_diferite = false;
		this.dataExpedierii = _data_expedierii;
		/* cota TVA a facturii este -1 daca nu exista articole sau daca articolele au cote diferite */
		if (listaArticole.size() == 0)
			cotaTVA = -1;
		else if (listaArticole.size() == 1)
		{
			cotaTVA = getLista_articole().get(0).getTva_id();
			doarTaxareInversa = CotaTva.isTaxareInversa(getLista_articole().get(0).getTva_id());
		}
		else
		{
			for (int i = 1; i < listaArticole.size(); i++)
			{
				if (doarTaxareInversa && (!CotaTva.isTaxareInversa(getLista_articole().get(i).getTva_id()) || !CotaTva.isTaxareInversa(getLista_articole().get(i - 1).getTva_id())))
					doarTaxareInversa = false;
				if (!cote_diferite && getLista_articole().get(i).getTva_id() != getLista_articole().get(i - 1).getTva_id() && (getLista_articole().get(i).getTva_id() != -1 || getLista_articole().get(i - 1).getTva_id() != -1))
					cote_diferite = true;
			}
			if (cote_diferite || getLista_articole().size() <= 0)
				cotaTVA = -1;
			else
				cotaTVA = getLista_articole().get(0).getTva_id();
		}
		
		this.tvaLaIncasare = tvaLaIncasare;
		this.dataLivrarii = dataLivrarii;
		this.dataIncasariiAvans = dataIncasarii;
		this.valoareBazaColectata = valoareBazaColectata;
		this.valoareTVAColectata = valoareTVAColectata;
		this.vValoareBazaColectata = vValoareBazaColectata;
		this.vValoareTVAColectata = vValoareTVAColectata;
		this.extraLabelTvaLaIncasare = extraLabelTvaLaIncasare;
		
	}
	
	/**
	 * Salvare factura, inclusiv setarea id-ului
	 * Se ocupa si de legatura dintre facturi si incasari
	 * Nu se ocupa de salvarea detaliilor (articolelor) pentru factura
	 */
	public void save() throws SQLException {	
		if (this.facturaId <= 0) {	
			setNumar(Common.getNrFactura(getSerie_id()));
			
			String query = "INSERT INTO facturi(configuratie_id,serie_id,flag_id,layout_id,print_id,user_id,iban_id1,iban_id2,iban_id3,iban_id4,numar,serie,moneda,"
					+ "cod_limba,mentiuni,aviz,valoare,valoare_totala,valoare_TVA,v_valoare,v_valoare_totala,v_valoare_TVA,curs_schimb,termen_plata,tip_factura,"
					+ "stornata,discount,incasata,tip_operatiune,anulata,data_emiterii,data_scadentei,client_id,client_denumire,client_cif,client_reg_com,"
					+ "cod_client,client_adresa,client_localitate,client_judet,client_tara,client_banca,client_IBAN,client_precizie,delegat_id,delegat_nume,"
					+ "delegat_buletin,delegat_auto,intocmitor_id,intocmitor_nume,intocmitor_cnp,cota_TVA,data_expedierii,client_email,client_nou, client_pers_contact, client_telefon, data_livrarii, "
					+ "data_incasarii_avans, tva_la_incasare, valoare_baza_colectata, valoare_tva_colectata, v_valoare_baza_colectata, v_valoare_tva_colectata) "
					+ "VALUES (" 
					+ this.configuratieId + ", "
					+ this.serieId + ", " 
					+ this.flagId + ", "
					+ this.layoutId + ", " 
					+ this.printId + ", " 
					+ this.userId + ", " 
					+ this.ibanId1 + ", " 
					+ this.ibanId2 + ", " 
					+ this.ibanId3 + ", " 
					+ this.ibanId4 + ", "

					+ Common.quoteSql(this.numar) + ", " 
					+ Common.quoteSql(this.serie) + ", " 
					+ Common.quoteSql(this.moneda) + ", " 
					+ Common.quoteSql(this.codLimba) + ", " 
					+ Common.quoteSql(this.mentiuni) + ", " 
					+ Common.quoteSql(this.aviz) + ", " 
					+ this.valoare + ", " 
					+ this.valoareTotala + ", " 
					+ this.valoareTVA + ", " 
					+ this.getV_valoare() + ", " 
					+ this.getV_valoare_totala() + ", " 
					+ this.getV_valoare_TVA() + ", "
					+ this.cursSchimb + ", " 
					+ this.termenPlata + ", " 
					+ "'" + this.tipFactura + "', " 
					+ "'" + this.stornata + "', " 
					+ "'" + this.discount + "', " 
					+ "'" + this.incasata + "', "
					+ "'" + this.tipOperatiune + "', " 
					+ "'" + this.anulata + "', " 
					+ Common.quoteSql(this.dataEmiterii) + ", "
					+ Common.quoteSql(this.dataScadentei) + ", " 
					+ client.getClient_id() + ", "
					+ Common.quoteSql(client.getDenumire()) + ", " 
					+ Common.quoteSql(client.getCif()) + ", "
					+ Common.quoteSql(client.getReg_com()) + ", "
					+ Common.quoteSql(client.getCod_client()) + ", "
					+ Common.quoteSql(client.getAdresa()) + ", "
					+ Common.quoteSql(client.getLocalitate()) + ", "
					+ Common.quoteSql(client.getJudet()) + ", "
					+ Common.quoteSql(client.getTara()) + ", "
					+ Common.quoteSql(client.getBanca()) + ", "
					+ Common.quoteSql(client.getIBAN()) + ", " 
					+ client.getPrecizie() + ","
					+ delegat.getDelegat_id() + ", " 
					+ Common.quoteSql(delegat.getNume()) + ", "
					+ Common.quoteSql(delegat.getBuletin()) + ", " 
					+ Common.quoteSql(delegat.getAuto()) + ", " 
					+ intocmitor.getIntocmitor_id() + ", "
					+ Common.quoteSql(intocmitor.getNume()) + ", " 
					+ Common.quoteSql(intocmitor.getCnp()) + ","
					+ cotaTVA + ","
					+ Common.quoteSql(this.dataExpedierii) + ","
					+ Common.quoteSql(client.getEmail()) + ","
					+ client.getClientNou()+ ","
					+ Common.quoteSql(this.clientPersContact) + ","
                                        + Common.quoteSql(this.clientTelefon) 
					+ ", ?, ?, ?, ?, ?, ?, ?"
					+ ")";
			
				String increment_numar_factura = "UPDATE serii SET increment = increment + 1 WHERE serie_id = " + this.serieId;

				String dl = "";
				if (dataLivrarii != null)
					dl = Common.isoDateFormat.format(dataLivrarii);
				
				String di = "";
				
				if (dataIncasariiAvans != null)
					di = Common.isoDateFormat.format(dataIncasariiAvans);
				
				DBAccess.fetchUidWithParams(query, new Object[] {dl,
 	                    di,
						isTvaLaIncasare() ? "y" : "n",
						valoareBazaColectata,
						valoareTVAColectata,
						vValoareBazaColectata,
						vValoareTVAColectata});

				setFactura_id(Common.getLastInsertId());
			
				DBAccess.fetchUid(increment_numar_factura);			
				
			/*
			 * salvam mentiunea in baza de date, daca exista
			 */
			if (this.mentiuni != null && mentiuni.trim().length() > 0)
			{
				query = "INSERT INTO mentiuni (mentiune, tip_document, deleted) VALUES (?, ?, ?)";
				DBAccess.fetchUidWithParams(query, new Object[] {mentiuni, "n", "n"});
			}

			
			ArrayList<IncasarePlata> listChitante = this.getLista_chitante();
			if (listChitante.size() == 0)
				
				return;
			
			/*
			 * Aici se vor face inserturile in tabela incasari_facturi
			 */
			for (IncasarePlata incasare : listChitante)
			{
				if (incasare.isToDelete())
					continue;
				query = "INSERT INTO incasari_facturi(factura_id,incasare_id, document_achizitie_id, val_factura) VALUES (?, ?, ?, ?)";
				/* valoarea din factura va fi mai put sau egala cu valoarea totala a facturii 
				 *  si mai mica sau egala cu valoare incasata 
				 */
				DBAccess.fetchUidWithParams(query, new Object[] {getFactura_id(), incasare.getIncasare_id(), 0, valoareTotala > incasare.getValoare() ? incasare.getValoare() : valoareTotala});
			}
		} 
		else /* este update-ul facturii si nu mai este nevoie sa ii regasim ID-ul */
		{
			String query = "update facturi set " 
					+ "configuratie_id=" + this.configuratieId + ","
					+ "serie_id=" + this.serieId + "," 
					+ "flag_id=" + this.flagId + "," 
					+ "layout_id=" + this.layoutId + "," 
					+ "print_id=" + this.printId + "," 
					+ "user_id=" + this.userId + "," 
					+ "iban_id1=" + this.ibanId1 + "," 
					+ "iban_id2=" + this.ibanId2 + "," 
					+ "iban_id3=" + this.ibanId3 + "," 
					+ "iban_id4=" + this.ibanId4 + "," 
					+ "numar= " + Common.quoteSql(this.numar) + "," 
					+ "serie=" + Common.quoteSql(this.serie) + "," 
					+ "moneda=" + Common.quoteSql(this.moneda) + "," 
					+ "cod_limba=" + Common.quoteSql(this.codLimba) + "," 
					+ "mentiuni=" + Common.quoteSql(this.mentiuni) + "," 
					+ "aviz=" + Common.quoteSql(this.aviz) + "," 
					+ " valoare=" + this.valoare + ","
					+ " valoare_totala=" + this.valoareTotala + ","
					+ " valoare_TVA=" + this.valoareTVA + ","
					+ " v_valoare=" + this.getV_valoare() + ","
					+ " v_valoare_totala=" + this.getV_valoare_totala() + ","
					+ " v_valoare_TVA=" + this.getV_valoare_TVA() + ","
					+ " curs_schimb=" + this.cursSchimb + ","
					+ " termen_plata=" + this.termenPlata + ","
					+ " tip_factura=" + "'" + this.tipFactura + "'" + ","
					+ " stornata=" + "'" + this.stornata + "'" + ","
					+ " discount=" + "'" + this.discount + "'" + ","
					+ " incasata=" + "'" + this.incasata + "'" + ","
					+ " tip_operatiune=" + "'" + this.tipOperatiune + "'" + ","
					+ " anulata=" + "'" + this.anulata + "'" + ","
					+ " data_emiterii=" + Common.quoteSql(this.dataEmiterii) + ","
					+ " data_scadentei=" + Common.quoteSql(this.dataScadentei) + ","
					+ " client_id=" + client.getClient_id() + ","
					+ " client_denumire=" + Common.quoteSql(client.getDenumire()) + ","
					+ " client_cif=" + Common.quoteSql(client.getCif()) + ","
					+ " client_reg_com=" + Common.quoteSql(client.getReg_com()) + ","
					+ " cod_client=" + Common.quoteSql(client.getCod_client()) + ","
					+ " client_adresa=" + Common.quoteSql(client.getAdresa()) + ","
					+ " client_localitate=" + Common.quoteSql(client.getLocalitate()) + ","
					+ " client_judet=" + Common.quoteSql(client.getJudet()) + ","
					+ " client_tara=" + Common.quoteSql(client.getTara()) + ","
					+ " client_banca=" + Common.quoteSql(client.getBanca()) + ","
					+ " client_IBAN=" + Common.quoteSql(client.getIBAN()) + ","
					+ " client_precizie=" + client.getPrecizie() + ","
					+ " delegat_id=" + delegat.getDelegat_id() + ","
					+ " delegat_nume=" + Common.quoteSql(delegat.getNume()) + ","
					+ " delegat_buletin=" + Common.quoteSql(delegat.getBuletin()) + ","
					+ " delegat_auto=" + Common.quoteSql(delegat.getAuto()) + ","
					+ " intocmitor_id=" + intocmitor.getIntocmitor_id() + ","
					+ " intocmitor_nume=" + Common.quoteSql(intocmitor.getNume()) + ","
					+ " intocmitor_cnp=" + Common.quoteSql(intocmitor.getCnp())	+ ","
					+ " cota_TVA=" + cotaTVA + ","
					+ " data_expedierii=" + Common.quoteSql(this.dataExpedierii) + ","
					+ "client_email=" + Common.quoteSql(client.getEmail()) + ","
					+ " client_pers_contact=" + Common.quoteSql(this.clientPersContact) + ","
					+ " client_telefon=" + Common.quoteSql(this.clientTelefon) + ","
					+ " data_livrarii = ?, data_incasarii_avans = ?, tva_la_incasare = ?,  "
					+ " valoare_baza_colectata = ? , valoare_tva_colectata = ? , v_valoare_baza_colectata = ?, v_valoare_tva_colectata = ?  "
					+ " where factura_id =" + this.facturaId;

			String dl = "";
			if (dataLivrarii != null)
				dl = Common.isoDateFormat.format(dataLivrarii);
			
			String di = "";
			
			if (dataIncasariiAvans != null)
				di = Common.isoDateFormat.format(dataIncasariiAvans);
			
			DBAccess.fetchUidWithParams(query, new Object[] {dl,
					di,
					isTvaLaIncasare() ? "y" : "n",
					valoareBazaColectata,
					valoareTVAColectata,
					vValoareBazaColectata,
					vValoareTVAColectata});
			
			/* incrementam numarul seriei, doar daca este necesar */
			ResultSet rs = DBAccess.queryRows("select increment from serii where serie_id=" + this.serieId);
			if (rs.next())
			{				
				if (this.numar.equals(rs.getString("increment")))
				{
					rs.close();
					DBAccess.fetchUid("UPDATE serii SET increment = increment + 1 WHERE serie_id = " + this.serieId);
				}
			}
			rs.close();

			ArrayList<IncasarePlata> listChitante = this.getLista_chitante();
			if (listChitante.size() == 0)
				return;
			
			for (IncasarePlata incasare : listChitante)
			{
				if (incasare.isToDelete())
					continue;
				int incasare_id = incasare.getIncasare_id();
				double valoare_incasare = incasare.getValoare();
				rs = DBAccess.queryRowsWithParams("select count(*) from incasari_facturi where factura_id=? and incasare_id = ?", new Object[] {getFactura_id(), incasare_id});
				if (rs.next())
				{
					int count = rs.getInt(1);
					Object[] params;
					if (count > 0) {
						/*
						 * Aici se face update daca exista deja documentul
						 */
						query = "UPDATE incasari_facturi SET val_factura = ? WHERE incasare_id = ? AND factura_id = ?";
						params = new Object[] {valoare_incasare > valoareTotala ? valoareTotala : valoare_incasare, incasare_id, getFactura_id()};
					}
					else
					{
						/*
						 * Aici se face inserarea daca nu exista deja documentul
						 */
						query = "INSERT INTO incasari_facturi(factura_id,incasare_id, document_achizitie_id, val_factura) VALUES (?, ?, ?, ?)";
						params = new Object[] {getFactura_id(), incasare_id, 0, valoare_incasare > valoareTotala ? valoareTotala : valoare_incasare};
					}					
					DBAccess.fetchUidWithParams(query, params);
				}
				else
					rs.close();
			}
		}
	}

	/**
	 * Salvare articole pentru factura
	 */
	public void saveArticole() throws StocException, SQLException{
		if (getFactura_id() > 0) {
			DBAccess.fetchUid("delete from facturi_articole where factura_id=" + getFactura_id());
		}
		
		ArrayList<Articol> articole = getLista_articole();

		for (int i = 0; i < this.getLista_articole().size(); i++) {
			Articol art = getLista_articole().get(i);
			BigDecimal pret_unitar;
			if (getLista_articole().get(i).getCuTva() == 'y') {
				BigDecimal procent = Common.getProcentCota(getLista_articole().get(i).getTva_id());
				/* scale-ul pretului unitar da precizia acestuia */
				int scale = getLista_articole().get(i).getPret().scale();
				/* precizia minima este de doua zecimale */
				scale = scale < 2 ? 2 : scale;
				
				pret_unitar = getLista_articole().get(i).getPret().multiply(BigDecimal.valueOf(100).divide(procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
				/* rotunjim explicit pretul unitar */
				pret_unitar = pret_unitar.setScale(scale, RoundingMode.HALF_UP);
			} else {
				pret_unitar = getLista_articole().get(i).getPret();
			}
			String isDiscount = "n"; 
			if (getLista_articole().get(i).isDiscount())
				isDiscount = "d";
			
			int facturaArticolStornatId = -1;
			
			if (this.tipFactura == 's') {				
				facturaArticolStornatId = getLista_articole().get(i).getFaId();
			} 
			
			int oldFaId = art.getFaId();
			
			String query_articole = "INSERT INTO facturi_articole(articol_id,factura_id,pret,um,cantitate,denumire,tva,valoare,TVA_id,storno_id,articol_tradus,um_tradus,storno_pt_factura_id, fa_stornata_id, isDiscount,bon_id,cod"
					+ ",gestiune_predatoare, procent_discount,is_serviciu)  VALUES (" 
			+ getLista_articole().get(i).getArticol_id() + ", " 
			+ this.getFactura_id() + ", "
			+ pret_unitar + ", " 
			+ Common.quoteSql(getLista_articole().get(i).getUM()) + ", "
			+ getLista_articole().get(i).getCantitate() + ", " 
			+ Common.quoteSql(getLista_articole().get(i).getDenumire()) + ", "
			+ getLista_articole().get(i).getValoareTva() + ", " 
			+ getLista_articole().get(i).getValoare() + ", " 
			+ getLista_articole().get(i).getTva_id() + ", "
			+ getLista_articole().get(i).getStorno_id() + ", "
			+ Common.quoteSql(getLista_articole().get(i).getArticol_tradus()) + ", " 
			+ Common.quoteSql(getLista_articole().get(i).getUm_tradus()) + ","
			+ getLista_articole().get(i).getStorno_pt_factura_id() + ", "
			+ facturaArticolStornatId + ", " 
			+"'"+ isDiscount +"',"
			+ (getBon() == null ? null : getBon().getBon_id())+ ","
			+ Common.quoteSql(getLista_articole().get(i).getCod()) + ","
			+ Common.quoteSql(getLista_articole().get(i).getGestiunePredatoare()) + ","
			+ getLista_articole().get(i).getProcent() +","
			+ (getLista_articole().get(i).isServiciu() ? "1" : "0")
			+")";
			
			DBAccess.fetchUid(query_articole);
			/* setam id-ul factura articol */
			getLista_articole().get(i).setFaId(Common.getLastInsertId());
			getLista_articole().get(i).setFaStornataId(facturaArticolStornatId);
			
			/*
			 * Mutam referintele de pe vechiul fa_id pe cel nou
			 */
			if (oldFaId > 0 && tipFactura != 's') {
				DBAccess.fetchUidWithParams("update facturi_articole set fa_stornata_id=? where fa_stornata_id=?", new Object[] {art.getFaId(), oldFaId});
				DBAccess.fetchUidWithParams("update tranzactii_detalii set fa_id=? where fa_id=?", new Object[] {art.getFaId(), oldFaId});
			}
			
			if (articole.get(i).isDiscount()) {
				
				Articol ldisc = articole.get(i);
				
				int faIdDiscount = ldisc.getFaId(); 
				ArrayList<Articol> articoleDiscount = ldisc.getArticoleDiscount();
				
				for (Articol pt : articoleDiscount) {
					
					String query_discount = "INSERT INTO discount_articole (xa_id_discount, pt_xa_id, tip_doc) VALUES (?,?,?)";
					
					DBAccess.fetchUidWithParams(	query_discount, new Object[]{
						 	faIdDiscount,
							pt.getFaId(),
							tipFactura
					});
					
				}
			}			
			
			int aaId = getLista_articole().get(i).getAvizArticolId();
			if (Common.isStocMode() && !avizBazaId.isEmpty() && aaId != 0) {
				Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.getTranzactiiByAaId(aaId);
				Iterator<TranzactieDetaliuReala> it = tdrs.iterator();
				while(it.hasNext()) {
					/* actualizam pretul de iesire al fiecarei tranzactii cu pretul unitar */   
					TranzactieDetaliuReala.updatePretIesire(pret_unitar, it.next().getId());
				}
			}
		}
	}


	
	public int getFactura_id() {
		return facturaId;
	}

	public int getConfiguratie_id() {
		return configuratieId;
	}

	public void setConfiguratie_id(int configuratie_id) {
		this.configuratieId = configuratie_id;
	}
	
	public int getSerie_id() {
		return serieId;
	}

	public void setSerie_id(int serie_id) {
		this.serieId = serie_id;
	}

	public int getFlag_id() {
		return flagId;
	}

	public void setFlag_id(int flag_id) {
		this.flagId = flag_id;
	}

	public int getLayout_id() {
		return layoutId;
	}

	public void setLayout_id(int layout_id) {
		this.layoutId = layout_id;
	}

	public int getPrint_id() {
		return printId;
	}

	public void setPrint_id(int print_id) {
		this.printId = print_id;
	}
	
	public int getUser_id() {
		return userId;
	}

	public void setUser_id(int user_id) {
		this.userId = user_id;
	}	

	public String getNumar() {
		return numar;
	}

	public void setNumar(String numar) {
		this.numar = numar;
	}
	
	public String getSerie() {
		return this.serie;
	}	

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getMoneda() {
		return moneda;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}

	public String getCod_limba() {
		return this.codLimba;
	}

	public void setCod_limba(String cod_limba) {
		this.codLimba = cod_limba;
	}
	
	public String getOra_emitere() {
		return this.oraEmitere;
	}
	
	public void setOra_emitere(String ora_emitere) {
		this.oraEmitere = ora_emitere;
	}
	
	public String getMentiuni() {
		return this.mentiuni;
	}

	public void setMentiuni(String mentiuni) {
		this.mentiuni = mentiuni;
	}

	public String getAviz() {
		return this.aviz;
	}

	public void setAviz(String aviz) {
		this.aviz = aviz;
	}

	public double getValoare_totala() {
		return this.valoareTotala;
	}

	public void setValoare_totala(double valoare_totala) {
		this.valoareTotala = valoare_totala;
	}
	
	public double getValoare() {
		return valoare;
	}

	public void setValoare(double valoare) {
		this.valoare = valoare;
	}
	
	public double getValoare_TVA() {
		return this.valoareTVA;
	}

	public void setValoare_TVA(double valoare_TVA) {
		this.valoareTVA = valoare_TVA;
	}

	public double getV_valoare_totala() {
		return v_valoareTotala;
	}

	public void setV_valoare_totala(double v_valoare_totala) {
		this.v_valoareTotala = v_valoare_totala;
	}
	
	public double getV_valoare() {
		return v_valoare;
	}

	public void setV_valoare(double v_valoare) {
		this.v_valoare = v_valoare;
	}
	
	public double getV_valoare_TVA() {
		return v_valoareTVA;
	}

	public void setV_valoare_TVA(double v_valoare_TVA) {
		this.v_valoareTVA = v_valoare_TVA;
	}

	public double getCurs_schimb() {
		return this.cursSchimb;
	}

	public void setCurs_schimb(double curs_schimb) {
		this.cursSchimb = curs_schimb;
	}
	
	public double getCota_TVA() {
		return cotaTVA;
	}

	public void setCota_TVA(double cota_TVA) {
		this.cotaTVA = cota_TVA;
	}

	public int getTermen_plata() {
		return this.termenPlata;
	}

	public void setTermen_plata(int termen_plata) {
		this.termenPlata = termen_plata;
	}

	public char getTip_factura() {
		return this.tipFactura;
	}

	public void setTip_factura(char tip_factura) {
		this.tipFactura = tip_factura;
	}

	public char getStornata() {
		return this.stornata;
	}

	public void setStornata(char stornata) {
		this.stornata = stornata;
	}
	
	public char getDiscount() {
		return discount;
	}

	public void setDiscount(char discount) {
		this.discount = discount;
	}
	
	public char getIncasata() {
		return this.incasata;
	}

	public void setIncasata(char incasata) {
		this.incasata = incasata;
	}

	public char getTip_operatiune() {
		return this.tipOperatiune;
	}

	public void setTip_operatiune(char tip_operatiune) {
		this.tipOperatiune = tip_operatiune;
	}

	public char getAnulata() {
		return this.anulata;
	}

	public void setAnulata(char anulata) {
		this.anulata = anulata;
	}

	public String getData_emiterii() {
		return this.dataEmiterii;
	}

	public void setData_emiterii(String data_emiterii) {
		this.dataEmiterii = data_emiterii;
	}

	public String getData_scadentei() {
		return this.dataScadentei;
	}

	public void setData_scadentei(String data_scadentei) {
		this.dataScadentei = data_scadentei;
	}

    public  Client getClient () {
        return this.client;
    }
    
    public void setClient (Client client) {
        this.client = client;
    }
    
    public String getClient_pers_contact() {
        return this.clientPersContact;
    }

    public void setClient_pers_contact (String client_pers_contact) {
        this.clientPersContact = client_pers_contact;
    }
    
    public String getClient_telefon() {
        return this.clientTelefon;
    }
    
    public void setClient_telefon(String client_telefon) {
        this.clientTelefon = client_telefon;
    }
    
    public Delegat getDelegat() {
        return this.delegat;
    }
    
    public void setDelegat(Delegat delegat) {
        this.delegat = delegat;
    }
    
    public Intocmitor getIntocmitor() {
        return this.intocmitor;
    }
    
    public void setIntocmitor(Intocmitor intocmitor) {
        this.intocmitor = intocmitor;
    }
	
    public int getIban_id1() {
		return ibanId1;
	}

	public void setIban_id1(int iban_id1) {
		this.ibanId1 = iban_id1;
	}
	
	public int getIban_id2() {
		return ibanId2;
	}

	public void setIban_id2(int iban_id2) {
		this.ibanId2 = iban_id2;
	}
	
	public int getIban_id3() {
		return ibanId3;
	}

	public void setIban_id3(int iban_id3) {
		this.ibanId3 = iban_id3;
	}
	
	
	public int getIban_id4() {
		return ibanId4;
	}

	public void setIban_id4(int iban_id4) {
		this.ibanId4 = iban_id4;
	}
	
	public ArrayList<IncasarePlata> getLista_chitante() {
		return listaChitante;
	}

	public void setLista_chitante(ArrayList<IncasarePlata> lista_chitante) {
		this.listaChitante = lista_chitante;
	}

	public void setFactura_id(int factura_id) {
		this.facturaId = factura_id;
	}
	
	public String  getData_expedierii() {
            return this.dataExpedierii;
        }
        
        public void setData_expedierii (String data_expedierii) {
        this.dataExpedierii = data_expedierii;  
        }

        /**
         * Metoda care construieste un obiect de tip factura dintr-o interogare data ca parametru.
         */
        public static Factura loadFactura(String query, Object[] params) {
        	
        	//builds factura
        	
			int 	_configuratie_id = 0;
			int 	_serie_id = 0;
			int 	_flag_id = 0;
			int 	_layout_id = 0;
			Integer _print_id = 0;
			int 	_user_id = 0;
			int 	_iban_id1 = 0;
			int 	_iban_id2 = 0;
			int 	_iban_id3 = 0;
			int 	_iban_id4 = 0;

			String _numar = "";
			String _serie = "";
			String _moneda = "";
			String _cod_limba = "";
			String _mentiuni = "";
			String _aviz = "";
			double _valoare = 0;
			double _valoare_TVA = 0;
			double _valoare_totala = 0;
			double _v_valoare = 0;
			double _v_valoare_TVA = 0;
			double _v_valoare_totala = 0;
			double _curs_schimb = 0;
			double _cota_TVA = 0;
			int 	_termen_plata = 0;
			char _tip_factura = '\u0006';
			char _stornata = '\u0006';
			char _discount = '\u0006';
			char _incasata = '\u0006';
			char _tip_operatiune = '\u0006';
			char _anulata = '\u0006';
			String _data_emiterii = "";
			String _data_scadentei = "";
			char _deleted = '\u0006';
			
			String _client_pers_contact = "";
                        String _client_telefon = "";
			
			Client _client = null;
			Delegat _delegat = null;
			Intocmitor _intocmitor = null;
			
			
			ArrayList<Articol> _lista_articole = new ArrayList<Articol>();
			ArrayList<IncasarePlata> _lista_chitante = new ArrayList<IncasarePlata>();
                        String data_expedierii = null;
             
				int id = 0;

				Date dataLivrarii = null;
	            Date dataIncasarii = null;
	            boolean tvaLaIncasare = false;
				BigDecimal valoareBazaColectata = BigDecimal.ZERO;
				BigDecimal valoareTVAColectata = BigDecimal.ZERO;
				BigDecimal vValoareBazaColectata = BigDecimal.ZERO;
				BigDecimal vValoareTVAColectata = BigDecimal.ZERO;
				boolean extraLabelTvaLaIncas = true;
			
			try {
				ResultSet result = DBAccess.queryRowsWithParams(query, params);
				
				if(!result.next()) 
					return null;
				
				id = result.getInt("factura_id");
				_configuratie_id = result.getInt("configuratie_id");
				_serie_id = result.getInt("serie_id");
				_flag_id = result.getInt("flag_id");
				_layout_id = result.getInt("layout_id");
				_print_id = result.getInt("print_id");
				_user_id = result.getInt("user_id");
				_iban_id1 = result.getInt("iban_id1");
				_iban_id2 = result.getInt("iban_id2");
				_iban_id3 = result.getInt("iban_id3");
				_iban_id4 = result.getInt("iban_id4");

				_numar = result.getString("numar");
				_serie = result.getString("serie");
				_moneda = result.getString("moneda");
				_cod_limba = result.getString("cod_limba");
				_mentiuni = result.getString("mentiuni");
				_aviz = result.getString("aviz");
				_valoare = result.getDouble("valoare");
				_valoare_TVA = result.getDouble("valoare_TVA");
				_valoare_totala = 	result.getDouble("valoare_totala");
				_v_valoare = result.getDouble("v_valoare");
				_v_valoare_TVA = result.getDouble("v_valoare_TVA");
				_v_valoare_totala = result.getDouble("v_valoare_totala");
				_curs_schimb = result.getDouble("curs_schimb");
				_cota_TVA = result.getDouble("cota_TVA");
				_termen_plata = result.getInt("termen_plata");
				_tip_factura = result.getString("tip_factura").charAt(0);
				_stornata = result.getString("stornata").charAt(0);
				_discount = result.getString("discount").charAt(0);
				_incasata = result.getString("incasata").charAt(0);
				_tip_operatiune = result.getString("tip_operatiune").charAt(0);
				_anulata = result.getString("anulata").charAt(0);
				_data_emiterii = result.getString("data_emiterii");
				_data_scadentei = result.getString("data_scadentei");
				_client_pers_contact = result.getString("client_pers_contact");
                                _client_telefon = result.getString("client_telefon");

				String _client_denumire = result.getString("client_denumire");
				String _client_cif = result.getString("client_cif");
				String _client_reg_com = result.getString("client_reg_com");
				String _cod_client = result.getString("cod_client");
				String _client_adresa = result.getString("client_adresa");
				String _client_localitate = result.getString("client_localitate");
				String _client_judet = result.getString("client_judet");
				String _client_tara = result.getString("client_tara");
				String _client_banca = result.getString("client_banca");
				String _client_IBAN = result.getString("client_IBAN");
				_cod_limba = result.getString("cod_limba");
				_moneda = result.getString("moneda");
				_serie_id = result.getInt("serie_id");
				_tip_operatiune = result.getString("tip_operatiune").charAt(0);
				_deleted = result.getString("tip_operatiune").charAt(0);
				
				int _precizie = result.getInt("client_precizie");
				
				String _email = result.getString("client_email");
				
				_client = new Client(_client_denumire, _client_cif, _client_reg_com,
				_cod_client, _client_adresa, _client_localitate,
				_client_judet, _client_tara, _client_banca,
				_client_IBAN, _cod_limba, _moneda, _serie_id, _tip_operatiune, _deleted, _precizie, _email,
                                _client_pers_contact, _client_telefon);
				
				String _delegat_nume = result.getString("delegat_nume");
				String _delegat_buletin = result.getString("delegat_buletin");
				String _delegat_auto = result.getString("delegat_auto");
				
				
				_delegat = new Delegat(_client, _delegat_auto, _delegat_buletin, _delegat_nume);
				
				String _intocmitor_nume = result.getString("intocmitor_nume");
				String _intocmitor_cnp = result.getString("intocmitor_cnp");
				
				_intocmitor = new Intocmitor(_intocmitor_nume, _intocmitor_cnp);
				data_expedierii = result.getString("data_expedierii");
				
				try 
				{
					dataLivrarii = Common.isoDateFormat.parse(result.getString("data_livrarii"));
				} catch (ParseException exc) {}
                
				try 
				{
					dataIncasarii = Common.isoDateFormat.parse(result.getString("data_incasarii_avans"));
				} catch (ParseException exc) {}
				
				tvaLaIncasare = result.getString("tva_la_incasare").equals("y");
				valoareBazaColectata = result.getBigDecimal("valoare_baza_colectata").setScale(_precizie, RoundingMode.HALF_UP);
				valoareTVAColectata = result.getBigDecimal("valoare_tva_colectata").setScale(_precizie, RoundingMode.HALF_UP);
				vValoareBazaColectata = result.getBigDecimal("v_valoare_baza_colectata").setScale(_precizie, RoundingMode.HALF_UP);
				vValoareTVAColectata = result.getBigDecimal("v_valoare_tva_colectata").setScale(_precizie, RoundingMode.HALF_UP);				
				
				try {
					String queryC = "SELECT extra_tva_incasare FROM date_firma WHERE configuratie_id = ?";
					ResultSet resultC = DBAccess.queryRowsWithParams(queryC, new Object [] {_configuratie_id});
					
					while (resultC.next())
					{
						extraLabelTvaLaIncas = resultC.getBoolean("extra_tva_incasare");					
					}
				}
				catch (SQLException exc) {
					exc.printStackTrace();
				}
				
				
			//builds articole
				
				try {
				
					String query2 = "select * from facturi_articole where factura_id=?";
	
					ResultSet result2 = DBAccess.queryRowsWithParams(query2, new Object[] {id});
	
					while (result2.next()) 
					{
						String _denumire = result2.getString("denumire");
						String _um = result2.getString("um");
						String _articol_tradus = result2.getString("articol_tradus");
						String _um_tradus = result2.getString("um_tradus");
						char _cu_tva = 'n';
						
						int _tva_id = result2.getInt("tva_id");
						int _storno_id = result2.getInt("storno_id");
						
						double _pret = result2.getDouble("pret");
						double _cantitate = result2.getDouble("cantitate");
						double _valoare_articol = result2.getDouble("valoare");
		
						double _valoare_articol_TVA = result2.getDouble("tva");
	
						_valoare_articol = result2.getDouble("valoare");
						char _insert = 'n';
						String _tip_pozitie = "articol";
		
						int _factura_id = id;
						int _factura_storno_id = result2.getInt("storno_id");
						
						String cod = result2.getString("cod");
		
						Articol art = new Articol(_denumire, _um, _articol_tradus, _um_tradus,
								_cod_limba, _moneda, _cu_tva, _tva_id, _storno_id, BigDecimal.valueOf(_pret),
								BigDecimal.valueOf(_cantitate), BigDecimal.valueOf(_valoare_articol), BigDecimal.valueOf(_valoare_articol_TVA),
								_insert, _tip_pozitie, _factura_id, _factura_storno_id);
						art.setCod(cod);
						art.setIsServiciu(result2.getInt("is_serviciu") == 1);

						_lista_articole.add(art);
						
					}
					result2.close();
				} catch (SQLException exc) {
					exc.printStackTrace();
				}
					 
			//builds chitante
				
				int _serie_id_chitanta = 0;
				String _data_incasare = "";
				String _serie_chitanta = "";
				String _numar_chitanta = "";
				char _chitanta = '\u0006';
				char _anulata_chitanta = '\u0006';
				double _v_valoare_incasata = 0;
				double _curs = 0;
				int _configuratie_id_chitanta = 0;
				int _flag_id_chitanta = 0;
				String _text = "";
				String _text_tradus = "";
				
				try {
					String query3 = "select * from incasari i, incasari_facturi i_f where i_f.factura_id=? and i.incasare_id = i_f.incasare_id order by i.anulata='y' ";
					
					ResultSet result3 = DBAccess.queryRowsWithParams(query3, new Object[] { id });
									
					double valoare_chitanta = 0;
					if (result3.next()) {
						_serie_id_chitanta = result3.getInt("serie_id");
						_data_incasare = result3.getString("data_incasare");
						_serie_chitanta = result3.getString("serie");
						_numar_chitanta = result3.getString("numar");
						_chitanta = result3.getString("chitanta").charAt(0);
						_anulata_chitanta = result3.getString("anulata").charAt(0);
						valoare_chitanta = result3.getDouble("valoare");
						_v_valoare_incasata = result3.getDouble("v_valoare_incasata");
						_curs = result3.getDouble("curs");
						_configuratie_id_chitanta = result3.getInt("configuratie_id");
						_flag_id_chitanta = result3.getInt("flag_id");
						_text = result3.getString("text");
						_text_tradus = result3.getString("text_tr");
						int print_id = result3.getInt("print_id");
						String snf = result3.getString("serie_numar_factura");
						String tipIncasare =result3.getString("tip_incasare");
						String observatii = result3.getString("observatii");
						String client_email = result3.getString("client_email");
						String client_pers_contact = result3.getString("client_pers_contact");
						String client_telefon = result3.getString("client_telefon");
						String tipIncasPlata = result3.getString("tip_incasare_plata");
						result3.close();
						
						IncasarePlata ch = new IncasarePlata(_serie_id_chitanta, _data_incasare, _serie_chitanta, 
								_numar_chitanta, _moneda, _cod_limba, _chitanta, _anulata_chitanta, valoare_chitanta, 
								_v_valoare_incasata, _curs, _configuratie_id_chitanta, _flag_id_chitanta, _iban_id1, _client, _text, _text_tradus, print_id, tipIncasare, observatii, 
								client_email,client_pers_contact, client_telefon , tipIncasPlata.isEmpty()?'i':tipIncasPlata.charAt(0));
						ch.setSerie_numar_factura(snf);

						/* se adauga chitanta la lista de chitante */
						_lista_chitante.add(ch);
					}				
				} catch (SQLException exc) {
					exc.printStackTrace();
				}
				
			result.close();
			} catch (SQLException exc) {
				exc.printStackTrace();
			}
			
			Factura factura = new Factura(_configuratie_id, _serie_id, _flag_id, _layout_id,
					_print_id.intValue(), _user_id, _iban_id1, _iban_id2, _iban_id3, _iban_id4, _numar, _serie, _moneda,
					_cod_limba, _mentiuni, _aviz, _valoare, _valoare_TVA, _valoare_totala,
					_v_valoare, _v_valoare_TVA, _v_valoare_totala, _curs_schimb,
					_termen_plata, _tip_factura, _stornata, _discount, _incasata,
					_tip_operatiune, _anulata, _data_emiterii, _data_scadentei,
					_client, _delegat, _intocmitor,
					_lista_articole, _lista_chitante,
					data_expedierii, _client_pers_contact, _client_telefon, dataLivrarii, dataIncasarii, tvaLaIncasare, valoareBazaColectata, 
					valoareTVAColectata, vValoareBazaColectata, vValoareTVAColectata, extraLabelTvaLaIncas);
			
			//seteaza bon_id
			factura.setBon(BonECR.getBonECR(id));
			
			factura.setFactura_id(id);
			return factura;
		}
        /**
         * Metoda care construieste obiectul de tip factura in urma interogarii bazei de date.<br/>
         * Interogheaza obiectul de tip factura, clientul, articolele, delegatul, intocmitorul, incasarile aferente.
         * 
         * @param id id-ul facturii
         * 
         * @return factura construita
         */
        public static Factura getFactura(int id) {
        	
        	String query = "SELECT * from facturi f, facturi_articole fa where f.factura_id =? and f.factura_id=fa.factura_id ";
        	
        	return loadFactura(query, new Object[] { id });
        }
        
    public void syncTranzactii() throws SQLException, StocException {
        List<Tranzactie> tOld = Tranzactie.findBySerieIdNrDoc(getSerie_id(), getNumar(), "FCT");
        int tId = -1;
        if (tOld.size() > 0)
            tId = tOld.get(0).getId();
        
        String lserie = Serie.getSerieCodById(getSerie_id());
      
        if (descarcaGestiune) {
            Tranzactie modelTranzMP = new Tranzactie(0, 0, "", "PVMP", "M", java.sql.Date.valueOf(dataEmiterii), 0, 0, 0, 0, "", "", 2, 0, 0, "", "", "", "", "", "", 'a', "v");
            ArrayList<String> nrDocs = Tranzactie.createPriceChangeDocuments(this.getLista_articole(), lserie, this.getNumar(), modelTranzMP);
            for(String nrDoc:nrDocs) {
                OperatiuneJurnal o = new OperatiuneJurnal("Emitere modificare pret", modelTranzMP.getSerie() + nrDoc, "modificare pret", new java.util.Date(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                OperatiuneJurnal.insert(o);
            }
            
            Tranzactie modelTranz = new Tranzactie(tId, this.getSerie_id(), this.getNumar(), TIP_FACTURA_CODE, "O", java.sql.Date.valueOf(this.dataEmiterii), client.getClient_id(), 0, 0, 0, "", "", client.getPrecizie(), 0, 0, "", "", "", "", "", lserie, 'a', "v");
            if (tId < 1) { /* insertie */
                Tranzactie.saveArticole(this.getLista_articole(), modelTranz, true);
                Tranzactie.createDiscountTransactions(this.getLista_articole(), modelTranz);
            }
            else if(Tranzactie.isTranzactieSuspendata(tId)){	
            	/* tranzactia suspendata se sterge si se genereaza una noua */
            	//stergere tranzactie
            	Tranzactie.deleteTranzactie(modelTranz);
            	//salvare date actualizate
            	int oldTrId = modelTranz.getId();
            	modelTranz.setId(-1);
                Tranzactie.saveArticole(this.getLista_articole(), modelTranz, true);
                Tranzactie.createDiscountTransactions(this.getLista_articole(), modelTranz);
                
                //adaugare doc factura la doc de activat
    			String q = "INSERT OR IGNORE INTO doc_activate(tip_doc, serie_id, numar, old_tr_id) VALUES (?, ?, ?, ?)";
    			DBAccess.fetchUidWithParams(q, new Object [] {modelTranz.getTipDoc(), modelTranz.getSerieId(), modelTranz.getNrDoc(), oldTrId});
            }
            else { /* update */
                Tranzactie.saveArticole(this.getLista_articole(), modelTranz);
                Tranzactie.createDiscountTransactions(this.getLista_articole(), modelTranz);
            }
        } else {
            if (this.facturaId > 0 && tId > 0)
                Tranzactie.reverseStock(tOld.get(0));
        }
    }    
    
    public void updateStock() throws SQLException, StocException {
        if (descarcaGestiune) {
        	String lserie = Serie.getSerieCodById(getSerie_id());
        	Tranzactie t = new Tranzactie(-1, this.getSerie_id(), this.getNumar(), TIP_FACTURA_CODE, "S", java.sql.Date.valueOf(this.dataEmiterii), client.getClient_id(), 0, 0, 0, "", "", client.getPrecizie(), 0, 0, "", "", "", "", "", lserie, 'a', "v");
        	
            Tranzactie.saveWithStock(this.getLista_articole(), t);   
            Tranzactie modelTranzMP = new Tranzactie(0, 0, "", "PVMP", "M", java.sql.Date.valueOf(dataEmiterii), 0, 0, 0, 0, "", "", 2, 0, 0, "", "", "", "", "", "", 'a', "v");
            ArrayList<String> nrDocs = Tranzactie.createPriceChangeDocuments(this.getLista_articole(), lserie, this.getNumar(), modelTranzMP);
            for(String nrDoc:nrDocs) {
            	OperatiuneJurnal o = new OperatiuneJurnal("Emitere modificare pret", modelTranzMP.getSerie() + nrDoc, "modificare pret", new java.util.Date(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
            	OperatiuneJurnal.insert(o);
            }
            Tranzactie.createDiscountTransactions(this.getLista_articole(), t);        	
        }
    }
    
    

	public ArrayList getAvizBazaId() {
		return avizBazaId;
	}



	public void setAvizBazaId(ArrayList avizBazaId) {
		this.avizBazaId = avizBazaId;
	}



	public boolean isStorneazaAvans() {
		return storneazaAvans;
	}



	public void setStorneazaAvans(boolean storneazaAvans) {
		this.storneazaAvans = storneazaAvans;
	}



	public int getFacturaStornoId() {
		return facturaStornoId;
	}



	public void setFacturaStornoId(int facturaStornoId) {
		this.facturaStornoId = facturaStornoId;
	}

        public BonECR getBon() {
            return bon;
        }
    
        public void setBon(BonECR bon) {
            this.bon = bon;
        }

	/**
	 * Functia are rolul de a cauta in baza de date
	 * id-ul facturii stornate prin factura data
	 * 
	 * @param facturaId
	 */
	public static int getStornoPtFacturaId(int facturaId) throws SQLException {
		
		int ret = 0;
		String query = "SELECT storno_pt_factura_id FROM facturi_articole WHERE factura_id = ?";
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object [] {facturaId});
		if (rs.next())
			ret = rs.getInt("storno_pt_factura_id");
		rs.close();
		return ret;
	}
	
	
	/**
	 * Functia are rolul de a cauta in baza de date
	 * tipul facturii date
	 * 
	 * @param facturaId
	 */
	public static String getTipFactura(int facturaId) throws SQLException {
		
		String ret = "";
		String query = "SELECT tip_factura FROM facturi WHERE factura_id = ?";
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object [] {facturaId});
		if (rs.next())
			ret = rs.getString("tip_factura");
		rs.close();
		return ret;
	}

	public static void saveArticoleList(List<Articol> articole) {
		try {
			for (int i = 0; i < articole.size(); i++) {
				BigDecimal pret_unitar;
				if (articole.get(i).getCuTva() == 'y') {
					BigDecimal procent = Common.getProcentCota(articole.get(i).getTva_id());
					/* scale-ul pretului unitar da precizia acestuia */
					int scale = articole.get(i).getPret().scale();
					/* precizia minima este de doua zecimale */
					scale = scale < 2 ? 2 : scale;
					
					pret_unitar = articole.get(i).getPret().multiply(BigDecimal.valueOf(100).divide(procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
					/* rotunjim explicit pretul unitar */
					pret_unitar = pret_unitar.setScale(scale, RoundingMode.HALF_UP);
				} else {
					pret_unitar = articole.get(i).getPret();
				}
				String isDiscount = "n"; 
				if (articole.get(i).isDiscount())
					isDiscount = "d";
				

				String query_articole = "INSERT INTO facturi_articole(articol_id,factura_id,pret,um,cantitate,denumire,tva,valoare,TVA_id,storno_id,articol_tradus,um_tradus,storno_pt_factura_id, fa_stornata_id, isDiscount,bon_id,cod, procent_discount, gestiune_predatoare,is_serviciu) "
						                + "VALUES (" 
						+ articole.get(i).getArticol_id() + ", " 
						+ "''" + ", "
						+ pret_unitar + ", " 
						+ Common.quoteSql(articole.get(i).getUM()) + ", "
						+ articole.get(i).getCantitate() + ", " 
						+ Common.quoteSql(articole.get(i).getDenumire()) + ", "
						+ articole.get(i).getValoareTva() + ", " 
						+ articole.get(i).getValoare() + ", " 
						+ articole.get(i).getTva_id() + ", "
						+ articole.get(i).getStorno_id() + ", "
						+ Common.quoteSql(articole.get(i).getArticol_tradus()) + ", " 
						+ Common.quoteSql(articole.get(i).getUm_tradus()) + ","
						+ articole.get(i).getStorno_pt_factura_id() + ", "
						+ 0 + ", "
						+ "'"+ isDiscount +"',"
                                                + articole.get(i).getBon_id()+","                        
						+ Common.quoteSql(articole.get(i).getCod()) + ","
						+ articole.get(i).getProcent() + ","
						+ Common.quoteSql(articole.get(i).getGestiunePredatoare()) + ","
						+ (articole.get(i).isServiciu() ? "1" : "0")
						+")";
				
				DBAccess.fetchUid(query_articole);
				/* setam id-ul factura articol */
				articole.get(i).setFaId(Common.getLastInsertId());
											
				if (articole.get(i).isDiscount()) {
					
					Articol discount = articole.get(i);
					
					int faIdDiscount = discount.getFaId(); 
					ArrayList<Articol> articoleDiscount = discount.getArticoleDiscount();
					
					for (Articol pt : articoleDiscount) { 
						
						String query_discount = "INSERT INTO discount_articole (xa_id_discount, pt_xa_id, tip_doc) VALUES (?,?,?)";
						
						DBAccess.fetchUidWithParams(	query_discount, new Object[]{
							 	faIdDiscount,
								pt.getFaId(),
								"n"
						});
						
					}
				}			
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<BonECR> getBonuriBaza() {
		return bonuriBaza;
	}

	public void setBonuriBaza(List<BonECR> bonuriBaza) {
		this.bonuriBaza = bonuriBaza;
	}

	public boolean isDescarcaGestiune() {
		return descarcaGestiune;
	}

	public void setDescarcaGestiune(boolean descarcaGestiune) {
		this.descarcaGestiune = descarcaGestiune;
	}

	public boolean isHidePret() {
		return hidePret;
	}

	public void setHidePret(boolean hidePret) {
		this.hidePret = hidePret;
	}

	public boolean isHideTVA() {
		return hideTVA;
	}

	public void setHideTVA(boolean hideTVA) {
		this.hideTVA = hideTVA;
	}	

	public boolean isDoarTaxareInversa() {
		return doarTaxareInversa;
	}

	public double getRestDeIncasat() {
		return restDeIncasat;
	}

	public void setRestDeIncasat(double restDeIncasat) {
		this.restDeIncasat = restDeIncasat;
	}

	public double getTotalIncasat() {
		return totalIncasat;
	}

	public void setTotalIncasat(double totalIncasat) {
		this.totalIncasat = totalIncasat;
	}

	public Date getDataLivrarii() {
		return dataLivrarii;
	}

	public void setDataLivrarii(Date dataLivrarii) {
		this.dataLivrarii = dataLivrarii;
	}

	public Date getDataIncasariiAvans() {
		return dataIncasariiAvans;
	}

	public void setDataIncasarii(Date dataIncasarii) {
		this.dataIncasariiAvans = dataIncasarii;
	}

	public BigDecimal getValoareBazaColectata() {
		return valoareBazaColectata;
	}

	public void setValoareBazaColectata(BigDecimal valoareBazaColectata) {
		this.valoareBazaColectata = valoareBazaColectata;
	}

	public BigDecimal getValoareTVAColectata() {
		return valoareTVAColectata;
	}

	public void setValoareTVAColectata(BigDecimal valoareTVAColectata) {
		this.valoareTVAColectata = valoareTVAColectata;
	}

	public BigDecimal getvValoareBazaColectata() {
		return vValoareBazaColectata;
	}

	public void setvValoareBazaColectata(BigDecimal vValoareBazaColectata) {
		this.vValoareBazaColectata = vValoareBazaColectata;
	}

	public BigDecimal getvValoareTVAColectata() {
		return vValoareTVAColectata;
	}

	public void setvValoareTVAColectata(BigDecimal vValoareTVAColectata) {
		this.vValoareTVAColectata = vValoareTVAColectata;
	}	
	
	public boolean isTvaLaIncasare() {
		return tvaLaIncasare;
	}

	public void setTvaLaIncasare(boolean tvaLaIncasare) {
		this.tvaLaIncasare = tvaLaIncasare;
	}
	
	/**
	 * Functia are rolul de a salva datele facturii intr-un obiect de tip map
	 * (draft de factura).
	 * 
	 */
	public HashMap toDraft()
	{
		HashMap m = new HashMap();
		
		try 
		{
			if(this.getClient() != null)
			{
				m.put("client_denumire", (Object)this.getClient().getDenumire());
				m.put("CIF/CNP", (Object)this.getClient().getCif());
				m.put("Reg con", (Object)this.getClient().getReg_com());
				m.put("Cod client", (Object)this.getClient().getCod_client());
				m.put("Localitate", (Object)this.getClient().getLocalitate());
				m.put("Judet", (Object)this.getClient().getJudet());				
				m.put("Adresa", (Object)this.getClient().getAdresa());
				m.put("Tara", (Object)this.getClient().getTara());
				m.put("IBAN", (Object)this.getClient().getIBAN());
				m.put("Banca", (Object)this.getClient().getBanca());
				m.put("E-mail", this.getClient().getEmail());
				m.put("clientNou", this.getClient().getClientNou());
				m.put("client_precizie", (Object)this.getClient().getPrecizie());
				m.put("client_pers_contact", this.getClient_pers_contact());
				m.put("client_telefon", this.getClient_telefon());
			}
			
			m.put("Data_emiterii", (Object)this.getData_emiterii());
			
			if(this.getData_expedierii() == null)
				m.put("Data_expedierii", (Object)(" "));
			else
				m.put("Data_expedierii", (Object)this.getData_expedierii());
			
			m.put("Moneda", (Object)this.getMoneda());
			m.put("Serie", (Object)this.getSerie());
			m.put("Numar", (Object)this.getNumar());
			m.put("Limba", (Object)this.getCod_limba());
			m.put("Descarca gestiunea la finalizarea facturii", (descarcaGestiune + ""));
			m.put("StorneazaAvans", (isStorneazaAvans() + ""));
			
			m.put("incasata", incasata);
			m.put("configuratie_id", configuratieId);
			
			if(incasata != 'n')
			{
				try {
				if(listaChitante != null && !listaChitante.isEmpty())
				{
					m.put("V_valoare_incasata", (Object)listaChitante.get(0).getV_valoare_incasata());
					m.put("valoare_chitanta", (Object)listaChitante.get(0).getValoare());
					m.put("serie_chitanta", (Object)listaChitante.get(0).getSerie());
					m.put("cu_chitanta", (Object)listaChitante.get(0).getChitanta());
					m.put("observatii", listaChitante.get(0).getObservatii());
					m.put("tip_incasare", listaChitante.get(0).getTipIncasare());
					
					char cu_bon = ((bon != null) ? 'y' : 'n');
					m.put("cu_bon", (Object)cu_bon);
				}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			
			m.put("Total fara TVA", (getValoare()));			
			m.put("Total TVA", (getValoare_TVA()));
			
			if(this.getIntocmitor() != null)
			{
				m.put("Intocmit de", (this.getIntocmitor().getNume()));
				m.put("CNP", this.getIntocmitor().getCnp());
			}
			
			m.put("Aviz insotire", (getAviz()));
			
			if(Common.isStocMode())
			{
				m.put("FacturaStornoId", getFacturaStornoId());
				
				for(int i = 0; i < avizBazaId.size(); i++)
					m.put("AvizBazaId000" + i, avizBazaId.get(i));
			}
			
			m.put("Data scadentei", getData_scadentei());
			m.put("Mentiuni", (getMentiuni() ));
			
			if(this.getDelegat() != null)
			{
				m.put("Delegat", this.getDelegat().getNume());
				m.put("Buletin", this.getDelegat().getBuletin());
				m.put("Auto", this.getDelegat().getAuto());
			}

			m.put("Discout", (this.getDiscount() ));
                        m.put("tip_document", DocumentDraft.getDocumentTypeName(tipFactura));
                        
                        m.put("data_livrarii", dataLivrarii != null ? Common.isoDateFormat.format(dataLivrarii) : "");
                		m.put("data_incasarii_avans", dataIncasariiAvans != null ? Common.isoDateFormat.format(dataIncasariiAvans) : "");
                		m.put("tva_la_incasare", this.tvaLaIncasare ? "true" : "false");
                		m.put("valoare_baza_colectata", this.valoareBazaColectata.toPlainString());
                		m.put("valoare_tva_colectata", this.valoareTVAColectata.toPlainString());
                		m.put("v_valoare_baza_colectata", this.vValoareBazaColectata.toPlainString());
                		m.put("v_valoare_tva_colectata", this.vValoareTVAColectata.toPlainString());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return m;
	}



	/**
	 * Functia are rolul de incarca datele facturii dintr-un 
	 * obiect de tip map 
	 * 
	 */
	public void fromDraft(HashMap draft)
	{
		Client cli = null;
		
		if(!draft.isEmpty())
		{
			try 
			{		
				cli = new Client(DocumentDraft.getString(draft, "client_denumire"), 
						DocumentDraft.getString(draft, "CIF/CNP"), 
						DocumentDraft.getString(draft, "Reg con"), 
						DocumentDraft.getString(draft, "Cod client"), 
						DocumentDraft.getString(draft, "Adresa"), 
						DocumentDraft.getString(draft, "Localitate"), 
						DocumentDraft.getString(draft, "Judet"), 
						DocumentDraft.getString(draft, "Tara"), 
						DocumentDraft.getString(draft, "Banca"), 
						DocumentDraft.getString(draft, "IBAN"),
						" ", " ", 0, 'i', 'n', 0, 
						DocumentDraft.getString(draft, "E-mail"),
                        DocumentDraft.getString(draft, "client_pers_contact"),
                        DocumentDraft.getString(draft, "client_telefon"));
				
				cli.setClientNou(DocumentDraft.getInt(draft, "clientNou"));

				cli.setPrecizie(DocumentDraft.getInt(draft, "client_precizie"));
				
				setClient(cli);
				
				//factura data
				setData_emiterii(DocumentDraft.getString(draft, "Data_emiterii"));

				//seteaza data expedierii
				setData_expedierii(DocumentDraft.getString(draft, "Data_expedierii"));

				setMoneda(DocumentDraft.getString(draft, "Moneda"));
				setSerie(DocumentDraft.getString(draft, "Serie"));
				setNumar(DocumentDraft.getString(draft, "Numar"));
				setCod_limba(DocumentDraft.getString(draft, "Limba"));
				
				descarcaGestiune = draft.get("Descarca gestiunea la finalizarea facturii").equals("true");
				
				incasata = DocumentDraft.getChar(draft, "incasata");
				
				if(incasata != 'n')
				{
					try {
						listaChitante = new ArrayList<IncasarePlata>();
						
						IncasarePlata chit = new IncasarePlata();
						
						chit.setV_valoare_incasata(DocumentDraft.getDouble(draft, "V_valoare_incasata"));
						chit.setValoare(DocumentDraft.getDouble(draft, "valoare_chitanta"));
						chit.setSerie(DocumentDraft.getString(draft, "serie_chitanta"));
						chit.setChitanta(DocumentDraft.getChar(draft, "cu_chitanta"));
						chit.setObservatii(DocumentDraft.getString(draft, "observatii"));
						chit.setTipIncasare(DocumentDraft.getString(draft, "tip_incasare"));
						
						listaChitante.add(chit);
						
                        if (DocumentDraft.getChar(draft, "cu_bon") == 'y')
							setBon(new BonECR());
					} catch (Exception excep) {
						excep.printStackTrace();
					}
				}
				
				setStorneazaAvans(DocumentDraft.getString(draft, "StorneazaAvans").equals("true"));
				setValoare_TVA(Double.parseDouble(DocumentDraft.getString(draft, "Total TVA")));
				setIntocmitor(new Intocmitor(DocumentDraft.getString(draft, "Intocmit de"), DocumentDraft.getString(draft, "CNP")));
				setAviz(DocumentDraft.getString(draft, "Aviz insotire"));
				if(Common.isStocMode())
				{
					setAvizBazaId(getAvizIdsFromDraft(draft));
					setFacturaStornoId(DocumentDraft.getInt(draft, "FacturaStornoId")); 
				}
				setData_scadentei(DocumentDraft.getString(draft, "Data scadentei"));
				setMentiuni(DocumentDraft.getString(draft, "Mentiuni"));
				
				setDelegat(new Delegat(null,
						DocumentDraft.getString(draft, "Auto"), 
						DocumentDraft.getString(draft, "Buletin"),
						DocumentDraft.getString(draft, "Delegat")
						));
				draftId = DocumentDraft.getInt(draft, "id");
				discount = DocumentDraft.getChar(draft, "Discout");
				configuratieId = DocumentDraft.getInt(draft, "configuratie_id");
                                
                setClient_pers_contact(DocumentDraft.getString(draft, "client_pers_contact"));
                setClient_telefon(DocumentDraft.getString(draft, "client_telefon"));
                
                String s = DocumentDraft.getString(draft, "data_livrarii");
                //daca exista data de livrare in draft
                if (!s.isEmpty())
                {
                	this.setDataLivrarii(Common.isoDateFormat.parse(s));
                }
                
				s = DocumentDraft.getString(draft, "data_incasarii_avans");
				
            	//daca exista data incasarii in draft
            	if (!s.isEmpty())
            	{
            		this.setDataIncasarii(Common.isoDateFormat.parse(s));
            	}
            	
            	//daca e tva la incasare
            	if (DocumentDraft.getString(draft, "tva_la_incasare").equals("true"))
            	{
            		this.setTvaLaIncasare(true);
            	}
            	else
            	{
            		this.setTvaLaIncasare(false);
            	}
            	
            	//valori colectate
            	this.setValoareBazaColectata(DocumentDraft.getBigDecimal(draft, "valoare_baza_colectata"));
            	this.setValoareTVAColectata(DocumentDraft.getBigDecimal(draft, "valoare_tva_colectata"));
            	this.setvValoareBazaColectata(DocumentDraft.getBigDecimal(draft, "v_valoare_baza_colectata"));
            	this.setvValoareTVAColectata(DocumentDraft.getBigDecimal(draft, "v_valoare_tva_colectata"));			
        		
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	
	public ArrayList getAvizIdsFromDraft(HashMap draft)
	{
		ArrayList result = new ArrayList();
		
		try 
		{
			int gresit = 0;
						
			for(int i = 0; i < 100; i++)
			{
				int id_aviz = DocumentDraft.getIntOrNegative(draft, "AvizBazaId000" + i);
				
				if(id_aviz != -1)
					result.add(id_aviz);
				else
					gresit++;
				
				if(gresit > 5)
					return result;
			}
		} catch (Exception e) 
		{
		
		}
		
		return result;
	}

	/**
	 * Metoda care returneaza totalul incasarilor pentru factura specificata. 
	 */
	public static BigDecimal getTotalIncasariFactura(int facturaId) {
		BigDecimal val = BigDecimal.ZERO;
		int precizie = 2;
		ResultSet rs = DBAccess.queryRowsWithParams("SELECT ifnull(sum(inc.val_factura), 0) as suma, f.client_precizie as precizie FROM incasari_facturi inc LEFT JOIN facturi f ON (inc.factura_id = f.factura_id) WHERE inc.factura_id = ?", new Object[] {facturaId});
		try {
			if (rs.next()) {
				val = rs.getBigDecimal("suma");
				precizie = rs.getInt("precizie");
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		val = val.setScale(precizie, RoundingMode.HALF_UP);
		
		return val;
	}
	
    public static double getIncasariFactura(int facturaId) {
            int precizie = 2; 
            BigDecimal total = BigDecimal.ZERO;
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT ifnull(sum(inc.val_factura), 0) AS suma, i.precizie_client as precizie FROM incasari_facturi inc JOIN incasari i ON (inc.incasare_id = i.incasare_id)  WHERE i.anulata='n' AND factura_id= ? ", new Object[] {facturaId});
            try 
            {
                if (rs.next())
                {
                        precizie = rs.getInt("precizie");
                    total = rs.getBigDecimal("suma");
                    total = total.setScale(precizie, RoundingMode.HALF_UP);
                }
rs.close();
            } catch (SQLException ex) {
                    ex.printStackTrace();
            }

            return total.doubleValue();
    }
    

	public String getStatus() {
		
		if(status.isEmpty()) {
			
			if (this.getAnulata() == 'y') 
				return "a";
			
			return "v";
		}else {					

			return status;			
		}
		
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public static boolean isDescarcata(int tid) throws SQLException {
		boolean ret = false;
		String query = "SELECT * FROM facturi AS f INNER JOIN tranzactii AS t ON (f.serie_id=t.serie_id AND f.numar=t.nr_doc) WHERE f.factura_id=? ";
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object [] {tid});
		if (rs.next())
			ret = true;
		rs.close();
		return ret;
	}	
	

	public static boolean isBazaAviz(int tid) throws SQLException {
		boolean ret = false;
		String query = "SELECT * FROM avize_facturate AS f WHERE f.factura_id=? ";
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object [] {tid});
		if (rs.next())
			ret = true;
		rs.close();
		return ret;
	}
	
	public static boolean isBazaBon(int tid) throws SQLException {
		boolean ret = false;
		String query = "SELECT * FROM facturi_articole AS f JOIN tranzactii_detalii as td ON (f.fa_id = td.fa_id) WHERE f.factura_id=? ";
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object [] {tid});
		if (rs.next())
			ret = true;
		rs.close();
		return ret;
	}
	
	public boolean isExtraLabelTvaLaIncasare() {
		return extraLabelTvaLaIncasare;
	}

	public void setExtraLabelTvaLaIncasare(boolean extraLabelTvaLaIncasare) {
		this.extraLabelTvaLaIncasare = extraLabelTvaLaIncasare;
	}
}
