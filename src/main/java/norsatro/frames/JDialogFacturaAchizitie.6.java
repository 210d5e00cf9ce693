package norsatro.frames;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.IncasarePlata;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.balloons.SBBalloonTip;

/**
 * Dialog for entering supplier invoices and their payments. Each field shows its own help text in
 * helpPane on focus or hover, and the intro text is restored when the field loses focus.
 */
public class JDialogFacturaAchizitie extends JDialog implements
		HyperlinkListener {

	static final String TIP_CURS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Cursul Valutei selectate. Acesta este preluat automat de pe Internet la pornirea programului si poate fi modificat manual."
			+ "  </div>";

	static final String tooltipFurnizorNou = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/> "
			+ "Dupa finalizarea documentului, toate datele referitoare la acest furnizor vor fi memorate in nomenclatorul de furnizori.</div>";

	static final String TIP_LOCALITATE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Localitatea furnizorului"
			+ "</div>";

	static final String TIP_JUDET = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Judetul furnizorului"
			+ "</div>";

	static final String TIP_ADRESA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Adresa furnizorului fara localitate si judet"
			+ "</div>";

	static final String TIP_TARA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Tara furnizorului "
			+ "</div>";

	static final String TIP_BANCA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "<b>Optional </b> : Numele bancii furnizorului"
			+ "</div>";

	static final String TIP_IBAN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "<b>Optional </b> : Contul IBAN al furnizorului la Banca mai jos mentionata"
			+ "</div>";

	static final String TIP_EMAIL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "<b>Optional </b> : Adresa e-mail a furnizorului"
			+ "</div>";

	static final String TIP_PERS_CONTACT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+
			"Persoana de contact de la furnizorul acestui document. Aceasta informatie este afisata la vizualizarea documentului."
			+
			"</div>";

	static final String TIP_TELEFON = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+
			"Numarul de telefon al persoanei de contact." +
			"Aceasta informatie este afisata la vizualizarea documentului. " +
			"</div>";

	static final String TIP_COTA_TVA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Selectati cota TVA pentru factura."
			+ "</div>";

	static final String TIP_METODA_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+
			"Alegeti din lista metoda de plata dorita." +
			"</div>";

	/**
	 * Unlike the other tips, this text is plain and not wrapped in the styled div.
	 */
	static final String TIP_NEPLATITOR_TVA = "Pentru un furnizor neplatitor de TVA nu puteti selecta o cota TVA."
			+
			"";

	static final String TIP_DEBIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Debifati daca nu mai doriti sa platiti aceasta factura."
			+
			"</div>";

	static final String TIP_BIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+
			"Bifati daca doriti sa adaugati o plata pentru factura. Plata poate sa acopere integral sau partial valoarea facturii."
			+
			"<br/> Selectati din lista metoda de plata dorita si completati valoarea.</div>";

	/**
	 * The limits in this text are only advice shown to the user. None of the code here enforces
	 * them.
	 */
	static final String TIP_VALOARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+
			"Introduceti valoarea platii. In mod normal valoarea platita nu ar trebui sa fie mai mare decat valoarea facturii "
			+
			"iar pentru chitante aceasta  nu ar trebui sa depaseasca 5000 lei.</div>";

	static final String TIP_SERIE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Seria si numarul documentului de plata."
			+ "</div>";

	/**
	 * Shown when the payment value is not a number greater than zero.
	 */
	static final String invalidPaymentMessage = "Valoarea introdusa pentru plata trebuie sa fie un numar valid mai mare decat 0!";

	protected static final String TITLU_STORNO = "Introducere factura storno furnizor";

	Icon forwardIcon = new ImageIcon("./images/buttons/document_letter_forward_green.png");
	Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");
	SBDatePicker dataDocumentPicker = new SBDatePicker(new java.util.Date());
	SBDatePicker dataIncasarePicker = new SBDatePicker(new java.util.Date());
	SBDatePicker dataScadentaPicker = null;
	/**
	 * The amount fields start at zero with scale 2, so 0 is held as 0.00 and matches two-decimal
	 * currency values.
	 */
	BigDecimal sumaCurenta = BigDecimal.valueOf(0L, 2);
	JPanelNoResults noResultsPanel = new JPanelNoResults();
	/**
	 * The value -1 marks that nothing is selected yet.
	 */
	int idSelectat = -1;
	boolean platitorTva = true;
	protected BigDecimal totalWithoutVat = new BigDecimal(0).setScale(2);
	protected BigDecimal totalVat = new BigDecimal(0).setScale(2);
	protected BigDecimal valoareTotala = new BigDecimal(0).setScale(2);
	protected BigDecimal bazaTvaDeductibila = new BigDecimal(0).setScale(2);
	/**
	 * The reverse-charge and SDD flags are passed to every recalcBazeTva call, so they must be
	 * current before any recalculation.
	 */
	private boolean areTaxareInversa = false;
	private boolean areSDD = false;

	private void showContactPersonHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Persoana de contact de la furnizorul acestui document. Aceasta informatie este afisata la vizualizarea documentului."
				+ "</div>");
	}

	private void showIntroHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showContactPhoneHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Numarul de telefon al persoanei de contact." +
				"Aceasta informatie este afisata la vizualizarea documentului. "
				+ "</div>");
	}

	private void showIntroHelpSecond(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showInvoiceInfoHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Informatii suplimentare referitoare la factura."
				+ "</div>");
	}

	private void showIntroHelpThird(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	/**
	 * Tab in this field jumps straight to the confirm button. The key event is consumed, so the
	 * default focus traversal does not also run.
	 */
	private void handleTabKey(KeyEvent evt) {
		switch (evt.getKeyCode()) {
		case KeyEvent.VK_TAB:
			evt.consume();
			confirmButton.requestFocus();
			break;
		}
	}

	private void showPaymentNotesHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Introduceti observatii/explicatii suplimentare referitoare la plata efectuata."
				+ "</div>");
	}

	private void showIntroHelpFourth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void onSupplierAreaMouseEntered(MouseEvent evt) {
	}

	private void onSupplierAreaMouseExited(MouseEvent evt) {
	}

	/**
	 * When this field gains focus, curataCampZero is run on it, and the matching focus-lost
	 * handler then validates the value. The SDD and reverse-charge VAT fields follow the same
	 * gain/lost pairing.
	 */
	private void onNoVatTotalFocusGained(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Totalul fara TVA."
				+ "</div>");
		curataCampZero(campTotalFaraTvaTI);
	}

	private void onReverseTotalFocusLost(FocusEvent evt) {

		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
		// The reverse-charge message is used for both reverse-charge fields, the total without VAT
		// and the VAT total.
		validateNumeric(campTotalFaraTvaTI, invalidReverseChargeMessage);
	}

	private void onVatPanelMouseEntered(MouseEvent evt) {
	}

	private void onVatPanelMouseExited(MouseEvent evt) {
	}

	private void onVatTotalFocusGained(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "TVA-ul total."
				+ "</div>");
		curataCampZero(campTvaTI);
	}

	private void onVatTotalFocusLost(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
		validateNumeric(campTvaTI, invalidReverseChargeMessage);
	}

	private void onPaymentMouseEntered(MouseEvent evt) {
	}

	private void onPaymentMouseExited(MouseEvent evt) {
	}

	private void onPaymentBoxMouseEntered(MouseEvent evt) {
	}

	private void onAddPaymentToggled(ActionEvent evt) {
		// The add-payment checkbox is what sets the reverse-charge flag here. Every recalculation
		// below reads this flag, so it must be assigned before them.
		areTaxareInversa = addPaymentCheckBox.isSelected();
		// The panel is refreshed before the deductible VAT and the bases are recalculated. A null
		// rate is passed, so the recalculation does not depend on a specific selected rate.
		updateNedeductibilPanel(true);
		recalcTvaDeductibila((CotaTva) null);
		recalcBazeTva(areTaxareInversa, areSDD);
	}

	private void onCoteMouseEntered(MouseEvent evt) {
	}

	private void onCoteMouseExited(MouseEvent evt) {
	}

	private void showPaymentMethodHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Alegeti din lista metoda de plata dorita." +
				"</div>");
	}

	private void showIntroHelpFifth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void onHyperlinkUpdate(HyperlinkEvent evt) {
	}

	private void onHelpMouseEntered(MouseEvent evt) {
	}

	private void onHelpMouseExited(MouseEvent evt) {
	}

	private void onSddTotalFocusGained(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Totalul fara TVA."
				+ "</div>");
		curataCampZero(campTotalFaraTvaSDD);
	}

	private void onSddTotalFocusLost(FocusEvent evt) {

		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
		validateNumeric(campTotalFaraTvaSDD, invalidSddTotalMessage);
	}

	private void onChitantaMouseEntered(MouseEvent evt) {
	}

	private void onChitantaMouseExited(MouseEvent evt) {
	}

	/**
	 * Selects the whole text so typing replaces the value. Any exception from the select call is
	 * ignored, so focus handling is never interrupted.
	 */
	private void onVatTotalFocusGainedSelect(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "TVA-ul total."
				+ "</div>");
		try {
			campAltaValoare.select(0, campAltaValoare.getText().length());
		} catch (Exception ex) {
		}
	}

	private void onSddVatFocusLost(FocusEvent evt) {

		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
		// This field is validated with the SDD message, not with the generic total message.
		validateNumeric(campAltaValoare, invalidSddTotalMessage);
	}

	private void onAddPaymentMouseEntered(MouseEvent evt) {
	}

	private void onAddPaymentMouseExited(MouseEvent evt) {
	}

	private void onPaymentNumberMouseEntered(MouseEvent evt) {
	}

	/**
	 * The deductible-VAT panel is refreshed first. The deductible VAT and the bases are then
	 * recomputed with the current reverse-charge and SDD flags.
	 */
	private void onTaxPayerToggled(ActionEvent evt) {
		updateTvaDeductibilPanel(true);
		recalcTvaDeductibila((CotaTva) null);
		recalcBazeTva(areTaxareInversa, areSDD);
	}

	private void onCotaSelected(ItemEvent evt) {
		CotaTva cota = (CotaTva) comboCotaTva.getSelectedItem();
		// this entry turns on the predefined reverse-charge rates and reopens the list
		if (CotaTva.isActivareTaxareInversa(cota)) {
			balloonTip = SBBalloonTip.showTip(
					comboCotaTva,
					"Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");

			(new Config()).setValue("use_taxare_inversa", "true");
			// The rate list is fetched again after the flag is stored, so the new combo model
			// contains the reverse-charge rates just enabled.
			CotaTva[] cote = Common.getCoteTva();
			comboCotaTva.setModel(new javax.swing.DefaultComboBoxModel<>(
					cote));
			// The popup is reopened on a later turn of the event queue. This happens after the
			// model swap and the current item event have finished, so the user can pick a real
			// rate straight away.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					comboCotaTva.showPopup();
				}
			});
			return;
		}
		// Order matters here. The selected rate is applied first, then totals are recalculated
		// from it, and only then are the VAT bases rebuilt from the updated amounts.
		updateCotaTva(true);
		recalcFromMode(3);

		recalcAmounts();

		recalcBazeTva(areTaxareInversa, areSDD);
	}

	private void onRecalculateClicked(ActionEvent evt) {
		alegeNIR();
	}

	private void onSaveMouseEntered(MouseEvent evt) {

	}

	private void onSaveMouseExited(MouseEvent evt) {
	}

	/**
	 * Fills the payment fields from the selected receipt. While a receipt is selected, its value,
	 * date and currency fields are disabled, so they keep the receipt's data. With no receipt, the
	 * fields get empty values, today's date and RON, and they become editable again.
	 */
	private void onChitantaFocusGained(FocusEvent evt) {
		IncasarePlata chitanta = getChitantaAleasa();
		final boolean value = (chitanta != null);
		if (value) {
			fillChitanta(
					chitanta.getSerie()
							+ chitanta.getNumar(),
					chitanta.getValoare() + "",
					chitanta.getData_incasare(),
					chitanta.getMoneda());
		} else {
			fillChitanta(
					"",
					"",
					Common.dateFormat
							.format(new java.util.Date())
							.toString(),
					"RON");
		}

		campValoarePlata.setEnabled(!value);
		dataIncasarePicker.setEnabled(!value);
		comboMoneda.setEnabled(!value);
	}

	/**
	 * If the selected item id is missing or not numeric, the lookup is done with id -1.
	 */
	private IncasarePlata getChitantaAleasa() {
		int id = -1;
		try {
			id = Integer.parseInt(acIncasari
					.getIdOfSelectedItem());
		} catch (Exception ex) {
		}
		IncasarePlata chitanta = IncasarePlata.get(id);
		return chitanta;
	}

	/**
	 * A selection counts only when its id parses as a positive integer. An id that fails to parse,
	 * or one that is zero or negative, means no receipt is chosen.
	 */
	private boolean isChitantaAleasa() {
		int id = -1;
		try {
			id = Integer.parseInt(acIncasari
					.getIdOfSelectedItem());
		} catch (Exception ex) {
		}
		return id > 0;
	}

	private void onRefreshAction(ActionEvent evt) {
		emiteChitanta();
	}

	/**
	 * The incasari panel is rebuilt only when the storno-receipt state is on. Turning the state
	 * off leaves the panel unchanged.
	 */
	private void onStornoChanged(ItemEvent evt) {
		if (isStornoChitanta()) {
			rebuildIncasariPanel();
		}
	}

	private void showSaveHelp(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Salvati factura fara previzualizare. Aceasta poate fi ulterior vizualizata in Raport plati."
				+ "</div>");
	}

	private void showIntroHelpSixth(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showPreviewHelp(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Veti putea previzualiza datele introduse pe factura si apoi o puteti salva in baza de date."
				+ "</div>");
	}

	private void showIntroHelpSeventh(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showSaveHelpOnFocus(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Salvati factura fara previzualizare. Aceasta poate fi ulterior vizualizata in Raport plati."
				+ "</div>");
	}

	private void showIntroHelpEighth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showPreviewHelpOnFocus(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Veti putea previzualiza datele introduse pe factura si apoi o puteti salva in baza de date."
				+ "</div>");
	}

	private void showIntroHelpNinth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showNirHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Bifati pentru a emite NIR dupa finalizarea facturii. Se va deschide automat fereastra de emitere NIR in care trebuie adaugate produsele receptionate."
				+ "</div>");
	}

	private void showNirMouseHelp(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Bifati pentru a emite NIR dupa finalizarea facturii. Se va deschide automat fereastra de emitere NIR in care trebuie adaugate produsele receptionate."
				+ "</div>");
	}

	private void showIntroHelpTenth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showIntroHelpEleventh(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showVatRateHelp(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Selectati cota TVA pentru factura."
				+ "</div>");
	}

	private void showIntroHelpTwelfth(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	
	protected JButton confirmButton;
	protected JCheckBox addPaymentCheckBox;
	protected JFormattedTextField campTotalFaraTvaSDD;
	protected JFormattedTextField campTotalFaraTvaTI;
	protected JFormattedTextField campAltaValoare;
	protected JFormattedTextField campTvaTI;
	
	JPMainPane helpPane;
	static final String invalidTotalMessage = "Valoarea introdusa pentru total trebuie sa fie un numar valid mai mare decat 0!";
	static final String invalidSddTotalMessage = "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor marcate ca fiind SDD/SFDD!";
	static final String invalidReverseChargeMessage = "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor cu taxare inversa!";
	
}
