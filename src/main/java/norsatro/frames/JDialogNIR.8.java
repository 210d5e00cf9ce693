package norsatro.frames;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.swingutils.EditDeleteNirButtonCell;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.utils.SBComboBoxUtils;

public class JDialogNIR extends JDialog {
	private static final String TITLE = "Introducere Nota de Intrare Receptie";
	
	SBDatePicker datePicker = new SBDatePicker(new Date());
	
	protected ArrayList<Articol> articole;	
	protected BigDecimal totalFaraTva;
	protected BigDecimal totalVat; 
	protected BigDecimal totalGeneral;
	Gestiune gestiune;

	boolean allowEmptyCod;
	boolean alwaysEditableCod;
	
	private String documentNumber;
	private String columnNames;
	
	protected int currentTab;
	boolean codeWasEmpty;

	Articol articleTemplate;
	Articol articleTemplateCopy;
	protected JButton addArticolButton;
	protected JComboBox vatRateCombo;
	protected JComboBox decimalsCombo;
	protected JComboBox serieCombo;
	protected JFormattedTextField baseTotalField;
	protected JFormattedTextField fieldTotalValoare;
	protected JFormattedTextField totalVatField;
	protected JLabel bankLabel;
	protected JLabel baseTotalLabel;
	protected JLabel contactLabel;
	protected JLabel labelF;
	protected JPanel datePanel;
	protected JPanel articolPanel;
	protected JPanel articolNouPanel;
	protected JPanel itemPanel;
	protected JPanel panelTotaluri;
	protected JTable articlesTable;
	protected JTextField extraField;
	protected JTextField documentNumberField;
	protected JTextField bancaField;
	protected JTextField cityField;
	protected JTextField cantitateField;
	protected JTextField barcodeField;
	protected SBACPanel acProdus;
	protected SBACPanel articolDenumirePanelThree;
	protected SBACPanel gestiunePanel;
	protected JTextField ibanField;
	protected JTextField documentSerialNumber;
	protected JTextField priceField;
	protected JTextField fieldPretCuAdaos;
	protected JTextField productNameField;
	protected JTextField cotaTvaField;
	protected JTextField umField;
	protected JTabbedPane tabbedPane;

