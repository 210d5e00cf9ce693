package norsatro.frames;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkListener;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.DocumentAchizitieDetaliu;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.OperatiuneException;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Dialog for entering a supplier invoice (factura furnizor) and, optionally, its payment.
 */
public class JDialogFacturaAchizitie extends JDialog implements HyperlinkListener {

    static final String tooltipSerieNumar = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Completati Seria si Numarul documentului <br/> Aceasta pot fi modificate si dupa salvarea documentului.</div>";
    static final String TIP_CURS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Cursul Valutei selectate. Acesta este preluat automat de pe Internet la pornirea programului si poate fi modificat manual.  </div>";
    static final String tooltipMoneda = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegeti moneda in care a fost emis-o documentul.<br/> Pentru a adauga alte monede in lista accesati 'Configurare -> Configurari Program -> Monede'.<br/> Pentru valute totalurile vor fi afisate atat in moneda aleasa cat si in RON. <br/> </div>";
    static final String tooltipInfoSuplimentare = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Informatii suplimentare referitoare la factura.</div>";
    static final String tooltipNrRegCom = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului </div>";
    static final String TIP_COD_FURNIZOR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional</b> : Codul atribuit de Dvs Furnizorului (daca identificati furnizorii dupa un anumit cod). Acesta Nu va fi afisat pe niciun document. </div>";
    static final String TIP_PERS_CONTACT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Persoana de contact de la furnizorul acestui document. Aceasta informatie este afisata la vizualizarea documentului.</div>";


    SBDatePicker dataDocumentPicker = new SBDatePicker(new Date());
    SBDatePicker dataIncasarePicker = new SBDatePicker(new Date());
    SBDatePicker dataScadentaPicker = null;
    BigDecimal emptyAmount = BigDecimal.valueOf(0, 2);

    protected int numarZecimale = 2;
    private boolean areTaxareInversa = false;
    private boolean areSDD = false;

    private boolean closing = false;
    public int closeOption = -1;
    public boolean confirmed = false;

    DocumentAchizitie documentAchizitie = null; // only used in edit mode
    char tipDocument = 'n'; // the type of the document under editing
    ArrayList<IncasarePlata> listaPlati;

    DocumentAchizitie documentRezultat = null; // retine ref. la documentul salvat

    protected JButton addSupplierButton;
    protected JComboBox comboCotaTva;
    protected JCheckBox checkLegat;
    protected JComboBox comboMoneda;
    protected JComboBox comboZecimale;
    protected JComboBox comboTipIncasare;
    protected JCheckBox checkPlata;
    protected JFormattedTextField campTotalFaraTva;
    protected JFormattedTextField campTotalFaraTvaSDD;
    protected JFormattedTextField campTotalFaraTvaTI;
    protected JFormattedTextField campTotal;
    protected JFormattedTextField campTotalTva;
    protected JFormattedTextField campAltaValoare;
    protected JFormattedTextField campTvaTI;
    protected JLabel etichetaSeriePlata;
    protected JLabel etichetaChitanta;
    protected JLabel etichetaTipPlata;
    protected JLabel etichetaNumarIncasare;
    protected JPanel invoiceDataPanel;
    protected JPanel panelDataIncasare;
    protected JPanel panelContinut;
    protected JTextArea areaAdresa;
    protected JTextArea areaExplicatie;
    protected JTextField campBanca2;
    protected JTextField campCif;
    protected JTextField campCodFurnizor;
    protected JTextField campCurs;
    protected SBACPanel acFurnizor;
    protected JTextField campAdresa;
    protected JTextField campDenumire;
    protected JTextField campBanca;
    protected SBACPanel acJudet;
    protected JTextField campLocalitate;
    protected JTextField bankField;
    protected JTextField campNumarFactura;
    protected JTextField campPersoanaContact;
    protected JTextField addressField;
    protected JTextField campSerieNumar;
    protected JTextField campFax;
    protected JTextField campTelefon;
    protected JTextField campValoarePlata;
    protected JPanel panelDateDocument;
    protected JTabbedPane tabbedPane;


