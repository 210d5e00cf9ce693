/*
 * Loads one invoice by id from the database and opens a report preview of it, either from a table
 * button or through the static viewInvoice that other classes call. The click handler stops cell
 * editing, gets the invoice id from the paging model for the selected row and passes it to
 * viewInvoice. viewInvoice reads the invoice header, client, Delegat and Intocmitor data from one
 * joined row. It then reads the article lines, a per-configuration flag and, for some print ids,
 * the first linked payment. It assembles all of these with an ECR receipt into a Factura that
 * ReportGenerator previews.
 */
package norsatro.swingutils;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.BonECR;
import norsatro.db.beans.Client;
import norsatro.db.beans.Delegat;
import norsatro.db.beans.Factura;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Intocmitor;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.jasper.ReportGenerator;

public class ButtonColumnVizualizareFacturi extends ButtonColumn
{
	public ButtonColumnVizualizareFacturi(SBJTable table, int column, String text, ImageIcon icon)
	{
		super(table, column, text, icon, 2);
	}
	
	/**
	 * Editing is stopped first so the cell leaves edit mode before the preview opens. The invoice
	 * id is then taken from the model at the table's selected row index.
	 */
	public void actionPerformed(ActionEvent e)
	{
		fireEditingStopped();
		
		int current = table.getSelectedRow();
		PagingModel tm = (PagingModel) table.getModel();
		
		Integer id = tm.getId(current);
		viewInvoice(id);
	}

