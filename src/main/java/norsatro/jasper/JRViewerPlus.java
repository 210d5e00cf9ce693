/*
 * Extends the JasperReports Swing viewer into the preview-and-finalize window for invoices,
 * proformas, avize, receipts, stock documents, purchase documents, cash operations and
 * cash-register reports. Most constructors fill the mail and export fields from their document,
 * call setupViewer to rebuild the toolbar, and register a finalization listener on btFinalizare.
 * That listener saves the document, mostly inside a client transaction, can auto-export a PDF, and
 * then calls enableFinalizedMode. enableFinalizedMode rewires the same button to the export
 * listener and unlocks print and mail. The field jp holds the report on screen; combo box and
 * check box listeners regenerate or swap it through ReportGenerator and then call loadReport and
 * refreshPage.
 */
package norsatro.jasper;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.print.PrintService;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.SBConstants;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.BonConsumOB;
import norsatro.db.beans.BonECR;
import norsatro.db.beans.Client;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.DocumentStoc;
import norsatro.db.beans.Factura;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneException;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.db.beans.Proforma;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocException;
import norsatro.db.beans.TipPlataIncasareException;
import norsatro.db.beans.Tranzactie;
import norsatro.ecr.AbstractECR;
import norsatro.ecr.ECREvent;
import norsatro.ecr.ECRFactory;
import norsatro.ecr.ECRListener;
import norsatro.frames.JDialogConfigurare;
import norsatro.frames.JDialogEmail;
import norsatro.frames.JDialogError;
import norsatro.frames.JDialogIncasariPaginare;

/**
 * The inherited JRViewer parts (tlbToolBar, btnPrint, btnFirst, cmbZoom and the rest) are reused
 * but repositioned by rebuildToolbar. The inherited btnPrint stays hidden and only lends its first
 * action listener to btnPrintDocument.
 */
public class JRViewerPlus extends JRViewer implements SBConstants{
	/**
	 * Default file name offered by the export chooser and used for the temporary mail attachment.
	 * setupViewer appends .pdf when it is missing, so factura plus series AB and number 12 becomes
	 * facturaAB12.pdf.
	 */
	String exportFile = "";
	/**
	 * Window hosting the viewer; closeViewer disposes it, and enableFinalizedMode replaces its
	 * content with this viewer.
	 */
	JDialog dialog = null;
	/**
	 * Report currently on screen. Combo and check box listeners replace it, and the PDF export,
	 * mail attachment and most auto-saves read it at click time, so they follow the latest choice.
	 */
	JasperPrint jp = null;
	// exports the document as PDF
	JButton btExportPdf = new JButton();
	/**
	 * Starts as the finalize button carrying the finalization listener; enableFinalizedMode swaps
	 * that listener for export, turning it into a second PDF export button.
	 */
	JButton btFinalizare = new JButton();
	/**
	 * Exit button; setNewDocumentButton may relabel it as a new-document button, but its action
	 * stays closeViewer.
	 */
	JButton btnIesireAfisare;
	/**
	 * Extra button that is placed only when showNewInvoicePurchase is set; clicking it sets
	 * newInvoicePurchaseRequested and disposes the dialog.
	 */
	JButton btnNewInvoicePurchase;
	JButton btnPrintDocument;
	JButton btnPrintReceipt;
	JButton btnOpenByMailProgram;
	/**
	 * Layout chooser (Format 1 to 3) whose index plus one is the layout id passed to
	 * ReportGenerator.generatePrint. In the multi-report stock constructor it lists report model
	 * names instead.
	 */
	JComboBox cboFormatFact;

	/**
	 * model printare aviz, proforma
	 */	
	JComboBox cboModulPrintare;
	/**
	 * Relative folder for button icons, resolved against the working directory when ImageIcon
	 * loads them.
	 */
	String imageDir;
	// property key under which the last export folder is remembered
	String savePathKey;
	String emailExtra;
	/**
	 * Recipient proposed by the mail dialog: the client's stored email for an unsaved document,
	 * otherwise the address Common.getEmailForDocument returns for the saved id.
	 */
	String facturaEmail;
	/**
	 * These document fields and clientId are passed unchanged to JDialogEmail; constructors that
	 * do not set them leave empty strings and -1.
	 */
	String documentType;
	String documentNr;
	String documentEmitereData;
	String documentScadentaData;
	String documentClient;
	String documentContact;
	String documentTotal;
	int clientId;
	boolean en_without_tva;
	/**
	 * finalization saves the document and export writes jp to a chosen PDF. enableFinalizedMode
	 * moves btFinalizare from the first to the second.
	 */
	ActionListener finalization;
	ActionListener export;
	/**
	 * Set true by enableFinalizedMode; the transfer branch of the aviz finalization reads it right
	 * after finalized mode is applied.
	 */
	public boolean isFinalized;
	/**
	 * Computed in the invoice constructor; enableFinalizedMode reveals the receipt button only
	 * when it is true.
	 */
	boolean showReceiptButton;
	// set by the receipt handler when it rolled the open transaction back
	private boolean receiptPrintFailed;
	/**
	 * True when an SMTP host is configured and Versiuni.isBlocked(Facilitate.EMAIL) is true; when
	 * false, the mail button first offers the configuration dialog.
	 */
	boolean emailValid;
	boolean inAlb;
	/**
	 * Prebuilt reports a combo box switches between without regenerating them.
	 */
	JasperPrint[] jasperPrints;
	/**
	 * Only closeViewer sets it, and only when hideNewDocument is false; the other dispose calls in
	 * this class leave it unchanged.
	 */
	boolean canShow;
	/**
	 * When true, setNewDocumentButton changes nothing and closeViewer leaves canShow false.
	 */
	boolean hideNewDocument;
	boolean showNewInvoicePurchase;
	boolean newInvoicePurchaseRequested;
	/**
	 * In the aviz viewer the finalization listener reads this field at click time, so the
	 * seven-argument constructor can set it after delegating. In the stock viewer the constructor
	 * parameter triggers an immediate save.
	 */
	boolean isTransfer;
	/**
	 * NIR of the receiving store, passed to a second preview after a transfer aviz is saved.
	 */
	private NIR invoiceReceipt;
	
	/**
	 * These four are final, so every constructor that calls super directly must assign each
	 * exactly once, which is why the same initialization blocks repeat. Constructors that delegate
	 * through this(...) must not assign them again.
	 */
	final JCheckBox cbPrice;
	final JCheckBox cbTVA;
	final JCheckBox cbServicesNir;
	final JCheckBox cbScriptic;
	
	/**
	 * Compact toolbar mode, read from config key butoane_mici only by the aviz constructors; the
	 * other viewers keep full labels.
	 */
	private boolean butoaneMici;
	
	// toolbar positions
	private static int POSITION_FINALIZE = 1;
	private static int POSITION_LABEL_0 = 2;
	private static int POSITION_SAVE_AS_PDF = 3;
	private static int POSITION_PRINT = 4;
	private static int POSITION_BY_MAIL_PROGRAM = 5;
	private static int POSITION_LABEL_3 = 6;
	private static int POSITION_BON = 7;
	private static int POSITION_LABEL_1 = 8;
	private static int COMBO_FORMAT_FACT_POSITION = 9;
	private static int COMBO_MODULUL_PRINTARE_POSITION = 10;
	private static int POSITION_LABEL_5 = 11;
	private static int POSITION_BTN_FIRST = 12;
	private static int POSITION_BTN_PREVIOUS = 13;
	private static int POSITION_TEXT_GO_TO = 14;
	private static int POSITION_BTN_NEXT = 15;
	private static int POSITION_BTN_LAST = 16;
	private static int POSITION_LABEL_6 = 17;
	private static int POSITION_BTN_ZOOM_IN = 18;
	private static int POSITION_BTN_ZOOM_OUT = 19;
	/**
	 * Index 20 is skipped because rebuildToolbar inserts two labels at COMBO_FORMAT_FACT_POSITION.
	 * By the time the zoom combo is added the toolbar already holds 21 components, so index 21 is
	 * the end of the list.
	 */
	private static int POSITION_COMBO_ZOOM = 21;
	private static int POSITION_LABEL_7 = 22;
	private static int POSITION_CB_TVA = 23;
	private static int POSITION_CB_PRICE = 24;
	private static int POSITION_CB_SERVICES_NIR = 25;
	/**
	 * cbScriptic is added twice in rebuildToolbar, first at POSITION_CB_PRICE and then here; Swing
	 * moves a component that is already in the container, so this later index is where it ends up.
	 */
	private static int POSITION_CB_SCRIPTIC = 26;
	private static int POSITION_LABEL_8 = 27;
	private static int POSITION_EXIT = 28;
	
	/**
	 * Document type codes; setNewDocumentButton receives the same numbers, e.g. 7 picks the NIR
	 * label.
	 */
	private static final int DOC_FACTURA = 1;
	private static final int DOC_AVIZ = 2;
	private static final int DOC_PROFORMA = 3;
	private static final int DOC_CHITANTA = 4;
	private static final int DOC_FACTURA_FURNIZOR = 5;
	private static final int DOC_DISPOZITIE = 6;
	private static final int DOC_NIR = 7;
	private static final int DOC_BON_CONSUM = 8;
	private static final int DOC_BON_TRANSFER = 9;
	private static final int DOC_MODIFICARE_PRET = 10;
	private static final int DOC_INVENTAR = 11;
	private static final int DOC_PVPP = 12;

