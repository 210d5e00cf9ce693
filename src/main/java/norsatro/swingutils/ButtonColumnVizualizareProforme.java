/*
 * Adds a button column to the proforma list and opens the proforma report when a button is
 * clicked. A click stops editing, takes the id of the selected row from the paging model and
 * passes it to viewProforma. That static method can also be called directly with an id. It reads
 * the header from the first row of a join of proforme and proforme_articole, then reads the
 * articles with a second query. It builds Client, Delegat, Intocmitor and Articol objects,
 * assembles a Proforma and asks ReportGenerator to reopen its preview. SQL errors are printed and
 * the method goes on with whatever values were read.
 */
package norsatro.swingutils;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Client;
import norsatro.db.beans.Delegat;
import norsatro.db.beans.Intocmitor;
import norsatro.db.beans.Proforma;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.jasper.ReportGenerator;

// Column of buttons that open the proforma report
public class ButtonColumnVizualizareProforme extends ButtonColumn {
    public ButtonColumnVizualizareProforme(SBJTable table, int column, String text, ImageIcon icon) {
	super(table, column, text, icon, 2);
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
	super.fireEditingStopped();
	// The id is looked up in the model using the row the table reports as selected.
	int current = table.getSelectedRow();
	PagingModel tm = (PagingModel) table.getModel();
	Integer id = tm.getId(current);
	viewProforma(id);
    }
    
