/*
 * Builds a dialog that prints blank document templates. The user picks a document type, a
 * currency, whether an invoice carries a receipt, and one of three print formats. Pressing Alege
 * builds a placeholder bean with blank strings, zero amounts and id 1, then opens its preview
 * through ReportGenerator. The selected index of the type combo drives two switches:
 * onDocumentTypeChanged shows or hides the currency, receipt and format controls, and
 * onChooseClicked routes to printDocument, printReceipt or one of the stock-document printers. The
 * receipt radio pair and the type handler both rewrite the three layout preview images. The
 * confirmed flag is set whenever Alege is pressed and is read back through isConfirmed.
 */
package norsatro.frames;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Versiuni;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.BonConsum;
import norsatro.db.beans.BonTransfer;
import norsatro.db.beans.Client;
import norsatro.db.beans.Delegat;
import norsatro.db.beans.Factura;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Intocmitor;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Proforma;
import norsatro.db.beans.Tranzactie;
import norsatro.jasper.ReportGenerator;

/**
 * Keeps no document state between clicks except confirmed; each print method builds its beans from
 * scratch, so repeated clicks produce independent previews.
 */
public class JDialogEmitereInAlb extends javax.swing.JDialog {

    /**
     * Starts false and becomes true in onChooseClicked before any printing. It therefore stays
     * true even if the user then cancels the print-type dialog; only setConfirmed clears it.
     */
    boolean confirmed = false;
    /**
     * Fixed HTML that the constructor loads into descriptionPane. It tells users that blank
     * documents need their own series and that the program neither tracks their numbering nor
     * includes them in its reports.
     */
    private final static String DESCRIPTION_HTML = 
            "<div style=\"font-family:Verdana;font-size:10;text-align:justify\">Emiterea " +
            "documentelor in alb este destinata facturarii in afara biroului (pe teren). <br/><br/>" +
            "Este obligatorie <strong>definirea unei serii diferite</strong> fata de cele existente deja in program " +
            "pentru acest tip de documente.<br/><br/> Aceste documente <strong>nu vor aparea in rapoartele programului" +
            " Contabix</strong>, programul nu va tine cont de inserierea si numerotarea " +
            "documentelor in alb, aceasta ramanand responsabilitatea dumneavoastra.  </div>";
    
    
    /** Creates new form JDialogEmitereInAlb */
    public JDialogEmitereInAlb(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first, because every later line touches components it creates.
        initComponents();
        // daRadio starts selected, so this swaps the plain layout images set in initComponents for
        // the receipt variants. Passing null is fine because the method never reads its event.
        updateLayoutIcons(null);
        setLocationRelativeTo(parent);
        
        // The currency combo holds Moneda objects, not strings. onChooseClicked casts the selected
        // item back to Moneda and reads its symbol, so an empty list would make that click fail
        // with a NullPointerException.
        Moneda mon[] = Common.getMonede();
        currencyCombo.setModel(new DefaultComboBoxModel(mon));
        // Works as HTML only because initComponents already set the pane's content type to
        // text/html.
        descriptionPane.setText(DESCRIPTION_HTML);
    }