	/**
	 * Invoice viewer with layout and print-model combos. It delegates to the five-argument
	 * constructor for the buttons and finalization, then inserts the two combos in front of the
	 * placeholders rebuildToolbar left.
	 */
	public JRViewerPlus(JasperPrint jrPrint, Factura factura, JDialog dialog, ReportGenerator reportGenerator) throws JRException {
		this(jrPrint, factura, dialog, reportGenerator, true);
		cboFormatFact = new JComboBox(new String[]{"Format 1", "Format 2", "Format 3"});
		cboFormatFact.setName("cFormat");
		cboFormatFact.setSelectedIndex(factura.getLayout_id() - 1);
		// Receipt options are offered only when the invoice's first receipt entry is not marked
		// for deletion and its chitanta flag is 'y'; the six-item list then starts with two
		// combined invoice-and-receipt models.
		String[] printStrings = factura.getLista_chitante().size() > 0 && !factura.getLista_chitante().get(0).isToDelete() && 
								factura.getLista_chitante().get(0).getChitanta() == 'y' ? new String[]{"1 factura si 1 chitanta", "2 facturi si 2 chitante", "1 factura", "2 facturi", "3 facturi", "1 factura A5"} : 
								new String[]{"1 factura", "2 facturi", "3 facturi", "1 factura A5"};
		cboModulPrintare = new JComboBox(printStrings);
		cboModulPrintare.setName("cModulPrintare");
		try {
			// Print ids map to list indexes by an offset: with six items print id 3 is index 2,
			// and with four items it is index 0, both '1 factura'. An index outside -1 to size-1
			// makes setSelectedIndex throw IllegalArgumentException, and the catch selects the
			// first item.
			cboModulPrintare.setSelectedIndex(printStrings.length > 4 ? factura.getPrint_id() - 1 : factura.getPrint_id() - 3);
		} catch(Exception e) {
			cboModulPrintare.setSelectedIndex(0);
			System.err.println(e.getMessage());
		}	
		cboModulPrintare.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {						
						// The chosen model is written back to the invoice first, because
						// generatePrint takes its ids from the invoice fields.
						factura.setPrint_id(printStrings.length > 4 ? cboModulPrintare.getSelectedIndex() + 1 : cboModulPrintare.getSelectedIndex() + 3);
						JasperPrint jp = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());		
						// A null report leaves the previous view on screen.
						try {
							if(jp == null)								
								cboModulPrintare.setSelectedIndex(printStrings.length > 4 ? factura.getPrint_id() - 1 : factura.getPrint_id() - 3);		
						} catch(Exception excptn) {
							cboModulPrintare.setSelectedIndex(0);
						}
						// Returning early when the same JasperPrint comes back avoids reloading an
						// unchanged report.
						if (jp == JRViewerPlus.this.jp || jp == null)
							return;
						JRViewerPlus.this.jp = jp;
						loadReport(JRViewerPlus.this.jp);
						refreshPage();						
				}
			}
		});
		cboFormatFact.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						// The old layout is kept so the combo can be set back when no report is
						// produced for the new one.
						int oldLayout = factura.getLayout_id();
						factura.setLayout_id(cboFormatFact.getSelectedIndex() + 1);
						JasperPrint jp = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());													
						if(jp == null) 
							cboFormatFact.setSelectedIndex(oldLayout - 1);
						if (jp == JRViewerPlus.this.jp || jp == null)
							return;
						JRViewerPlus.this.jp = jp;
						loadReport(JRViewerPlus.this.jp);
						// After a layout change the print-model combo is realigned with the
						// invoice's print id; selecting a different index there fires the print
						// listener above.
						try {
							cboModulPrintare.setSelectedIndex(printStrings.length > 4 ? factura.getPrint_id() - 1 : factura.getPrint_id() - 3);
						} catch(Exception excpt) {
							cboModulPrintare.setSelectedIndex(0);
						}
						refreshPage();
				}
			}
		});
		// The format combo is placed only when Versiuni.isBlocked is true for
		// MODEL_FACTURI_2A4_2A5, while the print-model combo is placed in every case. Each
		// insertion shifts every later toolbar component one place to the right.
		if(Versiuni.isBlocked(Facilitate.MODEL_FACTURI_2A4_2A5))
			tlbToolBar.add(cboFormatFact, COMBO_FORMAT_FACT_POSITION);			
		tlbToolBar.add(cboModulPrintare, COMBO_MODULUL_PRINTARE_POSITION);
	}
	
	public JRViewerPlus(JasperPrint jrPrint, Factura factura, JDialog dialog, ReportGenerator reportGenerator, boolean degeaba) throws JRException {
		super(jrPrint);

		// Every non-final field is reset by hand; the same list recurs in each constructor that
		// calls super directly.
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";		
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		
		{
			cbTVA = new JCheckBox();
			// The TVA box starts checked only when config ascunde_TVA_aviz is exactly 'false'; any
			// other value starts it unchecked.
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			// Hidden here; only the stock viewer shows it, and only for a NIR that has services.
			cbServicesNir.setVisible(false);
		}
		
		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(
					show ? "Debifati pentru a ascunde scripticul" 
							: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			// Hidden here; only the field-inventory viewer makes it visible.
			cbScriptic.setVisible(false);
		}
		
		butoaneMici = false;

		{
			/**
			 * obtinerea tuturor valorilor pentru trimiterea pe mail
			 */
			documentType = "factura";
			// Series and number are joined with no separator, e.g. series AB and number 12 give
			// AB12.
			documentNr = factura.getSerie() + factura.getNumar();
			documentEmitereData = factura.getData_emiterii() + "";
			documentScadentaData = factura.getData_scadentei() + "";
			documentClient = factura.getClient().getDenumire();
			documentContact = factura.getClient_pers_contact();
			// The total goes through BigDecimal.valueOf, so 1190.5 prints as 1190.5. RON in any
			// letter case is shown as Lei, giving '1190.5 Lei', and any other currency code is
			// shown as it is.
			documentTotal = BigDecimal.valueOf(factura.getValoare_totala())
					+ " "
					+ (factura.getMoneda().equalsIgnoreCase("RON") ? "Lei"
							: factura.getMoneda());
			clientId = factura.getClient().getClient_id();
			String sn = factura.getSerie() + factura.getNumar();
			// The joined series and number pass through Common.sanitizeFileName before forming the
			// export name; setupViewer adds the .pdf suffix later.
			sn = Common.sanitizeFileName(sn);
			exportFile = "factura" + sn.trim();
			savePathKey = "fact_save_path";
			// An unsaved invoice (id zero or less) has no stored recipient, so the client's own
			// email is proposed.
			if (factura.getFactura_id() <= 0) {
				facturaEmail = factura.getClient().getEmail();
			} else {
				facturaEmail = Common.getEmailForDocument(
						factura.getFactura_id(), 'f');
			}
		}

		// setupViewer comes after exportFile is set so it can append .pdf, and before the
		// listeners below, because enableFinalizedMode installs the export listener that
		// setupViewer creates.
		setupViewer(jrPrint, dialog);
		
		// LISTENERS///
		finalization = new ActionListener() {
			// Everything up to commitClientTransaction runs in one client transaction, and each
			// catch below rolls it back.
			public void actionPerformed(ActionEvent evt) {
				try {
					DBAccess.beginClientTransaction();
					// Number and status are captured before saving so the comparisons below can
					// detect what the save changed.
					String oldNumber = factura.getNumar();
					String oldStatus = factura.getStatus();
					boolean isNewFactura = factura.getFactura_id() <= 0;

					Common.saveFactura(factura);
					// The receipt is printed automatically only for a newly created invoice, not
					// when an existing one is edited, and only with a cash register set up.
					if(showReceiptButton && isNewFactura) {
						receiptPrintFailed = false;
						// doClick runs the receipt listener synchronously on this thread, so
						// receiptPrintFailed is already set when it returns. The receipt button is
						// still hidden at this point, so that listener skips its reprint question.
						btnPrintReceipt.doClick();
						// A failed receipt print has already rolled the transaction back.
						if (receiptPrintFailed)
							return;
					}
					
					// Disposing the dialog does not stop this listener; the export and commit
					// below still run.
					if (!oldNumber.equals(factura.getNumar()))
						dialog.dispose();

					// PDF auto-save failures are caught here and only printed, so they do not roll
					// back the saved invoice.
					try {
						File d = new File(Common.invoiceReportsDir);
						if (!d.exists())
							d.mkdirs();

						String sn = factura.getSerie() + factura.getNumar();
						sn = Common.sanitizeFileName(sn);
						// With auto-save on, the file is factura plus the sanitized series and
						// number inside invoiceReportsDir, e.g. facturaAB12.pdf.
						if (Common.isAutoSavePdf())
							JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp,
									Common.invoiceReportsDir + "factura" + sn
											+ ".pdf");
					} catch (Exception e) {
						e.printStackTrace();
					}
					DBAccess.commitClientTransaction();

					{
						// After the commit the invoice is marked clean; if its status was not 'v'
						// it is set to 'v' and regenerated through reloadFacturaPrint.
						factura.clearDirty();
						if(!oldStatus.equals("v")) {
							factura.setStatus("v");
							reloadFacturaPrint(reportGenerator, factura);
						}
						enableFinalizedMode();
						// Code 1 labels the exit button 'Factura noua'.
						setNewDocumentButton(1);
						Messages.showSuccess(JRViewerPlus.this,
								"Factura " + Common.MSG_FEMININE_PREFIX + Common.MSG_FEMININE_SUFFIX, Common.MSG_SUCCESS_TITLE);
					}
				} catch (StocException e) {
					DBAccess.rollbackClientTransaction();
					Messages.showError(null, e.getMessage(), "Eroare");
					e.printStackTrace();
					// On stock, SQL and business-rule errors each article's faId is set back from
					// faStornataId, which is then reset to -1.
					for (Articol a : factura.getLista_articole()) {
						a.setFaId(a.getFaStornataId());
						a.setFaStornataId(-1);
					}
				} catch (SQLException e) {
					DBAccess.rollbackClientTransaction();
					new JDialogError(Common.getMainFrame(), e).setVisible(true);
					e.printStackTrace();
					for (Articol a : factura.getLista_articole()) {
						a.setFaId(a.getFaStornataId());
						a.setFaStornataId(-1);
					}
				} catch (ParseException e) {
					// Parse and payment-type errors only roll back and print the trace, without a
					// message to the user.
					DBAccess.rollbackClientTransaction();
					e.printStackTrace();
				} catch (OperatiuneException e) {
					DBAccess.rollbackClientTransaction();
					Messages.showError(JRViewerPlus.this, e.getMessage(),
							"Eroare");
					e.printStackTrace();
					for (Articol a : factura.getLista_articole()) {
						a.setFaId(a.getFaStornataId());
						a.setFaStornataId(-1);
					}
				} catch (TipPlataIncasareException e) {
					DBAccess.rollbackClientTransaction();
					e.printStackTrace();
				}
			}
		};
		btFinalizare.addActionListener(finalization);
		String ecr = new Config().getValue("ecr");
		// Receipt printing needs config ecr other than '0', a receipt attached to the invoice,
		// Common.isClient() false and Versiuni.isBlocked(CASE_MARCAT) true. The flag is read when
		// the buttons are clicked, so computing it after the finalization listener is built is
		// enough.
		showReceiptButton = !"0".equals(ecr) && factura.getBon() != null
				&& !Common.isClient()
				&& Versiuni.isBlocked(Facilitate.CASE_MARCAT);

		btnPrintReceipt.addActionListener(new ActionListener() {						
			public void actionPerformed(ActionEvent e) {
				try {
					// The cash-register driver reports back through this listener: event id 0 is
					// shown as success and any other id as a failed print, and nothing is shown
					// once the viewer is hidden.
					ECRListener listener = new ECRListener() {
						public void onEvent(ECREvent evt) {
							if(evt.getId() == 0) {
								if(JRViewerPlus.this.isVisible())
									Messages.showSuccess(JRViewerPlus.this, "Bonul a fost tiparit cu succes!", "Bon");
							}
							else if(JRViewerPlus.this.isVisible())
								Messages.showError(JRViewerPlus.this, "Bonul nu a fost tiparit!", "Eroare tiparire bon");
						}					
					};
					// The receipt button is showing only after finalization, so a manual click is
					// a reprint and needs confirmation; the automatic click from finalization
					// skips this question.
					if(btnPrintReceipt.isShowing()) {
						if(Messages.askYesNo(JRViewerPlus.this, "S-a mai incercat tiparirea acestui bon.\nSunteti sigur ca doriti sa retipariti bonul?", "Atentie") != 0 )
							return;
					}
					// BonECR.prepare runs before the driver is built. Its payment-type and SQL
					// errors roll back the open client transaction and set receiptPrintFailed,
					// which makes the finalization listener stop.
					BonECR.prepare(factura.getBon());
					AbstractECR ecr = ECRFactory.createForBon(factura.getBon(), listener,
							BigDecimal.valueOf(factura.getValoare_totala()));
					ecr.write();
				} catch (IOException ex) {
					// I/O errors from the register are only printed, and runtime errors are shown
					// to the user; both leave receiptPrintFailed false, so finalization carries
					// on.
					ex.printStackTrace();
				} catch(RuntimeException rte) {					
					Messages.showError(JRViewerPlus.this, rte.getMessage(), "Eroare");
				} catch(TipPlataIncasareException etp) {
					etp.printStackTrace();
					DBAccess.rollbackClientTransaction();
					receiptPrintFailed = true;
					Messages.showError(JRViewerPlus.this, etp.getMessage(), "Eroare");
				} catch(SQLException sql) {
					sql.printStackTrace();
					DBAccess.rollbackClientTransaction();
					receiptPrintFailed = true;
					Messages.showError(JRViewerPlus.this, sql.getMessage(), "Eroare");
				}
			}
		});
		// A new or changed invoice starts locked, with export, print and mail disabled until
		// finalization; a saved, unchanged invoice opens directly in finalized mode.
		if (factura.getFactura_id() <= 0 || factura.isDirty()) {
			if (factura.isDirty())
				btFinalizare.setText("Finalizare");

			btExportPdf.setEnabled(false);
			btnPrintDocument.setEnabled(false);
			btnOpenByMailProgram.setEnabled(false);
		} else
			enableFinalizedMode();
	}

	/**
	 * Proforma viewer with the same layout and print-model combos as the invoice viewer. The
	 * invoice passed in carries the ids ReportGenerator uses, and both objects are kept in step on
	 * each change.
	 */
	public JRViewerPlus(JasperPrint jrPrint, Proforma proforma, JDialog dialog, ReportGenerator reportGenerator, Factura factura) throws JRException {
		this(jrPrint, proforma, dialog);
		
		cboFormatFact = new JComboBox(new String[]{"Format 1", "Format 2", "Format 3"});
		cboFormatFact.setName("cFormat");
		cboFormatFact.setSelectedIndex(factura.getLayout_id() - 1);
		// Only the four single-document models exist here, so print id 3 maps to index 0 and id 6
		// to index 3.
		String[] printStrings = new String[]{"1 proforma", "2 proforme", "3 proforme", "1 proforma A5"};
		cboModulPrintare = new JComboBox(printStrings);
		cboModulPrintare.setName("cModulPrintare");
		try {
			cboModulPrintare.setSelectedIndex(factura.getPrint_id() - 3);
		} catch(Exception e) {
			cboModulPrintare.setSelectedIndex(0);
		}	
		cboModulPrintare.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {						
						factura.setPrint_id(cboModulPrintare.getSelectedIndex() + 3);
						proforma.setPrint_id(cboModulPrintare.getSelectedIndex() + 3);
						JasperPrint jp = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());		
						try {
							if(jp == null)								
								cboModulPrintare.setSelectedIndex(factura.getPrint_id() - 3);		
						} catch(Exception excptn) {
							cboModulPrintare.setSelectedIndex(0);
						}
						if (jp == JRViewerPlus.this.jp || jp == null)
							return;
						JRViewerPlus.this.jp = jp;
						loadReport(JRViewerPlus.this.jp);
						refreshPage();						
				}
			}
		});
		cboFormatFact.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						int oldLayout = factura.getLayout_id();
						factura.setLayout_id(cboFormatFact.getSelectedIndex() + 1);
						proforma.setLayout_id(cboFormatFact.getSelectedIndex() + 1);
						JasperPrint jp = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());													
						if(jp == null) 
							cboFormatFact.setSelectedIndex(oldLayout - 1);
						if (jp == JRViewerPlus.this.jp || jp == null)
							return;
						JRViewerPlus.this.jp = jp;
						try {
							cboModulPrintare.setSelectedIndex(factura.getPrint_id() - 3);
						} catch(Exception excpt) {
							cboModulPrintare.setSelectedIndex(0);
						}
						loadReport(JRViewerPlus.this.jp);
						refreshPage();
				}
			}
		});
		if(Versiuni.isBlocked(Facilitate.MODEL_FACTURI_2A4_2A5))
			tlbToolBar.add(cboFormatFact, COMBO_FORMAT_FACT_POSITION);			
		tlbToolBar.add(cboModulPrintare, COMBO_MODULUL_PRINTARE_POSITION);
	}
	
	/**
	 * Base proforma viewer. Its finalization opens no client transaction and does not regenerate
	 * the report after saving.
	 */
	public JRViewerPlus(JasperPrint jrPrint, Proforma proforma, JDialog dialog) throws JRException {
		super(jrPrint);
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		{
			cbTVA = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			cbServicesNir.setVisible(false);
		}

		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(show ? "Debifati pentru a ascunde scripticul"
					: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			cbScriptic.setVisible(false);
		}

		butoaneMici = false;

		{
			/**
			 * obtinerea tuturor valorilor pentru trimiterea pe mail
			 */
			documentType = "proforma";
			documentNr = proforma.getSerie() + proforma.getNumar();
			documentEmitereData = proforma.getData_emiterii() + "";
			documentScadentaData = proforma.getData_scadentei() + "";
			documentClient = proforma.getClient().getDenumire();
			documentContact = proforma.getClient_pers_contact();
			documentTotal = BigDecimal.valueOf(proforma.getValoare_totala())
					+ " "
					+ (proforma.getMoneda().equalsIgnoreCase("RON") ? "Lei"
							: proforma.getMoneda());
			clientId = proforma.getClient().getClient_id();
			String sn = proforma.getSerie() + proforma.getNumar();
			sn = Common.sanitizeFileName(sn);
			exportFile = "proforma" + sn.trim();
			savePathKey = "proforma_save_path";
			// The proforma recipient is also kept in facturaEmail; for a saved proforma the lookup
			// uses type 'p'.
			if (proforma.getProforma_id() <= 0) {
				facturaEmail = proforma.getClient().getEmail();
			} else {
				facturaEmail = Common.getEmailForDocument(
						proforma.getProforma_id(), 'p');
			}
		}

		setupViewer(jrPrint, dialog);
		System.err.println("proforma_id = " + proforma.getProforma_id());
		// LISTENERS///
		finalization = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// saveProforma runs outside any client transaction, and only a JRException from
				// the export below is caught.
				String oldNumber = proforma.getNumar();
				Common.saveProforma(proforma);

				if (!oldNumber.equals(proforma.getNumar()))
					dialog.dispose();

				try {
					File d = new File(Common.proformaReportsDir);
					if (!d.exists())
						d.mkdirs();

					String sn = proforma.getSerie() + proforma.getNumar();
					sn = Common.sanitizeFileName(sn);
					if (Common.isAutoSavePdf())
						JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp,
								Common.proformaReportsDir + "proforma" + sn
										+ ".pdf");
					// Marking clean and switching to finalized mode sit inside the try after the
					// export, so a JRException from the export leaves the viewer in its
					// unfinalized state.
					proforma.clearDirty();
					enableFinalizedMode();
					setNewDocumentButton(3);
				} catch (JRException e) {
					e.printStackTrace();
				} 
			}
		};
		btFinalizare.addActionListener(finalization);
		if (proforma.getProforma_id() <= 0 || proforma.isDirty()) {
			if (proforma.isDirty())
				btFinalizare.setText("Finalizare");

			btExportPdf.setEnabled(false);
			btnPrintDocument.setEnabled(false);
			btnOpenByMailProgram.setEnabled(false);
		} else
			enableFinalizedMode();
	}

	/**
	 * Transfer aviz: after delegating it sets the fields the finalization listener reads at click
	 * time, so saving the aviz also leads to saving the store's NIR.
	 */
	public JRViewerPlus(JasperPrint jrPrint, Aviz aviz, JDialog dialog, ReportGenerator reportGenerator, Factura factura, boolean isTransfer, NIR nir) throws JRException {
		this(jrPrint, aviz, dialog, reportGenerator, factura);
		this.isTransfer = isTransfer;
		this.invoiceReceipt = nir;
	}
	
	/**
	 * Aviz viewer with layout, print-model, price and TVA controls; the invoice passed in carries
	 * the print and layout ids.
	 */
	public JRViewerPlus(JasperPrint jrPrint, Aviz aviz, JDialog dialog, ReportGenerator reportGenerator, Factura factura) throws JRException {
		this(jrPrint, aviz, dialog, reportGenerator, false);
		
		// Re-reads butoane_mici; the base constructor already applied the same value before
		// setupViewer, and it also drives the labels set later by enableFinalizedMode and
		// setNewDocumentButton.
		butoaneMici = "true".equals(new Config().getValue("butoane_mici"));
		
		cboFormatFact = new JComboBox(new String[]{"Format 1", "Format 2", "Format 3"});
		cboFormatFact.setName("cFormat");
		cboFormatFact.setSelectedIndex(factura.getLayout_id() - 1);
		String[] printStrings = new String[]{"1 aviz", "2 avize", "3 avize", "1 aviz A5"};
		cboModulPrintare = new JComboBox(printStrings);
		cboModulPrintare.setName("cModulPrintare");

		// Price toggling is offered for every aviz, the TVA box only when Common.getEraPlatitor
		// returns true for the aviz's configuration.
		cbPrice.setVisible(true);
		if (Common.getEraPlatitor(aviz.getConfiguratie_id()))
			cbTVA.setVisible(true);

		try {
			cboModulPrintare.setSelectedIndex(factura.getPrint_id() - 3);
		} catch (Exception e) {
			cboModulPrintare.setSelectedIndex(0);
		}
		cboModulPrintare.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {						
						factura.setPrint_id(cboModulPrintare.getSelectedIndex() + 3);
						aviz.setPrint_id(cboModulPrintare.getSelectedIndex() + 3);
						JasperPrint jp = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());		
						try {
							if(jp == null)								
								cboModulPrintare.setSelectedIndex(factura.getPrint_id() - 3);		
						} catch(Exception excptn) {
							cboModulPrintare.setSelectedIndex(0);
						}
						if (jp == JRViewerPlus.this.jp || jp == null)
							return;
						JRViewerPlus.this.jp = jp;						
						loadReport(JRViewerPlus.this.jp);
						refreshPage();						
				}
			}
		});
		cboFormatFact.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						int oldLayout = factura.getLayout_id();
						factura.setLayout_id(cboFormatFact.getSelectedIndex() + 1);
						aviz.setLayout_id(cboFormatFact.getSelectedIndex() + 1);
						JasperPrint jp = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());													
						if(jp == null) 
							cboFormatFact.setSelectedIndex(oldLayout - 1);
						if (jp == JRViewerPlus.this.jp || jp == null)
							return;
						JRViewerPlus.this.jp = jp;
						try {
							cboModulPrintare.setSelectedIndex(factura.getPrint_id() - 3);
						} catch(Exception excpt) {
							cboModulPrintare.setSelectedIndex(0);
						}
						loadReport(JRViewerPlus.this.jp);
						refreshPage();
				}
			}
		});
		if(Versiuni.isBlocked(Facilitate.MODEL_FACTURI_2A4_2A5))
			tlbToolBar.add(cboFormatFact, COMBO_FORMAT_FACT_POSITION);			
		tlbToolBar.add(cboModulPrintare, COMBO_MODULUL_PRINTARE_POSITION);

		/**
		 * regenerates the aviz with or without prices
		 */
		cbPrice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding is the inverse of the checked state; both the invoice and the aviz get
				// the flag before the report is regenerated from the invoice's ids.
				final boolean buttonIsEnabled = cbPrice.isSelected();
				if (buttonIsEnabled)
					cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
				else
					cbPrice.setToolTipText("Bifati pentru a afisa preturile");

				factura.setHidePret(!buttonIsEnabled);
				aviz.setHidePret(!buttonIsEnabled);
				
				JasperPrint jp = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());
				if(!(jp == JRViewerPlus.this.jp || jp == null)) {
					JRViewerPlus.this.jp = jp;
					loadReport(JRViewerPlus.this.jp);
					refreshPage();
				}
			}
		});
		
		cbTVA.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				final boolean buttonIsEnabled = cbTVA.isSelected();

				// The TVA choice is stored in config ascunde_TVA_aviz, which every constructor
				// reads for the box's starting state, so it carries over to the next viewer.
				if (buttonIsEnabled) {
					cbTVA.setToolTipText("Debifati pentru a ascunde coloana de TVA");
					new Config().setValue("ascunde_TVA_aviz", "false");
				} else {
					cbTVA.setToolTipText("Bifati pentru a afisa coloana de TVA");
					new Config().setValue("ascunde_TVA_aviz", "true");
				}

				factura.setHideTVA(!buttonIsEnabled);
				aviz.setHideTVA(!buttonIsEnabled);
				JasperPrint jp = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());
				if(!(jp == JRViewerPlus.this.jp || jp == null)) {
					JRViewerPlus.this.jp = jp;
					loadReport(JRViewerPlus.this.jp);
					refreshPage();
				}
			}
		});
	}

	/**
	 * Base aviz viewer: mail data, toolbar, and the finalization that saves the aviz and, for a
	 * transfer, hands the NIR to a second preview.
	 */
	public JRViewerPlus(JasperPrint jrPrint, Aviz aviz, JDialog dialog, ReportGenerator reportGenerator, boolean degeaba) throws JRException {
		super(jrPrint);
		
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		{
			cbTVA = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			cbServicesNir.setVisible(false);
		}

		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(show ? "Debifati pentru a ascunde scripticul"
					: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			cbScriptic.setVisible(false);
		}

		butoaneMici = false;

		{
			/**
			 * obtinerea tuturor valorilor pentru trimiterea pe mail
			 */
			documentType = "aviz";
			documentNr = aviz.getSerie() + aviz.getNumar();
			documentEmitereData = aviz.getData_emiterii() + "";
			documentScadentaData = aviz.getData_scadentei() + "";
			documentClient = aviz.getClient().getDenumire();
			documentContact = aviz.getClient_pers_contact();
			documentTotal = BigDecimal.valueOf(aviz.getValoare_totala())
					+ " "
					+ (aviz.getMoneda().equalsIgnoreCase("RON") ? "Lei"
							: aviz.getMoneda());
			clientId = aviz.getClient().getClient_id();
			String sn = aviz.getSerie() + aviz.getNumar();
			sn = Common.sanitizeFileName(sn);
			exportFile = "aviz" + sn.trim();
			savePathKey = "aviz_save_path";

			// Read before setupViewer runs below, so the compact sizes and labels apply from the
			// start.
			butoaneMici = "true".equals(new Config().getValue("butoane_mici"));
			cbPrice.setVisible(true);
			if (Common.getEraPlatitor(aviz.getConfiguratie_id()))
				cbTVA.setVisible(true);

			if (aviz.getaviz_id() <= 0) {
				facturaEmail = aviz.getClient().getEmail();
			} else {
				facturaEmail = Common.getEmailForDocument(aviz.getaviz_id(),
						'a');
			}
		}
		setupViewer(jrPrint, dialog);

		// LISTENERS///
		finalization = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// isTransfer here is the field, not a parameter, so the value set by the
				// seven-argument constructor after delegation is the one seen.
				if (isTransfer) {
					if (Messages
							.askYesNo(
									JRViewerPlus.this,
									"Daca alegeti sa salvati avizul, in mod automat se va salva si NIR-ul de intrare in magazin!\nDoriti sa continuati?",
									"Atentie!") != JOptionPane.YES_OPTION)
						return;
				}
				try {
					DBAccess.beginClientTransaction();
					String oldNumber = aviz.getNumar();
					String oldStatus = aviz.getStatus();

					Common.saveAviz(aviz);
					// Disposing the dialog does not stop the listener; the export and commit below
					// still run.
					if (!oldNumber.equals(aviz.getNumar()))
						dialog.dispose();

					try {
						File d = new File(Common.avizReportsDir);
						if (!d.exists())
							d.mkdirs();

						String sn = aviz.getSerie() + aviz.getNumar();
						sn = Common.sanitizeFileName(sn);

						// The auto-saved file is aviz plus the sanitized series and number in
						// avizReportsDir; export errors are caught and printed, so they do not
						// stop the commit.
						if (Common.isAutoSavePdf())
							JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp,
									Common.avizReportsDir + "aviz" + sn + ".pdf");
					} catch (Exception e) {
						e.printStackTrace();
					}
					DBAccess.commitClientTransaction();

					{
						aviz.clearDirty();
						// An aviz not yet in status 'v' is set to 'v' and its report regenerated
						// through reloadAvizPrint.
						if (!oldStatus.equals("v")) {
							aviz.setStatus("v");
							reloadAvizPrint(reportGenerator, aviz);
						}

						enableFinalizedMode();
						setNewDocumentButton(2);
						Messages.showSuccess(JRViewerPlus.this,
								"Avizul " + Common.MSG_MASCULINE_PREFIX + Common.MSG_MASCULINE_SUFFIX, Common.MSG_SUCCESS_TITLE);

						// on a transfer the NIR of the receiving store is saved together with the aviz
						if (isFinalized && isTransfer) {
							ReportGenerator rap = new ReportGenerator(
									invoiceReceipt, true);
							rap.showDocumentStocPreview();
							if (rap.isFinalized())
								Common.saveTransferAvizNir(aviz,
										invoiceReceipt);

						}
					}
				} catch (StocException e) {
					DBAccess.rollbackClientTransaction();
					Messages.showError(null, e.getMessage(), "Eroare");
					e.printStackTrace();
				} catch (SQLException e) {
					DBAccess.rollbackClientTransaction();
					e.printStackTrace();
					new JDialogError(Common.getMainFrame(), e).setVisible(true);
				} catch (Exception e) {
					// Any other exception, including one from the NIR preview, calls rollback and
					// shows the error dialog.
					DBAccess.rollbackClientTransaction();
					e.printStackTrace();
					new JDialogError(Common.getMainFrame(), e).setVisible(true);
				}
			}
		};
		btFinalizare.addActionListener(finalization);
		if (aviz.getaviz_id() <= 0 || aviz.isDirty()) {
			if (aviz.isDirty())
				btFinalizare.setText("Finalizare");

			btExportPdf.setEnabled(false);
			btnPrintDocument.setEnabled(false);
			btnOpenByMailProgram.setEnabled(false);
		} else
			enableFinalizedMode();
	}
	
	/**
	 * constructor for modelul de reprint al chitantei 
	 * @param jrPrint
	 * @param incasare
	 */
	public JRViewerPlus(JasperPrint jrPrint, IncasarePlata incasare, JDialog dialog, ReportGenerator reportGenerator) throws JRException {
		super(jrPrint);
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		{
			cbTVA = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			cbServicesNir.setVisible(false);
		}

		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(show ? "Debifati pentru a ascunde scripticul"
					: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			cbScriptic.setVisible(false);
		}

		butoaneMici = false;

		{
			// Receipt print models; the print id stored on the receipt is not an offset of the
			// index but follows the table below.
			String[] printStrings = new String[]{"1 chitanta", "2 chitante", "3 chitante", "1 chitanta A5"};
			cboModulPrintare = new JComboBox(printStrings);
			// Print ids map to indexes as 6 to 0, 1 to 1, 2 to 2 and 4 to 3; any other id leaves
			// the first item selected. The listener below applies the same table in reverse.
			if(incasare.getPrint_id() == 6)
				cboModulPrintare.setSelectedIndex(0);
			else if(incasare.getPrint_id() == 2)
				cboModulPrintare.setSelectedIndex(2);
			else if(incasare.getPrint_id() == 1)
				cboModulPrintare.setSelectedIndex(1);
			else if(incasare.getPrint_id() == 4)
				cboModulPrintare.setSelectedIndex(3);
			cboModulPrintare.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						int newPrintId;
						// E.g. choosing '3 chitante' (index 2) stores print id 2 and requests
						// report 2.
						switch(cboModulPrintare.getSelectedIndex()) {
							case 0: newPrintId = 6; break;
							case 1: newPrintId = 1; break;
							case 2: newPrintId = 2; break;
							case 3: newPrintId = 4; break;
							default: newPrintId = 6;
						}						
						incasare.setPrint_id(newPrintId);						
						// Receipts are fetched with getJasperPrint and the print id alone; there
						// is no layout choice.
						JasperPrint jp = reportGenerator.getJasperPrint(incasare.getPrint_id());		
						try {
							if(jp == null)								
								cboModulPrintare.setSelectedIndex(incasare.getPrint_id());		
						} catch(Exception excptn) {
							cboModulPrintare.setSelectedIndex(0);
						}
						if (jp == JRViewerPlus.this.jp || jp == null)
							return;
						JRViewerPlus.this.jp = jp;						
						loadReport(JRViewerPlus.this.jp);
						refreshPage();						
					}
				}
			});

			/**
			 * obtinerea tuturor valorilor pentru trimitera pe mail
			 */
			String sn = incasare.getSerie() + incasare.getNumar();
			sn = Common.sanitizeFileName(sn);
			exportFile = "chitanta" + sn.trim();
			savePathKey = "chitanta_save_path";

				// Here the recipient is the client's own email, with no lookup by saved document
				// id.
				facturaEmail = incasare.getClient().getEmail();
				documentType = "chitanta";
				documentNr = incasare.getSerie() + incasare.getNumar();
				documentEmitereData = incasare.getData_incasare() + "";
				documentScadentaData = "";
				documentClient = incasare.getClient().getDenumire();
				documentContact = incasare.getClient_pers_contact();
				documentTotal = BigDecimal.valueOf(incasare.getValoare())
						+ " "
						+ (incasare.getMoneda().equalsIgnoreCase("RON") ? "Lei"
								: incasare.getMoneda());
				clientId = incasare.getClient().getClient_id();
		}
		setupViewer(jrPrint, dialog);
		
		// Unlike the invoice layout combo, this one is placed without a Versiuni check.
		cboModulPrintare.setVisible(true);
		
		tlbToolBar.add(cboModulPrintare,COMBO_MODULUL_PRINTARE_POSITION);
		
		// LISTENERS///
		finalization = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {					
					// The transaction covers only salveazaIncasare; the PDF export and finalized
					// mode follow after the commit in their own try.
					String oldNumber = incasare.getNumar();				
					DBAccess.beginClientTransaction();
					JDialogIncasariPaginare.salveazaIncasare(incasare, true);	
					DBAccess.commitClientTransaction();
					
					Messages.showSuccess(JRViewerPlus.this,	"Chitanta " + Common.MSG_FEMININE_PREFIX + Common.MSG_FEMININE_SUFFIX, Common.MSG_SUCCESS_TITLE);
					if (!oldNumber.equals(incasare.getNumar()))
						dialog.dispose();					
				} catch(SQLException ex) {
					ex.printStackTrace();
					DBAccess.rollbackClientTransaction();
					new JDialogError(Common.getMainFrame(), ex).setVisible(true);
					// Returning after a rollback keeps the viewer unfinalized so the user can try
					// again.
					return;
				} catch(OperatiuneException ex) {
					DBAccess.rollbackClientTransaction();
					ex.printStackTrace();
					Messages.showError(JRViewerPlus.this, ex.getMessage(), "Eroare");
					return;
				}
				try {
					File d = new File(Common.receiptReportsDir);
					if (!d.exists())
						d.mkdirs();
					// Here the whole name, prefix included, goes through sanitizeFileName.
					if (Common.isAutoSavePdf())
					JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp, Common.receiptReportsDir + Common.sanitizeFileName("chitanta" + incasare.getSerie() + incasare.getNumar()) + ".pdf");
					enableFinalizedMode();
					setNewDocumentButton(4);
				} catch (JRException e) {
					e.printStackTrace();
				}
			}
		};
		btFinalizare.addActionListener(finalization);
		if (incasare.getIncasare_id() <= 0 || incasare.isDirty()) {
			if (incasare.isDirty())
				btFinalizare.setText("Finalizare");

			btExportPdf.setEnabled(false);
			btnPrintDocument.setEnabled(false);
			btnOpenByMailProgram.setEnabled(false);
		} else
			enableFinalizedMode();
	}	
	
	/**
	 * modelul de reprint dar in caz de plata si sold
	 * @param jrPrint
	 * @param chitanta
	 */
	public JRViewerPlus(JasperPrint jrPrint, IncasarePlata chitanta, Client client, JDialog dialog, ReportGenerator reportGenerator) throws JRException {
		super(jrPrint);
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		{
			cbTVA = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			cbServicesNir.setVisible(false);
		}

		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(show ? "Debifati pentru a ascunde scripticul"
					: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			cbScriptic.setVisible(false);
		}

		butoaneMici = false;

		{
			/**plati si sold*/
			String[] printStrings = new String[]{"1 chitanta", "2 chitante", "3 chitante", "1 chitanta A5"};
			cboModulPrintare = new JComboBox(printStrings);
			if(chitanta.getPrint_id() == 6)
				cboModulPrintare.setSelectedIndex(0);
			else if(chitanta.getPrint_id() == 2)
				cboModulPrintare.setSelectedIndex(2);
			else if(chitanta.getPrint_id() == 1)
				cboModulPrintare.setSelectedIndex(1);
			else if(chitanta.getPrint_id() == 4)
				cboModulPrintare.setSelectedIndex(3);
			cboModulPrintare.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						int newPrintId;
						switch(cboModulPrintare.getSelectedIndex()) {
							case 0: newPrintId = 6; break;
							case 1: newPrintId = 1; break;
							case 2: newPrintId = 2; break;
							case 3: newPrintId = 4; break;
							default: newPrintId = 6;
						}						
						chitanta.setPrint_id(newPrintId);						
						JasperPrint jp = reportGenerator.getJasperPrint(chitanta.getPrint_id());		
						try {
							if(jp == null)								
								cboModulPrintare.setSelectedIndex(chitanta.getPrint_id());		
						} catch(Exception excptn) {
							cboModulPrintare.setSelectedIndex(0);
						}
						if (jp == JRViewerPlus.this.jp || jp == null)
							return;
						JRViewerPlus.this.jp = jp;						
						loadReport(JRViewerPlus.this.jp);
						refreshPage();						
					}
				}
			});
			String sn = chitanta.getSerie() + chitanta.getNumar();
			sn = Common.sanitizeFileName(sn);
			exportFile = "chitanta" + sn.trim();
			savePathKey = "chitanta_save_path";
			
			// Only the recipient email is filled in; the other document fields stay empty, so the
			// mail dialog receives blanks for them.
			facturaEmail = client.getEmail();
		}
		setupViewer(jrPrint, dialog);
		
		cboModulPrintare.setVisible(true);		
		tlbToolBar.add(cboModulPrintare,COMBO_MODULUL_PRINTARE_POSITION);
		
		// LISTENERS///
		finalization = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {					
					DBAccess.beginClientTransaction();
					String oldNumber = chitanta.getNumar();
					// The client record is saved first, inside the same transaction as the receipt
					// and its cash operation.
					client.save();
					// An existing receipt (id above zero) is journaled as Editare and has its cash
					// operation updated; a new one is journaled as Emitere.
					String operation = chitanta.getIncasare_id() > 0 ? "Editare" : "Emitere";
					Operatiune newop = null;
					if(chitanta.getIncasare_id() > 0) {
						// Only the first matching operation is updated; an edited receipt with no
						// matching operation gets none created here.
						ArrayList<Operatiune> opl = 
							Operatiune.findOperatiuni("select * from operatiuni_casa where fk_id=? and nume_operatiune like 'chitanta%'", new Object[]{chitanta.getIncasare_id()});
						if(opl.size() > 0) {
							IncasarePlata ch = chitanta;
							Operatiune op = opl.get(0);
							op.setCurs(BigDecimal.valueOf(ch.getCurs()));
							op.setData(Common.isoDateFormat.parse(ch.getData_incasare()));
							// The description is replaced only when it is empty or
							// Common.isInvoiceValueNote accepts it, so other text already on the
							// operation is kept.
							if(op.getDescriere().isEmpty() || Common.isInvoiceValueNote(op.getDescriere()))
								op.setDescriere(ch.getText());
							op.setFkId(ch.getIncasare_id());
							op.setMoneda(ch.getMoneda());
							op.setNumar_document(ch.getSerie() + ch.getNumar());
							op.setValoare(BigDecimal.valueOf(ch.getValoare()));
							op.setV_valoare(BigDecimal.valueOf(ch.getV_valoare_incasata()));
							Operatiune.update(op);
						}
					} else if(chitanta.getChitanta() == 'y') {
						Angajat angajat = Common.getLoggedAngajat();
						newop = new Operatiune(0, angajat != null ? angajat.getAngajat_id() : 0, 				
													angajat != null ? angajat.getNume() : "", 
													angajat != null ? angajat.getFunctie() : "", 
													angajat != null ? angajat.getCnp() : "", "incasare", "Chitanta", 
													chitanta.getSerie() + chitanta.getNumar(), "", chitanta.getMoneda(),
													BigDecimal.valueOf(chitanta.getValoare()), 
													BigDecimal.valueOf(chitanta.getV_valoare_incasata()),
													BigDecimal.valueOf(chitanta.getCurs()), Common.isoDateFormat.parse(chitanta.getData_incasare()), 0);
						newop.setDescriere(chitanta.getText());
					}
					// The new operation's fk is read from the receipt only after this save, which
					// is why the insert follows it.
					chitanta.save();
					if(newop != null) {
						newop.setFkId(chitanta.getIncasare_id());
						Operatiune.insert(newop);
					}
					// One journal entry records the action, the series and number, the server
					// date, the user and the current lock.
					OperatiuneJurnal o = new OperatiuneJurnal(operation + " chitanta ", 
							chitanta.getSerie() + chitanta.getNumar(), "chitanta",
							Common.getServerDate(), Common.getLoggedUser().getUserName(),
							DBAccess.getCurrentLock(DBAccess.getFirmakey()));
					OperatiuneJurnal.insert(o);
					DBAccess.commitClientTransaction();					

					Messages.showSuccess(JRViewerPlus.this, "Chitanta " + Common.MSG_FEMININE_PREFIX + Common.MSG_FEMININE_SUFFIX, Common.MSG_SUCCESS_TITLE);				
					if (!oldNumber.equals(chitanta.getNumar()))
						dialog.dispose();					
				} catch(OperatiuneException ex) {
					DBAccess.rollbackClientTransaction();
					ex.printStackTrace();
					Messages.showError(JRViewerPlus.this, ex.getMessage(), "Eroare");
					// Returning skips the PDF export and finalized mode after a business-rule
					// error. Other exceptions skip them as well.
					return;
				} catch(Exception ex) {
					DBAccess.rollbackClientTransaction();
					ex.printStackTrace();
					new JDialogError(Common.getMainFrame(), ex).setVisible(true);
					return;
				}
				try {
					File d = new File(Common.receiptReportsDir);
					if (!d.exists())
						d.mkdirs();
					if (Common.isAutoSavePdf())
					JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp, Common.receiptReportsDir + "chitanta" + 
							Common.sanitizeFileName(chitanta.getSerie() + chitanta.getNumar()) + ".pdf");
					enableFinalizedMode();
					setNewDocumentButton(4);
				} catch (JRException e) {
					e.printStackTrace();
				}
			}
		};
		btFinalizare.addActionListener(finalization);
		if (chitanta.getIncasare_id() <= 0 || chitanta.isDirty()) {
			if (chitanta.isDirty())
				btFinalizare.setText("Finalizare");

			btExportPdf.setEnabled(false);
			btnPrintDocument.setEnabled(false);
			btnOpenByMailProgram.setEnabled(false);
		} else
			enableFinalizedMode();
	}
	
	/**
	 * Viewer for stock documents that have several report models to choose from.
	 * @param jrPrints
	 * @param documentStoc
	 * @param dialog
	 * @param multiple
	 * @param isTransfer
	 */
	public JRViewerPlus(JasperPrint[] jrPrints, DocumentStoc documentStoc, JDialog dialog, String[] multiple, boolean isTransfer, ReportGenerator reportGenerator) 
					throws JRException {
		// The first prebuilt report is shown while the base constructor builds the viewer; the
		// combo then switches within the array without regenerating.
		this(jrPrints[0], documentStoc, dialog, isTransfer, reportGenerator);
		
		this.isTransfer = isTransfer;
		jasperPrints = jrPrints;
		cboFormatFact = new JComboBox(multiple);
		cboFormatFact.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
					if(e.getStateChange() == ItemEvent.SELECTED) {
						if(jasperPrints[cboFormatFact.getSelectedIndex()] == jp)
							return;
						jp = jasperPrints[cboFormatFact.getSelectedIndex()];
						loadReport(jp);
						refreshPage();						
					}
			}});
		if(Versiuni.isBlocked(Facilitate.MODEL_FACTURI_2A4_2A5))
			tlbToolBar.add(cboFormatFact, COMBO_FORMAT_FACT_POSITION);
		// A new combo already has index 0 selected, so for an inventory no event fires and
		// jrPrints[0] stays. For other documents selecting index 1 fires the listener and shows
		// jrPrints[1], so the array needs at least two reports; the selection applies even when
		// the combo was not placed.
		cboFormatFact.setSelectedIndex(documentStoc instanceof Inventar ? 0 : 1);
	}
	
	public JRViewerPlus(JasperPrint jrPrint, DocumentStoc documentStoc, JDialog dialog, boolean isTransfer, ReportGenerator reportGenerator) throws JRException {
		super(jrPrint);
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		this.isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		{
			cbTVA = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			cbServicesNir.setVisible(false);
		}

		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(show ? "Debifati pentru a ascunde scripticul"
					: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			cbScriptic.setVisible(false);
		}

		butoaneMici = false;
		this.isTransfer = isTransfer;
		// The zoom starts at index 3 of the list setZooms installs, which is 100 percent.
		defaultZoomIndex = 3;

		{
			// the services check box is shown only when the NIR has services
			if (documentStoc instanceof NIR) {
				boolean showCheckBoxServiciu = false;
				for (Articol a : ((NIR) documentStoc).getArticoleForPrint()) {
					if (a.isServiciu()) {
						showCheckBoxServiciu = true;
						break;
					}
				}
				cbServicesNir.setVisible(showCheckBoxServiciu);
			}

			String serie = documentStoc.getSerie();
			String numar = documentStoc.getNumar();
			String sn = serie + numar;
			sn = Common.sanitizeFileName(sn);
			// The export name is the transaction type, an underscore and the sanitized series and
			// number, e.g. NIR_AB12, and setupViewer adds .pdf. Types inv and pvmp, in any letter
			// case, also append the receiving party's name.
			exportFile = documentStoc.getTranzactie().getTipDoc() + "_" + sn.trim();
			
			if(documentStoc.getTranzactie().getTipDoc().equalsIgnoreCase("inv")
					|| documentStoc.getTranzactie().getTipDoc().equalsIgnoreCase("pvmp"))
				exportFile = documentStoc.getTranzactie().getTipDoc() + "_" + sn.trim() + "_" + documentStoc.getPrimitor().getDenumire();

			// Each transaction type remembers its own export folder, e.g. nir_save_path for type
			// NIR.
			savePathKey = documentStoc.getTranzactie().getTipDoc().toLowerCase() + "_save_path";
			// Stock documents get no proposed mail recipient.
			facturaEmail = "";
		}

		setupViewer(jrPrint, dialog);
		
		
		cbServicesNir.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				boolean areServicii = cbServicesNir.isSelected();
				// Stored inverted as ascunde_servicii_nir, so the next NIR viewer starts in the
				// same state.
				new Config().setValue("ascunde_servicii_nir", areServicii ? "false" : "true");
				if(areServicii)
					cbServicesNir.setToolTipText("Debifati pentru a ascunde serviciile");
				else
					cbServicesNir.setToolTipText("Bifati pentru a afisa serviciile");

				// For a receiver of tip 2 the total is recomputed from article values, leaving out
				// services when the box is unchecked, and rounded half-up to the NIR's precision.
				// E.g. 100.005 plus a 20 service at precision 2 gives 100.01 without services.
				if (documentStoc instanceof NIR && ((NIR) documentStoc).getPrimitor().getTip() == 2) {
					BigDecimal total = BigDecimal.ZERO;
					for (Articol a : ((NIR) documentStoc).getArticoleForPrint()) {
						if (!areServicii && a.isServiciu())
							continue;
						total = total.add(a.getValoare());
					}

					total = total.setScale(((NIR) documentStoc).getPrecizie(), RoundingMode.HALF_UP);
					((NIR) documentStoc).setTotal(total);
				}

				// The report is taken from ReportGenerator's map by model name: detailed for combo
				// index 0 or when there is no combo, compact otherwise. Nothing is regenerated
				// here.
				JasperPrint jp = reportGenerator.getJasperPrintDocumentStoc().get(
						cboFormatFact != null ? (cboFormatFact
								.getSelectedIndex() == 0 ? "model detaliat"
								: "model compact") : "model detaliat");
				if (jp == JRViewerPlus.this.jp || jp == null)
					return;
				JRViewerPlus.this.jp = jp;

				try {
					// Page controls are shown only when the report has more than one page.
					boolean visible = jp.getPages().size() > 1;
					btnFirst.setVisible(visible);
					btnPrevious.setVisible(visible);
					txtGoTo.setVisible(visible);
					btnNext.setVisible(visible);
					btnLast.setVisible(visible);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				loadReport(JRViewerPlus.this.jp);
				refreshPage();
			}
		});

		finalization = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					DBAccess.beginClientTransaction();
					String oldNumber = documentStoc.getNumar();
					// The old status is compared after the commit to decide whether the display
					// must switch to the print for the new status.
					String oldStatus = documentStoc.getTranzactie().getStatus();
					// tip is the code later passed to setNewDocumentButton; it stays 99999 for
					// BCOB, which has no case there and so gets the default 'Document nou' label.
					// d is the folder created for the auto-saved PDF.
					int tip = 99999;
					String td = "";
					File d = new File(Common.nirReportsDir);

					String tipDoc = documentStoc.getTranzactie().getTipDoc();
					if ("BT".equals(tipDoc)) {
						d = new File(Common.transferReportsDir);
						td = "bon transfer";
						tip = 9;
					} else if ("BC".equals(tipDoc)) {
						d = new File(Common.consumptionReportsDir);
						td = "bon consum";
						tip = 8;
					} else if ("NIR".equals(tipDoc)) {
						d = new File(Common.nirReportsDir);
						td = "NIR";
						tip = 7;
					} else if ("PVMP".equals(tipDoc)) {
						d = new File(Common.priceChangeReportDir);
						td = "modificare pret";
						tip = 10;
					} else if ("INV".equals(tipDoc)) {
						d = new File(Common.inventoryReportPath);
						td = "inventar";
						tip = 11;
					} else if ("PVPP".equals(tipDoc)) {
						d = new File(Common.handoverReportPath);
						td = "Pvpp";
						tip = 12;
					} else if("BCOB".equals(tipDoc)) {
						d = new File(Common.consumptionReportsDir); 
						td = "bon consum ob";
					} 
					String msj = "";
					boolean editMode = false;
					// An existing transaction is journaled as Editare, or as Activare when its
					// status was 's', which is changed to 'v' before the rows are written; a new
					// one is journaled as Emitere.
					if (documentStoc.getTranzactie().getId() > 0) {
						msj = "Editare ";
						editMode = true;
						if (documentStoc.getTranzactie().getStatus().equals("s")) {
							documentStoc.getTranzactie().setStatus("v");
							msj = "Activare ";
						}
					} else
						msj = "Emitere ";
					// One journal entry is written for each number getRowsForTranzactie returns,
					// each prefixed with the document's series.
					ArrayList<String> nrDocs = documentStoc.getRowsForTranzactie(documentStoc.getTranzactie());
					for(String nrDoc: nrDocs) {
						OperatiuneJurnal o = new OperatiuneJurnal(msj + " " + td, 
								documentStoc.getSerie() + nrDoc, td,				
								new Date(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
						OperatiuneJurnal.insert(o);
					}
					
					/*
					 * Generates a Bon Consum OB from the NIR when the NIR requests it
					 */
					if(td.equals("NIR")) {
						NIR nir = (NIR) documentStoc;							
						if(nir.isGenereazaBCOB()) {
							Tranzactie modelTranz = nir.getTranzactie();
							// Bon Consum OB generation is allowed only when the NIR's receiving
							// gestiune id is 1; otherwise the StocException rolls the whole save
							// back.
							if(1 != modelTranz.getPrimitorGestiuneId())
								throw new StocException("Generarea de Bon Consum poate fi facuta doar din gestiunea de Obiecte Inventar.");
							
							Serie[] serii = Common.getSeries('b');
							if(serii.length == 0)
								throw new StocException("Nu exista serie pentru Bon Consum. Generarea de Bon Consum nu poate fi efectuata.");
							
							// The last series of type 'b' is used, and the next number for it
							// comes from Common.getNrFactura.
							Serie sBC = serii[serii.length - 1];
							String noBC = Common.getNrFactura(sBC.getSerieId());
							Tranzactie tBC = new Tranzactie(-1, sBC.getSerieId(), noBC, "BCOB",
												"I", modelTranz.getData(), 0, 0, 1, 2, "", "", 
												modelTranz.getPrecizie(), 0, 0, "", "", "", "", 
												"", sBC.getSerie(), 'a', "v");
							// The consumption note gets an employee and a supplier built with
							// empty fields.
							Angajat a = new Angajat(0, "", "", "");
							Furnizor f = new Furnizor(-1, "", "", "", "", "", "", "",
										 "", "", "", "", "", "", "y");
							
							Gestiune obInv = Gestiune.get(1); //gestiunea de obiecte inventar
							Gestiune obInvInFolosinta = Gestiune.get(2); //gestiunea de obiecte inv in folosinta
							ArrayList<Articol> articoleForSaveBC = new ArrayList<Articol>();
							for(Articol articol: nir.getArticoleForSave()) {
								// Each NIR article is copied with value price times quantity,
								// rounded half-up to the NIR precision, e.g. 12.50 times 3 at
								// precision 2 gives 37.50. The copy moves from the NIR's receiving
								// gestiune to gestiune 2.
								Articol art = new Articol(articol.getDenumire(), articol.getUm(), 
											"", "", "RO", "RON", articol.getCuTva(), articol.getTva_id(), -1,
											articol.getPret(), articol.getCantitate(), 
											articol.getPret().multiply(articol.getCantitate()).
											setScale(nir.getPrecizie(), RoundingMode.HALF_UP), 
											BigDecimal.valueOf(0), 'n', "articol", -1, BigDecimal.valueOf(-1));
								art.setArticol_id(articol.getArticol_id());
								art.setCod(articol.getCod());
								art.setGestiunePredatoare(articol.getGestiunePrimitoare());
								art.setGestiunePrimitoare(obInvInFolosinta.getDenumire());
								articoleForSaveBC.add(art);
							}
							
							BonConsumOB bc = new BonConsumOB(tBC, articoleForSaveBC, null, sBC.getSerie(), 
									noBC, obInv, obInvInFolosinta, a, f, 4);

							// The numbers returned for the new note are journaled as bon consum
							// ob, with the same action word as the NIR.
							ArrayList<String> nrDocsBC = bc.getRowsForTranzactie(tBC);
							for(String nrDoc: nrDocsBC) {
								OperatiuneJurnal o = new OperatiuneJurnal(msj + " " + "bon consum ob", 
										bc.getSerie() + nrDoc, "bon consum ob",				
										new Date(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
								OperatiuneJurnal.insert(o);
							}
						}
					}
					// The NIR's link to its invoice is updated in both new and edit mode.
					if(td.equals("NIR"))
						Common.updateNirInvoiceLink((NIR) documentStoc, editMode);
					if (!oldNumber.equals(documentStoc.getNumar()))
						dialog.dispose();
					
					if (!d.exists())
						d.mkdirs();
					String sn = documentStoc.getSerie() + documentStoc.getNumar();
					sn = Common.sanitizeFileName(sn);
					// The export here runs inside the main try before the commit, so a JRException
					// from it rolls the whole save back. BCOB files share the bc prefix and folder
					// with BC.
					if (Common.isAutoSavePdf()) {
						if("BT".equals(tipDoc)) {
							JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp, Common.transferReportsDir +	"bt" + sn + ".pdf");
						} else if("BC".equals(tipDoc) || "BCOB".equals(tipDoc)) {
							JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp, Common.consumptionReportsDir + "bc" + sn + ".pdf");
						} else if ("NIR".equals(tipDoc)) {
							JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp, Common.nirReportsDir + "nir" + sn + ".pdf");
						} else if ("PVMP".equals(tipDoc)) {
							JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp, Common.priceChangeReportDir + "modpret" + sn + ".pdf");
						} else if ("INV".equals(tipDoc)) {
							JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp, Common.inventoryReportPath + "inventar" + sn + "_" + documentStoc.getPrimitor().getDenumire() + ".pdf");
						} else if ("PVPP".equals(tipDoc)) {
							JasperExportManager.exportReportToPdfFile(JRViewerPlus.this.jp, Common.handoverReportPath + "pvpp" + sn + "_" + documentStoc.getPrimitor().getDenumire() + ".pdf");
						}
					}
					
					DBAccess.commitClientTransaction();
					documentStoc.clearDirty();

					// A status change, such as Activare, switches the display to the print
					// matching the current format choice.
					if (!oldStatus.equals(documentStoc.getTranzactie().getStatus()))
						switchToDocumentStocPrint(reportGenerator);

					enableFinalizedMode();
					setNewDocumentButton(tip);
					Messages.showSuccess(JRViewerPlus.this, Common.MSG_DOCUMENT_SUBJECT + Common.MSG_MASCULINE_SUFFIX, Common.MSG_SUCCESS_TITLE);
				} catch (JRException ex) {
					DBAccess.rollbackClientTransaction();
					ex.printStackTrace();
				} catch (StocException e) {
					DBAccess.rollbackClientTransaction();					
					Messages.showError(dialog, e.getMessage(), "Eroare");
					e.printStackTrace();
				} catch(Exception e) {
					DBAccess.rollbackClientTransaction();
					new JDialogError(null, e).setVisible(true);
					e.printStackTrace();
				}
			}
		};
		btFinalizare.addActionListener(finalization);

		// a transfer is saved right away, without waiting for the user to finalize
		if (isTransfer)
			try {
				// In this branch only BT and BC are named; any other type is journaled, filed and
				// labeled as a NIR.
				DBAccess.beginClientTransaction();
				String oldNumber = documentStoc.getNumar();
				String tipDoc = documentStoc.getTranzactie().getTipDoc();
				String td;
				if("BT".equals(tipDoc)) {
					td = "bon transfer";
				} else if ("BC".equals(tipDoc)) {
					td = "bon consum";
				} else {
					td = "NIR";
				}				
				String msj = "";
				if (documentStoc.getTranzactie().getId() > 0)
					msj = "Editare ";
				else
					msj = "Emitere ";
				OperatiuneJurnal o = new OperatiuneJurnal(msj + " " + td, 
						documentStoc.getSerie() + documentStoc.getNumar(), td,				
						new Date(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
				OperatiuneJurnal.insert(o);
				
				documentStoc.getRowsForTranzactie(documentStoc.getTranzactie());								
				if (!oldNumber.equals(documentStoc.getNumar()))
					dialog.dispose();
				File d;
				if("BT".equals(tipDoc)) {
					d = new File(Common.transferReportsDir);
				} else if("BC".equals(tipDoc)) {
					d = new File(Common.consumptionReportsDir);
				} else {
					d = new File(Common.nirReportsDir);
				}	
				if (!d.exists())
					d.mkdirs();
				String sn1 = documentStoc.getSerie() + documentStoc.getNumar();
				sn1 = Common.sanitizeFileName(sn1);
				if (Common.isAutoSavePdf()) {
					if("BT".equals(tipDoc)) {
						JasperExportManager.exportReportToPdfFile(jp, Common.transferReportsDir + "bt" + sn1 + ".pdf");
					} else if("BC".equals(tipDoc)) {
						JasperExportManager.exportReportToPdfFile(jp, Common.consumptionReportsDir + "bc" + sn1 + ".pdf");
					} else {
						JasperExportManager.exportReportToPdfFile(jp, Common.nirReportsDir + "nir" + sn1 + ".pdf");
					}
				}

				DBAccess.commitClientTransaction();
				documentStoc.clearDirty();
				enableFinalizedMode();
				// Code 7 gives the exit button the 'NIR nou' label whatever the transfer's type.
				setNewDocumentButton(7);
				// The message is queued with invokeLater so it appears after the constructor has
				// returned rather than during construction.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Messages.showSuccess(JRViewerPlus.this,
								"NIR-ul " + Common.MSG_MASCULINE_PREFIX + Common.MSG_MASCULINE_SUFFIX, Common.MSG_SUCCESS_TITLE);
					}
				});
			} catch (JRException ex) {
				DBAccess.rollbackClientTransaction();
				ex.printStackTrace();
			} catch (StocException e) {
				DBAccess.rollbackClientTransaction();				
				Messages.showError(dialog, e.getMessage(), "Eroare");
				e.printStackTrace();
			} catch(Exception e) {
				DBAccess.rollbackClientTransaction();
				new JDialogError(null, e).setVisible(true);
				e.printStackTrace();
			}
		// A new or changed document starts locked with the finalize button; a saved, clean one
		// opens finalized.
		if (documentStoc.getId() <= 0 || documentStoc.isDirty()) {
			btFinalizare.setText("Finalizare");
			btExportPdf.setEnabled(false);
			btnPrintDocument.setEnabled(false);
			btnOpenByMailProgram.setEnabled(false);
		} else
			enableFinalizedMode();

		// A document of type 'nir' whose receiver is of tip 1 opens at fit width; doClick works
		// even though setupViewer hid that button.
		if("nir".equals(documentStoc.getTranzactie().getTipDoc())
		   && documentStoc.getPrimitor() != null
		   && documentStoc.getPrimitor().getTip() == 1)
			btnFitWidth.doClick();
		
		if (documentStoc instanceof Inventar) {
			Inventar inv = (Inventar) documentStoc;
			// A field inventory list needs no save. It opens finalized at once, with its own
			// export name that already ends in .pdf and doubles as the mail document type.
			if(inv.isForField()) {
				Tranzactie tranzactie = inv.getTranzactie();
				documentNr = tranzactie.getNrDoc();
				documentEmitereData = tranzactie.getData().toString();
				documentScadentaData = "";
				documentClient = "";
				documentContact = "";
				documentTotal = "";
				clientId = -1;
				exportFile = "Lista de Inventar " + documentEmitereData + "_" + inv.getPrimitor().getDenumire() + ".pdf";
				documentType = exportFile;
				enableFinalizedMode();
				
				cbScriptic.setVisible(true);
				// The scriptic column can be toggled only when the inventory reports its scriptic
				// values as valid.
				cbScriptic.setEnabled(inv.isScripticValid());
				cbScriptic.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						boolean areScriptic = cbScriptic.isSelected();
						// The choice is persisted inverted as ascunde_scriptic, then applied to
						// the inventory before the detailed model is fetched.
						new Config().setValue("ascunde_scriptic", areScriptic ? "false" : "true");
						if(areScriptic)
							cbScriptic.setToolTipText("Debifati pentru a ascunde scripticul");
						else
							cbScriptic.setToolTipText("Bifati pentru a afisa scripticul");
		
						Inventar inv = (Inventar) documentStoc;
						inv.setHideScriptic(!areScriptic);
						
						JasperPrint jp = reportGenerator.getJasperPrintDocumentStoc().get("model detaliat");
						if (jp == JRViewerPlus.this.jp || jp == null)
							return;
						JRViewerPlus.this.jp = jp;
		
						loadReport(JRViewerPlus.this.jp);
						refreshPage();
						setCursor(null);
					}
				});
			}
		}
	}
	
	/**
	 * Sets up the toolbar, the buttons and their listeners for the given report
	 * @param jrPrint
	 * @param dialog
	 */
	private void setupViewer(JasperPrint jrPrint, JDialog dialog) {
		// Adds .pdf only when missing, so a name that already carries it is not doubled; e.g.
		// NIR_AB12 becomes NIR_AB12.pdf.
		if(exportFile != null) 
			if(!exportFile.endsWith(".pdf"))
				exportFile = exportFile.trim() + ".pdf";
		
		jp = jrPrint;
		this.dialog = dialog;
		// Rebuilding clears whatever JRViewer put on the toolbar and leaves the export and receipt
		// buttons hidden.
		rebuildToolbar();
		
		{
			// JRViewer's own save, reload, print and sizing buttons are hidden; print and fitting
			// stay reachable through btnPrintDocument and doClick.
			btnSave.setVisible(false);
			btnReload.setVisible(false);
			btnPrint.setVisible(false);
			btnActualSize.setVisible(false);
			btnFitPage.setVisible(false);
			btnFitWidth.setVisible(false);

			btFinalizare.setText("Finalizare");
			btFinalizare.setToolTipText("Nu puteti tipari sau salva un document pana nu il finalizati!");
			btExportPdf.setText("Exporta ca PDF");
			
			updateToolbarLabels();
			
			btnIesireAfisare.setText(butoaneMici? "" : "Inapoi");

			btnPrintDocument.setToolTipText("Tipareste documentul");
			btnPrintReceipt.setText("Bon");
			btnPrintReceipt.setToolTipText("Tipareste bon");			
			btnOpenByMailProgram.setToolTipText("Trimite documentul prin mail");
			btnIesireAfisare.setToolTipText("Iesire");

			// Page navigation is hidden for a one-page report.
			if (jrPrint.getPages().size() > 1) {
				btnFirst.setToolTipText("Prima pagina");
				btnLast.setToolTipText("Ultima pagina");
				btnNext.setToolTipText("Urmatoarea pagina");
				btnPrevious.setToolTipText("Pagina anterioara");
				txtGoTo.setToolTipText("Mergi la pagina");
			} else {
				btnFirst.setVisible(false);
				btnLast.setVisible(false);
				btnNext.setVisible(false);
				btnPrevious.setVisible(false);
				txtGoTo.setVisible(false);
			}

			btnZoomIn.setToolTipText("Mareste");
			btnZoomOut.setToolTipText("Micsoreaza");
			cmbZoom.setToolTipText("Rata de marire");
			/**pnlStatus holds the values of zoom, status etc*/
			pnlStatus.removeAll();

			btFinalizare.setIcon(new ImageIcon(imageDir + "check.png"));
			btExportPdf.setIcon(new ImageIcon(imageDir + "pdf.gif"));
			btnPrintDocument.setIcon(new ImageIcon(imageDir + "printer.gif"));
			btnIesireAfisare.setIcon(new ImageIcon(imageDir + "arrow_left.gif"));
			btnPrintReceipt.setIcon(new ImageIcon(imageDir + "ecr.png"));
			btnOpenByMailProgram.setIcon(new ImageIcon(imageDir + "mail.png"));

			// Evaluated once here; the mail listener re-reads the SMTP host only after showing the
			// configuration dialog.
			emailValid = !"".equals(new Config().getValue("smtp_host")) && Versiuni.isBlocked(Facilitate.EMAIL);
			
			// export as PDF, remembering the chosen folder
			export = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						JFileChooser chooser = new JFileChooser();
						// The chooser opens on the folder last remembered under savePathKey, or
						// ./reports/ plus the firm key when none is stored, with exportFile as the
						// proposed name.
						File f = new File(Common.properties.getProperty(savePathKey, "./reports/" + DBAccess.getFirmakey()) + "/" + exportFile);
						chooser.setSelectedFile(f.getAbsoluteFile());
						if (chooser.showSaveDialog(JRViewerPlus.this) != JFileChooser.APPROVE_OPTION)
							return;

						// An existing file is overwritten only after a yes. On success the folder
						// is stored with a trailing slash and the properties saved, so the next
						// export opens there.
						if (!chooser.getSelectedFile().exists() || 
								Messages.askYesNo(JRViewerPlus.this, "Fisierul exista deja. Doriti sa suprascrieti fisierul?", "Atentie") == JOptionPane.YES_OPTION) {
							JasperExportManager.exportReportToPdfFile(jp, chooser.getSelectedFile().getAbsolutePath());
							Common.properties.setProperty(savePathKey, 	chooser.getSelectedFile().getParent()
									+ "/");
							Common.saveProperties();
							Messages.showSuccess(JRViewerPlus.this, "Fisierul a fost salvat cu succes",	"Salvare");
						}
					} catch (JRException ex) {
						ex.printStackTrace();
						Messages.showError(JRViewerPlus.this, "Fisierul nu a fost salvat.",	"Eroare");
					}
				}
			};

			btnOpenByMailProgram.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The attachment is written to the system temp folder under exportFile,
					// deleting any earlier copy first; an export failure is rethrown as
					// RuntimeException.
					File f = new File(System.getProperty("java.io.tmpdir"), exportFile);
					if (f.exists()) {
						f.delete();
					}

					try {
						JasperExportManager.exportReportToPdfFile(jp, f.getAbsolutePath());
					} catch (JRException e1) {
						throw new RuntimeException(e1);
					}

					// Without mail settings the user may open the configuration dialog. Afterwards
					// the listener returns only when the SMTP host is still empty and
					// Versiuni.isBlocked(Facilitate.EMAIL) is true; otherwise the mail dialog
					// opens.
					if (!emailValid) {
						if (Messages
								.askYesNo(
										JRViewerPlus.this,
										"Trebuie sa configurati programul pentru a putea trimite \n"
												+ "documentele pe email. Doriti sa configurati acum?",
										"Atentie ") != JOptionPane.YES_OPTION)
							return;

						JDialogConfigurare jd_conf = new JDialogConfigurare(
								dialog, 10, 4);
						jd_conf.setVisible(true);

						if ("".equals(new Config().getValue("smtp_host"))
								&& Versiuni.isBlocked(Facilitate.EMAIL)) {
							return;
						}
						new JDialogEmail(dialog, f, emailExtra, facturaEmail,
								documentType, documentNr, documentEmitereData,
								documentScadentaData, documentClient,
								documentContact, documentTotal, clientId, false)
								.setVisible(true);
					} else {
						new JDialogEmail(dialog, f, emailExtra, facturaEmail,
								documentType, documentNr, documentEmitereData,
								documentScadentaData, documentClient,
								documentContact, documentTotal, clientId, false)
								.setVisible(true);
					}
				}
			});

			btExportPdf.addActionListener(export);
			// Print reuses the first action listener of JRViewer's hidden print button, so this
			// line depends on that button having at least one.
			btnPrintDocument.addActionListener(btnPrint.getActionListeners()[0]);
			btnIesireAfisare.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					closeViewer();
				}
			});
		}
		
		// Preferred sizes in pixels; compact mode shrinks export to 75 and print, exit and mail to
		// 45 wide.
		btFinalizare.setPreferredSize(new Dimension(120, 23));
		btnPrintReceipt.setPreferredSize(new Dimension(80, 23));
		if(!butoaneMici) {
			btExportPdf.setPreferredSize(new Dimension(130, 23));
			btnPrintDocument.setPreferredSize(new Dimension(100, 23));
			btnIesireAfisare.setPreferredSize(new Dimension(95, 23));
			btnOpenByMailProgram.setPreferredSize(new Dimension(90, 23));
		} else {
			int whidth = 45;
			btExportPdf.setPreferredSize(new Dimension(whidth+30, 23));
			btnPrintDocument.setPreferredSize(new Dimension(whidth, 23));			
			btnIesireAfisare.setPreferredSize(new Dimension(whidth, 23));
			btnOpenByMailProgram.setPreferredSize(new Dimension(whidth, 23));		
		}
		// A screen exactly 1024 pixels wide opens at fit width; any other width opens at fit page.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if(dim.width == 1024) {
			btnFitWidth.doClick();
		} else
			btnFitPage.doClick();		
	}
		
	/**
	 * In compact mode the PDF button keeps a short text and the print, mail and exit buttons show
	 * only icons.
	 */
	private void updateToolbarLabels() {
		btnPrintReceipt.setText("Bon");
		if(butoaneMici) {
			btExportPdf.setText("PDF");
			btnPrintDocument.setText("");
			btnOpenByMailProgram.setText("");
			btnIesireAfisare.setText("");
		} else {
			btExportPdf.setText("Exporta ca PDF");
			btnPrintDocument.setText("Tiparire");
			btnOpenByMailProgram.setText("E-Mail");
			btnIesireAfisare.setText("Iesire");			
		}		
	}
	
	/**
	 * Rebuilds the toolbar in a fixed order. Two labels go in at COMBO_FORMAT_FACT_POSITION, the
	 * second pushing the first to index 10, then one more at COMBO_MODULUL_PRINTARE_POSITION;
	 * constructors later insert the combos at 9 and 10 in front of these labels.
	 */
	private void rebuildToolbar() {
		tlbToolBar.setBackground(new Color(240,240,240));
		// removeAll drops every component JRViewer added; each one meant to stay is added back
		// below.
		tlbToolBar.removeAll();
		tlbToolBar.add(new JLabel(""), 0);
		
		tlbToolBar.add(btFinalizare, POSITION_FINALIZE);
		tlbToolBar.add(new JLabel(" "), POSITION_LABEL_0);
		tlbToolBar.add(btExportPdf, POSITION_SAVE_AS_PDF);
		btExportPdf.setVisible(false);
		tlbToolBar.add(btnPrintDocument, POSITION_PRINT);
		tlbToolBar.add(btnOpenByMailProgram, POSITION_BY_MAIL_PROGRAM);
		tlbToolBar.add(new JLabel(" "), POSITION_LABEL_3);
		
		tlbToolBar.add(btnPrintReceipt, POSITION_BON);
		btnPrintReceipt.setVisible(false);
		tlbToolBar.add(new JLabel(" "), POSITION_LABEL_1);		
		
		// placeholders for the format and print model combo boxes
		tlbToolBar.add(new JLabel(""), COMBO_FORMAT_FACT_POSITION);
		tlbToolBar.add(new JLabel(" "), COMBO_FORMAT_FACT_POSITION);
		tlbToolBar.add(new JLabel(""), COMBO_MODULUL_PRINTARE_POSITION);
		
		tlbToolBar.add(new JLabel(" "), POSITION_LABEL_5);
		tlbToolBar.add(btnFirst, POSITION_BTN_FIRST);
		tlbToolBar.add(btnPrevious, POSITION_BTN_PREVIOUS);
		tlbToolBar.add(txtGoTo, POSITION_TEXT_GO_TO);		
		tlbToolBar.add(btnNext, POSITION_BTN_NEXT);
		tlbToolBar.add(btnLast, POSITION_BTN_LAST);		
		tlbToolBar.add(new JLabel("  "), POSITION_LABEL_6);
		
		tlbToolBar.add(btnZoomIn, POSITION_BTN_ZOOM_IN);
		tlbToolBar.add(btnZoomOut, POSITION_BTN_ZOOM_OUT);
		tlbToolBar.add(cmbZoom, POSITION_COMBO_ZOOM);
		tlbToolBar.add(new JLabel(" "), POSITION_LABEL_7);
		
		// For reports with price and TVA
		tlbToolBar.add(cbTVA, POSITION_CB_TVA);
		tlbToolBar.add(cbPrice, POSITION_CB_PRICE);
		tlbToolBar.add(cbScriptic, POSITION_CB_PRICE);
		// The price, TVA and scriptic boxes start hidden; the aviz, NIR and inventory viewers make
		// them visible as needed.
		cbTVA.setVisible(false);
		cbPrice.setVisible(false);
		cbScriptic.setVisible(false);

		tlbToolBar.add(cbServicesNir, POSITION_CB_SERVICES_NIR);
		tlbToolBar.add(cbScriptic, POSITION_CB_SCRIPTIC);

		tlbToolBar.add(new JLabel("  "), POSITION_LABEL_8);
		tlbToolBar.add(btnIesireAfisare, POSITION_EXIT);
	}
	
	/**
	 * Disposes the window and, unless hideNewDocument is set, sets canShow.
	 */
	private void closeViewer() {
		dialog.dispose();
		if(!hideNewDocument)
			canShow = true;
	}
	
	/**
	 * Retitles the dialog, makes btFinalizare export instead of finalize, enables export, print
	 * and mail, and shows the receipt button when allowed. The finalization listener is removed
	 * before export is added so a click cannot run both.
	 */
	private void enableFinalizedMode() {
		{
			dialog.setTitle("Finalizare");
			btFinalizare.removeActionListener(finalization);
			btFinalizare.addActionListener(export);
			btFinalizare.setPreferredSize(new Dimension(butoaneMici? 75 : 140, 23));
			btFinalizare.setText(butoaneMici ? "PDF" : "Exporta ca PDF");
			btFinalizare.setToolTipText("Exporta ca PDF");
			btFinalizare.setIcon(new ImageIcon(imageDir + "pdf.gif"));
	
			// Enabled butoanele
			btExportPdf.setEnabled(true);
			btnPrintDocument.setEnabled(true);
			btnOpenByMailProgram.setEnabled(true);
	
			btnIesireAfisare.setText(butoaneMici ? "" : "Iesire");
			btnIesireAfisare.setToolTipText("Iesire din fereastra");
			btnIesireAfisare.setIcon(new ImageIcon(imageDir + "arrow_left.gif"));
	
			// The content pane is cleared and this viewer added back, so anything else the caller
			// placed in the dialog is dropped.
			dialog.getContentPane().removeAll();
			dialog.getContentPane().add(this);
			isFinalized = true;
			if (showReceiptButton) {
				btnPrintReceipt.setVisible(true);
				tlbToolBar.repaint();
			}
			// Mail is made visible when Versiuni.isBlocked(Facilitate.EMAIL) is true.
			if (Versiuni.isBlocked(Facilitate.EMAIL)) {
				btnOpenByMailProgram.setVisible(true);
				tlbToolBar.repaint();
			}
		}
	}
	
	/*
	 * Turns the exit button into a button for emitting a new document of the same type.
	 */
	private void setNewDocumentButton(int tipDocument) {
		// Nothing changes when the caller asked to hide the new-document option.
		if(hideNewDocument)
			return;

				{
					btnIesireAfisare.setIcon(new ImageIcon(imageDir
							+ "document_letter_forward.png"));

					// Codes: 1 invoice, 2 aviz, 3 proforma, 4 receipt, 5 supplier invoice, 7 NIR,
					// 8 consumption, 9 transfer, 10 price change, 11 inventory; 6, 12 and any
					// other value take the default label.
					switch (tipDocument) {
					case 1:
							btnIesireAfisare.setText("Factura noua");
							btnIesireAfisare
									.setToolTipText("  Emite o alta factura");
							btnIesireAfisare.setPreferredSize(new Dimension(140, 23));
						break;
					case 2:
						btnIesireAfisare.setText("Aviz nou");
						btnIesireAfisare.setToolTipText("Emite un alt aviz");
						btnIesireAfisare.setPreferredSize(new Dimension(120, 23));
						break;
					case 3:
						btnIesireAfisare.setText("Proforma noua");
						btnIesireAfisare.setToolTipText("Emite o alta proforma");
						btnIesireAfisare.setPreferredSize(new Dimension(150, 23));
						break;
					case 4:
						btnIesireAfisare.setText("Chitanta noua");
						btnIesireAfisare.setToolTipText("Emite o alta chitanta");
						btnIesireAfisare.setPreferredSize(new Dimension(160, 23));
						break;
					case 5:
						btnIesireAfisare.setText("Factura noua");
						btnIesireAfisare.setToolTipText("Emite o alta factura furnizor");
						btnIesireAfisare.setPreferredSize(new Dimension(160, 23));
						break;
					case 7:
						btnIesireAfisare.setText("NIR nou");
						btnIesireAfisare.setToolTipText("Emite un alt NIR");
						btnIesireAfisare.setPreferredSize(new Dimension(160, 23));
						break;
					case 8:
						btnIesireAfisare.setText("Bon consum nou");
						btnIesireAfisare.setToolTipText("Emite un alt Bon de Consum");
						btnIesireAfisare.setPreferredSize(new Dimension(160, 23));
						break;
					case 9:
						btnIesireAfisare.setText("Bon transfer nou");
						btnIesireAfisare.setToolTipText("Emite un alt Bon de Transfer");
						btnIesireAfisare.setPreferredSize(new Dimension(160, 23));
						break;
					case 10:
						btnIesireAfisare.setText("Modificare pret noua");
						btnIesireAfisare.setToolTipText("Emite o alta modificare de pret");
						btnIesireAfisare.setPreferredSize(new Dimension(180, 23));
						break;
					case 11:
						btnIesireAfisare.setText("Inventar nou");
						btnIesireAfisare.setToolTipText("Emite un alt inventar");
						btnIesireAfisare.setPreferredSize(new Dimension(160, 23));
						break;
					default:
						btnIesireAfisare.setText("Document nou");
						btnIesireAfisare.setToolTipText("Emitere document");
						btnIesireAfisare.setPreferredSize(new Dimension(200, 23));
						break;
					}
				}

				// The supplier-invoice button is appended after every other toolbar item and the
				// exit button is narrowed to 100 pixels.
				if(showNewInvoicePurchase) {
					btnNewInvoicePurchase.setIcon(new ImageIcon(imageDir + "document_letter_forward.png"));
					btnNewInvoicePurchase.setText("Factura noua");
					btnNewInvoicePurchase.setToolTipText("  Emite o alta factura furnizor ");
					btnNewInvoicePurchase.setPreferredSize(new Dimension(140, 23));
	
					btnIesireAfisare.setPreferredSize(new Dimension(100, 23));
					tlbToolBar.add(btnNewInvoicePurchase, tlbToolBar.getComponentCount());
	
					btnNewInvoicePurchase.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							newInvoicePurchaseRequested = true;
	
							dialog.dispose();
						}
					});
				}
	}
	
	/**
	 * Replaces JRViewer's zoom list with 50, 75, 85 and 100 percent. Screens up to 1280 by 1024
	 * start at 85 (index 2), others at 100 (index 3); e.g. 1366 by 768 is wider than 1280, so it
	 * gets 100.
	 */
	protected void setZooms() {
		zooms = new int[] { 50, 75, 85, 100 };
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if(dim.width <= 1280 && dim.height <= 1024)
			defaultZoomIndex = 2;
		else
			defaultZoomIndex = 3;
	}	
	
	/**
	 * Public way to fit the page, through the hidden fit-page button.
	 */
	public void fitPage() {
		btnFitPage.doClick();
	}	
	
	/**
	 * Chooser filter for .pdf names; the match is case-sensitive, and a folder passes only if its
	 * own name ends in .pdf.
	 */
	class MyFilter extends FileFilter {
		public boolean accept(File file) {
			String filename = file.getName();
			return filename.endsWith(".pdf");
		}
		public String getDescription() {
			return "*.pdf";
		}
	}

	/**
	 * Plain viewer for a finished report such as a payment order: no finalization, only export,
	 * print and exit, placed on JRViewer's existing toolbar instead of a rebuilt one.
	 */
	public JRViewerPlus(JasperPrint jrPrint, JDialog dialog, String nameFileForExport) throws JRException {
		super(jrPrint);
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		{
			cbTVA = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			cbServicesNir.setVisible(false);
		}

		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(show ? "Debifati pentru a ascunde scripticul"
					: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			cbScriptic.setVisible(false);
		}

		butoaneMici = false;
		btnSave.setVisible(false);
		btnReload.setVisible(false);
		btnPrint.setVisible(false);
		btnActualSize.setVisible(false);
		btnFitPage.setVisible(false);
		btnFitWidth.setVisible(false);
		// The status panel is hidden here instead of emptied as in setupViewer.
		pnlStatus.setVisible(false);
		jp = jrPrint;
		this.dialog = dialog;
		btExportPdf.setVisible(true);
		// Export goes first and print second; exit is appended at the end of the toolbar.
		tlbToolBar.add(btExportPdf, 0);
		btnPrintDocument.setVisible(true);
		tlbToolBar.add(btnPrintDocument, 1);
		btnIesireAfisare.setVisible(true);
		tlbToolBar.add(btnIesireAfisare, tlbToolBar.getComponentCount());
		btExportPdf.setText("Exporta ca PDF");
		updateToolbarLabels();
		btExportPdf.setToolTipText("Exporta ca PDF");
		btnPrintDocument.setToolTipText("Tiparire");
		btnIesireAfisare.setToolTipText("Iesire");
		btnZoomIn.setToolTipText("Mareste");
		btnZoomOut.setToolTipText("Micsoreaza");
		cmbZoom.setToolTipText("Rata de marire");

		if (jrPrint.getPages().size() > 1) {
			btnFirst.setToolTipText("Prima pagina");
			btnLast.setToolTipText("Ultima pagina");
			btnNext.setToolTipText("Urmatoarea pagina");
			btnPrevious.setToolTipText("Pagina anterioara");
			txtGoTo.setToolTipText("Mergi la pagina");
		} else {
			btnFirst.setVisible(false);
			btnLast.setVisible(false);
			btnNext.setVisible(false);
			btnPrevious.setVisible(false);
			txtGoTo.setVisible(false);
		}

		btExportPdf.setIcon(new ImageIcon(imageDir + "pdf.gif"));
		btnPrintDocument.setIcon(new ImageIcon(imageDir + "printer.gif"));
		btnIesireAfisare.setIcon(new ImageIcon(imageDir + "arrow_left.gif"));

		btExportPdf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					JFileChooser chooser = new JFileChooser();
					// The caller's name is proposed, and the export writes the report passed in
					// rather than jp.
					chooser.setSelectedFile(new File(nameFileForExport));
					int retrival = chooser.showSaveDialog(JRViewerPlus.this);
					if (retrival == JFileChooser.APPROVE_OPTION) {
						if (!chooser.getSelectedFile().exists()
								|| Messages
										.askYesNo(
												JRViewerPlus.this,
												"Fisierul exista deja. Doriti sa suprascrieti fisierul?",
												"Atentie") == JOptionPane.YES_OPTION) {
							JasperExportManager.exportReportToPdfFile(jrPrint,
									chooser.getSelectedFile().getAbsolutePath());
							JOptionPane
									.showMessageDialog(JRViewerPlus.this,
											"Fisierul a fost salvat cu succes");
						}
					}
				} catch (JRException ex) {
					ex.printStackTrace();
				}
			}
		});

		btnPrintDocument.addActionListener(btnPrint.getActionListeners()[0]);
		btnIesireAfisare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeViewer();
			}
		});
		tlbToolBar.revalidate();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if(dim.width == 1024) {
			btnFitWidth.doClick();
		} else
			btnFitPage.doClick();		
	}
	
	/**
	 * Cash-register report viewer: it starts on jrPrints[tipulDeReg] and offers a combo for the
	 * three report kinds.
	 */
	public JRViewerPlus(JasperPrint[] jrPrints, JDialog dialog, String[] nameFileForExport, int tipulDeReg) throws JRException {
		this(jrPrints[tipulDeReg], dialog, nameFileForExport);
		jasperPrints = jrPrints;

		String[] printStrings = new String[]{"pe zi (14-4-1A)", "pe o perioada (14-4-7/bA)", "pe o perioada (cu sold final zi)"};
		// The delegated constructor set up the buttons without placing them; rebuildToolbar places
		// them, after which the finalize button is hidden and export shown again.
		rebuildToolbar();
		btFinalizare.setVisible(false);
		btExportPdf.setVisible(true);
		cboModulPrintare = new JComboBox(printStrings);
		cboModulPrintare
				.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							// Switching reports shows page controls only for multi-page reports
							// and stores the new choice in config.
							if (jasperPrints[cboModulPrintare
									.getSelectedIndex()] == jp)
								return;
							jp = jasperPrints[cboModulPrintare
									.getSelectedIndex()];
							try {
								if (jp.getPages().size() > 1) {
									btnFirst.setVisible(true);
									btnPrevious.setVisible(true);
									txtGoTo.setVisible(true);
									btnNext.setVisible(true);
									btnLast.setVisible(true);
								} else {
									btnLast.setVisible(false);
									btnNext.setVisible(false);
									txtGoTo.setVisible(false);
									btnPrevious.setVisible(false);
									btnFirst.setVisible(false);
								}
								saveRegistruCasaPrintChoice();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							loadReport(jp);
							refreshPage();
						}
					}
				});

		if (jasperPrints[tipulDeReg].getPages().size() > 1) {
			tlbToolBar.add(cboModulPrintare, COMBO_MODULUL_PRINTARE_POSITION);
			showPageButtons();
		} else {
			tlbToolBar.add(cboModulPrintare, COMBO_MODULUL_PRINTARE_POSITION);
		}
		// The combo starts at index 0, so for tipulDeReg 0 no event fires; for other values the
		// listener fires but returns early because that report is already jp. Saving the choice
		// directly covers both cases.
		cboModulPrintare.setSelectedIndex(tipulDeReg);
		saveRegistruCasaPrintChoice();
		// The export name is the entry for the starting choice with spaces turned into
		// underscores, plus .pdf; e.g. 'Registru zi' becomes Registru_zi.pdf if sanitizing leaves
		// it unchanged.
		exportFile = Common.sanitizeFileName(nameFileForExport[cboModulPrintare.getSelectedIndex()].replace(" ", "_"))
				+ ".pdf";
		// This exit listener also stores the current choice before closing.
		btnIesireAfisare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveRegistruCasaPrintChoice();
				closeViewer();
			}
		});
	}

	/**
	 * Sets up export, print, exit and mail listeners without placing those buttons on the toolbar;
	 * the array-based constructor above places them.
	 */
	public JRViewerPlus(JasperPrint jrPrint, JDialog dialog, String[] nameFileForExport) throws JRException {
		super(jrPrint);
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		{
			cbTVA = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			cbServicesNir.setVisible(false);
		}

		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(show ? "Debifati pentru a ascunde scripticul"
					: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			cbScriptic.setVisible(false);
		}

		butoaneMici = false;
		facturaEmail = "";
		// Computed here because this constructor does not call setupViewer, which sets it
		// elsewhere.
		emailValid = !"".equals(new Config().getValue("smtp_host")) && Versiuni.isBlocked(Facilitate.EMAIL);
		btnSave.setVisible(false);
		btnReload.setVisible(false);
		btnPrint.setVisible(false);
		btnActualSize.setVisible(false);
		btnFitPage.setVisible(false);
		btnFitWidth.setVisible(false);
		pnlStatus.setVisible(false);
		jp = jrPrint;
		this.dialog = dialog;
		btExportPdf.setVisible(true);
		btnPrintDocument.setVisible(true);
		btnOpenByMailProgram.setVisible(true);
		btnIesireAfisare.setVisible(true);
		btnOpenByMailProgram.setText("E-Mail");
		btExportPdf.setText("Exporta ca PDF");
		updateToolbarLabels();
		btnOpenByMailProgram.setToolTipText("Trimite documentul prin mail");
		btExportPdf.setToolTipText("Exporta ca PDF");
		btnPrintDocument.setToolTipText("Tiparire");
		btnIesireAfisare.setToolTipText("Iesire");
		btnZoomIn.setToolTipText("Mareste");
		btnZoomOut.setToolTipText("Micsoreaza");
		cmbZoom.setToolTipText("Rata de marire");

		if (jrPrint.getPages().size() > 1) {
			btnFirst.setToolTipText("Prima pagina");
			btnLast.setToolTipText("Ultima pagina");
			btnNext.setToolTipText("Urmatoarea pagina");
			btnPrevious.setToolTipText("Pagina anterioara");
			txtGoTo.setToolTipText("Mergi la pagina");
		} else {
			btnFirst.setVisible(false);
			btnLast.setVisible(false);
			btnNext.setVisible(false);
			btnPrevious.setVisible(false);
			txtGoTo.setVisible(false);
		}

		btnOpenByMailProgram.setIcon(new ImageIcon(imageDir + "mail.png"));
		btExportPdf.setIcon(new ImageIcon(imageDir + "pdf.gif"));
		btnPrintDocument.setIcon(new ImageIcon(imageDir + "printer.gif"));
		btnIesireAfisare.setIcon(new ImageIcon(imageDir + "arrow_left.gif"));

		btExportPdf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					JFileChooser chooser = new JFileChooser();
					// exportFile is read at click time, so a name set by the caller after
					// construction is the one proposed.
					chooser.setSelectedFile(new File(exportFile));
					int retrival = chooser.showSaveDialog(JRViewerPlus.this);
					if (retrival == JFileChooser.APPROVE_OPTION) {
						if (!chooser.getSelectedFile().exists() || Messages.askYesNo(JRViewerPlus.this,
										"Fisierul exista deja. Doriti sa suprascrieti fisierul?", "Atentie") == JOptionPane.YES_OPTION) {
							JasperExportManager.exportReportToPdfFile(jp, chooser.getSelectedFile().getAbsolutePath());
							JOptionPane.showMessageDialog(JRViewerPlus.this, "Fisierul a fost salvat cu succes");
						}
					}
				} catch (JRException ex) {
					ex.printStackTrace();
				}
			}
		});
		btnPrintDocument.addActionListener(btnPrint.getActionListeners()[0]);
		btnIesireAfisare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeViewer();
			}
		});
		btnOpenByMailProgram.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File f = new File(System.getProperty("java.io.tmpdir"), exportFile);
				if (f.exists()) {
					f.delete();
				}

				try {
					JasperExportManager.exportReportToPdfFile(jp,
							f.getAbsolutePath());
				} catch (JRException e1) {
					throw new RuntimeException(e1);
				}

				if (!emailValid) {
					if (Messages
							.askYesNo(
									JRViewerPlus.this,
									"Trebuie sa configurati programul pentru a putea trimite \n"
											+ "documentele pe email. Doriti sa configurati acum?",
									"Atentie ") != JOptionPane.YES_OPTION)
						return;

					JDialogConfigurare jd_conf = new JDialogConfigurare(JRViewerPlus.this.dialog,
							10, 4);
					jd_conf.setVisible(true);

					if ("".equals(new Config().getValue("smtp_host"))
							&& Versiuni.isBlocked(Facilitate.EMAIL)) {
						return;
					}
					new JDialogEmail(JRViewerPlus.this.dialog, f, emailExtra, facturaEmail,
							documentType, documentNr, documentEmitereData,
							documentScadentaData, documentClient,
							documentContact, documentTotal, clientId, false)
							.setVisible(true);
				} else {
					new JDialogEmail(JRViewerPlus.this.dialog, f, emailExtra, facturaEmail,
							documentType, documentNr, documentEmitereData,
							documentScadentaData, documentClient,
							documentContact, documentTotal, clientId, false)
							.setVisible(true);
				}
			}
		});

		tlbToolBar.revalidate();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if(dim.width == 1024) {
			btnFitWidth.doClick();
		} else
			btnFitPage.doClick();		
	}
	
	/**
	 * Purchase document viewer: finalization saves the document with its payments, and the print
	 * and mail buttons end up hidden.
	 */
	public JRViewerPlus(JasperPrint jrPrint, DocumentAchizitie dp, JDialog dialog, boolean editMode) {
		super(jrPrint);
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		{
			cbTVA = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			cbServicesNir.setVisible(false);
		}

		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(show ? "Debifati pentru a ascunde scripticul"
					: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			cbScriptic.setVisible(false);
		}

		butoaneMici = false;
		setupViewer(jrPrint, dialog);

		// Set after setupViewer, so this is the final name; it already ends in .pdf.
		this.exportFile = dp.getSerieNumar() + ".pdf";

		btExportPdf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					JFileChooser chooser = new JFileChooser();
					// Proposes 'Factura_de_plata ' plus the series and number, independent of
					// exportFile.
					chooser.setSelectedFile(new File("Factura_de_plata " + dp.getSerieNumar() + ".pdf"));

					if (chooser.showSaveDialog(JRViewerPlus.this) != JFileChooser.APPROVE_OPTION)
						return;

					if (chooser.getSelectedFile().exists()
							&& Messages.askYesNo(JRViewerPlus.this,
									"Fisierul exista deja. Doriti sa suprascrieti fisierul?",
									"Atentie") != JOptionPane.YES_OPTION)
						return;

					JasperExportManager.exportReportToPdfFile(jrPrint, chooser
							.getSelectedFile().getAbsolutePath());
					JOptionPane.showMessageDialog(JRViewerPlus.this,
							"Fisierul a fost salvat cu succes");
				} catch (JRException ex) {
					ex.printStackTrace();
				}
			}
		});
		btnPrintDocument.addActionListener(btnPrint.getActionListeners()[0]);
		btnIesireAfisare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeViewer();
			}
		});
		tlbToolBar.revalidate();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if(dim.width == 1024) {
			btnFitWidth.doClick();
		} else
			btnFitPage.doClick();		
		
		finalization = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {			
					// Finalized mode, the new-document label and the success message are applied
					// before commitClientTransaction.
					DBAccess.beginClientTransaction();				
					DocumentAchizitie.saveWithPayments(dp);
					
					enableFinalizedMode();
					setNewDocumentButton(5);
					// Hidden again here because enableFinalizedMode can make the mail button
					// visible.
					hideActionButtons();
					
					Messages.showSuccess(JRViewerPlus.this, Common.MSG_DOCUMENT_SUBJECT + Common.MSG_REPORT_SUFFIX + " Raport plati.", Common.MSG_SUCCESS_TITLE);
					DBAccess.commitClientTransaction();
				} catch (SQLException ex) {
					DBAccess.rollbackClientTransaction();
					new JDialogError(null, ex).setVisible(true);
					ex.printStackTrace();
				} catch(OperatiuneException ex) {
					DBAccess.rollbackClientTransaction();
					Messages.showError(JRViewerPlus.this, ex.getMessage(), "Eroare");
					ex.printStackTrace();
				} catch (Exception ex) {
					DBAccess.rollbackClientTransaction();
					new JDialogError(null, ex).setVisible(true);
					ex.printStackTrace();
				}
			}
		};
		btFinalizare.addActionListener(finalization);
		// A saved document opened for viewing, not editing, starts finalized; hideActionButtons
		// runs last so its hiding holds over enableFinalizedMode's mail setting.
		if (dp.getDocumentId() > 0 && !editMode)
			enableFinalizedMode();				
		hideActionButtons();
	}

	private void hideActionButtons() {
		btnPrintDocument.setVisible(false);
		btnPrint.setVisible(false);
		btnOpenByMailProgram.setVisible(false);
	}
	
	/**
	 * Cash operation viewer: fills the mail fields from the operation after setupViewer and saves
	 * it through Common.saveOperatiune on finalization.
	 */
	public JRViewerPlus(JasperPrint jrPrint, Operatiune op, JDialog dialog) {
		super(jrPrint);
		btFinalizare.setName("btFinalizare");
		btnIesireAfisare = new JButton();
		btnIesireAfisare.setName("bExit");
		btnNewInvoicePurchase = new JButton();
		btnNewInvoicePurchase.setName("bExit");
		btnPrintDocument = new JButton();
		btnPrintReceipt = new JButton();
		btnOpenByMailProgram = new JButton();
		imageDir = "." + "/images/buttons/";
		savePathKey = "";
		emailExtra = "";
		facturaEmail = "";
		documentType = "";
		documentNr = "";
		documentEmitereData = "";
		documentScadentaData = "";
		documentClient = "";
		documentContact = "";
		documentTotal = "";
		clientId = -1;
		en_without_tva = false;
		isFinalized = false;
		showReceiptButton = false;
		emailValid = false;
		inAlb = false;
		canShow = false;
		hideNewDocument = false;
		showNewInvoicePurchase = false;
		newInvoicePurchaseRequested = false;
		isTransfer = false;
		// check boxes that let the user hide prices, TVA, services or the scriptic column
		{
			cbPrice = new JCheckBox();
			cbPrice.setText(" Pret");
			cbPrice.setToolTipText("Debifati pentru a ascunde preturile");
			cbPrice.setOpaque(false);
			cbPrice.setSelected(true);			
		}
		{
			cbTVA = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_TVA_aviz"));
			cbTVA.setToolTipText(show ? "Debifati pentru a ascunde coloana de TVA"
					: "Bifati pentru a afisa coloana de TVA");
			cbTVA.setSelected(show);
			cbTVA.setText(" TVA");
			cbTVA.setOpaque(false);
		}
		
		{
			cbServicesNir = new JCheckBox();
			boolean show = "false".equals(new Config().getValue(
					"ascunde_servicii_nir"));
			cbServicesNir.setToolTipText(show ? "Debifati pentru a ascunde serviciile"
					: "Bifati pentru a afisa serviciile");
			cbServicesNir.setSelected(show);
			cbServicesNir.setText(" Servicii");
			cbServicesNir.setOpaque(false);
			cbServicesNir.setVisible(false);
		}

		{
			cbScriptic = new JCheckBox();
			boolean show = "false".equals(new Config().getValue("ascunde_scriptic"));
			cbScriptic.setToolTipText(show ? "Debifati pentru a ascunde scripticul"
					: "Bifati pentru a afisa scripticul");
			cbScriptic.setSelected(show);
			cbScriptic.setText(" Scriptic");
			cbScriptic.setOpaque(false);
			cbScriptic.setVisible(false);
		}

		butoaneMici = false;
		setupViewer(jrPrint, dialog);
		// These fields are assigned after setupViewer ran, so exportFile receives no .pdf suffix
		// from it.
		this.documentType = "Dispozitie de plata";
		this.exportFile = "Dispozitie de plata";
		this.documentNr = op.getNumar_document();
		this.documentEmitereData = op.getData().toString();
		this.documentScadentaData = "";
		this.documentClient = "";
		this.documentContact = op.getNume_angajat();
		this.documentTotal = op.getValoare().toString();
		this.clientId = -1;
		String fileName = Common.sanitizeFileName(op.getNume_operatiune().replace(" ", "_")
				+ "_" + op.getNumar_document()) + ".pdf";

		btExportPdf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					JFileChooser chooser = new JFileChooser();
					chooser.setSelectedFile(new File("Dispozitie plata " + op.getNumar_document() + ".pdf"));

					if (chooser.showSaveDialog(JRViewerPlus.this) != JFileChooser.APPROVE_OPTION)
						return;

					if (chooser.getSelectedFile().exists()
							&& Messages.askYesNo(JRViewerPlus.this,
									"Fisierul exista deja. Doriti sa suprascrieti fisierul?",
									"Atentie") != JOptionPane.YES_OPTION)
						return;

					JasperExportManager.exportReportToPdfFile(jrPrint, chooser
							.getSelectedFile().getAbsolutePath());
					JOptionPane.showMessageDialog(JRViewerPlus.this,
							"Fisierul a fost salvat cu succes");
				} catch (JRException ex) {
					ex.printStackTrace();
				}
			}
		});

		// an unsaved operation can not be exported, printed or sent by mail
		if (op.getOperatiune_id() <= 0) {
			btExportPdf.setEnabled(false);
			btnPrintDocument.setEnabled(false);
			btnOpenByMailProgram.setEnabled(false);
		}
		btnIesireAfisare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeViewer();
			}
		});
		tlbToolBar.revalidate();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if(dim.width == 1024) {
			btnFitWidth.doClick();
		} else
			btnFitPage.doClick();		
		finalization = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// Only OperatiuneException is caught, and enableFinalizedMode runs before the
					// commit.
					DBAccess.beginClientTransaction();
					Common.saveOperatiune(op);
					enableFinalizedMode();
					DBAccess.commitClientTransaction();
					
					Messages
							.showSuccess(JRViewerPlus.this, Common.MSG_DOCUMENT_SUBJECT + Common.MSG_REPORT_SUFFIX + " Raport de operatiuni (Registru de casa).", Common.MSG_SUCCESS_TITLE);
				} catch(OperatiuneException ex) {
					DBAccess.rollbackClientTransaction();
					ex.printStackTrace();
					Messages.showError(JRViewerPlus.this, ex.getMessage(), "Eroare");
				}
			}
		};
		btFinalizare.addActionListener(finalization);
		if (op.getOperatiune_id() > 0) {
			enableFinalizedMode();
		}
	}
	
	
	/**
	 * Builds and shows a payment or receipt order for a cash operation. The data goes in as report
	 * parameters and the template is filled from a JREmptyDataSource, so every value comes from
	 * the parameter map.
	 */
	public static void showDispozitiePlata(Operatiune o) {
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// isPlata is true when the operation type equals 'plata', ignoring case.
			hm.put("isPlata",
					o.getTip_operatiune().compareToIgnoreCase("plata") == 0 ? true : false);
			hm.put("data", Common.dateFormat.format(o.getData()));
			hm.put("numar", o.getNumar_document());
			hm.put("functie", o.getFunctie_angajat());
			hm.put("nume", o.getNume_angajat());
			hm.put("suma", o.getValoare().toString());
			hm.put("moneda", o.getMoneda());
			// The amount in words comes from Common.amountToWords with the operation's currency.
			hm.put("sumalitere", Common.amountToWords(o.getValoare().doubleValue(), o.getMoneda()));
			hm.put("descriere", o.getDescriere());
			hm.put("data_1", o.getData());
			hm.put("nume_firma", Common.getDenumireFirma());
			JasperPrint jasperPrint = JasperFillManager.fillReport(
					"./jreports/dispozitie.jasper", hm, new JREmptyDataSource());
			final JDialog viewer = new JDialog(Common.getMainFrame(),
					"Dispozitie plata " + o.getNumar_document(), true);
			String s = Common.sanitizeFileName(o.getNume_operatiune().replace(" ", "_")
					+ "_" + o.getNumar_document());
			final JRViewerPlus jasperViewer = new JRViewerPlus(jasperPrint,
					viewer, s + ".pdf");
			viewer.setSize(700, 800);

			// Width becomes 780 on an 800-pixel screen, 820 on anything wider and 70 percent of
			// the width below that; height is 95 percent. E.g. 1920 by 1080 gives 820 by 1026.
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension viewer_dim = new Dimension(dim.width * 7 / 10,
					dim.height * 9 / 10);
			viewer.getContentPane().add(jasperViewer);
			if (dim.width == 800)
				viewer_dim.width = 780;
			else if (dim.width > 800)
				viewer_dim.width = 820;
			viewer_dim.height = dim.height * 95 / 100;
			viewer.setSize(viewer_dim);
			viewer.setPreferredSize(viewer_dim);
			viewer.pack();
			viewer.setLocationRelativeTo(Common.getMainFrame());
			// The dialog is modal, so showing it later keeps this method from blocking until the
			// dialog closes.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					viewer.setVisible(true);
				}
			});

		} catch (JRException jrex) {
			jrex.printStackTrace();
		}
	}
	
	public boolean isInAlb() {
		return inAlb;
	}

	/**
	 * Turning the flag off only records it; listeners replaced when it was turned on are not put
	 * back.
	 */
	public void setInAlb(boolean inAlb) {
		this.inAlb = inAlb;

		if (!inAlb)
			return;

		// unregistered versions may not print, save or mail blank documents
		if (inAlb) {
			// Applies only while Common.getRemainingDaysNow() is zero or more. On print, finalize
			// and mail the listener at index 0 is removed and one showing an error is added; any
			// other listeners on a button remain.
			if (Common.getRemainingDaysNow() >= 0) {
				if (btnPrintDocument.getActionListeners().length > 0)
					btnPrintDocument.removeActionListener(btnPrintDocument
							.getActionListeners()[0]);
				btnPrintDocument.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Messages.showError(JRViewerPlus.this,
								"Nu puteti tipari documente in alb in versiunile neinregistrate!",
								"Atentie");
					}
				});

				if (btFinalizare.getActionListeners().length > 0)
					btFinalizare.removeActionListener(btFinalizare
							.getActionListeners()[0]);
				btFinalizare.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Messages.showError(JRViewerPlus.this,
								"Nu puteti salva documente in alb in versiunile neinregistrate!",
								"Atentie");
					}
				});

				if (btnOpenByMailProgram.getActionListeners().length > 0)
					btnOpenByMailProgram.removeActionListener(btnOpenByMailProgram
							.getActionListeners()[0]);
				btnOpenByMailProgram.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Messages.showError(
										JRViewerPlus.this,
										"Nu puteti trimite pe email documente in alb in versiunile neinregistrate!",
										"Atentie");
					}
				});
			}
		}
	}
	/**
	 * Shows the page navigation controls (First, Previous, Next, Last, go to page)
	 */
	private void showPageButtons() {
		try {
			btnFirst.setToolTipText("Prima pagina");
			btnLast.setToolTipText("Ultima pagina");
			btnNext.setToolTipText("Urmatoarea pagina");
			btnPrevious.setToolTipText("Pagina anterioara");
			txtGoTo.setToolTipText("Mergi la pagina");
			btnFirst.setVisible(true);
			btnPrevious.setVisible(true);
			txtGoTo.setVisible(true);
			btnNext.setVisible(true);
			btnLast.setVisible(true);
		} catch (Exception ex) {
		}
	}

	/**
	 * Stores the combo index as text under ultim_jarper_registru_casa_folosit through a Config
	 * created with true.
	 */
	private void saveRegistruCasaPrintChoice() {
		Config config = new Config(true);
		config.setValue("ultim_jarper_registru_casa_folosit", String.valueOf(cboModulPrintare.getSelectedIndex()));
	}

	/**
	 * Shows the detailed or compact model from ReportGenerator's map to match the format combo,
	 * choosing detailed when there is no combo.
	 */
	private void switchToDocumentStocPrint(ReportGenerator reportGenerator) {		
		HashMap<String, JasperPrint> mapJasperPrint = reportGenerator.getJasperPrintDocumentStoc();
		JasperPrint jp1 = mapJasperPrint.get("model detaliat");
		JasperPrint jp2 = mapJasperPrint.get("model compact");
						
		JasperPrint jpCrt = jp1;
		if(cboFormatFact != null) {
			if (cboFormatFact.getSelectedIndex() == 0)
				jpCrt = jp1;
			else
				jpCrt = jp2;
		}
		// Nothing changes when the chosen model is already shown or missing from the map.
		if (jpCrt == jp || jpCrt == null) return;
		if(jp2 != null)
			jasperPrints = new JasperPrint[]{jp1, jp2}; //in case is not already a multiple report
		jp = jpCrt;										
		loadReport(jp);			
		refreshPage();
	}
	
	/**
	 * Regenerates the invoice with its current print and layout ids; a second call is made when
	 * the first returns null, and if that also returns null the view is left as it is.
	 */
	private void reloadFacturaPrint(ReportGenerator reportGenerator, Factura factura) {			
		JasperPrint jpCrt = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());
		if(jpCrt == null)
			jpCrt = reportGenerator.generatePrint(factura.getPrint_id(), factura.getLayout_id());		
		if (jpCrt == jp || jpCrt == null) return;
		jp = jpCrt;										
		loadReport(jp);			
		refreshPage();
	}
	
	/**
	 * Same as reloadFacturaPrint but with the aviz's own print and layout ids.
	 */
	private void reloadAvizPrint(ReportGenerator reportGenerator, Aviz aviz) {			
		JasperPrint jpCrt = reportGenerator.generatePrint(aviz.getPrint_id(), aviz.getLayout_id());
		if(jpCrt == null)
			jpCrt = reportGenerator.generatePrint(aviz.getPrint_id(), aviz.getLayout_id());			
		if (jpCrt == jp || jpCrt == null) return;
		jp = jpCrt;									
		loadReport(jp);			
		refreshPage();
	}
	

    /**
     * Tells whether there are any accepting printers
     */
    public static boolean hasAcceptingPrinter() {
        // Returns true at the first print service whose PrinterIsAcceptingJobs attribute equals
        // ACCEPTING_JOBS; services lacking the attribute are skipped, and having no services gives
        // false.
        PrintService[] ss = PrinterJob.lookupPrintServices();
        for(int i = 0; i < ss.length; i++) {
            PrintServiceAttribute a = ss[i].getAttribute(PrinterIsAcceptingJobs.class);
            if(a != null)
                if(a.equals(PrinterIsAcceptingJobs.ACCEPTING_JOBS)) {
                    return true;
                }
        }
        return false;
    }
	
	/**
	 * Print action that runs on a new thread, keeping btnPrint disabled and a wait cursor shown
	 * until it ends.
	 */
	class NewPrintAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
	        Thread thread = new Thread(new Runnable() {
	                public void run() {
	                    try {
	                    	btnPrint.setEnabled(false);
	                        JRViewerPlus.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	                        // Without an accepting printer a JRException is thrown and reported as
	                        // a printing error.
	                        if ( !hasAcceptingPrinter() ){
	                            throw new JRException("No printer available.");
	                        }

	                        // the report shown by the viewer is private in JRViewer
	                        Field jasperPrintField = JRViewer.class.getDeclaredField("jasperPrint");
	                        jasperPrintField.setAccessible(true);
	                        JasperPrint jasperPrint = (JasperPrint) jasperPrintField.get(JRViewerPlus.this);
	                        
	                        // Fit-page and resolution override are on only when their config
	                        // values are exactly 'true'.
	                        boolean fitPage = false;
	                        if ("true".equals(new Config().getValue("jasper_print_fitpage")))
	                        	fitPage = true;
	                        
	                        boolean overridePrintResolution = false;
	                        if ("true".equals(new Config().getValue("override_print_resolution")))
	                        	overridePrintResolution = true;
	                        
	                        Integer[] customPrintResolution = null;
	                        String pRes = new Config().getValue("custom_print_resolution");
	                        if (!pRes.isEmpty()) {
	                        	// custom_print_resolution is width x height, e.g. '600x300' gives
	                        	// {600, 300}; an empty value leaves the resolution null.
	                        	String[] p = pRes.split("x");
	                        	customPrintResolution = new Integer[]{Integer.valueOf(p[0]), Integer.valueOf(p[1])};
	                        }
	                        
	                        // Prints every page, from index 0 to the page count minus 1.
	                        SBJasperPrintManager.print(
	                        		jasperPrint, 
	                        		0,
	                                jasperPrint.getPages().size() - 1,
	                                true,
	                                fitPage,
	                                overridePrintResolution,
	                                customPrintResolution
	                                );

	                    } catch (Exception ex) {
	                        // Any failure, including reflection errors or a malformed resolution
	                        // value, shows the same bundled printing error.
	                        System.out.print(getBundleString("error.printing"));
	                        JOptionPane.showMessageDialog(JRViewerPlus.this, getBundleString("error.printing"));
	                    } finally {
	                        // The cursor and the print button are restored whether printing
	                        // succeeds or fails.
	                        JRViewerPlus.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		                    btnPrint.setEnabled(true);
	                    }
	                }
	            });
	        thread.start();
	    }
	}
}