    private void refreshPaymentFields(boolean clicked) {

        if (checkPlata.isSelected()) {

            if (!isChitantaAleasa()) {
                rebuildIncasariPanel();
            }  else {
                campValoarePlata.setEnabled(false);
                dataIncasarePicker.setEnabled(false);
                invoiceDataPanel.setVisible(true);
            }
            campSerieNumar.setVisible(false);
            etichetaNumarIncasare.setVisible(false);
            etichetaChitanta.setVisible(true);

            campValoarePlata.setVisible(true);

            comboTipIncasare.setVisible(true);
            etichetaTipPlata.setVisible(true);
            panelDataIncasare.setVisible(true);
            etichetaSeriePlata.setVisible(true);
            bankField.setVisible(true);
        } else {
            invoiceDataPanel.setVisible(false);
            campSerieNumar.setVisible(false);
            etichetaChitanta.setVisible(false);

            campValoarePlata.setVisible(false);

            comboTipIncasare.setVisible(false);
            etichetaTipPlata.setVisible(false);
            panelDataIncasare.setVisible(false);
            etichetaSeriePlata.setVisible(false);

            etichetaNumarIncasare.setVisible(false);
            bankField.setVisible(false);
        }

    }

    private void onWindowOpened(WindowEvent evt) {

    }


    private void onKeyReleased(KeyEvent evt) {

    }