    /**
     * id must be non-null, since its toString is called while the query is built.
     */
    public static void viewProforma(Integer id) {
	// The join returns one row per article. When a proforma has no articles the result is empty
	// and the method returns without a preview.
	String query = "SELECT * from proforme p, proforme_articole pa where p.proforma_id = " + id.toString()
		+ " and p.proforma_id=pa.proforma_id";
	
	// These defaults remain when a SQLException is thrown after the first row is found, and the
	// Proforma is then built from them.
	int _configuratie_id = 0;
	int _serie_id = 0;
	int _flag_id = 0;
	int _layout_id = 0;
	Integer _print_id = 0;
	int _user_id = 0;
	int _iban_id1 = 0;
	int _iban_id2 = 0;
	int _iban_id3 = 0;
	int _iban_id4 = 0;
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
	int _termen_plata = 0;
	char _tip_factura = 6;
	char _stornata = 6;
	char _discount = 6;
	char _incasata = 6;
	char _tip_operatiune = 6;
	char _anulata = 6;
	String _data_emiterii = "";
	String _data_scadentei = "";
	
	char _deleted = 6;
	String _client_pers_contact = "";
	String _client_telefon = "";
	
	Client _client = null;
	Delegat _delegat = null;
	Intocmitor _intocmitor = null;
	ArrayList<Articol> _lista_articole = new ArrayList<Articol>();
	ArrayList<Articol> _lista_articole_no_tva = new ArrayList<Articol>();
	
	String data_expedierii = null;
	try {
	    ResultSet result = DBAccess.queryRows(query);
	    // no matching proforma: nothing to show
	    if (!result.next()) {
		// No Proforma is built and no preview opens when no row matches.
		return;
	    }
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
	    _termen_plata = result.getInt("termen_plata");
	    // charAt(0) needs each of these columns to hold a non-empty, non-null string; otherwise an
	    // unchecked exception escapes, which the SQLException handler does not catch.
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
	    
	    // These reads repeat the same columns of the same row, so their values do not change.
	    _cod_limba = result.getString("cod_limba");
	    _moneda = result.getString("moneda");
	    _serie_id = result.getInt("serie_id");
	    _tip_operatiune = result.getString("tip_operatiune").charAt(0);
	    _deleted = result.getString("tip_operatiune").charAt(0);
	    // The precision and email values are used only to build the Client.
	    int _precizie = result.getInt("client_precizie");
	    String _email = result.getString("client_email");
	    
	    // The Client is built from the client columns of the header row, as they are stored on the
	    // proforma.
	    _client = new Client(_client_denumire, _client_cif, _client_reg_com, _cod_client, _client_adresa,
		    _client_localitate, _client_judet, _client_tara, _client_banca, _client_IBAN, _cod_limba,
		    _moneda, _serie_id, _tip_operatiune, _deleted, _precizie, _email, _client_pers_contact,
		    _client_telefon);
	    
	    String _delegat_nume = result.getString("delegat_nume");
	    String _delegat_buletin = result.getString("delegat_buletin");
	    String _delegat_auto = result.getString("delegat_auto");
	    
	    // The Delegat is linked to the Client just built.
	    _delegat = new Delegat(_client, _delegat_auto, _delegat_buletin, _delegat_nume);
	    
	    String _intocmitor_nume = result.getString("intocmitor_nume");
	    String _intocmitor_cnp = result.getString("intocmitor_cnp");
	    
	    _intocmitor = new Intocmitor(_intocmitor_nume, _intocmitor_cnp);
	    
	    data_expedierii = result.getString("data_expedierii");
	    
	    // The inner try keeps a failure in the article query from discarding the header. The
	    // article list stays partial or empty, and the preview is still generated.
	    try {
		String query2 = "select * from proforme_articole where proforma_id="
			+ id.toString();
		
		ResultSet result2 = DBAccess.queryRows(query2);
		while (result2.next()) {
		    String _denumire = result2.getString("denumire");
		    String _um = result2.getString("um");
		    String _articol_tradus = result2.getString("articol_tradus");
		    String _um_tradus = result2.getString("um_tradus");
		    char _cu_tva = 'n';
		    int _tva_id = result2.getInt("tva_id");
		    int _storno_id = result2.getInt("storno_id");
		    double _pret = result2.getDouble("pret");
		    double _cantitate = result2.getDouble("cantitate");
		    // The computed product is replaced two lines below by the stored valoare column. For
		    // example, pret 10 and cantitate 3 give 30, and then the column value is used.
		    double _valoare_articol = _pret * _cantitate;
		    double _valoare_articol_TVA = result2.getDouble("tva");
		    _valoare_articol = result2.getDouble("valoare");
		    char _insert = 'n';
		    String _tip_pozitie = "articol";
		    // Each article's factura_id is set to the proforma id.
		    int _factura_id = id.intValue();
		    int _factura_storno_id = result2.getInt("storno_id");
		    
		    // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes 0.1 rather than its
		    // exact binary expansion.
		    Articol art = new Articol(_denumire, _um, _articol_tradus, _um_tradus, _cod_limba, _moneda,
			    _cu_tva, _tva_id, _storno_id, BigDecimal.valueOf(_pret), BigDecimal
				    .valueOf(_cantitate), BigDecimal.valueOf(_valoare_articol), BigDecimal
				    .valueOf(_valoare_articol_TVA), _insert, _tip_pozitie, _factura_id,
			    _factura_storno_id);
		    _lista_articole.add(art);
		    
		}
		result2.close();
	    } catch (SQLException exc) {
		exc.printStackTrace();
	    }
	    result.close();
	} catch (SQLException exc) {
	    exc.printStackTrace();
	}
	// _print_id is unboxed here; its default of 0 is used when it was never read.
	Proforma proforma = new Proforma(_configuratie_id, _serie_id, _flag_id, _layout_id, _print_id.intValue(),
		_user_id, _iban_id1, _iban_id2, _iban_id3, _iban_id4, _numar, _serie, _moneda, _cod_limba, _mentiuni,
		_aviz, _valoare, _valoare_TVA, _valoare_totala, _v_valoare, _v_valoare_TVA, _v_valoare_totala,
		_curs_schimb, _termen_plata, _discount, _incasata, _tip_operatiune, _anulata, _data_emiterii,
		_data_scadentei, _client, _delegat, _intocmitor, _lista_articole, data_expedierii, _client_pers_contact,
		_client_telefon);
	
	// The constructor takes no id, so the proforma id is set afterwards, before the report is
	// generated.
	proforma.setProforma_id(id);
	
	// The preview is produced from the assembled Proforma, including its article list.
	ReportGenerator r = new ReportGenerator(proforma);
	r.reopenPreview();
    }
}
