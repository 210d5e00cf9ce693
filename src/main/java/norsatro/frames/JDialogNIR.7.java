package norsatro.frames;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.utils.SBStringUtils;

/**
 * Dialog for entering a goods-received note (NIR) against a supplier, with its lines held in
 * produse and totals at scale currentTab.
 */
public class JDialogNIR extends JDialog {

    private static final String TITLE = "Introducere Nota de Intrare Receptie";
    Icon forwardIcon = new ImageIcon("./images/buttons/inainte.gif");
    SBDatePicker dataDatePicker = new SBDatePicker(new Date());
    /**
     * Zero with scale 2, so it prints as "0.00".
     */
    BigDecimal zero = BigDecimal.valueOf(0, 2);
    protected ArrayList<Articol> produse;
    protected BigDecimal totalFaraTva;
    protected BigDecimal totalTva;
    protected BigDecimal totalGeneral;
    boolean allowProductsWithEmptyCodes;
    boolean editCodesInNIR;
    private String numar;
    private String serie;
    /**
     * Despite its name, this is the number of decimals applied to prices, quantities and totals,
     * as read from decimalsCombo.
     */
    protected int currentTab;
    boolean isRetur;
    int draftNr;
    JPMainPane mainPanel;
    Furnizor production;
    protected NIR draft;
    boolean newProd;
    Furnizor originalProd;
    protected int intrareId;
    boolean showNFile;
    protected javax.swing.JCheckBox bcobCheckBox;
    protected javax.swing.JComboBox decimalsCombo;
    protected javax.swing.JComboBox serieCombo;
    protected javax.swing.JFormattedTextField baseTotalField;
    protected javax.swing.JFormattedTextField fieldTotalValoare;
    protected javax.swing.JFormattedTextField totalVatField;
    protected javax.swing.JPanel documentTabPanel;
    protected javax.swing.JPanel furnizorPanel;
    protected javax.swing.JRadioButton avizRadio;
    protected javax.swing.JRadioButton facturaRadio;
    protected javax.swing.JTextArea adresaArea;
    protected javax.swing.JTextArea comisieArea;
    protected javax.swing.JTextArea mentiuniArea;
    protected javax.swing.JTable articlesTable;
    protected javax.swing.JTextField autoField;
    protected javax.swing.JTextField bancaField;
    protected javax.swing.JTextField cifField;
    protected javax.swing.JTextField codFurnizorField;
    protected SBACPanel delegatField;
    protected SBACPanel denumireFurnizorField;
    protected SBACPanel produsField;
    protected javax.swing.JTextField emailField;
    protected SBACPanel facturaSeriePanel;
    protected javax.swing.JTextField firmaNouField;
    protected SBACPanel gestiunePanel;
    protected SBACPanel gestiunePrimitoarePanel;
    protected javax.swing.JTextField ibanField;
    protected SBACPanel judetField;
    protected javax.swing.JTextField localitateField;
    protected javax.swing.JTextField nrDocField;
    protected javax.swing.JTextField persContactField;
    protected javax.swing.JTextField pretCuAdaosField;
    protected javax.swing.JTextField regComField;
    protected javax.swing.JTextField seriePanel;
    protected javax.swing.JTextField taraField;
    protected javax.swing.JTextField telefonField;
    protected javax.swing.JTabbedPane tabPanel;
    protected javax.swing.JTabbedPane tabbedPane;

