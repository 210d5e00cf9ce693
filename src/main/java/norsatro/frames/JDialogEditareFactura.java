/*
 * Reopens a stored document that is not cancelled (an invoice, proforma or delivery note) for
 * editing, on top of the normal invoice dialog. The constructor picks the header table, line table
 * and id columns from the type character. It fills the client, date, currency, language and series
 * fields from the header row, then turns each stored line into an Articol with a marked-up price
 * and any discount links. For a collected invoice it restores the first payment's type, receipt or
 * fiscal receipt fields. The overridden refreshIncasare, selectBon and updateNumarDocFields then
 * keep that payment from being switched or renumbered until it is cancelled.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.OneBigDecimalResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.AvizFacturat;
import norsatro.db.beans.BonECR;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Serie;
import norsatro.db.beans.Tranzactie;
import norsatro.swingutils.RoundLineBorder;

public class JDialogEditareFactura extends JDialogFacturaNormala {
	/**
	 * Set true when the first payment of the invoice carries a receipt; it blocks document number
	 * regeneration and forces the payment type back to Chitanta.
	 */
	boolean hasChitanta = false;

	/**
	 * Chosen in the constructor from the type character and concatenated straight into the header
	 * query and into getLayoutFactura.
	 */
	String table; //facturi, avize
	String articoleTable; // facturi_articole, avize_articole
    String docIdColumn; // factura_id, aviz_id
    /**
     * Set only for types 'n', 'p' and 'z'; for the other types setFaId is not called on the loaded
     * lines.
     */
    String lineIdColumn = null;
	/**
	 * Read once when the dialog is created; only the exact string "true" enables product codes.
	 */
	boolean codProdusEnabled = new Config().getValue("cod_produs").equals("true");
	String discountColumn=null;
	/**
	 * Both start at -1 and keep that value if reading the columns fails; for a document that
	 * already exists they are returned by getLayoutPentruSerie and getLayoutFactura.
	 */
	int layoutId=-1;
	int printId=-1;
	/**
	 * Payment type of the first stored payment; the listener added at the end of the constructor
	 * clears it to "" on any later selection, which switches refreshIncasare to the base
	 * behaviour.
	 */
	String tipIncasare;

	/**
	 * Same as the full constructor with no transaction attached.
	 */
	public JDialogEditareFactura(Window parent, boolean modal, char tipFactura, int id){
		this(parent, modal, tipFactura, id, null);
	}
	
	/**
	 * Loads the document with the given id and type into the inherited fields; if the row is
	 * missing, cancelled or a query fails, the dialog is disposed and the method returns before
	 * building documents.
	 */
	public JDialogEditareFactura(Window parent, boolean modal, char tipFactura, int id, Tranzactie t) {
		super(parent, modal, tipFactura, id, true);
		
		this.tranzactie=t;

		// Types 'n', 'a', 's' and 'f' all use the invoice tables; only 'n' also sets a line id
		// column, so the others get no line ids.
		if (tipFactura == 'n'){
			setTitle("Editare factura ");
			table="facturi";
			articoleTable="facturi_articole";
			docIdColumn="factura_id";
			lineIdColumn = "fa_id";
			discountColumn="isDiscount";
		}
		else if (tipFactura == 'a') {
			setTitle("Editare factura avans");
			table="facturi";
			articoleTable="facturi_articole";
			docIdColumn="factura_id";
		}
		else if (tipFactura == 's') {
			setTitle("Editare factura");
			table="facturi";
			articoleTable="facturi_articole";
			docIdColumn="factura_id";
		}
		else if (tipFactura == 'p') {
			setTitle("Editare factura proforma");
			table="proforme";
			articoleTable="proforme_articole";
			docIdColumn="proforma_id";
			lineIdColumn = "pa_id";
		}
		else if (tipFactura == 'z') {
			setTitle("Editare aviz");
			table="avize";
			articoleTable="avize_articole";
			docIdColumn="aviz_id";
			lineIdColumn = "aa_id";
		}
		else if (tipFactura == 'f') {
			setTitle("Editare factura ");
			table="facturi";
			articoleTable="facturi_articole";
			docIdColumn="factura_id";
		}
		
		butonCard.setText(tipFactura != 'z' ? "Salvare date factura" : "Salvare date aviz");

		try {
			// Cancelled rows (anulata 'y') are excluded, so trying to edit a cancelled document
			// closes the dialog at once.
			ResultSet result = DBAccess.queryRows("select * from " + table + " where rowid = " + id + " and anulata!='y'");
			
			if (!result.next()) {
				result.close();
				dispose();
				return;
			}

			clientId = result.getInt("client_id");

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

			String _cod_limba = result.getString("cod_limba");
			String _moneda = result.getString("moneda");
			result.getInt("serie_id");
            result.getString("tip_operatiune").charAt(0);
            precizie = result.getInt("client_precizie");
            // Precision is at least 2, e.g. a stored 0 or 1 becomes 2, while 4 stays 4; it sets
            // the scale of every price, quantity and value below.
            precizie = precizie<2 ? 2 : precizie;

            String serie = result.getString("serie");
            String numar = result.getString("numar");
            String tip_operatiune = result.getString("tip_operatiune");
            String curs = result.getString("curs_schimb");
            String _client_email = result.getString("client_email");
            String _client_pers_contact = result.getString("client_pers_contact");
            String _client_telefon = result.getString("client_telefon");
            
            // Kept in its own try so that failing to read these columns only prints a trace and
            // leaves both ids at -1.
            try{
            	layoutId = result.getInt("layout_id");
            	printId = result.getInt("print_id");
            }
            catch(SQLException ex){
            	ex.printStackTrace();
            }
            acClient.setText(_client_denumire);
            campCif.setText(_client_cif);
            campRegCom.setText(_client_reg_com);
            clientCodField.setText(_cod_client);
            areaAdresa.setText(_client_adresa);
            fieldLocalitate.setText(_client_localitate);
            acJudet.setText(_client_judet);
            campTara.setText(_client_tara);
            bancaField.setText(_client_banca);
            campIban.setText(_client_IBAN);
            campEmail.setText(_client_email);
            campPersoanaContact.setText(_client_pers_contact);
            fieldTelefon.setText(_client_telefon);
            fieldCurs.setText(curs);
            activTvaIncasare=false;
            // only invoices carry the delivery and advance dates and the VAT on collection
            if ("facturi".equals(table)) {
            // A ParseException leaves collectedFrom as it was; the same holds for collectedTo
            // below.
            try{
            	collectedFrom = Common.isoDateFormat.parse(result.getString("data_livrarii"));
            }
            catch(ParseException ex){
            	
            }
            try{
            	collectedTo = Common.isoDateFormat.parse(result.getString("data_incasarii_avans"));
            }
            catch(ParseException ex){
            	
            }
            areTvaIncasare = result.getString("tva_la_incasare").equals("y");
            baseAmount = result.getBigDecimal("valoare_baza_colectata");
            tvaIncasare = result.getBigDecimal("valoare_tva_colectata");
            }

            
            // Defaults: if the issue date cannot be parsed, the picker shows the current date and
            // the due date becomes null, so the due date picker is not set.
            Date dataEmitere = new Date();
            Date dataScadenta= new Date();
            int termenPlata = 0;
            Calendar dec = new GregorianCalendar();
            Calendar dsc = new GregorianCalendar();
            
            // Only the invoice table has tip_factura; it replaces the type passed in, so later
            // checks for 's', 'a' and 'n' use the stored type, while table and title keep the
            // choice made above.
            if(!"proforme".equals(table) && !"avize".equals(table)){
            	tipFactura=result.getString("tip_factura").charAt(0);
            }
            try {
				dataEmitere = Common.isoDateFormat.parse(result.getString("data_emiterii"));
				dec.setTime(dataEmitere);
				dueDate = dataEmitere;
				dataScadenta = Common.isoDateFormat.parse(result.getString("data_scadentei"));
				dsc.setTime(dataScadenta);
				// Payment term in days as a difference of day-of-year values, e.g. issued on day
				// 10 and due on day 40 gives 30.
				termenPlata = dsc.get(Calendar.DAY_OF_YEAR) - dec.get(Calendar.DAY_OF_YEAR);
			} catch (Exception ex){
				System.err.println(ex.getMessage());
				dataScadenta = null;
			}

            try {
				// The dispatch date is parsed with the date-time format; on failure issueDate
				// becomes null.
				issueDate = Common.isoDateTimeFormat.parse(result.getString("data_expedierii"));
			} catch (ParseException ex) {
				System.out.println("data expedierii:"+ex.getMessage());
				issueDate = null;
			}
            try {
            	datePicker.setDate(dataEmitere);
            }
            catch (PropertyVetoException ex) {
            	ex.printStackTrace();
            }
            // No break, so if several items match, the last one stays selected; if none match, the
            // current selection is kept. The same holds for language and series.
            for (int i = 0; i < comboMoneda.getItemCount(); i ++) {
            	if (
            			comboMoneda.getItemAt(i).getSimbol().equals(
            					_moneda)
            			) {
            		comboMoneda.setSelectedItem(comboMoneda.getItemAt(i));
            	}
            }
            for (int i = 0; i < comboLimba.getItemCount(); i ++) {
            	if (
            			comboLimba.getItemAt(i).getCodLimba().equals(
            					_cod_limba)
            			) {
            		comboLimba.setSelectedItem(comboLimba.getItemAt(i));
            	}
            }
            for (int i = 0; i < comboSerie.getItemCount(); i ++) {
            	if (
            			comboSerie.getItemAt(i).getSerie().equals(
            					serie)
            			) {
            		comboSerie.setSelectedItem(comboSerie.getItemAt(i));
            	}
            }
            // The series cannot be changed while editing.
            comboSerie.setEnabled(false);

            invoiceNumberField.setText(numar);          
            // Operation codes other than i, c and x leave the combo unchanged.
            if (tip_operatiune.equals("i"))
            	cmbTipOperatiune.setSelectedItem("Intern");
            else if (tip_operatiune.equals("c"))
            	cmbTipOperatiune.setSelectedItem("Intracomunitar");
            else if (tip_operatiune.equals("x"))
            	cmbTipOperatiune.setSelectedItem("Extracomunitar");
            
            comboPrecizie.setSelectedItem( precizie + "");
            // Left joins keep lines whose article or VAT rate row is missing; their procent then
            // reads as 0 through getInt.
            String query2 = "select ad.*, a.is_serviciu, a.cu_tva, c.procent from " + articoleTable + " ad "+
            		"left join articole a on ad.articol_id=a.articol_id " +
            		"left join cote_tva c on c.tva_id=ad.tva_id " +
            		"where ad."+docIdColumn+"=" + id ;
			ResultSet result2 = DBAccess.queryRows(query2);

            while (result2.next()) {
                String _denumire = result2.getString("denumire");
                String _um = result2.getString("um");
                String _articol_tradus = result2.getString("articol_tradus");
                String _um_tradus = result2.getString("um_tradus");
                // Stays 'n' for every loaded line, so the branches below that rebuild the price
                // from value plus VAT are not taken for these lines.
                char _cu_tva = 'n';
                int _tva_id = result2.getInt("tva_id");
                int _storno_id = result2.getInt("storno_id");
                // Values come in as doubles and are rounded half-up to the precision, e.g. 12.345
                // at precision 2 becomes 12.35.
                BigDecimal _pret = BigDecimal.valueOf(result2.getDouble("pret"));
                _pret = _pret.setScale(precizie,RoundingMode.HALF_UP);
                BigDecimal _cantitate = BigDecimal.valueOf(result2.getDouble("cantitate"));
                _cantitate = _cantitate.setScale(precizie, RoundingMode.HALF_UP);
                BigDecimal _valoare_articol_TVA = BigDecimal.valueOf(result2.getDouble("tva"));
                BigDecimal _valoare_articol = BigDecimal.valueOf(result2.getDouble("valoare"));
                _valoare_articol = _valoare_articol.setScale(precizie, RoundingMode.HALF_UP);
                _valoare_articol_TVA = _valoare_articol_TVA.setScale(precizie, RoundingMode.HALF_UP);
                
                char _insert = 'n';
                String _tip_pozitie = "articol"; // se stabileste mai jos
                int _factura_storno_id = result2.getInt("storno_id"); // pt facturile storno
                int _storno_pt_factura_id = 0;// pt facturile storno
                if("facturi".equals(table)){
                	_storno_pt_factura_id = result2.getInt("storno_pt_factura_id");
	                // A line becomes a storno line only when the invoice type is 's' and the line
	                // points to a reversed invoice.
	                if(_storno_pt_factura_id>0 && tipFactura =='s'){
	                	_tip_pozitie = "storno_articol";
	                }
                }  
                int cota = result2.getInt("procent");
                Articol art = new Articol ( _denumire, _um, _articol_tradus, _um_tradus, _cod_limba,
                		_moneda, _cu_tva, _tva_id, _storno_id, _pret, _cantitate, _valoare_articol, _valoare_articol_TVA, _insert,
                		_tip_pozitie, id, _factura_storno_id );
                art.setStorno_pt_factura_id(_storno_pt_factura_id);//pt facturile storno
                art.setArticol_id(result2.getInt("articol_id"));
                art.setCota_tva(cota);
                // isSaved comes from the parent dialog.
                if(codProdusEnabled || isSaved)art.setCod(result2.getString("cod"));
                
                // The stock location is found by its name; when several lines have one,
                // gestiuneTip ends up with the type of the last of them.
                Gestiune g = Gestiune.findByDenumire(result2.getString("gestiune_predatoare"));
                if(g!=null){
                	art.setGestiunePredatoare(g.getDenumire());
                	gestiuneTip = g.getTip();
                }
                art.setIsServiciu("1".equals(result2.getString("is_serviciu")));
                // The line is already stored, so it is not inserted again.
                art.setDontSave(true);//este deja salvat!
                art.setDiscount("d".equals(result2.getString("isDiscount")));
                if(lineIdColumn !=null) art.setFaId(result2.getInt(lineIdColumn));
                // Runs once per line; if no FCT transaction exists for the series plus number,
                // unknown products are not allowed.
                if(Tranzactie.findBySerieNumar((serie + numar), "FCT").isEmpty()) {
                	cbPermiteProdusNecunoscut.setSelected(false);
                }
                
                // Type 1 stock: a missing or zero marked-up price is read from the transaction
                // detail, keyed by fa_id for invoices other than advance ones and by aa_id for
                // delivery notes. If it is still zero and the line is not a discount, it is
                // price*(100+rate)/100, e.g. 100 at 19% gives 119.00. Proformas and advance
                // invoices skip the lookup.
                if(g!=null && g.getTip()==1){
        			BigDecimal cotaTva = BigDecimal.valueOf(art.getCota_tva()).add(BigDecimal.valueOf(100));
        			if(art.getPretCuAdaos()==null || art.getPretCuAdaos().compareTo(BigDecimal.ZERO)==0){
	        			if(table.equals("facturi") && tipFactura!='a'){//pentru factura se ia pretul cu adaos din transactie
	        				art.setPretCuAdaos((BigDecimal)DBAccess.queryWithHandler("select tdr.pret_cu_adaos from tranzactii_detalii td left join tranzactii_detalii_reale tdr on td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id"
	        						+ " where td.fa_id=?",new Object[]{art.getFaId()},new OneBigDecimalResultSetHandler()));
	        			}else if(table.equals("avize")){
	        				art.setPretCuAdaos((BigDecimal)DBAccess.queryWithHandler("select tdr.pret_cu_adaos from tranzactii_detalii td left join tranzactii_detalii_reale tdr on td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id"
	        						+ " where td.aa_id=?",new Object[]{art.getFaId()},new OneBigDecimalResultSetHandler()));
	        			}
	        			if(!art.isDiscount() && art.getPretCuAdaos().compareTo(BigDecimal.ZERO)==0){
	        				art.setPretCuAdaos(art.getPret().multiply(cotaTva, MathContext.DECIMAL32)
	        						.divide(BigDecimal.valueOf(100), MathContext.DECIMAL32));
	        			}
	        			art.setPretCuAdaos(art.getPretCuAdaos().setScale(precizie, RoundingMode.HALF_UP));
        			}
        			if(Common.isPlatitorTva() && _cu_tva=='y'){
        				//pentru marfuri, daca e platitor de tva, se tine cont de pretul cu tva
	        			art.setPret(art.getValoare().add(art.getValoareTva()).divide(art.getCantitate(), new MathContext(20,RoundingMode.HALF_UP)));
	        			art.setPret(art.getPret().setScale(precizie, RoundingMode.HALF_UP));
        			}
        		}else if (g==null || g.getTip()!=2){
        			BigDecimal cotaTva = BigDecimal.valueOf(art.getCota_tva()).add(BigDecimal.valueOf(100));
        			if((art.getPretCuAdaos()==null || art.getPretCuAdaos().compareTo(BigDecimal.ZERO)==0) && !art.isServiciu() ){
	        			if(table.equals("facturi") && tipFactura!='a'){//pentru factura se ia pretul cu adaos din transactie
	        				art.setPretCuAdaos((BigDecimal)DBAccess.queryWithHandler("select tdr.pret_cu_adaos from tranzactii_detalii td left join tranzactii_detalii_reale tdr on td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id"
	        						+ " where td.fa_id=?",new Object[]{art.getFaId()},new OneBigDecimalResultSetHandler()));
	        			}else if(table.equals("avize")){
	        				art.setPretCuAdaos((BigDecimal)DBAccess.queryWithHandler("select tdr.pret_cu_adaos from tranzactii_detalii td left join tranzactii_detalii_reale tdr on td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id"
	        						+ " where td.aa_id=?",new Object[]{art.getFaId()},new OneBigDecimalResultSetHandler()));
	        			}
	        			
	        			if(!art.isDiscount() && art.getPretCuAdaos().compareTo(BigDecimal.ZERO)==0){
	        				art.setPretCuAdaos(art.getPret().multiply(cotaTva, MathContext.DECIMAL32)
	        						.divide(BigDecimal.valueOf(100), MathContext.DECIMAL32));
	        			}
	        			art.setPretCuAdaos(art.getPretCuAdaos().setScale(precizie, RoundingMode.HALF_UP));
        			}
        			if(Common.isPlatitorTva() && _cu_tva=='y'){
        				//daca e platitor de tva, se tine cont de pretul cu tva
	        			art.setPret(art.getValoare().add(art.getValoareTva()).divide(art.getCantitate(), new MathContext(20,RoundingMode.HALF_UP)));
	        			art.setPret(art.getPret().setScale(precizie, RoundingMode.HALF_UP));
        			}
        		}
        		// Discount lines keep their percentage and are linked, through discount_articole
        		// rows for this line id and document type, to the lines they cover. Only lines
        		// already added to articole can match, so covered lines must come earlier in the
        		// result set. Their discount value and VAT are then spread over those lines.
        		if(art.isDiscount() && art.isDiscount()){
        			art.setProcent(result2.getBigDecimal("procent_discount"));
    				final ResultSet rs = DBAccess.queryRowsWithParams("SELECT pt_xa_id FROM discount_articole WHERE xa_id_discount = ? and tip_doc=?", new Object[]{art.getFaId(),tipFactura});
    				final ArrayList<Articol> list = new ArrayList<Articol>();
    				while(rs.next()){
    					for(final Articol other : articole){
    						if(other.getFaId() == rs.getInt("pt_xa_id")){
    							list.add(other);
    						}
    					}
    				}
    				art.setArticoleDiscount(list);
    				Articol.distributeDiscount(list,art.getValoare(),art.getValoareTva());
	        	}
                articole.add(art);
            }
            result2.close();
            // A non-null receipt here makes refreshIncasare, selectBon and updateNumarDocFields
            // keep the payment type on Bon.
            bonCurent = BonECR.getBonECR(avizId);
            
            recalcTotals();

            acArticol.requestFocus();
            
            // Deferred so that the scroll to the top runs after the pending layout of the scroll
            // pane.
            if (getContentPane() instanceof JScrollPane) {
        		SwingUtilities.invokeLater(new Runnable() {
        			@Override
        			public void run() {
        				clientPanel.scrollRectToVisible(new Rectangle(0,0,1,1));
        			}
        		});
            }
            updateResultsVisibility(!articole.isEmpty());

            // Taken after recalcTotals so that it holds the total of the loaded lines.
            subtotal = grandTotal;
            
            //pentru incasare
            String incasataStr = Common.getFacturaIncasata(avizId) + "";
            result.getString("print_id");
            if(!"n".equals(incasataStr) && "facturi".equals(table)){
            	ecrPanel.setBorder(new RoundLineBorder(new Color(197, 224, 239)));
                ecrPanel.setBackground(new Color(252,254,255));
                
            	checkBoxIncasareAvans.setSelected(true);
            	comboTipIncasare.setVisible(true);
                incasareLabel.setVisible(true);
                amountPaidField.setVisible(true);
                chitantaLabel.setVisible(true);
                campValoareAditionala.setVisible(true);
                // Requires at least one item listener to be registered already. The first one is
                // detached while the payment fields are set by code and re-attached in finally,
                // even if loading fails.
                final ItemListener tipIncItemListener = comboTipIncasare.getItemListeners()[0];
                try{
                	comboTipIncasare.removeItemListener(comboTipIncasare.getItemListeners()[0]);
                	// Only the first payment that is not cancelled and is linked to this invoice
                	// is shown, the one with the lowest incasare_id.
                	ResultSet ri = DBAccess.queryRows("select * from incasari where anulata!='y' and incasare_id in " +
                					"(select incasare_id from incasari_facturi where factura_id ="+id+" order by incasare_id asc) " +
                			"limit 1");
                	if (ri.next()) {
                		String chitanta = ri.getString("chitanta");
                		BigDecimal val = BigDecimal.valueOf(ri.getDouble("valoare"));
                    	tipIncasare = ri.getString("tip_incasare");
                    	comboTipIncasare.setSelectedItem(tipIncasare.equalsIgnoreCase("bon fiscal") ? "Bon" : tipIncasare);
                		// A positive value here makes refreshIncasare refuse to untick the payment
                		// box until the payment is cancelled.
                		avizeCount = ri.getInt("incasare_id");
                		val = val.setScale(precizie, RoundingMode.HALF_UP);
                		String obs = ri.getString("observatii");
                		// When a fiscal receipt exists, its radio buttons are shown but locked,
                		// the alternative one being selected for card payments, and the register
                		// field is hidden.
                		BonECR bonECR = BonECR.getBonECR(id);
                		if(bonECR!=null){
                			bonRadioButton.setVisible(true);
                			bonRadioButton.setSelected(true);
                			bonAltRadioButton.setVisible(true);
                			if(bonECR.getTipPlata().compareTo("Card")==0){
                				bonAltRadioButton.setSelected(true);
                			}
                			bonRadioButton.setEnabled(false);
                			bonAltRadioButton.setEnabled(false);
                			label4.setVisible(false);
                			campRegistru.setVisible(false);
                		}
                		// "n" in the receipt column means no receipt; otherwise the receipt series
                		// list is loaded and the stored series and number are shown and locked.
                		if (!"n".equals(chitanta)) {
                			comboSerieChitanta.setVisible(true);
                			campNumarChitanta.setVisible(true);
                			label4.setVisible(true);
                			comboTipIncasare.setSelectedItem("Chitanta");
                			Serie[] serii_ch = Common.getSeries('c');
            		        comboSerieChitanta.setModel(new DefaultComboBoxModel<Serie>(serii_ch));
                			String serieCh = ri.getString("serie");
                			hasChitanta=true;
                			if(comboSerieChitanta.getActionListeners().length>0){//pentru a impiedica generarea numarului
                				comboSerieChitanta.removeActionListener(comboSerieChitanta.getActionListeners()[0]);
    		        		}
                			for (int i = 0; i < comboSerieChitanta.getItemCount(); i++)  
                			{  
                				if (comboSerieChitanta.getItemAt(i).getSerie().equals(serieCh))   
                				{  
                					comboSerieChitanta.setSelectedItem(comboSerieChitanta.getItemAt(i));  
                					break;  
                				}  
                			}
                			campNumarChitanta.setText(ri.getString("numar"));
                			comboSerieChitanta.setEnabled(false);
                		}else{
                			if(bonECR==null){
	                			label5.setText("Nr doc");
	                			label5.setVisible(true);
	                			campRegistru.setVisible(true);
                			}
                		}
                		
                		amountPaidField.setText(val.toString());
                		campValoareAditionala.setText(obs);
                		campRegistru.setText(ri.getString("numar"));
                		
                		ri.close();
                	}
                }catch (Exception e1) {
                	e1.printStackTrace();
                }finally{
                	comboTipIncasare.addItemListener(tipIncItemListener);
                }
                // Called once the payment fields are visible so that the number fields are laid
                // out again.
                super.relayoutNumarIncasare();
            }
            acIntocmitor.setText(result.getString("intocmitor_nume"));
            cnpField.setText(result.getString("intocmitor_cnp"));
            // The delivery note text is shown only when notes are linked to this invoice.
            if(!"avize".equals(table)) avizField.setText(AvizFacturat.getByFactura(avizId).size()>0 ? result.getString("aviz") : "");
            // A visible term field shows the term in days, empty for 0 or less; otherwise the due
            // date picker gets the stored due date.
            if(fieldTermen.isShowing()){
            	fieldTermen.setText(termenPlata>0 ? termenPlata+"" : "");
            }else{
            	try {
                   	if(dataScadenta!=null && dueDatePicker!=null) dueDatePicker.setDate(dataScadenta);
				} catch (PropertyVetoException ex) {
					ex.printStackTrace();
				}
            }

            areaMentiuni.setText(result.getString("mentiuni"));

            acDelegat.setText(result.getString("delegat_nume"));
            buletinField.setText(result.getString("delegat_buletin"));
            autoField.setText(result.getString("delegat_auto"));
            
            result.close();
            
            // The popup menu keeps only the article entry.
            popupMenu.removeAll();
            popupMenu.add(articolMenuItem);
            if(tipFactura=='s'){
            	//facturile storno nu se pot edita in ceea ce priveste CIF-ul
            	campCif.setEditable(false);
            	// Focus is moved away at once and the warning is deferred so that it opens after
            	// the focus change has finished.
            	campCif.addFocusListener( new FocusListener() {
					@Override
					public void focusLost(FocusEvent e) {}
					@Override
					public void focusGained(final FocusEvent e) {
						transferFocus();
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run() {
								Messages.showWarning(JDialogEditareFactura.this, "Nu se poate edita CIF-ul clientului pentru facturile storno.", "Atentie");
							}
						});
						return;
					}
				});
            }
            // For normal invoices the linked delivery notes are collected and unknown products are
            // hidden. With exactly one note, each line gets the id of a note line with the same
            // article id, the first row returned.
            if(tipFactura=='n'){
            	ArrayList<AvizFacturat> avizeFacturate = AvizFacturat.getByFactura(avizId);
            	if(avizeFacturate!=null && (!avizeFacturate.isEmpty())){
            		for(AvizFacturat af : avizeFacturate) avize.add(af.getAvizId());
            		cbPermiteProdusNecunoscut.setVisible(false);
            		if(avizeFacturate.size()==1){
            			//pentru editare asociem articolele facturii cu articolele avizului
            			for(Articol articol : articole){
            				String query = "SELECT aa.aa_id FROM avize_facturate AS af INNER JOIN avize_articole AS aa USING(aviz_id) WHERE af.factura_id = ?"+
            						"AND aa.articol_id = ? ";
                    		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{avizId,articol.getArticol_id()});
                    		if(rs.next()) articol.setAvizArticolId(rs.getInt("aa_id"));
                    		rs.close();
            			}
            		}
            	}
            	// An invoice built from several notes is not treated as created from a note.
            	if(avize.size()>1) createdFromAviz = false;
            }
            
            // Added after all the selections done by code, so only later changes clear the stored
            // payment type.
            comboTipIncasare.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						tipIncasare="";
					}
				}
			});
            
			
		} catch (SQLException ex) {
			ex.printStackTrace();
			dispose();
			return;
		}
		// Reached only after a successful load, so the document previews are built from the loaded
		// data.
		errorPanel.setVisible(true);
		buildDocuments();
	}

	@Override
	protected void updateNumarDocFields(){
		if (hasChitanta) return;
		if ("Bon".equals(comboTipIncasare.getSelectedItem())){
			if (bonCurent != null) return;
		}
		super.updateNumarDocFields();
		return;
	}
		
	@Override
	protected void refreshIncasare(final boolean clicked){
		if(hasChitanta && (!comboTipIncasare.getSelectedItem().equals("Chitanta") || !checkBoxIncasareAvans.isSelected())){
			checkBoxIncasareAvans.setSelected(true);
			comboTipIncasare.setSelectedItem("Chitanta");
			comboSerieChitanta.setVisible(true);
		    campNumarChitanta.setVisible(true);
		    label4.setVisible(true);
            label4.setVisible(true);
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				Messages.showError(null, "Trebuie intai anulata (stearsa) chitanta!", "Atentie"); } });
		}else if(bonCurent != null && (!comboTipIncasare.getSelectedItem().equals("Bon") || !checkBoxIncasareAvans.isSelected())){
			checkBoxIncasareAvans.setSelected(true);
			comboTipIncasare.setSelectedItem("Bon");
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				if (clicked)
					Messages.showError(null, "Trebuie intai anulat (sters) bonul!", "Atentie"); } });
		}else if(avizeCount > 0 && !checkBoxIncasareAvans.isSelected()){
    		checkBoxIncasareAvans.setSelected(true);
    		SwingUtilities.invokeLater(new Runnable() { public void run() {
    			if (clicked)
    				Messages.showError(null, "Trebuie intai anulata (stearsa) incasarea!", "Atentie"); } });
		}
		
		if(tipIncasare!=null && !tipIncasare.isEmpty() && !tipIncasare.equals("Chitanta") && !clicked){
			super.refreshIncasarePanel(clicked, tipIncasare);
		}
		else{
			super.refreshIncasare(clicked);
		}
	}
	
	@Override
	protected void selectBon(){
		// daca exista bon, acesta trebuie intai anulat
		if (!"Bon".equals(comboTipIncasare.getSelectedItem())){
			if (bonCurent != null){
				Messages.showError(this, "Trebuie intai anulat (sters) bonul!", "Atentie");
				return;
			}
		}
		super.selectBon();
		return;
	}
	
	@Override
	protected boolean saveDrafts(){
		try {
			if(Common.isDraftActiv()) buildDocuments();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public void updateResultsVisibility(boolean areResults) {
		if (areResults){
			noResultsPanel.setVisible(false);
			panel1.revalidate();
		} else {
			noResultsPanel.setPreferredSize(new Dimension(10, 55));
			noResultsPanel.setVisible(true);
			panel1.repaint();
			panel1.revalidate();
		}
		butonSalvare.setVisible(false);
		cbDescarcaGestiune.setVisible(false);
	}

	@Override
	protected int getLayoutPentruSerie(int serieId, int _layoutId) {
		return (this.avizId==-1 ? (serieId!=0 ? Common.getLayoutSerie(serieId) : layoutId) : layoutId);
	}
	
	@Override
	protected int getLayoutFactura(boolean cuChitanta, int serieId){
		int lpid=0;
		if(cuChitanta){
			lpid = Common.getLastPrintId(table+" WHERE serie_id="+serieId+" AND (print_id=1 OR print_id=2)");
		}else{
			lpid = Common.getLastPrintId(table+" WHERE  serie_id="+serieId+" AND (print_id=3 OR print_id=4 OR print_id=5 OR print_id=6)");
		}
		return this.avizId==-1 ? (serieId!=0 ? lpid : printId) : printId;
	}
	
    
	/**
	 * Opens the dialog on the event thread for type 'n' and a fixed document id.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {

                                final JDialogEditareFactura dialog = new JDialogEditareFactura(null, true, 'n',1702);
				dialog.setVisible(true);
			}
		});
	}

}
