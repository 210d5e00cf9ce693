package norsatro.frames;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Moneda;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.utils.SBStringUtils;

public class JDialogFacturaAchizitie extends JDialog implements HyperlinkListener {

	static final String tooltipSerieNumar =
			"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Completati Seria si Numarul documentului <br/>"
					+ " Aceasta pot fi modificate si dupa salvarea documentului.</div>";
	static final String TIP_CURS =
			"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Cursul Valutei selectate. Acesta este preluat automat de pe Internet la pornirea programului si poate fi modificat manual.  </div>";
	static final String tooltipMoneda =
			"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegeti moneda in care a fost emis-o documentul.<br/>"
					+ " Pentru a adauga alte monede in lista accesati 'Configurare -> Configurari Program -> Monede'.<br/>"
					+ " Pentru valute totalurile vor fi afisate atat in moneda aleasa cat si in RON. <br/> </div>";
	static final String tooltipInfoSuplimentare =
			"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Informatii suplimentare referitoare la factura.</div>";
	static final String tooltipNrRegCom =
			"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului </div>";

	static final String TIP_LOCALITATE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Localitatea furnizorului</div>";

	static final String TIP_TARA =
			"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Tara furnizorului </div>";

	static final String tipTotal = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>";

	SBDatePicker dataDocumentPicker = new SBDatePicker(new Date());
	SBDatePicker dataIncasarePicker = new SBDatePicker(new Date());
	SBDatePicker dataScadentaPicker = null;

	JPanelNoResults noResultsPanel = new JPanelNoResults();

	boolean platitorTva = true;

	protected BigDecimal totalWithoutVat = BigDecimal.valueOf(0L, 2);
	protected BigDecimal totalVat = BigDecimal.valueOf(0L, 2);
	protected BigDecimal valoareTotala = BigDecimal.valueOf(0L, 2);
	protected BigDecimal bazaTvaDeductibila = BigDecimal.valueOf(0L, 2);
	protected BigDecimal reverseChargeBase = BigDecimal.valueOf(0L, 2);
	protected BigDecimal bazaTvaNeexigibila = BigDecimal.valueOf(0L, 2);
	protected BigDecimal remainingAmount = BigDecimal.valueOf(0L, 2);
	protected int numarZecimale = 2;

	private boolean areTaxareInversa = false;
	private boolean areSDD = false;
	private boolean closing = false;

	Furnizor furnizor;

	protected JButton btnNIR;
	protected JButton addPaymentButton;
	protected JComboBox comboCotaTva;
	protected JCheckBox checkLegat;
	protected JComboBox comboMoneda;
	protected JComboBox comboTipIncasare;
	protected JCheckBox checkSDD;
	protected JCheckBox addPaymentCheckBox;
	protected JFormattedTextField campTotalFaraTva;
	protected JFormattedTextField campTotalFaraTvaSDD;
	protected JFormattedTextField campTotalFaraTvaTI;
	protected JFormattedTextField campTotal;
	protected JFormattedTextField campTotalTva;
	protected JFormattedTextField campAltaValoare;
	protected JFormattedTextField campTvaTI;
	protected JLabel fiscalCodeLabel;
	protected JLabel cityLabel;
	protected JLabel etichetaSeriePlata;
	protected JLabel lblBazaDeductibila;
	protected JLabel lblTvaDeductibila;
	protected JLabel labelCurs;
	protected JLabel etichetaChitanta;
	protected JLabel etichetaTipPlata;
	protected JLabel etichetaNumarIncasare;
	protected JPanel panelDataDocument;
	protected JPanel panelDataIncasare;
	protected JPanel existingSupplierPanel;
	protected JPanel panelFurnizor;
	protected JPanel panelDataScadenta;
	protected JPanel panelFurnizorNou;
	protected JPanel currencyPanel;
	protected JPanel contactPanel;
	protected JPanel cityPanel;
	protected JPanel leftPanel;
	protected JPanel panelTvaDeductibil;
	protected JTextArea areaAdresa;
	protected JTextField campBanca2;
	protected JTextField campCif;
	protected JTextField campCodFurnizor;
	protected JTextField campCurs;
	protected SBACPanel acFurnizor;
	protected JTextField campEmail;
	protected JTextField campDenumire;
	protected JTextField addressField;
	protected SBACPanel acJudet;
	protected JTextField campLocalitate;
	protected JTextField bankField;
	protected JTextField campNumarFactura;
	protected JTextField campPersoanaContact;
	protected JTextField campAdresa;
	protected JTextField campSerieNumar;
	protected JTextField campFax;
	protected JTextField campTelefon;
	protected JTextField campValoarePlata;

