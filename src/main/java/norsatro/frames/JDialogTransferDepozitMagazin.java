/*
 * Moves products from a store of tip 2 (labelled depot) into one of tip 1 (labelled shop) by
 * building two linked documents: an Aviz valued at purchase price for the goods that leave, and a
 * NIR valued at sale price for the goods that enter. The constructor calls initComponents to build
 * the form, wraps it in a help pane, then runs initComponenteSuplimentare to load TVA rates and
 * series numbers from the database. Each Adauga press runs adaugaArticol, which checks stock,
 * derives both line values and appends one entry to articole (NIR) and one to articoleAviz at the
 * same index; table edits and deletes go through modificaArticol, stergeArticolSelectat and
 * recalculeazaTotaluri. recalculeazaPreturi keeps margin, unit TVA and sale price in step while
 * the user types. spreFinalizare validates the header, builds the Aviz, Tranzactie and NIR objects
 * and hands both documents to ReportGenerator.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.Client;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Delegat;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Intocmitor;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.EditDeleteButtonCell;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBArticoleTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextArea;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.balloons.SBBalloonTip;

public class JDialogTransferDepozitMagazin extends JDialog {

	/**
	 * HTML help texts written into helpPane by the focus and mouse handlers below. Most focus-lost
	 * handlers put TIP_CAMP_GENERAL back, so that text is what shows whenever no specific field is
	 * active. The styling is inline in each string, so a new tip must carry its own div wrapper to
	 * look the same.
	 */
	static final String TIP_CANTITATE_RECEPTIONATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea pe care ati receptionat-o fizic din noul produs.</div>";
	static final String TIP_CANTITATE_DOCUMENTE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea conform documentelor insotitoare.</div>";
	static final String TIP_CAMP_GENERAL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.<br/>Atentie! La finalizare se va crea un AVIZ prin care ies produsele din gestiunea de tip depozit si un NIR prin care intra<br/>in gestiunea de tip magazin.</div>";
	static final String TIP_GESTIUNE_DEPOZIT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Gestiunea de tip DEPOZIT din care doriti sa transferati produse.</div>";
	static final String TIP_GESTIUNE_MAGAZIN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Gestiunea de tip MAGAZIN in care doriti sa transferati produse.</div>";
	static final String TIP_SERIE_AVIZ = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Seria Avizului. Atentie, aceasta nu poate fi modificata dupa salvarea documentului.</div>";
	static final String TIP_SERIE_NIR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Seria NIR-ului. Atentie, aceasta nu poate fi modificata dupa salvarea documentului.</div>";
	static final String TIP_DOCUMENTE_INSOTITOARE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti date despre documentele insotitoare(factura, aviz)</div>";
	static final String TIP_SERIE_NIR_OPTIONALA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Seria pentru NIR. Aceasta Nu este obligatorie prin lege, dar exista in program pentru o mai buna evidenta. <br/> Astfel, aveti creata implicit in program seria NIR. Puteti crea alte serii de la 'Configurare -> Emitere Documente -> Serii'.</div>";
	static final String TIP_NUMAR_DOCUMENT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul Documentului. <br/> Este incrementat si completat automat.</div>";
	static final String TIP_NR_ZECIMALE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Numarul de Zecimale cu care vor fi atat Calculate cat si Afisate produsele pe Aviz si pe NIR <br/> Cu cat numarul de zecimale este mai mare, cu atat precizia este mai mare si inexactitatea mai mica. <br/>Recomandat pentru situatii de preturi mici si cantitati mari.</div>";
	static final String TIP_DENUMIRE_PRODUS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror nume se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea, unitatea de masura si cota TVA ale acestuia.</div>";
	static final String TIP_DENUMIRE_PRODUS_NOU = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Noului produs. La finalizarea NIR-ului, noul produs va fi introdus in nomenclatorul de produse! <br/>  </div>";
	static final String TIP_COD_PRODUS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Optional : Codul produsului. Daca utilizati un sistem de coduri pentru produsele Dvs. </div>";
	static final String TIP_UM_PRODUS_NOU = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Unitatea de Masura a noului produs.</div>";
	static final String TIP_COTA_TVA_PRODUS_NOU = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru noul produs.</div>";
	static final String TIP_PRET_ACHIZITIE_FARA_TVA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este Fara TVA!</div>";
	static final String TIP_ADAOS_PROCENT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Adaosul Dvs. Acesta va fi calculat in procente (%). De ex: pentru 20% introduceti 20 </div>";
	static final String TIP_ADAOS_UNITAR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea Adaosului in RON per unitate de masura (per bucata).</div>";
	static final String TIP_TVA_UNITAR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea TVA-ului in RON per unitate de masura (per bucata) pentru pretul noului produs cu tot cu ados.<br/> Calculat astfel : (pret achizitie + adaos)* cota TVA.</div>";
	static final String TIP_PRET_VANZARE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare cu TVA inclus per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos +TVA).<br/> Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs pretul de raft si nu un adaos anume.   </div>";
	static final String TIP_DELEGAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti denumirea delegatului.</div>";
	static final String TIP_AUTO_DELEGAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele autoturismului delegatului.</div>";
	static final String TIP_GESTIONAR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti numele Gestionarului</div>";
	static final String TIP_MENTIUNI = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti mentiunile referitoare la aceste documente(NIR si Aviz).</div>";
	static final String TIP_COMISIE_RECEPTIE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele membrilor comisiei de receptie.</div>";
	static final String TIP_TOTAL_FARA_TVA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>";
	static final String TIP_TVA_TOTAL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total  (TVA unitar * cantitate).</div>";
	static final String TIP_TOTAL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total).</div>";
	static final String TIP_TOTAL_FARA_TVA_ALT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>";
	static final String TIP_DENUMIRE_PRODUS_ALT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror nume se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea si unitatea de masura ale acestuia.</div>";
	static final String TIP_TOTAL_SIMPLU = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>";
	static final String TIP_PRET_ACHIZITIE_CU_TVA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este cu TVA!</div>";
	static final String TIP_PRET_VANZARE_FARA_TVA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos).<br/> Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs pretul de raft si nu un adaos anume.   </div>";
	/**
	 * Created in the constructor only after initComponents has run. Every help handler writes into
	 * it, so it must exist before any field can gain focus, which holds because the dialog is not
	 * yet visible while the constructor runs.
	 */
	JPMainPane helpPane;
	/**
	 * Loaded from a path relative to the working directory, so the icon only appears when the
	 * program starts from the folder that holds images/.
	 */
	Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");
	/**
	 * Starts at the current date. It is added to panelData in initComponenteSuplimentare, and
	 * spreFinalizare reads it for both the NIR and the Aviz date.
	 */
	SBDatePicker datePicker = new SBDatePicker(new Date());
	/**
	 * Read once when the dialog is built; only the exact text "true" turns the product-code column
	 * and field on. codBareEnabled takes precedence for the field label and the column title.
	 */
	boolean codProdusEnabled = new Config().getValue("cod_produs").equals("true");
	boolean codBareEnabled = new Config().getValue("cod_bare").equals("true");
	/**
	 * Scale used for every HALF_UP rounding in quantities, prices and totals. It stays 2 unless
	 * comboZecimale is visible, in which case it is re-read from the combo (2, 3 or 4) before each
	 * calculation.
	 */
	protected int zecimale = 2;

	/**
	 * NIR lines, priced at sale price. Must stay index-aligned with articoleAviz: row i of the
	 * table edits or deletes entry i in both lists.
	 */
	protected ArrayList<Articol> articole = new ArrayList<Articol>();

	/**
	 * Aviz lines for the same products, priced at purchase price; filled only by adaugaArticol,
	 * right after the matching NIR line.
	 */
	protected ArrayList<Articol> articoleAviz = new ArrayList<Articol>();

	/**
	 * NIR totals shown in the three total fields. adaugaArticol adds to them one line at a time;
	 * recalculeazaTotaluri rebuilds them from articole after an edit or delete.
	 */
	protected BigDecimal totalFaraTva = BigDecimal.valueOf(0, 2);
	protected BigDecimal totalTva = BigDecimal.valueOf(0, 2);
	protected BigDecimal totalGeneral = BigDecimal.valueOf(0, 2);

	/**
	 * Aviz totals. They are never shown in this dialog and are passed to the Aviz in
	 * spreFinalizare.
	 */
	protected BigDecimal totalFaraTvaAviz = BigDecimal.valueOf(0, 2);
	protected BigDecimal totalTvaAviz = BigDecimal.valueOf(0, 2);
	protected BigDecimal totalAviz = BigDecimal.valueOf(0, 2);

	/**
	 * Private and never reassigned, so both product lookups always take their "RO" query branch
	 * and the Articol lines carry "RO".
	 */
	private String tara = "RO";
	private String moneda = "RON";
	JDialogTipPrintare dialogTipPrintare;
	/**
	 * Passed unchanged as the Aviz type argument in spreFinalizare.
	 */
	int tipAviz = 3;
	/**
	 * Together with the Versiuni check in the constructor, decides whether the decimals selector
	 * stays visible.
	 */
	boolean precizieVariabila = new Config().getValue("precizie").equals("true");
	/**
	 * Placeholder shown under the table while articole is empty; actualizeazaRezultate toggles it.
	 */
	JPanelNoResults panelFaraRezultate = new JPanelNoResults();
	/**
	 * Set only when a reverse-charge rate is picked; ascundeBalon hides it when the rate combo
	 * loses focus.
	 */
	private SBBalloonTip balloonTip;
	private JButton butonAdauga;
	private JButton butonSpreFinalizare;
	private JComboBox comboCotaTva;
	private JComboBox comboZecimale;
	private JComboBox comboSerieAviz;
	private JComboBox comboSerieNir;
	private JFormattedTextField fieldTotalFaraTva;
	private JFormattedTextField fieldTotalGeneral;
	private JFormattedTextField fieldTotalTva;
	private JLabel labelAdaosProcent;
	private JLabel labelAdaosUnitar;
	private JLabel labelCantReceptionata;
	private JLabel labelComisieReceptie;
	private JLabel labelCodProdus;
	private JLabel labelCotaTva;
	private JLabel labelData;
	private JLabel labelDenumire;
	private JLabel labelGestiuneDepozit;
	private JLabel labelGestiuneMagazin;
	private JLabel labelMentiuni;
	private JLabel labelNumarAviz;
	private JLabel labelNumarNir;
	private JLabel labelNrZecimale;
	private JLabel labelCantConformDoc;
	private JLabel labelPretAchizitie;
	private JLabel labelPretVanzare;

	private JLabel labelSerieAviz;
	private JLabel labelSerieNir;
	private JLabel labelTotalFaraTva;
	private JLabel labelTotalGeneral;
	private JLabel labelTotalTva;
	private JLabel labelTvaUnitar;
	private JLabel labelUM;
	private JLabel labelGol;

	private JLabel labelAuto;

	private JLabel labelGestionar;

	private JLabel labelDelegat;

	private JPanel panelTabel;
	private JPanel panelButoane;
	private JPanel panelData;
	private JPanel panelGestiuneDepozit;
	private JPanel panelProduseCentru;
	private JPanel panelIntrare;
	private JPanel panelTotaluri;
	private JPanel panelDelegat;
	private JPanel panelComisie;
	private JPanel panelMentiuni;
	private JPanel panelProduse;
	private JPanel panelGestiuneMagazin;
	private JPanel panelDocumente;
	private JPanel panelSetari;
	private JPanel panelTransfer;
	private JPanel panelPrincipal;
	private JScrollPane scrollComisie;
	private JScrollPane scrollMentiuni;
	private JTextArea areaComisie;
	private JTextArea areaMentiuni;
	private JTable tabelArticole;
	private JTextField fieldAdaos;
	private JTextField fieldAdaosUnitar;
	private JTextField fieldAuto;
	private JTextField fieldCantDoc;
	private JTextField fieldCantitate;
	private JTextField fieldCodProdus;
	private SBACPanel acDelegat;
	private SBACPanel acProduse;
	private SBACPanel acGestionar;
	private SBACPanel acGestiuneDepozit;
	private SBACPanel acGestiuneMagazin;
	private JTextField fieldNumarAviz;
	private JTextField fieldNumarNir;
	private JTextField fieldPretAchizitie;
	private JTextField fieldPretVanzare;
	private JTextField fieldTvaUnitar;
	private JTextField fieldUM;

	/**
	 * The modal argument is not consulted; the dialog is always application-modal. Build order
	 * matters: widgets first, then labels and visibility tuned for the TVA payer and code
	 * settings, then the help pane wraps the content, and last the database-backed setup.
	 */
	public JDialogTransferDepozitMagazin(Window parent, boolean modal) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		panelFaraRezultate.setLabel("Nu a fost inca adaugat niciun produs.");
		panelFaraRezultate.setPreferredSize(new Dimension(10, 70));
		panelFaraRezultate.setIcon(null);
		balloonTip = null;
		setResizable(false);

		// Preferred size follows the screen with integer arithmetic: 1024x768 gives 1024x729 (95%
		// of 768 is 729.6, truncated), 1280x1024 gives 1152x972, and anything wider than 1600 gets
		// a fixed width of 1500.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if (dim.width <= 1024) {
			setPreferredSize(new Dimension(100 * dim.width / 100, 95 * dim.height / 100));
		} else if (dim.width > 1600) {
			setPreferredSize(new Dimension(1500, 95 * dim.height / 100));
		} else {
			setPreferredSize(new Dimension(90 * dim.width / 100, 95 * dim.height / 100));
		}

		setResizable(true);

		// initComponents must come first because every later line touches fields it creates. The
		// cast on acProduse holds because initComponents assigns it an SBACPanelProduse.
		initComponents();
		((SBACPanelProduse) acProduse).setHideIfZero(true);

		panelFaraRezultate.setBorder(BorderFactory.createTitledBorder(""));

		// panelTabel uses a vertical BoxLayout, so the placeholder sits directly below the table;
		// actualizeazaRezultate then only toggles its visibility.
		panelTabel.add(panelFaraRezultate);

		actualizeazaRezultate(false);

		// Labels follow the firm's TVA status: a payer enters purchase price without TVA and sees
		// sale price with TVA, a non-payer enters prices that already include TVA.
		if (Common.isPlatitorTva()) {
			labelPretAchizitie.setText("Pret achizitie (fara TVA)");
			labelPretVanzare.setText("Pret vanzare (cu TVA)");
		} else {
			labelPretAchizitie.setText("Pret achizitie (cu TVA)");
			labelPretVanzare.setText("Pret vanzare");
		}

		// The decimals label and combo are hidden when either condition holds. While hidden, every
		// "isVisible" guard below skips reading the combo, so zecimale keeps its current value.
		if (Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA) || precizieVariabila == false) {

			labelNrZecimale.setVisible(false);
			comboZecimale.setVisible(false);
		}

		if (!codProdusEnabled) {
			labelCodProdus.setVisible(false);
			fieldCodProdus.setVisible(false);
		}

		// The barcode setting overrides the product-code one: it shows the field even when
		// cod_produs is off, enables it for typing and renames the label. With only cod_produs on,
		// the field stays visible but disabled, as initComponents left it.
		if (codBareEnabled) {
			labelCodProdus.setVisible(true);
			fieldCodProdus.setVisible(true);
			fieldCodProdus.setEnabled(true);
			labelCodProdus.setText("Cod de bare");
		}

		// JPMainPane takes the original content panel plus the button row and becomes the new
		// content pane. From here on getContentPane() returns helpPane, not the GridBag panel
		// built in initComponents.
		JPanel main = (JPanel) getContentPane();

		helpPane = new JPMainPane(main, panelButoane);
		// Only an exact 1024x768 screen gets the smaller help area; every other size keeps the
		// pane's own size before it is stretched.
		if (dim.width == 1024 && dim.height == 768) {
			helpPane.setHelpSize(new Dimension(490, 100));
		}
		helpPane.stretchHelpPane();
		setContentPane(helpPane);

		setLocationRelativeTo(parent);
		// Database failures while loading rates and series are reported in a JDialogError. The
		// constructor still completes, so the dialog can open with empty combos.
		try {
			initComponenteSuplimentare();
		} catch (Exception ex) {
			ex.printStackTrace();
			new JDialogError(parent, ex).setVisible(true);
		}

		// Each of these fields selects its whole text on focus, so typing replaces the old value
		// instead of appending to it.
		Common.installSelectAllOnFocus(fieldCodProdus);
		Common.installSelectAllOnFocus(fieldCantitate);
		Common.installSelectAllOnFocus(fieldCantDoc);
		Common.installSelectAllOnFocus(fieldPretAchizitie);
		Common.installSelectAllOnFocus(fieldAdaos);
		Common.installSelectAllOnFocus(fieldPretVanzare);

	}

	/**
	 * Table for the NIR lines. Column 1 is the product name in all four column layouts of
	 * ArticoleTableModel, so it alone gets the multi-line renderer and editor. The last column is
	 * the delete button and keeps SBJTable's renderer; every other cell is a CellLabel. A new
	 * renderer object is made on every call.
	 */
	public class ArticoleTable extends SBJTable {
		public ArticoleTable(JPanel panel) {
			super(panel);
			getTableHeader().setToolTipText("Click dreapta pentru alte optiuni");
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			if (column == 1) {
				return new MultiLineCellRenderer(this);
			}
			if (column == getColumnCount() - 1) {
				return super.getCellRenderer(row, column);
			} // buton pentru stergere
			return new CellLabel();
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			if (column == 1) {
				return new MultiLineCellEditor(this);
			}
			return super.getCellEditor(row, column);
		}

		/**
		 * The SBJTable hooks are wired here so that the row-change hook deletes the selected line
		 * from both lists and the after-load hook opens the edit dialog for the selected row; both
		 * do nothing when no row is selected.
		 */
		@Override
		public void onRowChanged() {
			stergeArticolSelectat();
		}

		@Override
		public void onAfterLoad() {
			if (getSelectedRow() == -1) {
				return;
			}

			modificaArticol(getSelectedRow());
		}
	}

	/**
	 * Removes the selected row from articole and articoleAviz at the same index so the two lists
	 * stay aligned, then rebuilds the totals from scratch with recalculeazaTotaluri rather than
	 * subtracting the removed line.
	 */
	public void stergeArticolSelectat() {
		ArticoleTableModel atm = (ArticoleTableModel) tabelArticole.getModel();
		if (tabelArticole.getSelectedRow() == -1) {
			return;
		}
		articole.remove(tabelArticole.getSelectedRow());
		articoleAviz.remove(tabelArticole.getSelectedRow());

		atm.refreshData();
		recalculeazaTotaluri();
	}

	/**
	 * Opens the NIR line editor for row index and then copies the edited fields onto the matching
	 * Aviz line. The warning for an empty shop name is shown first; the edit dialog still opens
	 * after it.
	 */
	public void modificaArticol(int index) {
		BigDecimal valoareFaraTvaAviz = BigDecimal.ZERO;
		BigDecimal valoareTvaAviz = BigDecimal.ZERO;
		BigDecimal valoareAviz = BigDecimal.ZERO;

		if (acGestiuneMagazin.getText().isEmpty()) {
			Messages.showError(this,
					"Trebuie sa introduceti gestiunea de tip magazin in care doriti\nsa transferati produsul pentru a-l putea modifica!",
					"Atentie!");
		}

		ArticoleTableModel atm = (ArticoleTableModel) tabelArticole.getModel();
		Articol art = articole.get(index), artAviz = articoleAviz.get(index);
		String denGestiune = acGestiuneMagazin.getText();
		// The edit dialog receives the current shop name through the line itself.
		art.setGestiunePrimitoare(denGestiune);
		new JDialogEditareArticolNir(this, art, zecimale, false).setVisible(true);

		// recalculare totaluri aferente articolului in aviz
		artAviz.setDenumire(art.getDenumire());
		// The Aviz line takes name, unit, quantities, rate, prices and margin from the edited NIR
		// line, so the two documents keep describing the same goods after an edit.
		artAviz.setUM(art.getUM());
		artAviz.setCantitateConfDoc(art.getCantitateConfDoc());
		artAviz.setCantitate(art.getCantitate());
		artAviz.setCota_tva(art.getCota_tva());
		artAviz.setPret_unitar(art.getPret_unitar());
		artAviz.setPret(art.getPret());
		artAviz.setAdaosProcent(art.getAdaosProcent());

		// Aviz line values are rebuilt from quantity and purchase price. With quantity 3, purchase
		// price 10.00, rate 19 and 2 decimals: net 30.00, TVA 30.00*19/100 = 5.70, gross 35.70.
		// Net and TVA are each rounded to zecimale before they are stored.
		valoareFaraTvaAviz = artAviz.getCantitate().multiply(artAviz.getPret_unitar());
		valoareFaraTvaAviz = valoareFaraTvaAviz.setScale(zecimale, RoundingMode.HALF_UP);
		valoareTvaAviz = valoareFaraTvaAviz.multiply(BigDecimal.valueOf(artAviz.getCota_tva()))
				.divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
		valoareTvaAviz = valoareTvaAviz.setScale(zecimale, RoundingMode.HALF_UP);
		valoareAviz = valoareAviz.add(valoareFaraTvaAviz, new MathContext(20, RoundingMode.HALF_UP))
				.add(valoareTvaAviz, new MathContext(20, RoundingMode.HALF_UP));
		valoareAviz = valoareAviz.setScale(zecimale, RoundingMode.HALF_UP);

		art.getValoare();
		art.getPretCuAdaos();
		art.getPret();
		art.getValoareTva();

		// Only net and TVA are stored on the Aviz line; recalculeazaTotaluri derives the gross
		// from pret_unitar and the rate.
		artAviz.setValoare(valoareFaraTvaAviz);
		artAviz.setValoareTva(valoareTvaAviz);

		// actualizare totaluri

		recalculeazaTotaluri();
		// The totals are rebuilt before the table refresh, and the placeholder visibility is then
		// matched to whether any line remains.
		atm.refreshData();
		actualizeazaRezultate(articole.isEmpty() == false);
	}

	/**
	 * Hides the placeholder when areResults is true. Otherwise it shows the placeholder at 55 px
	 * high, lower than the 70 px set in the constructor, and revalidates panelTabel so the layout
	 * reflows.
	 */
	public void actualizeazaRezultate(boolean areResults) {
		if (areResults) {
			panelFaraRezultate.setVisible(false);
			panelTabel.revalidate();
		} else {
			panelFaraRezultate.setPreferredSize(new Dimension(10, 55));
			panelFaraRezultate.setVisible(true);
			panelTabel.repaint();
			panelTabel.revalidate();
		}
	}

	/**
	 * Rebuilds all six totals from the two line lists; it is the slow but exact path used after
	 * edits and deletes. adaugaArticol instead adds one line to the running totals.
	 */
	public void recalculeazaTotaluri() {
		totalGeneral = BigDecimal.ZERO;
		totalFaraTva = BigDecimal.ZERO;
		totalTva = BigDecimal.ZERO;

		totalAviz = BigDecimal.ZERO;
		totalFaraTvaAviz = BigDecimal.ZERO;
		totalTvaAviz = BigDecimal.ZERO;

		for (Articol a : articole) {
			if (Common.isPlatitorTva()) {
				// For a VAT payer the NIR total is sale price with VAT times quantity, e.g. 14.28
				// x 3 = 42.84. The net amount is the gross minus the summed VAT.
				totalGeneral = totalGeneral.add(a.getPretCuAdaos().multiply(a.getCantitate()));
				// The TVA sum comes from each line's stored valoareTva, and the net is recomputed
				// after every line, so only its value after the last line counts. A non-payer gets
				// only totalGeneral; net and TVA stay zero.
				totalTva = totalTva.add(a.getValoareTva());
				totalFaraTva = totalGeneral.subtract(totalTva);
			} else {
				totalGeneral = totalGeneral.add(a.getValoare());
			}
		}

		for (Articol a : articoleAviz) {

			if (Common.isPlatitorTva()) {
				// Aviz gross per line is purchase price times quantity times (100 + rate) / 100,
				// for example 10.00*3*119/100 = 35.70. Dividing by exactly 100 always terminates,
				// so this divide without a MathContext cannot throw. The running sum is rounded
				// after each line.
				BigDecimal cota = BigDecimal.valueOf(a.getCota_tva());
				totalAviz = totalAviz.add(a.getPret_unitar().multiply(a.getCantitate())
						.multiply(BigDecimal.valueOf(100).add(cota)).divide(BigDecimal.valueOf(100)));
				totalAviz = totalAviz.setScale(zecimale, RoundingMode.HALF_UP);
				totalTvaAviz = totalTvaAviz.add(a.getValoareTva());
				totalTvaAviz = totalTvaAviz.setScale(zecimale, RoundingMode.HALF_UP);
				totalFaraTvaAviz = totalAviz.subtract(totalTvaAviz);
			} else {
				// A non-payer's Aviz has no TVA, so gross and net both grow by the stored line
				// value.
				totalAviz = totalAviz.add(a.getValoare());
				totalFaraTvaAviz = totalFaraTvaAviz.add(a.getValoare());
			}
		}

		// Final rounding to the chosen decimals. Only the NIR totals are written to fields; the
		// Aviz totals are read later by spreFinalizare.
		totalAviz = totalAviz.setScale(zecimale, RoundingMode.HALF_UP);
		totalFaraTvaAviz = totalFaraTvaAviz.setScale(zecimale, RoundingMode.HALF_UP);
		totalTvaAviz = totalTvaAviz.setScale(zecimale, RoundingMode.HALF_UP);
		totalGeneral = totalGeneral.setScale(zecimale, RoundingMode.HALF_UP);
		totalFaraTva = totalFaraTva.setScale(zecimale, RoundingMode.HALF_UP);
		totalTva = totalTva.setScale(zecimale, RoundingMode.HALF_UP);

		fieldTotalGeneral.setText(totalGeneral.toString());
		fieldTotalFaraTva.setText(totalFaraTva.toString());
		fieldTotalTva.setText(totalTva.toString());

	}

	/**
	 * Database-backed setup that runs after the help pane is in place. A non-payer's rate combo,
	 * unit-TVA field and net/TVA totals are removed from their panels rather than hidden. The
	 * objects stay referenced by their fields, so later code can still call them.
	 */
	private void initComponenteSuplimentare() throws Exception {
		if (Common.isPlatitorTva()) {
			CotaTva[] cote = Common.getCoteTva();
			comboCotaTva.setModel(new DefaultComboBoxModel(cote));
			fieldTotalGeneral.setText("0.00");
			fieldTotalGeneral.setHorizontalAlignment(JTextField.RIGHT);

			fieldTotalFaraTva.setText("0.00");
			fieldTotalFaraTva.setHorizontalAlignment(JTextField.RIGHT);

			fieldTotalTva.setText("0.00");
			fieldTotalTva.setHorizontalAlignment(JTextField.RIGHT);
		} else {
			panelIntrare.remove(comboCotaTva);
			panelIntrare.remove(labelCotaTva);
			panelTotaluri.remove(fieldTotalFaraTva);
			panelTotaluri.remove(fieldTotalTva);
			panelTotaluri.remove(labelTotalFaraTva);
			panelTotaluri.remove(labelTotalTva);

			fieldTotalGeneral.setText("0.00");
			fieldTotalGeneral.setHorizontalAlignment(JTextField.RIGHT);

			panelIntrare.remove(labelTvaUnitar);
			panelIntrare.remove(fieldTvaUnitar);
		}

		// A rate change recalculates prices with source null. Neither edit branch runs then, so
		// the method re-dispatches itself: from the sale price if that field parses, otherwise
		// from the margin.
		comboCotaTva.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					recalculeazaPreturi(null);
				}
			}
		});

		// The model must be set first: the delete button is bound to the last column, and the
		// column count comes from the model's column names.
		tabelArticole.setModel(new ArticoleTableModel());
		new EditDeleteButtonCell((SBJTable) tabelArticole, tabelArticole.getColumnCount() - 1, 1);

		panelData.add(datePicker);

		// The rate model is set for payers and non-payers alike, so the combo always has a model
		// even after it was removed from a non-payer's panel.
		CotaTva[] cote = Common.getCoteTva();
		comboCotaTva.setModel(new DefaultComboBoxModel(cote));
		// Series are loaded by type character, 'n' for NIR and 'a' for Aviz. A
		// DefaultComboBoxModel built from a non-empty array selects its first element, so the
		// number field shows that series' next number; an empty list leaves the number blank.
		Serie[] seriiNir = Common.getSeries('n');

		comboSerieNir.setModel(new DefaultComboBoxModel(seriiNir));

		if (comboSerieNir.getItemCount() > 0) {
			int index = comboSerieNir.getSelectedIndex();
			int serie_id = seriiNir[index].getSerieId();
			String no = Common.getNrFactura(serie_id);
			fieldNumarNir.setText(no);
		} else {
			fieldNumarNir.setText("");
		}

		Serie[] seriiAviz = Common.getSeries('a');

		comboSerieAviz.setModel(new DefaultComboBoxModel(seriiAviz));

		if (comboSerieAviz.getItemCount() > 0) {
			int index = comboSerieAviz.getSelectedIndex();
			int serie_id = seriiAviz[index].getSerieId();
			String no = Common.getNrFactura(serie_id);
			fieldNumarAviz.setText(no);
		} else {
			fieldNumarAviz.setText("");
		}

		// keyTyped fires before the typed character reaches the field's text, so the recalculation
		// is deferred with invokeLater to read the updated text. The event source tells
		// recalculeazaPreturi which field the user changed.
		KeyListener kl = new KeyAdapter() {
			public void keyTyped(final KeyEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						recalculeazaPreturi(e.getSource());
					}
				});
			}
		};

		fieldAdaos.addKeyListener(kl);
		fieldPretVanzare.addKeyListener(kl);
		fieldPretAchizitie.addKeyListener(kl);

	}

	/**
	 * source names the field the user changed: fieldAdaos computes forward from purchase price and
	 * margin, fieldPretVanzare works back from the sale price, and any other value only
	 * re-dispatches. The source field is never rewritten, so typing in it is not disturbed.
	 */
	private void recalculeazaPreturi(Object source) {
		if (comboZecimale.isVisible()) {
			try {
				zecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
			} catch (NumberFormatException nfe) {
			}
		}

		// Intermediate divisions use 10 significant digits; each stored result is then rounded to
		// zecimale.
		MathContext mc = new MathContext(10, RoundingMode.HALF_UP);

		// The rate comes from the selected CotaTva via Common.getProcentCota, and stays null when
		// nothing is selected.
		BigDecimal cota = comboCotaTva.getSelectedIndex() < 0 ? null
				: Common.getProcentCota(((CotaTva) comboCotaTva.getSelectedItem()).getTvaId());
		BigDecimal pret = null;

		// Text that does not parse leaves the value null; unlike adaugaArticol, no comma-to-dot
		// replacement is done here, so "12,5" counts as empty.
		try {
			pret = new BigDecimal(fieldPretAchizitie.getText());
		} catch (Exception e) {
		}
		BigDecimal adaosProcent = null;
		try {
			adaosProcent = new BigDecimal(fieldAdaos.getText());
		} catch (Exception e) {
		}
		BigDecimal adaosUnitar = null;
		BigDecimal tvaUnitar = null;
		BigDecimal pretCuAdaos = null;

		try {
			pretCuAdaos = new BigDecimal(fieldPretVanzare.getText());
		} catch (Exception e) {
		}

		// Forward path for a payer, with purchase 10.00, margin 20 and rate 19: unit margin
		// 10*20/100 = 2.00, price with margin 12.00, unit TVA 12*19/100 = 2.28, sale price 14.28.
		// A non-payer stops at 12.00.
		if (source == fieldAdaos) {
			if (adaosProcent != null && pret != null && cota != null && Common.isPlatitorTva()) {
				adaosProcent = adaosProcent.setScale(zecimale, RoundingMode.HALF_UP);
				adaosUnitar = pret.multiply(adaosProcent).divide(BigDecimal.valueOf(100), mc);
				adaosUnitar = adaosUnitar.setScale(zecimale, RoundingMode.HALF_UP);
				pretCuAdaos = pret.add(adaosUnitar);
				tvaUnitar = pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100), mc);
				tvaUnitar = tvaUnitar.setScale(zecimale, RoundingMode.HALF_UP);
				pretCuAdaos = pretCuAdaos.add(tvaUnitar);
			} else if (adaosProcent != null && pret != null && Common.isPlatitorTva() == false) {
				adaosProcent = adaosProcent.setScale(zecimale, RoundingMode.HALF_UP);
				adaosUnitar = pret.multiply(adaosProcent).divide(BigDecimal.valueOf(100), mc);
				adaosUnitar = adaosUnitar.setScale(zecimale, RoundingMode.HALF_UP);
				pretCuAdaos = pret.add(adaosUnitar);
			}
		} else if (source == fieldPretVanzare) {
			if (pretCuAdaos != null && pret != null && cota != null && Common.isPlatitorTva()) {
				pretCuAdaos.setScale(zecimale, RoundingMode.HALF_UP);
				tvaUnitar = pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100).add(cota), mc);
				tvaUnitar = tvaUnitar.setScale(zecimale, RoundingMode.HALF_UP);
				adaosUnitar = pretCuAdaos.subtract(tvaUnitar).subtract(pret);
				adaosProcent = adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(pret, mc);
				adaosProcent = adaosProcent.setScale(zecimale, RoundingMode.HALF_UP);

			} else if (pretCuAdaos != null && pret != null && Common.isPlatitorTva() == false) {
				pretCuAdaos.setScale(zecimale, RoundingMode.HALF_UP);
				adaosUnitar = pretCuAdaos.subtract(pret);
				adaosProcent = adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(pret, mc);
				adaosProcent = adaosProcent.setScale(zecimale, RoundingMode.HALF_UP);
			}
		}
		// A sale price below cost gives a negative unit margin; margin, unit margin and unit TVA
		// are then cleared so those fields show blank, while the sale price itself is kept.
		if (adaosUnitar != null && adaosUnitar.compareTo(BigDecimal.ZERO) < 0) {
			adaosUnitar = null;
			tvaUnitar = null;
			adaosProcent = null;
		}
		// Without a rate, a payer's derived fields are all blanked.
		if (Common.isPlatitorTva()) {
			if (cota == null) {
				pretCuAdaos = adaosProcent = tvaUnitar = adaosUnitar = null;
			}
			// When inputs are present but a derived value is missing, the method calls itself with
			// the other field as source. That call re-reads every field from its text, so values
			// computed so far in this call are dropped, not passed on.
			if (pret != null && cota != null && pretCuAdaos != null && (tvaUnitar == null || adaosUnitar == null)
					&& source != fieldPretVanzare) {
				recalculeazaPreturi(fieldPretVanzare);
				return;
			} else if (pret != null && cota != null && adaosProcent != null && (tvaUnitar == null || adaosUnitar == null)
					&& source != fieldAdaos) {
				recalculeazaPreturi(fieldAdaos);
				return;
			}
		} else {
			if (pret != null && pretCuAdaos != null && adaosUnitar == null && source != fieldPretVanzare) {
				recalculeazaPreturi(fieldPretVanzare);
				return;
			} else if (pret != null && adaosProcent != null && adaosUnitar == null && source != fieldAdaos) {
				recalculeazaPreturi(fieldAdaos);
				return;
			}
		}

		// Each result is written back except to the field being edited.
		if (source != fieldAdaos) {
			fieldAdaos.setText(adaosProcent == null ? "" : adaosProcent.toPlainString());
		}

		fieldAdaosUnitar.setText(adaosUnitar == null ? "" : adaosUnitar.toPlainString());
		fieldTvaUnitar.setText(tvaUnitar == null ? "" : tvaUnitar.toPlainString());
		if (source != fieldPretVanzare) {
			fieldPretVanzare.setText(pretCuAdaos == null ? "" : pretCuAdaos.toPlainString());
		}
	}

	/**
	 * Builds the whole widget tree. The SQL fragments given to the store suggesters limit the
	 * source list to rows with tip 2 other than id 1 and the destination list to tip 1. The
	 * product suggester gets the same tip-2 limit, so only products held in such stores are
	 * offered.
	 */
	private void initComponents() {
		panelPrincipal = new JPanel();
		panelTransfer = new JPanel();
		panelGestiuneDepozit = new JPanel();
		labelGestiuneDepozit = new JLabel();
		acGestiuneDepozit = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and gestiune_id!=1 and tip==2 order by rowid desc ");
		labelSerieAviz = new JLabel();
		comboSerieAviz = new JComboBox<String>();
		labelNumarAviz = new JLabel();
		fieldNumarAviz = new JTextField();
		panelGestiuneMagazin = new JPanel();
		labelSerieNir = new JLabel();
		fieldNumarNir = new JTextField();
		labelNumarNir = new JLabel();
		comboSerieNir = new JComboBox<String>();
		labelGestiuneMagazin = new JLabel();
		acGestiuneMagazin = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and tip==1");
		panelSetari = new JPanel();
		comboZecimale = new JComboBox<String>();
		panelData = new JPanel();
		labelNrZecimale = new JLabel();
		labelData = new JLabel();
		labelGol = new JLabel();
		panelProduse = new JPanel();
		panelProduseCentru = new JPanel();
		panelIntrare = new JPanel();
		labelDenumire = new JLabel();
		labelUM = new JLabel();
		fieldUM = new SBAutoSuggesterJTextField("articole", "um", true);
		labelCantReceptionata = new JLabel();
		fieldCantitate = new JTextField();
		butonAdauga = new JButton();
		acProduse = new SBACPanelProduse(" and g.gestiune_id!=1 and g.tip==2");

		comboCotaTva = new JComboBox<String>();
		labelCotaTva = new JLabel();
		labelAdaosProcent = new JLabel();
		fieldAdaos = new JFormattedTextField();
		labelPretAchizitie = new JLabel();
		fieldPretAchizitie = new JTextField();
		labelAdaosUnitar = new JLabel();
		fieldAdaosUnitar = new JFormattedTextField();
		labelPretVanzare = new JLabel();
		fieldPretVanzare = new JFormattedTextField();
		fieldTvaUnitar = new JFormattedTextField();
		labelTvaUnitar = new JLabel();
		labelCodProdus = new JLabel();
		fieldCodProdus = new JTextField();
		fieldCantDoc = new JTextField();
		labelCantConformDoc = new JLabel();
		panelTotaluri = new JPanel();
		labelTotalFaraTva = new JLabel();
		fieldTotalFaraTva = new JFormattedTextField();
		fieldTotalTva = new JFormattedTextField();
		fieldTotalGeneral = new JFormattedTextField();

		labelTotalTva = new JLabel();
		labelTotalGeneral = new JLabel();
		panelTabel = new JPanel();
		tabelArticole = new ArticoleTable(panelTabel);
		panelDocumente = new JPanel();
		panelMentiuni = new JPanel();
		labelMentiuni = new JLabel();
		scrollMentiuni = new JScrollPane();
		areaMentiuni = new SBAutoSuggesterJTextArea("tranzactii", "mentiuni", "tranzactie_id", true, false);
		Common.enableTabNavigation(areaMentiuni);
		panelDelegat = new JPanel();
		acDelegat = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "delegat", "tranzactie_id", true, " "));
		labelGestionar = new JLabel();

		labelAuto = new JLabel();
		fieldAuto = new JTextField();

		labelDelegat = new JLabel();
		// The extra condition drops stored gestionar values that contain the marker text shown, so
		// they are never offered as suggestions.
		acGestionar = new SBACPanel(
				new SBAutoSuggesterJTextField("tranzactii", "gestionar", "tranzactie_id", true, " AND gestionar NOT LIKE '%~##~%'"));

		panelComisie = new JPanel();
		scrollComisie = new JScrollPane();
		areaComisie = new JTextArea();
		Common.enableTabNavigation(areaComisie);
		labelComisieReceptie = new JLabel();
		panelButoane = new JPanel();
		butonSpreFinalizare = new JButton();

		// Closing only disposes the dialog; main adds its own listener that exits the JVM.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Transfer Depozit Magazin");
		getContentPane().setLayout(new GridBagLayout());

		panelPrincipal.setBorder(BorderFactory.createTitledBorder("Transfer"));
		panelPrincipal.setLayout(new GridBagLayout());

		panelTransfer.setBorder(BorderFactory.createTitledBorder(""));
		panelTransfer.setLayout(new GridLayout(1, 0));

		panelGestiuneDepozit.setLayout(new GridBagLayout());

		labelGestiuneDepozit.setText("Gestiune depozit");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelGestiuneDepozit.add(labelGestiuneDepozit, gridBagConstraints1);

		acGestiuneDepozit.setFocusable(false);
		acGestiuneDepozit.setPreferredSize(new Dimension(200, 20));
		// Losing focus re-filters the product suggester to the chosen depot; gaining it shows the
		// depot help text.
		acGestiuneDepozit.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorGestiuneDepozit(evt);
			}

			public void focusLost(FocusEvent evt) {
				actualizeazaGestiuneDepozit(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
		panelGestiuneDepozit.add(acGestiuneDepozit, gridBagConstraints1);

		labelSerieAviz.setText("Serie Aviz");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelGestiuneDepozit.add(labelSerieAviz, gridBagConstraints1);

		comboSerieAviz.setPreferredSize(new Dimension(200, 20));

		// Picking another Aviz series fetches that series' next number into the read-only field
		// next to it.
		comboSerieAviz.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				actualizeazaNrAviz(evt);

			}
		});

		comboSerieAviz.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorSerieAviz(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitU(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
		panelGestiuneDepozit.add(comboSerieAviz, gridBagConstraints1);

		labelNumarAviz.setText("Numar Aviz");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelGestiuneDepozit.add(labelNumarAviz, gridBagConstraints1);

		// Numbers come from the series and cannot be typed; the field is disabled and only the
		// series combos change it.
		fieldNumarAviz.setToolTipText("Nu puteti modifica aceasta valoare!");
		fieldNumarAviz.setEnabled(false);
		fieldNumarAviz.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
		panelGestiuneDepozit.add(fieldNumarAviz, gridBagConstraints1);

		panelTransfer.add(panelGestiuneDepozit);

		panelGestiuneMagazin.setLayout(new GridBagLayout());

		labelSerieNir.setText("Serie NIR            ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelGestiuneMagazin.add(labelSerieNir, gridBagConstraints1);

		fieldNumarNir.setToolTipText("Nu puteti modifica aceasta valoare!");
		fieldNumarNir.setEnabled(false);
		fieldNumarNir.setPreferredSize(new Dimension(200, 20));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
		panelGestiuneMagazin.add(fieldNumarNir, gridBagConstraints1);

		labelNumarNir.setText("Numar NIR         ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelGestiuneMagazin.add(labelNumarNir, gridBagConstraints1);

		comboSerieNir.setPreferredSize(new Dimension(200, 20));

		// Same as for the Aviz: a new NIR series fetches its next number.
		comboSerieNir.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				actualizeazaNrNir(evt);

			}
		});

		comboSerieNir.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorSerieNir(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitV(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
		panelGestiuneMagazin.add(comboSerieNir, gridBagConstraints1);

		labelGestiuneMagazin.setText("Gestiune magazin");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelGestiuneMagazin.add(labelGestiuneMagazin, gridBagConstraints1);

		acGestiuneMagazin.setFocusable(false);
		acGestiuneMagazin.setPreferredSize(new Dimension(200, 20));
		acGestiuneMagazin.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorGestiuneMagazinSelectat(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorGestiuneMagazin(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
		panelGestiuneMagazin.add(acGestiuneMagazin, gridBagConstraints1);

		panelTransfer.add(panelGestiuneMagazin);

		panelSetari.setMinimumSize(new Dimension(0, 52));
		panelSetari.setLayout(new GridBagLayout());

		// Only 2, 3 and 4 decimals are offered, so Integer.parseInt on the selection cannot fail
		// in the handlers that skip a try block.
		comboZecimale.setModel(new DefaultComboBoxModel<String>(new String[] { "2", "3", "4" }));
		comboZecimale.setMinimumSize(new Dimension(200, 20));
		comboZecimale.setPreferredSize(new Dimension(200, 20));
		comboZecimale.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				recalculeazaZecimale(evt);
			}
		});

		comboZecimale.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorZecimale(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitZecimale(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelSetari.add(comboZecimale, gridBagConstraints1);

		// Fixed 200x20 slot that receives the date picker later, in initComponenteSuplimentare.
		panelData.setMaximumSize(new Dimension(200, 20));
		panelData.setMinimumSize(new Dimension(180, 20));
		panelData.setPreferredSize(new Dimension(200, 20));
		panelData.setLayout(new BoxLayout(panelData, BoxLayout.Y_AXIS));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelSetari.add(panelData, gridBagConstraints1);

		labelNrZecimale.setText("Nr zecimale  ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelSetari.add(labelNrZecimale, gridBagConstraints1);

		labelData.setText("Data            ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelSetari.add(labelData, gridBagConstraints1);

		labelGol.setText(" ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
		panelSetari.add(labelGol, gridBagConstraints1);

		panelTransfer.add(panelSetari);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		panelPrincipal.add(panelTransfer, gridBagConstraints1);

		panelProduse.setBorder(BorderFactory.createTitledBorder("Produse "));
		panelProduse.setLayout(new GridBagLayout());

		panelProduseCentru.setLayout(new BoxLayout(panelProduseCentru, BoxLayout.LINE_AXIS));

		panelIntrare.setFocusable(false);
		panelIntrare.setLayout(new GridBagLayout());

		// panelIntrare is a grid: row 0 holds labels and row 1 the name, code, unit, quantities
		// and rate; row 2 holds price labels and row 3 the purchase price, margin, unit margin,
		// unit TVA, sale price and the Adauga button in column 7.
		labelDenumire.setText("Denumire");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 1);
		panelIntrare.add(labelDenumire, gridBagConstraints1);

		labelUM.setText("U.M.");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 12, 0, 6);
		panelIntrare.add(labelUM, gridBagConstraints1);

		// The unit is filled automatically from the chosen product, so the field is disabled for
		// typing.
		fieldUM.setEnabled(false);
		fieldUM.setPreferredSize(new Dimension(90, 20));
		fieldUM.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorImplicit(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitCamp(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 11, 0, 6);
		panelIntrare.add(fieldUM, gridBagConstraints1);

		labelCantReceptionata.setText("Cant. receptionata");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 9, 0, 0);
		panelIntrare.add(labelCantReceptionata, gridBagConstraints1);

		fieldCantitate.setName("tfCantitate");
		fieldCantitate.setPreferredSize(new Dimension(90, 20));
		fieldCantitate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ignoreActionCantitate(evt);
			}
		});

		// On focus loss the received quantity is copied into the document quantity, so the two
		// match unless the user edits the document field afterwards.
		fieldCantitate.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorCantitateReceptionata(evt);
			}

			public void focusLost(FocusEvent evt) {
				copiazaCantitateDoc(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(fieldCantitate, gridBagConstraints1);

		// Alt+A triggers Adauga, the only path that appends lines to both lists.
		butonAdauga.setMnemonic('a');
		butonAdauga.setText("Adauga");
		butonAdauga.setName("bAdauga");
		butonAdauga.setPreferredSize(new Dimension(100, 23));
		butonAdauga.setIcon(new ImageIcon("./images/buttons/add.gif"));
		butonAdauga.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				adaugaArticol(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 7;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(butonAdauga, gridBagConstraints1);

		acProduse.setMaximumPopupSize(new Dimension(600, 600));
		acProduse.setMinimumPopupSize(new Dimension(100, 50));
		acProduse.setPreferredSize(new Dimension(50, 20));
		// Leaving the product box fills unit, code, rate and prices, but only when an item was
		// picked from the suggestion popup.
		acProduse.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorDenumireProdus(evt);
			}

			public void focusLost(FocusEvent evt) {
				completeazaProdusSelectat(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 2);
		panelIntrare.add(acProduse, gridBagConstraints1);

		comboCotaTva.setOpaque(false);
		comboCotaTva.setPreferredSize(new Dimension(90, 20));
		// This combo has two item listeners: this one checks for a reverse-charge rate, and the
		// one added in initComponenteSuplimentare recalculates prices.
		comboCotaTva.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				activeazaTaxareInversa(evt);

			}
		});
		comboCotaTva.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ignoreFocusCota(evt);
			}

			public void focusLost(FocusEvent evt) {
				ascundeBalon(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(comboCotaTva, gridBagConstraints1);

		labelCotaTva.setText("Cota TVA");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(labelCotaTva, gridBagConstraints1);

		labelAdaosProcent.setText("Adaos (%)");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(labelAdaosProcent, gridBagConstraints1);

		fieldAdaos.setName("tfAdaos");
		fieldAdaos.setPreferredSize(new Dimension(90, 20));
		fieldAdaos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ignoreActionAdaos(evt);
			}
		});

		// Leaving the margin field selects the whole sale price, so the next key typed there
		// replaces it.
		fieldAdaos.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorAdaos(evt);
			}

			public void focusLost(FocusEvent evt) {
				selecteazaPretVanzare(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(fieldAdaos, gridBagConstraints1);

		labelPretAchizitie.setFont(new Font("Tahoma", 0, 10));
		labelPretAchizitie.setText("Pret achizitie (fara TVA)");
		labelPretAchizitie.setVerticalTextPosition(SwingConstants.BOTTOM);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 11, 0, 0);
		panelIntrare.add(labelPretAchizitie, gridBagConstraints1);

		fieldPretAchizitie.setName("tfPretAchizitie");
		fieldPretAchizitie.setPreferredSize(new Dimension(90, 20));
		fieldPretAchizitie.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ignoreActionPretAchizitie(evt);
			}
		});

		fieldPretAchizitie.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorPretAchizitie(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitPretAchizitie(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 11, 0, 0);
		panelIntrare.add(fieldPretAchizitie, gridBagConstraints1);

		labelAdaosUnitar.setText("Adaos unitar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(labelAdaosUnitar, gridBagConstraints1);

		// Unit margin and unit TVA are computed only; they are disabled and greyed so the user
		// cannot type into them.
		fieldAdaosUnitar.setBackground(new Color(232, 232, 232));
		fieldAdaosUnitar.setEnabled(false);
		fieldAdaosUnitar.setPreferredSize(new Dimension(90, 20));
		fieldAdaosUnitar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ignoreActionAdaosUnitar(evt);
			}
		});

		fieldAdaosUnitar.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorAdaosUnitar(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitAdaosUnitar(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(fieldAdaosUnitar, gridBagConstraints1);

		labelPretVanzare.setText("Pret vanzare (cu TVA)");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 6;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(labelPretVanzare, gridBagConstraints1);

		fieldPretVanzare.setName("tfPretVanzare");
		fieldPretVanzare.setPreferredSize(new Dimension(90, 20));
		fieldPretVanzare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ignoreActionPretVanzare(evt);
			}
		});

		fieldPretVanzare.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorPretVanzare(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitPretVanzare(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 6;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(fieldPretVanzare, gridBagConstraints1);

		fieldTvaUnitar.setBackground(new Color(232, 232, 232));
		fieldTvaUnitar.setEnabled(false);
		fieldTvaUnitar.setPreferredSize(new Dimension(90, 20));
		fieldTvaUnitar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ignoreActionTvaUnitar(evt);
			}
		});

		fieldTvaUnitar.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorTvaUnitar(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitTvaUnitar(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(fieldTvaUnitar, gridBagConstraints1);

		labelTvaUnitar.setText("TVA unitar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(labelTvaUnitar, gridBagConstraints1);

		labelCodProdus.setText("Cod produs");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(labelCodProdus, gridBagConstraints1);

		// Disabled by default; only the barcode setting enables it in the constructor. Enter in it
		// starts the barcode lookup.
		fieldCodProdus.setEnabled(false);
		fieldCodProdus.setPreferredSize(new Dimension(100, 20));
		fieldCodProdus.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ignoreFocusCodProdus(evt);
			}

			public void focusLost(FocusEvent evt) {
				ignoreFocusCodBare(evt);
			}
		});

		fieldCodProdus.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				cautaDupaCodBare(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 3);
		panelIntrare.add(fieldCodProdus, gridBagConstraints1);

		fieldCantDoc.setPreferredSize(new Dimension(90, 20));
		// Enter in the document quantity moves focus to Adauga.
		fieldCantDoc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				focusAdauga(evt);
			}
		});

		fieldCantDoc.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorCantConformDoc(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitCantConformDoc(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(fieldCantDoc, gridBagConstraints1);

		labelCantConformDoc.setText("Cant. conform doc.");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		panelIntrare.add(labelCantConformDoc, gridBagConstraints1);

		panelProduseCentru.add(panelIntrare);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		panelProduse.add(panelProduseCentru, gridBagConstraints1);

		panelTotaluri.setLayout(new GridBagLayout());

		labelTotalFaraTva.setText("Total fara TVA");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(labelTotalFaraTva, gridBagConstraints1);

		// Totals are read-only; hovering and focus both show the matching help text.
		fieldTotalFaraTva.setEditable(false);
		fieldTotalFaraTva.setPreferredSize(new Dimension(86, 20));
		fieldTotalFaraTva.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				ajutorTotalFaraTva(evt);
			}

			public void mouseExited(MouseEvent evt) {
				ajutorImplicitMouseExit(evt);
			}
		});

		fieldTotalFaraTva.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorTotalFaraTvaFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitTotalFaraTva(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(fieldTotalFaraTva, gridBagConstraints1);

		fieldTotalTva.setEditable(false);
		fieldTotalTva.setPreferredSize(new Dimension(86, 20));
		fieldTotalTva.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				ajutorTvaTotal(evt);
			}

			public void mouseExited(MouseEvent evt) {
				ajutorImplicitTvaTotal(evt);
			}
		});

		fieldTotalTva.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorTvaTotalFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitTvaTotalFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(fieldTotalTva, gridBagConstraints1);

		fieldTotalGeneral.setEditable(false);
		fieldTotalGeneral.setPreferredSize(new Dimension(86, 20));
		fieldTotalGeneral.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				ajutorTotal(evt);
			}

			public void mouseExited(MouseEvent evt) {
				ajutorImplicitTotal(evt);
			}
		});

		fieldTotalGeneral.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorTotalFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitTotalFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(fieldTotalGeneral, gridBagConstraints1);

		labelTotalTva.setText("Total TVA");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(labelTotalTva, gridBagConstraints1);

		labelTotalGeneral.setText("TOTAL GENERAL");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(labelTotalGeneral, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(4, 0, 4, 5);
		panelProduse.add(panelTotaluri, gridBagConstraints1);

		// The table is added to panelTabel directly, not inside a scroll pane, so it grows with
		// its rows; the placeholder is added below it by the constructor.
		panelTabel.setToolTipText("");
		panelTabel.setLayout(new BoxLayout(panelTabel, BoxLayout.Y_AXIS));

		tabelArticole.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		panelTabel.add(tabelArticole);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		panelProduse.add(panelTabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		panelPrincipal.add(panelProduse, gridBagConstraints1);

		panelDocumente.setBorder(BorderFactory.createTitledBorder(""));
		panelDocumente.setLayout(new GridLayout(1, 0));

		panelMentiuni.setLayout(new GridBagLayout());

		labelMentiuni.setText("Mentiuni          ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 2, 0, 0);
		panelMentiuni.add(labelMentiuni, gridBagConstraints1);

		scrollMentiuni.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollMentiuni.setPreferredSize(new Dimension(200, 60));
		areaMentiuni.setRows(3);
		// Default remark that the user can change; it is passed to both the Aviz and the
		// Tranzactie.
		areaMentiuni.setText("In baza transferului de produse din gestiune de tip depozit in gestiune de tip magazin");
		areaMentiuni.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorMentiuni(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitMentiuni(evt);
			}
		});

		scrollMentiuni.setViewportView(areaMentiuni);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridheight = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		panelMentiuni.add(scrollMentiuni, gridBagConstraints1);

		panelDocumente.add(panelMentiuni);

		panelDelegat.setLayout(new GridBagLayout());

		acDelegat.setPreferredSize(new Dimension(200, 20));
		acDelegat.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorDelegat(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitDelegat(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 2);
		panelDelegat.add(acDelegat, gridBagConstraints1);

		labelGestionar.setText("Gestionar         ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
		panelDelegat.add(labelGestionar, gridBagConstraints1);

		labelAuto.setText("Auto       ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
		panelDelegat.add(labelAuto, gridBagConstraints1);

		fieldAuto.setMinimumSize(new Dimension(110, 20));
		fieldAuto.setPreferredSize(new Dimension(200, 20));
		fieldAuto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ignoreActionAuto(evt);
			}
		});

		fieldAuto.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorAutoDelegat(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitAutoDelegat(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 2);
		panelDelegat.add(fieldAuto, gridBagConstraints1);

		labelDelegat.setText("Delegat  ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
		panelDelegat.add(labelDelegat, gridBagConstraints1);

		acGestionar.setPreferredSize(new Dimension(200, 20));
		acGestionar.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorGestionar(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitGestionar(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 2, 2);
		panelDelegat.add(acGestionar, gridBagConstraints1);

		panelDocumente.add(panelDelegat);

		panelComisie.setLayout(new GridBagLayout());

		scrollComisie.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollComisie.setPreferredSize(new Dimension(200, 60));
		areaComisie.setRows(3);
		areaComisie.setPreferredSize(new Dimension(200, 48));
		areaComisie.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorComisie(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorImplicitComisie(evt);
			}
		});

		scrollComisie.setViewportView(areaComisie);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		panelComisie.add(scrollComisie, gridBagConstraints1);

		labelComisieReceptie.setText("Comisie receptie");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		panelComisie.add(labelComisieReceptie, gridBagConstraints1);

		panelDocumente.add(panelComisie);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		panelPrincipal.add(panelDocumente, gridBagConstraints1);

		panelButoane.setLayout(new GridBagLayout());

		butonSpreFinalizare.setText("Spre Finalizare");
		butonSpreFinalizare.setName("bSpreFinalizareNIR");
		butonSpreFinalizare.setIcon(nextIcon);
		// The only route to the documents; everything entered so far is validated and assembled in
		// spreFinalizare.
		butonSpreFinalizare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				spreFinalizare(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		panelButoane.add(butonSpreFinalizare, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.25;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		panelPrincipal.add(panelButoane, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.25;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(panelPrincipal, gridBagConstraints1);

		// pack sizes the dialog before the constructor swaps in the help pane.
		pack();
	}

	/**
	 * Points the product suggester at the chosen depot. An id picked from the popup is used
	 * directly, a typed name is looked up by denumire, and an empty box sets id 0. evt is null
	 * when called from code, and then the suggestions are not refreshed.
	 */
	private void actualizeazaGestiuneDepozit(FocusEvent evt) {
		String id = acGestiuneDepozit.getIdOfSelectedItem();
		Gestiune sg = null;

		if (id.equals("") == false) {
			((SBACPanelProduse) acProduse).setGestiuneId(Integer.parseInt(id));
			sg = Gestiune.findByDenumire(acGestiuneDepozit.getText());
		} else if (acGestiuneDepozit.getText().isEmpty() == false) {
			if ((sg = Gestiune.findByDenumire(acGestiuneDepozit.getText())) != null) {
				((SBACPanelProduse) acProduse).setGestiuneId(sg.getId());
			}
		} else {
			((SBACPanelProduse) acProduse).setGestiuneId(0);
		}
		if (evt != null) {
			((SBACPanelProduse) acProduse).refreshSuggestions();
		}
	}

	private void ajutorImplicit(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ajutorImplicitCamp(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);

	}

	/**
	 * Enter in the received quantity does nothing; focus loss does the copying instead.
	 */
	private void ignoreActionCantitate(ActionEvent evt) {
	}

	private void ajutorCantitateReceptionata(FocusEvent evt) {
		helpPane.setText(TIP_CANTITATE_RECEPTIONATA);

	}

	/**
	 * Runs on every focus loss, so changing the received quantity again overwrites any document
	 * quantity typed before.
	 */
	private void copiazaCantitateDoc(FocusEvent evt) {
		fieldCantDoc.setText(fieldCantitate.getText());
		helpPane.setText(TIP_CAMP_GENERAL);

	}

	/**
	 * Validates the input row, checks stock in the depot, then appends one NIR line and one Aviz
	 * line. Every early return happens before articole.add, so a rejected input leaves both lists
	 * and the totals untouched.
	 */
	private void adaugaArticol(ActionEvent evt) {
		Config conf = new Config();
		// validari
		String den = acProduse.getText();
		// Required fields are checked in screen order, and focus goes to the first empty one.
		if (den.trim().length() == 0) {
			Messages.showError(this, "Introduceti denumirea articolului!", "Atentie");
			acProduse.requestFocus();
			return;
		}

		String um = fieldUM.getText();
		if (um.trim().length() == 0) {
			Messages.showError(this, "Introduceti unitatea de masura a articolului!", "Atentie");
			fieldUM.requestFocus();
			return;
		}
		String cant = fieldCantitate.getText();
		if (cant.trim().length() == 0) {
			Messages.showError(this, "Introduceti cantitatea!", "Atentie!");
			fieldCantitate.requestFocus();
			return;
		}
		String cantDoc = fieldCantDoc.getText();
		if (cantDoc.trim().length() == 0) {
			Messages.showError(this, "Introduceti cantitatea conform documentelor!", "Atentie!");
			fieldCantDoc.requestFocus();
			return;
		}
		String pretAchizitie = fieldPretAchizitie.getText();
		if (pretAchizitie.trim().length() == 0) {
			Messages.showError(this, "Introduceti pretul de achizitie!", "Atentie!");
			fieldPretAchizitie.requestFocus();
			return;
		}
		String adaos = fieldAdaos.getText();
		if (adaos.trim().length() == 0) {
			Messages.showError(this, "Introduceti adaosul!", "Atentie!");
			fieldAdaos.requestFocus();
			return;
		}
		String pretulCuAdaos = fieldPretVanzare.getText();
		if (pretulCuAdaos.trim().length() == 0) {
			Messages.showError(this, "Introduceti pretul de vanzare!", "Atentie!");
			fieldPretVanzare.requestFocus();
			return;
		}
		// The rate is required only while the combo is visible; for a non-payer it was removed
		// from the panel.
		if (comboCotaTva.isVisible()) {
			if (comboCotaTva.getSelectedIndex() < 0) {
				Messages.showError(this, "Trebuie sa selectati cota articolului!", "Atentie");
				comboCotaTva.requestFocus();
				return;
			}

		}

		if (comboZecimale.isVisible())
			try {
				zecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
			} catch (NumberFormatException nfe) {

			}
		BigDecimal cantitate = BigDecimal.ZERO;

		try {
			// Commas are accepted as decimal separators here, so "2,5" becomes 2.50 with 2
			// decimals.
			cantitate = new BigDecimal(fieldCantitate.getText().replaceAll(",", "."));
			cantitate = cantitate.setScale(zecimale, RoundingMode.HALF_UP);
		} catch (NumberFormatException nfe) {
			Messages.showError(this, "Introduceti un numar valid pentru cantitate!", "Atentie");
			return;
		}

		BigDecimal cantitateDoc = BigDecimal.ZERO;

		try {
			cantitateDoc = new BigDecimal(fieldCantDoc.getText().replaceAll(",", "."));
			cantitateDoc = cantitateDoc.setScale(zecimale, RoundingMode.HALF_UP);
		} catch (NumberFormatException nfe) {
			Messages.showError(this, "Introduceti un numar valid pentru cantitatea conform documentelor!", "Atentie");
			return;
		}
		BigDecimal pret = BigDecimal.ZERO;
		try {
			pret = new BigDecimal(fieldPretAchizitie.getText().replaceAll(",", "."));
			pret = pret.setScale(zecimale, RoundingMode.HALF_UP);
		} catch (NumberFormatException nfe) {
			Messages.showError(this, "Introduceti un numar valid pentru pret!", "Atentie");
			return;
		}

		// Zero is allowed as a purchase price; only negatives are refused.
		if (pret.compareTo(BigDecimal.ZERO) < 0) {
			Messages.showError(this, "Pretul nu poate fi negativ!", "Atentie");
			return;
		}
		// Duplicates are found by article id; a name with no known id (0 or less) never counts as
		// a duplicate.
		int articolId = Articol.findIdByDenumire(den,
				(codProdusEnabled || codBareEnabled) ? fieldCodProdus.getText() : null);

		for (Articol a : articole) {
			if (a.getArticol_id() == articolId && articolId > 0) {
				Messages.showError(this, "Nu puteti adauga acelasi produs de doua ori!", "Eroare");
				return;
			}
		}

		Gestiune gestiune = Gestiune.findByDenumire(acGestiuneDepozit.getText());
		if (gestiune == null) {
			Messages.showError(this, "Introduceti gestiunea de tip depozit!", "Atentie!");
			return;
		}
		// The id is looked up again inside the chosen depot and used from here on. With stock 5.00
		// and a request of 7.00, both quantity fields are set to 5.00 and the user must press
		// Adauga again.
		try {
			articolId = StocArticol.findArticolIdInGestiune(den, codProdusEnabled ? fieldCodProdus.getText() : null,
					gestiune.getId());
			BigDecimal cantitateStoc = StocArticol.sumCantitate(gestiune.getId(), articolId);
			cantitateStoc = cantitateStoc.setScale(zecimale, RoundingMode.HALF_UP);

			if (cantitateStoc.compareTo(BigDecimal.ZERO) == 0) {
				Messages.showError(this, "Produsul nu exista pe stoc!", "Atentie");
				fieldCantitate.setText(BigDecimal.ZERO.toString());
				acProduse.requestFocus();
				// In barcode mode focus goes back to the code field so the next item can be
				// scanned.
				if (conf.getValue("cod_bare_mode_transfer_depozit_magazin").compareTo("true") == 0) {
					fieldCodProdus.requestFocus();
				}
				return;
			} else if (cantitateStoc.compareTo(cantitate) == -1) {
				Messages.showError(this, "Cantitatea de pe stoc este mai mica decat cantitatea introdusa!", "Atentie");
				fieldCantitate.setText(cantitateStoc.toString());
				fieldCantDoc.setText(cantitateStoc.toString());
				return;
			}
		} catch (SQLException e) {
			new JDialogError(null, e).setVisible(true);
			return;
		}

		// Sale price parsed with commas turned into dots, before the price-change check.
		BigDecimal pretCuAdaos = new BigDecimal(pretulCuAdaos.replaceAll(",", "."));

		Gestiune gestiuneMagazin = Gestiune.findByDenumire(acGestiuneMagazin.getText());

		// verificare daca pretul de vanzare a fost modificat
		ModificarePret modificarePret = null;
		// A price different from the shop's current price, while the shop still holds stock, needs
		// confirmation. Any answer other than 0 clears the input row and adds nothing.
		if (gestiuneMagazin != null) {
			try {
				BigDecimal pretCuAdaosInitial = Common.getPretArticolInGestiune("" + articolId, gestiuneMagazin.getDenumire());
				if (pretCuAdaosInitial != null && pretCuAdaos.compareTo(pretCuAdaosInitial) != 0 && StocArticol.sumCantitate(gestiuneMagazin.getId(), articolId).compareTo(BigDecimal.ZERO) > 0) {
					if (Messages.askYesNo(this, "Ati modificat pretul de vanzare al produsului " + den + "."
							+ "\nAceasta modificare trebuie insotita de un proces verbal de modificare pret."
							+ "\nDoriti sa continuati?", "Atentie") != 0) {

						// nu modifica nimic
						acProduse.setText("");
						fieldCodProdus.setText("");
						fieldUM.setText("");
						fieldCantDoc.setText("");
						fieldCantitate.setText("");
						fieldPretAchizitie.setText("");
						fieldAdaos.setText("");
						fieldAdaosUnitar.setText("");
						fieldTvaUnitar.setText("");
						fieldPretVanzare.setText("");
						return;
					}

					// calculare procent modificare pret
					BigDecimal proc = pretCuAdaos.multiply(BigDecimal.valueOf(100)).divide(pretCuAdaosInitial, MathContext.DECIMAL32);
					// Change in percent: new 13.20 over old 12.00 gives 110, rounded to 110.00,
					// minus 100, so 10.00. The same TVA id is passed as both old and new rate.
					proc = proc.setScale(zecimale, RoundingMode.HALF_UP);
					proc = proc.subtract(BigDecimal.valueOf(100));
					int tvaIdArt = Articol.getTvaId(articolId);
					modificarePret = new ModificarePret(articolId, cantitate, proc, pretCuAdaosInitial, pretCuAdaos, -1, tvaIdArt, tvaIdArt);
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		Articol articol = null;
		BigDecimal valoare = BigDecimal.valueOf(0, 2);
		BigDecimal valoareTva = BigDecimal.valueOf(0, 2);
		BigDecimal.valueOf(0, 2);

		char insert = 'n';
		char cuTva = 'n';
		int stornoId = -1;
		int procent = 0;

		// A payer's line is built first with the purchase value; valoare and valoareTva are
		// replaced further down with values based on the sale price.
		if (Common.isPlatitorTva()) {
			CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
			int tvaId = c.getTvaId();
			procent = c.getProcent();

			valoare = cantitate.multiply(pret);
			valoare = valoare.setScale(zecimale, RoundingMode.HALF_UP);
			valoareTva = valoare.multiply(BigDecimal.valueOf(procent)).divide(BigDecimal.valueOf(100),
					new MathContext(20, RoundingMode.HALF_UP));
			valoareTva = valoareTva.setScale(zecimale, RoundingMode.HALF_UP);

			articol = new Articol(den, um, "", "", tara, moneda, cuTva, tvaId, stornoId, pret, cantitate, valoare,
					valoareTva, insert, "articol", -1, pret);
			if (codProdusEnabled || codBareEnabled) {
				articol.setCod(fieldCodProdus.getText());
			}
		} else {
			valoare = cantitate.multiply(pret);
			valoare = valoare.setScale(zecimale, RoundingMode.HALF_UP);

			articol = new Articol(den, um, "", "", tara, "", 'n', 0, stornoId, pret, cantitate, valoare,
					BigDecimal.valueOf(0), insert, "articol", -1, pret);
			if (codProdusEnabled || codBareEnabled) {
				articol.setCod(fieldCodProdus.getText());
			}
			System.err.println("pret fara tva = " + pret);
		}
		// The depot-specific id and any pending price change travel with the NIR line.
		articol.setArticol_id(articolId);
		articol.setModificarePret(modificarePret);

		// These re-parse the fields without comma replacement; a failure still returns before
		// anything is appended.
		try {
			articol.setCantitateConfDoc(
					new BigDecimal(fieldCantDoc.getText()).setScale(zecimale, RoundingMode.HALF_UP));
		} catch (NumberFormatException nfe) {
			Messages.showError(this, "Introduceti o valoare valida ca si cantitate conform documente!", "Atentie");
			return;
		}

		try {
			articol.setAdaosProcent(new BigDecimal(fieldAdaos.getText()).setScale(zecimale, RoundingMode.HALF_UP));
		} catch (NumberFormatException nfe) {
			Messages.showError(this, "Introduceti o valoare valida ca si adaos procent!", "Atentie");
			return;
		}

		try {
			articol.setPret_unitar(
					new BigDecimal(fieldPretAchizitie.getText()).setScale(zecimale, RoundingMode.HALF_UP));
		} catch (NumberFormatException nfe) {
			Messages.showError(this, "Introduceti o valoare valida ca si pret achizitie!", "Atentie");
			return;
		}

		try {
			articol.setPretCuAdaos(new BigDecimal(fieldPretVanzare.getText().replaceAll(",", ".")).setScale(zecimale, RoundingMode.HALF_UP));
		} catch (NumberFormatException nfe) {
			Messages.showError(this, "Introduceti o valoare valida ca si pret cu adaos!", "Atentie");
			return;
		}

		// NIR values come from the sale price. With 14.28, quantity 3 and rate 19: value 42.84,
		// unit TVA 14.28*19/119 = 2.28 rounded first, then times 3 gives 6.84. For a non-payer
		// procent is still 0, so TVA is 0.
		valoare = articol.getPretCuAdaos().multiply(articol.getCantitate(), new MathContext(10, RoundingMode.HALF_UP));
		valoare = valoare.setScale(zecimale, RoundingMode.HALF_UP);
		valoareTva = articol.getPretCuAdaos().multiply(BigDecimal.valueOf(procent)).divide(
				BigDecimal.valueOf(100).add(BigDecimal.valueOf(procent)), new MathContext(10, RoundingMode.HALF_UP));
		valoareTva = valoareTva.setScale(zecimale, RoundingMode.HALF_UP);
		valoareTva = valoareTva.multiply(articol.getCantitate());
		valoareTva = valoareTva.setScale(zecimale, RoundingMode.HALF_UP);
		articol.setValoareTva(valoareTva);
		articol.setValoare(valoare);
		articol.setCota_tva(procent);
		// No return sits between this add and articoleAviz.add below, so both lists grow together
		// and keep the same index.
		articole.add(articol);

		BigDecimal valoareAviz = BigDecimal.valueOf(0, 2);
		BigDecimal valoareTvaAviz = BigDecimal.valueOf(0, 2);
		BigDecimal valoareFaraTvaAviz = BigDecimal.valueOf(0, 2);
		Articol articolAviz;

		if (Common.isPlatitorTva()) {
			CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
			int tvaId = c.getTvaId();
			procent = c.getProcent();
			pret = BigDecimal.ZERO;

			// The Aviz uses the purchase price: 10.00 times 3 is 30.00 net, 5.70 TVA, 35.70 gross.
			pret = articol.getPret_unitar();
			pret.setScale(zecimale, RoundingMode.HALF_UP);

			valoareFaraTvaAviz = cantitate.multiply(pret);
			valoareFaraTvaAviz = valoareFaraTvaAviz.setScale(zecimale, RoundingMode.HALF_UP);
			valoareTvaAviz = valoareFaraTvaAviz.multiply(BigDecimal.valueOf(procent)).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
			valoareTvaAviz = valoareTvaAviz.setScale(zecimale, RoundingMode.HALF_UP);

			valoareAviz = valoareAviz.add(valoareFaraTvaAviz, new MathContext(20, RoundingMode.HALF_UP)).add(valoareTvaAviz, new MathContext(20, RoundingMode.HALF_UP));
			valoareAviz = valoareAviz.setScale(zecimale, RoundingMode.HALF_UP);

			articolAviz = new Articol(den, um, "", "", tara, moneda, cuTva, tvaId, stornoId, pret, cantitate, valoareFaraTvaAviz, valoareTvaAviz, insert, "articol", -1, pret);
			articolAviz.setCota_tva(procent);

			if (codProdusEnabled || codBareEnabled) {
				articolAviz.setCod(fieldCodProdus.getText());
			}
		} else {
			// A non-payer's Aviz line is the purchase price times quantity, with no TVA.
			valoareFaraTvaAviz = cantitate.multiply(pret);
			valoareFaraTvaAviz = valoareFaraTvaAviz.setScale(zecimale, RoundingMode.HALF_UP);

			articolAviz = new Articol(den, um, "", "", tara, "", 'n', 0, stornoId, pret, cantitate, valoareFaraTvaAviz, BigDecimal.valueOf(0), insert, "articol", -1, pret);
			if (codProdusEnabled || codBareEnabled) {
				articolAviz.setCod(fieldCodProdus.getText());
			}
			System.err.println("pret fara tva = " + pret);
		}
		articolAviz.setArticol_id(articolId);

		articoleAviz.add(articolAviz);

		ArticoleTableModel atm = (ArticoleTableModel) tabelArticole.getModel();
		atm.refreshData();

		// The input row is cleared so the next product starts empty.
		acProduse.setText("");
		fieldUM.setText("");
		fieldCantitate.setText("");
		fieldCantDoc.setText("");
		fieldAdaos.setText("");
		fieldPretVanzare.setText("");
		fieldTvaUnitar.setText("");
		fieldAdaosUnitar.setText("");
		fieldPretAchizitie.setText("");
		fieldCodProdus.setText("");

		// Running totals grow by this line only. Net is gross minus TVA, so 42.84 - 6.84 adds
		// 36.00; the Aviz totals grow by 30.00, 5.70 and 35.70.
		if (Common.isPlatitorTva()) {
			totalFaraTva = totalFaraTva.add(valoare.subtract(valoareTva));
			totalTva = totalTva.add(valoareTva);
			totalGeneral = totalGeneral.add(valoare);
			fieldTotalGeneral.setText(totalGeneral.toPlainString());
			fieldTotalFaraTva.setText(totalFaraTva.toPlainString());
			fieldTotalTva.setText(totalTva.toPlainString());

			totalFaraTvaAviz = totalFaraTvaAviz.add(valoareFaraTvaAviz);
			totalTvaAviz = totalTvaAviz.add(valoareTvaAviz);
			totalAviz = totalAviz.add(valoareAviz);
		} else {
			totalFaraTvaAviz = totalFaraTvaAviz.add(valoareFaraTvaAviz);
			totalGeneral = totalGeneral.add(valoare);
			totalAviz = totalAviz.add(valoareFaraTvaAviz);
			System.err.println("totalGeneral = " + totalGeneral);

			fieldTotalGeneral.setText(totalGeneral.toString());
		}

		acProduse.requestFocus();

		if (getContentPane() instanceof JScrollPane) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				}
			});
		}
		// The placeholder is hidden once at least one line exists.
		actualizeazaRezultate(articole.isEmpty() == false);

		acProduse.getSbTextField().requestFocus();

		// With barcode mode on, the code field wins the focus over the product box for the next
		// scan.
		if (codBareEnabled && conf.getValue("cod_bare_mode_transfer_depozit_magazin").compareTo("true") == 0) {
			fieldCodProdus.requestFocus();
		}

	}

	private void ajutorDenumireProdus(FocusEvent evt) {
		helpPane.setText(Common.pickByPlatitor(TIP_DENUMIRE_PRODUS, TIP_DENUMIRE_PRODUS_ALT));

	}

	/**
	 * Runs when the product box loses focus, but does nothing unless an item was chosen from the
	 * popup; it clears the row, then fills it from stock records.
	 */
	private void completeazaProdusSelectat(FocusEvent evt) {
		// perform just when an item is selected from the popup menu
		String id = acProduse.getIdOfSelectedItem();

		if (id.length() != 0) {
			fieldUM.setText("");
			fieldCantitate.setText("");
			fieldCodProdus.setText("");
			fieldPretAchizitie.setText("");
			fieldAdaos.setText("");
			fieldAdaosUnitar.setText("");
			fieldCantDoc.setText("");
			// A payer's rate resets to the first entry before the product's own rate is looked up.
			if (Common.getPlatitorTva() == 'y') {
				fieldTvaUnitar.setText("");
				comboCotaTva.setSelectedIndex(0);
			}
			fieldPretVanzare.setText("");

			BigDecimal pret = BigDecimal.ZERO;

			if (comboZecimale.isVisible() == true) {
				try {
					zecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
				} catch (NumberFormatException nfe) {
					zecimale = 2;
				}
			}

			String extraDep = "";
			String extra;

			Gestiune gestiuneMagazin = Gestiune.findByDenumire(acGestiuneMagazin.getText());
			Gestiune gestiuneDepozit = Gestiune.findByDenumire(acGestiuneDepozit.getText());

			// An unknown depot is filled from the newest stock entry with quantity above 0 in any
			// tip-2 store. gestiuneDepozit still holds null on this call, so extraDep stays empty
			// and the purchase-price queries below are not limited to one store.
			if (gestiuneDepozit == null) {
				try {
					String q = "SELECT sa.gestiune_id, g.denumire FROM ("
							+ StocArticol.buildStocQuery(" AND articol_id = ? ") + ")" + " AS sa "
							+ "LEFT JOIN gestiuni g ON sa.gestiune_id=g.gestiune_id "
							+ "WHERE g.tip=2 AND sa.gestiune_id>0 AND sa.cantitate >0 "
							+ "ORDER BY sa.data_intrarii DESC LIMIT 1";
					ResultSet rs = DBAccess.queryRowsWithParams(q, new Object[] { id });
					if (rs.next()) {
						acGestiuneDepozit.setText(rs.getString("denumire"));
					} else {
						Messages.showError(this, "Introduceti gestiunea de tip depozit din care face parte produsul!",
								"Atentie!");
					}
					actualizeazaGestiuneDepozit((FocusEvent) null);
				} catch (SQLException ex) {
					ex.printStackTrace();
					new JDialogError(this, ex).setVisible(true);
				}
			}

			if (gestiuneMagazin != null) {
				extra = " AND sa.gestiune_id = " + gestiuneMagazin.getId();
			} else {
				extra = "";
			}
			if (gestiuneDepozit != null) {
				extraDep = " AND sa.gestiune_id = " + gestiuneDepozit.getId();
			}

			String query;
			// tara is always "RO" here, so the stock-based query runs: newest entry with stock in
			// a tip-1 store, limited to the chosen shop when one is set.
			if (!tara.equals("RO")) {
				query = "SELECT articole.denumire as denumire,articole.um as um,articole.pret as pret,moneda,tva_id,cu_tva FROM articole  WHERE articole.articol_id = ?";
			} else {
				query = " SELECT g.denumire as denumiregestiune, sa.* FROM (" + StocArticol.buildStocQuery(" AND articol_id = ? ") + ") sa "
						+ "LEFT JOIN gestiuni g ON sa.gestiune_id=g.gestiune_id " + "WHERE g.tip=1 " + extra
						+ " AND sa.cantitate >0 " + "ORDER BY sa.data_intrarii DESC LIMIT 1";
			}
			Vector<Object> params = new Vector<Object>();

			params.add(new Integer(id));

			try {
				int i = 0;
				ResultSet rs1 = DBAccess.queryRowsWithParams(query, params.toArray());
				// Found in a shop: the shop name, code, unit, rate and current sale price come
				// from the shop, while the purchase price comes from the depot batch with the
				// earliest data_intrarii. The margin is then derived backward from the sale price.
				if (rs1.next()) {
					acGestiuneMagazin.setText(rs1.getString("denumiregestiune"));

					fieldCodProdus.setText(rs1.getString("cod_produs"));
					fieldUM.setText(rs1.getString("um"));
					((SBAutoSuggesterJTextField) fieldUM).hidePopup();
					if (Common.getPlatitorTva() == 'y') {
						int tvaId = CotaTva.getIdByProcent(new BigDecimal(rs1.getInt("cota_tva")));
						for (i = 0; i < comboCotaTva.getItemCount(); i++)
							if (((CotaTva) comboCotaTva.getItemAt(i)).getTvaId() == tvaId)
								comboCotaTva.setSelectedItem((CotaTva) comboCotaTva.getItemAt(i));
					}
					BigDecimal pretCuAdaos = rs1.getBigDecimal("pret_cu_adaos");

					String query1 = "SELECT * FROM (" + StocArticol.buildStocQuery(" AND articol_id = ? ") + ") sa "
							+ " WHERE sa.cantitate > 0 " + extraDep
							+ " ORDER BY sa.data_intrarii ASC LIMIT 1";
					BigDecimal pretUnitar = BigDecimal.ZERO;
					ResultSet rs2 = DBAccess.queryRowsWithParams(query1, params.toArray());
					if (rs2.next()) {
						pretUnitar = rs2.getBigDecimal("pret");
					}
					fieldPretVanzare.setText(pretCuAdaos + "");
					fieldPretAchizitie.setText(pretUnitar + "");

					recalculeazaPreturi(fieldPretVanzare);
					fieldCantitate.requestFocus();
				} else {
					// Not in any shop yet: code, unit, rate and purchase price come from the
					// earliest depot batch, and the sale price is left for the user.
					String query1 = "SELECT * FROM (" + StocArticol.buildStocQuery(" AND articol_id = ? ") + ") sa "
							+ " WHERE sa.cantitate > 0 " + extraDep
							+ " ORDER BY sa.data_intrarii ASC LIMIT 1";

					ResultSet rs = DBAccess.queryRowsWithParams(query1, params.toArray());
					if (rs.next()) {
						fieldCodProdus.setText(rs.getString("cod_produs"));
						fieldUM.setText(rs.getString("um"));
						((SBAutoSuggesterJTextField) fieldUM).hidePopup();
						if (Common.getPlatitorTva() == 'y') {
							int tvaId = CotaTva.getIdByProcent(new BigDecimal(rs.getInt("cota_tva")));
							for (i = 0; i < comboCotaTva.getItemCount(); i++)
								if (((CotaTva) comboCotaTva.getItemAt(i)).getTvaId() == tvaId) {
									comboCotaTva.setSelectedItem((CotaTva) comboCotaTva.getItemAt(i));
								}
						}

						fieldPretAchizitie.setText(rs.getBigDecimal("pret") + "");
						fieldCantitate.requestFocus();
					}
					rs.close();
				}
				rs1.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// Choosing through the name box turns barcode mode off, so after Adauga focus stays on
			// the product box.
			Config config = new Config();
			config.setValue("cod_bare_mode_transfer_depozit_magazin", "false");
		}
		helpPane.setText(TIP_CAMP_GENERAL);

	}

	private void ignoreFocusCota(FocusEvent evt) {
	}

	/**
	 * Hides the reverse-charge balloon when the rate combo loses focus.
	 */
	private void ascundeBalon(FocusEvent evt) {
		if (balloonTip != null) {
			balloonTip.setVisible(false);
		}
	}

	private void ignoreActionAdaos(ActionEvent evt) {
	}

	private void ajutorAdaos(FocusEvent evt) {

		helpPane.setText(TIP_ADAOS_PROCENT);
	}

	/**
	 * With the sale price selected, tabbing from margin to price lets the user overwrite it at
	 * once.
	 */
	private void selecteazaPretVanzare(FocusEvent evt) {
		fieldPretVanzare.selectAll();
		helpPane.setText(TIP_CAMP_GENERAL);

	}

	private void ignoreActionPretAchizitie(ActionEvent evt) {
	}

	private void ajutorPretAchizitie(FocusEvent evt) {

		helpPane.setText(Common.pickByPlatitor(TIP_PRET_ACHIZITIE_FARA_TVA, TIP_PRET_ACHIZITIE_CU_TVA));

	}

	private void ajutorImplicitPretAchizitie(FocusEvent evt) {

		helpPane.setText(TIP_CAMP_GENERAL);

	}

	private void ignoreActionAdaosUnitar(ActionEvent evt) {
	}

	private void ajutorAdaosUnitar(FocusEvent evt) {

		helpPane.setText(TIP_ADAOS_UNITAR);
	}

	private void ajutorImplicitAdaosUnitar(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ignoreActionPretVanzare(ActionEvent evt) {
	}

	private void ajutorPretVanzare(FocusEvent evt) {
		helpPane.setText(Common.pickByPlatitor(TIP_PRET_VANZARE, TIP_PRET_VANZARE_FARA_TVA));

	}

	private void ajutorImplicitPretVanzare(FocusEvent evt) {

		helpPane.setText(TIP_CAMP_GENERAL);

	}

	private void ignoreActionTvaUnitar(ActionEvent evt) {
	}

	private void ajutorTvaUnitar(FocusEvent evt) {
		helpPane.setText(TIP_TVA_UNITAR);
	}

	private void ajutorImplicitTvaUnitar(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ignoreFocusCodProdus(FocusEvent evt) {
	}

	private void ignoreFocusCodBare(FocusEvent evt) {

	}

	private void ajutorTotalFaraTva(MouseEvent evt) {
		helpPane.setText(TIP_TOTAL_FARA_TVA_ALT);
	}

	private void ajutorImplicitMouseExit(MouseEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ajutorTotalFaraTvaFocus(FocusEvent evt) {
		helpPane.setText(TIP_TOTAL_FARA_TVA_ALT);

	}

	private void ajutorImplicitTotalFaraTva(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);

	}

	private void ajutorTvaTotal(MouseEvent evt) {
		helpPane.setText(TIP_TVA_TOTAL);

	}

	private void ajutorImplicitTvaTotal(MouseEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);

	}

	private void ajutorTvaTotalFocus(FocusEvent evt) {
		helpPane.setText(TIP_TVA_TOTAL);

	}

	private void ajutorImplicitTvaTotalFocus(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);

	}

	private void ajutorTotal(MouseEvent evt) {
		helpPane.setText(Common.pickByPlatitor(TIP_TOTAL, TIP_TOTAL_SIMPLU));
	}

	private void ajutorImplicitTotal(MouseEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ajutorTotalFocus(FocusEvent evt) {
		helpPane.setText(Common.pickByPlatitor(TIP_TOTAL, TIP_TOTAL_SIMPLU));
	}

	private void ajutorImplicitTotalFocus(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ajutorDelegat(FocusEvent evt) {
		helpPane.setText(TIP_DELEGAT);
	}

	private void ajutorImplicitDelegat(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void focusAdauga(ActionEvent evt) {
		butonAdauga.requestFocus();
	}

	private void ajutorAutoDelegat(FocusEvent evt) {
		helpPane.setText(TIP_AUTO_DELEGAT);
	}

	private void ajutorImplicitAutoDelegat(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ajutorGestionar(FocusEvent evt) {
		helpPane.setText(TIP_GESTIONAR);
	}

	private void ajutorImplicitGestionar(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ajutorComisie(FocusEvent evt) {
		helpPane.setText(TIP_COMISIE_RECEPTIE);

	}

	private void ajutorImplicitComisie(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);

	}

	/**
	 * Validates the header and the lines, then builds the Aviz (depot out) and the NIR (shop in)
	 * and opens one preview for both. The dialog closes only when the preview reports them
	 * finalized.
	 */
	private void spreFinalizare(ActionEvent evt) {
		String d;
		try {
			// A date that cannot be formatted becomes "", which java.sql.Date.valueOf rejects, so
			// the user gets the invalid-date message.
			d = Common.isoDateFormat.format(datePicker.getDate());
		} catch (Exception e1) {
			d = "";
		}

		java.sql.Date data = null;
		try {
			data = java.sql.Date.valueOf(d);
		} catch (IllegalArgumentException iae) {
			Messages.showError(this, "Va rog sa introduceti o data valida!", "Atentie");
			return;
		}

		// Dates too far from the install date are refused; the message states the 45-day rule.
		if (!Common.isDateNearInstall(datePicker.getDate())) {
			Messages.showError(this,
					"Pentru a putea emite documente la distanta mai mare de 45 zile de la instalare trebuie cumparata o licenta!",
					"Atentie");
			return;
		}

		if (acGestiuneDepozit.getText().isEmpty() || acGestiuneDepozit.getText() == null) {
			Messages.showError(this, "Introduceti gestiunea de tip depozit!", "Atentie!");
			return;
		}

		if (acGestiuneMagazin.getText().isEmpty() || acGestiuneMagazin.getText() == null) {
			Messages.showError(this, "Introduceti gestiunea de tip magazin!", "Atentie!");
			return;
		}

		if (comboSerieAviz.getSelectedIndex() == -1) {
			Messages.showError(this, "Va rugam sa selectati o serie pentru aviz !", "Atentie");
			return;
		}

		if (fieldNumarAviz.getText().length() == 0) {
			Messages.showError(this, "Numarul Avizului nu este introdus!\nVa rugam sa introduceti un numar!", "Atentie");
			return;
		}

		if (comboSerieNir.getSelectedIndex() == -1) {
			Messages.showError(this, "Va rugam sa selectati o serie pentru aviz !", "Atentie");
			return;
		}

		if (fieldNumarNir.getText().length() == 0) {
			Messages.showError(this, "Numarul Avizului nu este introdus!\nVa rugam sa introduceti un numar!", "Atentie");
			return;
		}

		if (articole.size() == 0) {
			Messages.showError(this, "Va rugam sa introduceti cel putin un produs!", "Atentie");
			return;
		}

		// Combo values are always 2, 3 or 4, so this parse has no try block.
		if (comboZecimale.isVisible() == true) {
			zecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
		}

		// Store names are stamped on every line just before the documents are built, so a store
		// changed after adding lines still reaches the documents.
		for (Articol a : articole) {
			a.setGestiunePrimitoare(acGestiuneMagazin.getText());
		}

		for (Articol a : articoleAviz) {
			a.setGestiunePredatoare(acGestiuneDepozit.getText());
		}

		String data_emiterii = Common.isoDateFormat.format(datePicker.getDate());

		int id_serieAviz = ((Serie) comboSerieAviz.getItemAt(comboSerieAviz.getSelectedIndex())).getSerieId();
		String numarAviz = fieldNumarAviz.getText();
		String serieAviz = ((Serie) comboSerieAviz.getSelectedItem()).getSerie();

		// The firm's own details fill the Client on the Aviz and, below, the Furnizor on the NIR,
		// so the firm appears on both sides of the transfer.
		Map<String, String> maps = Common.getDateFirma(Common.getLastConfiguratieId());

		Client client = new Client(
				maps.get("denumire"),
				maps.get("cif"),
				maps.get("reg_com"),
				"",
				maps.get("adresa"),
				maps.get("oras"),
				maps.get("judet"),
				"Romania",
				maps.get("banca"),
				maps.get("IBAN"),
				"RO",
				"RON",
				id_serieAviz,
				'i',
				'n',
				zecimale,
				maps.get("email"),
				maps.get("pers_contact"),
				maps.get("telefon"));

		// The rate is fixed at 1, so these values equal the totals, only rescaled to zecimale.
		BigDecimal curs_schimb = BigDecimal.ONE;
		BigDecimal v_valoare = curs_schimb.multiply(totalFaraTva);
		BigDecimal v_valoare_tva = curs_schimb.multiply(totalTva);
		BigDecimal v_valoare_totala = curs_schimb.multiply(totalGeneral);

		v_valoare = v_valoare.setScale(zecimale, RoundingMode.HALF_UP);
		v_valoare_tva = v_valoare_tva.setScale(zecimale, RoundingMode.HALF_UP);
		v_valoare_totala = v_valoare_totala.setScale(zecimale, RoundingMode.HALF_UP);

		BigDecimal v_valoare_aviz = curs_schimb.multiply(totalFaraTvaAviz);
		BigDecimal v_valoare_tva_aviz = curs_schimb.multiply(totalTvaAviz);
		BigDecimal v_valoare_totala_aviz = curs_schimb.multiply(totalAviz);
		v_valoare_aviz = v_valoare_aviz.setScale(zecimale, RoundingMode.HALF_UP);
		v_valoare_tva_aviz = v_valoare_tva_aviz.setScale(zecimale, RoundingMode.HALF_UP);
		v_valoare_totala_aviz = v_valoare_totala_aviz.setScale(zecimale, RoundingMode.HALF_UP);

		int user_id = Common.getLoggedUser().getId();
		int[] ibans = Common.getIbans();
		String mentiuni = areaMentiuni.getText();

		Delegat delegat = new Delegat(client, fieldAuto.getText(), "", acDelegat.getText());

		Intocmitor intocmitor = new Intocmitor("", "");

		// Afisam situatiile ciudate

		try {

			java.sql.Date maxData = Tranzactie.getMaxDateForTip("NIR");
			int primulNrSerie = Serie
					.findBySerieAndTip(
							((Serie) comboSerieNir.getItemAt(comboSerieNir.getSelectedIndex())).getSerie(), "n")
					.getPrimulNumar();

			// A NIR dated before the latest NIR, and numbered above the series' first number,
			// needs confirmation; any answer other than 0 stops here.
			if (data.compareTo(maxData) < 0 && Integer.parseInt(fieldNumarNir.getText()) > primulNrSerie) {
				if (Messages.askYesNo(this,
						"Incercati sa emiteti un NIR cu o data anterioara datei cu care a fost emis ultimul NIR.\nDoriti totusi sa continuati?",
						"Atentie") != 0) {
					return;
				}
			}

			// Confirmation is also needed when Avize exist after this date in the chosen series.
			if (data != null && ((Serie) comboSerieAviz.getItemAt(comboSerieAviz.getSelectedIndex())) != null && // daca avem selectata o serie
					Common.hasLaterDocuments("avize", data,
					(Serie) comboSerieAviz.getItemAt(comboSerieAviz.getSelectedIndex()), -1)) {
				if (Messages.askYesNo(this, "Exista AVIZE emise ulterior acestei date.\nDoriti totusi sa continuati?",
						"Atentie") != 0) {
					return;
				}
			}

			// Aviz totals go in as doubles; the lines are articoleAviz at purchase price.
			Aviz aviz = new Aviz(
					Common.getLastConfiguratieId(),
					id_serieAviz,
					Common.getLastFlagId(),
					Common.getLayoutSerie(id_serieAviz),
					tipAviz,
					user_id,
					ibans[0],
					ibans[1],
					ibans[2],
					ibans[3],
					numarAviz,
					serieAviz,
					"RON",
					"RO",
					mentiuni,
					totalFaraTvaAviz.doubleValue(),
					totalTvaAviz.doubleValue(),
					totalAviz.doubleValue(),
					v_valoare_aviz.doubleValue(),
					v_valoare_tva_aviz.doubleValue(),
					v_valoare_totala_aviz.doubleValue(),
					curs_schimb.doubleValue(),
					-1,
					'n',
					'n',
					'n',
					'n',
					'i',
					'n',
					data_emiterii,
					"",
					client,
					delegat,
					intocmitor,
					articoleAviz,
					"",
					client.getPers_contact(),
					client.getTelefon()

			);

			aviz.setTransfer(true);

			int id_serieNir = ((Serie) comboSerieNir.getItemAt(comboSerieNir.getSelectedIndex())).getSerieId();
			String numarNir = fieldNumarNir.getText();
			String serieNir = ((Serie) comboSerieNir.getSelectedItem()).getSerie();

			Gestiune gestPrimitoare = Gestiune.findByDenumire(acGestiuneMagazin.getText());
			// The NIR's delivering store is an empty Gestiune with id 0.
			Gestiune gestPredatoare = new Gestiune(0, "", "y", -1);
			Angajat angajat = new Angajat(0, "", "", "");
			Furnizor furnizor = new Furnizor(
					user_id,
					client.getDenumire(),
					client.getCif(),
					client.getReg_com(),
					"",
					client.getAdresa(),
					client.getLocalitate(),
					client.getJudet(),
					client.getTara(),
					client.getBanca(),
					client.getIBAN(),
					client.getEmail(),
					client.getPers_contact(),
					client.getTelefon(),
					"n");

			// The Tranzactie refers to the Aviz by series and number joined with no separator, so
			// series "X" and number "15" give "X15".
			Tranzactie t = new Tranzactie(-1, id_serieNir, numarNir, "NIR", "I", data, 0, 0, -1,
					gestPrimitoare.getId(), "", serieAviz + numarAviz, zecimale, 0, 0, acDelegat.getText(), fieldAuto.getText(),
					areaComisie.getText(), areaMentiuni.getText(), acGestionar.getText(), serieNir, 'a', "v");

			// The NIR carries articole both as lines and as print lines, with totalGeneral as its
			// value.
			NIR nir = new NIR(t, articole,
					null, serieNir, numarNir, gestPredatoare, gestPrimitoare, angajat, furnizor, 3, totalGeneral, zecimale, -1);
			nir.setArticoleForPrint(articole);
			nir.setTransfer(true);

			// Both documents go to a single preview with a next-document button; if the user
			// leaves without finalizing, the dialog stays open with all data.
			ReportGenerator r = new ReportGenerator(aviz, true, nir);
			r.setShowNextDocButton(true);
			r.openPreview();
			if (r.isFinalized()) {
				dispose();
			}

		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			new JDialogError(this, e).setVisible(true);
		}
	}

	private void ignoreActionAuto(ActionEvent evt) {
	}

	private void ajutorImplicitU(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ajutorCantConformDoc(FocusEvent evt) {
		helpPane.setText(TIP_CANTITATE_DOCUMENTE);

	}

	private void ajutorImplicitCantConformDoc(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ajutorMentiuni(FocusEvent evt) {
		helpPane.setText(TIP_MENTIUNI);
	}

	private void ajutorImplicitMentiuni(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	/**
	 * Re-reads the next number for the selected series; the cast assumes the combo holds Serie
	 * items, as set in initComponenteSuplimentare.
	 */
	private void actualizeazaNrAviz(ActionEvent evt) {
		Serie s = (Serie) comboSerieAviz.getSelectedItem();
		fieldNumarAviz.setText(Common.getNrFactura(s.getSerieId()));
	}

	private void actualizeazaNrNir(ActionEvent evt) {
		Serie s = (Serie) comboSerieNir.getSelectedItem();
		fieldNumarNir.setText(Common.getNrFactura(s.getSerieId()));
	}

	private void ajutorGestiuneMagazin(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	/**
	 * Selecting another value fires a DESELECTED and a SELECTED event; only the second is handled.
	 * Every stored value on the NIR lines is rescaled: going from 2 to 3 decimals turns 14.28 into
	 * 14.280, and going from 3 to 2 turns 14.285 into 14.29.
	 */
	private void recalculeazaZecimale(ItemEvent evt) {
		if (evt.getStateChange() != ItemEvent.SELECTED) {
			return;
		}

		if (comboZecimale.isVisible() == true) {
			zecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
		}

		for (Articol art : articole) {
			if (art.getPret() != null) {
				art.setPret(art.getPret().setScale(zecimale, RoundingMode.HALF_UP));
			}
			if (art.getCantitate() != null) {
				art.setCantitate(art.getCantitate().setScale(zecimale, RoundingMode.HALF_UP));
			}
			if (art.getValoare() != null) {
				art.setValoare(art.getValoare().setScale(zecimale, RoundingMode.HALF_UP));
			}
			if (art.getValoareTva() != null) {
				art.setValoareTva(art.getValoareTva().setScale(zecimale, RoundingMode.HALF_UP));
			}
			if (art.getPret_unitar() != null) {
				art.setPret_unitar(art.getPret_unitar().setScale(zecimale, RoundingMode.HALF_UP));
			}
			if (art.getCantitateConfDoc() != null) {
				art.setCantitateConfDoc(art.getCantitateConfDoc().setScale(zecimale, RoundingMode.HALF_UP));
			}
			if (art.getAdaosProcent() != null) {
				art.setAdaosProcent(art.getAdaosProcent().setScale(zecimale, RoundingMode.HALF_UP));
			}
			if (art.getPretCuAdaos() != null) {
				art.setPretCuAdaos(art.getPretCuAdaos().setScale(zecimale, RoundingMode.HALF_UP));
			}
			art.getPretFaraTVA();

		}
		// Totals are rescaled, not summed again, so two lines of 1.005 (total 2.010) become lines
		// of 1.01 with a total of 2.01. articoleAviz and the Aviz totals are not touched here.
		ArticoleTableModel atm = (ArticoleTableModel) tabelArticole.getModel();
		atm.refreshData();
		totalGeneral = totalGeneral.setScale(zecimale, RoundingMode.HALF_UP);
		totalFaraTva = totalFaraTva.setScale(zecimale, RoundingMode.HALF_UP);
		totalTva = totalTva.setScale(zecimale, RoundingMode.HALF_UP);

		fieldTotalGeneral.setText(totalGeneral.toString());
		if (Common.getPlatitorTva() == 'y') {
			fieldTotalFaraTva.setText(totalFaraTva.toString());
			fieldTotalTva.setText(totalTva.toString());
		}

	}

	private void ajutorZecimale(FocusEvent evt) {
		helpPane.setText(TIP_NR_ZECIMALE);
	}

	private void ajutorImplicitZecimale(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	private void ajutorGestiuneDepozit(FocusEvent evt) {

		helpPane.setText(TIP_GESTIUNE_DEPOZIT);

	}

	private void ajutorGestiuneMagazinSelectat(FocusEvent evt) {

		helpPane.setText(TIP_GESTIUNE_MAGAZIN);

	}

	private void ajutorSerieAviz(FocusEvent evt) {
		helpPane.setText(TIP_SERIE_AVIZ);
	}

	private void ajutorSerieNir(FocusEvent evt) {
		helpPane.setText(TIP_SERIE_NIR);
	}

	private void ajutorImplicitV(FocusEvent evt) {
		helpPane.setText(TIP_CAMP_GENERAL);
	}

	/**
	 * Runs on each key press in the code field but acts only when barcodes are on and the key is
	 * Enter; ids below 1 mean no product has that code.
	 */
	private void cautaDupaCodBare(KeyEvent evt) {
		if (!codBareEnabled || evt.getKeyCode() != KeyEvent.VK_ENTER) {
			return;
		}
		Config conf;
		String cb = fieldCodProdus.getText();
		int articolId = Articol.findIdByCod(cb);
		if (articolId < 1) {
			Messages.showError(this, "Produsul cu codul de bare " + cb + " nu a fost gasit in baza de date!", "Eroare");
			fieldCodProdus.requestFocus();
			return;
		}

		fieldUM.setText("");
		fieldCantitate.setText("");
		fieldPretAchizitie.setText("");
		fieldAdaos.setText("");
		fieldAdaosUnitar.setText("");
		fieldCantDoc.setText("");

		if (Common.getPlatitorTva() == 'y') {
			fieldTvaUnitar.setText("");
			comboCotaTva.setSelectedIndex(0);
		}

		fieldPretVanzare.setText("");

		BigDecimal pret = BigDecimal.ZERO;

		if (comboZecimale.isVisible()) {
			try {
				zecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
			} catch (NumberFormatException nfe) {
				zecimale = 2;
			}
		}
		// An unknown depot is filled from the newest tip-2 stock entry for this product, as in
		// completeazaProdusSelectat.
		Gestiune gestiuneDepozit = Gestiune.findByDenumire(acGestiuneDepozit.getText());
		if (gestiuneDepozit == null) {
			try {
				String q = "SELECT sa.gestiune_id, g.denumire FROM ("
						+ StocArticol.buildStocQuery(" AND articol_id = ? ") + ")" + "  AS sa "
						+ "LEFT JOIN gestiuni g ON sa.gestiune_id=g.gestiune_id "
						+ "WHERE g.tip=2 AND sa.gestiune_id>0 AND sa.cantitate >0 "
						+ "ORDER BY sa.data_intrarii DESC LIMIT 1";
				ResultSet rs = DBAccess.queryRowsWithParams(q, new Object[] { articolId });
				if (rs.next()) {
					acGestiuneDepozit.setText(rs.getString("denumire"));
				} else {
					Messages.showError(this, "Introduceti gestiunea de tip depozit din care face parte produsul!", "Atentie!");
				}
				actualizeazaGestiuneDepozit((FocusEvent) null);
			} catch (SQLException ex) {
				ex.printStackTrace();
				new JDialogError(this, ex).setVisible(true);
			}
		}

		String extra = "";
		Gestiune gestiuneMagazin = Gestiune.findByDenumire(acGestiuneMagazin.getText());
		if (gestiuneMagazin != null) {
			extra = " AND sa.gestiune_id = " + gestiuneMagazin.getId();
		} else {
			extra = "";
		}

		String query;
		if (!tara.equals("RO")) {
			query = "SELECT articole.denumire as denumire,articole.um as um,articole.pret as pret,moneda,tva_id,cu_tva FROM articole  WHERE articole.articol_id = ?";
		} else {
			query = " SELECT g.denumire as denumiregestiune, sa.* FROM ("
					+ StocArticol.buildStocQuery(" AND articol_id = ? ") + ") AS sa "
					+ "LEFT JOIN gestiuni g ON sa.gestiune_id=g.gestiune_id " + "WHERE g.tip=1 " + extra
					+ " AND sa.cantitate >0 " + "ORDER BY sa.data_intrarii DESC LIMIT 1";
		}

		Vector<Object> params = new Vector<Object>();
		params.add(new Integer(articolId));

		try {
			ResultSet rs1 = DBAccess.queryRowsWithParams(query, params.toArray());
			// Found in a shop: both the sale price and the purchase price come from that shop's
			// newest stock row, and the margin is derived backward.
			if (rs1.next()) {
				acGestiuneMagazin.setText(rs1.getString("denumiregestiune"));

				BigDecimal pretCuAdaos = rs1.getBigDecimal("pret_cu_adaos");
				BigDecimal pretUnitar = rs1.getBigDecimal("pret");

				fieldPretVanzare.setText(pretCuAdaos + "");
				fieldPretAchizitie.setText(pretUnitar + "");

				recalculeazaPreturi(fieldPretVanzare);

			} else {
				// Not in any shop: only the purchase price is filled, from the newest stock row in
				// any store.
				String query1 = "SELECT * FROM (" + StocArticol.buildStocQuery(" AND articol_id = ? ") + ") AS sa "
						+ "ORDER BY sa.data_intrarii DESC LIMIT 1";
				ResultSet rs = DBAccess.queryRowsWithParams(query1, params.toArray());
				if (rs.next()) {
					fieldPretAchizitie.setText(rs.getBigDecimal("pret") + "");
				}
				rs.close();
			}
			rs1.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Name, unit and rate come from the article record itself; the rate loop stops at the
		// first matching TVA id.
		Articol art = Articol.get(articolId);

		acProduse.setText(art.getDenumire());

		fieldUM.setText(art.getUM());
		fieldCantitate.requestFocus();
		int i;
		for (i = 0; i < comboCotaTva.getItemCount(); i++) {
			if (((CotaTva) comboCotaTva.getItemAt(i)).getTvaId() == art.getTva_id()) {
				comboCotaTva.setSelectedItem((CotaTva) comboCotaTva.getItemAt(i));
				break;
			}
		}

		// Turns barcode mode on so that after Adauga focus returns to the code field.
		conf = new Config();
		conf.setValue("cod_bare_mode_transfer_depozit_magazin", "true");

	}

	/**
	 * Picking a reverse-charge rate shows a balloon, saves use_taxare_inversa as true and reloads
	 * the rate list. The popup is reopened through invokeLater so it opens after the current item
	 * event has finished.
	 */
	private void activeazaTaxareInversa(ItemEvent evt) {
		CotaTva cota = (CotaTva) comboCotaTva.getSelectedItem();
		if (CotaTva.isReverseChargeRate(cota)) {
			balloonTip = SBBalloonTip.showTip(comboCotaTva, "Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");
			new Config().setValue("use_taxare_inversa", "true");

			// reload rates
			CotaTva[] cote = Common.getCoteTva();
			comboCotaTva.setModel(new DefaultComboBoxModel(cote));
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					comboCotaTva.showPopup();
				}
			});

		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Stand-alone start: switches to the current firm, owns the dialog with a fresh JFrame,
		// and exits the JVM when the window is closed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				System.out.println("OS:" + System.getProperty("os.name"));
				JDialogTransferDepozitMagazin dialog = new JDialogTransferDepozitMagazin(new JFrame(), true);
				dialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});

				dialog.setVisible(true);
			}
		});
	}

	public class ArticoleTableModel extends SBArticoleTableModel {
		/**
		 * Column titles depend on TVA status and code settings; a code column is added when either
		 * code option is on, titled for barcodes when that option is set.
		 */
		public ArticoleTableModel() {
			String textCodColumn = "";
			if (codProdusEnabled) {
				textCodColumn = "Cod produs";
			}
			if (codBareEnabled) {
				textCodColumn = "Cod de bare";
			}

			if (Common.isPlatitorTva()) {
				if (!codProdusEnabled && !codBareEnabled) {
					super.columnNames = new String[] { "Nr. crt.", "Denumire produs", "U.M.", "Cantitate doc.",
							"Cantitate", "Pret", "Adaos %", "TVA", "Pret vanzare", "Valoare",
							"Sterge" };

					super.preferredColumnWidths = new int[] { 20, 50, 30, 30, 30, 30, 30, 30, 30, 30, 30 };
				} else {
					super.columnNames = new String[] { "Nr. crt.", "Denumire produs", textCodColumn, "U.M.",
							"Cantitate doc.", "Cantitate", "Pret", "Adaos %", "TVA", "Pret vanzare", "Valoare",
							"Sterge" };

					super.preferredColumnWidths = new int[] { 15, 50, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30 };
				}
			} else {
				if (!codProdusEnabled && !codBareEnabled) {
					super.columnNames = new String[] { "Nr. crt.", "Denumire produs", "U.M.", "Cantitate", "Cantitate doc.",
							"Pret", "Adaos %", "Pret vanzare", "Valoare", "Sterge" };
					super.preferredColumnWidths = new int[] { 20, 160, 30, 40, 40, 40, 40, 40 };
				} else {
					super.columnNames = new String[] { "Nr. crt.", "Denumire produs", textCodColumn, "U.M.", "Cantitate",
							"Cantitate doc.", "Pret", "Adaos %", "Pret vanzare", "Valoare", "Sterge" };
					super.preferredColumnWidths = new int[] { 20, 150, 50, 30, 50, 50, 40, 40, 40 };
				}
			}
		}

		/**
		 * Only the last column (Sterge) is editable, so the delete button can take clicks while
		 * all other cells stay read-only.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == getColumnCount() - 1) {
				return true;
			}
			return false;
		}

		/**
		 * Edits are ignored; lines change only through adaugaArticol, modificaArticol and
		 * stergeArticolSelectat.
		 */
		@Override
		public void setValueAt(Object value, int row, int col) {
		}

		/**
		 * Values are picked by column-title prefix, so "Cantitate doc." must be tested before
		 * "Cantitate" and "Pret vanzare" before "Pret". Unmatched titles such as "Sterge" give an
		 * empty string.
		 */
		@Override
		public Object getValueAt(int row, int col) {
			String cn = columnNames[col];

			if (cn.startsWith("Nr. crt.")) {
				return (row + 1) + "";
			} else if (cn.startsWith("Denumire")) {
				return articole.get(row).getDenumire();
			} else if (cn.startsWith("Cod produs") || cn.startsWith("Cod de bare")) {
				return articole.get(row).getCod();
			} else if (cn.startsWith("U.M")) {
				return articole.get(row).getUM();
			} else if (cn.startsWith("Cantitate doc.")) {
				return articole.get(row).getCantitateConfDoc();
			} else if (cn.startsWith("Cantitate")) {
				return articole.get(row).getCantitate();
			} else if (cn.startsWith("Pret vanzare")) {
				return articole.get(row).getPretCuAdaos();
			} else if (cn.startsWith("Pret")) {
				return articole.get(row).getPret();
			} else if (cn.startsWith("Valoare")) {
				return articole.get(row).getValoare();
			} else if (cn.startsWith("Adaos")) {
				return articole.get(row).getAdaosProcent();
			} else if (cn.startsWith("TVA")) {
				return articole.get(row).getValoareTva();
			}

			return "";
		}

		/**
		 * Returns the live articole list, not a copy, so the table always shows the current NIR
		 * lines.
		 */
		@Override
		public ArrayList<Articol> getData() {
			return articole;
		}
	}
}
