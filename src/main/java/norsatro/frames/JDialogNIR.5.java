package norsatro.frames;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.swingutils.JDialogMessageWithCheck;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.balloons.SBBalloonTip;

/**
 * This class is responsible for the GUI behaviour of the
 * NIR addition module.
 */
public class JDialogNIR extends JDialog {
	private static final String TITLE = "Introducere Nota de Intrare Receptie";
	Icon forwardIcon = new ImageIcon(
			"./images/buttons/inainte.gif");
	/**
	 * The date picker for the receipt date
	 */
	SBDatePicker datePicker = new SBDatePicker(new Date());
	
	/**
	 * Zero with scale 2, i.e. 0.00, so that amounts derived from it keep two decimals.
	 */
	BigDecimal zeroAmount = BigDecimal.valueOf(0L, 2);
	
	JPanelNoResults noResultsPanel = new JPanelNoResults();
	private String documentNumber;
	private String gestiune;
	JPMainPane mainPane;
	/**
	 * The current editted Furnizor
	 */
	Furnizor furnizor;
	
	/**
	 * Set after the car field has been looked up from the delegate's last transaction.
	 */
	boolean cleared;
	
	private SBBalloonTip balloonTip2;
	
	static final String HELP_SUPPLIER_CITY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Localitatea furnizorului</div>";
	static final String HELP_SUPPLIER_COUNTY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Judetul furnizorului</div>";
	static final String HELP_SUPPLIER_ADDRESS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresa furnizorului fara localitate si judet</div>";
	static final String HELP_SUPPLIER_COUNTRY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Tara furnizorului </div>";
	static final String HELP_SUPPLIER_BANK = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Numele bancii furnizorului</div>";
	static final String HELP_SUPPLIER_IBAN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Contul IBAN al furnizorului la Banca mai jos mentionata</div>";
	static final String HELP_SUPPLIER_EMAIL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Adresa e-mail a furnizorului</div>";
	static final String HELP_ACCOMPANYING_DOCUMENTS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti date despre documentele insotitoare(factura, aviz)</div>";
	static final String HELP_DOCUMENT_NUMBER = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul Documentului. <br/> Este incrementat si completat automat.</div>";
	static final String HELP_NEW_PRODUCT_NAME = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Noului produs. La finalizarea NIR-ului, noul produs va fi introdus in nomenclatorul de produse! <br/>  </div>";
	static final String HELP_PRODUCT_CODE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Daca nu doriti sa folositi coduri pentru produse trebuie sa debifati optiunea \"Foloseste cod produs\" din sectiunea Configurare program - Configurari generale</div>";
	static final String HELP_NEW_PRODUCT_UNIT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Unitatea de Masura a noului produs.</div>";
	static final String HELP_RECEIVED_QUANTITY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea pe care ati receptionat-o fizic din noul produs.</div>";
	static final String HELP_DOCUMENT_QUANTITY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea conform documentelor insotitoare.</div>";
	static final String HELP_NEW_PRODUCT_VAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru noul produs.</div>";
	static final String HELP_PRODUCT_VAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru produsul ales.</div>";
	static final String HELP_PURCHASE_PRICE_NET = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este Fara TVA!</div>";
	static final String HELP_MARKUP = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Adaosul Dvs. Acesta va fi calculat in procente (%). De ex: pentru 20% introduceti 20 </div>";
	static final String HELP_MARKUP_VALUE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea Adaosului in RON per unitate de masura (per bucata).</div>";
	static final String HELP_VAT_VALUE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea TVA-ului in RON per unitate de masura (per bucata) pentru pretul noului produs cu tot cu ados.<br/> Calculat astfel : (pret achizitie + adaos)* cota TVA.</div>";
	static final String HELP_DELEGATE_NAME = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti denumirea delegatului.</div>";
	static final String HELP_DELEGATE_CAR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele autoturismului delegatului.</div>";
	static final String HELP_MANAGER_NAME = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti numele Gestionarului</div>";
	static final String HELP_REMARKS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti mentiunile referitoare la acest NIR</div>";
	
