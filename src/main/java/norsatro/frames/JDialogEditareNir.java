/*
 * Lets the user correct an existing NIR. The constructor fills the inherited NIR form from a
 * loaded NIR (series, number, date, precision, supplier, invoice or aviz reference, articles) and
 * locks the series choice. finalizeNir checks the form, rebuilds the Tranzactie and NIR, and saves
 * the articles and the document inside a client transaction. It then reloads the NIR and rolls the
 * transaction back, so only the reloaded in-memory copy goes to the ReportGenerator preview.
 * facturaId is shared by the constructor, openInvoiceDialog and updateSelectedInvoiceId, and
 * decides whether a linked purchase invoice or a typed number is saved.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.jasper.ReportGenerator;

public class JDialogEditareNir extends JDialogNIR {

	/**
	 * Holds the NIR being edited; finalizeNir replaces it with the rebuilt and reloaded copy that
	 * it previews.
	 */
	NIR nir2 = null;
	/**
	 * Id of the linked supplier purchase invoice, or -1 when none is linked; with the factura
	 * radio selected, -1 means the text typed in facturaSeriePanel is saved as the invoice number.
	 */
	private int facturaId = -1;
	protected JPanel warningPanel;
	protected JTextArea warningTextArea;
	
	/**
	 * Builds the parent form, then copies each value of nir into it; gestiune is loaded first
	 * because the layout and the service value reset further down depend on its type.
	 */
	public JDialogEditareNir(Window parent, NIR nir) {
		super(parent, false, true, false);
		nir2 = nir;
		this.draft = true;
		try {
			this.gestiune = Gestiune.get(nir.getTranzactie().getPrimitorGestiuneId());
			this.gestiunePanel.setText(this.gestiune.getDenumire());
			this.applyTypeLayout(this.gestiune.getTip());
		}catch(SQLException ex) {
			ex.printStackTrace();
		}
		// Dropping the first series listener before the NIR's series is selected keeps that
		// selection from triggering it; the combo is then disabled, so the series cannot change
		// while editing.
		serieCombo.removeActionListener(serieCombo.getActionListeners()[0]);
		serieCombo.setEnabled(false);
		// Selects the combo entry whose series text equals the NIR's; if none matches, the current
		// selection is left as is.
		for (int i=0 ; i < serieCombo.getModel().getSize(); i++) {
			Serie s = (Serie)serieCombo.getModel().getElementAt(i);
			if (nir.getSerie().equals(s.getSerie())) {
				serieCombo.setSelectedIndex(i);
				break;
			}
		}
		//SET PROPER VALUES FOR THE DOCUMENT
		documentSerialNumber.setText(nir.getNumar());
		try {
			datePicker.setDate(nir.getTranzactie().getData());
		} catch (PropertyVetoException ex) {
			ex.printStackTrace();
		}
		//SET PRECISION
		decimalsCombo.setSelectedItem(nir.getPrecizie()+"");
		//INITIALIZE FURNIZOR PANEL
		mainTabs.setSelectedIndex(1);
		// Ends with the first tab selected, which finalizeNir reads as an existing supplier (index
		// 1 would mean a new one).
		mainTabs.setSelectedIndex(0);
		//PREEFILL FURNIZOR INFO
		acFurnizor.setText(nir.getFurnizor().getDenumire());
		cifField.setText(nir.getFurnizor().getCif());
		regComField.setText(nir.getFurnizor().getRegCom());
		codFurnizorField.setText(nir.getFurnizor().getCodFunizor());
		localitateField.setText(nir.getFurnizor().getLocalitate());
		judetField.setText(nir.getFurnizor().getJudet());
		adresaArea.setText(nir.getFurnizor().getAdresa());
		taraField.setText(nir.getFurnizor().getTara());
		ibanField.setText(nir.getFurnizor().getIban());
		bancaField.setText(nir.getFurnizor().getBanca());
		emailField.setText(nir.getFurnizor().getEmail());
		persContactField.setText(nir.getFurnizor().getPers_contact());
		telefonField.setText(nir.getFurnizor().getTelefon());
		//SET DATA IN DOCUMENT INFO PANEL
		delegatField.setText(nir.getTranzactie().getDelegat());
		autoField.setText(nir.getTranzactie().getAuto());
		acGestionar.setText(nir.getTranzactie().getGestionar());
		mentiuniArea.setText(nir.getTranzactie().getMentiuni());
		comisieArea.setText(nir.getTranzactie().getComisie_receptie());
		//FACTURA FURNIZOR
		if (nir.getFacturaFurnizorIdV() != -1) {
			//factura achizitie
			facturaRadio.setSelected(true);
			this.updateInvoiceSource();
			facturaSeriePanel.setText(DocumentAchizitie.getSerieNumar(nir.getFacturaFurnizorIdV()));
		} else if (nir.getFacturaFurnizorIdV() == -1 && nir.getTranzactie().getTipNrFact() == Tranzactie.TIP_NRFACT_F) {
			//factura manuala
			facturaRadio.setSelected(true);
			this.updateInvoiceSource();
			facturaSeriePanel.setText(nir.getTranzactie().getNumarFactura());
		} else {
			avizRadio.setSelected(true);
			this.updateInvoiceSource();
			avizNrField.setText(nir.getTranzactie().getNumarFactura());
		}
		// documentId keeps the original linked invoice id, saved later as the V id, while
		// facturaId may change through openInvoiceDialog or updateSelectedInvoiceId.
		this.documentId = nir.getFacturaFurnizorIdV();
		this.facturaId = nir.getFacturaFurnizorIdV();
		//edit supplier fields
		cifField.setEditable(true);
		regComField.setEditable(true);
		codFurnizorField.setEditable(true);
		localitateField.setEditable(true);
		judetField.setEnabled(true);
		adresaArea.setEditable(true);
		taraField.setEditable(true);
		ibanField.setEditable(true);
		emailField.setEditable(true);
		bancaField.setEditable(true);
		persContactField.setEditable(true);
		telefonField.setEditable(true);

		warningPanel = new JPanel();
		warningPanel.setBorder(BorderFactory.createTitledBorder(""));
		warningPanel.setLayout(new BoxLayout(warningPanel, BoxLayout.LINE_AXIS));
		warningTextArea = new JTextArea();
		warningTextArea.setEditable(false);
		warningTextArea.setForeground(new Color(255,0,51));
		warningTextArea.setLineWrap(true);
		warningTextArea.setText("Aceste facilitati sunt pentru a va ajuta la corectarea unor greseli. Recomandam modificarea documentelor doar in cazul schimbarilor minore. Pentru schimbari majore va sugeram anularea sau stornarea.");
		warningTextArea.setWrapStyleWord(true);
		warningTextArea.setMaximumSize(new Dimension(850, 50));
		warningTextArea.setOpaque(false);
		warningPanel.add(warningTextArea);
		// The warning panel takes grid row 0 of mainPane, and bcobCheckBox is removed from
		// contentPanel in this mode.
		contentPanel.remove(bcobCheckBox);
		mainPane.addComponent(warningPanel, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		setTitle("Editare NIR");
		// Articles are copied into the form's list; in a gestiune of type 1, service lines get
		// zero value and VAT, e.g. a service with value 100 and VAT 19 enters the list as 0 and 0.
		for(Articol articol : nir.getArticoleForPrint()) {
			if (articol.isServiciu() && gestiune.getTip()==1) {
				articol.setValoare(BigDecimal.ZERO);
				articol.setValoareTva(BigDecimal.ZERO);
			}
			articole.add(articol);
		}
		applyDiscountButton.setEnabled(true);
		ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
		atm.refreshData();
		updateTotals();
		setResultsVisible(atm.getRowCount() > 0);
		this.initNirDocument();
	}
	
	/**
	 * Opens the purchase invoice dialog for the edited NIR's supplier, in return mode ('s') when
	 * isRetur is set; its result is read right after setVisible returns.
	 */
	@Override
	protected void openInvoiceDialog() {
		JDialogFacturaAchizitie jdfp = new JDialogFacturaAchizitie(this, null, nir2.getFurnizor(), (isRetur ? 's' : 'n'));
		// In a gestiune of type 2 the invoice is prefilled with the totals shown on the form;
		// otherwise setTotalFactura supplies them.
		if (gestiune.getTip()==2) {
			jdfp.setValori(fieldTotalValoare.getText(),totalVatField.getText(),baseTotalField.getText());
		}else{
			setTotalFactura(jdfp); 
		}
		jdfp.setFromNIR(true);
		jdfp.setVisible(true);
		if (jdfp.confirmed) {
			facturaSeriePanel.setText(jdfp.documentRezultat.getSerieNumar());
			acProdus.requestFocus();
			mainTabs.setSelectedComponent(documentTabPanel);
			// closeOption carries the chosen invoice id, which finalizeNir saves when the factura
			// radio is selected.
			facturaId = jdfp.closeOption;
			setFurnizorFields(jdfp.documentRezultat.getFurnizor());
		}
	}

	/**
	 * Runs the checks in order and returns at the first failure with a message; only when every
	 * check passes does it build, save, reload and preview the corrected NIR.
	 */
	@Override
	protected void finalizeNir (ActionEvent evt) {
		//GET FURNIZOR INFO
		//CHECK DATE
		String d = "";
		// A missing or unformattable date leaves d empty, and Date.valueOf("") throws
		// IllegalArgumentException, which shows the invalid date message.
		try {
			d = Common.isoDateFormat.format(datePicker.getDate());
		}catch(Exception e) {
			d = "";
		}
		Date data = null;
		try {
			data = Date.valueOf(d);
		}catch(IllegalArgumentException ex) {
			Messages.showError(this, "Va rog sa introduceti o data valida!","Atentie");
			return;
		}
		if(!Common.isDateNearInstall(data)) {
			Messages.showWarning(this, "Pentru a putea introduce documente la mai mult de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
			return;
		}
		// Tab index 1 is the new supplier tab; an existing supplier must be found by name, while a
		// new one only needs a name and a CIF not already in use.
		boolean furnizorNou = (mainTabs.getSelectedIndex() == 1);
		String denFurnizor = furnizorNou ? denumireFurnizorNouField.getText() : acFurnizor.getText();
		denFurnizor = denFurnizor.trim();
		if (denFurnizor.length() == 0) {
			Messages.showError(this, "Va rog sa introduceti denumirea furnizorului!", "Atentie");
			return;
		}
		//CHECK SUPPLIER
		Furnizor furnizor = null;
		if ((furnizor = Furnizor.findByDenumire(denFurnizor)) == null && !furnizorNou) {
			Messages.showError(this, "Furnizorul nu exista!\nVa rog sa introduceti un furnizor nou din tabul alaturat!", "Atentie");
			return;
		}
		//CHECK ALL SUPPLIER NEW FIELDS
		if (furnizorNou && denumireFurnizorNouField.getText().trim().length() == 0) {
			Messages.showError(this, "Va rugam sa introduceti numele furnizorului !", "Eroare date furnizor");
			return;
		}
		if (cifField.getText().trim().length() == 0) {
			Messages.showError(this, "Va rugam sa introduceti Codul de Identificare Fiscala (CIF) al furnizorului !", "Eroare date furnizor");
			return;
		}
		if (localitateField.getText().trim().length() == 0) {
			Messages.showError(this, "Va rugam sa introduceti localitatea furnizorului !", "Eroare date furnizor");
			return;
		}
		if (judetField.getText().trim().length() == 0) {
			Messages.showError(this, "Va rugam sa introduceti judetul furnizorului !", "Eroare date furnizor");
			return;
		}
		//GET AND ADJUST CIF
		String cif = cifField.getText().trim();
		cif = cif.replace(" ", "");
		cif = cif.replace("-", "");
		if (furnizorNou && (Furnizor.findByCif(cif)) != null) {
			Messages.showError(this, "Furnizorul cu CIF-ul: "+cif+" exista deja!", "Eroare adaugare furnizor");
			return;
		}
		
		//GET AND ADJUST PHONE
		String telefon = telefonField.getText();
		telefon = telefon.replaceAll("[^\\d]", "");

		//CREATE FURNIZOR OBJECT
		furnizor = new Furnizor(furnizor != null ? furnizor.getId() : 0, 
				denFurnizor, //denumire furnizor 
				cif, regComField.getText(), codFurnizorField.getText(), adresaArea.getText(), 
				localitateField.getText(), judetField.getText(), taraField.getText(), bancaField.getText(), 
				ibanField.getText(), emailField.getText(), persContactField.getText(),
				telefon, "n");
		
		//GET DATA FOR AVIZ
		String serieNrAviz = avizRadio.isSelected() ? avizNrField.getText().trim() : "";
		
		//CHECK GESTIUNE PRIMITOARE
		String denGestiune = gestiunePanel.getText();
		if (denGestiune.length() == 0) {
			Messages.showError(this, "Va rog sa introduceti denumirea gestiunii!", "Atentie");
			return;
		}
		
		Gestiune gestiunePrim;
		
		if ((gestiunePrim = Gestiune.findByDenumire(denGestiune)) == null) {
			Messages.showError(this, "Gestiunea nu este corecta!\nVa rog sa introduceti o gestiune valida!", "Atentie");
			return;
		}
		//CHECK SERIE SELECTED
		if (serieCombo.getSelectedIndex() == -1) {
			Messages.showError(this, "Va rog sa selectati o serie pentru NIR!", "Atentie");
			return;
		}
		Serie serie = (Serie)serieCombo.getSelectedItem();
		//CHECK IF NIR NUMBER IS PUT ON LIST
		String numar = documentSerialNumber.getText();
		if (numar.length() == 0) {
			Messages.showError(this, "Numarul NIR-ului nu este introdus!", "Atentie");
			return;
		}
		
		//CHECK IF THERE EXIST PRODUCTS AND SERVICES ON THE ARTICOLE LIST
		if (articole.size() == 0) {
			Messages.showError(this, "Va rog sa introduceti cel putin un produs!", "Atentie");
			return;
		}
		// precizie holds the chosen decimal precision. It is only changed when the precision
		// combo is shown.
		if (decimalsCombo.isVisible()) {
			precizie = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
		}
		//VERIFICARE SALVARE DOAR SERVICII
		boolean doarServicii = true;
		for(Articol a : articole) {
			if (!a.isServiciu() && !a.isDiscount()) {
				doarServicii = false;
			}
		}
		if (doarServicii) {
			Messages.showError(this, "Nu puteti adauga doar servicii pe un NIR!", "Eroare");
			return;
		}
		// With the factura radio, a linked invoice (facturaId not -1) saves no number text, and a
		// manual invoice saves the typed series and number; with the aviz radio, the aviz number
		// read earlier is kept.
		if (facturaRadio.isSelected() && facturaId != -1) {
			serieNrAviz = "";
		}
		if(facturaRadio.isSelected() && facturaId == -1) {
			serieNrAviz = facturaSeriePanel.getText().trim();
		}
		
		char tipNrFact = Tranzactie.TIP_NRFACT_A;
		if (facturaRadio.isSelected()) {
			tipNrFact = Tranzactie.TIP_NRFACT_F;
		}
			
		// The writes below run in a client transaction that is rolled back after the reload, so
		// the database is left as it was; the reloaded NIR is kept only in memory for the preview.
		try {
			DBAccess.beginClientTransaction();
			Tranzactie.getMaxDate();
			// The sending gestiune is an empty one built in memory; its id becomes the
			// transaction's sending id.
			Gestiune gestiunePred = new Gestiune(0, "", "y", -1);
			int gestiunePredId = gestiunePred.getId();
			int gestiunePrimId = gestiunePrim.getId();
			for(Articol a : articole) {
				a.setGestiunePrimitoare(gestiunePrim.getDenumire());
			}
			// If the first article is a "baza_nir" line, the whole document is treated as
			// operation "Z" linked to tranzactieStornataId. Otherwise it is "I" with no storno link.
			String tipOper = articole.get(0).getTip_pozitie().equals("baza_nir") ? "Z" : "I";
			int tranzactieStornoId = articole.get(0).getTip_pozitie().equals("baza_nir") ? tranzactieStornataId : -1;
			// The original transaction id is kept so it can be put back on the reloaded NIR after
			// the rollback.
			int trId = nir2.getTranzactie().getId();
			// The rebuilt transaction keeps the original id, series id, number and status, so the
			// save targets the existing record.
			Tranzactie t = new Tranzactie(nir2.getTranzactie().getId(),nir2.getTranzactie().getSerieId(), nir2.getNumar(), "NIR", tipOper,
					data, 0 , furnizor.getId(), gestiunePredId, gestiunePrimId,
					"", serieNrAviz, precizie, 0, tranzactieStornoId,
					delegatField.getText(), autoField.getText(), comisieArea.getText(),
					mentiuniArea.getText(), acGestionar.getText(), serie.getSerie(), tipNrFact, nir2.getTranzactie().getStatus());
			Angajat a = new Angajat(0, "", "", "");
			//MESSAGE MAGAZIN
			if (gestiunePrim.getTip() == 1 && Common.getMaxTranzactieId(1, "NIR") == 0) {
				Messages.showSuccess(this, "Pentru NIR-ul de tip magazin aveti atat o varianta detaliata cat si una compacta! "
						+ "\nPuteti schimba intre cele 2 variante la fereastra de vizualizare a NIR-ului in partea de sus.", "NIR magazin");
			}
			nir2 = new NIR(t, articole, null, nir2.getSerie(), nir2.getNumar(), gestiunePred, gestiunePrim, a, 
					furnizor, 3, totalGeneral, precizie, (facturaRadio.isSelected() ? facturaId : -1));

			// Articles are saved before the NIR itself; any failure jumps to the catch blocks,
			// which roll back.
			for(Articol art : nir2.getArticoleForSave()) {
				art.save();
			}
			String oldStatus = nir2.getTranzactie().getStatus();
			nir2.save(t);
			// The NIR is reloaded by series id and number; null means the save did not take
			// effect.
			if ((nir2 = NIR.load(serie.getSerieId(), nir2.getNumar(), serie.getSerie())) == null) {
				throw new StocException("Documentul nu a fost salvat!");
			}
			// Status, invoice ids and the article list are set again on the reloaded copy so the
			// preview shows the edited values.
			nir2.getTranzactie().setStatus(oldStatus);
			nir2.setFacturaFurnizorIdN(facturaRadio.isSelected() ? facturaId : -1);
			nir2.setFacturaFurnizorIdV(documentId);
			nir2.setArticoleForSave(articole); //for later use
			DBAccess.rollbackClientTransaction();
			//DRAFT
			this.saveDraft();
			//END DRAFT
			nir2.getTranzactie().setId(trId);
			nir2.setDirty(true);
			nir2.setArticoleForPrint(articole);
			ReportGenerator r = new ReportGenerator(nir2);
			r.showDocumentStocPreview();
			// The dialog closes only when the preview was finalized; the next-document button then
			// opens a blank NIR dialog of the same return kind.
			if (r.isFinalized()) {
				this.dispose();
				if (r.isNextDocPressed())
					new JDialogNIR((Window)getParent(), isRetur, false, false).setVisible(true);
			}
		} catch (StocException e) {
			DBAccess.rollbackClientTransaction();
			Messages.showError(this, e.getMessage(), "Eroare finalizare");
			e.printStackTrace();
		} catch (SQLException e) {
			DBAccess.rollbackClientTransaction();
			e.printStackTrace();
			new JDialogError(this, e).setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			DBAccess.rollbackClientTransaction();
			this.saveDraft();
		}
	}
	
	@Override
	public void editArticol(int index) {
		ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
		Articol art = articole.get(index);
		String denGestiune = gestiunePanel.getText();
		art.setGestiunePrimitoare(denGestiune);
		new JDialogEditArticolEditNir(this, art, precizie).setVisible(true);
		updateTotals();
		atm.refreshData();
		setResultsVisible(!articole.isEmpty());
		this.saveDraft();
	}
	
	@Override
	public void removeArticol() {
		ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
		if (articlesTable.getSelectedRow() == -1) return;
		Articol art = articole.get(articlesTable.getSelectedRow());
		articole.remove(articlesTable.getSelectedRow());
		atm.refreshData();
		updateTotals();
		setResultsVisible(!articole.isEmpty());
		this.saveDraft();
	}
	
	@Override
	public void updateInvoiceSource() {
		if(facturaRadio.isSelected()){
			facturaSeriePanel.setVisible(true);
			addSupplierInvoiceButton.setVisible(true);
			avizNrField.setVisible(false);
		} else if (avizRadio.isSelected()) {
			facturaSeriePanel.setVisible(false);
			addSupplierInvoiceButton.setVisible(false);
			avizNrField.setVisible(true);
		}
	}
	
	@Override
	public void updateSelectedInvoiceId() {
		try {
			facturaId = Integer.parseInt(facturaSeriePanel.getIdOfSelectedItem());
		}catch(Exception e) {
			//let the default to be
			facturaId = -1;
		}
	}

	private void initFields() {
        warningPanel = new JPanel();
        warningTextArea = new JTextArea();

        warningPanel.setBorder(BorderFactory.createTitledBorder(""));
        warningPanel.setLayout(new BoxLayout(warningPanel, BoxLayout.LINE_AXIS));

        warningTextArea.setEditable(false);
        warningTextArea.setForeground(new Color(255, 0, 51));
        warningTextArea.setLineWrap(true);
        warningTextArea.setText("Aceste facilitati sunt pentru a va ajuta la corectarea unor greseli. Recomandam modificarea documentelor doar in cazul schimbarilor minore. Pentru schimbari majore va sugeram anularea sau stornarea.");
        warningTextArea.setWrapStyleWord(true);
        warningTextArea.setMaximumSize(new Dimension(850, 50));
        warningTextArea.setOpaque(false);
        warningPanel.add(warningTextArea);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        pack();
    }
	
	@Override
	protected boolean saveDraft() {
		try {
			if (Common.isDraftActiv()) {
				buildNirFromForm();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public void setResultsVisible(boolean areResults) {
		if (areResults) {
			noResultsPanel.setVisible(false);
			headerPanel.revalidate();
		} else {
			noResultsPanel.setPreferredSize(new Dimension(10,120));
			noResultsPanel.setVisible(true);
			headerPanel.repaint();
			headerPanel.revalidate();
		}
		btnSaveDraft.setVisible(false);
		chkDraft.setVisible(false);
	}
	
	/**
	 * Standalone launcher on the event thread: it switches to the current firm, loads one stored
	 * NIR and exits the process when the dialog is closed.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				JDialogEditareNir dialog = null;
				try {
					dialog = new JDialogEditareNir(null, NIR.load(1, "0046", null));
				}catch (SQLException ex) {
					ex.printStackTrace();
				}
				dialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

}
