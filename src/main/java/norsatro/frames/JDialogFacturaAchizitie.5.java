package norsatro.frames;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.beans.Client;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Moneda;
import norsatro.swingutils.JDialogMessageWithCheck;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.balloons.SBBalloonTip;

/**
 * Dialog for entering the invoices received from suppliers and their payments.
 * <p>
 * The supplier data can be loaded from the internet using the supplier's CIF.
 */

public class JDialogFacturaAchizitie extends JDialog implements HyperlinkListener {
	final static String tooltipSerieNumar = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Completati Seria si Numarul documentului <br/> Aceasta pot fi modificate si dupa salvarea documentului.</div>";
	final static String TIP_CURS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Cursul Valutei selectate. Acesta este preluat automat de pe Internet la pornirea programului si poate fi modificat manual.  </div>";
	final static String tooltipMoneda = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegeti moneda in care a fost emis-o documentul.<br/> Pentru a adauga alte monede in lista accesati 'Configurare -> Configurari Program -> Monede'.<br/> Pentru valute totalurile vor fi afisate atat in moneda aleasa cat si in RON. <br/> </div>";
	final static String tooltipInfoSuplimentare = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Informatii suplimentare referitoare la factura.</div>";
	final static String tooltipCif = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Codul de Identificare Fiscala al furnizorului (ex: RO12345678) <br/> Atentie la atributul RO in functie de statutul furnizorului: platitor sau neplatitor de TVA</div>";
	final static String tooltipNrRegCom = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului </div>";
	final static String TIP_COD_FURNIZOR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional</b> : Codul atribuit de Dvs Furnizorului (daca identificati furnizorii dupa un anumit cod). Acesta Nu va fi afisat pe niciun document. </div>";
	final static String TIP_DEBIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Debifati daca nu mai doriti sa platiti aceasta factura.</div>";
	final static String TIP_BIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Bifati daca doriti sa adaugati o plata pentru factura. Plata poate sa acopere integral sau partial valoarea facturii.<br/> Selectati din lista metoda de plata dorita si completati valoarea.</div>";
	final static String TIP_VALOARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti valoarea platii. In mod normal valoarea platita nu ar trebui sa fie mai mare decat valoarea facturii iar pentru chitante aceasta  nu ar trebui sa depaseasca 5000 lei.</div>";
	final static String TIP_SERIE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Seria si numarul documentului de plata.</div>";
	final static String TIP_DATA_SCADENTA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati data scadentei pentru acest document</div>";
	final static String hintTotalFaraTva = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA.<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Totalul general, in functie de cota de TVA aleasa.</div>";
	final static String hintTvaTotal = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total.<br/> Odata completata aceasta valoare programul poate calcula automat Total fara TVA si Totalul general, in functie de cota de TVA aleasa.</div>";
	final static String hintTotalGeneral = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total).<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Total fara TVA , in functie de cota de TVA aleasa.</div>";
	final static String hintBazaTotal = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA.<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Totalul general, in functie de cota de TVA aleasa.</div>";
	final static String hintFereastra = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>";

	SBDatePicker dataScadentaPicker = null;
	protected BigDecimal valoareTotala = BigDecimal.valueOf(0L, 2);
	protected int numarZecimale = 2;
	JPMainPane helpPane;
	public int closeOption = -1;
	char tipDocument = 'n';

	Furnizor emptySupplier = new Furnizor();

	private SBBalloonTip balloonTip = null;

	protected JButton addPaymentButton;
	protected JComboBox comboMoneda,comboZecimale;
	protected JCheckBox checkPlata;
	protected JLabel labelCurs;
	protected JPanel panelFurnizor;
	protected JTextArea areaAdresa;
	protected JTextField campCif, campCurs;
	protected JTextField campDenumire;
	protected SBACPanel acJudet;
	protected JTextField campLocalitate;
	protected JTextField campNumarFactura, campRegCom, campTelefon;
	protected JTextField campValoarePlata;
	protected JTabbedPane tabbedPane;

	/**
	 * Import data from the internet using the supplier's cif.
	 * 
	 * @param evt
	 *            ActionPerformed
	 */
	private void preluareDateInternet(ActionEvent evt) {
		String cif;
		Client c;
		String textQuestion, textCombo;
		// A fresh Furnizor is made on each lookup so that attributes from an earlier supplier
		// lookup never stay on the current one.
		emptySupplier = new Furnizor();
		cif = campCif.getText();

		if (!Common.isValidCif(cif)) {
			Messages.showWarning(this, "CIF-ul nu pare a fi valid.", "Atentie");
			return;
		}

		try {
			addPaymentButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The wait cursor is set before the network call and put back in the finally block, so
			// it is restored even when a step below returns early or throws.
			c = Common.fetchClientByCif2(cif);

			// unable to fetch data
			if (c.getDenumire() == null || c.getDenumire().isEmpty()) {
				ArrayList<Component> list = new ArrayList<>();
				list.add(campCif);
				Common.clearPanelExcept(panelFurnizor, list);
				Messages.showWarning(this, "Preluarea datelor de pe internet nu a reusit!", "Atentie");
				return;
			}

			// set in editing mode
			setEditMode(true);

			campDenumire.setText(c.getDenumire());
			campLocalitate.setText(c.getLocalitate());
			acJudet.setText(c.getJudet());
			campRegCom.setText(c.getReg_com());
			areaAdresa.setText(c.getAdresa());
			campTelefon.setText(c.getTelefon());

			// These attributes have no field in the form, so they are kept on emptySupplier to be
			// saved together with the typed fields.
			emptySupplier.setPlatitorTVA(c.getPlatitorTVA());
			emptySupplier.setStareSocietate(c.getStareSocietate());
			emptySupplier.setCodPostal(c.getCodPostal());
			emptySupplier.setCifraAfaceriNeta(c.getCifraAfaceriNeta());
			emptySupplier.setNrAngajati(c.getNrAngajati());
			emptySupplier.setTipActivitate(c.getTipActivitate());

			// Provider "2" is the only source whose VAT status is trusted enough to offer a CIF
			// correction; any other provider falls through to the optional warning about unknown
			// VAT status.
			if (c.getProvider().equals("2")) {
				// Check if the supplier is VAT payer and has the fiscal attribute RO in the CIF
				if (c.getPlatitorTVA() == 'y' && !cif.substring(0, 2).equalsIgnoreCase("RO")) {
					if (Messages.askYesNo(this, "Furnizorul " + c.getDenumire()
							+ " figureaza ca platitor de TVA, \n"
							+ "iar CIF-ul introdus de d-voastra nu contine atributul fiscal 'RO'!\n"
							+ "Doriti sa corectati CIF-ul?", "Atentie") == 0) {
						campCif.setText("RO" + campCif.getText().trim());
					}
				}

				// Check if the supplier is not VAT payer but has RO attribute into CIF code.
				if (c.getPlatitorTVA() == 'n' && cif.substring(0, 2).equalsIgnoreCase("RO")) {
					if (Messages.askYesNo(this, "Furnizorul " + c.getDenumire()
							+ " nu figureaza ca platitor de TVA, \n"
							+ "iar CIF-ul introdus de d-voastra contine atributul fiscal 'RO'!\n"
							+ "Doriti sa corectati CIF-ul?", "Atentie") == 0) {
						// Every case mix of "RO" is stripped, including any occurrence after the
						// prefix, and the result is trimmed so the stored CIF holds only the
						// number.
						campCif.setText(campCif.getText().replaceAll("RO", "").replaceAll("ro", "")
								.replaceAll("Ro", "").replaceAll("rO", "").trim());
					}
				}
			} else {
				Config config = new Config();
				// see if the user wants notifications about unknown TVA payer status
				if ("true".equals(config.getProperty("show_unknown_tva")) && Common.getRemainingDaysNow() == -1) {
					// show popup
					textQuestion = "Pentru furnizorul " + c.getDenumire() + " nu s-a putut determina daca "
							+ "este platitor de TVA sau nu. Va recomandam sa verificati si sa completati atributul fiscal 'RO' la CIF daca e cazul.";
					textCombo = "Bifati daca doriti sa nu se mai afiseze acest dialog";
					JDialogMessageWithCheck dlg = new JDialogMessageWithCheck(this, true, "Atentionare aducere date",
							textQuestion, textCombo);
					dlg.setVisible(true);
					if (dlg.isCheck()) {
						config.setProperty("show_unknown_tva", "false");
					}
				}
			}

			// Focus goes to the first required field the lookup left empty, address before
			// locality, and only then to the invoice number.
			if (areaAdresa.getText().equals("")) {
				areaAdresa.requestFocus();
				return;
			}

			if (campLocalitate.getText().equals("")) {
				campLocalitate.requestFocus();
				return;
			}

			campNumarFactura.requestFocus();
		} finally {
			addPaymentButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	/**
	 * Any key typed in the CIF field enables the button, without checking the text; the CIF is
	 * checked only when the lookup starts.
	 */
	private void onCifTastat(KeyEvent evt) {
		addPaymentButton.setEnabled(true);
	}

	/**
	 * Change current used supplier
	 * 
	 * @param evt
	 *            ChangeEvent
	 */
	private void onTabSchimbat(ChangeEvent evt) {
		setModFurnizor(tabbedPane.getSelectedIndex());
	}

	/**
	 * ItemCHanged event on comboMoneda
	 * 
	 * @param evt
	 *            ActionEvent
	 */

	private void onMonedaSchimbata(ActionEvent evt) {
		// RON is the base currency and needs no exchange rate, so the rate field is cleared and
		// hidden for it.
		Moneda mon = (Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex());
		if (mon.getSimbol().equals("RON")) {
			campCurs.setText("");
			labelCurs.setVisible(false);
			campCurs.setVisible(false);
		} else {
			labelCurs.setVisible(true);
			campCurs.setVisible(true);
			// A new rate is fetched only while closeOption is at most 0, so changing the currency
			// on an existing document keeps the rate the user saw or typed.
			if (closeOption <= 0) {
				campCurs.setText(Common.getExchangeRate(mon.getSimbol()));
			}
		}
	}

	private void ajutorMoneda(FocusEvent evt) {
		helpPane.setText(tooltipMoneda);
	}

	private void ajutorFereastra(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void ajutorCurs(FocusEvent evt) {
		helpPane.setText(TIP_CURS);
	}

	private void ajutorCampuri(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	/**
	 * A combo box fires one event for the deselected item and one for the selected item; only the
	 * SELECTED one is handled so totals are recalculated once.
	 */
	private void onZecimaleSchimbate(ItemEvent evt) {
		if (evt.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		// The default of 2 decimals applies whenever the decimals combo is hidden, whatever item
		// it still holds.
		numarZecimale = 2;
		if (comboZecimale.isVisible()) {
			numarZecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
		}
		int i = 0;
		// Totals are recalculated with the new precision before the payment amount, which
		// updatePlata derives from them.
		recalcAmounts();
		if (closeOption <= 0) {
			updatePlata(true);
		}
	}

	private void ajutorZecimale(FocusEvent evt) {
		helpPane.setText(
				"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Numarul de Zecimale cu care vor fi atat Calculate cat si Afisate totalurile pe factura <br/> Cu cat numarul de zecimale este mai mare, cu atat precizia este mai mare si inexactitatea mai mica. <br/>Recomandat pentru situatii de preturi mici si cantitati mari. </div>");
	}

	private void ajutorCampuriGenerale(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void ajutorCotaTva(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru factura.</div>");
	}

	private void ascundeBalon(FocusEvent evt) {
		if (balloonTip != null) {
			balloonTip.setVisible(false);
		}
		helpPane.setText(hintFereastra);
	}

	private void ajutorSerieNumar(FocusEvent evt) {
		helpPane.setText(tooltipSerieNumar);
	}

	private void ajutorFereastraInitial(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void ajutorPlata(MouseEvent evt) {
		if (checkPlata.isSelected()) {
			helpPane.setText(TIP_DEBIFARE_PLATA);
		} else {
			helpPane.setText(TIP_BIFARE_PLATA);
		}
	}

	private void ajutorPlataAlternativ(MouseEvent evt) {
		if (checkPlata.isSelected()) {
			helpPane.setText(TIP_DEBIFARE_PLATA);
		} else {
			helpPane.setText(TIP_BIFARE_PLATA);
		}
	}

	private void ajutorCampuriMouse(MouseEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void recalculeazaTotaluri(ActionEvent evt) {
		updatePlata(true);
	}

	private void ajutorSumaPlata(FocusEvent evt) {
		helpPane.setText(TIP_VALOARE_PLATA);
		curataCampZero(campValoarePlata);
	}

	/**
	 * The whole text is selected first so typing replaces it; a value that is numerically zero,
	 * such as "0.00", is cleared so the user does not have to delete it.
	 */
	private void curataCampZero(JTextField textField) {
		try {
			textField.select(0, textField.getText().length());
			if (!textField.getText().isEmpty() && new BigDecimal(textField.getText()).compareTo(BigDecimal.ZERO) == 0) {
				textField.setText("");
			}
		} catch (Exception e) {
			// not a number: the text is left as it is
		}
	}

	private void ajutorCampuriTotal(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	/**
	 * Document type 's' skips the check, so its payment may go over the invoice total.
	 */
	private void validezaSumaPlata(KeyEvent evt) {
		BigDecimal val;

		if (checkPlata.isSelected() && !campValoarePlata.getText().equals("")) {
			try {
				if (tipDocument == 's') {
					return;
				}
				// A comma is accepted as the decimal separator, so "12,50" reads as 12.50 when
				// compared with the total.
				val = new BigDecimal(campValoarePlata.getText().replaceAll(",", "."));
				// If the payment is above valoareTotala, the warning is shown and
				// setValoarePlatita(true) is called so the amount is set again.
				if (val.compareTo(valoareTotala) > 0) {
					Messages.showWarning(this, "Suma platita este mai mare decat suma totala" + " a facturii!",
							"Atentie");
					setValoarePlatita(true);
				}
			} catch (NumberFormatException e) {
				Messages.showError(this,
						"Valoarea introdusa pentru plata trebuie sa fie un numar valid mai mare decat 0!",
						"Eroare");
			}
		}
	}

	private void ajutorSeriaPlata(FocusEvent evt) {
		helpPane.setText(TIP_SERIE_PLATA);
	}

	private void ajutorFereastraPlata(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	/**
	 * The cash register question is asked at most once: the option is set to "false" before the
	 * question, so it is not asked again whatever the answer or if the dialog is closed.
	 */
	private void onTipDocumentSchimbat(ItemEvent evt) {
		Config config = new Config();
		// getProperty must return a value for "ask_registru_casa" here; a missing key would make
		// equals throw.
		boolean askRegistru = config.getProperty("ask_registru_casa").equals("true");
		if (askRegistru) {
			if (comboTipIncasare.getSelectedItem().toString().equals("Chitanta")) {
				// asked only once
				config.setProperty("ask_registru_casa", "false");
				if (Messages.askYesNo(this,
						"<html>Doriti ca operatiunile efectuate cu numerar sa fie introduse automat intr-un <b>Registru de casa </b> generat de program? <br><br>"
								+ "Bifati <b>DA</b> pentru a activa Registrul de casa si a adauga <b>soldul initial</b>.</html>\n"
								+ "<html>Ulterior veti putea modifica starea Registrului de casa accesand in meniu <b>Configurari generale</b></html>",
						"Atentie") == 0) {
					config.setProperty("enable_registru_casa", "true");
					// Choosing yes opens the cash operations dialog straight away so the opening
					// balance can be entered.
					new JDialogOperatiuniCasa(Common.getMainFrame(), true).setVisible(true);
				} else {
					config.setProperty("enable_registru_casa", "false");
				}
			}
		}

		// The payment is refreshed without recalculating totals, and then focus moves on: to the
		// amount when the due date is later than now, otherwise to the receipt field when the
		// invoice panel shows, otherwise to the series field.
		updatePlata(false);
		// dataScadentaPicker starts as null, so it must be created before this handler can run.
		if (dataScadentaPicker.getDate()!= null && dataScadentaPicker.getDate().after(new Date())) {
			campValoarePlata.requestFocus();
		} else if (invoiceDataPanel.isVisible()) {
			acIncasari.requestFocus();
		} else {
			campSerieNumar.requestFocus();
		}
	}

	private void reincarcaJudete(FocusEvent evt) {
		SBAutoSuggesterJTextField jJudet = acJudet.getSbTextField();
		jJudet.refreshSuggestions();

	}

	private void ajutorFereastraFurnizor(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void ajutorIban(FocusEvent evt) {
		// The optional field hints are shown only while the supplier panel sits inside the
		// new-supplier container; for a supplier chosen from the list the help text stays as it
		// was.
		if (panelFurnizor.getParent() == panelFurnizorNou) {
			helpPane.setText(
					"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Contul IBAN al furnizorului la Banca mai jos mentionata</div>");
		}
	}

	/**
	 * Validate iban field if not empty
	 * 
	 * @param evt
	 */
	private void validezaIban(FocusEvent evt) {
		helpPane.setText(hintFereastra);
		String iban = campIban.getText();
		// Spaces are removed because IBANs are often typed in groups of four; an empty field is
		// optional and is not checked.
		iban = iban.replace(" ", "");

		// if iban field is not empty check if valid iban
		if (!iban.isEmpty()) {
			if (!Common.isValidIban(iban)) {
				Messages.showWarning(this, "IBAN-ul introdus nu pare a fi valid!", "Atentie!");
			}
		}
	}

	private void ajutorBanca(FocusEvent evt) {
		if (panelFurnizor.getParent() == panelFurnizorNou) {
			helpPane.setText(
					"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Numele bancii furnizorului</div>");
		}
	}

	private void ajutorFereastraEmail(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void ajutorEmail(FocusEvent evt) {
		if (panelFurnizor.getParent() == panelFurnizorNou) {
			helpPane.setText(
					"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Adresa e-mail a furnizorului</div>");
		}
	}

	private void ajutorFereastraDupaEmail(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}
}