    /**
     * Lets the opener learn, after the dialog closes, whether Alege was pressed.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
      
    /**
     * Prints a blank receipt in currency mon. It asks for a print type first and stops silently if
     * that dialog closes without finalizing. The chosen format is not used here.
     */
    public void printReceipt(String mon) {
        JDialogTipPrintare tip_printare = new JDialogTipPrintare(this, true);
        tip_printare.setLocationRelativeTo(this);
        // isFinalizare is read right after setVisible, so this relies on the print-type dialog
        // being modal and blocking until it closes.
        tip_printare.setVisible(true);

        if (!tip_printare.isFinalizare()) {
            return;
        }

        // The chosen print type is stored in the receipt bean and reaches ReportGenerator with it.
        int print_id = tip_printare.getTipPrint();


        if (!tip_printare.isFinalizare()) {
            return;
        }
        // A client made only of single blanks, so the printed client fields stay empty.
        Client client = new Client(" ", " ", " ", " ", " ", 2, " ");

        // Amounts are zero and the text fields are tabs or runs of blanks. The currency symbol and
        // the print type are the only user-chosen values, and the TIP_INCASARE constant sets the
        // payment type.
        IncasarePlata chitanta = new IncasarePlata(0, "\t", "                    ",
                "                  ", mon, "RO", 'y', 'n',
                0.0d, 0.0d, 0.0d, Common.getLastConfiguratieId(),
                Common.getLastFlagId(), 0, client, " ", " ", print_id,
                "", "", " ", " ", " ",IncasarePlata.TIP_INCASARE);
        // Id 1 and a cleared dirty flag are set before the bean is handed to ReportGenerator, so
        // the generator receives it fully prepared.
        chitanta.setIncasare_id(1);
        chitanta.setDirty(false);
        
        
        ReportGenerator report = new ReportGenerator(chitanta);
        report.showIncasarePreview();

    }
    /**
     * Builds a blank NIR with one empty article line and previews it through
     * showDocumentStocPreview. It differs from printNirMagazin only in using the seven-argument
     * Articol constructor and in not calling setTip(1) on the two Gestiune beans.
     */
    public void printNirDepozit() {

        Furnizor furnizor = new Furnizor(-1, "", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ");
        
        ArrayList<Articol> articole = new ArrayList<Articol>();
        // The line keeps blank text and zero amounts so the printed row stays empty; the setter
        // below repeats the zero price already passed here.
        Articol art = new Articol(" ", " ", " ", BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 'n');
        art.setCota_tva(1);
        art.setPret_unitar(BigDecimal.ZERO);
        articole.add(art);
        
        Gestiune gestiunePrim = new Gestiune(-1, "", " ", 2);
        Gestiune gestiunePred = new Gestiune(-1, "", " ", 2);
        Angajat angajat = new Angajat(-1, " ", " ", " ");
        Tranzactie tranzactie = new Tranzactie();
        tranzactie.setTipDoc("NIR");
        // The same list instance is passed for both article arguments, so a change made through
        // one is seen through the other.
        NIR nir = new NIR(tranzactie, articole
                , articole, "", "", gestiunePred, gestiunePrim, angajat, furnizor, 3
                , BigDecimal.ZERO, 2,-1);

        nir.setId(1);
        
        // Stock documents all share showDocumentStocPreview; the bean's document type set on the
        // Tranzactie is what distinguishes them.
        ReportGenerator report = new ReportGenerator(nir);
        report.showDocumentStocPreview();
    }
    /**
     * Same blank NIR as printNirDepozit, but with a no-argument Articol and both Gestiune beans
     * switched to type 1.
     */
    public void printNirMagazin() {

        Furnizor furnizor = new Furnizor(-1, "", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ");
        ArrayList<Articol> articole = new ArrayList<Articol>();
        Articol art = new Articol();
        art.setCota_tva(1);
        art.setPret_unitar(BigDecimal.ZERO);
        articole.add(art);
        
        Gestiune gestiunePrim = new Gestiune(-1, "", " ", 2);
        // Both Gestiune beans are set to type 1 here; this is the main difference from
        // printNirDepozit.
        gestiunePrim.setTip(1);
        Gestiune gestiunePred = new Gestiune(-1, "", " ", 2);
        gestiunePred.setTip(1);
        Angajat angajat = new Angajat(-1, " ", " ", " ");
        Tranzactie tranzactie = new Tranzactie();
        tranzactie.setTipDoc("NIR");
        NIR nir = new NIR(tranzactie, articole
                , articole, "", "", gestiunePred, gestiunePrim, angajat, furnizor, 3
                , BigDecimal.ZERO, 2,-1);

        nir.setId(1);
        
        ReportGenerator report = new ReportGenerator(nir);
        report.showDocumentStocPreview();
    }
    /**
     * Builds a blank BC document with one empty article line and previews it with the shared stock
     * preview.
     */
    public void printBonConsum() {

        Furnizor furnizor = new Furnizor(-1, "", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ");
        ArrayList<Articol> articole = new ArrayList<Articol>();
        Articol art = new Articol();
        art.setCota_tva(1);
        art.setPret_unitar(BigDecimal.ZERO);
        articole.add(art);
        
        Gestiune gestiunePrim = new Gestiune(-1, "", " ", 2);
        Gestiune gestiunePred = new Gestiune(-1, "", " ", 2);
        
        Angajat angajat = new Angajat(-1, " ", " ", " ");
        Tranzactie tranzactie = new Tranzactie();
        // Document type BC with operation type O. The trailing 4 passed to BonConsum differs from
        // the 3 used for NIR and BT documents.
        tranzactie.setTipDoc("BC");
        tranzactie.setTipOperatie("O");
        BonConsum bonConsum = new BonConsum(tranzactie, articole
                , articole, "", "", gestiunePred, gestiunePrim, angajat, furnizor, 4);
        bonConsum.setId(1);
        ReportGenerator report = new ReportGenerator(bonConsum);
        report.showDocumentStocPreview();
    }
    /**
     * Builds a blank BT document the same way as printBonConsum, without setting an operation
     * type.
     */
    public void printBonTransfer() {

        Furnizor furnizor = new Furnizor(-1, "", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ");
        ArrayList<Articol> articole = new ArrayList<Articol>();
        Articol art = new Articol();
        art.setCota_tva(1);
        art.setPret_unitar(BigDecimal.ZERO);
        articole.add(art);
        
        Gestiune gestiunePrim = new Gestiune(-1, "", " ", 2);
        Gestiune gestiunePred = new Gestiune(-1, "", " ", 2);
        
        Angajat angajat = new Angajat(-1, " ", " ", " ");
        Tranzactie tranzactie = new Tranzactie();
        tranzactie.setTipDoc("BT");
        BonTransfer bonTransfer = new BonTransfer(tranzactie, articole
                , articole, "", "", gestiunePred, gestiunePrim, angajat, furnizor, 3);
        bonTransfer.setId(1);
        ReportGenerator report = new ReportGenerator(bonTransfer);
        report.showDocumentStocPreview();
    }
    /**
     * Prints a blank invoice, proforma or Aviz. tip_document 'p' selects a proforma and 'z' an
     * Aviz; any other char, such as the 'n' sent for invoices, builds a Factura and is also passed
     * into that bean. layout is the chosen format, 1 to 3.
     */
    public void printDocument(boolean cuChitanta, char tip_document,int layout, String mon) {
        JDialogTipPrintare tip_printare;
        String buttonText = "Spre tiparire";
        // With a receipt, the print-type dialog gets the two true flags. Without one, format 2
        // uses the constructor with the extra trailing flag, and formats 1 and 3 use the plain
        // one. Example: cuChitanta false with layout 2 takes the seven-argument branch.
        if (cuChitanta) {
            tip_printare = new JDialogTipPrintare(this, true, true, true, tip_document, buttonText);
        } else {
            if (layout == 2) {
                tip_printare = new JDialogTipPrintare(this, true, false, false, tip_document, buttonText,true);
            } else {
                tip_printare = new JDialogTipPrintare(this, true, false, false, tip_document, buttonText);
            }
        }

        tip_printare.setLocationRelativeTo(this);
        // When show_print_preview is not "true", the dialog is never shown and getTipPrint returns
        // whatever value the dialog was built with, so printing goes ahead without asking.
        if (new Config().getValue("show_print_preview").equals("true")) {
            tip_printare.setVisible(true);
            if (!tip_printare.isFinalizare()) {
                return;
            }
        }

        int print_id = tip_printare.getTipPrint();
        // Requires a logged-in user; the id is stored in the document bean.
        int user_id = Common.getLoggedUser().getId();

        // The first four entries fill four IBAN slots below, so the array must hold at least four
        // elements or the constructors throw ArrayIndexOutOfBoundsException.
        int[] ibans = Common.getIbans();

        Client client = new Client("", "", "", "", "", "", "", "", "", "",
                "", "", 0, 'i', 'n', 2, "", " ", " ");
        
        client.setReg_com(" ");
        
        // One default Articol gives the template a single empty line.
        ArrayList<Articol> articole = new ArrayList<Articol>();
        Articol art = new Articol();
        articole.add(art);
        Delegat deleg = new Delegat();
        Intocmitor intc = new Intocmitor();

        // The only real value in these blank documents: the current date and time, formatted with
        // the shared ISO formatter and used as the dispatch date.
        String data_expedierii = Common.isoDateTimeFormat.format(new GregorianCalendar().getTime());

        // The proforma path returns early, so it never reaches the Aviz or Factura choice below.
        // It opens its preview with reopenPreview rather than openPreview.
        if (tip_document == 'p') {
            // Format 1 gets the short blank strings for the two fields after the IBANs, and
            // formats 2 and 3 get the longer ones. Example: layout 3 makes layout != 1 true and
            // selects the longer runs.
            Proforma proforma = new Proforma(Common.getLastConfiguratieId(),
                    0, Common.getLastFlagId(), layout, print_id, user_id,
                    ibans[0], ibans[1], ibans[2], ibans[3], (layout != 1) ? "         " : "    ",
                    (layout != 1) ? "         " : "    ", mon , "RO",
                    "", "", 0.0d, 0.0d,
                    0.0d, 0.0d, 0.0d,0.0d,0.0d,
                    0, 'n', 'n', 'i', 'n',"","", client, deleg, intc, articole, data_expedierii, " ", " ");
            proforma.setProforma_id(1);
            proforma.setDirty(false);
            ReportGenerator report = new ReportGenerator(proforma);
            report.reopenPreview();
            return;
        }

        if (tip_document == 'z') {
            Aviz aviz = new Aviz(Common.getLastConfiguratieId(),
                    0, Common.getLastFlagId(), layout, print_id, user_id,
                    ibans[0], ibans[1], ibans[2], ibans[3], (layout != 1) ? "         " : "    ",
                    (layout != 1) ? "         " : "    ", mon, "RO",
                    "", 0.0d, 0.0d,
                    0.0d, 0.0d, 0.0d,0.0d,0.0d,
                    0, 'n', 'n', 'n', 'n', 'i', 'n',"","", client, deleg, intc, articole, data_expedierii, " ", " ");
            // As with the other beans, id 1 and a cleared dirty flag are set before the report
            // generator sees it.
            aviz.setaviz_id(1);
            aviz.setDirty(false);
            ReportGenerator report = new ReportGenerator(aviz);
            report.openPreview();

        } else {

            // The invoice always carries this one blank receipt, whether or not cuChitanta was
            // set; cuChitanta only changed which print-type dialog was built above.
            ArrayList<IncasarePlata> tChitante = new ArrayList<IncasarePlata>();
            IncasarePlata chitanta = new IncasarePlata(0, "\t", "                    ",
                    "                  ", mon, "RO", 'y', 'n',
                    0.0d, 0.0d, 0.0d, Common.getLastConfiguratieId(),
                    Common.getLastFlagId(), 0, client, " ", " ", print_id,
                    "", "", " ", " ", " ", IncasarePlata.TIP_INCASARE);

            chitanta.setIncasare_id(1);
            chitanta.setDirty(false);
            tChitante.add(chitanta);

            // tip_document is passed straight through, so the 'n' from onChooseClicked ends up in
            // the invoice bean. The two nulls, the false flags and the zero BigDecimals fill the
            // trailing options.
            Factura factura = new Factura(Common.getLastConfiguratieId(),
                    0, Common.getLastFlagId(), layout, print_id, user_id,
                    ibans[0], ibans[1], ibans[2], ibans[3], (layout != 1) ? "         " : "    ",
                    (layout != 1) ? "         " : "    ",
                    mon, "RO", "", "", 0.0d, 0.0d, 0.0d, 0.0d, 0.0d,0.0d,
                    0.0d, 0, tip_document, 'n', 'n', 'n','i', 'n', "", "", client, deleg, intc, articole, tChitante, data_expedierii, " ", " ",null,null,
                    false, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, false);
            factura.setFactura_id(1);
            factura.setDirty(false);
            // A single blank is stored as the Aviz reference, so that printed field shows nothing.
            factura.setAviz(" ");
            ReportGenerator report = new ReportGenerator(factura);
            report.showPreview();
        }
    }

    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each ButtonGroup makes its radios mutually exclusive. Once the defaults below are set,
        // exactly one receipt choice and one format are selected at any time.
        chitantaGroup = new javax.swing.ButtonGroup();
        formatGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        tipDocumentLabel = new javax.swing.JLabel();
        documentTypeCombo = new javax.swing.JComboBox<String>();
        monedaLabel = new javax.swing.JLabel();
        currencyCombo = new javax.swing.JComboBox<String>();
        cuChitantaLabel = new javax.swing.JLabel();
        chitantaPanel = new javax.swing.JPanel();
        daRadio = new javax.swing.JRadioButton();
        nuRadio = new javax.swing.JRadioButton();
        formatLabel = new javax.swing.JLabel();
        formatPanel = new javax.swing.JPanel();
        format1Radio = new javax.swing.JRadioButton();
        format2Radio = new javax.swing.JRadioButton();
        format3Radio = new javax.swing.JRadioButton();
        layout1Label = new javax.swing.JLabel();
        layout2Label = new javax.swing.JLabel();
        layout3Label = new javax.swing.JLabel();
        spacerLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        chooseButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        descriptionPane = new javax.swing.JEditorPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Emitere documente in alb");
        // LINE_AXIS box layout with mainPanel as its only child.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // mainPanel rows: description at 0, type at 2, currency at 3, receipt choice at 4, formats
        // at 5, spacer at 6 and buttons at 7.
        mainPanel.setLayout(new java.awt.GridBagLayout());

        tipDocumentLabel.setText("Tip document");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 10, 0, 10);
        mainPanel.add(tipDocumentLabel, gridBagConstraints);

        documentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Factura", "Proforma", "Aviz", "Chitanta", "Nir depozit","NIR magazin","Bon consum","Bon transfer" }));
        documentTypeCombo.setPreferredSize(new java.awt.Dimension(100, 20));
        // The last model assignment wins. Outside stock mode the combo lists Factura, Chitanta,
        // Proforma and Aviz at indexes 0 to 3, the order both switches in onChooseClicked rely on.
        documentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Factura", "Chitanta", "Proforma","Aviz" }));
        // In stock mode the four base entries keep their indexes and stock documents follow. When
        // isBlocked returns true for GESTIUNE_DEPOZIT there are eight entries; otherwise there are
        // six.
        if(Common.isStocMode()){
            if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT))
                documentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Factura", "Chitanta", "Proforma","Aviz","NIR depozit","Nir magazin","Bon Transfer","Bon Consum" }));
            else
                documentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Factura", "Chitanta", "Proforma","Aviz","NIR magazin","Bon Consum"}));
        }
        // ItemListener fires for both the deselected and the selected item on each change, so the
        // handler runs twice. It reads getSelectedIndex each time, so the second run leaves the
        // final state.
        documentTypeCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onDocumentTypeChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        mainPanel.add(documentTypeCombo, gridBagConstraints);

        monedaLabel.setText("Moneda");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 10, 0, 10);
        mainPanel.add(monedaLabel, gridBagConstraints);

