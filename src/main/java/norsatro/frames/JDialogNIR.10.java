package norsatro.frames;

import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextFieldFacturaFurnizor;
import norsatro.swingutils.balloons.SBBalloonTip;

/**
 * Dialog for entering a receipt note (NIR), plus its storno variants: a return based on an earlier
 * NIR, or a reversal of initial stock. The form's state is gathered into the nir field by
 * buildNirFromForm.
 */
public class JDialogNIR extends JDialog {
    
    private static final String TITLE = "Introducere Nota de Intrare Receptie";
    
    SBDatePicker datePicker = new SBDatePicker(new Date());
    /**
     * Zero with scale 2, so it prints as 0.00 rather than 0.
     */
    BigDecimal zeroAmount = BigDecimal.valueOf(0,2);
    
    JPanelNoResults noResultsPanel = new JPanelNoResults();
    
    BigDecimal subtotal;
    BigDecimal grandTotal;
    protected ArrayList<Articol> articole;
    protected BigDecimal totalVat;
    protected BigDecimal totalGeneral;
    
    private String documentNumber;
    private String columnNames;
    /**
     * Besides marking the tab, this value is used as the decimal precision: every setScale call
     * below uses it, and it is copied from the source transaction's precision during a storno.
     */
    protected int currentTab;
    boolean isRetur;
    /**
     * Holds the id of the transaction being reversed. buildNirFromForm passes it on as the storno
     * id when the first article is a "baza_nir" line.
     */
    int counter;
    /**
     * Becomes true once a draft has been loaded. The storno dialogs then do not open again on top
     * of restored data.
     */
    boolean draft;
    
    protected NIR nir;
    
    boolean initialStockMode;
    int initialStockId;
    Furnizor supplier;
            
    SBBalloonTip balloonTip;
    protected int documentId;
    
    protected JButton addArticleButton;
    protected JButton cancelButton;
    protected JButton addArticolButton;
    protected JComboBox decimalsCombo;
    protected JComboBox serieCombo;
    protected JCheckBox chkDraft;
    protected JRadioButton facturaRadio;
    protected JTextArea adresaArea;
    protected JTextArea comisieArea;
    protected JTextArea mentiuniArea;
    protected JTable articlesTable;
    protected JTextField autoField;
    protected JTextField bancaField;
    protected JTextField cifField;
    protected JTextField codFurnizorField;
    protected SBACPanel descarcatDePanel;
    protected SBACPanel acFurnizor;
    protected JTextField emailField;
    protected SBACPanel facturaSeriePanel;
    protected JTextField denumireFurnizorNouField;
    protected SBACPanel acGestionar;
    protected SBACPanel gestiunePanel;
    protected JTextField ibanField;
    protected SBACPanel judetField;
    protected JTextField localitateField;
    protected JTextField documentSerialNumber;
    protected JTextField persContactField;
    protected JTextField regComField;
    protected JTextField avizNrField;
    protected JTextField taraField;
    protected JTextField telefonField;
    protected JTabbedPane mainTabs;
    
