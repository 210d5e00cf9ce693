package norsatro.db.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;

/*This class is used as bean for db table 'tranzactii' and 
also contains methods to manipulate the said db table.*/
public class Tranzactie implements Serializable 
{	
	public static final char TIP_FACTURA = 'f';
	public static final char TIP_AVIZ = 'a';	
	
	int id;
	int predatorGestiuneId;
	String status;
	
	public static final ArrayList<String> getArticoleVanduteDupaModificarePret(int shimbarePretTranzactieId)	throws SQLException
	{		
		String query = "SELECT td.tranzactie_detaliu_id, " +
							  "td.articol_id, " +
							  "td.articol_denumire AS denumire, " +
							  "td.pret_vanzare " +
						"FROM tranzactii AS t " +						
						" INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
						"INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
						"INNER JOIN ( " +
						"\tSELECT td.articol_id, td.pret_vanzare, t.primitor_gestiune_id " +
						"\tFROM tranzactii AS t  " +
						"\tINNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
						"\tWHERE t.tranzactie_id = ? " +
						") as vt on(td.articol_id = vt.articol_id AND tdr.pret_cu_adaos = vt.pret_vanzare " +
						"\t\tAND vt.primitor_gestiune_id = (CASE WHEN t.predator_gestiune_id <=0 THEN t.primitor_gestiune_id ELSE t.predator_gestiune_id END)) " +
						"WHERE t.tranzactie_id > ?  AND t.status = 'v' GROUP BY td.articol_id";
		
		// Both placeholders take the same id: the inner query reads the price-change document's
		// own lines, the outer one matches only later sales (status 'v') whose real line price
		// equals the new selling price.
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{shimbarePretTranzactieId, shimbarePretTranzactieId});
		
		ArrayList<String> list = new ArrayList<>();
		
		while (rs.next())		
			list.add(rs.getString("denumire"));						
		
		rs.close();	
		