    /**
     * Fills the supplier panel from the furnizori row with this id and makes its fields editable.
     * If no row matches, it returns before switching tabs or updating production.
     */
    protected void loadFurnizor(int furnizorId) {
        String query = "SELECT * FROM furnizori WHERE furnizor_id = ? ";
        try {
            Vector<Object> params = new Vector<>();
            params.add(new Integer(furnizorId));
            ResultSet set = DBAccess.queryRowsWithParams(query, params.toArray());
            // An unknown id leaves every field as it was.
            if (set.next() == false) {
                return;
            }
            denumireFurnizorField.setText(set.getString("denumire"));
            cifField.setText(set.getString("cif"));
            regComField.setText(set.getString("reg_com"));
            codFurnizorField.setText(set.getString("cod_furnizor"));
            adresaArea.setText(set.getString("adresa"));
            localitateField.setText(set.getString("localitate"));
            judetField.setText(set.getString("judet"));
            taraField.setText(set.getString("tara"));
            bancaField.setText(set.getString("banca"));
            ibanField.setText(set.getString("IBAN"));
            emailField.setText(set.getString("email"));
            persContactField.setText(set.getString("pers_contact"));
            telefonField.setText(set.getString("telefon"));

            // Se activeaza posibilitatea de editare
            cifField.setEditable(true);
            regComField.setEditable(true);
            codFurnizorField.setEditable(true);
            localitateField.setEditable(true);
            judetField.setEnabled(true);
            adresaArea.setEditable(true);
            taraField.setEditable(true);
            ibanField.setEditable(true);
            emailField.setEditable(true);
            bancaField.setEditable(true);
            persContactField.setEditable(true);
            telefonField.setEditable(true);

            produsField.requestFocus();
            // Syncs the decimals combo with currentTab. The combo items are compared by their
            // string form.
            decimalsCombo.setSelectedItem(new Integer(currentTab).toString());
            set.close();
            // For an existing supplier, reuses the vehicle and delegate from its most recent
            // transaction. The rowid DESC LIMIT 1 order picks the latest row, so the loop runs at
            // most once.
            if (!newProd) {
                query = "SELECT auto,delegat FROM tranzactii WHERE furnizor_id=? ORDER BY rowid DESC LIMIT 1";
                set = DBAccess.queryRowsWithParams(query, new Object[]{furnizorId});
                while (set.next()) {
                    autoField.setText(set.getString("auto"));
                    delegatField.setText(set.getString("delegat"));
                }
                set.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        tabPanel.setSelectedComponent(documentTabPanel);
        // Snapshot of the supplier as currently shown, taken after the fields are filled.
        production = readFurnizorFromPanel(furnizorPanel);
    }

    /**
     * Rescales every money and quantity field of each line, and the three totals, to the newly
     * chosen number of decimals, using HALF_UP. For example, a price of 12.345 becomes 12.35 at 2
     * decimals and 12.3 at 1.
     */
    private void onDecimalsChanged(java.awt.event.ItemEvent evt) {
        // A combo fires DESELECTED for the old item as well; only the SELECTED event is handled,
        // so the rescale runs once per change.
        if (evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        if (decimalsCombo.isVisible()) {
            currentTab = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
        }

        for (Articol p : produse) {
            if (p.getPret() != null) {
                p.setPret(p.getPret().setScale(currentTab, RoundingMode.HALF_UP));
            }
            if (p.getCantitate() != null) {
                p.setCantitate(p.getCantitate().setScale(currentTab, RoundingMode.HALF_UP));
            }
            if (p.getValoare() != null) {
                p.setValoare(p.getValoare().setScale(currentTab, RoundingMode.HALF_UP));
            }
            if (p.getValoareTva() != null) {
                p.setValoareTva(p.getValoareTva().setScale(currentTab, RoundingMode.HALF_UP));
            }
            if (p.getPret_unitar() != null) {
                p.setPret_unitar(p.getPret_unitar().setScale(currentTab, RoundingMode.HALF_UP));
            }
            if (p.getCantitateConfDoc() != null) {
                p.setCantitateConfDoc(p.getCantitateConfDoc().setScale(currentTab, RoundingMode.HALF_UP));
            }
            if (p.getAdaosProcent() != null) {
                p.setAdaosProcent(p.getAdaosProcent().setScale(currentTab, RoundingMode.HALF_UP));
            }
            if (p.getPretCuAdaos() != null) {
                p.setPretCuAdaos(p.getPretCuAdaos().setScale(currentTab, RoundingMode.HALF_UP));
            }
            // Called for its side effect on the line, so the net price follows the rescaled fields
            // before the table refreshes.
            p.getPretFaraTVA();
        }
        ArticoleTableModel model = (ArticoleTableModel) articlesTable.getModel();
        model.refreshData();

        totalGeneral = totalGeneral.setScale(currentTab, RoundingMode.HALF_UP);
        totalFaraTva = totalFaraTva.setScale(currentTab, RoundingMode.HALF_UP);
        totalTva = totalTva.setScale(currentTab, RoundingMode.HALF_UP);

        fieldTotalValoare.setText(totalGeneral.toString());
        // The net and VAT totals are shown only for a VAT payer; otherwise only the grand total is
        // updated.
        if (isPlatitorTVA()) {
            baseTotalField.setText(totalFaraTva.toString());
            totalVatField.setText(totalTva.toString());
        }
    }

    private void onWindowAction(java.awt.event.WindowEvent evt) {
    }

    /**
     * Opens the picker of existing NIRs for the chosen supplier and then rebuilds totals and the
     * table from whatever it added to produse. It needs an empty line list and a supplier name and
     * CIF.
     */
    private void loadExistingNIR(java.awt.event.ActionEvent evt) {
        if (produse.size() > 0) {
            Messages.showError(this, "Nu trebuie sa aveti produse selectate!", "Eroare");
            return;
        }
        if (denumireFurnizorField.getText().length() == 0) {
            Messages.showError(this, "Alegeti intai furnizorul!", "Atentie");
            denumireFurnizorField.requestFocusInWindow();
            return;
        }
        if (cifField.getText().length() == 0) {
            Messages.showError(this, "Introduceti CIF-ul furnizorului!", "Atentie");
            return;
        }
        if (decimalsCombo.isVisible()) {
            currentTab = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
        }
        // The picker is modal, so the totals and refresh below run only after it closes.
        JDialogAlegeNIR alegeNIR = new JDialogAlegeNIR(this, true, denumireFurnizorField.getText(), cifField.getText(), serie, numar, currentTab, isPlatitorTVA());
        alegeNIR.setLocationRelativeTo(this);
        alegeNIR.setVisible(true);
        updateTotals();
        ArticoleTableModel model = (ArticoleTableModel) articlesTable.getModel();
        model.refreshData();
        setResultsVisible(!produse.isEmpty());
    }

    private void onKeyAction(java.awt.event.KeyEvent evt) {
    }

    /* Validates the form, saves the NIR and shows its preview */
    protected void finalizeNir(java.awt.event.ActionEvent evt) {
        // An unparseable or missing date becomes "", which java.sql.Date.valueOf rejects, so both
        // cases end in the same error message.
        String date;
        try {
            date = Common.isoDateFormat.format(dataDatePicker.getDate());
        } catch (Exception e) {
            date = "";
        }
        java.sql.Date databd = null;
        try {
            databd = java.sql.Date.valueOf(date);
        } catch (IllegalArgumentException e) {
            Messages.showError(this, "Va rog sa introduceti o data valida!", "Atentie");
            return;
        }
        boolean dateNearInstall = Common.isDateNearInstall(databd);
        if (!dateNearInstall) {
            Messages.showWarning(this, "Pentru a putea introduce documente la mai mult de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
            return;
        }

        Furnizor dbProducer = null;

        // Tab 1 holds the data of a new supplier
        boolean furnizorNou = tabPanel.getSelectedIndex() == 1;

        String furnizorName = furnizorNou ? firmaNouField.getText() : denumireFurnizorField.getText();
        furnizorName = furnizorName.trim();

        if (furnizorName.length() == 0) {
            Messages.showError(this, "Va rog sa introduceti denumirea furnizorului!", "Atentie");
            return;
        }

        String cif = cifField.getText().trim();
        if (cif.length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti Codul de Identificare Fiscala (CIF) al furnizorului !", "Eroare date furnizor");
            return;
        }

        // The assignment also keeps dbProducer for a new supplier whose CIF is already stored, so
        // its id is reused below.
        if ((dbProducer = Furnizor.findByCif(cif)) == null && !furnizorNou) {
            Messages.showError(this, "Furnizorul nu exista!\nVa rog sa introduceti un furnizor nou din tabul alaturat!", "Atentie");
            return;
        }
        if (furnizorNou && firmaNouField.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti numele furnizorului !", "Eroare date furnizor");
            return;
        }
        if (localitateField.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti localitatea furnizorului !", "Eroare date furnizor");
            return;
        }
        if (judetField.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti judetul furnizorului !", "Eroare date furnizor");
            return;
        }

        // Spaces and dashes are stripped only after the lookup by CIF. The phone keeps digits
        // only, so "0722-123 456" becomes "0722123456".
        cif = cif.replace(" ", "");
        cif = cif.replace("-", "");
        String telefon = telefonField.getText();
        telefon = telefon.replaceAll("[^\\d]", "");

        // Id 0 marks a supplier not yet stored.
        Furnizor producator = new Furnizor(dbProducer == null
                ? 0
                : dbProducer.getId(), furnizorName, cif, regComField.getText(), codFurnizorField.getText(), adresaArea.getText(), localitateField.getText(), judetField.getText(), taraField.getText(), bancaField.getText(), ibanField.getText(), emailField.getText(), persContactField.getText(), telefon, "n");

        // For a new supplier, the fields that have no input on this form are copied from
        // originalProd, which must be set before this point.
        if (furnizorNou) {
            producator.setPlatitorTVA(originalProd.getPlatitorTVA());
            producator.setCodPostal(originalProd.getCodPostal());
            producator.setStareSocietate(originalProd.getStareSocietate());
            producator.setCifraAfaceriNeta(originalProd.getCifraAfaceriNeta());
            producator.setNrAngajati(originalProd.getNrAngajati());
            producator.setTipActivitate(originalProd.getTipActivitate());
        }
        if (facturaRadio.isSelected() && facturaSeriePanel.getText().trim().isEmpty()) {
            int option = Messages.askYesNo(this, "Nu ati introdus seria si numarul facturii insotitoare!\nDoriti sa continuati?",
                    "Atentie");
            // Any answer other than the first option (0) cancels and returns focus to the missing
            // field.
            if (option != 0) {
                facturaSeriePanel.requestFocus();
                return;
            }
        } else if (avizRadio.isSelected() && seriePanel.getText().trim().isEmpty()) {
            int option = Messages.askYesNo(this, "Nu ati introdus seria si numarul avizului insotitor!\nDoriti sa continuati?",
                    "Atentie");
            if (option != 0) {
                seriePanel.requestFocus();
                return;
            }
        }

        // Non-service lines with an empty code only produce a warning and do not stop saving. The
        // trailing ", ." is folded so the list ends in a single period.
        if (allowProductsWithEmptyCodes || editCodesInNIR) {
            String mes1 = "Urmatorul produs nu are codul setat: ";
            String mes2 = "Urmatoarele produse nu au codurile setate:\n";
            String mes = "";
            int count = 0;
            for (Articol p : produse) {
                if (!p.isServiciu()) {
                    if (p.getCod().equals("")) {
                        mes += p.getDenumire() + ", ";
                        count++;
                    }
                }
            }
            mes += ".";
            mes = mes.replace(", .", ".");
            if (count > 0) {
                Messages.showWarning(this, count == 1
                        ? mes1 + mes
                        : mes2 + mes, "Atentie!");
            }
        }

        Gestiune destinationManagement;
        String facturaNir = "";
        if (avizRadio.isSelected()) {
            facturaNir = seriePanel.getText().trim();
        }

        String destinationManagementName = gestiunePrimitoarePanel.getText();
        if (destinationManagementName.length() == 0) {
            Messages.showError(this, "Va rog sa introduceti denumirea gestiunii!", "Atentie");
            return;
        }

        if ((destinationManagement = Gestiune.findByDenumire(destinationManagementName)) == null) {
            Messages.showError(this, "Gestiunea nu este corecta!\nVa rog sa introduceti o gestiune valida!", "Atentie");
            return;
        }
        // For a shop-type warehouse (tip 1), saving stops silently unless the marked-up price
        // field is showing or the third tab is selected.
        if (destinationManagement.getTip() == 1 && !pretCuAdaosField.isShowing() && tabbedPane.getSelectedIndex() != 2) {
            return;
        }

        if (serieCombo.getSelectedIndex() == -1) {
            Messages.showError(this, "Va rog sa selectati o serie pentru NIR!", "Atentie");
            return;
        }
        Serie s = (Serie) serieCombo.getSelectedItem();

        String nr = nrDocField.getText();
        if (nr.length() == 0) {
            Messages.showError(this, "Numarul NIR-ului nu este introdus!", "Atentie");
            return;
        }

        if (produse.size() == 0) {
            Messages.showError(this, "Va rog sa introduceti cel putin un produs!", "Atentie");
            return;
        }

        if (decimalsCombo.isVisible()) {
            currentTab = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
        }

        // Discount lines count like services here. At least one real product line is required.
        boolean docIsOnlyComposedOfServices = true;
        for (Articol p : produse) {
            if (!p.isServiciu() && !p.isDiscount()) {
                docIsOnlyComposedOfServices = false;
            }
        }
        if (docIsOnlyComposedOfServices) {
            Messages.showError(this, "Nu puteti adauga doar servicii pe un NIR!", "Eroare");
            return;
        }

        // When the NIR is tied to a purchase invoice (intrareId not -1), this NIR's value plus the
        // NIRs already on that invoice (valori[1]) is compared with the invoice total (valori[0]),
        // and the user is only warned.
        if (facturaRadio.isSelected() && intrareId != -1) {
            facturaNir = "";
            BigDecimal[] valori = DocumentAchizitie.getValoari(intrareId);
            BigDecimal valoareTax1 = valori[0];
            BigDecimal valoare = BigDecimal.ZERO;
            BigDecimal totalTvaNir = BigDecimal.ZERO;
            BigDecimal totalAchizitieNirCur = BigDecimal.ZERO;
            for (Articol p : produse) {
                int TVA = p.getCota_tva();
                // Each line value and its VAT are rounded to currentTab decimals before summing.
                // For example, 3 × 10.005 = 30.015 becomes 30.02, and at 19% the VAT of 3.7038
                // becomes 3.70.
                valoare = p.getCantitate().multiply(p.getPretFaraTVA());
                valoare = valoare.setScale(currentTab, RoundingMode.HALF_UP);
                // With an empty CIF, no VAT is added to the line.
                if (!SBStringUtils.isEmpty(cifField.getText())) {
                    totalTvaNir = valoare.multiply(BigDecimal.valueOf(TVA)).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    totalTvaNir = valoare.multiply(BigDecimal.valueOf(TVA)).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                } else {
                    totalTvaNir = BigDecimal.ZERO;
                }
                totalTvaNir = totalTvaNir.setScale(currentTab, RoundingMode.HALF_UP);
                totalAchizitieNirCur = totalAchizitieNirCur.add(valoare.add(totalTvaNir));
            }

            BigDecimal valoareNirCur = totalAchizitieNirCur;
            BigDecimal nirsTotal = valori[1];
            BigDecimal valoareTotNirs = nirsTotal.add(valoareNirCur);
            if (valoareTotNirs.compareTo(valoareTax1) > 0) {
                String mesaj = "Valoarea de achizitie a produselor adaugate pe NIR (" + valoareTotNirs.toString() + " Lei) este cu " +
                        valoareTotNirs.subtract(valoareTax1).toString() + " Lei mai mare decat totalul introdus pe factura de la furnizor (" +
                        valoareTax1.toString() + " Lei)!";
                Messages.showWarning(this, mesaj, "Atentie!");
            }
        }

        if (facturaRadio.isSelected() && intrareId == -1) {
            facturaNir = facturaSeriePanel.getText().trim();
        }

        // 'f' marks a document that comes with an invoice and 'a' one that comes with a delivery
        // note.
        char ceva = 'a';
        if (facturaRadio.isSelected()) {
            ceva = 'f';
        }

        NIR nir = null;

        try {
            DBAccess.beginClientTransaction();

            // Warns when the date is earlier than the latest NIR date, except for the first number
            // of the selected series.
            java.sql.Date maxDate = Tranzactie.getMaxDateForTip("NIR");
            String serie1 = ((Serie) serieCombo.getItemAt(serieCombo.getSelectedIndex())).getSerie();
            Serie selSerie = Serie.findBySerieAndTip(serie1, "n");
            int firstNr = selSerie.getPrimulNumar();
            if (databd.compareTo(maxDate) < 0 && Integer.parseInt(nrDocField.getText()) > firstNr) {
                /* data mai mica decat ultima data inserata in baza de date */
                int option = Messages.askYesNo(this, "Incercati sa emiteti un NIR cu o data anterioara datei cu care a fost emis ultimul NIR.\nDoriti totusi sa continuati?","Atentie");
                if (option != 0) {
                    DBAccess.rollbackClientTransaction();
                    return;
                }
            }

            // Source warehouse placeholder with id 0; an NIR only has a destination.
            Gestiune spaceManagement = new Gestiune(0, "", "y", -1);

            int spaceId = spaceManagement.getId();
            int destinationSpaceId = destinationManagement.getId();

            for (Articol p : produse) {
                p.setGestiunePrimitoare(destinationManagement.getDenumire());
            }

            // Lines of type baza_nir switch the operation to "Z" and link the transaction to
            // draftNr. Only the first line is checked.
            String op = "I";
            if (produse.get(0).getTip_pozitie().equals("baza_nir")) {
                op = "Z";
            }

            int tranzactieReturId = -1;
            if (produse.get(0).getTip_pozitie().equals("baza_nir")) {
                tranzactieReturId = draftNr;
            }

            Tranzactie dbtranzactie = new Tranzactie(-1, s.getSerieId(), nr, "NIR", op, databd, 0, producator.getId(), spaceId, destinationSpaceId, "", facturaNir, currentTab, 0, tranzactieReturId, delegatField.getText(), autoField.getText(), comisieArea.getText(), mentiuniArea.getText(), gestiunePanel.getText(), s.getSerie(), ceva, "v");

            Angajat ang = new Angajat(0, "", "", "");
            if (destinationManagement.getTip() == 1 && Common.getMaxTranzactieId(1, "NIR") == 0) {
                Messages.showSuccess(this, "Pentru NIR-ul de tip magazin aveti atat o varianta detaliata cat si una compacta! \nPuteti schimba intre cele 2 variante la fereastra de vizualizare a NIR-ului in partea de sus.", "NIR magazin");
            }
            nir = new NIR(dbtranzactie, produse, null, s.getSerie(), nr, spaceManagement, destinationManagement, ang, producator, 3, totalGeneral, currentTab, facturaRadio.isSelected()
                    ? intrareId
                    : -1);
            nir.setArticoleForPrint(produse);
            nir.attachTranzactie(dbtranzactie);

            // The NIR is read back by series and number, so what follows works on the stored form.
            // A null result is raised as StocException and handled in the catch below.
            nir = NIR.findBySerieIdNumarSerie(s.getSerieId(), nir.getNumar(), s.getSerie());
            if (nir == null) {
                throw new StocException("Documentul nu a fost introdus!");
            }

            nir.getTotal();

            nir.setArticoleForSave(produse);
            
            // Everything written inside the client transaction is discarded here. The NIR kept in
            // memory goes on as a draft with id -1 into the preview.
            DBAccess.rollbackClientTransaction();

            saveDraft();
            if (draft != null) {
                nir.setDraftId(draft.getDraftId());
            }
            nir.setId(-1);

            nir.setArticoleForPrint(produse);
            nir.setFacturaFurnizorIdN(facturaRadio.isSelected()
                    ? intrareId
                    : -1);
            if (!isRetur && bcobCheckBox.isVisible() && bcobCheckBox.isSelected()) {
                nir.setGenereazaBCOB(true);
            }
            ReportGenerator r = new ReportGenerator(nir);
            r.setShowNextDocButtonFacturaFurnizor(showNFile);
            r.showDocumentStocPreview();
            // Only a finalized preview closes this dialog. It can then open a fresh NIR dialog or
            // a purchase-invoice dialog, depending on the button pressed.
            if (r.isFinalized()) {
                dispose();
                if (r.isNextDocPressed()) {
                    new JDialogNIR((Window) getParent(), isRetur, false, false).setVisible(true);
                }
                if (r.isNextDocButtonFacturaFurnizorPressed()) {
                    new JDialogFacturaAchizitie(Common.getMainFrame(), true).setVisible(true);
                }
            }
        } catch (StocException stocEx) {
            DBAccess.rollbackClientTransaction();
            Messages.showError(this, stocEx.getMessage(), "Eroare finalizare");
            stocEx.printStackTrace();
            if (draft != null && nir != null) {
                nir.setDraftId(draft.getDraftId());
            }
            saveDraft();
        } catch (SQLException sqlEx) {
            DBAccess.rollbackClientTransaction();
            sqlEx.printStackTrace();
            new JDialogError(this, sqlEx).setVisible(true);
            if (draft != null && nir != null) {
                nir.setDraftId(draft.getDraftId());
            }
            saveDraft();
        }
    }
}