	private void initDialogData() throws Exception {

		panelDataDocument.add(dataDocumentPicker);
		panelDataIncasare.add(dataIncasarePicker);

		// An empty field stays empty, and a non-empty one is cleared, so the field always starts
		// blank.
		if (campNumarFactura.getText().isEmpty()) {
				String no = campNumarFactura.getText();
				campNumarFactura.setText(no);
		} else {
			campNumarFactura.setText("");
		}

		/* initializare tipuri valuta */
		Moneda[] monede = Common.getMonede();
		comboMoneda.setModel(new DefaultComboBoxModel<>(monede));
		Moneda mon = (Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex());
		// RON is the base currency: its rate is fixed at 1 and the rate field is hidden. Other
		// currencies are filled from Common.getExchangeRate.
		if (mon.getSimbol().equals("RON")) {
			campCurs.setText("1");
			labelCurs.setVisible(false);
			campCurs.setVisible(false);
		} else {
			labelCurs.setVisible(true);
			campCurs.setVisible(true);
			campCurs.setText(Common.getExchangeRate(mon.getSimbol()));
		}

		if (isFurnizorPlatitorTVA()) {

			CotaTva[] cote = getCoteTva();
			comboCotaTva.setModel(new DefaultComboBoxModel<>(cote));

			campTotal.setText("0.00");
			campTotal.setHorizontalAlignment(JTextField.RIGHT);

			campTotalFaraTva.setText("0.00");
			campTotalFaraTva.setHorizontalAlignment(JTextField.RIGHT);

			campTotalTva.setText("0.00");
			campTotalTva.setHorizontalAlignment(JTextField.RIGHT);

			campTotalFaraTvaTI.setText("0.00");
			campTotalFaraTvaTI.setHorizontalAlignment(JTextField.RIGHT);

			campTvaTI.setText("0.00");
			campTvaTI.setHorizontalAlignment(JTextField.RIGHT);

			campTotalFaraTvaSDD.setText("0.00");
			campTotalFaraTvaSDD.setHorizontalAlignment(JTextField.RIGHT);

			campAltaValoare.setText("0.00");
			campAltaValoare.setHorizontalAlignment(JTextField.RIGHT);

		} else {
			// A supplier not registered for VAT shows only the gross total, so the net and VAT
			// fields and the deductible labels are removed.
			contactPanel.remove(campTotalFaraTva);
			contactPanel.remove(campTotalTva);
			contactPanel.remove(lblBazaDeductibila);
			contactPanel.remove(lblTvaDeductibila);

			campTotal.setText("0.00");
			campTotal.setHorizontalAlignment(JTextField.RIGHT);
		}

		comboCotaTva.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
				}
			}
		});

		panelDataScadenta.removeAll();
		panelDataScadenta.add(new JLabel("Data scadentei"));
		dataScadentaPicker = new SBDatePicker(null);
		currencyPanel.add(dataScadentaPicker);

		// Invoice compensation is excluded as a payment type. "Chitanta" is moved to the front so
		// it becomes the default choice; the loop stops after the first match, because removing
		// the item shifts the indices.
		ArrayList<String> tipuriIncasari = Common.queryTipuriIncasari(" WHERE nume <> 'Compensare facturi' ");

		for (int i = 0; i < tipuriIncasari.size(); i++) {
			if (tipuriIncasari.get(i).equals("Chitanta")) {
				tipuriIncasari.remove(i);
				tipuriIncasari.add(0, "Chitanta");
				break;
			}
		}
		// plata in numerar precompletata
		comboTipIncasare.setModel(new DefaultComboBoxModel<>(
				tipuriIncasari.toArray(new String[0])));

		etichetaChitanta.setVisible(false);
		etichetaNumarIncasare.setVisible(false);
		campValoarePlata.setVisible(false);
		comboTipIncasare.setVisible(false);
		campSerieNumar.setVisible(false);
		etichetaSeriePlata.setVisible(false);
		bankField.setVisible(false);
		etichetaTipPlata.setVisible(false);
		panelDataIncasare.setVisible(false);
		
		panelTvaDeductibil.setVisible(false);
		leftPanel.setVisible(false);
		
		addPaymentCheckBox.setVisible(false);
		checkSDD.setVisible(false);

		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Deferred with invokeLater so the typed character is already in the field text
				// when the IBAN is read.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						updateBancaFromIban(e.getSource());
					}
				});
			}
		};
		addressField.addKeyListener(keyListener);
		campBanca2.addKeyListener(keyListener);

	}

	
	public void updateBancaFromIban(Object source) {
		String iban = addressField.getText().replace(" ", "");
		iban = iban.toUpperCase();
				
				// Only runs for edits in addressField, which holds the IBAN (fillFurnizor puts
				// getIban there). At least 8 characters are needed, because the bank code is
				// characters 5–8. Example: IBAN "RO49AAAA..." gives code "AAAA".
				if (source == addressField && iban.length() > 7) {
				String banca = "";
				String swift = "";
				// codul bancii din IBAN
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
				// The bank name is cleared when no row matches or the query fails. The swift value
				// is read but not used.
				campBanca2.setText(banca);

			}
	}
	
	/**
	 * Adds a sentinel rate with id -1 at the end of the list. The recalc methods check for that id
	 * to skip automatic VAT computation.
	 */
	public static CotaTva[] getCoteTva() {
		CotaTva[] cote = Common.getCoteTva();

		CotaTva c = new CotaTva(-1, "cote diferite", 0, 'n');
		ArrayList<CotaTva> list = new ArrayList<CotaTva>(Arrays.asList(cote));
		list.add(c);
		cote = list.toArray(new CotaTva[0]);
		return cote;
	}

	public static void main(String[] args) {

		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				JDialogFacturaAchizitie dialog = new JDialogFacturaAchizitie(null, null );
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Index 0 is an existing supplier and index 1 is a new one. The panel moves between
	 * containers. A second call with the same mode returns early, so the swap of the name/CIF
	 * positions and of the two labels is not undone by a repeated call.
	 */
	private void setModFurnizor(int selectedIndex) {
		boolean furnizorNou = (selectedIndex == 1);

		GridBagConstraints gbc1, gbc2;
		switch (selectedIndex) {
		case 0:
			// reparenting panel
			if (panelFurnizor.getParent() == existingSupplierPanel) {
				return;
			}
			existingSupplierPanel.add(panelFurnizor);
			addPaymentButton.setVisible(false);
			// schimba ordinea campurilor
			gbc1 = ((GridBagLayout) cityPanel.getLayout()).getConstraints(campDenumire);
			gbc2 = ((GridBagLayout) cityPanel.getLayout()).getConstraints(campCif);
			((GridBagLayout) cityPanel.getLayout()).setConstraints(campCif, gbc1);
			((GridBagLayout) cityPanel.getLayout()).setConstraints(campDenumire, gbc2);
			gbc1 = ((GridBagLayout) cityPanel.getLayout()).getConstraints(cityLabel);
			gbc2 = ((GridBagLayout) cityPanel.getLayout()).getConstraints(fiscalCodeLabel);
			((GridBagLayout) cityPanel.getLayout()).setConstraints(fiscalCodeLabel, gbc1);
			((GridBagLayout) cityPanel.getLayout()).setConstraints(cityLabel, gbc2);

			// Editing is turned off only while the current supplier is missing, or lacks a name or
			// CIF.
			if (furnizor == null || furnizor.getDenumire().isEmpty() || furnizor.getCif().isEmpty()) {
				setEditMode(false);
			}
			break;
		case 1:
			// reparenting panel
			if (panelFurnizor.getParent() == panelFurnizorNou) {
				return;
			}
			addPaymentButton.setEnabled(false);
			panelFurnizorNou.add(panelFurnizor);
			addPaymentButton.setVisible(true);
			// schimba ordinea campurilor
			gbc1 = ((GridBagLayout) cityPanel.getLayout()).getConstraints(campDenumire);
			gbc2 = ((GridBagLayout) cityPanel.getLayout()).getConstraints(campCif);
			((GridBagLayout) cityPanel.getLayout()).setConstraints(campCif, gbc1);
			((GridBagLayout) cityPanel.getLayout()).setConstraints(campDenumire, gbc2);
			gbc1 = ((GridBagLayout) cityPanel.getLayout()).getConstraints(cityLabel);
			gbc2 = ((GridBagLayout) cityPanel.getLayout()).getConstraints(fiscalCodeLabel);
			((GridBagLayout) cityPanel.getLayout()).setConstraints(fiscalCodeLabel, gbc1);
			((GridBagLayout) cityPanel.getLayout()).setConstraints(cityLabel, gbc2);

			cityPanel.revalidate();
			setEditMode(furnizorNou);
			break;
		default:
			break;
		}

		// The autosuggest field is shown for existing suppliers and the plain name field for new
		// ones. This is skipped when the early return above happens.
		acFurnizor.setVisible(!furnizorNou);
		campDenumire.setVisible(furnizorNou);

	}

	public void setResultsVisible(boolean areResults) {
		if (areResults) {
			noResultsPanel.setVisible(false);
		} else {
			noResultsPanel.setPreferredSize(new Dimension(10, 55));
			noResultsPanel.setVisible(true);
		}
	}

	public boolean isFurnizorPlatitorTVA() {
		return platitorTva;
	}

	public void setFurnizorPlatitorTVA(boolean platitorTVA) {
		this.platitorTva = platitorTVA;
	}

	// rotunjeste totalurile si le afiseaza in campuri
	public void recalcAmounts() {
		if (isFurnizorPlatitorTVA()) {

			totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
			totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
			valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);

			campTotalFaraTva.setText(totalWithoutVat.toString());
			campTotalTva.setText(totalVat.toString());
			campTotal.setText(valoareTotala.toString());
			setValoarePlatita(true);
			recalcBazeTva(areTaxareInversa, areSDD);
		} else {
			valoareTotala = new BigDecimal(campTotal.getText().replaceAll(",", "."));
			valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
			campTotal.setText(valoareTotala.toString());
			setValoarePlatita(true);
		}
	}
	
	/**
	 * Only reformats the stored bases; it computes nothing. Each block runs only when its flag is
	 * set, so the other pair of fields keeps whatever text it last showed.
	 */
	public void recalcBazeTva(boolean ti, boolean sdd) {
		if (isFurnizorPlatitorTVA()) {
			if(ti) {
				bazaTvaDeductibila = bazaTvaDeductibila.setScale(numarZecimale, RoundingMode.HALF_UP);
				reverseChargeBase = reverseChargeBase.setScale(numarZecimale, RoundingMode.HALF_UP);
				campTotalFaraTvaTI.setText(bazaTvaDeductibila.toString());
				campTvaTI.setText(reverseChargeBase.toString());
			}
			if(sdd) {
				bazaTvaNeexigibila = bazaTvaNeexigibila.setScale(numarZecimale, RoundingMode.HALF_UP);
				remainingAmount = remainingAmount.setScale(numarZecimale, RoundingMode.HALF_UP);
				campTotalFaraTvaSDD.setText(bazaTvaNeexigibila.toString());
				campAltaValoare.setText(remainingAmount.toString());
			}
		}
	}
	
	

	/**
	 * Recomputes the three totals from whichever one the user edited. With 1, net is the source;
	 * with 2, VAT is the source; with 3, the gross total is the source. All three end at
	 * numarZecimale places. Any exception, such as unparsable text or division by a zero rate, is
	 * swallowed and leaves the fields partly updated.
	 */
	public void recalcFromMode(int i) {
		try {
			if (isFurnizorPlatitorTVA()) {
				CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
				int procent = c.getProcent();
				// Id -1 is the "cote diferite" entry added in getCoteTva; with it no rate applies,
				// so the totals are only rounded.
				boolean cotaUnica = c.getTvaId() != -1;
				if (cotaUnica) {
					switch (i) {
					case 1:
						totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
						// Example at 19%: net 100.00 gives VAT 19.00 and total 119.00.
						totalVat = totalWithoutVat
								.multiply(BigDecimal.valueOf(procent))
								.divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
						totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
						valoareTotala = totalWithoutVat.add(totalVat, new MathContext(20, RoundingMode.HALF_UP));
						break;
					case 2:
						// When a gross total already exists, net becomes total minus VAT, and the
						// total stays fixed.
						if (valoareTotala.compareTo(BigDecimal.ZERO) != 0) {
							totalWithoutVat = valoareTotala.subtract(totalVat, new MathContext(20, RoundingMode.HALF_UP));
						} else {
							// With no net and no total, net is derived back from VAT. At 19%, VAT
							// 19.00 gives net 100.00. A 0% rate throws ArithmeticException here,
							// which the catch below swallows.
							if (totalWithoutVat.compareTo(BigDecimal.ZERO) == 0) {
								totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
								totalWithoutVat = totalVat.multiply(BigDecimal.valueOf(100L)).divide(BigDecimal.valueOf(procent),
										new MathContext(20, RoundingMode.HALF_UP));
								totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
								valoareTotala = totalWithoutVat.add(totalVat, new MathContext(20, RoundingMode.HALF_UP));
								break;
							}

							valoareTotala = totalWithoutVat.add(totalVat, new MathContext(20, RoundingMode.HALF_UP));
						}
						break;
					case 3:
						valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
						// VAT is taken out of the gross amount. Example at 19%: 119.00 * 19 / 119
						// = 19.00 VAT, leaving 100.00 net. Net is total minus the rounded VAT, so
						// net + VAT always equals the total exactly.
						totalVat = valoareTotala
								.multiply(BigDecimal.valueOf(procent))
								.divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf(procent)),
										new MathContext(10, RoundingMode.HALF_UP));
						totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
						totalWithoutVat = valoareTotala.subtract(totalVat);
						break;
					default:
						break;
					}
				}

				// Rounding again here also covers the "cote diferite" path, where the switch is
				// skipped.
				totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
				totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
				valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
				
				recalcTvaDeductibila(c);
			} else {
				// A supplier not registered for VAT has only a gross total, read from the field. A
				// comma is accepted as the decimal separator.
				valoareTotala = new BigDecimal(campTotal.getText().replaceAll(",", "."));
				valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
				totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
				totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
			}
		} catch (Exception e) {}
	}
	
	// calculeaza tva din totalFaraTva
	public void recalcTva() {
		try {
			if (isFurnizorPlatitorTVA()) {
				CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
				int procent = c.getProcent();
				boolean cotaUnica = c.getTvaId() != -1;
				if (cotaUnica) {
					totalVat = totalWithoutVat
							.multiply(BigDecimal.valueOf(procent))
							.divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
				}
				totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
				valoareTotala = totalWithoutVat.add(totalVat, new MathContext(20, RoundingMode.HALF_UP));
				
				recalcTvaDeductibila(c);
			
			} else {
				valoareTotala = new BigDecimal(campTotal.getText().replaceAll(",", "."));
				valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Uses the declared rate (getProcent_decl), not the invoice rate. Picking "cote diferite"
	 * zeroes every reverse-charge and deferred-VAT amount. A null c falls back to the selected
	 * combo entry.
	 */
	public void recalcTvaDeductibila(CotaTva c) {
		
		try {
			if (isFurnizorPlatitorTVA()) {
				// recalculare tva deductibil
				if( c==null )
					c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
				
				// taxare inversa si neexigibilitate
				int procent = c.getProcent_decl();
				boolean coteDif = c.getTvaId() == -1;
				
				if( !coteDif ) {
					if( areTaxareInversa ) {
						// Under reverse charge, the whole net amount becomes the deductible base.
						bazaTvaDeductibila = totalWithoutVat;
						reverseChargeBase = totalWithoutVat
								.multiply(BigDecimal.valueOf(procent))
								.divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
					}
					if( areSDD ) {
						bazaTvaNeexigibila = totalWithoutVat;
					}
				} else {
					bazaTvaDeductibila = BigDecimal.ZERO;
					reverseChargeBase = BigDecimal.ZERO;
					bazaTvaNeexigibila = BigDecimal.ZERO;
					remainingAmount = BigDecimal.ZERO;
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * The name comes from the autosuggest field or the plain field, chosen by which panel is
	 * passed in. The id is always 0. The VAT flag is 'n' only when the CIF is empty.
	 */
	public Furnizor readFurnizor(JPanel fromPanel) {
		try {
			
			Furnizor f = new Furnizor(0, "", campCif.getText(), campAdresa.getText(), campCodFurnizor.getText(),
					areaAdresa.getText(), campLocalitate.getText(), acJudet.getText(), campFax.getText(),
					campBanca2.getText(), addressField.getText(), campEmail.getText(), campPersoanaContact.getText(),
					campTelefon.getText(), "");

			String den = "";
			int furnizor_id = 0;

			if (fromPanel == panelFurnizor) {
				den = acFurnizor.getText();
			}
			if (fromPanel == panelFurnizorNou) {
				den = campDenumire.getText();
			}
			f.setDenumire(den);
			f.setId(furnizor_id);

			f.setPlatitorTVA(SBStringUtils.isNullOrEmpty(f.getCif()) ? 'n' : 'y');

			return f;

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}

	}

	/**
	 * Writes the name into whichever name field is currently visible.
	 */
	public void fillFurnizor(Furnizor f) {

		try {
			if (acFurnizor.isVisible()) {
				acFurnizor.setText(f.getDenumire());
			} else {
				campDenumire.setText(f.getDenumire());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		campCif.setText(f.getCif());
		campAdresa.setText(f.getRegCom());
		campCodFurnizor.setText(f.getCodFunizor());
		areaAdresa.setText(f.getAdresa());
		campLocalitate.setText(f.getLocalitate());
		acJudet.setText(f.getJudet());
		campFax.setText(f.getTara());
		campBanca2.setText(f.getBanca());
		addressField.setText(f.getIban());
		campEmail.setText(f.getEmail());
		campPersoanaContact.setText(f.getPers_contact());
		campTelefon.setText(f.getTelefon());

	}	

	protected void updateTvaDeductibilPanel(boolean clicked) {
		panelTvaDeductibil.setVisible(areTaxareInversa);
	}
	
	/**
	 * The deferred-VAT flag changes only on a click, and only while the checkbox is both selected
	 * and visible.
	 */
	protected void updateNedeductibilPanel(boolean clicked) {
		if( clicked ) 
			areSDD = checkSDD.isSelected() && checkSDD.isVisible();
		leftPanel.setVisible(areSDD);
	}
	
	/**
	 * The closing field doubles as the "opened from NIR" flag. Setting it hides the link checkbox
	 * and the NIR button.
	 */
	public boolean isFromNIR() {
		return closing;
	}

	public void setFromNIR(boolean isFromNIR) {
		closing = isFromNIR;
		checkLegat.setVisible(!isFromNIR);
		btnNIR.setVisible(!isFromNIR);
	}
	
	/**
	 * An unparsable value clears the field, shows the error and returns focus to it. An empty
	 * field counts as valid.
	 */
	private void validateNumeric(JFormattedTextField textField, String mesaj) {
		try {
			if (!textField.getText().isEmpty()) {
				new BigDecimal(textField.getText().replaceAll(",", "."));
			}
		} catch (NumberFormatException e) {
			textField.setText("");
			Messages.showError(this, mesaj, "Eroare");
			textField.requestFocus();
		}
	}

	
	@Deprecated
	private HashMap<String, String> getBasicInfoNIR(int tranzactieId){
		HashMap<String, String> map = new HashMap<String, String>();
		
		ResultSet rs = DBAccess.queryRowsWithParams("SELECT data, serie, nr_doc FROM tranzactii WHERE tranzactie_id = ? AND tip_doc = 'NIR'",
				new Object[] {tranzactieId});
		try {
			while(rs.next()) {
				map.put("data", rs.getString("data"));
				// The number is series and doc number concatenated with no separator. If several
				// rows match, the last one wins.
				map.put("numar", rs.getString("serie") + rs.getString("nr_doc"));
			}
			rs.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} 
		
		return map;
	}

	
	/**
	 * While the watched document has text, the payment value, payment date and currency are
	 * locked. Clearing it to empty unlocks them again.
	 */
	private class ACDocumentListener implements DocumentListener {

		public ACDocumentListener() {
		}

		@Override
		public void changedUpdate(DocumentEvent e) {

		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			if (e.getDocument().getLength() > 0) {
				campValoarePlata.setEnabled(false);
				dataIncasarePicker.setEnabled(false);
				comboMoneda.setEnabled(false);
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			if (e.getDocument().getLength() == 0) {
				campValoarePlata.setEnabled(true);
				dataIncasarePicker.setEnabled(true);
				comboMoneda.setEnabled(true);
			}
		}

	}

}