        currencyCombo.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        mainPanel.add(currencyCombo, gridBagConstraints);

        cuChitantaLabel.setText("Cu chitanta");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 10, 0, 10);
        mainPanel.add(cuChitantaLabel, gridBagConstraints);

        chitantaPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        chitantaGroup.add(daRadio);
        daRadio.setSelected(true);
        daRadio.setText("Da   ");
        daRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Only daRadio has a listener. Selecting nuRadio deselects daRadio through the group,
        // which also fires this ItemEvent, so both choices refresh the previews.
        daRadio.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                updateLayoutIcons(evt);
            }
        });
        chitantaPanel.add(daRadio);

        chitantaGroup.add(nuRadio);
        nuRadio.setText("Nu");
        nuRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chitantaPanel.add(nuRadio);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        mainPanel.add(chitantaPanel, gridBagConstraints);

        formatLabel.setText("Format");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 10, 0, 10);
        mainPanel.add(formatLabel, gridBagConstraints);

        formatPanel.setLayout(new java.awt.GridBagLayout());

        formatGroup.add(format1Radio);
        // Format 1 is the default; onChooseClicked treats any state where neither 1 nor 2 is
        // selected as format 3.
        format1Radio.setSelected(true);
        format1Radio.setText("Formatul 1");
        format1Radio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        format1Radio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        formatPanel.add(format1Radio, gridBagConstraints);

        formatGroup.add(format2Radio);
        format2Radio.setText("Formatul 2");
        format2Radio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        format2Radio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        formatPanel.add(format2Radio, gridBagConstraints);

        formatGroup.add(format3Radio);
        format3Radio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // setLabel is the deprecated alias of setText and has the same effect.
        format3Radio.setLabel("Formatul 3");
        format3Radio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        formatPanel.add(format3Radio, gridBagConstraints);

        // Preview images load from paths relative to the process working directory; if a file is
        // missing, the label shows no image.
        layout1Label.setBackground(new java.awt.Color(255, 255, 255));
        layout1Label.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        layout1Label.setMinimumSize(new java.awt.Dimension(205, 270));
        layout1Label.setOpaque(true);
        layout1Label.setPreferredSize(new java.awt.Dimension(205, 270));
        layout1Label.setIcon(new ImageIcon("./images/icons/layout1_mic.jpg"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 7, 3);
        formatPanel.add(layout1Label, gridBagConstraints);

        layout2Label.setBackground(new java.awt.Color(255, 255, 255));
        layout2Label.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        layout2Label.setMinimumSize(new java.awt.Dimension(205, 270));
        layout2Label.setOpaque(true);
        layout2Label.setPreferredSize(new java.awt.Dimension(205, 270));
        layout2Label.setIcon(new ImageIcon("./images/icons/layout2_mic.jpg"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 8, 3);
        formatPanel.add(layout2Label, gridBagConstraints);

        layout3Label.setBackground(new java.awt.Color(255, 255, 255));
        layout3Label.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        layout3Label.setMinimumSize(new java.awt.Dimension(205, 270));
        layout3Label.setOpaque(true);
        layout3Label.setPreferredSize(new java.awt.Dimension(205, 270));
        layout3Label.setIcon(new ImageIcon("./images/icons/layout3_mic.jpg"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 8, 3);
        formatPanel.add(layout3Label, gridBagConstraints);

        // The weights let formatPanel take extra space when the dialog grows.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        mainPanel.add(formatPanel, gridBagConstraints);

        // The spacer's weights absorb leftover room in the row above the buttons.
        spacerLabel.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        mainPanel.add(spacerLabel, gridBagConstraints);

        chooseButton.setText("Alege");
        chooseButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
        chooseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onChooseClicked(evt);
            }
        });
        buttonPanel.add(chooseButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExitClicked(evt);
            }
        });
        buttonPanel.add(exitButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        mainPanel.add(buttonPanel, gridBagConstraints);

        // The content type must be set before the constructor calls setText, or the description
        // would show its tags literally.
        descriptionPane.setContentType("text/html");
        descriptionPane.setEditable(false);
        descriptionPane.setMinimumSize(new java.awt.Dimension(350, 150));
        descriptionPane.setOpaque(false);
        descriptionPane.setPreferredSize(new java.awt.Dimension(350, 150));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        mainPanel.add(descriptionPane, gridBagConstraints);

        getContentPane().add(mainPanel);

        // Sizes the window to its preferred sizes; the constructor centers it afterwards, so
        // centering uses the packed size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

/**
 * Shows only the controls that apply to the chosen index. Index 0 shows everything. Index 1 hides
 * format and receipt, since printReceipt takes no format. Indexes 2 and 3 hide only the receipt
 * choice and reset the previews to the plain layouts. Indexes 4 and above hide everything.
 */
private void onDocumentTypeChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_onDocumentTypeChanged
    switch (documentTypeCombo.getSelectedIndex()) {
        case 0:

            cuChitantaLabel.setVisible(true);
            chitantaPanel.setVisible(true);
            // Restores the receipt-aware previews that case 2 or 3 may have replaced, following
            // the current daRadio state.
            updateLayoutIcons(null);
            formatLabel.setVisible(true);
            formatPanel.setVisible(true);
            monedaLabel.setVisible(true);
            currencyCombo.setVisible(true);
            break;

        case 1:
            formatLabel.setVisible(false);
            formatPanel.setVisible(false);
            monedaLabel.setVisible(true);
            currencyCombo.setVisible(true);
            cuChitantaLabel.setVisible(false);
            chitantaPanel.setVisible(false);
            break;
        case 2:
        case 3:
            formatLabel.setVisible(true);
            formatPanel.setVisible(true);
            cuChitantaLabel.setVisible(false);
            chitantaPanel.setVisible(false);
            layout1Label.setIcon(new ImageIcon("./images/icons/layout1_mic.jpg"));
            layout2Label.setIcon(new ImageIcon("./images/icons/layout2_mic.jpg"));
            layout3Label.setIcon(new ImageIcon("./images/icons/layout3_mic.jpg"));
            monedaLabel.setVisible(true);
            currencyCombo.setVisible(true);
            break;
        // Cases 4 to 6 carry on into case 7, which repeats the same hiding before its break.
        case 4:
        case 5:
        case 6:
            monedaLabel.setVisible(false);
            currencyCombo.setVisible(false);
            formatLabel.setVisible(false);
            formatPanel.setVisible(false);
            cuChitantaLabel.setVisible(false);
            chitantaPanel.setVisible(false);
        case 7:
            monedaLabel.setVisible(false);
            currencyCombo.setVisible(false);
            formatLabel.setVisible(false);
            formatPanel.setVisible(false);
            cuChitantaLabel.setVisible(false);
            chitantaPanel.setVisible(false);
            break;
    }
}//GEN-LAST:event_onDocumentTypeChanged