    /**
     * All fields from the form are stored into the <code>nir</code> variable. 
     * 
     * <BR><BR>
     * 
     * Nothing is inserted into the database here; only a new instance of the 
     * Java object which stores data for the Nir Document is created.
     */
    protected void buildNirFromForm() {
        // Stays empty if the date picker throws. valueOf below then rejects it and the transaction
        // date ends up null.
        String dataNIR = "";
        
        // -1 means the document is not linked to a draft. It is replaced by the previous nir's
        // draft id so that rebuilding the object does not lose the link.
        int draftId = -1;
        
        try {
            dataNIR = Common.isoDateFormat.format( datePicker.getDate() );
            
        }   catch( Exception ex ) {
            
            // do nothing
            
        }

        java.sql.Date data = null;
        try {
            // java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d. Any other text, including the
            // empty fallback, leaves data as null.
            data = java.sql.Date.valueOf(dataNIR);
        } catch (IllegalArgumentException e) {
            // data stays null
        }
        
        String denumireFurnizor, numarFactura, gestiunePrimitoare;
        String numar, tipOper;
        int gestiunePredId, gestiunePrimId; 
        int tranzactieStornoId;
        
        // Tab index 1 holds the new-supplier form. Any other tab takes the name from the supplier
        // autocomplete.
        boolean furnizorNou = mainTabs.getSelectedIndex() == 1 ? true : false;
        
        denumireFurnizor = furnizorNou ? denumireFurnizorNouField.getText() : acFurnizor.getText();
        
        gestiunePrimitoare = gestiunePanel.getText();
        
        numarFactura = avizNrField.getText().trim();
        
        String cif = cifField.getText().trim();
        // Spaces and dashes are removed from the CIF, so "RO 123-45" is stored as "RO12345".
        cif = cif.replace(" ", "");
        cif = cif.replace("-", "");

        tipOper = "";
        tranzactieStornoId = -1;

        Angajat ang = new Angajat(0, "", "", "");

        numar = documentSerialNumber.getText();

        Serie serie = (Serie) serieCombo.getSelectedItem();

        // Receiving warehouse is looked up by the text in its panel. The result is dereferenced
        // right away, so an unmatched name must not give null here.
        Gestiune gestiunePrim = Gestiune.findByDenumire(gestiunePrimitoare);
        // Placeholder for the delivering warehouse with id 0. A NIR receives stock and does not
        // move it between warehouses.
        Gestiune gestiunePred = new Gestiune(0, "", "y", -1);

        gestiunePredId = gestiunePred.getId();
        gestiunePrimId = gestiunePrim.getId();

        String telefon = telefonField.getText();

        // regex to allow only digits in phone string
        String phoneRegex = "[^\\d]";
        // Every non-digit is stripped, so "+40 (721) 000-111" becomes "40721000111".
        telefon = telefon.replaceAll(phoneRegex, "");
        Furnizor furnizor = new Furnizor(0, 
                                         denumireFurnizor, 
                                         cif, 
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
                                         telefon, 
                                         "n");

        if (furnizorNou) {
            // For a new supplier, the fiscal details come from the supplier object held in the
            // field, which must be non-null on this path. The form has no inputs for these values.
            furnizor.setPlatitorTVA(supplier.getPlatitorTVA());
            furnizor.setCodPostal(supplier.getCodPostal());
            furnizor.setStareSocietate(supplier.getStareSocietate());
            furnizor.setCifraAfaceriNeta(supplier.getCifraAfaceriNeta());
            furnizor.setNrAngajati(supplier.getNrAngajati());
            furnizor.setTipActivitate(supplier.getTipActivitate());
        }

        // Every article is tied to the chosen receiving warehouse before saving, overwriting
        // whatever it held before.
        for (Articol a : articole) {
            a.setGestiunePrimitoare(gestiunePrim.getDenumire());
        }

        // Only the first article decides the operation type. "baza_nir" lines make the whole
        // document a "Z" storno linked to counter; otherwise it is a normal "I" entry with no
        // storno id.
        if (!articole.isEmpty()) {
            tipOper = articole.get(0).getTip_pozitie().equals("baza_nir") ? "Z" : "I";
            tranzactieStornoId = articole.get(0).getTip_pozitie().equals("baza_nir") ? counter : -1;
        }

        // 'a' marks an accompanying document other than an invoice, and 'f' marks an invoice. The
        // invoice document id is passed to NIR only in the 'f' case.
        char tipNrFact = 'a';

        if (facturaRadio.isSelected()) {
            tipNrFact = 'f';
        }

        Tranzactie tranzactie = new Tranzactie(-1, 
                                               serie.getSerieId(),
                                               numar,
                                               "NIR",
                                               tipOper,
                                               data,
                                               0,
                                               furnizor.getId(),
                                               gestiunePredId, 
                                               gestiunePrimId, "",
                                               numarFactura,
                                               currentTab, 
                                               0, 
                                               tranzactieStornoId,
                                               descarcatDePanel.getText(),
                                               autoField.getText(),
                                               comisieArea.getText(),
                                               mentiuniArea.getText(),
                                               acGestionar.getText(),
                                               serie.getSerie(),
                                               tipNrFact, "v");
        
        if (nir != null) {
            
            // The draft id is read before nir is replaced. Otherwise a re-saved draft would get a
            // new id each time.
            draftId = nir.getDraftId();
            
        }

        // The same list is passed twice, so both article collections inside NIR share one list.
        nir = new NIR(tranzactie,
                articole,
                articole,
                serie.getSerie(),
                numar,
                gestiunePred,
                gestiunePrim,
                ang,
                furnizor,
                3,
                totalGeneral,
                currentTab,
                facturaRadio.isSelected() ? documentId : -1);

        nir.setDraftId(draftId);
        
        nir.setIsRetur(isRetur);

    }
    
