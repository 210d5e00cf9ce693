/*
 * Modal dialog that edits one reception line held in an Articol. The constructor fills the fields
 * from the passed object and shows one of three name inputs: a catalog search box, a free-text
 * field for a new product, or a service search box. It hides VAT and markup widgets according to
 * configuration and the type of the store resolved from the article. Typing in the purchase price,
 * markup percent or sale price field recomputes the derived fields through recalculeazaPreturi.
 * Pressing Modifica runs salveaza, which validates input, checks codes, names and storno limits
 * against the database, writes results into the same Articol, optionally attaches a price-change
 * record, and disposes the dialog.
 */
package norsatro.frames;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.balloons.SBBalloonTip;

/**
 * The dialog edits the Articol given to the constructor in place, with no copy. Most setters in
 * salveaza run only after every check passes, so an aborted save leaves the values as they were,
 * except the discount flag, which is cleared early.
 */
public class JDialogEditareArticolNir extends javax.swing.JDialog {
	Articol articol = null;
	/**
	 * Number of decimal places used by every setScale on quantities, prices and values; the
	 * constructor replaces the default of 2 with its argument before any recalculation runs.
	 */
	int precizie = 2;
	boolean flagValidare;
	/**
	 * Read from Config when the dialog is created. When either code flag is on, the code field is
	 * shown and the duplicate and existence checks in salveaza include the typed code.
	 */
	boolean codProdusActiv = new Config().getValue("cod_produs").equals("true");
	boolean codBareActiv = new Config().getValue("cod_bare").equals("true");
	/**
	 * Store whose type drives the layout and the save path. Type 2 is handled as depot mode, where
	 * markup, VAT and sale price are hidden and skipped. Type 1 enables live recalculation and the
	 * price-change check.
	 */
	final Gestiune gestiune;
	boolean transferMagazin = false;
	/**
	 * Tip shown when reverse-charge rates get switched on; kept so ascundeBalon can hide it when
	 * the rate combo loses focus.
	 */
	private SBBalloonTip balonInfo = null;