/**
 * Turns the current selections into a print call. The format comes from the radios, the currency
 * symbol from the combo, and the document from the combo index.
 */
private void onChooseClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onChooseClicked
    // Set before dispatching, so it is true even if the print-type dialog is cancelled afterwards.
    confirmed = true;
    int format = 1;
    if (format1Radio.isSelected()) {
        format = 1;
    } else {
        if (format2Radio.isSelected()) {
            format = 2;
        } else {
            format = 3;
        }
    }
    // Read for every type, including stock documents, which hide the currency combo and never use
    // the symbol.
    String mon = ((Moneda)currencyCombo.getSelectedItem()).getSimbol();
    // Uses the same isBlocked test as initComponents, because the meaning of indexes 4 and up
    // depends on which list was built there. Example: index 5 prints a NIR magazin when blocked
    // but a Bon consum otherwise.
    if(Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT)){
        switch (documentTypeCombo.getSelectedIndex()) {
            case 0:
                boolean cuChit = false;
                if (daRadio.isSelected()) {
                    cuChit = true;
                }
                // 'n' sends printDocument down its invoice branch, and the Da radio decides the
                // receipt flag.
                printDocument(cuChit, 'n',format, mon);
                break;
            case 1:
                printReceipt(mon);
                break;
            case 2:
                // Proforma and Aviz never pass a receipt flag, matching the receipt choice being
                // hidden for indexes 2 and 3.
                printDocument(false, 'p',format, mon);
                break;
            case 3:
                printDocument(false, 'z',format, mon);
                break;
            case 4:
                printNirDepozit();
                break;
            case 5:
                printNirMagazin();
                break;
            case 6:
                printBonTransfer();
                break;
            case 7:
                printBonConsum();
                break;
        }
    }else{
        switch (documentTypeCombo.getSelectedIndex()) {
            case 0:
                boolean cuChit = false;
                if (daRadio.isSelected()) {
                    cuChit = true;
                }
                printDocument(cuChit, 'n',format, mon);
                break;
            case 1:
                printReceipt(mon);
                break;
            case 2:
                printDocument(false, 'p',format, mon);
                break;
            case 3:
                printDocument(false, 'z',format, mon);
                break;
            case 4:
                printNirMagazin();
                break;
            case 5:
                printBonConsum();
                break;
            case 6:
                printBonTransfer();  
                break;
        }
    }
}//GEN-LAST:event_onChooseClicked