	protected JPanel documentTabPanel;
	protected JTextArea adresaArea;
	protected JTextField autoField;
	protected JTextField cifField;
	protected SBACPanel delegatField;
	protected SBACPanel acFurnizor;
	protected JTextField denumireFurnizorNouField;
	protected SBACPanel gestiunePanel;
	protected JTextField ibanField;
	protected JTextField priceField;
	protected JTabbedPane mainTabs;

	/**
	 * Runs on focus gain of the CIF field; the supplier lookup is deferred with invokeLater so it
	 * happens after the current focus event has been fully dispatched.
	 */
	private void onSupplierCifFocus(FocusEvent evt) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The existing-supplier check applies only while the second tab (index 1) is
				// selected; on any other tab, focusing the CIF field just resets the help text.
				if (mainTabs.getSelectedIndex() == 1
						&& Common.existsFurnizor(cifField.getText(),
								denumireFurnizorNouField
										.getText(), adresaArea.getText())) {
					Messages
							.showWarning(
									JDialogNIR.this,
									"Furnizorul cu CIF-ul acesta exista deja. Datele se vor completa automat.",
									"Atentie");
					// The name is looked up with the same three inputs that passed the existence
					// check, so it matches the supplier that triggered the warning.
					String den = Common.findSupplierDenumire(cifField.getText(),
							denumireFurnizorNouField.getText(), adresaArea.getText());
					Furnizor f = Furnizor.findByDenumire(den);
					// The current furnizor is replaced only when the lookup by name returns a
					// record; otherwise the previous one is kept.
					if (f != null) {
						furnizor = f;
					}
					// Switches back to the document tab and selects the existing supplier in the
					// autosuggester, so the user continues with the stored record instead of
					// entering a duplicate.
					mainTabs.setSelectedComponent(documentTabPanel);
					acFurnizor.getSbTextField().setSelectedItem(den);
				}
			}
		});
		// This line runs right away, before the deferred lookup above, so the help text is reset
		// even when no supplier matches.
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");

	}
	
	private void onJudetHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onAdresaHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTaraHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onBancaHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onIbanHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	/**
	 * Spaces are removed before validation so an IBAN typed in groups of four, e.g. "RO49 AAAA
	 * ...", is checked as one string. The field text itself is left unchanged.
	 */
	private void onIbanFocusLost(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
		String iban = ibanField.getText();
		iban = iban.replace(" ", "");
		// An empty IBAN is accepted without a warning because the field is optional. An invalid
		// one only warns and does not block the user.
		if (!iban.isEmpty() && !Common.isValidIban(iban)) {
			Messages.showWarning(this,
					"IBAN-ul introdus nu pare a fi valid!", "Atentie!");
		}
	}

	private void onEmailHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTelefonHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onInsotitoareHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onSeriesHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onDocumentNumberHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onDecimalsHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onExistingProductHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onNewProductNameHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onProductCodeHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
		// The balloon tip may never have been created, so it is hidden only when present.
		if (balloonTip2 != null) {
			balloonTip2.setVisible(false);
		}
	}

	/**
	 * Replaces every comma with a dot and writes the result back to the field, so "12,50" becomes
	 * "12.50" and can be read as a decimal later.
	 */
	private void onPriceFocusLost(FocusEvent evt) {
		priceField.setText(priceField.getText().replaceAll(",", "."));
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onQuantityHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onDocQuantityHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onNewProductVatHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	/**
	 * Besides resetting the help text, this handler pre-fills the car field from the most recent
	 * transaction of the same delegate.
	 */
	private void onProductVatHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
		// fills in the car last used by this delegate
		String delegat = delegatField.getText();
		// ORDER BY rowid DESC LIMIT 1 selects the most recently inserted row for this delegate, so
		// at most one value is written to the car field.
		String query = "SELECT auto FROM tranzactii WHERE delegat=? ORDER BY rowid DESC LIMIT 1";
		// With no delegate entered, no query runs and the car field is left as it is.
		if (!delegat.isEmpty()) {
			try {
				ResultSet rs = DBAccess.queryRowsWithParams(query,
						new Object[] { delegat });
				while (rs.next()) {
					autoField.setText(rs.getString("auto"));
					rs.close();
				}
				// cleared is set after any successful query, including one that returned no rows.
				cleared = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void onPurchasePriceHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onMarkupHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onMarkupValueHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onVatValueHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTotalFaraTvaFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
	}

	private void onTotalFaraTvaHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
	}

	/**
	 * The help text depends on the type of the selected gestiune. Type 2 shows the net-total
	 * description; every other type shows a text chosen by Common.pickByPlatitor.
	 */
	private void onGestiuneTotalsFocus(FocusEvent evt) {
		Gestiune gestiunePrim = Gestiune.findByDenumire(gestiunePanel.getText());
		// When the typed gestiune name matches no record, the help text is left unchanged.
		if (gestiunePrim == null) {
			return;
		}
		if (gestiunePrim.getTip() == 2) {
			mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
		} else {
			mainPane.setText(
					Common.pickByPlatitor(
							"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total). Aceste valori totale sunt calculate in functie de pretul de vanzare introdus pentru produsele receptionate. Valoarea serviciilor nu este luata in considerare in calculul valorii totale a NIR-ului.</div>",
							"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>"));
		}
	}

	private void onManagerHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onRemarksHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onCommissionHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	/**
	 * The dialog is disposed here only when no 'n' series exists; otherwise this handler does
	 * nothing and the window stays open.
	 */
	private void onWindowCloseCheck(WindowEvent evt) {
		if (!Common.seriesExists('n')) {
			this.dispose();
			return;
		}
	}

	private void onTotalFaraTvaMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
	}

	private void onInfoHelpMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTvaTotalMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total  (TVA unitar * cantitate).</div>");
	}

	private void onEmptyHelpMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	/**
	 * Same behaviour as onGestiuneTotalsFocus, but triggered by the mouse. Keep both handlers in
	 * step when changing either one.
	 */
	private void onGestiuneTotalsMouse(MouseEvent evt) {
		Gestiune gestiunePrim = Gestiune.findByDenumire(gestiunePanel.getText());
		if (gestiunePrim == null) {
			return;
		}
		if (gestiunePrim.getTip() == 2) {
			mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
		} else {
			mainPane.setText(
					Common.pickByPlatitor(
							"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total). Aceste valori totale sunt calculate in functie de pretul de vanzare introdus pentru produsele receptionate. Valoarea serviciilor nu este luata in considerare in calculul valorii totale a NIR-ului.</div>",
							"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>"));
		}
	}

	private void onPlaceholderMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onSourceMouse(MouseEvent evt) {
		Common.postTooltip((JComponent) evt.getSource());
	}

	/**
	 * Fetches supplier data for the typed CIF and fills the new-supplier fields. A fresh Furnizor
	 * is created first so that fiscal details from an earlier fetch do not carry over.
	 */
	private void onFetchCifClicked(ActionEvent evt) {
		this.supplier = new Furnizor();
		String cif = cifField.getText();
		// An invalid CIF stops the fetch before any lookup, and the cursor is not changed.
		if (!Common.isValidCif(cif)) {
			Messages.showWarning(this, "CIF-ul nu pare a fi valid.", "Atentie");
			return;
		}
		try {
			// The wait cursor is restored to a hand cursor in the finally block, so every return
			// path below resets it.
			btnFurnizorNou.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Client c = Common.fetchClientByCif2(cif);
			// An empty or missing name means the lookup failed. All supplier fields except the CIF
			// are then cleared, so no data from an earlier supplier remains.
			if (c.getDenumire() == null || c.getDenumire().isEmpty()) {
				ArrayList<Component> list = new ArrayList<Component>();
				list.add(cifField);
				Common.clearPanelExcept(furnizorPanel, list);
				Messages.showWarning(this,
						"Preluarea datelor de pe internet nu a reusit!",
						"Atentie");
				return;
			}

			denumireFurnizorNouField.setText(c.getDenumire());
			localitateField.setText(c.getLocalitate());
			judetField.setText(c.getJudet());
			regComField.setText(c.getReg_com());
			adresaArea.setText(c.getAdresa());
			telefonField.setText(c.getTelefon());
			// These attributes have no visible field and are stored only on the supplier object.
			supplier.setPlatitorTVA(c.getPlatitorTVA());
			supplier.setStareSocietate(c.getStareSocietate());
			supplier.setCodPostal(c.getCodPostal());
			supplier.setCifraAfaceriNeta(c.getCifraAfaceriNeta());
			supplier.setNrAngajati(c.getNrAngajati());
			supplier.setTipActivitate(c.getTipActivitate());

			// Provider "2" is the only branch where the VAT-payer flag is compared with the RO
			// prefix. Any other provider leads to the optional notice below.
			if (c.getProvider().equals("2")) {
				// 'y' for a VAT payer whose CIF lacks "RO": answering yes (0) adds the prefix to
				// the trimmed field text, e.g. "123456" becomes "RO123456".
				if (c.getPlatitorTVA() == 'y' &&
						!cif.substring(0, 2).equalsIgnoreCase("RO")) {
					if (Messages.askYesNo(this,
							"Furnizorul " + c.getDenumire()
									+ " figureaza ca platitor de TVA, \n"
									+ "iar CIF-ul introdus de d-voastra nu contine atributul fiscal 'RO'!\n"
									+ "Doriti sa corectati CIF-ul?", "Atentie") == 0) {
						cifField.setText("RO" + cifField.getText().trim());
					}
				}

				// 'n' for a non-payer whose CIF starts with "RO": answering yes removes every case
				// variant of "RO" from the field and trims it, e.g. "RO 123" becomes "123".
				if (c.getPlatitorTVA() == 'n' && cif.substring(0, 2).equalsIgnoreCase("RO")) {
					if (Messages.askYesNo(this,
							"Furnizorul " + c.getDenumire()
									+ " nu figureaza ca platitor de TVA, \n"
									+ "iar CIF-ul introdus de d-voastra contine atributul fiscal 'RO'!\n"
									+ "Doriti sa corectati CIF-ul?", "Atentie") == 0) {
						cifField.setText(cifField.getText()
								.replaceAll("RO", "")
								.replaceAll("ro", "")
								.replaceAll("Ro", "")
								.replaceAll("rO", "").trim());
					}
				}
			} else {
				Config config = new Config();
				// The notice appears only while the config property is exactly "true" and
				// Common.getRemainingDaysNow() returns -1.
				if ("true".equals(config.getProperty("show_unknown_tva"))) {
					if (Common.getRemainingDaysNow() == -1) {
						String textQuestion = "Pentru furnizorul " + c.getDenumire()
								+ " nu s-a putut determina daca este platitor de TVA sau nu."
								+ " Va recomandam sa verificati si sa completati atributul fiscal 'RO' la CIF daca e cazul.";
						String textCombo = "Bifati daca doriti sa nu se mai afiseze acest dialog";
						JDialogMessageWithCheck dlg = new JDialogMessageWithCheck(this,
								true, "Atentionare aducere date", textQuestion,
								textCombo);
						dlg.setVisible(true);
						// Ticking the checkbox writes "false" to the config, which disables this
						// notice for later fetches.
						if (dlg.isCheck()) {
							config.setProperty("show_unknown_tva", "false");
						}
					}
				}
			}

			// Focus moves to the first required field left empty by the fetch (address, then
			// locality). If both are filled, it moves to product entry.
			if (adresaArea.getText().equals("")) {
				adresaArea.requestFocus();
				return;
			}
			if (localitateField.getText().equals("")) {
				localitateField.requestFocus();
				return;
			}
			acProdus.requestFocus();
		} finally {
			btnFurnizorNou.setCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	/**
	 * Any key pressed on the fetch button re-enables it.
	 */
	private void onFetchButtonKey(KeyEvent evt) {
		btnFurnizorNou.setEnabled(true);
	}

	/**
	 * The furnizor mode follows the selected tab index, so the tab order must match what
	 * setFurnizorMode expects.
	 */
	private void onTabSelected(ChangeEvent evt) {
		setFurnizorMode(mainTabs.getSelectedIndex());
	}

	/**
	 * The save result is shown to the user before closing is set.
	 */
	private void onSaveDraftClicked(ActionEvent evt) {
		DocumentDraft.showSaveResult(this, saveDraft(), "NIR-ul");
		closing = true;
	}

	private void onHelpMouseH(MouseEvent evt) {
		String text = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>";
		mainPane.setText(text);
	}
}