    /**
     * The invoice hint balloon is shown only once. The setting is set to false right after the
     * balloon is created.
     */
    private void showInvoiceBalloon(JComponent invoicePanel) {
        
        Config conf = new Config();
        
        if (conf.getSetting("show_ballon_fact_nir").equals("true")) {
        
            balloonTip = SBBalloonTip.create(invoicePanel, "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
                                                                "Bifati <b>optiunea potrivita</b> (Factura sau Alt document) si apoi in campul <b>Serie Numar</b> puteti completa detalii referitoare la <b>documentul insotitor</b>!<br/>" +
                                                                "" +
                                                                "<b>Optional</b>. Bifati <b>Factura</b> si apasati <b>butonul \"Plus\" verde</b> daca doriti <b>sa introduceti acum</b> factura de la furnizor in baza de date.<br/> (este recomandata adaugarea facturii daca doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)" +
                                                            "</div></html>");



            conf.setSetting("show_ballon_fact_nir", "false");
        
        }
                
    }
    
    private void hideBalloon() {
        
        Config conf = new Config();
        
        if (balloonTip != null) {
            
            balloonTip.setVisible(false);
            
        }
        
    }
    
    /**
     * Runs when the document opens. It may first offer to restore the last draft, and then, in
     * storno modes, opens the dialog that chooses what to reverse.
     */
    protected void initNirDocument() {
        
        String tip_document = "";
        String numeDoc = "";

        if (isRetur) {
            tip_document = "NIR storno";
            // 'R' picks the storno title text and 'L' the normal one. Both are used only if a
            // draft is restored.
            numeDoc = DocumentDraft.getEmitMessage('R');
        } else {
            tip_document = "NIR";
            numeDoc = DocumentDraft.getEmitMessage('L');
        }

        // A draft is offered only when drafts are active, none is loaded yet, the latest draft id
        // is positive, and the autocomplete setting is "true".
        if (norsatro.Common.isDraftActiv() && !draft) {
            int idDraft = DocumentDraft.getLastDraftId(tip_document);

            if (idDraft > 0) {

                Config conf = new Config();

                String valueAutoFillDraft = conf.getSetting("show_autocomplet_draft");

                if (valueAutoFillDraft.equals("true")) {
                    JDialogRecupereazaDraft jdrd = new JDialogRecupereazaDraft(null, true);

                    jdrd.setDocument(tip_document);

                    jdrd.setLocationRelativeTo(this);
                    jdrd.setVisible(true);

                    // A reply of 1 accepts the draft. The form is then filled from it, and setting
                    // draft to true makes the storno dialogs below be skipped.
                    if (jdrd.getRaspuns() == 1) {

                        chkDraft.setVisible(true);

                        setTitle(numeDoc);
                        draft = true;

                        DocumentDraft dd = new DocumentDraft();
                        nir = dd.loadNir(idDraft);

                        fillFormFromNir();

                        dd = null;

                    }

                }

            }

        }

        // Deferred to the event queue so the modal storno dialogs open after the dialog itself has
        // finished setting up.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                if (isRetur && !draft) {

                    JDialogCreareBazaNir jdcbn = new JDialogCreareBazaNir(JDialogNIR.this, true);

                    jdcbn.setVisible(true);

                    // Nothing happens if no source transaction was selected. If one was, existing
                    // articles block the return, because storno lines cannot be mixed with normal
                    // ones.
                    if (jdcbn.getTranzactie().size() > 0) {

                        if (articole.size() > 0) {

                            Messages.showWarning(JDialogNIR.this, "Nu puteti avea articole adaugate pentru a crea nir de retur!", "Atentie");
                            
                            jdcbn.setVisible(false);

                            return;

                        }  else {
                        
                            if (!jdcbn.isConfirmed()) {
                            
                                return;
                            }
                        }
                        
                        // Only the first selected transaction is reversed. Its id goes into
                        // counter, which later becomes the storno link.
                        Tranzactie tr = (Tranzactie) jdcbn.getTranzactie().get(0);

                        counter = tr.getId();

                        Furnizor f;
                        try {
                            f = Furnizor.get(tr.getFurnizorId());
                        } catch (SQLException ex) {
                            ex.printStackTrace();
            
                            return;
                        }

                        // Supplier data is copied onto the existing-supplier tab (index 0), so
                        // buildNirFromForm takes the name from acFurnizor.
                        mainTabs.setSelectedIndex(0);
                        acFurnizor.setText(f.getDenumire());
                        cifField.setText(f.getCif());
                        regComField.setText(f.getRegCom());
                        adresaArea.setText(f.getAdresa());
                        localitateField.setText(f.getLocalitate());
                        judetField.setText(f.getJudet());
                        taraField.setText(f.getTara());
                        ibanField.setText(f.getIban());
                        bancaField.setText(f.getBanca());
                        emailField.setText(f.getEmail());
                        persContactField.setText(f.getPers_contact());
                        telefonField.setText(f.getTelefon());

                        // The invoice suggester is limited to this supplier and lists storno
                        // invoices first.
                        facturaSeriePanel.setFurnizorId(tr.getFurnizorId());
                        ((SBAutoSuggesterJTextFieldFacturaFurnizor)facturaSeriePanel.getSbTextField()).setShowStornoFirst(true);

                        NIR receiptNote = null;
                        try {
                            receiptNote = NIR.findBySerieIdNrDoc(tr.getSerieId(), tr.getNrDoc(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            return;
                        }

                        // The warehouse and cancel controls are locked so the reversal stays tied
                        // to the source NIR's warehouse.
                        gestiunePanel.setEnabled(false);
                        cancelButton.setEnabled(false);

                        List<Articol> alist = receiptNote.getArticoleForPrint();

                        for (Articol a : alist) {


                            a.setGestiunePrimitoare(receiptNote.getPrimitor().getDenumire());

                            Gestiune gestiune = Gestiune.findByDenumire(receiptNote.getPrimitor().getDenumire());

                            // Warehouse type 1 keeps a sale price with markup. That price is
                            // reloaded from the warehouse, not taken from the old document.
                            if (gestiune.getTip() == 1 ) {

                                a.setPretCuAdaos(norsatro.Common.getPretArticolInGestiune(a.getId() + "", gestiune.getDenumire()));

                            }

                            // Switching the warehouse runs the focus-lost handler by hand with a
                            // null event, so dependent state updates just as it would after user
                            // input.
                            if ( !gestiunePanel.getText().equals(receiptNote.getPrimitor().getDenumire()) ) {

                                gestiunePanel.setText( receiptNote.getPrimitor().getDenumire() );
                                onGestiuneFocusLost((FocusEvent) null);

                            }

                            BigDecimal cantMaxStornabil;

                            try {
                                int serieId = Serie.findBySerieAndTip(receiptNote.getSerie(), "n").getSerieId();
                                // The amount that can still be reversed is the remaining stock at
                                // this price from this document. If the query fails, the
                                // transaction's leftover quantity is used instead.
                                cantMaxStornabil = StocArticol.sumCantitatePretDoc(tr.getPrimitorGestiuneId(), a.getArticol_id(), tr.getData(), a.getPret(), receiptNote.getNumar(), serieId);

                            } catch (SQLException ex) {
                                ex.printStackTrace();
                                cantMaxStornabil = Tranzactie.getCantitateRamasa(receiptNote.getId(), a.getArticol_id());
                            }

                                // Goods with nothing left to reverse are skipped. Services are
                                // kept even when the amount is zero.
                                if (cantMaxStornabil.compareTo(BigDecimal.ZERO) <= 0 && !a.isServiciu()) { continue; }

                                a.setCantitate(cantMaxStornabil);
                                // Storno quantities are stored as negative. For example, 5 left in
                                // stock becomes a line of -5, so values and VAT come out negative
                                // as well.
                                a.setCantitate(a.getCantitate().negate());

                                a.setCantitateConfDoc(cantMaxStornabil);
                                if ( a.getCantitateConfDoc() != null ) {

                                    a.setCantitateConfDoc(a.getCantitateConfDoc().negate());

                                }

                                // "baza_nir" marks the line as reversing receiptNote.
                                // buildNirFromForm uses it to set type "Z".
                                a.setTip_pozitie("baza_nir");
                                a.setTranzactieId(receiptNote.getId());

                            // The precision of the source transaction is used for all rounding on
                            // this document.
                            decimalsCombo.setSelectedItem( tr.getPrecizie() + "");
                            currentTab = tr.getPrecizie();

                            if (a.getPretCuAdaos() != null) {
                                a.setPretCuAdaos(a.getPretCuAdaos().setScale(currentTab, RoundingMode.HALF_UP));
                            }

                            BigDecimal valoare;
                            BigDecimal valoareTva;

                            if (receiptNote.getPrimitor().getTip() == 1) {
                                int procent = a.getCota_tva();

                                // A type-1 line without a markup price cannot be valued, so it is
                                // dropped from the list.
                                if (a.getPretCuAdaos() == null) {

                                    continue;

                                }

                                valoare = a.getPretCuAdaos().multiply(a.getCantitate(), new MathContext(10, RoundingMode.HALF_UP));
                                valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);

                                // VAT is extracted from a VAT-inclusive price as p*r/(100+r). For
                                // example, 119.00 at 19% gives 19.00 per unit, and multiplied by a
                                // quantity of -2 gives -38.00.
                                valoareTva = a.getPretCuAdaos().multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf((long) procent)), new MathContext(10, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);

                                valoareTva = valoareTva.multiply(a.getCantitate(), MathContext.DECIMAL32);
                                valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);

                                a.setValoareTva(valoareTva);
                                a.setValoare(valoare);

                                // Per-unit VAT is worked out again because valoareTva now holds
                                // the line total.
                                valoareTva = a.getPretCuAdaos().multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf((long) procent)), new MathContext(10, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);

                                BigDecimal pretCuAdaosFaraTVA = BigDecimal.ZERO, procentAdaos = BigDecimal.ZERO;

                                pretCuAdaosFaraTVA = a.getPretCuAdaos().subtract(valoareTva, new MathContext(10, RoundingMode.HALF_UP));

                                pretCuAdaosFaraTVA = pretCuAdaosFaraTVA.setScale(currentTab, RoundingMode.HALF_UP);

                                // Markup % = (net sale price - purchase price)*100/purchase price.
                                // With a net price of 100.00 and a purchase price of 80.00 this
                                // gives 25.00. A zero purchase price gives 0 and avoids dividing
                                // by zero.
                                if (a.getPret_unitar().compareTo(BigDecimal.ZERO) != 0) {
                                    procentAdaos = pretCuAdaosFaraTVA.subtract(a.getPret_unitar(), new MathContext(10, RoundingMode.HALF_UP));
                                    procentAdaos = procentAdaos.multiply(BigDecimal.valueOf(100L));

                                    procentAdaos = procentAdaos.divide(a.getPret_unitar(), new MathContext(10, RoundingMode.HALF_UP));
                                    procentAdaos = procentAdaos.setScale(currentTab, RoundingMode.HALF_UP);
                                } else {

                                    procentAdaos = BigDecimal.ZERO;

                                }

                                a.setAdaosProcent(procentAdaos);

                            } else {

                                // For other warehouse types, VAT is added on top of the net value:
                                // value*r/100. A supplier that does not pay VAT gets zero VAT.
                                valoareTva = BigDecimal.ZERO;

                                if (isPlatitorTVA()) {

                                    int procent = a.getCota_tva();
                                    valoare = a.getCantitate().multiply(a.getPret());
                                    valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);

                                    valoareTva = valoare.multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
                                    valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);

                                } else {

                                    valoare = a.getCantitate().multiply(a.getPret());
                                    valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);

                                }

                                a.setValoareTva(valoareTva);
                                a.setValoare(valoare);

                            }

                            articole.add(a);

                        }

                        // Every line was skipped because nothing is left in stock to reverse. The
                        // user is warned, and the empty table and draft are still refreshed.
                        if (articole.size() == 0) {
                            
                            Messages.showWarning(JDialogNIR.this, "Nu mai exista articole pe stoc pe NIR-ul selectat pentru stornare.", "Atentie");

                        }
                        
                        ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
                        
                        atm.refreshData();
                        setResultsVisible(!articole.isEmpty());
                        updateTotals();

                        // The reversal is saved as a draft right away, so it can be restored if
                        // the dialog is closed.
                        saveDraft();

                    }

                }
                
                // storno of an initial stock NIR
                if (initialStockMode && !draft) {
                    
                    JDialogNirStornoStocInitial jdnssi = new JDialogNirStornoStocInitial(JDialogNIR.this, true, initialStockId);

                    jdnssi.setVisible(true);
                    
                    // In initial-stock storno the lines come only from the selection dialog, so
                    // adding articles and changing the warehouse are disabled.
                    addArticleButton.setEnabled(false);
                    addArticolButton.setEnabled(false);
                    gestiunePanel.setEnabled(false);
                    cancelButton.setEnabled(false);

                    
                    // Existing articles block this mode too. The buttons disabled above stay
                    // disabled after this return.
                    if (articole.size() > 0) {

                            Messages.showWarning(JDialogNIR.this, "Nu puteti avea articole adaugate pentru a crea nir de stoc initial!", "Atentie");
                            
                            jdnssi.setVisible(false);

                            return;
                    }  

                    // articles selected in the initial stock dialog
                    ArrayList<Articol> articoleNir = jdnssi.getListaArticoleSelectate();
                    
                    for (Articol a : articoleNir) {
                        
                        
                        if ( !gestiunePanel.getText().equals(a.getGestiunePrimitoare()) ) {

                                gestiunePanel.setText(a.getGestiunePrimitoare());
                                onGestiuneFocusLost((FocusEvent) null);

                        }
                        
                        // counter ends up holding the transaction id of the last selected article,
                        // and the storno is linked to that one.
                        counter = a.getTranzactieId();
                        
                        int articolId = a.getArticol_id();
                        int gestiuneId = Gestiune.findByDenumire(a.getGestiunePrimitoare()).getId(); 
                    
                        a.setCantitate(a.getCantitate().negate());
                        // The document-confirmed quantity must be non-null here, unlike the return
                        // path above, which checks for null.
                        a.setCantitateConfDoc(a.getCantitateConfDoc().negate());
                        a.setTip_pozitie("baza_nir");
                        
                        
                 
                        if (Gestiune.findByDenumire(a.getGestiunePrimitoare()).getTip() == 1) {
                            
                        
                            try {

                                String query = "select * from (";
                                query += StocArticol.buildStocQuery(" and articol_id = " + articolId + " and primitor_gestiune_id = " + gestiuneId );
                                // Only stock rows with a quantity other than zero are read. Each
                                // row overwrites the VAT rate and markup price, so the last row
                                // wins in the given order.
                                query += ") as sa where sa.cantitate <> 0 ";
                                query += "order by sa.denumire, sa.data_intrarii";

                                ResultSet rs = DBAccess.queryRows(query);

                                while (rs.next()) {

                                    a.setCota_tva(rs.getInt("cota_tva"));

                                    BigDecimal pretCuAdaos = rs.getBigDecimal("pret_cu_adaos");
                                    pretCuAdaos = pretCuAdaos.setScale(currentTab, RoundingMode.HALF_UP);
                                    a.setPretCuAdaos(pretCuAdaos);

                                }

                                int procent = a.getCota_tva();

                                // If the query returned no rows, the markup price may still be
                                // null at this point, since nothing else sets it on this path.
                                BigDecimal valoare = a.getPretCuAdaos().multiply(a.getCantitate(), new MathContext(10, RoundingMode.HALF_UP));
                                valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);

                                BigDecimal valoareTva = a.getPretCuAdaos().multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf((long) procent)), new MathContext(10, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);

                                valoareTva = valoareTva.multiply(a.getCantitate(), MathContext.DECIMAL32);
                                valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);

                                a.setValoareTva(valoareTva);
                                a.setValoare(valoare);

                                valoareTva = a.getPretCuAdaos().multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf((long) procent)), new MathContext(10, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);

                                BigDecimal pretCuAdaosFaraTVA = BigDecimal.ZERO, procentAdaos = BigDecimal.ZERO;

                                pretCuAdaosFaraTVA = a.getPretCuAdaos().subtract(valoareTva, new MathContext(10, RoundingMode.HALF_UP));

                                pretCuAdaosFaraTVA = pretCuAdaosFaraTVA.setScale(currentTab, RoundingMode.HALF_UP);

                                if (a.getPret_unitar().compareTo(BigDecimal.ZERO) != 0) {
                                    procentAdaos = pretCuAdaosFaraTVA.subtract(a.getPret_unitar(), new MathContext(10, RoundingMode.HALF_UP));
                                    procentAdaos = procentAdaos.multiply(BigDecimal.valueOf(100L));

                                    procentAdaos = procentAdaos.divide(a.getPret_unitar(), new MathContext(10, RoundingMode.HALF_UP));
                                    procentAdaos = procentAdaos.setScale(currentTab, RoundingMode.HALF_UP);
                                } else {

                                    procentAdaos = BigDecimal.ZERO;

                                }

                                a.setAdaosProcent(procentAdaos);

                            } catch (SQLException ex) {
                                Logger.getLogger(JDialogNIR.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            
                        } else {
                            
                            BigDecimal valoare;
                            BigDecimal valoareTva;
                            valoareTva = BigDecimal.ZERO;

                            if (isPlatitorTVA()) {

                                int procent = a.getCota_tva();
                                valoare = a.getCantitate().multiply(a.getPret());
                                valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);

                                valoareTva = valoare.multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(currentTab, RoundingMode.HALF_UP);

                            } else {

                                valoare = a.getCantitate().multiply(a.getPret());
                                valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);

                            }

                            a.setValoareTva(valoareTva);
                            a.setValoare(valoare);
                            
                        }
                  
                        articole.add(a);
                        
                    }

                    
                    ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
                     
                    atm.refreshData();
                    setResultsVisible(!articole.isEmpty());
                    
                    updateTotals();
                    
                    saveDraft();
                    
                } 
                
            }

        });
        
    }
    
}