    /**
     * Validates the form, then either shows the document preview (when triggered by the preview button)
     * or saves the document in the database. On success the dialog is closed.
     *
     * @param evt - the event whose source selects preview or save
     */
    protected void saveDocument(java.awt.event.ActionEvent evt) {
        // documentAchizitie is set only when editing an existing document, so its presence alone
        // selects edit mode; edit mode carries the existing document id and detail id into the
        // saved document.
        boolean editMode = (documentAchizitie != null);
        // Tab index 1 holds the new-supplier form; any other tab means the supplier is picked from
        // the autosuggest list and must already exist.
        boolean furnizorNou = (tabbedPane.getSelectedIndex() == 1);

        String denFurnizor = furnizorNou ? campDenumire.getText() : acFurnizor.getText();
        denFurnizor = denFurnizor.trim();


        // The payment amount is parsed before any validation because validateDocumentHeader
        // compares emptyAmount against the 5000 RON receipt limit. A comma is accepted as decimal
        // separator, so "1234,50" becomes 1234.50. If the field is empty, emptyAmount keeps its
        // previous value, which starts as 0.00.
        if (! campValoarePlata.getText().isEmpty()) {
            try {
                emptyAmount = new BigDecimal(campValoarePlata.getText().replaceAll(",","."));
            } catch (NumberFormatException ex) {
                Messages.showError(this, "Valoarea introdusa pentru plata trebuie sa fie un numar valid mai mare decat 0!", "Eroare");
                campValoarePlata.requestFocus();
                return;
            }catch (Exception e) {

            }
        }

        // Both validators return true when they found a problem and the save must stop, not when
        // the input is valid.
        if (validateDocumentHeader()) {
            return;
        }

       if (validateFurnizor(furnizorNou, denFurnizor)) {
           return;
       }

        String cif = campCif.getText().trim();
        cif = cif.replace(" ", "");
        cif = cif.replace("-", "");

        // A supplier found by name keeps its id so the save updates that row; an unknown name gets
        // id 0. The Furnizor is always rebuilt from the form fields, so edits made on the form
        // replace the stored supplier data.
        Furnizor furnizor = Furnizor.findByDenumire(denFurnizor);
        String telefon = campTelefon.getText();
        // The digits-only phone number computed here is not what gets stored; the Furnizor
        // constructor receives the raw campTelefon text.
        telefon = telefon.replaceAll("[^\\d]","");
        furnizor = new Furnizor(furnizor == null ? 0 : furnizor.getId(), denFurnizor, cif, addressField.getText(), campCodFurnizor.getText(),
                areaAdresa.getText(), campLocalitate.getText(), acJudet.getText(), campFax.getText(), campBanca2.getText(), campBanca.getText(), campAdresa.getText(), campPersoanaContact.getText(), campTelefon.getText(), "n");

        // The decimals combo is only consulted while visible; otherwise numarZecimale keeps its
        // current value (2 by default) and every amount below is rounded with it.
        if (comboZecimale.isVisible()) {
            numarZecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
        }

        String mon = ((Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex())).getSimbol();
        Date dataExpedierii = dataDocumentPicker.getDate();
        Date dataScadenta = dataScadentaPicker.getDate();

        String data_expedierii = dataExpedierii != null ? Common.dateFormat.format(dataExpedierii) : "";
        String data_scadenta = dataScadenta != null ? Common.dateFormat.format(dataScadenta) : "";


        BigDecimal val_totala = BigDecimal.ZERO;
        BigDecimal val_TVA = BigDecimal.ZERO;
        BigDecimal val = BigDecimal.ZERO;

        // verificarea datelor
        try {

            val = new BigDecimal(campTotalFaraTva.getText().replaceAll(",","."));
            val_TVA = new BigDecimal(campTotalTva.getText().replaceAll(",","."));
            val_totala = new BigDecimal(campTotal.getText().replaceAll(",","."));

            // All three totals are rounded HALF_UP to numarZecimale, e.g. with 2 decimals 10.005
            // becomes 10.01. The zero check runs after rounding, so with 2 decimals a total of
            // 0.004 rounds to 0.00 and is rejected.
            val = val.setScale(numarZecimale, RoundingMode.HALF_UP);
            val_TVA = val_TVA.setScale(numarZecimale, RoundingMode.HALF_UP);
            val_totala = val_totala.setScale(numarZecimale, RoundingMode.HALF_UP);

            if (val_totala.compareTo(BigDecimal.ZERO) == 0) {
                // A zero total is sent through the NumberFormatException path so it shows the same
                // warning as non-numeric text.
                throw (new NumberFormatException());
            }

        } catch (java.lang.NumberFormatException e) {
            Messages.showWarning(this, "Valoarea introdusa pentru total trebuie sa fie un numar valid mai mare decat 0!", "Atentie");
            return;
        }

        // Type 's' documents must have a strictly negative total and every other type a strictly
        // positive one; zero was already rejected above.
        if (tipDocument != 's' && val_totala.compareTo(BigDecimal.ZERO) < 0) {
            Messages.showError(this, "Valoare facturii trebuie sa fie pozitiva", "Eroare");
            campTotal.requestFocus();
            return;
        }

        if (tipDocument == 's' && val_totala.compareTo(BigDecimal.ZERO) >= 0) {
            Messages.showError(this, "Valoare facturii trebuie sa fie pozitiva", "Eroare");
            campTotal.requestFocus();
            return;
        }


        String mentiuni = areaExplicatie.getText();
        String numarFactura = campNumarFactura.getText();

        String nume_op = "factura furnizor";
        int pro = 0;
        int tva_id = 0;
        // Without VAT payer status the percentage and VAT id stay 0. A VAT rate whose id is -1
        // stores -1 as the percentage instead of its own value.
        if (isFurnizorPlatitorTVA()) {
            CotaTva cota = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
            pro = cota.getTvaId() == -1 ? -1 : cota.getProcent();
            tva_id = cota.getTvaId();
        }

        // The exchange rate defaults to 1 when the field is empty. A non-numeric rate is not
        // caught here and escapes to the outer catch, which only prints the stack trace, so the
        // save stops without a message.
        BigDecimal curs = BigDecimal.ONE;
        if (! this.campCurs.getText().isEmpty()) {
            curs = new BigDecimal(this.campCurs.getText().replaceAll(",", "."));
        }

        DocumentAchizitie doc = new DocumentAchizitie(numarFactura, val_totala, val, val_TVA, pro, tva_id, mon, furnizor, 'n', data_expedierii,
                data_scadenta, mentiuni, nume_op, "plata", tipDocument, curs, numarZecimale);


        // the following is used for detalii document (taxare inversa, sdd...)
        if (areTaxareInversa || areSDD) {
            // Reverse-charge (TI) and SDD amounts not enabled stay zero, so the detail record
            // always carries all four values.
            BigDecimal totFaraTvaTI=BigDecimal.ZERO, totFaraTvaSDD=BigDecimal.ZERO;
            BigDecimal totTvaTI = BigDecimal.ZERO, totTvaSDD = BigDecimal.ZERO;
            if (areTaxareInversa) {
                try {
                    totFaraTvaTI = (new BigDecimal(campTotalFaraTvaTI.getText().replaceAll(",","."))).setScale(numarZecimale, RoundingMode.HALF_UP);
                    totTvaTI     = (new BigDecimal(campTvaTI         .getText().replaceAll(",","."))).setScale(numarZecimale, RoundingMode.HALF_UP);
                } catch (Exception ex) {
                    Messages.showError(this, "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor cu taxare inversa!", "Eroare");
                    return;
                }
            }
            if (areSDD) {
                try{
                    totFaraTvaSDD= (new BigDecimal(campTotalFaraTvaSDD.getText().replaceAll(",","."))).setScale(numarZecimale, RoundingMode.HALF_UP);
                    totTvaSDD    = (new BigDecimal(campAltaValoare.getText().replaceAll(",","."))).setScale(numarZecimale, RoundingMode.HALF_UP);
                } catch (Exception ex) {
                    Messages.showError(this, "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor marcate ca fiind SDD/SFDD!", "Eroare");
                    return;
                }
            }

            // Each detail amount is also stored converted with the exchange rate and rounded
            // again, e.g. 100.00 at rate 4.9750 gives 497.50.
            BigDecimal vTotFaraTvaTI  = totFaraTvaTI .multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);
            BigDecimal vTotFaraTvaSDD = totFaraTvaSDD.multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);
            BigDecimal vTotTvaTI      = totTvaTI     .multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);
            BigDecimal vTotTvaSDD     = totTvaSDD    .multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);

            DocumentAchizitieDetaliu docDetalii = new DocumentAchizitieDetaliu(-1, totTvaTI, totTvaSDD, totFaraTvaTI, totFaraTvaSDD, vTotTvaTI, vTotTvaSDD, vTotFaraTvaTI, vTotFaraTvaSDD);

            // In edit mode the detail keeps its existing id and link to the document so the save
            // updates it rather than adding a new detail.
            if (editMode) {
                docDetalii.setId(documentAchizitie.getDetaluiId());
                docDetalii.setDocumentAchiziteId(documentAchizitie.getDocumentId());
            }
            doc.setDocDetalii(docDetalii);
        }

        try {

            if (checkPlata.isSelected()) {
                // The series/number field is hidden by refreshPaymentFields whenever payment is
                // on, so this normally passes an empty string.
                String serieNum = (campSerieNumar.isVisible()) ? campSerieNumar.getText() : "";
                String dataPlata = "";
                Date dp = dataIncasarePicker.getDate();
                if (dp != null) {
                    dataPlata = Common.dateFormat.format(dp);
                }

                // The payment is rounded to the document decimals before conversion, so both the
                // amount and its converted value use the same scale as the invoice.
                emptyAmount = emptyAmount.setScale(numarZecimale, RoundingMode.HALF_UP);
                BigDecimal vValoareTotalaPlatita = emptyAmount.multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);

                String tipPlata = comboTipIncasare.getSelectedItem().toString();
                Client client = new Client(furnizor.getDenumire(), furnizor.getAdresa(), furnizor.getLocalitate(), furnizor.getJudet(), furnizor.getCif().toUpperCase().replace(" ", ""), numarZecimale, furnizor.getRegCom());
                String text = "";
                String textTradus = "";

                // The payment is marked as a receipt ('y') only when the payment type text is
                // exactly "Chitanta".
                IncasarePlata plata = new IncasarePlata(-1, dataPlata, "", serieNum, doc.getMoneda(), "RO", tipPlata.equals("Chitanta") ? 'y' : 'n',
                        'n', emptyAmount.doubleValue(), vValoareTotalaPlatita.doubleValue(), doc.getCursSchimb().doubleValue(), Common.getLastConfiguratieId(),
                        Common.getLastFlagId(), 0, client, text, textTradus, 0, tipPlata, bankField.getText(), furnizor.getEmail(), furnizor.getPers_contact(), furnizor.getTelefon(), IncasarePlata.TIP_PLATA);

                // When a storno receipt applies, the receipt already chosen replaces the payment
                // built above; only its notes are overwritten with the bank field text.
                if (isStornoChitanta()) {
                    IncasarePlata incasare = getChitantaAleasa();
                    if (incasare == null) {
                        Messages.showError(this, "Selectati o chitanta pentru plata.", "Eroare");
                        return;
                    }
                    incasare.setObservatii(bankField.getText());
                    plata = incasare;
                }

                doc.addPlata(plata);
            } else if(listaPlati!=null){ // keeps the existing payments
                doc.setPlati(listaPlati);
            }

            if (editMode) {
                doc.setDocumentId(documentAchizitie.getDocumentId());
            }

            doc.setNirIds(getListaIdNIRuri());

            // The preview path opens the report without writing to the database; saving then
            // depends on the report being finalized.
            if (evt.getSource().equals(addSupplierButton)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ReportGenerator report = new ReportGenerator(doc);
                report.setShowNextDocButton(closing);

                // The next-document button is also shown when the linked checkbox is visible and
                // ticked, so the follow-up NIR dialog can be opened from the preview.
                if (this.checkLegat.isVisible() && this.checkLegat.isSelected()) {
                    report.setShowNextDocButton(true);
                }

                report.showFacturaFurnizor(editMode);

                setCursor(null);

                if (report.isFinalized()) {
                    this.documentRezultat = doc;
                    closeOption=doc.getDocumentId();
                    confirmed = true;
                    // The dialog is disposed before any follow-up dialog opens; result fields are
                    // set first so the caller can read them after dispose.
                    this.dispose();
                    // Pressing next document opens a fresh dialog of the same type, and takes
                    // precedence over opening a linked NIR.
                    if (report.isNextDocPressed  ()) {

                        if (this.tipDocument == 's') {
                            new JDialogFacturaAchizitie(this, null, null, 's').setVisible(true);
                        } else {
                            new JDialogFacturaAchizitie(this, null).setVisible(true);
                        }

                    } else if (this.checkLegat.isVisible() && this.checkLegat.isSelected()) {
                        new JDialogNIR(this, doc, this.tipDocument == 's').setVisible(true);
                    }

                }
                return;
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {

                // The document and its payments are saved in one client transaction, so an
                // OperatiuneException or any other failure rolls back everything, including
                // supplier changes.
                DBAccess.beginClientTransaction();

                try {
                    DocumentAchizitie.saveWithPayments(doc);
                } catch (OperatiuneException ex) {
                    // OperatiuneException carries a message meant for the user, so it is shown as
                    // is instead of in the generic error dialog.
                    Messages.showError(this, ex.getMessage(), "Atentie!");
                    DBAccess.rollbackClientTransaction();
                    setCursor(null);
                    return;
                }

                DBAccess.commitClientTransaction();
                Messages.showSuccess(this, "Documentul a fost salvat cu succes in baza de date!\nIl puteti vizualiza ulterior in Raport plati.", "Felicitari");
                documentRezultat = doc;
                closeOption=doc.getDocumentId();
                confirmed = true;
                this.dispose();

                // The linked NIR dialog is opened only after the commit, so it receives a document
                // that is already stored.
                if (this.checkLegat.isVisible() && this.checkLegat.isSelected()) {
                    new JDialogNIR(this, doc, this.tipDocument == 's').setVisible(true);
                }
            } catch (SQLException e) {
                DBAccess.rollbackClientTransaction();
                JDialogError err = new JDialogError(null, e);
                err.setVisible(true);
                e.printStackTrace();
            } catch (Exception e) {
                DBAccess.rollbackClientTransaction();
                JDialogError err = new JDialogError(null, e);
                err.setVisible(true);
                e.printStackTrace();
            }
            setCursor(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Checks the invoice number, the invoice date, the receipt amount and the due date
     *
     * @return false if no errors were found
     */
    private boolean validateDocumentHeader() {
        boolean resultate = false;
        // verificarea datei si a numarului facturii
        String numarFactura = campNumarFactura.getText().trim();

        // An empty invoice number is allowed: answering No goes on and saves without a number.
        if (numarFactura.equals("") || numarFactura.length() == 0) {
            if (Messages.askYesNo(this, "Nu ati introdus nici un numar de document!\nDoriti sa il introduceti acum?", "Atentie") == JOptionPane.YES_OPTION) {
                panelDateDocument.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
                campNumarFactura.requestFocus();
                return true;
            }
        }

        Date data = dataDocumentPicker.getDate();

        if (data == null) {
            Messages.showError(this, "Va rog sa introduceti o data valida!", "Atentie");
            return true;
        }

        // Documents dated outside the installation window are refused outright.
        if (!Common.isDateNearInstall(data)) {
            Messages.showWarning(this, "Pentru a putea introduce documente la mai mult de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
            return true;
        }

        String mon = ((Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex())).getSimbol();
        // The 5000 RON check only warns and applies only to RON cash receipts; the user may still
        // go on.
        if (checkPlata.isSelected() && comboTipIncasare.getSelectedItem().equals("Chitanta") && "RON".equals(mon) && emptyAmount.compareTo(new BigDecimal(5000)) > 0) {
            if (Messages.askYesNo(this, "Valoarea unei chitante nu ar trebui sa depaseasca 5000 RON.\nDoriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION) {
                campValoarePlata.requestFocus();
                return true;
            }
        }

        SimpleDateFormat sdf = Common.dateFormat;

        String data_emiterii = Common.dateFormat.format(data);
        // With no due date there is nothing to compare, so validation passes here.
        if (dataScadentaPicker.getDate()==null) { // prelucram doar daca data scadentei nu este nula.
            return resultate;
        }
        String data_scadentei = sdf.format(this.dataScadentaPicker.getDate());

        try {
            // Both dates are formatted and then parsed back with the same format, so only the
            // parts that the format keeps are compared.
            if (!data_scadentei.equals("") && sdf.parse(data_scadentei).compareTo(sdf.parse(data_emiterii)) < 0) {
                Messages.showError(this, "Data scadentei nu poate fi inaintea datei emiterii!", "Atentie");
                return true;
            }
        } catch (ParseException e) {
            // no date check will be made
            System.err.println("no data_scadentei");
        }
        return resultate;
    }


    /**
     * Validates all supplier relates information
     *
     * @param furnizorNou   - specifies whether we use a new supplier or not
     * @param denFurnizor   - the denumire box value
     * @return false if no errors were found.
     */
    private boolean validateFurnizor(boolean furnizorNou, String denFurnizor) {
        if (denFurnizor.length() == 0) {
            Messages.showError(this, "Va rog sa introduceti denumirea furnizorului!", "Atentie");
            if (furnizorNou) {
                campDenumire.requestFocus();
            } else {
                acFurnizor.requestFocus();
            }
            return true;
        }

        // An existing supplier must match by exact name; the new-supplier tab skips this lookup.
        if (Furnizor.findByDenumire(denFurnizor) == null && !furnizorNou) {
            Messages.showError(this, "Furnizorul nu exista!\nVa rog sa introduceti un furnizor nou din tabul alaturat!", "Atentie");
            return true;
        }

        if (furnizorNou && campDenumire.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti numele furnizorului !",
                    "Eroare date furnizor");
            campDenumire.requestFocus();
            return true;
        }
        // CIF, locality and county are required for new and existing suppliers alike, since their
        // values always come from the form fields.
        if (campCif.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti Codul de Identificare Fiscala (CIF) al furnizorului !",
                    "Eroare date furnizor");
            campCif.requestFocus();
            return true;
        }
        if (campLocalitate.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti localitatea furnizorului !",
                    "Eroare date furnizor");
            campLocalitate.requestFocus();
            return true;
        }
        if (acJudet.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti judetul furnizorului !",
                    "Eroare date furnizor");
            acJudet.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Closes the dialog.
     * @param evt - ignored
     */
    private void closeDialog(java.awt.event.ActionEvent evt) {
        this.dispose();
    }

}