	@SuppressWarnings("unchecked")
	private void addArticle(ActionEvent evt) {
		boolean existProd = acProdus.isShowing();
		boolean isServiciu = articolDenumirePanelThree.isShowing();		
		String den = existProd ? acProdus.getText() : productNameField.getText();
		
		if (isServiciu) {
			den = articolDenumirePanelThree.getText();
		}
		den = den.trim();
		if(den.trim().length() == 0) {
			Messages.showError(this, "Introduceti denumirea articolului!", "Atentie");
			acProdus.requestFocus();
			return;
		}
		String um = umField.getText();
		if(um.trim().length() == 0) {
			Messages.showError(this, "Introduceti unitatea de masura a articolului!", "Atentie");
			umField.requestFocus();
			return;
		}
		
		String cod = barcodeField.getText().trim();

		if(cantitateField.getText().trim().length() == 0) {
			Messages.showError(this, "Introduceti cantitatea!", "Atentie");
			cantitateField.requestFocus();
			return;
		}
		if(priceField.getText().length() == 0) {
			Messages.showError(this, "Introduceti pretul articolului!", "Atentie");
			priceField.requestFocus();
			return;
		}
		
		boolean depozitMode = gestiune.getTip()==2;
		
		BigDecimal pretCuAdaos = BigDecimal.ZERO;
		
		if((Common.isPlatitorTva() && vatRateCombo.isVisible()) && vatRateCombo.getSelectedIndex() < 0) {
			Messages.showError(this, "Trebuie sa selectati cota articolului!", "Atentie");
			vatRateCombo.requestFocus();
			return;
		}
		if(!depozitMode && !isServiciu) {
			if(extraField.getText().length() == 0) {
				Messages.showError(this, "Introduceti adaosul articolului!", "Atentie");
				extraField.requestFocus();
				return;
			}
			if(fieldPretCuAdaos.getText().length() == 0) {
				Messages.showError(this, "Introduceti pretul de vanzare al articolului!", "Atentie");
				fieldPretCuAdaos.requestFocus();
				return;
			}
			try {
				pretCuAdaos = new BigDecimal(fieldPretCuAdaos.getText());
			} catch(NumberFormatException nfe) {
				Messages.showError(this, "Introduceti pretul de vanzare al articolului!", "Atentie");
				fieldPretCuAdaos.requestFocus();
				return;
			}
		}
		// stop if the document already holds storno lines
		boolean doarServicii = articole.stream().anyMatch(a -> a.getStorno_id() > 0);
		if (doarServicii) 
			return;
		if(decimalsCombo.isVisible()) {	
			try {
				// currentTab is reused as the decimal scale for every amount below; a non-numeric
				// selection keeps the previous scale instead of failing.
				currentTab = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
			} catch(NumberFormatException nfe) {
			}
		}
		BigDecimal cantitate = BigDecimal.ZERO;
		try {
			// Commas are turned into dots because BigDecimal only parses a dot as the decimal
			// separator, so "2,5" becomes 2.5; the value is then rounded HALF_UP to currentTab
			// decimals.
			cantitate = new BigDecimal(cantitateField.getText().replaceAll(",", "."));
			cantitate = cantitate.setScale(currentTab, RoundingMode.HALF_UP);
		}catch(NumberFormatException nfe) {
			Messages.showError(this, "Introduceti un numar valid pentru cantitate!","Atentie");
			return;
		}
		BigDecimal pret = BigDecimal.ZERO;
		try {
			pret = new BigDecimal(priceField.getText().replaceAll(",", "."));
			pret = pret.setScale(currentTab, RoundingMode.HALF_UP);
		}catch(NumberFormatException nfe) {
			Messages.showError(this, "Introduceti un numar valid pentru pret!","Atentie");
			return;
		}
		
		if(pret.compareTo(BigDecimal.ZERO)<0 && gestiune != null && gestiune.getId() != 1 && !isServiciu) {
			Messages.showError(this, "Pretul nu poate fi negativ!", "Atentie");
			priceField.requestFocusInWindow();
			return;
		}
		
		
		BigDecimal valoare = BigDecimal.valueOf(0,2);
		BigDecimal valoareTva = BigDecimal.valueOf(0,2);
		char insert = 'n';
		
		// Looks the name up with an empty code, meaning an existing article that was saved without
		// a code; the retroactive code prompt below depends on this id.
		int articolIdFaraCod = Articol.findIdByDenumire(den, "");
		
		// Only runs when the code field started empty, the existing-article panel is showing and a
		// code has now been typed for a product already known without one.
		if((allowEmptyCod || alwaysEditableCod) && codeWasEmpty && articolPanel.isShowing() && !cod.isEmpty() && !isServiciu && articolIdFaraCod > 0) {
			if (Messages.askYesNo(this, "Ati introdus un cod pentru un produs care nu avea cod inainte.\n" +
					"Daca veti continua, se va pastra pentru acest produs codul ales acum.\n" +
					"Modificarile vor fi facute retroactiv! Doriti sa continuati?", "Atentie")!=JOptionPane.OK_OPTION) {
				barcodeField.setText("");
				return;
			} else {
				if(!cod.isEmpty()) {
					if(Common.hasArticolWithCod(barcodeField.getText())) {
						Messages.showError(this, "Exista deja un produs cu acest cod. Va rugam introduceti un alt cod.", "Atentie");
						barcodeField.requestFocus();
						return;
					}
				}	
				
				try {
					// The article code is written into both tranzactii_detalii and articole; a
					// failure is only printed, so the line is still added with the new code.
					String queryCod = "UPDATE articole SET cod = " + Common.quoteSql(cod) + " WHERE articol_id = " + articolIdFaraCod + " AND deleted != 'y'";
					DBAccess.fetchUidWithParams("update tranzactii_detalii set articol_cod=? where articol_id=?", new Object[] {cod, articolIdFaraCod});
					DBAccess.fetchUid(queryCod);
					
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		// With neither code option on the code is ignored (null) and the match is by name only;
		// otherwise name and code must both match.
		int articolId = Articol.findIdByDenumire(den, !allowEmptyCod && !alwaysEditableCod ? null : cod);

		// articolul nu poate fi adaugat de 2 ori. 
		for(final Articol item : articole) {
			// Duplicate check only applies to known articles; new products (id 0 or less) are
			// never compared, so the same new name can be entered twice.
			if(item.getArticol_id() == articolId && articolId>0) {
				Messages.showError(this, "Nu puteti adauga acelasi produs de doua ori!", "Eroare");
				return;
			}
		}

		// A name not found while the existing-product panel is showing is rejected; new products
		// must come from the new-product panel, which marks the line for insertion.
		if (articolId<1 && !isServiciu) {
			if (articolId < 1 && existProd) {
				Messages.showError(this, "Acest produs/serviciu nu exista in nomenclator. Adaugati din panoul alaturat 'Produs nou'.", "Eroare");
				return;
			}
			if (articolId < 1 && !existProd) {

				if(barcodeField.isVisible()) {
					if(cod.isEmpty()){
						String message = "";
						if(allowEmptyCod) {
							message = "Ati ales sa folositi coduri pentru produse, iar pentru produsul ales nu ati completat codul.\n" +
									"Daca veti continua, nu se va pune cod pentru acest produs.\n" +
									"Doriti sa continuati?";
						} else {
							message = "Ati ales sa folositi coduri de bare pentru produse, iar pentru produsul ales nu ati completat codul.\n" +
									"Daca veti continua, nu se va pune cod de bare pentru acest produs.\n" +
									"Doriti sa continuati?";
						}
						if (Messages.askYesNo(this, message, "Atentie")!=JOptionPane.OK_OPTION) {
							barcodeField.setText("");	
							return;
						}
					}
					if(!cod.isEmpty()) {
						if(Common.hasArticolWithCod(cod)) {
							String message = "Exista deja un produs cu acest cod. Va rugam introduceti un alt cod produs.";
							if(alwaysEditableCod)
								message = "Exista deja un produs cu acest cod de bare. Va rugam introduceti un alt cod de bare.";
							Messages.showError(this, message, "Atentie");				
							barcodeField.requestFocus();
							return;
						}
					}
				}
				// 'y' tells the saving step to create the article; known articles and services
				// keep 'n'.
				insert = 'y';	
			}
		} else {
			if(!isServiciu && barcodeField.isVisible()) {
				if(cod.isEmpty() && Messages.askYesNo(this, "" +
						"Ati ales sa folositi coduri pentru produse, iar pentru produsul ales nu ati completat codul.\n" +
						"Daca veti continua, nu se va pune cod pentru acest produs.\n" +
						"Doriti sa continuati?", "Atentie")!=JOptionPane.OK_OPTION) {
					barcodeField.requestFocus();
					return;
				}
				
				// The handler result is unboxed directly, so this relies on it returning a
				// non-null Integer even when no row matches.
				if(((Integer) DBAccess.queryWithHandler("select articol_id from articole where articol_id=? and is_serviciu=1", new Object[] { articolId }, new OneIntegerResultSetHandler())).intValue() > 0) {
					Messages.showError(this, "Acest articol exista deja adaugat ca serviciu!", "Atentie");
					return;
				}				
			}
		}
		
		if(!isServiciu && articolId > 0) {
			int facturaId = Common.findFacturaIdForArticle(articolId);
			if (facturaId > 0) {
				Messages.showWarning(this, 
						"Exista facturi care contin acest articol nedescarcat din gestiune." +
								"\nPuteti sa-l descarcati dupa finalizarea acestui NIR editand factura (din meniu Operatiuni/Modificare documente) " +
								"\nbifand \"Descarca gestiunea la finalizare\"!", 
						"Atentie");
			}
		}
		
		String denGest = gestiunePanel.getText();
		if(denGest.length() == 0){
			Messages.showError(this, "Va rog sa introduceti denumirea gestiunii!", "Atentie");
			return;
		}
		// This local shadows the field gestiune; the stock and FIFO checks use the store typed in
		// the panel, while the price-change check further down uses the field.
		Gestiune gestiune;
		if ((gestiune = Gestiune.findByDenumire(denGest)) == null) {
			Messages.showError(this, "Gestiunea nu este corecta!\nVa rog sa introduceti o gestiune valida!", "Atentie");
			return;
		}

		// The name and code are looked up again here so that an existing service with the same
		// name is refused as a product even if the first lookup missed it.
		Articol artDb = Articol.get(Articol.findIdByDenumire(den, cod.isEmpty() ? null : cod));
		if (artDb != null && artDb.isServiciu() && !isServiciu) {
			Messages.showError(this, "Acest articol exista deja ca serviciu. Nu poate fi adaugat si "
					+ "ca produs cu aceeasi denumire.", "Eroare");
			return;
		}
		if (Common.hasSalesAfterDate(articolId, gestiune.getId(), datePicker.getDate())) {
			if (Messages.askYesNo(this, "Acest articol ar putea strica ordinea FIFO a gestiunii.\n" +
					"Doriti sa continuati?", "Atentie")!=JOptionPane.OK_OPTION)
				return;			
		}

		try {
			// A negative quantity is a return from stock, so its absolute value must not exceed
			// the current stock; for example stock 3 and quantity -5 is refused and the field is
			// reset to -3.
			if (cantitate.compareTo(BigDecimal.ZERO)==-1) {
				BigDecimal cantitateStoc = StocArticol.sumCantitate(gestiune.getId(), articolId);
				cantitateStoc = cantitateStoc.setScale(currentTab, RoundingMode.HALF_UP);
				if(cantitateStoc.compareTo(cantitate.multiply(BigDecimal.valueOf(-1)))==-1) {
					Messages.showError(this, "Cantitatea de pe stoc este mai mica decat cantitatea introdusa!", "Atentie");
					cantitateField.setText(cantitateStoc.multiply(BigDecimal.valueOf(-1)).toString());
					return;
				}
			}	
		} catch (SQLException e1) {
			new JDialogError(null, e1).setVisible(true);
			return;
		}
		
		ModificarePret modificarePret = null;
        // A change of sale price for an article that is still in stock records a ModificarePret.
        // proc is the percent change: old 10, new 12 gives 12*100/10 = 120, minus 100 = 20.
        if(gestiune.getTip()==1 && existProd && !isServiciu) {
        	try{
        		BigDecimal pretCuAdaosInit = Common.getPretArticolInGestiune(articolId+"", this.gestiune.getDenumire());
	        	if(pretCuAdaosInit!=null) {
	        		if(pretCuAdaos.compareTo(pretCuAdaosInit) != 0) {
	        			if(StocArticol.sumCantitate(this.gestiune.getId(), articolId).compareTo(BigDecimal.ZERO)>0) {
	        				if(Messages.askYesNo(this, 
	    							"Ati modificat pretul de vanzare al produsului "+den+"."+
	    							"\nAceasta modificare trebuie insotita de un proces verbal de modificare pret."+
	    							"\nDoriti sa continuati?", "Atentie")==JOptionPane.OK_OPTION) {
	        					// A zero old price would divide by zero, so the percent change is
	        					// 0 in that case.
	        					BigDecimal proc = pretCuAdaosInit.compareTo(BigDecimal.ZERO)!=0 ? pretCuAdaos.multiply(BigDecimal.valueOf(100)).divide(pretCuAdaosInit, MathContext.DECIMAL32) : BigDecimal.ZERO;
	        					proc = proc.setScale(currentTab, RoundingMode.HALF_UP); 
	        					proc = proc.subtract(BigDecimal.valueOf(100));
	        					int tvaIdArt = Articol.getTvaId(articolId);
	        					modificarePret = new ModificarePret(articolId, cantitate, proc, pretCuAdaosInit, pretCuAdaos, -1, tvaIdArt, tvaIdArt);
	        				}
	        				else
	        					return;
	        			}
	        		}
	        	}
	        		
        	} catch(SQLException sqle) {
        		sqle.printStackTrace();
        	}
        }
		
        Articol articol = null;
        char cuTva = 'n';
        int stornoId = -1;
        int procent = 0;
		
		// articolul
		if(isPlatitorTVA()) {
			CotaTva cota = (CotaTva)vatRateCombo.getItemAt(vatRateCombo.getSelectedIndex());
			int tvaId = cota.getTvaId();
			procent = cota.getProcent();
			valoare = cantitate.multiply(pret);
			valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);
			// VAT is added on top of the net amount: value 100 at 19% gives 19.00 at the chosen
			// scale.
			valoareTva = valoare.multiply(BigDecimal.valueOf(procent)).
					divide(BigDecimal.valueOf(100), new MathContext(20,RoundingMode.HALF_UP));
			valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);
			
			// Outside depot mode a service contributes no value and no VAT to the totals.
			if(isServiciu && !depozitMode) {
				valoareTva = BigDecimal.ZERO;
				valoare = BigDecimal.ZERO;
			}
			
			articol = new Articol(den, 
					um, 
					"", 
					"", 
					documentNumber, 
					columnNames, 
					cuTva, 
					tvaId, 
					stornoId, 
					pret, 
					cantitate, 
					valoare, 
					valoareTva, 
					insert, "articol", -1, pret);
			
			if(allowEmptyCod || alwaysEditableCod) {
				articol.setCod(cod);
			}		
			if(isServiciu) {
				articol.setCota_tva(procent);
			}
		} else {
			valoare = cantitate.multiply(pret);
			valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);
			if(isServiciu && !depozitMode) {
				valoareTva = BigDecimal.ZERO;
				valoare = BigDecimal.ZERO;
			}
			articol = new Articol(den, 
					um, 
					"", 
					"", 
					documentNumber, 
					columnNames, 
					'n', 
					0, 
					stornoId, 
					pret, 
					cantitate, 
					valoare, 
					BigDecimal.valueOf(0), 
					insert, "articol", -1, pret);
			
			if(allowEmptyCod || alwaysEditableCod) {
				articol.setCod(cod);
			}
			System.err.println("pret fara tva = " + pret);
		}
		articol.setArticol_id(articolId);
		articol.setModificarePret(modificarePret);
		try {
			// The conform-documents quantity has no comma replacement, so "2,5" is rejected here
			// even though the quantity field accepts it.
			articol.setCantitateConfDoc(new BigDecimal(cityField.getText()).setScale(currentTab, RoundingMode.HALF_UP));
		} catch(NumberFormatException nfe) {
			Messages.showError(this, "Introduceti o valoare valida ca si cantitate conform documente!", "Atentie");
			return;
		}
		
		// In shop mode the value is recomputed from the sale price including VAT. VAT is extracted
		// per unit as price*p/(100+p), then multiplied by quantity: 119 at 19% gives 19 per unit.
		if(!isServiciu && !depozitMode) {
			try {
				articol.setAdaosProcent(new BigDecimal(extraField.getText()).setScale(currentTab, RoundingMode.HALF_UP));
			} catch(NumberFormatException nfe) {
				Messages.showError(this, "Introduceti o valoare valida ca si adaos procent!", "Atentie");
				return;
			}
			try {
				articol.setPretCuAdaos(new BigDecimal(fieldPretCuAdaos.getText()).setScale(currentTab, RoundingMode.HALF_UP));
			} catch(NumberFormatException nfe) {
				Messages.showError(this, "Introduceti o valoare valida ca si pret cu adaos!", "Atentie");
				return;
			}
			// This overwrites the net purchase value computed above, so the totals below add sale
			// values, not purchase values, for these lines.
			valoare = articol.getPretCuAdaos().multiply(articol.getCantitate(), new MathContext(10,RoundingMode.HALF_UP));
			valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);
			valoareTva = articol.getPretCuAdaos().multiply(BigDecimal.valueOf(procent)).
					divide(BigDecimal.valueOf(100).add(BigDecimal.valueOf(procent)),new MathContext(10,RoundingMode.HALF_UP));
			valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);
			valoareTva = valoareTva.multiply(articol.getCantitate(), MathContext.DECIMAL32);
			valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);
			articol.setValoareTva(valoareTva);
			articol.setValoare(valoare);
			articol.setCota_tva(procent);
		}
		articol.setIsServiciu(isServiciu);
		// The line is added and the draft saved before the running totals are updated, so the
		// totals rely on valoare and valoareTva still holding this line's amounts.
		articole.add(articol);
		ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
		atm.refreshData();
		saveDraft();
		acProdus.setText("");
		umField.setText("");
		cantitateField.setText("");
		cityField.setText("");
		extraField.setText("");
		fieldPretCuAdaos.setText("");
		cotaTvaField.setText("");
		documentNumberField.setText("");
		priceField.setText("");
		barcodeField.setText("");
		productNameField.setText("");	
		articolDenumirePanelThree.setText("");
		
		if(isPlatitorTVA()) {
			// The net total is value minus VAT, which assumes valoare already includes VAT, as it
			// does for the shop-mode values above.
			totalFaraTva = totalFaraTva.add(valoare.subtract(valoareTva));
			totalVat = totalVat.add(valoareTva);
			totalGeneral = totalGeneral.add(valoare);
			fieldTotalValoare.setText(totalGeneral.toPlainString());
			baseTotalField.setText(totalFaraTva.toPlainString());
			totalVatField.setText(totalVat.toPlainString());
		} else {
			totalGeneral = totalGeneral.add(valoare);
			System.err.println("totalGeneral = " + totalGeneral);
			fieldTotalValoare.setText(totalGeneral.toString());
		}

		acProdus.requestFocus();
		addArticolButton.setEnabled(true);
		
		if(getContentPane() instanceof JScrollPane) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		setResultsVisible(!articole.isEmpty());
		acProdus.getSbTextField().requestFocus();
		if(articolNouPanel.isShowing())
			productNameField.requestFocus();
		if(alwaysEditableCod) {
			Config config = new Config();
			boolean modCB = Boolean.valueOf(config.getValue("cod_bare_mode_nir"));
			if(modCB) {
				barcodeField.requestFocus();
			}
		}
		// The templates are reset after every line so the next entry does not carry over data from
		// this one.
		articleTemplate = new Articol();
		articleTemplateCopy = new Articol();		
	}

	private void initForm() throws Exception {
		datePanel.add(datePicker);
		
		// verific in db limbile cu care lucrez
		Common.getLimbi();
		// With no articles at all, the existing-product tab is disabled and the new-product tab is
		// selected.
		if(Common.getNumberOfArticles() <= 0) {
			tabbedPane.setEnabledAt(0, false);
			tabbedPane.setSelectedIndex(1);
		}
		
		// load data in combo boxes
        Serie serii[] = Common.getSeries('n');
        serieCombo.setModel(new DefaultComboBoxModel(serii));
        // The number shown is for the series selected by default in the model; with no series the
        // field is left empty.
        if(serieCombo.getItemCount() > 0) {
        	int index = serieCombo.getSelectedIndex();
			int serie_id = serii[index].getSerieId();
			String no = Common.getNrFactura(serie_id);
			documentSerialNumber.setText(no);
        } else {
        	documentSerialNumber.setText("");
        }
        
        if(isPlatitorTVA()){
			CotaTva cote[] = Common.getCoteTva();
			vatRateCombo.setModel(new DefaultComboBoxModel(cote));
	        fieldTotalValoare.setText("0.00");
	        fieldTotalValoare.setHorizontalAlignment(JTextField.RIGHT);
	        baseTotalField.setText("0.00");
	        baseTotalField.setHorizontalAlignment(JTextField.RIGHT);
	        totalVatField.setText("0.00");
	        totalVatField.setHorizontalAlignment(JTextField.RIGHT);
        } else {
        	// Without VAT registration the VAT widgets are taken out of the panels, but
        	// vatRateCombo keeps its listener and stays referenced by addArticle.
        	itemPanel.remove(vatRateCombo);
        	itemPanel.remove(bankLabel);
        	panelTotaluri.remove(baseTotalField);
        	panelTotaluri.remove(totalVatField);
        	panelTotaluri.remove(baseTotalLabel);
        	panelTotaluri.remove(contactLabel);
	        fieldTotalValoare.setText("0.00");
	        fieldTotalValoare.setHorizontalAlignment(JTextField.RIGHT);
	        itemPanel.remove(labelF);
	        itemPanel.remove(cotaTvaField);	        
        }
        vatRateCombo.addItemListener(new ItemListener() {
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		if(e.getStateChange() == ItemEvent.SELECTED) {
        			recalculatePrices(null);
        		}
        	}
        });
        
        SBComboBoxUtils.setComboWidth(vatRateCombo, 120);
        
        // articles table
        articlesTable.setModel(new ArticoleTableModel());
        new EditDeleteNirButtonCell((SBJTable)articlesTable, articlesTable.getColumnCount() - 1, articole);
        
        // The work is deferred with invokeLater so that the key just typed is already in the field
        // text when prices are recalculated; this only happens for store type 1.
        KeyListener kl = new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if(gestiune!=null && gestiune.getTip()==1)
							recalculatePrices(e.getSource());
					}
				});
			}        	
        };
        extraField.addKeyListener(kl);
        fieldPretCuAdaos.addKeyListener(kl);
        priceField.addKeyListener(kl);
       
		// iban: se cauta banca dupa cod_banca si se preia denumirea bancii
		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						lookupBankName(e.getSource());						
					}
				});
			}
		};
		ibanField.addKeyListener(keyListener);
		bancaField.addKeyListener(keyListener);

	}
	
	public void lookupBankName(Object source) {
		String iban = ibanField.getText().replace(" ","");
		iban = iban.toUpperCase();
		// Only edits to the IBAN field trigger a lookup, and only after 8 characters; characters 5
		// to 8 (index 4 to 7) are used as the bank code, after spaces are removed and the text is
		// upper-cased.
		if(source == ibanField && iban.length() > 7) {
			String banca = "";
			String swift = "";
			iban = iban.substring(4, 8);
			String query = "SELECT * FROM banci where cod = ?";
			try {
				ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { iban });
				if (rs.next()) {
					banca = rs.getString("denumire");
					swift = rs.getString("swift");
				}
				rs.close();	
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			// The bank field is always overwritten, with an empty string when no bank row matches
			// or the query fails.
			bancaField.setText(banca);
		}
	}
	
}
