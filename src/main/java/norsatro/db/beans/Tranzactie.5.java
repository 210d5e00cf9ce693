package norsatro.db.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;

/**
 * Builds stock documents (price change, inventory) grouped one document per store, and deletes
 * documents with their detail rows before rechecking stock.
 */
public class Tranzactie implements Serializable {

	public static final char TIP_NR_FACT_F = 'f';
	public static final char TIP_NR_FACT_A = 'a';
	int id;
	String nrDoc;
	String status;


	/**
	 * Creates one price-change document per store named on the articles and returns the document
	 * numbers in the order they were saved; articles with no price change or no store name are
	 * skipped.
	 */
	public static ArrayList<String> createPriceChangeDocuments(List<Articol> articole, String serie, String numar, Tranzactie model) throws SQLException, StocException {
		ArrayList<String> ret = new ArrayList<String>();
		HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
		HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();
		String denGest = "";

		// The model supplies only the date, remarks and storekeeper; every other header field of
		// the generated documents comes from these fixed values.
		java.util.Date dt = model.getData(); 
		Tranzactie modelTranz = new Tranzactie(0, 0, Common.dateFormat.format(dt), "PVMP", "M", new java.sql.Date(dt.getTime()), 0, 0, 0, 0,
			"", "", 2, 0, 0, "", "",	"", model.getMentiuni(), model.getGestionar(), "", 'a', "v");
		for(Articol articol:articole) {
			// -1 marks "no giving store named"; an unknown store name gives 0, so a later check
			// can tell a failed lookup from an absent one.
			int gestiunePredId = -1;
			int gestiunePrimId = 0;
			if(articol.getModificarePret()==null)
				continue;
			// When both store names are set, denGest ends as the receiving store's name, so
			// grouping is by the receiving store in that case.
			if(articol.getGestiunePredatoare()!=null && !articol.getGestiunePredatoare().isEmpty()) {
				denGest = articol.getGestiunePredatoare();
				Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGest);
				gestiunePredId=gestiunePredatoare!=null?gestiunePredatoare.getId():0;									    		
			}
			if(articol.getGestiunePrimitoare()!=null && !articol.getGestiunePrimitoare().isEmpty()) {
				denGest = articol.getGestiunePrimitoare();
				Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGest);
				gestiunePrimId=gestiunePrimitoare!=null?gestiunePrimitoare.getId():0;									    						    		
			}
			// An article whose store names are both empty reuses denGest from the previous article
			// if it has one; only the first such article is dropped.
			if((articol.getGestiunePredatoare()!=null && !articol.getGestiunePredatoare().isEmpty()) || (articol.getGestiunePrimitoare()!=null && !articol.getGestiunePrimitoare().isEmpty())) {
				Tranzactie tranz = gestiuniTranzactii.get(denGest);
				if(tranz == null) {
					// The giving store wins when its id is positive; otherwise the receiving id is
					// used, which may be 0 for an unknown name.
					int gid = (gestiunePredId>0)?gestiunePredId:gestiunePrimId; 				    	
					// Stored as the receiving store id with giving store 0, so later reads of
					// getPredatorGestiuneId() see 0 for these documents.
					tranz = new Tranzactie(-1, modelTranz.getSerieId(), "1", modelTranz.getTipDoc(), modelTranz.getTipOperatie(), 
							modelTranz.getData(), modelTranz.getClientId(), modelTranz.getFurnizorId(), 0, gid,
							serie, numar, modelTranz.getPrecizie(), modelTranz.getAngajatId(),
							modelTranz.getTranzactieStornataId(), modelTranz.getDelegat(), 
							modelTranz.getAuto(), 
							modelTranz.getComisie_receptie(), modelTranz.getMentiuni(), 
							modelTranz.getGestionar(), modelTranz.getSerie(), modelTranz.getTipNrFact(), 
							modelTranz.getStatus());
					gestiuniTranzactii.put(denGest, tranz);
					// Tranzactie is the key of tranzactiiArticole, so the document object must not
					// change in a way that alters its hash before it is looked up again.
					tranzactiiArticole.put(tranz, new ArrayList<Articol>(Arrays.asList(articol)));
				} else {
					tranzactiiArticole.get(tranz).add(articol);
				}
			}
		}
		int precizie = modelTranz.getPrecizie();
		// Documents are handled in HashMap order, so numbering across stores follows no fixed
		// order.
		for(Tranzactie tranzactie : tranzactiiArticole.keySet()) {
			
			try {
				// The number is added to the result before saving, so a failed save still leaves
				// it in the returned list.
				String nrDoc = ModificarePret.getMaxNumar();
				tranzactie.setNrDoc(nrDoc);
				ret.add(nrDoc);
				Tranzactie.saveTranzactie(tranzactie);
				int tranzactieId = Common.getLastInsertId();
				// 0 means the insert produced no row id; the document is abandoned by throwing,
				// and earlier documents stay saved.
				if(tranzactieId == 0)
					throw new StocException("Eroare la introducerea documentului!");
				tranzactie.setId(tranzactieId);
				for(Articol articol:tranzactiiArticole.get(tranzactie)) {
					
					// Any valid document for the same article dated after this one in this store
					// blocks the price change, because the change would alter the value of later
					// movements.
					String query = "SELECT * FROM tranzactii INNER JOIN tranzactii_detalii USING(tranzactie_id) WHERE data > ? AND status = 'v' " +
							   		"\t\tAND (predator_gestiune_id = ? " +
							   		"OR primitor_gestiune_id = ?)  " +
							   		"\tAND articol_id = ? ";
					// The receiving store id is bound twice, for both the giving and the receiving
					// store columns, because the giving id of these documents is 0.
					ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {Common.isoDateFormat.format(tranzactie.getData()),
							tranzactie.getPrimitorGestiuneId(), tranzactie.getPrimitorGestiuneId(),
							articol.getId() });
					if(rs.next()) {
			        	rs.close();
			        	throw new StocException("Aveti documente emise ulterior acestui document. Modificarea de pret nu poate fi efectuata!");
					}else
						rs.close();
					// A detail line with quantity 1 and zero price; the value of the change is
					// carried by the real detail row inserted below.
					TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, articol.getId(), BigDecimal.valueOf(1), BigDecimal.ZERO, 
							  0, 
							  0,
							  0,
							  0,
							  articol.getDenumire(), articol.getUM(), articol.getCod(),
							  false,
							  BigDecimal.ZERO, 0);
			        TranzactieDetaliu.insertOrReplace(td);
					int tranzactieDetaliuId = Common.getLastInsertId();
			        if(tranzactieDetaliuId == 0)
			        	throw new StocException("Eroare la introducerea articolului "+
 			                    articol.getDenumire()+(articol.getCod()!=null && !"".equals(articol.getCod())?" ("+articol.getCod()+")":"")+"!");
			        td.setId(tranzactieDetaliuId);
			        
		    		int gestiunePredId = tranzactie.getPredatorGestiuneId();
		    		int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
			        ModificarePret mP = articol.getModificarePret();
		    		int gid = (gestiunePredId>0)?gestiunePredId:gestiunePrimId;  
		    		// For storno lines the quantity comes from the price change itself; otherwise
		    		// it is the current stock of the article in the store.
		    		BigDecimal cantInStoc = articol.getTip_pozitie().startsWith("storno")?articol.getModificarePret().getCantitate():StocArticol.sumCantitate(gid, articol.getArticol_id());
		    		// Value = (new - old price) × quantity, at 7 significant digits, then rounded
		    		// to the document precision; for example (12.50 - 10.00) × 4 = 10.00 at
		    		// precision 2.
		    		BigDecimal valModPret = mP.getPretNou().subtract(mP.getPretVechi()).multiply(cantInStoc, MathContext.DECIMAL32); 
		    		valModPret = valModPret.setScale(precizie, RoundingMode.HALF_UP);
		    			    		
		    		// The quantity used for the value is stored back on the price change, so it
		    		// matches what was recorded.
		    		mP.setCantitate(cantInStoc);
		    		mP.setTranzactieDetaliuId(tranzactieDetaliuId);
		    		TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
		    				BigDecimal.ONE, 
		    				BigDecimal.ZERO, 
		    				BigDecimal.ZERO, 
		    				tranzactie.getData(), 
		    				BigDecimal.ONE, 
		    				BigDecimal.ZERO, 
		    				BigDecimal.ZERO, 
		    				valModPret,		    				
		    				BigDecimal.ZERO); 
		    		TranzactieDetaliuReala.insert(tdr);
		    		// This check runs after the detail rows are inserted, so on failure those rows
		    		// are already written.
		    		if(gestiunePredId == 0 && gestiunePrimId == 0){
		    			throw new StocException("Eroare modificare pret");		    			
		    		} else if(gid>0){
		    			mP.setTranzactieId(tranzactieId);
		    			mP.insertModificare();
	    				// Storno lines keep the selling price; only normal lines push the new
	    				// price to the store.
	    				if(!articol.getTip_pozitie().startsWith("storno")) {
			                TranzactieDetaliu.updatePretVanzare(articol.getArticol_id(), mP.getPretNou(), gid);
	    				}
		    		}    		  
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Creates one inventory document per store, recording counted quantities against computed
	 * stock, then checks for negative stock.
	 */
	public static void createInventoryDocuments(List<Articol> articole, Tranzactie model) throws SQLException, StocException {
		HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
		HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();
		HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();
		String denGest = "";

		// No suspended document may lie between the last inventory of the store and this one.
		java.util.Date d = Inventar.getLastInventarDate(model.getPrimitorGestiuneId(), 0);
		if(Inventar.hasOtherTransactions(d, model.getData(), model.getPrimitorGestiuneId(), model.getId())) {
			throw new StocException("Exista documente suspendate emise anterior acestui inventar!");
		}
	   	// Keeps the model's id, number, precision and commission; the other header fields are
	   	// fixed inventory values.
	   	Tranzactie modelTranz = new Tranzactie(model.getId(), 0, model.getNrDoc(), "INV", "I", model.getData(), 0, 0, 0, 0,
					"", "", model.getPrecizie(), 0, 0, "", "",	model.getComisie_receptie(), 
					model.getMentiuni(), model.getGestionar(), "", 'a', "v");
		for(Articol articol:articole){
			int gestiunePredId = -1;
			int gestiunePrimId = 0;
			if(articol.getGestiunePredatoare()!=null && !articol.getGestiunePredatoare().isEmpty()) {
				denGest = articol.getGestiunePredatoare();
				Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGest);
				gestiunePredId=gestiunePredatoare!=null?gestiunePredatoare.getId():0;									    		
			}
			if(articol.getGestiunePrimitoare()!=null && !articol.getGestiunePrimitoare().isEmpty()) {
				denGest = articol.getGestiunePrimitoare();
				Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGest);
				gestiunePrimId=gestiunePrimitoare!=null?gestiunePrimitoare.getId():0;									    						    		
			}
			if((articol.getGestiunePredatoare()!=null && !articol.getGestiunePredatoare().isEmpty()) || (articol.getGestiunePrimitoare()!=null && !articol.getGestiunePrimitoare().isEmpty())) {
				Tranzactie tranz = gestiuniTranzactii.get(denGest);
				if(tranz == null) {
					int gid = (gestiunePredId>0)?gestiunePredId:gestiunePrimId; 				    	
					tranz = new Tranzactie(-1, modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc(), modelTranz.getTipOperatie(), 
							modelTranz.getData(), modelTranz.getClientId(), modelTranz.getFurnizorId(), 
							0, gid,
							"", "",
							modelTranz.getPrecizie(), modelTranz.getAngajatId(),
							modelTranz.getTranzactieStornataId(), modelTranz.getDelegat(), 
							modelTranz.getAuto(), 
							modelTranz.getComisie_receptie(), modelTranz.getMentiuni(), 
							modelTranz.getGestionar(), modelTranz.getSerie(), modelTranz.getTipNrFact(), 
							modelTranz.getStatus());
					gestiuniTranzactii.put(denGest, tranz);
					tranzactiiArticole.put(tranz, new ArrayList<Articol>(Arrays.asList(articol)));
				} else {
					tranzactiiArticole.get(tranz).add(articol);
				}
			}
		}
		int precizie = modelTranz.getPrecizie();
		for(Tranzactie tranzactie : tranzactiiArticole.keySet()) {
			
			try {
				// A later inventory in the same store would no longer match stock if this one
				// changed it.
				if(Inventar.existsInventarAfter(tranzactie.getData(), tranzactie.getPredatorGestiuneId()>0?tranzactie.getPredatorGestiuneId():tranzactie.getPrimitorGestiuneId())){
					throw new StocException("Aveti un inventar emis ulterior acestui document.");
				}
				
				Tranzactie.saveTranzactie(tranzactie);
				int tranzactieId = Common.getLastInsertId();
				if(tranzactieId == 0)
					throw new StocException("Eroare la introducerea documentului!");
				tranzactie.setId(tranzactieId);
				for(Articol articol:tranzactiiArticole.get(tranzactie)) {
			
			    	BigDecimal cantInventar = articol.getCantitateInventar();
			    	// The counted quantity is rounded to the document precision before it is
			    	// compared with stock.
			    	cantInventar = cantInventar.setScale(precizie, RoundingMode.HALF_UP);
			    	int tvaId = articol.getTva_id();
			    	int articolId = articol.getId();
			    	BigDecimal pretCuAdaos = articol.getPretCuAdaos();
			    	if(pretCuAdaos == null)
			    		pretCuAdaos = BigDecimal.ZERO;
		    		int gestiunePredId = tranzactie.getPredatorGestiuneId();
		    		int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
		    		if(gestiunePredId == 0 && gestiunePrimId == 0)
		    			throw new StocException("Eroare inventar");
		    		// A store of type 2 may not carry a price with markup; only a positive price
		    		// is rejected.
		    		if(pretCuAdaos.compareTo(BigDecimal.ZERO)>0 && Gestiune.get(gestiunePrimId).getTip()==2) {
		    			throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
		    		}
			        TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, articolId, cantInventar, BigDecimal.ZERO, 
		    				  tvaId, 
		    				  0,
		    				  0,
		    				  0,
		    				  articol.getDenumire(), articol.getUM(), articol.getCod(),
		    				  articol.isServiciu(),
		    				  pretCuAdaos, 0);
		            TranzactieDetaliu.insertOrReplace(td);
					int tranzactieDetaliuId = Common.getLastInsertId();
		            if(tranzactieDetaliuId == 0)
		            	throw new StocException("Eroare la introducerea articolului "+
 			                    articol.getDenumire()+(articol.getCod()!=null && !"".equals(articol.getCod())?" ("+articol.getCod()+")":"")+"!");
		            td.setId(tranzactieDetaliuId);
		    		int gid = (gestiunePredId>0)?gestiunePredId:gestiunePrimId;  
		    		java.sql.Date dataDoc = tranzactie.getData();
		    		// Stock at the document date, leaving out this document's own rows so it does
		    		// not count itself.
		    		BigDecimal cantStoc = StocArticol.sumCantitateExcludingTranzactie(gid, articolId, dataDoc, tranzactieId);
		    		// Equal count: each stock lot is recorded with a zero movement, keeping its
		    		// price and entry date.
		    		if(cantInventar.compareTo(cantStoc)==0){
		        		// nu mai trebuie facuta nici o actiune pe stoc
		    			Vector<StocArticol> stoc = StocArticol.listStocByDateTranzactii(gid, articolId, dataDoc, true);
	        			Iterator<StocArticol> it = stoc.iterator();
	        			while(it.hasNext()) {
	        				StocArticol stocArticol = it.next();
	        				BigDecimal cantitateStoc = stocArticol.getCantitate();
	        				cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
	        				BigDecimal pretStoc = stocArticol.getPret();
	        		        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
		        		        		BigDecimal.ZERO, 
		        		        		pretStoc, 
		        		        		pretStoc, 
		        		        		stocArticol.getDataIntrarii(), 
		        		        		BigDecimal.ZERO, 
		        		        		cantitateStoc, 
		        		        		BigDecimal.ZERO, 
		        		        		pretCuAdaos, 
		        		        		BigDecimal.ZERO); 
		        		        TranzactieDetaliuReala.insert(tdr);	        				
	        			}
		    		} else if(cantInventar.compareTo(cantStoc)>0){
	        			Vector<StocArticol> stoc = StocArticol.listStocByDateTranzactii(gid, articolId, dataDoc, true);
	        			Iterator<StocArticol> it = stoc.iterator();
	        			BigDecimal cantitateRamasa = cantStoc.subtract(cantInventar);	
	        			cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);
	        			while(it.hasNext()) {	
	        				StocArticol stocArticol = it.next();
	        				BigDecimal cantitateStoc = stocArticol.getCantitate();
	        				cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
	        				BigDecimal pretStoc = stocArticol.getPret();
	        		        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
		        		        		BigDecimal.ZERO, 
		        		        		pretStoc, 
		        		        		pretStoc, 
		        		        		stocArticol.getDataIntrarii(), 
		        		        		BigDecimal.ZERO, 
		        		        		cantitateStoc, 
		        		        		BigDecimal.ZERO, 
		        		        		pretCuAdaos, 
		        		        		BigDecimal.ZERO); 
		        		        TranzactieDetaliuReala.insert(tdr);	        				
	        			}
	        			stoc = StocArticol.listStocUpToDate(gid, articolId, dataDoc, false);
	    	    		it = stoc.iterator();			
	    	    		if(it.hasNext()) {
	        				StocArticol stocArticol = it.next();
    	    				BigDecimal diff = cantInventar.subtract(cantStoc);
    	    				diff = diff.setScale(4, RoundingMode.HALF_UP);
	        				BigDecimal pretStoc = stocArticol.getPret();
	    	    			TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
	    	    					diff,
	    	    					pretStoc,
	    	    					pretStoc,
	    	    					dataDoc, 
	    	    					BigDecimal.ONE, 
	    	    					BigDecimal.ZERO, 
	    	    					BigDecimal.ZERO, 
	        		        		pretCuAdaos, 
	        		        		BigDecimal.ZERO); 
	    	    			TranzactieDetaliuReala.insert(tdr);
	    	    		} else 
	    	    			throw new StocException("Eroare gasire intrare pentru determinare pret la articolul: "+articol.getDenumire());
		    		} else {
	        			Vector<StocArticol> stoc = StocArticol.listStocByDateTranzactii(gid, articolId, dataDoc, true);
	        			Iterator<StocArticol> it = stoc.iterator();
	        			BigDecimal cantitateRamasa = cantStoc.subtract(cantInventar);
	        			cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);
	        			while(it.hasNext()) {	
	        				StocArticol stocArticol = it.next();
	        				BigDecimal cantitateStoc = stocArticol.getCantitate();
	        				cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
	        				BigDecimal pretStoc = stocArticol.getPret();
	        				// Once the shortfall is covered, the remaining lots get zero rows, so
	        				// every lot still has a row.
	        				if(cantitateRamasa.compareTo(BigDecimal.ZERO)==0) {
		        		        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
				        		        		BigDecimal.ZERO,
				        		        		pretStoc,
				        		        		pretStoc,
				        		        		stocArticol.getDataIntrarii(), 
				        		        		BigDecimal.ZERO, 
				        		        		cantitateStoc, 
				        		        		BigDecimal.ZERO, 
				        		        		pretCuAdaos, 
				        		        		BigDecimal.ZERO); 
				        		        TranzactieDetaliuReala.insert(tdr);	        				
	        				} else if(cantitateStoc.compareTo(cantitateRamasa)<0){
		        		        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, 
				        		        		cantitateStoc.negate(),
				        		        		pretStoc,
				        		        		pretStoc,
				        		        		stocArticol.getDataIntrarii(), 
				        		        		BigDecimal.ZERO, 
				        		        		cantitateStoc, 
				        		        		BigDecimal.ZERO, 
				        		        		pretCuAdaos, 
				        		        		BigDecimal.ZERO); 
				        		        TranzactieDetaliuReala.insert(tdr);
				        		        cantitateRamasa = cantitateRamasa.subtract(cantitateStoc);
				        		        cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);
	        				} else {
		            			TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, 
		        		        		cantitateRamasa.negate(),
		        		        		pretStoc,
		        		        		pretStoc,
		        		        		stocArticol.getDataIntrarii(), 
		        		        		BigDecimal.ZERO, 
		        		        		cantitateStoc, 
		        		        		BigDecimal.ZERO, 
		        		        		pretCuAdaos, 
		        		        		BigDecimal.ZERO); 
		            			TranzactieDetaliuReala.insert(tdr);
		            			cantitateRamasa = BigDecimal.ZERO;
	        				}
	        			}
		    		}
		    		// Every written line is collected so negative stock is checked once, after all
		    		// documents.
		    		if(checkArticole.get(tranzactie)==null){
		    			ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
		    			al.add(td);
		    			checkArticole.put(tranzactie, al);
		    		} else 
		    			checkArticole.get(tranzactie).add(td);
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		checkNegativeStock(checkArticole);
	}


	/**
	 * Deletes a document with its detail rows, then checks that stock did not go negative.
	 */
	public static void delete(Tranzactie tranzactie) throws SQLException, StocException {
		java.sql.Date data = tranzactie.getData();
        SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
		SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");
		HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();

		// Documents in a closed stock month cannot be deleted.
		if(!Common.isStockDateAllowed(data))
				throw new StocException("Luna "+lunaFormat.format(data)+" a anului "+anFormat.format(data)+" a fost inchisa!\nNu puteti " +
						"sterge acest document!");
		// A document that reverses another cannot be deleted here.
		if(tranzactie.getTranzactieStornataId()>0)
				throw new StocException("Operatie interzisa");
		Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactie.getId());
		Iterator<TranzactieDetaliu> it = tds.iterator();
		while(it.hasNext()) {
			TranzactieDetaliu td = it.next();
			Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
			Iterator<TranzactieDetaliuReala> itr = tdrs.iterator(); 
			// Real detail rows go before their detail line so none are left pointing at a deleted
			// line.
			while(itr.hasNext()) {
				TranzactieDetaliuReala tdr = itr.next();
				TranzactieDetaliuReala.deleteById(tdr.getId());
			}
			TranzactieDetaliu.deleteById(td.getId());
    		if(checkArticole.get(tranzactie)==null){
    			ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
    			al.add(td);
    			checkArticole.put(tranzactie, al);
    		} else 
    			checkArticole.get(tranzactie).add(td);
		}
		// The header is deleted last, after all its lines.
		Tranzactie.deleteById(tranzactie.getId());

		checkNegativeStock(checkArticole);
	}		
	

}