		return list;
	}
	
	public static final void suspendById(int tranzactieId) throws SQLException, StocException
	{
		Tranzactie modelTranz = Tranzactie.get(tranzactieId);
		
		// Every document sharing series, number and type is suspended, so both halves of a paired
		// document (such as a transfer) are handled together.
		for(Tranzactie t : findBySerieIdNrDoc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc()))
		{
			if(t == null)
				throw new StocException("Documentul pentru stoc nu a fost gasit!");
			else
				suspendTranzactie(t);
		}
	}
	
	private static final void suspendTranzactie(Tranzactie tranzactie) throws SQLException, StocException
	{							
		int tranzactieId = tranzactie.getId();
		Date data = tranzactie.getData();
		
		HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<>();
		
		// Documents dated in a closed month are refused before anything is written.
		if(!Common.isLunaDeschisa(data))
		{
			SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");  
    		SimpleDateFormat anFormat = new SimpleDateFormat("yyyy"); 
    		throw new StocException("Luna "+lunaFormat.format(data)+" a anului "+anFormat.format(data)+
    							   " a fost inchisa!\n" +
    							   "Nu puteti suspenda acest document!");
		}
		
		int gestiunePredId = tranzactie.getPredatorGestiuneId();
		int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
			
		// A document with no predator store (id zero or below) is checked against its primitor
		// store instead.
		int gestId = gestiunePredId;
		if(gestId <= 0)
			gestId = gestiunePrimId;
		
		Gestiune g = Gestiune.get(gestId);
		
		String query = "SELECT * FROM tranzactii WHERE tranzactie_id > ? AND status = 'v' " +
						"\t\tAND (predator_gestiune_id = ? OR primitor_gestiune_id = ?)";
		
		// Any valid later document touching the same store blocks suspension, since stock computed
		// after it would depend on this one.
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{tranzactieId, gestId, gestId});
		
		if(rs.next())
			throw new StocException("Documentul "+tranzactie.getSerie()+tranzactie.getNrDoc()+
					" nu este ultimul document in gestiunea "+g.getDenumire()+". Documentul nu poate fi suspendat!");
		
		rs.close();		
		
		String tipDoc = tranzactie.getTipDoc();
		String tipOperatie = tranzactie.getTipOperatie();		
			
		//daca documentul e efectul unei modificari de pret
		//se modifica pretul articolelor care au fost in acel document.
		//se verifica si daca s-a vandut dupa schimbarea de pret.
		//daca s-a vandut se arata un mesaj cu articolele respective si nu se suspenda documentul.
		//daca NU s-a vandut se reseteaza pr vanzarile articolelor la cele de dinainte de
		//modificarea de pret (preturile salvate in tabela modificari_pret), se verifica daca se permite suspendarea
		//si daca da, se salveaza in baza de date.
		if(tipDoc.equals("PVMP"))
		{		
			// If any changed article was sold at the new price afterwards, nothing is reset and
			// the whole suspension is refused.
			ArrayList<String> list = getArticoleVanduteDupaModificarePret(tranzactieId);			
				
			//s-au efectuat vanzari sau operatii
			//cu articolele care au fost modificate la pret
			if(list.size() > 0)
			{
				StringBuilder text = new StringBuilder();
				text.append(list.get(0));
					
				for(int i=1;i<list.size();i++)				
					text.append(", "+list.get(i));
					
				throw new StocException("Urmatoarele produse au fost vandute sau receptionate dupa schimbarea de pret: "+text.toString()+".\n"+
						                "Suspendarea nu poate fi efectuata!");
			}
			
			Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);						
				
			for(TranzactieDetaliu td : tds)
			{	
				// Each line's old price must be in modificari_pret; a missing row aborts with an
				// exception, but prices already reset for earlier lines stay changed.
				rs = DBAccess.queryRowsWithParams("SELECT pret_vechi FROM modificari_pret WHERE tranzactie_id=? AND articol_id=?", 
													  new Object[]{tranzactieId, td.getArticolId()});
				
				if(rs.next())
				{
					// The old price is restored in the primitor store of the price-change
					// document.
					TranzactieDetaliu.updatePretVanzare(td.getArticolId(), rs.getBigDecimal("pret_vechi"), tranzactie.getPrimitorGestiuneId());
				}
				else
					throw new StocException("Nu s-a gasit pretul anterior pentru articolul "+td.getArticolDenumire()+".\n"+
							                "Suspendarea nu poate fi efectuata.");

				rs.close();
				
				if(checkArticole.get(tranzactie) == null)
				{
					ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
					al.add(td);
					checkArticole.put(tranzactie, al);
				}
				else
					checkArticole.get(tranzactie).add(td);
			}
		}		
		//daca documentul e transfer, factura in consignatie sau doc de intrare
		//se face verificarea ca acesta sa fie ultimul doc din gestiunea primitoare.
		//daca da, se suspenda, altfel nu.
		else if((tipDoc.equals("BT") && tipOperatie.equals("O")) ||
				(tipDoc.equals("BCOB") && tipOperatie.equals("O")) ||
				(tipDoc.equals("PVPP") && tipOperatie.equals("O")))
		{
			// Finds the other document with the same series, number and type, meaning the
			// receiving half; newest first, so only the latest one is used.
			query = "SELECT tranzactie_id, primitor_gestiune_id FROM tranzactii WHERE serie_id = ? AND nr_doc = ? AND tip_doc = ? AND tranzactie_id <> ? ORDER BY tranzactie_id DESC";
			ResultSet rs1 = DBAccess.queryRowsWithParams(query, new Object[]{tranzactie.getSerieId(), tranzactie.getNrDoc(), tranzactie.getTipDoc(), tranzactie.getId()});
							
			if(rs1.next())															
			{
				int docTransfId = rs1.getInt("tranzactie_id");
				int primId = rs1.getInt("primitor_gestiune_id");
				
				query = "SELECT * FROM tranzactii WHERE tranzactie_id > ? AND status = 'v' AND (predator_gestiune_id = ? OR primitor_gestiune_id = ?)";
				// The receiving store must also have no valid document after the receiving half,
				// otherwise its stock history would be broken.
				ResultSet rs2 = DBAccess.queryRowsWithParams(query, new Object[]{docTransfId, primId, primId});
				
				if(rs2.next())				
					throw new StocException("Nota de transfer nu este utimul document in gestiunea primitoare. Documentul nu poate fi suspendat!");
				
				rs2.close();				
				
				// The receiving half is marked suspended here, before this document's own status
				// changes at the end.
				DBAccess.fetchUidWithParams("UPDATE tranzactii SET status = ? WHERE tranzactie_id = ? ", new Object[]{"s", docTransfId});
				
				rs1.close();
				
				Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);
				
				for(TranzactieDetaliu td : tds)
				{									
					if(checkArticole.get(tranzactie) == null)
					{
						ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
						al.add(td);
						checkArticole.put(tranzactie, al);
					}
					else
						checkArticole.get(tranzactie).add(td);
				}
			}
			else
				throw new StocException("Transferul nu a putut fi suspendat!");				
		}
		else if(tipOperatie.equals("S") || tipOperatie.equals("Z") || tipOperatie.equals("R"))
		{
			Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);			
				
			for(TranzactieDetaliu td : tds)
			{									
				Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
				
				for(TranzactieDetaliuReala tdr : tdrs)
				{
					//se cauta, in tranzactia stornata (tranzactie_stornata_id)
					//cantitatea care s-a stornat.
					//se scade din cantitatea stornata cantitatea
					//la care se face storno.
					query = "SELECT tdr.* " +
										   "FROM tranzactii AS t " +
										   "INNER JOIN tranzactii_detalii AS td ON ( td.tranzactie_id = t.tranzactie_id ) " +
										   "INNER JOIN tranzactii_detalii_reale AS tdr ON ( td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id ) " +
										   "WHERE t.tranzactie_id = ? AND td.articol_id = ? AND date(tdr.data_intrarii) = ? AND tdr.pret_intrare = ?";					
					
					// Looks up the matching real line in the reversed document by article, entry
					// date and entry price to give back the reversed quantity.
					ResultSet rsS = DBAccess.queryRowsWithParams(query, new Object[]{tranzactie.getTranzactieStornataId(), td.getArticolId(),
																				 	 Common.dbDateFormat.format(tdr.getDataIntrarii()), tdr.getPretIntrare()});
					
					if(rsS.next())
					{
						BigDecimal cantStornata = rsS.getBigDecimal("cantitate_stornata");
						// The quantity of this reversal is subtracted from what was marked as
						// reversed; for example 5 reversed minus 3 here leaves 2.
						cantStornata = cantStornata.subtract(tdr.getCantitate());
						// The result is rounded to the document's precision so small binary
						// remainders do not show as a negative quantity.
						cantStornata = cantStornata.setScale(tranzactie.getPrecizie(), RoundingMode.HALF_UP);
						
						// A negative result means more was reversed than the original document
						// holds, so the suspension stops.
						if(cantStornata.compareTo(BigDecimal.ZERO) < 0)
							throw new StocException("Cantitatea stornata este mai mare decat cea de pe factura stornata!");
						else
							DBAccess.fetchUidWithParams("UPDATE tranzactii_detalii_reale SET cantitate_stornata = ? WHERE tranzactie_detaliu_r_id = ?", 
															new Object[] {cantStornata, rsS.getInt("tranzactie_detaliu_r_id")});
						
						// The result set is closed only when a row is found; when none is found
						// the exception is thrown instead.
						rsS.close();
					}
					else
						throw new StocException("Factura stornata nu a fost gasita!");
				}									
				
				if(checkArticole.get(tranzactie) == null)
				{
					ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
					al.add(td);
					checkArticole.put(tranzactie, al);
				}
				else
					checkArticole.get(tranzactie).add(td);
			}									
		}
		else		
		{
			Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);
			
			for(TranzactieDetaliu td : tds)
			{				
				if(checkArticole.get(tranzactie) == null)
				{
					ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
					al.add(td);
					checkArticole.put(tranzactie, al);
				}
				else
					checkArticole.get(tranzactie).add(td);								
			}
		}
		
		// The status change comes after all checks and related updates, so a thrown exception
		// leaves this document valid.
		DBAccess.fetchUidWithParams("UPDATE tranzactii SET status = ? WHERE tranzactie_id = ? ", new Object[]{"s", tranzactieId});
		
		// Stock is checked last, with the lines of this document gathered per document, so a
		// suspension that would make stock negative can still be rejected.
		checkNegativeStock(checkArticole);				
	}		
	
	public static final void storno(int tranzactieId, boolean isStornoRelated) throws SQLException, StocException, Exception
	{
		Tranzactie modelTranz = Tranzactie.get(tranzactieId);
		
		// A reversal reuses activate on the loaded document; isStornoRelated is passed on
		// unchanged.
		activate(modelTranz, isStornoRelated);		
	}		
}