	/**
	 * Returns true only when the header query finds no row, and then nothing is shown. Otherwise a
	 * preview is opened and false is returned, even after a caught SQLException; fields not yet
	 * read then keep their defaults (0, empty string or char 6). The id must not be null, because
	 * id.toString() runs before any query.
	 */
	public static boolean viewInvoice(Integer id)
	{
		// The inner join with facturi_articole means an invoice with no article lines yields no
		// row and ends in the early return. Only the first joined row is read for the header.
		String query = "SELECT * from facturi f, facturi_articole fa where f.factura_id = " + id.toString() + " and f.factura_id=fa.factura_id";
		int _configuratie_id = 0, _serie_id = 0, _flag_id = 0, _layout_id = 0;
		Integer _print_id = 0;
		int _user_id = 0, _iban_id1 = 0, _iban_id2 = 0, _iban_id3 = 0, _iban_id4 = 0;
		String _numar = "", _serie = "", _moneda = "", _cod_limba = "", _mentiuni = "", _aviz = "";
		double _valoare = 0, _valoare_TVA = 0, _valoare_totala = 0, _v_valoare = 0, _v_valoare_TVA = 0, _v_valoare_totala = 0, _curs_schimb = 0, _cota_TVA = 0;
		int _termen_plata = 0;
		char _tip_factura, _stornata, _discount, _incasata, _tip_operatiune, _anulata;
		// Char 6 is the value these flags keep if the header row is never read.
		_tip_factura = _stornata = _discount = _incasata = _tip_operatiune = _anulata = 6;
		String _data_emiterii = "", _data_scadentei = "";
		char _deleted = 6;
		String _client_pers_contact = "", _client_telefon = "";
	       Client _client = null; 
	       Delegat _delegat = null;  
	       Intocmitor _intocmitor = null;
	       ArrayList<Articol> _lista_articole = new ArrayList<Articol>();
	       ArrayList<IncasarePlata> _lista_chitante = new ArrayList<IncasarePlata>();
	       String data_expedierii = null;
	       Date dataLivrarii = null;
	       Date dataIncasarii = null;
	       boolean tvaLaIncasare = false;
		   
		BigDecimal valoareBazaColectata = BigDecimal.ZERO;
		BigDecimal valoareTVAColectata = BigDecimal.ZERO;
		BigDecimal vValoareBazaColectata = BigDecimal.ZERO;
		BigDecimal vValoareTVAColectata = BigDecimal.ZERO;

		// Stays true when date_firma has no row for the configuration or when that lookup throws.
		boolean extraLabelTvaLaIncas = true;
		try
		{
			ResultSet result = DBAccess.queryRows(query);
			if (!result.next())
				return true;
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
			_valoare_totala = result.getDouble("valoare_totala");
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
			
			// The client is built from the client columns stored on the invoice row itself, not
			// looked up separately.
			_client = new Client(_client_denumire,_client_cif,_client_reg_com,_cod_client,_client_adresa,_client_localitate,_client_judet,_client_tara,_client_banca,_client_IBAN,_cod_limba,_moneda,_serie_id,_tip_operatiune,_deleted,_precizie,_email,_client_pers_contact,_client_telefon);
			
			String _delegat_nume = result.getString("delegat_nume");
			String _delegat_buletin = result.getString("delegat_buletin");
			String _delegat_auto = result.getString("delegat_auto");
			
			// The Delegat references the Client object just built.
			_delegat = new Delegat(_client,_delegat_auto,_delegat_buletin,_delegat_nume);
			
			
			String _intocmitor_nume = result.getString("intocmitor_nume");
			String _intocmitor_cnp = result.getString("intocmitor_cnp");
			
			_intocmitor = new Intocmitor(_intocmitor_nume,_intocmitor_cnp);
			
			data_expedierii = result.getString("data_expedierii");
			try
			{
				// A ParseException leaves dataLivrarii null, and the preview is still produced
				// without it.
				dataLivrarii = Common.isoDateFormat.parse(result.getString("data_livrarii"));
			}
			catch(ParseException e){}
			
			try
			{	
				// Same handling as the delivery date: an unparsable value leaves dataIncasarii
				// null.
				dataIncasarii = Common.isoDateFormat.parse(result.getString("data_incasarii_avans"));
			}
			catch(ParseException e){}
			
			
			// Only the exact lowercase string "y" sets VAT on collection; "Y", "n" or any other
			// value leaves it false.
			tvaLaIncasare = result.getString("tva_la_incasare").equals("y");
			valoareBazaColectata = result.getBigDecimal("valoare_baza_colectata");
			valoareTVAColectata = result.getBigDecimal("valoare_tva_colectata");
			vValoareBazaColectata = result.getBigDecimal("v_valoare_baza_colectata");
			vValoareTVAColectata = result.getBigDecimal("v_valoare_tva_colectata");
			
			try
			{
				String queryC = "SELECT extra_tva_incasare FROM date_firma WHERE configuratie_id = ?";
				ResultSet resultC = DBAccess.queryRowsWithParams(queryC, new Object[]{_configuratie_id});
				// If several rows match, the value from the last row read wins.
				while (resultC.next())
				{
					extraLabelTvaLaIncas = resultC.getBoolean("extra_tva_incasare");
				}
			}
			catch(SQLException exc)
			{
				exc.printStackTrace();
			}
			
			try
			{
				// Article lines are read in a separate query, one Articol per row in result order.
				// A failure here is logged and leaves the list holding the lines read so far.
				String query2 = "select * from facturi_articole where factura_id=" + id.toString();
				ResultSet result2 = DBAccess.queryRows(query2);
				while(result2.next())
				{
					String _denumire = result2.getString("denumire");
					String _um = result2.getString("um");
					String _articol_tradus = result2.getString("articol_tradus");
					String _um_tradus = result2.getString("um_tradus");
					// Every article is built with the VAT flag 'n', insert flag 'n' and position
					// type "articol", regardless of the row's other columns.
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
					
					// Amounts are read as double and converted with BigDecimal.valueOf, which uses
					// the double's shortest string form; for example 0.1 becomes 0.1, not its long
					// binary expansion.
					Articol art = new Articol(_denumire, _um, _articol_tradus, _um_tradus, _cod_limba, _moneda, _cu_tva, _tva_id, _storno_id, BigDecimal.valueOf(_pret), BigDecimal.valueOf(_cantitate), BigDecimal.valueOf(_valoare_articol), BigDecimal.valueOf(_valoare_articol_TVA), _insert, _tip_pozitie, _factura_id, _factura_storno_id);
					_lista_articole.add(art);
				}
				result2.close();
			}
			catch(SQLException exc)
			{
				exc.printStackTrace();
			}
			
			int _serie_id_chitanta = 0;
			String _data_incasare = "";
			String _serie_chitanta = "";
			String _numar_chitanta = "";
			
			char _chitanta, _anulata_chitanta;
			_chitanta = _anulata_chitanta = 6;
			
			double _v_valoare_incasata = 0;
			double _curs = 0;
			int _configuratie_id_chitanta = 0;
			int _flag_id_chitanta = 0;
			String _text = "";
			String _text_tradus = "";
			// Payments are loaded only when the first decimal digit of print_id is 1 or 2. For
			// example, 1, 2, 15 or 203 qualify and 3 or 31 do not; a negative id starts with '-'
			// and never qualifies.
			if ((_print_id.toString().charAt(0) == '1') || (_print_id.toString().charAt(0) == '2'))
			{
				try
				{
					String query3 = "select * from incasari i, incasari_facturi i_f where i_f.factura_id=" + id.toString() + " and i.incasare_id = i_f.incasare_id";
					ResultSet result3 = DBAccess.queryRows(query3);
					double valoare_chitanta = 0;
					// Only the first matching payment row is read. An invoice linked to several
					// payments therefore gets at most one IncasarePlata in its list.
					if (result3.next())
					{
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
						String tipIncasare = result3.getString("tip_incasare");
						String observatii = result3.getString("observatii"); 
						String tipIncasPlata = result3.getString("tip_incasare_plata");
						
						result3.close();
						
						// An empty tip_incasare_plata falls back to 'i'. The payment reuses the
						// invoice's currency, language, _iban_id1, client, email and contact
						// fields.
						IncasarePlata ch = new IncasarePlata(_serie_id_chitanta, _data_incasare, _serie_chitanta, _numar_chitanta, _moneda, _cod_limba, _chitanta, _anulata_chitanta, valoare_chitanta, _v_valoare_incasata, _curs, _configuratie_id_chitanta, _flag_id_chitanta, _iban_id1, _client, _text, _text_tradus, print_id, tipIncasare, observatii, _email, _client_pers_contact, _client_telefon, tipIncasPlata.isEmpty() ? 'i' : tipIncasPlata.charAt(0));
						ch.setSerie_numar_factura(snf);
						_lista_chitante.add(ch);
					}
				}
				catch(SQLException exc)
				{
					exc.printStackTrace();
				}
			}
			result.close();
		}
		catch(SQLException exc)
		{
			exc.printStackTrace();
		}

		// The ECR receipt is fetched by invoice id outside the try block, so it is attached even
		// when reading the invoice failed.
		BonECR bon = BonECR.getBonECR(id);
			
		Factura factura = new Factura(_configuratie_id,_serie_id,_flag_id,_layout_id,_print_id,_user_id,_iban_id1,_iban_id2,_iban_id3,_iban_id4,_numar,_serie,_moneda,_cod_limba,_mentiuni,_aviz,_valoare,_valoare_TVA,_valoare_totala,_v_valoare,_v_valoare_TVA,_v_valoare_totala,_curs_schimb,_termen_plata,_tip_factura,_stornata,_discount,_incasata,_tip_operatiune,_anulata,_data_emiterii,_data_scadentei,_client,_delegat,_intocmitor,_lista_articole,_lista_chitante,data_expedierii, _client_pers_contact, _client_telefon, dataLivrarii, dataIncasarii, tvaLaIncasare, valoareBazaColectata, valoareTVAColectata, vValoareBazaColectata, vValoareTVAColectata, extraLabelTvaLaIncas);
		factura.setBon(bon);
		// The id is set afterwards because the Factura constructor takes no invoice id.
		factura.setFactura_id(id);
		
		ReportGenerator r = new ReportGenerator(factura);
		r.showPreview();

		// False tells the caller that a preview was opened.
		return false;
	}

}
