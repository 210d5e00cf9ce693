package norsatro.frames;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.beans.Articol;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.Tranzactie;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;

@SuppressWarnings("unchecked")

public class JDialogNIR extends JDialog{
	
	private final static String TITLE = "Introducere Nota de Intrare Receptie";

	Icon forwardIcon = new ImageIcon("./images/buttons/inainte.gif");
	SBDatePicker datePicker = new SBDatePicker(new Date());
	BigDecimal zeroAmount = BigDecimal.valueOf(0,2);
	BigDecimal grandTotal; 
	boolean editing;
	protected ArrayList<Articol> articole;	// lista articole asociati NIR-ului in lucru
	protected BigDecimal totalGeneral;
	
	Gestiune gestiune;
	boolean allowEmptyCod;
	boolean alwaysEditableCod;
	private String documentNumber, columnNames;
	protected int currentTab;
	int counter;
	Furnizor furnizor;
	Furnizor furnizorNou;
	protected NIR nir;
	Furnizor supplier;
	protected int documentId;

	protected JButton deleteButton;
	protected JButton addArticolButton;
	protected JComboBox vatRateCombo;
	protected JCheckBox bcobCheckBox;
	protected JComboBox decimalsCombo;
	protected JComboBox serieCombo;
	protected JPanel furnizorPanel;
	protected JPanel articolPanel;
	protected JPanel articolNouPanel;
	protected JPanel articolPanelThree;
	protected JPanel furnizorNouPanel;
	protected JRadioButton avizRadio;
	protected JRadioButton facturaRadio;
	protected JTextArea adresaArea;
	protected JTextArea comisieArea;
	protected JTextArea mentiuniArea;
	protected JTable articlesTable;
	protected JTextField autoField;
	protected JTextField bancaField;
	protected JTextField cifField;
	protected JTextField cantitateField;
	protected JTextField codFurnizorField;
	protected JTextField barcodeField;
	protected SBACPanel delegatField;
	protected SBACPanel acFurnizor;
	protected SBACPanel acProdus;
	protected SBACPanel articolDenumirePanelThree;
	protected JTextField emailField;
	protected SBACPanel facturaSeriePanel;
	protected JTextField denumireFurnizorNouField;
	protected SBACPanel acGestionar;
	protected SBACPanel gestiunePanel;
	protected JTextField ibanField;
	protected SBACPanel judetField;
	protected JTextField localitateField;
	protected JTextField persContactField;
	protected JTextField priceField;
	protected JTextField productNameField;
	protected JTextField regComField;
	protected JTextField avizNrField;
	protected JTextField taraField;
	protected JTextField telefonField;
	protected JTextField umField;
	protected JTabbedPane mainTabs;
	
	
	protected void fillFormFromNir(){
		if (nir == null) return;
		
		//update GESTIUNEA PREDATOARE
		try {
		    // The gestiune is loaded from the receiving side of the transaction; on SQLException
		    // the previous gestiune and layout stay in place.
		    gestiune = Gestiune.get(nir.getTranzactie().getPrimitorGestiuneId());
		    gestiunePanel.setText(gestiune.getDenumire());
		    applyTypeLayout(gestiune.getTip());
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		// update TIP FACTURA (factura sau aviz);
		if (nir.getFacturaFurnizorIdV()!= -1) {
			facturaRadio.setSelected(true);
			// Called after the radio is set so the matching input is shown and documentId is read
			// from the invoice panel before it is filled.
			updateInvoiceSource();
			facturaSeriePanel.setText(DocumentAchizitie.getSerieNumar(nir.getFacturaFurnizorIdV()));
		} else{
			avizRadio.setSelected(true);
			updateInvoiceSource();
			avizNrField.setText(nir.getTranzactie().getNumarFactura());
		}
		
		// update SERIA CURENTA;
		for (int i=0; i< serieCombo.getModel().getSize();i++){
			Serie s = (Serie)serieCombo.getModel().getElementAt(i);
			if (nir.getSerie().equals(s.getSerie()))  {
				serieCombo.setSelectedIndex(i);
				break;
			}
		}
		
		// update precizia pretului;
		decimalsCombo.setSelectedItem(nir.getPrecizie()+"");
		
		// update furnizor;
		Furnizor fu = nir.getFurnizor();
		if (fu!=null){
			//Verific daca furnizorul existent este deja in baza de date
			
			if (Common.findSupplierDenumire(fu.getCif(), fu.getDenumire(), fu.getAdresa()) == null) {
				furnizorNou = fu;
				mainTabs.setSelectedIndex(1);
				setFurnizorMode(1);
				furnizor = null;
			    denumireFurnizorNouField.setText(fu.getDenumire());
			}
			else {
				mainTabs.setSelectedIndex(0);
			    acFurnizor.setText(fu.getDenumire());
			    furnizor = fu;
			    furnizorNou = null;
		  	}	
			cifField.setText(fu.getCif());
			regComField.setText(fu.getRegCom());
			codFurnizorField.setText(fu.getCodFunizor());
			localitateField.setText(fu.getLocalitate());
			judetField.setText(fu.getJudet());
			adresaArea.setText(fu.getAdresa());
			taraField.setText(fu.getTara());
			ibanField.setText(fu.getIban());
			bancaField.setText(fu.getBanca());
			emailField.setText(fu.getEmail());
			persContactField.setText(fu.getPers_contact());
			telefonField.setText(fu.getTelefon());

			fu = null;
		}
	
		// update GESTIONAR
		Tranzactie tra = nir.getTranzactie(); 
		if (tra!= null){
			delegatField.setText(tra.getDelegat());
			autoField.setText(tra.getAuto());
			acGestionar.setText(tra.getGestionar());
			mentiuniArea.setText(tra.getMentiuni());
			comisieArea.setText(tra.getComisie_receptie());
			counter = tra.getTranzactieStornataId();
			
			tra = null;
		}
		
		checkEmissionDate();		
		//update articole;
		
		for (Articol articol:nir.getArticoleForSave()) 
			articole.add(articol);	
		//fill invoice fields and table
		addArticolButton.setEnabled(true);
		ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
		atm.refreshData();
		// Totals are recomputed only after the table model is refreshed with the appended
		// articles.
		updateTotals();
		setResultsVisible(!articole.isEmpty()); 
	
	}
	
	protected void checkEmissionDate(){
		Date dataEmitere = new Date ();
		Calendar dec = new GregorianCalendar();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		try {
			// If the draft has no transaction or date, the exception is printed and the current
			// time is kept, so the difference is zero and no warning is shown.
			dataEmitere = nir.getTranzactie().getData();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		try{
			dec.setTime(dataEmitere);
			Date dddd = new Date();
			// Whole days elapsed, truncated toward zero: a draft dated 30 hours ago gives 1 and
			// triggers the warning, one dated 20 hours ago gives 0 and does not.
			long dif = (dddd.getTime() - dataEmitere.getTime()) / (1000*60*60*24);

			if (dif!=0) {
				Messages.showWarning(this,
					"Data emiterii NIR-ului a fost schimbata de la cea de pe ciorna ( "+ Common.dateFormat.format(dataEmitere) +" ) "+
					"la ziua curenta ( "+ Common.dateFormat.format(dddd)+" )."
					,"Atentie");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Builds an article from the shared fields; only the name depends on which panel is passed,
	 * and an unknown panel gives an empty name.
	 */
	public Articol readArticolFromPanel(JPanel fromPanel) {
		
		try {
			BigDecimal cantitate;
			try {
				// Text that is not a number leaves cantitate null rather than failing, so callers
				// must handle a null quantity or price.
				cantitate = new BigDecimal(cantitateField.getText());
			} catch (NumberFormatException nfe) { cantitate = null;}
			BigDecimal pret;
			try {
				pret = new BigDecimal(priceField.getText());
			} catch (NumberFormatException nfe) { pret = null;}
			Articol articol = new Articol("", umField.getText(), "", "", "", "",
		                                  ' ', 0, 0, pret, cantitate, BigDecimal.ZERO,
						                  BigDecimal.ZERO, ' ', "", 0, "", null, null);
			String den = "";
			if (fromPanel==articolPanel) den = acProdus.getText();
			if (fromPanel==articolNouPanel) den = productNameField.getText();
			if (fromPanel==articolPanelThree) den = articolDenumirePanelThree.getText();
			articol.setDenumire(den);
			articol.setCod(barcodeField.getText());
			// The VAT id stored is the combo's position, so the combo order must match the VAT ids
			// used elsewhere.
			articol.setTva_id(vatRateCombo.getSelectedIndex());
		    articol.setGestiunePredatoare(gestiunePanel.getText());
			return articol;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public void setArticolFields(Articol articol) {
		try {
			// Only the first visible name field is filled, checked in this order.
			if (acProdus.isVisible())
				acProdus.setText(articol.getDenumire());
			else if (productNameField.isVisible())
				productNameField.setText(articol.getDenumire());
			else if (articolDenumirePanelThree.isVisible())
				articolDenumirePanelThree.setText(articol.getDenumire());
				
			umField.setText(articol.getUM());
		    cantitateField.setText(articol.getCantitate()!=null?articol.getCantitate().toPlainString():"");
		    priceField.setText(articol.getPret()!=null?articol.getPret().toPlainString():"");
			// The code field is only ever made editable here, never locked again; an empty code
			// unlocks it only when allowEmptyCod is set.
			if (allowEmptyCod && articol.getCod().equals("")) 
				barcodeField.setEditable(true);
			if (alwaysEditableCod) 
			    barcodeField.setEditable(true);
			barcodeField.setText(articol.getCod());
			vatRateCombo.setSelectedIndex(articol.getTva_id());
		} catch (Exception e) {
			e.printStackTrace();
		}	        	
	}

	/**
	 * Takes the extra company data from supplier, which must be set first; if it is null the
	 * exception path returns null.
	 */
	public Furnizor readFurnizorFromPanel(JPanel fromPanel) {
		try {
			Furnizor newFurnizor = new Furnizor(0,"",
					cifField.getText(),
					regComField.getText(),
					codFurnizorField.getText(),
					adresaArea.getText(),
					localitateField.getText(),
					judetField.getText(),
					taraField.getText(),
					bancaField.getText(),
					ibanField.getText(),
					emailField.getText(),
					persContactField.getText(),
					telefonField.getText(),""
					);				
			newFurnizor.setPlatitorTVA(supplier.getPlatitorTVA());
			newFurnizor.setCodPostal(supplier.getCodPostal());
			newFurnizor.setStareSocietate(supplier.getStareSocietate());
			newFurnizor.setCifraAfaceriNeta(supplier.getCifraAfaceriNeta());
			newFurnizor.setNrAngajati(supplier.getNrAngajati());
			newFurnizor.setTipActivitate(supplier.getTipActivitate());
			String den = "";
			int furnizor_id = 0;
			if (fromPanel==furnizorPanel) den = acFurnizor.getText();
			if (fromPanel==furnizorNouPanel) den = denumireFurnizorNouField.getText();
			newFurnizor.setDenumire(den);
			// The id is always 0 here, whatever panel is passed.
			newFurnizor.setId(furnizor_id);
			return newFurnizor;
	    } catch (Exception e) {
		    e.printStackTrace();
		    return null;
	    }
	}
	
	/**
	 * Only the name field is guarded; a null furnizor still throws on the fields below.
	 */
	public void setFurnizorFields(Furnizor furnizor){
		try {
			if (acFurnizor.isVisible())
				acFurnizor.setText(furnizor.getDenumire());
			else 
				denumireFurnizorNouField.setText(furnizor.getDenumire());
		} catch (Exception e){
			e.printStackTrace();
		}
		cifField.setText(furnizor.getCif());
		regComField.setText(furnizor.getRegCom());
		codFurnizorField.setText(furnizor.getCodFunizor());
		adresaArea.setText(furnizor.getAdresa());
		localitateField.setText(furnizor.getLocalitate());
		judetField.setText(furnizor.getJudet());
		taraField.setText(furnizor.getTara());
		bancaField.setText(furnizor.getBanca());
		ibanField.setText(furnizor.getIban());
		emailField.setText(furnizor.getEmail());
		persContactField.setText(furnizor.getPers_contact());
		telefonField.setText(furnizor.getTelefon());
	}

	
	public void updateInvoiceSource(){
		if (facturaRadio.isSelected()) {
			try {
				// An empty or non-numeric selection leaves documentId at -1, the same value
				// fillFormFromNir tests for "no invoice".
				documentId = Integer.parseInt(facturaSeriePanel.getIdOfSelectedItem());
			} catch(Exception e) {
				documentId = -1;
			}
			facturaSeriePanel.setVisible(true);
			deleteButton.setVisible(true);
			avizNrField.setVisible(false);
		}
		else if (avizRadio.isSelected()) {
			facturaSeriePanel.setVisible(false);
			deleteButton.setVisible(false);
			avizNrField.setVisible(true);
		}
	}
	
	/**
	 * The consumption voucher option stays checked only if a 'b' series exists after the dialog,
	 * or already existed, in which case the checkbox is left as it was.
	 */
	private void ensureBonConsumSeries() {
		if (!Common.seriesExists('b')) {
			if (Messages.askYesNo(this,
					"Trebuie sa definiti o serie pentru Bonuri Consum pentru a genera automat un bon de consum pentru produsele "+
					"introduse pe NIR.\n"+
					"Doriti sa definiti una acum?",
					"Atentie ") == JOptionPane.YES_OPTION) {
				// The dialog is expected to be modal so the series can be checked again right
				// after it returns.
				new JDialogConfigurare(this, true, 1, 'b');
				if (!Common.seriesExists('b'))
					bcobCheckBox.setSelected(false);
				else
					bcobCheckBox.setSelected(true);
			}
			else
				bcobCheckBox.setSelected(false);
		}
	}

		
	public void updateSelectedInvoiceId(){
		try {
			documentId = Integer.parseInt(facturaSeriePanel.getIdOfSelectedItem());
		} catch (Exception e) {
			documentId = -1;
		}
	}

}