	/**
	 * initComponents must run before any field is touched. gestiune must be resolved before
	 * aplicaModDepozit reads its type. The store name carried by art has to resolve through
	 * Gestiune.findByDenumire, because getTip is called on the result straight away.
	 */
	public JDialogEditareArticolNir(java.awt.Window parent, Articol art, int precizie, boolean transferMagMag) {
		super(parent, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		this.articol = art;
		transferMagazin = transferMagMag;
		initComponents();
		setLocationRelativeTo(parent);
		setTitle("Editare articol");
		// For a store-to-store transfer the handing-over store is used, so the layout follows the
		// store the goods leave from; otherwise it follows the receiving store.
		gestiune = transferMagMag ? Gestiune.findByDenumire(art.getGestiunePredatoare())
				: Gestiune.findByDenumire(art.getGestiunePrimitoare());
		// construim campurile functie de tipul de gestiune
		aplicaModDepozit(gestiune.getTip());
		// codul produs se afiseaza doar daca e activat codul de produs sau codul de bare
		etiCodProdus.setVisible(codProdusActiv || codBareActiv);
		campCodProdus.setVisible(codProdusActiv || codBareActiv);

		// When both code flags are on, the field is still shown once and the bar-code label is
		// used.
		if (codBareActiv) {
			etiCodProdus.setText("Cod de bare");
		}

		// daca nu suntem platitori de tva ascundem coloanele sale
		if (!Common.isPlatitorTva()) {
			etiCotaTva.setVisible(false);
			comboCotaTva.setVisible(false);
			etiTvaUnitar.setVisible(false);
			campTvaUnitar.setVisible(false);
			// Without VAT the sale price label drops the with-VAT wording set in initComponents,
			// matching the hidden rate and unit VAT widgets.
			etiPretVanzare.setText("Pret Vanzare");
		}
		this.precizie = precizie;
		// Three modes come from the id and the service flag. An id of 0 or less on a product means
		// a new product typed freely. An id of 0 or less on a service uses the service search. Any
		// other case uses the catalog search. Example: id 0 and isServiciu false give prodNou true
		// and isServ false.
		boolean prodNou = art.getArticol_id() <= 0 && !art.isServiciu();
		boolean isServ = art.getArticol_id() <= 0 && art.isServiciu();
		if (isServ)
			setTitle("Editare serviciu");
		cautareArticol.setAlertIfNoMatch(true);
		cautareArticol.setVisible(!prodNou && !isServ);
		campDenumireNou.setVisible(prodNou);
		cautareServiciu.setVisible(isServ);
		campCodProdus.setEditable(prodNou);
		// The editable code field borrows the white background of the conformity quantity field.
		// The read-only one borrows that of the disabled markup field, so colour shows whether the
		// code can be typed.
		campCodProdus.setBackground(!prodNou ? campAdaosUnitar.getBackground()
				: campCantConfDoc.getBackground());
		comboCotaTva.setEnabled(true);
		if (prodNou) {
			campDenumireNou.setText(art.getDenumire());
		} else {
			if (!isServ) {
				cautareArticol.setText(art.getDenumire());
			} else {
				cautareServiciu.setText(art.getDenumire());
			}
		}
		campCodProdus.setText(art.getCod());
		campUm.setText(art.getUM());
		campCantitate.setText(art.getCantitate().toPlainString());
		campCantConfDoc.setText(art.getCantitateConfDoc().toPlainString());
		// Rates are loaded only when getPlatitorTva returns 'y'. Matching is by tva id; if no rate
		// matches, nothing is selected and salveaza later asks for one when a rate is required.
		if (Common.getPlatitorTva() == 'y') {
			CotaTva[] cote = Common.getCoteTva();
			comboCotaTva.setModel(new javax.swing.DefaultComboBoxModel(cote));
			for (CotaTva c : cote) {
				if (c.getTvaId() == art.getTva_id()) {
					comboCotaTva.setSelectedItem(c);
					break;
				}
			}
		}

		campPretAchizitie.setText(art.getPret().toPlainString());
		campAdaosProcent.setText(art.getAdaosProcent().toPlainString());
		recalculeazaPreturi((Object) null);
		// campul de pret vanzare se completeaza cu pretul cu adaos al articolului
		campPretVanzare.setText(art.getPretCuAdaos().toPlainString());
		// keyTyped fires before the character reaches the field's text. Deferring with invokeLater
		// makes the checks and the recalculation read the text after the keystroke has been
		// applied.
		KeyListener kl = new KeyAdapter() {
			@Override
			public void keyTyped(final KeyEvent e) {
				javax.swing.SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// pe pozitiile de tip baza_nir pretul de achizitie nu poate fi modificat
						if ("baza_nir".equals(articol.getTip_pozitie()) && e.getSource() == campPretAchizitie) {
							Messages.showWarning (
									JDialogEditareArticolNir.this,
									"Valoarea pretului de achizitie pe un nir " + "storno nu poate fi modificata!", "Eroare");
							// Putting the stored price back undoes the keystroke, so the purchase
							// price of a storno line cannot drift from the original reception.
							campPretAchizitie.setText(articol.getPret().toPlainString());
							return;
						}
						if (gestiune != null && gestiune.getTip() == 1) { // il aplicam doar pe gestiunile de magazin
							recalculeazaPreturi(e.getSource());
						}
					}
				});
			}
		};
		campAdaosProcent.addKeyListener(kl);
		campPretVanzare.addKeyListener(kl);
		campPretAchizitie.addKeyListener(kl);
		// The renderer only changes colours; the combo model and its selection are unaffected.
		comboCotaTva.setRenderer(new CoteListCellRenderer());
		// Services keep markup and sale price disabled, and salveaza does not store markup values
		// for them either.
		if (art.isServiciu()) {
			campAdaosProcent.setEnabled(false);
			campPretVanzare.setEnabled(false);
		}
	}

	/**
	 * Afiseaza cu gri cotele TVA de 19%.
	 */
	public class CoteListCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Only rates whose integer percent equals 19 are drawn grey, selected or not; every
			// other rate keeps the colours chosen by the default renderer.
			if (value != null && value instanceof CotaTva && ((CotaTva) value).getProcent() == 19) {
				java.awt.Color fc = c.getForeground();
				try {
					fc = java.awt.Color.GRAY;
				} catch (Exception e) {
					e.printStackTrace();
					fc = java.awt.Color.GRAY;
				}
				c.setForeground(fc);
			}
			return c;
		}
	}

	/**
	 * Recalculeaza preturile.
	 *
	 * @param source the source
	 */
	private void recalculeazaPreturi(Object source) {
		// Intermediate divisions keep 10 significant digits with HALF_UP before each result is cut
		// to precizie decimals. The source picks the direction: the markup field drives the sale
		// price, and the sale price field drives the markup. Any other source, including null or
		// the purchase price field, only fills gaps through the recursive call further down.
		MathContext mc = new MathContext(10, RoundingMode.HALF_UP);
		// With no rate selected, cota stays null, which later blanks every derived output, unless
		// the company is not a VAT payer, where the rate becomes zero.
		BigDecimal cota = comboCotaTva.getSelectedIndex() < 0 ? null
				: Common.getProcentCota(((CotaTva) comboCotaTva.getSelectedItem()).getTvaId());
		BigDecimal pret = null;
		// Empty or unparseable text leaves each value null instead of throwing, and each branch
		// runs only when all its inputs parsed. Unlike salveaza, no comma is replaced here, so a
		// value typed as 12,5 counts as missing.
		try {
			pret = new BigDecimal(campPretAchizitie.getText());
		} catch (Exception e) {
		}

		BigDecimal adaosProcent = null;
		try {
			adaosProcent = new BigDecimal(campAdaosProcent.getText());
		} catch (Exception e) {
		}

		BigDecimal adaosUnitar = null;
		BigDecimal tvaUnitar = null;
		BigDecimal pretCuAdaos = null;
		try {
			pretCuAdaos = new BigDecimal(campPretVanzare.getText());
		} catch (Exception e) {
		}

		if (!Common.isPlatitorTva()) {
			cota = BigDecimal.ZERO;
		}
		// Example with precizie 2, purchase 10.00, markup 25 and rate 19: unit markup =
		// 10.00*25/100 = 2.50; net sale price 12.50; VAT = 12.50*19/100 = 2.375, rounded to 2.38;
		// gross sale price 14.88.
		if (source == campAdaosProcent) { // modificarea adaosului
			if (adaosProcent != null && pret != null && cota != null) {
				adaosProcent = adaosProcent.setScale(precizie, RoundingMode.HALF_UP);
				adaosUnitar = pret.multiply(adaosProcent).divide(BigDecimal.valueOf(100), mc);
				adaosUnitar = adaosUnitar.setScale(precizie, RoundingMode.HALF_UP);
				pretCuAdaos = pret.add(adaosUnitar);
				tvaUnitar = pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100), mc);
				tvaUnitar = tvaUnitar.setScale(precizie, RoundingMode.HALF_UP);
				pretCuAdaos = pretCuAdaos.add(tvaUnitar);
			}
			// calculam adaosul in functie de pretul cu adaos
		} else if (source == campPretVanzare) { // modificarea pretuli de vanzare
			// Reverses the markup branch. Example with gross 14.88, rate 19 and purchase 10.00:
			// VAT 2.38, unit markup 14.88-2.38-10.00 = 2.50, markup percent 2.50*100/10.00 =
			// 25.00.
			if (pretCuAdaos != null && pret != null && cota != null) {
				pretCuAdaos.setScale(precizie, RoundingMode.HALF_UP);
				// calculam tva-ul
				tvaUnitar = pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100).add(cota), mc);
				tvaUnitar = tvaUnitar.setScale(precizie, RoundingMode.HALF_UP);
				// calculam adaosul unitar
				adaosUnitar = pretCuAdaos.subtract(tvaUnitar).subtract(pret);
				// A purchase price of zero makes this division throw ArithmeticException, which is
				// not caught in this method.
				adaosProcent = adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(pret, mc);
				adaosProcent = adaosProcent.setScale(precizie, RoundingMode.HALF_UP);
			}
		}

		// A negative unit markup means the sale price does not cover purchase plus VAT. Markup and
		// VAT outputs are then blanked, and the no-rate blanking below works the same way for all
		// four values.
		if (adaosUnitar != null && adaosUnitar.compareTo(BigDecimal.ZERO) < 0) {
			adaosUnitar = null;
			tvaUnitar = null;
			adaosProcent = null;
		}
		if (cota == null) // cand nu avem cota nu prea ''comparam'' pretul
		{
			pretCuAdaos = null;
			adaosProcent = null;
			tvaUnitar = null;
			adaosUnitar = null;
		}
		// workaround pentru cand adaosul nu e calculat, dar avem suficiente date
		// ca sa-l calculam

		if (pret != null && cota != null && adaosProcent != null && (tvaUnitar == null || adaosUnitar == null)
				&& source != campPretVanzare) {
			// Re-enters as if the markup field had changed, so the constructor's null-source call
			// and keystrokes in the purchase price field rebuild every output from the current
			// markup. The sale price source is excluded so a gross price being typed is never
			// replaced. The recursion goes at most one level: the markup branch either sets both
			// values, or nulls markup when they come out negative.
			recalculeazaPreturi(campAdaosProcent);
			return;
		}
		// The field the user is typing in is never rewritten, so the partial input and caret stay
		// where they are; only the other fields get the computed values.
		if (source != campAdaosProcent) {
			campAdaosProcent.setText(adaosProcent == null ? "" : adaosProcent.toPlainString());
		}
		campAdaosUnitar.setText(adaosUnitar == null ? "" : adaosUnitar.toPlainString());
		campTvaUnitar.setText(tvaUnitar == null ? "" : tvaUnitar.toPlainString());
		if (source != campPretVanzare) {
			campPretVanzare.setText(pretCuAdaos == null ? "" : pretCuAdaos.toPlainString());
		}
	}

	/**
	 * Aplica mod depozit.
	 *
	 * @param tip the tip
	 */
	private void aplicaModDepozit(int tip) {
		// Type 2 stands for depot mode, where every markup, VAT and sale price widget is hidden.
		// For other types the block only runs when the markup label is already hidden, and then it
		// shows them again. In this class only the constructor calls it, before the VAT widgets
		// are hidden for non-payers.
		boolean depozitMode = tip == 2;
		if (!etiAdaos.isVisible() || depozitMode) {
			etiAdaos.setVisible(!depozitMode);
			etiAdaosUnitar.setVisible(!depozitMode);
			etiPretVanzare.setVisible(!depozitMode);
			etiTvaUnitar.setVisible(!depozitMode);
			campPretVanzare.setVisible(!depozitMode);
			campAdaosProcent.setVisible(!depozitMode);
			campAdaosUnitar.setVisible(!depozitMode);
			campTvaUnitar.setVisible(!depozitMode);
			comboCotaTva.setVisible(!depozitMode);
			etiCotaTva.setVisible(!depozitMode);

		}
	}

	/**
	 * Salveaza.
	 */
	public void salveaza() {
		// Runs only for a new product, the free-text name being visible, when codes are on. With
		// product codes it checks name plus code; with only bar codes it checks the code alone.
		// Any positive id means the code is taken.
		if (campDenumireNou.isVisible() && (codProdusActiv || codBareActiv)) { // suntem pe produsul nou si avem cod de
							   // produs/bare activat
			int articolId = 0;
			if (codProdusActiv) // daca avem bifat codul de produse activ
				articolId = Articol.findIdByDenumire(campDenumireNou.getText(), campCodProdus.getText());
			else // altfel consideram ca avem doar cod de bare
				articolId = Articol.findIdByCod(campCodProdus.getText());
			if (articolId > 0) {
				String message = "Exista deja un produs cu acest cod. Va rugam introduceti un alt cod produs.";
				if (codBareActiv) {
					message = "Exista deja un produs cu acest cod de bare. Va rugam introduceti un alt cod de bare.";
				}
				Messages.showError(JDialogEditareArticolNir.this, message, "Atentie");
				campCodProdus.requestFocus();
				return;
			}
		}
		// The visible input shows which mode the constructor chose, so den is read from the field
		// the user actually filled.
		boolean existProd = cautareArticol.isVisible();
		boolean isServ = cautareServiciu.isVisible();
		String den = existProd ? cautareArticol.getText()
				: isServ ? cautareServiciu.getText() : campDenumireNou.getText();

		// Cleared before the remaining checks, so even a save that fails later leaves the flag
		// false on the caller's object.
		if (articol.isDiscountAplicatPeNir()) {
			norsatro.Messages.showSuccess(this, "Pentru acest articol a fost aplicat un discount "
					+ "care va fi suprascris!", "");
			articol.setDiscountAplicatPeNir(false);
		}
		// In catalog mode the name must exist in the catalog, matched by name alone when codes are
		// off, or by name and code when either code flag is on. Text typed in the search box that
		// matches nothing stops here.
		if (existProd) {
			boolean err_mesaj = !codProdusActiv && !codBareActiv ? Common.articleExists(den) == 'y'
					: Common.hasArticolByDenumireCod(den, campCodProdus.getText());
			if (!err_mesaj) {
				String mesaj_err = "Produsul "
						+ (!codProdusActiv && !codBareActiv ? den : den + "(" + campCodProdus.getText() + ")")
						+ " nu se regaseste in baza de date, va rugam sa alegeti un produs existent."
						+ "\nPentru un produs nou selectati tabul \"Produs nou\" si completati "
						+ " datele necesare.";
				Messages.showError(JDialogEditareArticolNir.this, mesaj_err, "Atentie");
				return;
			}
		}

		// A blank name sends focus to the catalog search even in new-product or service mode.
		if (den.trim().length() == 0) {
			Messages.showWarning(JDialogEditareArticolNir.this, "Introduceti denumirea articolului!", "Atentie");
			cautareArticol.requestFocus();
			return;
		}
		String um = campUm.getText();
		if (um.trim().length() == 0) {
			Messages.showWarning(JDialogEditareArticolNir.this, "Introduceti unitatea de masura a articolului!",
					"Atentie");
			campUm.requestFocus();
			return;
		}
		if (campCantitate.getText().trim().length() == 0) {
			Messages.showWarning(JDialogEditareArticolNir.this, "Introduceti cantitatea!", "Atentie");
			campCantitate.requestFocus();
			return;
		}
		if (campPretAchizitie.getText().length() == 0) {
			Messages.showWarning(JDialogEditareArticolNir.this, "Introduceti pretul articolului!", "Atentie");
			campPretAchizitie.requestFocus();
			return;
		}
		boolean depozitMode = gestiune.getTip() == 2;
		// mode depozit - pe depozit nu lasam sa se introduca adaos si pretul de
		// vanzare
		if (!depozitMode) {
			// A rate is required only for VAT payers outside depot mode; markup and sale price
			// must also be non-empty there.
			if (comboCotaTva.getSelectedIndex() < 0 && Common.isPlatitorTva()) {

				Messages.showWarning(JDialogEditareArticolNir.this, "Trebuie sa selectati cota articolului!", "Atentie");
				comboCotaTva.requestFocus();
				return;

			}
			if (campAdaosProcent.getText().length() == 0) {
				Messages.showWarning(JDialogEditareArticolNir.this, "Introduceti adaosul articolului!", "Atentie");
				campAdaosProcent.requestFocus();
				return;
			}
			if (campPretVanzare.getText().length() == 0) {
				Messages.showWarning(JDialogEditareArticolNir.this, "Introduceti pretul de vanzare al articolului!",
						"Atentie");
				campPretVanzare.requestFocus();
				return;
			}

		}
		// Quantity, purchase price and conformity quantity accept a comma as decimal separator.
		// Markup and sale price are parsed without that replacement.
		BigDecimal cantitate = BigDecimal.ZERO;
		try {
			cantitate = new BigDecimal(campCantitate.getText().replaceAll(",", "."));
			cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
			// A baza_nir line reverses an earlier reception, so its quantity must be zero or
			// negative and its size is bounded by cantMaxStornabila. The bound comes from the
			// stock query for the original reception when its transaction and NIR load; otherwise
			// it is the remaining quantity of the transaction.
			if ("baza_nir".equals(articol.getTip_pozitie())) {
				BigDecimal cantMaxStornabila = BigDecimal.ZERO;

				try {
					Tranzactie t = Tranzactie.get(articol.getTranzactieId());
					if (t != null) {
						NIR nir = null;
						try {
							// If the reception cannot be loaded, the save ends without a message;
							// only the stack trace is printed.
							nir = NIR.load(t.getSerieId(), t.getNrDoc(), null);
						} catch (Exception ex) {
							ex.printStackTrace();
							return;
						}
						int serieId = Serie.findBySerieAndTip(nir.getSerie(), "n").getSerieId();
						cantMaxStornabila = StocArticol.sumCantitatePretDoc(t.getPrimitorGestiuneId(),
								articol.getArticol_id(), t.getData(), articol.getPret(), nir.getNumar(), serieId);
					} else
						cantMaxStornabila = Tranzactie.getCantitateRamasa(articol.getTranzactieId(),
								articol.getArticol_id());
				} catch (SQLException ex) {
					ex.printStackTrace();
					cantMaxStornabila = Tranzactie.getCantitateRamasa(articol.getTranzactieId(), articol.getArticol_id());
				}
				// A negated value below zero means the typed quantity was positive. Example: typed
				// 3 gives -3, which is rejected; typed -3 gives 3 and goes on to the limit check.
				if (cantitate.negate().compareTo(BigDecimal.ZERO) < 0) {
					Messages.showWarning(JDialogEditareArticolNir.this,
							"Cantitatea de stornat trebuie sa fie negativa!", "Eroare");
					campCantitate.requestFocusInWindow();
					campCantitate.selectAll();
					return;
				}

				// Example: with a limit of 5, typed -7 gives 7 > 5 and is rejected. Typed -5
				// passes, since equality is allowed.
				if (cantitate.negate().compareTo(cantMaxStornabila) > 0) {
					Messages.showWarning(JDialogEditareArticolNir.this,
							"Nu puteti storna o cantitate mai mare decat " + cantMaxStornabila.toPlainString() + "!",
							"Eroare");
					campCantitate.requestFocusInWindow();
					campCantitate.selectAll();
					return;
				}

			}
		} catch (NumberFormatException e) {
			Messages.showWarning(JDialogEditareArticolNir.this, "Introduceti un numar valid pentru cantitate!", "Atentie");
			return;
		}
		BigDecimal pret = BigDecimal.ZERO;
		try {
			pret = new BigDecimal(campPretAchizitie.getText().replaceAll(",", "."));
			pret = pret.setScale(precizie, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			Messages.showError(JDialogEditareArticolNir.this, "Introduceti un numar valid pentru pret!", "Atentie");
			return;
		}
		// Zero passes; only a negative purchase price is refused.
		if (pret.compareTo(BigDecimal.ZERO) < 0) {
			Messages.showError(JDialogEditareArticolNir.this, "Pretul nu poate fi negativ!", "Atentie");
			return;
		}

		BigDecimal valoare = BigDecimal.valueOf(0, 2);
		BigDecimal valoareTva = BigDecimal.valueOf(0, 2);
		// The id found here is written to the article later. When the insert setting is "true",
		// exactly -1 in catalog mode ends the save; any other negative value, or another mode,
		// lets the save go on with that id.
		int articolId = Articol.findIdByDenumire(den,
				!codProdusActiv && !codBareActiv ? null : campCodProdus.getText());
		if (Common.getInsertArticoleSetting().equals("true") && articolId < 0) {
			// daca considerim ca am editat cu ajutorul search-box-ului atunci ar trebui sa
			// dea articol id>0

			if (articolId == -1 && existProd) {
				Messages.showError(JDialogEditareArticolNir.this,
						"Acest produs/serviciu nu exista in nomenclator. Adaugati din panoul  'Produs nou'.",
						"Eroare");
				return;
			}
		}
		//verificam ca la produs sa nu vina un serviciu
		Articol artDb = Articol.get(Articol.findIdByDenumire(den,
				!campCodProdus.isVisible() ? null : campCodProdus.getText()));
		// This lookup chooses between name-only and name-plus-code by the code field's visibility,
		// which the constructor ties to the same two flags. It refuses to record a product under a
		// name the catalog holds as a service.
		if (artDb != null && artDb.isServiciu() && !articol.isServiciu()) {
			Messages.showError(JDialogEditareArticolNir.this,
					"Acest articol exista deja ca serviciu. Nu poate fi adaugat si ca produs cu aceeasi denumire.",
					"Eroare");
			return;
		}
		BigDecimal cantitateConfDoc = BigDecimal.ZERO;
		try {
			cantitateConfDoc = new BigDecimal(campCantConfDoc.getText().replaceAll(",", ".")).setScale(precizie, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			Messages.showError(JDialogEditareArticolNir.this, "Introduceti o valoare valida ca si cantitate conform documente!",
					"Atentie");
			return;
		}

		// In depot mode these stay zero and are never written to the article, since the store-mode
		// block below is skipped.
		BigDecimal adaosProcent = BigDecimal.ZERO;
		BigDecimal pretCuAdaos = BigDecimal.ZERO;
		BigDecimal adaosUnitar = BigDecimal.ZERO;

		if (!depozitMode) {
			try {
				adaosProcent = new BigDecimal(campAdaosProcent.getText()).setScale(precizie, RoundingMode.HALF_UP);
			} catch (NumberFormatException e) {
				Messages.showError(JDialogEditareArticolNir.this, "Introduceti o valoare valida ca si adaos procent!", "Atentie");
				return;
			}

			try {
				pretCuAdaos = new BigDecimal(campPretVanzare.getText()).setScale(precizie, RoundingMode.HALF_UP);
			} catch (NumberFormatException e) {
				Messages.showError(JDialogEditareArticolNir.this, "Introduceti o valoare valida ca si pret cu adaos!", "Atentie");
				return;
			}

			if (!articol.isServiciu()) {
				try {
					// The unit markup comes from the disabled field filled by recalculeazaPreturi.
					// If the last recalculation blanked it, for example because the markup came
					// out negative, parsing fails here and the save stops.
					adaosUnitar = new BigDecimal(campAdaosUnitar.getText());
				} catch (NumberFormatException e) {
					Messages.showError(JDialogEditareArticolNir.this, "Introduceti o valoare valida ca si adaos procent!", "Atentie");
					return;
				}
			}
		}
		// verificam pret cu adaos (pretul de vanzare) cu cel din baza de date
		ModificarePret modificarePret = null;
		// Only for an existing product in a type 1 store. If the new gross price differs from the
		// store's current one and the stock there is above zero, the user must confirm, and a
		// price-change record is prepared. Answering anything but yes ends the save with nothing
		// written.
		if (!depozitMode && gestiune.getTip() == 1 && existProd) {
			try {
				BigDecimal pretCuAdaosInit = Common.getPretArticolInGestiune("" + articolId, gestiune.getDenumire());
				if (pretCuAdaosInit != null && pretCuAdaos.compareTo(pretCuAdaosInit) != 0
						&& StocArticol.sumCantitate(gestiune.getId(), articolId).compareTo(BigDecimal.ZERO) > 0) {
					// exista diferente si exista stoc
					if (Messages.askYesNo(JDialogEditareArticolNir.this, "Ati modificat pretul de vanzare al produsului " + den + "." +
									"\nAceasta modificare trebuie insotita de un proces verbal de modificare pret." + "\n" +
									"Doriti sa continuati?",
							"Atentie") != JOptionPane.YES_OPTION)
						return;
					// pregatim modificarea de pret pentru articol
					BigDecimal proc = pretCuAdaos.multiply(BigDecimal.valueOf(100)).divide(pretCuAdaosInit,
							MathContext.DECIMAL32);
					// proc is the percentage change of the sale price. Example: old 12.50 and new
					// 15.00 give 1500/12.50 = 120, scaled to 120.00, minus 100 = 20.00.
					proc = proc.setScale(precizie, RoundingMode.HALF_UP);
					proc = proc.subtract(BigDecimal.valueOf(100));
					int tvaIdArt = Articol.getTvaId(articolId);
					modificarePret = new ModificarePret(articolId, cantitate, proc, pretCuAdaosInit, pretCuAdaos, -1,
							tvaIdArt, tvaIdArt);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Both stay 0 unless the VAT-payer product branch sets them. The store-mode block writes
		// them as the article's rate, so non-payers get a zero rate and zero VAT.
		int procent = 0;
		int tvaId = 0;
		articol.setCantitate(cantitate);
		articol.setCantitateConfDoc(cantitateConfDoc);

		if (codProdusActiv || codBareActiv)
			articol.setCod(campCodProdus.getText());
		articol.setDenumire(den);
		articol.setPret(pret);
		articol.setPret_unitar(pret);
		articol.setUM(um);
		// Three cases write values: a product with a VAT payer, a product without, and a service
		// in depot mode. A service outside depot mode keeps its previous value and VAT.
		if (Common.getPlatitorTva() == 'y' && !articol.isServiciu()) {
			CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
			tvaId = c.getTvaId();
			procent = c.getProcent();
			// Example: quantity 3, price 10.00 and rate 19 give a value of 30.00 and VAT of
			// 30.00*19/100 = 5.70.
			valoare = cantitate.multiply(pret);
			valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
			valoareTva = valoare.multiply(BigDecimal.valueOf(procent)).divide(BigDecimal.valueOf(100),
					new MathContext(20, RoundingMode.HALF_UP));
			valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
			articol.setValoare(valoare);
			articol.setValoareTva(valoareTva);
		} else if (!articol.isServiciu()) {
			valoare = cantitate.multiply(pret);
			valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
			articol.setValoare(valoare);
			articol.setValoareTva(valoareTva);
		} else if (articol.isServiciu() && depozitMode) {//daca suntem pe depozit, plecam in receptii si avem serviciu
			//avem nevoie de calculul valoare
			valoare = cantitate.multiply(pret);
			valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
			//pentru platitor TVA in cazul serviciilor luam valoare cu TVA
			//fara sa aducem pretul la pret unitar cu TVA
			if (Common.getPlatitorTva() == 'y') {
				CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
				procent = c.getProcent();
				valoareTva = valoare.multiply(BigDecimal.valueOf(procent)).divide(BigDecimal.valueOf(100),
						new MathContext(20, RoundingMode.HALF_UP));
				valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
				articol.setValoareTva(valoareTva);
			}
			articol.setValoare(valoare);
		}
		articol.setArticol_id(articolId);
		if (modificarePret != null)
			articol.setModificarePret(modificarePret);
		// In store mode the purchase-based values just set are replaced by sale-based ones. The
		// value is gross sale price times quantity; VAT is extracted per unit, rounded, then
		// multiplied by quantity. Example: gross 14.88, rate 19, quantity 3 give 44.64, and unit
		// VAT 14.88*19/119 = 2.3758, rounded to 2.38, times 3 = 7.14.
		if (!depozitMode && !articol.isServiciu()) {// doar pentru mode magazin
			articol.setAdaosProcent(adaosProcent);
			// The unit markup was parsed from the field computed by recalculeazaPreturi above.
			articol.setAdaosValoric(adaosUnitar);
			articol.setPretCuAdaos(pretCuAdaos);
			valoare = articol.getPretCuAdaos().multiply(articol.getCantitate(), new MathContext(10, RoundingMode.HALF_UP));
			valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
			valoareTva = articol.getPretCuAdaos().multiply(BigDecimal.valueOf(procent))
					.divide(BigDecimal.valueOf(100).add(BigDecimal.valueOf(procent)), new MathContext(10, RoundingMode.HALF_UP));

			valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
			valoareTva = valoareTva.multiply(articol.getCantitate());
			valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
			articol.setValoareTva(valoareTva);
			articol.setValoare(valoare);
			articol.setCota_tva(procent);
			articol.setTva_id(tvaId);

		}

		// The fields are cleared before dispose; the result lives only in articol, which the
		// caller reads through getArticol.
		cautareArticol.setText("");
		campUm.setText("");
		campCantitate.setText("");
		campCantConfDoc.setText("");
		campAdaosProcent.setText("");
		campPretVanzare.setText("");
		campTvaUnitar.setText("");
		campAdaosUnitar.setText("");
		campPretAchizitie.setText("");
		campCodProdus.setText("");
		campDenumireNou.setText("");

		cautareArticol.requestFocus();
		// initComponents keeps the default content pane, so this branch runs only if that pane has
		// been replaced by a JScrollPane.
		if (getContentPane() instanceof javax.swing.JScrollPane) {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					panouButoane.scrollRectToVisible(new java.awt.Rectangle(0, 0, 1, 1));
				}
			});
		}

		cautareArticol.getSbTextField().requestFocus();
		dispose();
	}

	public void actualizeazaId(String id) {

	}

	/** The panou principal. */
	protected javax.swing.JPanel panouPrincipal;
	
	/** The combo cota tva. */
	protected javax.swing.JComboBox comboCotaTva;
	
	/** The campPret vanzare. */
	protected javax.swing.JTextField campPretVanzare;
	
	/** The grup butoane. */
	protected javax.swing.ButtonGroup grupButoane;
	
	/** The buton inapoi. */
	protected javax.swing.JButton butonInapoi;
	
	/** The buton modifica. */
	protected javax.swing.JButton butonModifica;
	
	/** The eti adaos. */
	protected javax.swing.JLabel etiAdaos;
	
	/** The eti adaos unitar. */
	protected javax.swing.JLabel etiAdaosUnitar;
	
	/** The eti cant conf doc. */
	protected javax.swing.JLabel etiCantConfDoc;
	
	/** The eti cant recep. */
	protected javax.swing.JLabel etiCantRecep;
	
	/** The eti cod produs. */
	protected javax.swing.JLabel etiCodProdus;
	
	/** The eti cota tva. */
	protected javax.swing.JLabel etiCotaTva;
	
	/** The eti denumire. */
	protected javax.swing.JLabel etiDenumire;
	
	/** The eti pret achizitie. */
	protected javax.swing.JLabel etiPretAchizitie;
	
	/** The eti pret vanzare. */
	protected javax.swing.JLabel etiPretVanzare;
	
	/** The eti tva unitar. */
	protected javax.swing.JLabel etiTvaUnitar;
	
	/** The eti um. */
	protected javax.swing.JLabel etiUm;
	
	/** The panou central. */
	protected javax.swing.JPanel panouCentral;
	
	/** The panou campuri. */
	protected javax.swing.JPanel panouCampuri;
	
	/** The panou butoane. */
	protected javax.swing.JPanel panouButoane;

	/** The camp adaos procent. */
	protected javax.swing.JTextField campAdaosProcent;
	
	/** The camp adaos unitar. */
	protected javax.swing.JTextField campAdaosUnitar;
	
	/** The camp cant conf doc. */
	protected javax.swing.JTextField campCantConfDoc;
	
	/** The camp cantitate. */
	protected javax.swing.JTextField campCantitate;
	
	/** The camp cod produs. */
	protected javax.swing.JTextField campCodProdus;
	
	/** The camp denumire. */
	protected SBACPanel cautareArticol;

	/** The camp denumire serviciu. */
	protected SBACPanel cautareServiciu;
	/** The camp pret achizitie. */
	protected javax.swing.JTextField campPretAchizitie;
	
	/** The camp denumire. */
	protected javax.swing.JTextField campDenumireNou;
	
	/** The camp tva unitar. */
	protected javax.swing.JTextField campTvaUnitar;
	
	/** The camp um. */
	protected javax.swing.JTextField campUm;

	/**
	 * Inits the components.
	 */
	private void initComponents() {
		// Lays the widgets out in a two-column GridBag on panouCampuri, with labels in column 0
		// and inputs in column 1, rows 0 to 10. The three name inputs share cell (1,0), and the
		// constructor makes only one of them visible.
		grupButoane = new javax.swing.ButtonGroup();
		panouPrincipal = new javax.swing.JPanel();
		panouCentral = new javax.swing.JPanel();
		panouCampuri = new javax.swing.JPanel();
		etiDenumire = new javax.swing.JLabel();
		etiUm = new javax.swing.JLabel();
		// The UM suggestions are drawn from the um column of articole.
		campUm = new SBAutoSuggesterJTextField("articole", "um", true);
		etiCantRecep = new javax.swing.JLabel();
		campCantitate = new javax.swing.JTextField();
		etiCantConfDoc = new javax.swing.JLabel();
		campCantConfDoc = new javax.swing.JTextField();
		// The catalog search excludes services and deleted rows. With product codes on, the
		// display text adds the code in bold when one is set, using SQL-side string concatenation.
		cautareArticol = new Config().getValue("cod_produs").equals("true") ? new SBACPanel(
				"articole",
				"CASE(cod is null or cod=='') WHEN 1 THEN denumire ELSE denumire||' <font><b> '||cod||'</font>' END",
				"articol_id", " and is_serviciu=0  and deleted!='y'")
				: new SBACPanel("articole", "denumire", "articol_id", " and is_serviciu=0 and deleted!='y'");


		campDenumireNou = new javax.swing.JTextField();
		comboCotaTva = new javax.swing.JComboBox();
		etiCotaTva = new javax.swing.JLabel();
		etiAdaos = new javax.swing.JLabel();
		campAdaosProcent = new javax.swing.JFormattedTextField();
		etiPretAchizitie = new javax.swing.JLabel();
		campPretAchizitie = new javax.swing.JTextField();
		etiAdaosUnitar = new javax.swing.JLabel();
		campAdaosUnitar = new javax.swing.JFormattedTextField();
		etiPretVanzare = new javax.swing.JLabel();
		campPretVanzare = new javax.swing.JFormattedTextField();
		campTvaUnitar = new javax.swing.JFormattedTextField();
		etiTvaUnitar = new javax.swing.JLabel();
		etiCodProdus = new javax.swing.JLabel();
		campCodProdus = new javax.swing.JTextField();
		// The service search draws names from transaction details whose is_serviciu is above zero,
		// not from the article catalog.
		cautareServiciu = new SBACPanel("tranzactii_detalii", "articol_denumire", "articol_id", true,
				" and is_serviciu>0 ");
		panouButoane = new javax.swing.JPanel();
		butonModifica = new javax.swing.JButton();
		butonInapoi = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

		panouPrincipal.setLayout(new javax.swing.BoxLayout(panouPrincipal, javax.swing.BoxLayout.LINE_AXIS));

		panouCentral.setLayout(new java.awt.GridBagLayout());

		panouCampuri.setFocusable(false);
		panouCampuri.setLayout(new java.awt.GridBagLayout());

		etiDenumire.setText("Denumire");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiDenumire, gridBagConstraints);

		etiUm.setText("U.M.");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiUm, gridBagConstraints);

		campUm.setPreferredSize(new java.awt.Dimension(120, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campUm, gridBagConstraints);

		etiCantRecep.setText("Cant. receptionata");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiCantRecep, gridBagConstraints);

		campCantitate.setPreferredSize(new java.awt.Dimension(120, 20));
		campCantitate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionCantitate(evt);
			}
		});
		// Leaving the quantity field copies its text into the conformity quantity, overwriting
		// anything typed there before.
		campCantitate.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				copiazaCantitate(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campCantitate, gridBagConstraints);

		etiCantConfDoc.setText("Cant. conform doc.");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiCantConfDoc, gridBagConstraints);

		campCantConfDoc.setPreferredSize(new java.awt.Dimension(120, 20));
		campCantConfDoc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionCantConfDoc(evt);
			}
		});
		campCantConfDoc.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				selecteazaConfDoc(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campCantConfDoc, gridBagConstraints);

		cautareArticol.setMaximumPopupSize(new java.awt.Dimension(600, 600));
		cautareArticol.setMinimumPopupSize(new java.awt.Dimension(140, 50));
		cautareArticol.setPreferredSize(new java.awt.Dimension(250, 20));
		// Leaving the catalog search fills code, UM and VAT rate from the chosen product through
		// incarcaArticolSelectat.
		cautareArticol.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				incarcaArticolSelectat(evt);
			}
		});
		
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(cautareArticol, gridBagConstraints);

		campDenumireNou.setMargin(new java.awt.Insets(0, 0, 0, 0));
		campDenumireNou.setPreferredSize(new java.awt.Dimension(250, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campDenumireNou, gridBagConstraints);
		
		comboCotaTva.setOpaque(false);
		comboCotaTva.setPreferredSize(new java.awt.Dimension(120, 20));
		// Each rate change goes through onCotaSchimbata, which may switch on reverse-charge rates
		// and reload the model.
		comboCotaTva.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onCotaSchimbata(evt);
			}
		});
		
		comboCotaTva.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				ascundeBalon(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(comboCotaTva, gridBagConstraints);

		etiCotaTva.setText("Cota TVA");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiCotaTva, gridBagConstraints);

		etiAdaos.setText("Adaos (%)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiAdaos, gridBagConstraints);

		campAdaosProcent.setPreferredSize(new java.awt.Dimension(120, 20));
		campAdaosProcent.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionAdaosProcent(evt);
			}
		});
		// Leaving the markup field pre-selects the sale price text, so typing there replaces the
		// whole value.
		campAdaosProcent.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				selecteazaPretVanzare(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campAdaosProcent, gridBagConstraints);

		etiPretAchizitie.setText("Pret achizitie");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiPretAchizitie, gridBagConstraints);

		campPretAchizitie.setPreferredSize(new java.awt.Dimension(120, 20));
		campPretAchizitie.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionPretAchizitie(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campPretAchizitie, gridBagConstraints);

		etiAdaosUnitar.setText("Adaos unitar");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiAdaosUnitar, gridBagConstraints);

		// Unit markup and unit VAT are disabled outputs; only recalculeazaPreturi writes them, and
		// salveaza reads the unit markup back.
		campAdaosUnitar.setBackground(new java.awt.Color(232, 232, 232));
		campAdaosUnitar.setEnabled(false);
		campAdaosUnitar.setPreferredSize(new java.awt.Dimension(120, 20));
		campAdaosUnitar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionAdaosUnitar(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campAdaosUnitar, gridBagConstraints);

		etiPretVanzare.setText("Pret vanzare (cu TVA)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiPretVanzare, gridBagConstraints);

		campPretVanzare.setPreferredSize(new java.awt.Dimension(120, 20));
		campPretVanzare.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionPretVanzare(evt);
			}
		});
		campPretVanzare.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				focusPretVanzare(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campPretVanzare, gridBagConstraints);

		campTvaUnitar.setBackground(new java.awt.Color(232, 232, 232));
		campTvaUnitar.setEnabled(false);
		campTvaUnitar.setPreferredSize(new java.awt.Dimension(120, 20));
		campTvaUnitar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionTvaUnitar(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campTvaUnitar, gridBagConstraints);

		etiTvaUnitar.setText("TVA unitar");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiTvaUnitar, gridBagConstraints);

		etiCodProdus.setText("Cod produs");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(etiCodProdus, gridBagConstraints);

		// Read-only by default; the constructor makes it editable only for a new product.
		campCodProdus.setBackground(new java.awt.Color(222, 222, 222));
		campCodProdus.setEditable(false);
		campCodProdus.setPreferredSize(new java.awt.Dimension(120, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(campCodProdus, gridBagConstraints);

		cautareServiciu.setMaximumPopupSize(new java.awt.Dimension(600, 600));
		cautareServiciu.setMinimumPopupSize(new java.awt.Dimension(350, 30));
		cautareServiciu.setPreferredSize(new java.awt.Dimension(250, 20));
		cautareServiciu.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				focusServiciu(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				verificaServiciu(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		panouCampuri.add(cautareServiciu, gridBagConstraints);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
		panouCentral.add(panouCampuri, gridBagConstraints);
		butonModifica.setText("Modifica");
		// The icons load from a path relative to the working directory, so a different start
		// directory leaves the buttons without images.
		butonModifica.setIcon(new javax.swing.ImageIcon("./images/buttons/edit.gif"));
		butonModifica.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionModifica(evt);
			}
		});

		panouButoane.add(butonModifica);
		butonInapoi.setText("Inapoi");
		butonInapoi.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
		butonInapoi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionInapoi(evt);
			}
		});

		panouButoane.add(butonInapoi);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
		panouCentral.add(panouButoane, gridBagConstraints);
		panouPrincipal.add(panouCentral);

		getContentPane().add(panouPrincipal);

		pack();
	}

	/**
	 * Action inapoi.
	 *
	 * @param evt
	 *          the evt
	 */
	private void actionInapoi(java.awt.event.ActionEvent evt) {
		dispose();
	}

	/**
	 * Action modifica.
	 *
	 * @param evt
	 *          the evt
	 */
	private void actionModifica(java.awt.event.ActionEvent evt) {
		// The save is the only path that writes to articol. Inapoi and the window close button
		// only dispose the dialog.
		salveaza();
	}

	/**
	 * Action cantitate.
	 *
	 * @param evt
	 *          the evt
	 */
	private void actionCantitate(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Copiaza cantitate.
	 *
	 * @param evt
	 *          the evt
	 */
	private void copiazaCantitate(java.awt.event.FocusEvent evt) {
		// Runs on every focus loss, so any value typed into the conformity field before returning
		// to quantity is replaced.
		campCantConfDoc.setText(campCantitate.getText());
	}

	/**
	 * Action cant conf doc.
	 *
	 * @param evt
	 *          the evt
	 */
	private void actionCantConfDoc(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Selecteaza conf doc.
	 *
	 * @param evt
	 *          the evt
	 */
	private void selecteazaConfDoc(java.awt.event.FocusEvent evt) {
		campCantConfDoc.selectAll();
	}

	/**
	 * Incarca articol selectat.
	 *
	 * @param evt
	 *          the evt
	 */
	private void incarcaArticolSelectat(java.awt.event.FocusEvent evt) {
		// An empty id means no suggestion was picked, so typed text alone leaves the other fields
		// untouched.
		String id = cautareArticol.getIdOfSelectedItem();
		if (id.length() != 0) {
			campUm.setText("");
			campCantConfDoc.setText("");
			campCantitate.setText("");
			campCodProdus.setText("");
			BigDecimal pret = BigDecimal.ZERO;
			String moneda = "RON";
			String query = "";
			String codLimba = articol.getCod_limba();
			// For a language other than RO only the listed columns are selected. Both queries must
			// return cod, um, moneda and tva_id, because they are read by name below.
			if (!codLimba.equals("RO"))
				query = "SELECT articole.denumire as denumire,articole.cod as cod,articole.um as um,articole.pret as pret,moneda,tva_id,cu_tva "
						+ "FROM articole " + " WHERE articole.articol_id = ?";
			else
				query = "SELECT * FROM articole WHERE articol_id = ?";
			Vector<Object> params = new Vector<Object>();
			// The id is parsed with new Integer, so a non-numeric id throws NumberFormatException,
			// which the SQLException handler does not catch.
			params.add(new Integer(id));
			try {
				ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
				if (rs.next()) {
					campCodProdus.setText(rs.getString("cod"));
					campUm.setText(rs.getString("um"));
					((SBAutoSuggesterJTextField) campUm).hidePopup();
					moneda = rs.getString("moneda");
					if (Common.getPlatitorTva() == 'y') {
						int tvaId = rs.getInt("tva_id");
						// The loop does not stop at the first match, so with duplicate tva ids the
						// last matching rate ends up selected. Each selection fires
						// onCotaSchimbata.
						for (int i = 0; i < comboCotaTva.getItemCount(); i++) {
							if (((CotaTva) comboCotaTva.getItemAt(i)).getTvaId() == tvaId) {
								comboCotaTva.setSelectedItem((CotaTva) comboCotaTva.getItemAt(i));
							}
						}
					}
					if (!codLimba.equals("RO")) {
						query = "SELECT * FROM traduceri_articole WHERE articol_id=? AND cod_limba =?";
						try {
							ResultSet rs2 = DBAccess.queryRowsWithParams(query, new Object[] { new Integer(id), codLimba });
							if (rs2.next()) {
							}
							rs2.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
				// Focus moves to the quantity field even when the query returns no row.
				campCantitate.requestFocus();
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Action adaos procent.
	 *
	 * @param evt
	 *          the evt
	 */
	private void actionAdaosProcent(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Selecteaza pret vanzare.
	 *
	 * @param evt
	 *          the evt
	 */
	private void selecteazaPretVanzare(java.awt.event.FocusEvent evt) {
		campPretVanzare.selectAll();
	}

	/**
	 * Action pret achizitie.
	 *
	 * @param evt
	 *          the evt
	 */
	private void actionPretAchizitie(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Action adaos unitar.
	 *
	 * @param evt
	 *          the evt
	 */
	private void actionAdaosUnitar(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Action pret vanzare.
	 *
	 * @param evt
	 *          the evt
	 */
	private void actionPretVanzare(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Action tva unitar.
	 *
	 * @param evt
	 *          the evt
	 */
	private void actionTvaUnitar(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Focus pret vanzare.
	 *
	 * @param evt
	 *          the evt
	 */
	private void focusPretVanzare(java.awt.event.FocusEvent evt) {
	}

	/**
	 * Focus serviciu.
	 *
	 * @param evt
	 *          the evt
	 */
	private void focusServiciu(java.awt.event.FocusEvent evt) {
	}

	/**
	 * Verifica serviciu.
	 *
	 * @param evt
	 *          the evt
	 */
	private void verificaServiciu(java.awt.event.FocusEvent evt) {
		cautareServiciu.getIdOfSelectedItem();

	}
	/**
	 * Atrage atentia utilizatorului la activarea cotelor pentru taxare inversa
	 * @param evt
	 * 			
	 */
	private void onCotaSchimbata(java.awt.event.ItemEvent evt) {
		// Item events arrive for both the deselected and the selected item. The branch acts only
		// on a reverse-charge rate while the setting is off. Setting it to true before reloading
		// keeps the events from setModel and setSelectedItem out of this branch.
		final CotaTva cota = (CotaTva) comboCotaTva.getSelectedItem();
		// Picking a reverse-charge rate while use_taxare_inversa is off turns the setting on and
		// reloads the rates into a new model. The picked rate is selected again in the reloaded
		// list, and the popup is reopened.
		if (CotaTva.isReverseChargeRate(cota) && !"true".equals(new Config().getValue("use_taxare_inversa"))) {
			balonInfo = SBBalloonTip.showTip(comboCotaTva,
					"Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");
			new Config().setValue("use_taxare_inversa", "true");
			CotaTva[] cote = Common.getCoteTva();
			comboCotaTva.setModel(new javax.swing.DefaultComboBoxModel(cote));
			for (CotaTva c : cote) {
				if (c.getTvaId() == cota.getTvaId()) {
					comboCotaTva.setSelectedItem(c);
					break;
				}
			}
			// Deferred so the popup opens after the current item event and the model swap have
			// finished.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					comboCotaTva.showPopup();
				}
			});

		}
	}
	/**
	 * Ascunde balonul informational.
	 *
	 * @param evt 
	 *          
	 */
	private void ascundeBalon(FocusEvent evt) {
		// The field is null until a reverse-charge tip has been shown, so the check avoids acting
		// on a tip that never existed.
		if (balonInfo != null)
			balonInfo.setVisible(false);
	}

	/**
	 * Gets the articol.
	 *
	 * @return the articol
	 */
	public Articol getArticol() {
		return articol;
	}

	/**
	 * The main method.
	 *
	 * @param args
	 *          the arguments
	 */
	public static void main(String args[]) {
		// Runs the dialog on its own with the first element of Articol.getArticole(1), precision 2
		// and no transfer. switchFirma runs before the dialog is built, and closing the window
		// ends the JVM.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				JDialogEditareArticolNir dialog = new JDialogEditareArticolNir(new javax.swing.JFrame(),
						Articol.getArticole(1).get(0), 2, false);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
}
