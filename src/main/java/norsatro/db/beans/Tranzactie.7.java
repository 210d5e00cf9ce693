package norsatro.db.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.utils.SBStringUtils;

public class Tranzactie implements Serializable{
	
	public static final char TIP_FACTURA = 'f';
	public static final char TIP_AVIZ    = 'a';

	int id;
	int serieId;
	String descriere;

	/**Creeaza cate o tranzactie pe gestiune pentru articolele de tip discount*/
	public static void createDiscountTransactions(List<Articol> articole, Tranzactie tranz) throws SQLException, StocException {
		//gestiuni de la care se iau articole pentru discount/existenta
		HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
		HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();


		//cream modelul de tranzactie
		String denGest = "";
		java.util.Date dt = tranz.getData();
		// This is only a template. Its date is turned into java.sql.Date, and each per-gestiune
		// transaction below copies its fields, taking the serie from Serie.getById.
		Tranzactie modelTranz = new Tranzactie(0, tranz.getSerieId(), tranz.getNrDoc(), tranz.getTipDoc(), "D",
				new java.sql.Date(dt.getTime()), 0, 0, 0, 0, "", "", tranz.getPrecizie(), 0, 0, "", "",
				"", "", "", "",Tranzactie.TIP_AVIZ, "v");


		for (final Articol articolCurent : articole) {
			int gestiunePredId = -1;
			int gestiunePrimId = 0;

			//sarim peste articolele care nu sunt discount
			if(articolCurent.isDiscount()==false) continue;

			//luam gestiunea corespunzatoare articolului
			if(articolCurent.getGestiunePredatoare()!=null && articolCurent.getGestiunePredatoare().isEmpty()==false) {
				// denGest is reused for both gestiuni. When both are set, the primitor name
				// overwrites the predator one and becomes the grouping key below. The id chosen at
				// creation still prefers the predator.
				denGest = articolCurent.getGestiunePredatoare();
				Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGest);
				gestiunePredId = gestiunePredatoare != null? gestiunePredatoare.getId() :0;
			}
			if(articolCurent.getGestiunePrimitoare()!=null && articolCurent.getGestiunePrimitoare().isEmpty()==false) {
				denGest = articolCurent.getGestiunePrimitoare();
				Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGest);
				gestiunePrimId = gestiunePrimitoare != null? gestiunePrimitoare.getId() : 0;
			}

			//daca gestiunea predatoare (gestiunea de pe care se scade cantitatea) este diferita de 0,
			//luam gestiunea predatoare, altfel, cea primitoare
			if((articolCurent.getGestiunePredatoare()!=null && articolCurent.getGestiunePredatoare().isEmpty()==false) ||
					(articolCurent.getGestiunePrimitoare()!=null && articolCurent.getGestiunePrimitoare().isEmpty()==false)) {
				//cautam o tranzactie pentru gestiunea curenta in gestiuni
				Tranzactie gestTranz = gestiuniTranzactii.get(denGest);

				//nu exista tranzactia, o cream
				if(gestTranz==null) {

					// The predator id wins when it resolved to a positive id. A name that finds no
					// Gestiune leaves its id at 0 (predator) or falls back to the primitor id, so
					// gid can be 0.
					int gid = gestiunePredId>0 ? gestiunePredId : gestiunePrimId;
					gestTranz = new Tranzactie(-1,
							modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc(), modelTranz.getTipOperatie(),
							modelTranz.getData(), modelTranz.getClientId(), modelTranz.getFurnizorId(), gid,
							0, Serie.getById(tranz.getSerieId()), tranz.getNrDoc(), modelTranz.getPrecizie(),
							modelTranz.getAngajatId(), modelTranz.getTranzactieStornataId(), modelTranz.getDelegat(),
							modelTranz.getAuto(), modelTranz.getComisie_receptie(), modelTranz.getMentiuni(), modelTranz.getGestionar(),
							modelTranz.getSerie(), modelTranz.getTipNrFact(), modelTranz.getStatus());

					// There is one transaction per gestiune name. Later discount articles with the
					// same name are added to this transaction's list instead of creating a new
					// one.
					gestiuniTranzactii.put(denGest, gestTranz);
					tranzactiiArticole.put(gestTranz, new ArrayList<Articol>(Arrays.asList(articolCurent)));
				}
				//exista tranzactia, doar adaugam articolul
				else {
					tranzactiiArticole.get(gestTranz).add(articolCurent);
				}

				// Articles that have a gestiune stop here. The check below applies only to
				// discounts that have neither a predator nor a primitor gestiune.
				continue;
			}