/**
 * Only closes the window; confirmed keeps whatever value it has.
 */
private void onExitClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onExitClicked
    dispose();
}//GEN-LAST:event_onExitClicked

/**
 * Picks the preview images from the receipt radio: the 1fact1chit images when Da is selected, and
 * the plain layout images otherwise. The event is never read, so callers pass null.
 */
private void updateLayoutIcons(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_updateLayoutIcons
    if (daRadio.isSelected()) {
        layout1Label.setIcon(new ImageIcon("./images/icons/1fact1chit_mic.jpg"));
        layout2Label.setIcon(new ImageIcon("./images/icons/1fact1chit_mic_f2.jpg"));
        layout3Label.setIcon(new ImageIcon("./images/icons/1fact1chit_mic_f3.jpg"));
    } else {
        layout1Label.setIcon(new ImageIcon("./images/icons/layout1_mic.jpg"));
        layout2Label.setIcon(new ImageIcon("./images/icons/layout2_mic.jpg"));
        layout3Label.setIcon(new ImageIcon("./images/icons/layout3_mic.jpg"));
    }
}//GEN-LAST:event_updateLayoutIcons

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone launcher that builds the dialog on the event dispatch thread, as Swing
        // recommends.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // Runs before construction, because the constructor already queries Common for the
                // currency list.
                Common.switchFirma(Common.getCurrentFirma());
                JDialogEmitereInAlb dialog = new JDialogEmitereInAlb(null, true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // DISPOSE_ON_CLOSE would only dispose the dialog, so this listener ends
                        // the JVM when the dialog is closed from the title bar; Iesire only
                        // disposes it.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.ButtonGroup chitantaGroup;
    /**
     * Holds the three format radios; format1Radio is preselected.
     */
    private javax.swing.ButtonGroup formatGroup;
    private javax.swing.JButton chooseButton;
    private javax.swing.JButton exitButton;
    /**
     * Raw type because the constructor replaces its model with Moneda objects.
     */
    private javax.swing.JComboBox currencyCombo;
    /**
     * Its selected index, not its text, drives both onDocumentTypeChanged and onChooseClicked.
     */
    private javax.swing.JComboBox<String> documentTypeCombo;
    private javax.swing.JEditorPane descriptionPane;
    private javax.swing.JLabel cuChitantaLabel;
    private javax.swing.JLabel formatLabel;
    private javax.swing.JLabel layout1Label;
    private javax.swing.JLabel layout2Label;
    private javax.swing.JLabel layout3Label;
    private javax.swing.JLabel monedaLabel;
    private javax.swing.JLabel tipDocumentLabel;
    private javax.swing.JLabel spacerLabel;
    private javax.swing.JPanel chitantaPanel;
    private javax.swing.JPanel formatPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    /**
     * Decides both the receipt flag for invoices and which preview images are shown.
     */
    private javax.swing.JRadioButton daRadio;
    private javax.swing.JRadioButton format1Radio;
    private javax.swing.JRadioButton format2Radio;
    private javax.swing.JRadioButton format3Radio;
    private javax.swing.JRadioButton nuRadio;
    // End of variables declaration//GEN-END:variables
}