			//un discount fara gestiune nu poate avea articole cu gestiune predatoare
			if(articolCurent.getArticoleDiscount()!=null) {
				for(final Articol artDisc : articolCurent.getArticoleDiscount()) {
					if(artDisc.getGestiunePredatoare()!=null && artDisc.getGestiunePredatoare().isEmpty()==false) {
						// A discount with no gestiune must not cover any article that has a
						// predator gestiune. If it does, processing stops before anything is
						// saved.
						throw new StocException("Discountul " + articolCurent.getDenumire()+" trebuie modificat sau sters si readaugat!");
					}
				}
			}
		}

		//avem tranzactiile pregatite, acum inseram cate o tranzactie, iar apoi detaliile acesteia
		for(Tranzactie tranzactie : tranzactiiArticole.keySet()) {
			// An SQLException for one gestiune is printed and skipped, so the other gestiuni are
			// still saved. A StocException, though, leaves the loop, and transactions that were
			// already inserted stay in place.
			try {
				//salvare tranzactie cap de pod
				saveTranzactie(tranzactie);
				int tranzactieId = Common.getLastInsertId();
				// The id of the last insert is read right after the insert. Another insert between
				// the two calls would give the wrong id. A result of 0 is treated as a failed
				// insert.
				if(tranzactieId==0) {
					throw new StocException("Eroare la introducerea documentului!");
				}
				tranzactie.setId(tranzactieId);

				//salvare articole
				for(Articol articol : tranzactiiArticole.get(tranzactie)) {
					//salvare detaliu
					TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, 0, BigDecimal.valueOf(1), BigDecimal.ZERO, 0, articol.getAvizArticolId(),
							articol.getFaId(), 0, articol.getDenumire(), articol.getUM(), articol.getCod(), articol.isServiciu(), articol.getPretCuAdaos(),
							articol.getDiscountAplicatPeNir());
					TranzactieDetaliu.insertOrReplace(td);
					int tranzactieDetaliuId = Common.getLastInsertId();
					if(tranzactieDetaliuId==0) {
						throw new StocException("Eroare la introducerea articolului "+articol.getDenumire()+"!");
					}
					td.setId(tranzactieDetaliuId);

					// The discount price includes VAT and is rounded to the document precision.
					// For example, 10.00 + 1.90 at precision 2 gives 11.90, which is stored
					// negated as -11.90. DECIMAL32 keeps only 7 significant digits, so larger sums
					// lose their last digits before the rounding step.
					BigDecimal valDiscPret = articol.getValoare().add(articol.getValoare_tva(), MathContext.DECIMAL32);
					valDiscPret = valDiscPret.setScale(tranz.getPrecizie(),RoundingMode.HALF_UP);
					// Each discount line has quantity 1. Its price and discount value are stored
					// as negative numbers so that they reduce the totals of the document.
					TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, BigDecimal.ONE, BigDecimal.ZERO,
							BigDecimal.ZERO, tranzactie.getData(), BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, valDiscPret.negate(),articol.getValoareDiscount().negate());
					TranzactieDetaliuReala.insert(tdr);
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Verifica daca articolele ajung in stoc negativ. Daca da, se arunca o exceptie cu mesajul aferent
	 * @throws StocException
	 */
	public static void checkNegativeStock(HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole) throws SQLException, StocException {
		String errMsg = "";

		for(final Tranzactie tranzactie : checkArticole.keySet()) {
			int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
			int gestiunePredId = tranzactie.getPredatorGestiuneId();
			// The predator gestiune takes priority; the primitor one is used only when the
			// predator id is 0 or negative. If both are 0, the query matches gestiune_id = 0.
			int gestiuneId = gestiunePredId > 0? gestiunePredId : gestiunePrimId;
			ArrayList<Integer> params = new ArrayList<Integer>();

			ArrayList<String> q4in = new ArrayList<String>();
			int count = 0;
			for(final TranzactieDetaliu td : checkArticole.get(tranzactie)) {
				params.add(new Integer(td.getArticolId()));
				q4in.add("?");

				//interogam stocul in loturi de articole
				++count;
				// Ids are sent in batches: a batch is queried once the counter passes 100, so each
				// full batch holds 101 ids. The gestiune id is appended last because its
				// placeholder comes after the IN list in the query text.
				if(count>100) {
					count = 0;

					String s4in = SBStringUtils.join(q4in.toArray(new String[0]), ",");
					String query =
							"SELECT g.denumire AS gestiune, sa.denumire AS den_articol FROM (" +
									StocArticol.buildStocQuery(" AND articol_id IN (" + s4in + ") ") +
									") AS sa " +
									"LEFT JOIN gestiuni AS g ON(g.gestiune_id = sa.gestiune_id) " +
									"WHERE sa.gestiune_id = ? " +
									"AND sa.cantitate < 0";

					params.add(new Integer(gestiuneId));
					ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
					while(rs.next()) {
						errMsg+="Cantitatea articolului '"+ rs.getString("den_articol")+"' va fi negativa pe " +
								"gestiunea '" + rs.getString("gestiune")+"'\n";
					}
					// Both lists are cleared together so the next batch's placeholders and
					// parameters stay matched one to one. The gestiune id is added again before
					// each query.
					q4in.clear();
					params.clear();
				}
			}
			// This queries the last partial batch. When the list count is an exact multiple of the
			// batch size, or the list is empty, q4in is empty here and no query runs.
			if(q4in.size()>0) {
				String s4in = SBStringUtils.join(q4in.toArray(new String[0]), ",");
				q4in.clear();

				String query =
						"SELECT g.denumire AS gestiune, sa.denumire AS den_articol FROM (" +
								StocArticol.buildStocQuery(" AND articol_id IN (" + s4in + ") ") +
								") AS sa " +
								"LEFT JOIN gestiuni AS g ON(g.gestiune_id = sa.gestiune_id) " +
								"WHERE sa.gestiune_id = ? " +
								"AND sa.cantitate < 0";

				params.add(new Integer(gestiuneId));
				ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
				while(rs.next()) {
					errMsg+="Cantitatea articolului '"+ rs.getString("den_articol")+"' va fi negativa pe " +
							"gestiunea '" + rs.getString("gestiune")+"'\n";
				}
			}
		}

		// All negative stock messages from every transaction are collected first and thrown
		// together in one exception. The caller therefore sees the full list, not just the first
		// failure.
		if(errMsg.length()!=0) {
			throw new StocException(errMsg);
		}
	}

	/**
	 * Verifica daca detaliul de tranzactie a fost deja stornat sau facturat
	 * printr-un document valid sau fara tranzactie.
	 */
	public static boolean isAlreadyInvoiced(TranzactieDetaliu detaliu, Tranzactie tranz) {
		int facturiArticoleId = detaliu.getFaId();//id articol factura

		//NIR-urile nu se verifica
		if(tranz.getTipDoc().compareTo("NIR")==0) return false;

		//Daca este vorba despre un aviz, atunci mai este de facut si urmatoarea verificare!
		if(tranz.getTipDoc().compareTo("AV")==0) {
			//se verifica daca articolul de aviz a fost deja stornat
			Integer count = (Integer) DBAccess.queryWithHandler("SELECT count(*) " +
																		"FROM avize_articole " +
																		"INNER JOIN avize a USING(aviz_id) " +
																		"LEFT JOIN tranzactii t ON (a.serie_id = t.serie_id AND a.numar = t.nr_doc) "+
																		"WHERE aa_stornat_id=?" +
																		"AND (t.status ISNULL OR t.status = 'v')",
					new Object[]{detaliu.getAaId()},
					new OneIntegerResultSetHandler());
			// An aviz line counts as already handled when a reversal line points to it and that
			// reversal either has no transaction or has one with status 'v'.
			if(count>0) {
				return true;
			}

			//se cauta articolul de factura in care a fost facturat avizul
			facturiArticoleId = (Integer) DBAccess.queryWithHandler("select fa.fa_id from avize_articole as aa " +
																			"left join avize as a on(aa.aviz_id = a.aviz_id) "+
																			"left join avize_facturate as af on(a.aviz_id = af.aviz_id) " +
																			"left join facturi_articole as fa on(fa.factura_id = af.factura_id) " +
																			"left join facturi as f on(fa.factura_id = f.factura_id) " +
																			"left join tranzactii as t on(f.serie_id = t.serie_id and f.numar = t.nr_doc) " +
																			"where aa.aa_id = ? " +
																			"and fa.articol_id = ? " +
																			"and (t.status ISNULL OR t.status = 'v')",
					new Object[]{detaliu.getAaId(), detaliu.getArticolId()},
					new OneIntegerResultSetHandler());
			// The handler gives 0 when the aviz was never invoiced. In that case the invoice
			// reversal check is skipped.
			if(facturiArticoleId==0) return false;
		}

		//se verifica daca articolul de factura a fost deja stornat
		Integer count = (Integer) DBAccess.queryWithHandler("SELECT count(*) " +
																	"FROM facturi_articole " +
																	"INNER JOIN facturi f USING(factura_id) " +
																	"LEFT JOIN tranzactii t ON (f.serie_id = t.serie_id AND f.numar = t.nr_doc) "+
																	"WHERE fa_stornata_id=? " +
																	"AND (t.status ISNULL OR t.status = 'v')",
				new Object[]{facturiArticoleId},
				new OneIntegerResultSetHandler());

		// For AV this checks the invoice line found above; for other documents it checks the
		// line's own fa_id.
		return count > 0 ? true : false;
	}


	public static String buildProfitQuery(String whereClause) {
		// Only valid transactions ('v') that move stock in or out are included. whereClause must
		// not be null, and it is joined with AND as raw SQL.
		String whc = " WHERE (t.primitor_gestiune_id >0 OR t.predator_gestiune_id >0) and t.status = 'v' ";
		
		if (whereClause.isEmpty()==false) {
			whc += " and " + whereClause;
		}
		
		// @formatter:off
		String query =
		"SELECT t.tranzactie_id AS tr_id, t.tranzactie_id AS tranzactie_id, t.primitor_gestiune_id AS primitor_gestiune_id, t.predator_gestiune_id AS predator_gestiune_id, " +
			"td.articol_denumire AS articol, td.articol_cod AS cod_produs, td.articol_um AS um, td.articol_id AS articol_id, td.cota_tva AS cota_tva, tdr.pret_cu_adaos pret_cu_adaos, " +
			"tdr.adaos_procent adaos_procent, td.pret_vanzare pret_vanzare, " +
			"t.data data, t.serie AS serie, t.nr_doc nr_doc, t.tip_operatie tip_operatie, " +
			"tdr.pret_intrare pret_intrare, " +
			"tdr.pret_iesire pret_iesire, " +
			"tdr.valoare_discount valoare_discount, " +
			"date(tdr.data_intrarii) data_intrarii, " +
			"t.precizie precizie, "+

			"ROUND(SUM( CASE(t.primitor_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END * " +
			"tdr.cantitate" +
			"),4) AS intrari, "+
			
			"ROUND(SUM( CASE(t.predator_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END * " +
			"tdr.cantitate " +
			"),4) AS iesiri, "+

			"ROUND(SUM( CASE(t.primitor_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END * " +
			"(tdr.cantitate * tdr.pret_intrare) " +
			"),4) AS intrari_valoric, "+
			"ROUND(SUM( CASE(t.predator_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END * " +
			"(tdr.cantitate * tdr.pret_intrare) " +
			"),4) AS iesiri_valoric, "+

			"ROUND(SUM( CASE(t.predator_gestiune_id >0 or (t.primitor_gestiune_id>0 and (t.tip_operatie='Z' or t.tip_operatie='S'))) WHEN 1 THEN 1 ELSE 0 END * " +
			"(tdr.cantitate * tdr.pret_iesire - tdr.cantitate * tdr.pret_intrare + tdr.valoare_discount) * " +
			"CASE(t.tip_operatie='Z' or t.tip_operatie='S') WHEN 1 THEN -1 ELSE 1 END),2" +
			")  AS profit_iesiri_valoric, " +
			"tip_doc AS tip_doc "+
			
			"FROM tranzactii_detalii_reale AS tdr "+
			"LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "+
			"LEFT JOIN tranzactii AS t ON(td.tranzactie_id = t.tranzactie_id)"+

			
			whc +
			" GROUP BY td.articol_id,t.tranzactie_id,tdr.pret_intrare, data_intrarii, tdr.pret_cu_adaos "+
			" ORDER BY lower(articol) asc, pret_intrare,data asc,intrari desc,tr_id asc";
// @formatter:on
		
		return query;
	}
	
	public static String buildProfitWithDiscountQuery(String whereClause) {
		String whc = " WHERE (t.primitor_gestiune_id >0 OR t.predator_gestiune_id >0) and t.status = 'v' ";
		
		if (whereClause.isEmpty() == false) {
			whc += " and " + whereClause;
		}
		
		// @formatter:off
		String query =
		"SELECT t.tranzactie_id AS tr_id, t.tranzactie_id AS tranzactie_id, t.primitor_gestiune_id AS primitor_gestiune_id, t.predator_gestiune_id AS predator_gestiune_id, " +
			"td.articol_denumire AS articol, td.articol_cod AS cod_produs, td.articol_um AS um, td.articol_id AS articol_id, td.cota_tva AS cota_tva, tdr.pret_cu_adaos pret_cu_adaos, " +
			"tdr.adaos_procent adaos_procent, td.pret_vanzare pret_vanzare, " +
			"t.data data, CASE t.tip_doc='INV' WHEN 1 THEN 'INV' ELSE t.serie END AS serie,  t.nr_doc nr_doc, t.tip_operatie tip_operatie, " +
			"tdr.pret_intrare pret_intrare, " +
			"tdr.pret_iesire pret_iesire, " +

			"ROUND(ifnull( CASE WHEN (t.tip_doc = 'FCT' OR t.tip_doc = 'BF') THEN (((CASE WHEN fa_disc.procent_discount<>0 THEN fa_disc.procent_discount ELSE abs(round((100*fa_disc.valoare/tab1.suma_articole),2)) END) * tdr.pret_iesire*1.000000000/100)*tdr.cantitate * CASE WHEN (t.tip_operatie='Z' or t.tip_operatie='S') THEN 1 ELSE -1 END) "+
			"ELSE (((CASE WHEN aa_disc.procent_discount<>0 THEN aa_disc.procent_discount ELSE abs(round((100*aa_disc.valoare/tab1.suma_articole),2)) END)  * tdr.pret_iesire*1.000000000/100)*tdr.cantitate * CASE WHEN (t.tip_operatie='Z' or t.tip_operatie='S') THEN 1 ELSE -1 END)  END , 0), 4)  AS valoare_discount, "+

			"date(tdr.data_intrarii) data_intrarii, " +
			"t.precizie precizie,"+

			"ROUND(SUM( CASE (t.tip_doc='INV') WHEN 1 THEN (CASE tdr.cantitate>0 WHEN 1 THEN 1 ELSE 0 END) ELSE (CASE(t.primitor_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END) END * tdr.cantitate ) " +
			",4) AS intrari, "+
			"ROUND(SUM( CASE (t.tip_doc='INV') WHEN 1 THEN (CASE tdr.cantitate<0 WHEN 1 THEN -1 ELSE 0 END) ELSE (CASE(t.predator_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END) END * tdr.cantitate) " +
			",4) AS iesiri, "+
			"ROUND(SUM( CASE (t.tip_doc='INV') WHEN 1 THEN (CASE tdr.cantitate>0 WHEN 1 THEN 1 ELSE 0 END) ELSE (CASE(t.primitor_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END) END * (tdr.cantitate * tdr.pret_intrare)) " +
			",4) AS intrari_valoric, "+
			"ROUND(SUM( CASE (t.tip_doc='INV') WHEN 1 THEN (CASE tdr.cantitate<0 WHEN 1 THEN -1 ELSE 0 END) ELSE (CASE(t.predator_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END) END * (tdr.cantitate * tdr.pret_intrare)) " +
			",4) AS iesiri_valoric, " + 

			" ROUND(SUM( CASE(t.predator_gestiune_id >0 or (t.primitor_gestiune_id>0 and (t.tip_operatie='Z' or t.tip_operatie='S'))) WHEN 1 THEN 1 ELSE 0 END * "+
			"\t(tdr.cantitate * tdr.pret_iesire - tdr.cantitate * tdr.pret_intrare -  ROUND(ifnull( CASE WHEN (t.tip_doc = 'FCT' OR t.tip_doc = 'BF') THEN (((CASE WHEN fa_disc.procent_discount<>0 THEN fa_disc.procent_discount ELSE abs(round((100*fa_disc.valoare/tab1.suma_articole),2)) END) * tdr.pret_iesire*1.000000000/100)*tdr.cantitate ) "+
			" ELSE (((CASE WHEN aa_disc.procent_discount<>0 THEN aa_disc.procent_discount ELSE abs(round((100*aa_disc.valoare/tab1.suma_articole),2)) END) * tdr.pret_iesire*1.000000000/100)*tdr.cantitate ) END , 0) ,4)) * "+
			"(CASE(t.tip_operatie='Z' or t.tip_operatie='S') WHEN 1 THEN -1 ELSE 1 END) " +
			"), 2)  AS profit_iesiri_valoric, " +
			"t.tip_doc AS tip_doc "+
			
			"FROM tranzactii_detalii_reale AS tdr "+
			"LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "+
			"LEFT JOIN tranzactii AS t ON(td.tranzactie_id = t.tranzactie_id) "+

			
			"LEFT JOIN discount_articole da "+
			" \tON ( da.pt_xa_id = CASE WHEN (t.tip_doc = 'FCT' OR t.tip_doc = 'BF') THEN td.fa_id ELSE td.aa_id END "+
			" AND da.tip_doc =  CASE WHEN (t.tip_doc = 'FCT' AND t.tip_operatie = 'O' ) OR t.tip_doc = 'BF' THEN 'n' "+
			" \tWHEN (t.tip_doc = 'FCT' AND t.tip_operatie = 'S' ) THEN 's' "+
			" \tWHEN (t.tip_doc = 'AV' AND t.tip_operatie = 'O' ) THEN 'z' "+
			" \tWHEN (t.tip_doc = 'AV' AND t.tip_operatie = 'S' ) THEN 'y' "+
			" \tELSE ''  END)  "+

			"LEFT JOIN facturi_articole fa_disc ON (fa_disc.fa_id = da.xa_id_discount) "+
			"LEFT JOIN avize_articole aa_disc ON ( aa_disc.aa_id = da.xa_id_discount )  "+
			"LEFT JOIN ( SELECT discount_articole.xa_id_discount AS id_disc,  "+
			"ROUND(SUM(facturi_articole.valoare),4) AS suma_articole  "+
			"FROM discount_articole LEFT JOIN facturi_articole ON (discount_articole.pt_xa_id = facturi_articole.fa_id) GROUP BY discount_articole.xa_id_discount) AS tab1 ON ( tab1.id_disc = CASE WHEN (t.tip_doc = 'FCT' OR t.tip_doc = 'BF') THEN fa_disc.fa_id ELSE aa_disc.aa_id END ) "+
			whc + " GROUP BY td.articol_id,t.tranzactie_id,tdr.pret_intrare, data_intrarii, tdr.pret_cu_adaos "+
			" ORDER BY lower(articol) asc, pret_intrare,data asc,intrari desc,tr_id asc";
// @formatter:on
		
		return query;
	}
}
