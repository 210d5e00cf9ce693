package norsatro.frames;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.TranzactieDetaliu;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.balloons.SBBalloonTip;
import norsatro.utils.SBStringUtils;

public class JDialogNIR extends JDialog {

    private static final String TITLE = "Introducere Nota de Intrare Receptie";
    Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");

    SBDatePicker datePicker = new SBDatePicker(new Date());

    BigDecimal zeroValue = BigDecimal.valueOf(0, 2);
    BigDecimal currentValue;
    boolean modified;
    boolean useSalePrice;
    protected ArrayList<Articol> articole;
    protected BigDecimal totalFaraTva;
    protected BigDecimal totalTva;
    protected BigDecimal total;
    Gestiune gestiune;
    boolean allowCodEdit;
    boolean codBareMode;
    private String codLimba;
    private String codMoneda;
    protected int decimals;
    boolean storno;
    int selectedRow;
    JPMainPane helpPane;
    boolean missingCode;
    Articol articolExistent;
    Articol articolNou;


    Furnizor furnizor;

    boolean keepFurnizorFields;

    private SBBalloonTip balloonTip;
    
    protected int facturaId;

    static final String HELP_TOTAL_FARA_TVA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate)."
            + "</div>";
    static final String HELP_TVA_TOTAL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total  (TVA unitar * cantitate)."
            + "</div>";
    static final String HELP_TOTAL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total). "
            + "Aceste valori totale sunt calculate in functie de pretul de vanzare introdus pentru produsele receptionate."
            + " Valoarea serviciilor nu este luata in considerare in calculul valorii totale a NIR-ului.</div>";
    static final String HELP_VALOARE_FARA_TVA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate)."
            + "</div>";
    static final String HELP_DEFAULT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp."
            + "</div>";
    static final String HELP_CIORNA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Datele introduse pe document pot fi salvate temporar pe o ciorna fara a fi nevoie sa finalizati documentul. <br/> "
            + "Puteti reveni ulterior la datele salvate accesand Rapoarte -> Alte rapoarte -> Ciorne. "
            + "</div>";
    static final String HELP_PRET_ACHIZITIE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este cu TVA!"
            + "</div>";
    static final String HELP_TOTAL_SIMPLU = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul."
            + "</div>";

    protected JComboBox cotaTvaCombo;
    protected JCheckBox bonConsumCheck;

    protected JComboBox decimalsCombo;

    protected JCheckBox keepOpenCheck;

    protected JPanel furnizorPanel;

    protected JPanel produsExistentPanel;
    protected JPanel produsNouPanel;

    protected JPanel furnizorNouPanel;


    protected JTable articoleTable;

    protected JTextField totalFaraTvaField;

    protected JTextField totalTvaField;

    protected JTextField cuiField;

    protected JTextField cotaTvaField;

    protected JTextField pretUnitarField;

    protected JTextField cantitateField;

    protected JTextField codField;

    protected SBACPanel furnizorCodAC;

    protected SBACPanel furnizorAC;

    protected SBACPanel articolAC;

    protected SBACPanel articolNouAC;

    protected SBACPanel facturaAC;

    protected JTextField furnizorNouField;

    protected SBACPanel gestiuneAC;

    protected JTextField pretAchizitieField;

    protected JTextField pretVanzareField;

    protected JTextField documentField;

    protected JTextField tvaField;

    protected JTextField umField;

    protected JTabbedPane furnizorTabs;

    protected JTabbedPane produsTabs;


    private void showCiornaHelp(MouseEvent evt) {
        helpPane.setText(HELP_CIORNA);
    }

    private void saveKeepOpenSetting(ActionEvent evt) {
       Common.enabled = keepOpenCheck.isSelected();
    }

    private void showNewProductHelp(FocusEvent evt) {
        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Noului produs. "
                + "La finalizarea NIR-ului, noul produs va fi introdus in nomenclatorul de produse! <br/> "
                + " </div>");
    }

    private void showServicesHelp(FocusEvent evt) {
        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pe NIR pot fi adaugate diverse servicii(de exemplu costuri de transport, ambalare etc). "
                + "Aceste servicii nu sunt considerate intrari in stoc. Ele pot avea doar un pret de achizitie conform facturii furnizorului. "
                + "In coloanele destinate stabilirii pretului de vanzare programul afiseaza automat 0." + "</div>");
    }

    private void loadTransactionDetails(FocusEvent evt) {
        helpPane.setText(HELP_DEFAULT);
        TranzactieDetaliu td = null;

        try {
            // The first transaction line whose product name matches the typed name pre-fills unit,
            // purchase price and VAT rate.
            td = TranzactieDetaliu.find("select * from tranzactii_detalii where articol_denumire like ?",
                    new Object[]{articolNouAC.getText()});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // When no earlier transaction matches, the fields are left as typed and focus does not
        // move.
        if (td != null) {
            umField.setText(td.getArticolUm());
            pretAchizitieField.setText(td.getPret().toPlainString());
            if (Common.isPlatitorTva()) {
                int tvaId = td.getTvaId();

                // The rate is picked by tvaId; if no combo entry matches, the current selection
                // stays.
                for (int i = 0; i < cotaTvaCombo.getItemCount(); i++) {
                    if (((CotaTva) cotaTvaCombo.getItemAt(i)).getTvaId() == tvaId) {
                        cotaTvaCombo.setSelectedItem((CotaTva) cotaTvaCombo.getItemAt(i));
                    }
                }
            }
            cantitateField.requestFocusInWindow();

        }
    }

    private void applyDiscount(ActionEvent evt) {
         // The explanatory message is shown only once, then the setting is flipped to 1 so it is
         // not repeated.
         if(new Config().getValue("mesaj_discount_nir").equals("0")) {
            Messages.showSuccess(this, "Discountul aplicat aici se va aplica preturilor de achizitie. \n"
                    + "Daca doriti ca discountul sa apara ca o pozitie suplimentara in tabel atunci trebuie adaugat ca serviciu.", "Atentie");
            new Config().setValue("mesaj_discount_nir", "1");
        }
        
        // The decimals combo overrides the scale only when visible; an unparsable value falls back
        // to 2.
        if (decimalsCombo.isVisible()) { 
            try {
                decimals = Integer.parseInt(decimalsCombo.getSelectedItem().toString());

            } catch (NumberFormatException ex) {
                decimals = 2;
            }
        }
        
        // With no products in the list there is nothing to discount, so the dialog is not opened.
        if (articole.size() == 0) {
            Messages.showError(this, "Pentru a aplica un discount trebuie sa adaugati intai produse!", "Atentie");
            return;
        }
        // With no VAT rate selected the discount dialog gets a rate of 0.
        int cota = ((CotaTva) cotaTvaCombo.getSelectedItem() != null) ? ((CotaTva) cotaTvaCombo.getSelectedItem()).getProcent() : 0;
        // The discount dialog edits the shared articole list in place, so the table is refreshed
        // and totals recomputed only after it closes.
        JDialogAplicaDiscountNIR jdad = new JDialogAplicaDiscountNIR(this, "RO", "RON", cota, decimals, null, articole, false);
        jdad.setVisible(true);
        ArticoleTableModel atm = (ArticoleTableModel)articoleTable.getModel();
        atm.refreshData();

        updateTotals();


    }

    private void resetHelpText(FocusEvent evt) {
        helpPane.setText(HELP_DEFAULT);
    }

    // Enter in the barcode field: fills the existing product by code, or switches to the new-product tab.
    private void handleBarcodeEnter(KeyEvent evt) {
        
         // Only acts when the existing-product tab is showing and no product name is typed yet, so
         // a barcode scan never overwrites a product chosen by name.
         if (evt.getKeyCode() == KeyEvent.VK_ENTER && codBareMode && produsExistentPanel.isShowing() && articolAC.getText().isEmpty()) {
             Config c = new Config();
             c.setValue("cod_bare_mode_nir", "true");
             
             String cb = codField.getText();
             if (cb.length() == 0) {
                 return;
             }
             int articolId = Articol.findIdByCod(cb);
             
             
             // An unknown code moves the user to the new-product tab, carrying over what was read
             // from the existing-product panel.
             if(articolId < 1) {
                 articolExistent = new Articol();
                 articolNou = readArticolFromPanel(produsExistentPanel);
                produsTabs.setSelectedComponent(produsNouPanel);
                 return;
             }
             
             // Fields are cleared before filling so values from the previous product don't remain
             // when the new one lacks them.
             umField.setText("");
            pretUnitarField.setText("");
            cantitateField.setText("");
            pretAchizitieField.setText("");
            totalFaraTvaField.setText("");
            totalTvaField.setText("");
            if (Common.isPlatitorTva()) {
                tvaField.setText("");
                cotaTvaCombo.setSelectedIndex(0);
            }

            pretVanzareField.setText("");
            if (decimalsCombo.isVisible()) {
                try {
                    decimals = Integer.parseInt(decimalsCombo.getSelectedItem().toString());

                } catch (NumberFormatException ex) {
                    decimals = 2;
                }
            }
             Articol art = Articol.get(articolId);
             articolAC.setText(art.getDenumire());
             umField.setText(art.getUM());
             if (Common.isPlatitorTva()) {
                            int tvaId = art.getTva_id();

                            for (int i = 0; i < cotaTvaCombo.getItemCount(); i++) {
                                if (((CotaTva) cotaTvaCombo.getItemAt(i)).getTvaId() == tvaId) {
                                    cotaTvaCombo.setSelectedItem((CotaTva) cotaTvaCombo.getItemAt(i));
                                    break;
                                }
                            }
                        }
             // A sale price is suggested only for management type 1 and only when the computed
             // price is positive.
             if (gestiune != null) {
            if (gestiune.getTip() == 1) {
                BigDecimal pretVanzare = Common.getPretCuAdaosArticol(String.valueOf(articolId), gestiune.getId());
                if (pretVanzare != null && pretVanzare.compareTo(BigDecimal.ZERO) > 0) {
                    pretVanzareField.setText(pretVanzare.toPlainString());
                }
            }
        }
             // A product found by its code cannot be missing its code.
             missingCode = false;
             cantitateField.requestFocus();
        }
         
          if (evt.getKeyCode() == KeyEvent.VK_ENTER && codBareMode && produsNouPanel.isShowing()) {
             Config c = new Config();
             c.setValue("cod_bare_mode_nir", "true");
             
             String cb = codField.getText();
             if (cb.length() == 0) {
                 return;
             }
             int articolId = Articol.findIdByCod(cb);
             
             
             // A code that already exists switches back to the existing-product tab and re-runs
             // this handler, which now takes the first branch and fills the product fields.
             if(articolId > 0) {
                 articolNou = new Articol();
                 produsTabs.setSelectedComponent(produsExistentPanel);
                 // The recursive call is safe from looping because the existing-product branch
                 // never switches back to the new-product tab when the code is found.
                 handleBarcodeEnter(evt);
                 articolExistent = readArticolFromPanel(produsExistentPanel);
             }
         }
    }

    private void onTaxareInversaSelected(ItemEvent evt) {
        CotaTva cota = (CotaTva)cotaTvaCombo.getSelectedItem();
        // Choosing a reverse-charge rate enables those rates and reloads the combo with the full
        // list of VAT rates.
        if (CotaTva.isReverseChargeRate(cota)) {
            balloonTip = SBBalloonTip.showTip(cotaTvaCombo, "Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");
            new Config().setValue("use_taxare_inversa", "true");
            CotaTva[] cote = Common.getCoteTva();
        cotaTvaCombo.setModel(new DefaultComboBoxModel<CotaTva>(cote));
            // The popup is reopened after the current event finishes so the new model is shown
            // rather than the one being replaced.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    cotaTvaCombo.showPopup();
                }
            });
        }
    }

    private void onInvoiceButton(ActionEvent evt) {
        openInvoiceDialog();
    }

    protected void openInvoiceDialog() {
        Furnizor f;
        // The supplier is read from whichever supplier panel is visible; the name is then taken by
        // tab index, which can differ from the visible panel.
        if(furnizorPanel.isVisible()) {
        f = readFurnizorFromPanel(furnizorPanel);
        }else {
         f = readFurnizorFromPanel(furnizorNouPanel);
        }
        
        f.setDenumire((furnizorTabs.getSelectedIndex() == 0) ? furnizorAC.getText() : furnizorNouField.getText());
        JDialogFacturaAchizitie jdfp = new JDialogFacturaAchizitie(this, null, f, (storno) ? 's' : 'n');
        setTotalFactura(jdfp);
        jdfp.setFromNIR(true);
        jdfp.setVisible(true);
        // Only a confirmed invoice updates the form; its supplier then replaces the supplier
        // fields and the existing-supplier tab is selected.
        if (jdfp.confirmed) {
            facturaAC.setText(jdfp.documentRezultat.getSerieNumar());
            facturaId = jdfp.closeOption;
            articolAC.requestFocus();
            furnizor = jdfp.documentRezultat.getFurnizor();
            furnizorTabs.setSelectedIndex(0);
            setFurnizorMode(0);
            setFurnizorFields(furnizor);
        }

    }

    protected void setTotalFactura(JDialogFacturaAchizitie jdfp) {
        BigDecimal valoare = BigDecimal.ZERO;
        BigDecimal valoareTva = BigDecimal.ZERO;
        BigDecimal tValoare = BigDecimal.ZERO;
        BigDecimal tValoareTva = BigDecimal.ZERO;
        BigDecimal tTotal = BigDecimal.ZERO;

        for (Articol articol : articole) {
            int procent = 0;
            // A missing or unreadable VAT rate leaves procent at 0 instead of aborting the whole
            // total.
            try {
                procent = CotaTva.get(articol.getTva_id()).getProcent();
            } catch (SQLException ex) {

            } catch (Exception ex) {

            }

            // Each line is rounded to the chosen decimals before VAT is derived, so totals are
            // sums of rounded lines; for example 3 x 1.333 at 2 decimals gives 4.00, and 19% VAT
            // gives 0.76.
            valoare = articol.getCantitate().multiply(articol.getPretFaraTVA());
            valoare = valoare.setScale(decimals, RoundingMode.HALF_UP);

            // VAT is counted only when the VAT rate field has text; otherwise every line
            // contributes zero VAT.
            if (!SBStringUtils.isBlank(cotaTvaField.getText())) {
                // The division uses 20 significant digits so the exact amount is kept until the
                // final rounding to decimals.
                valoareTva = valoare.multiply(BigDecimal.valueOf(procent)).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
            } else {
                valoareTva = BigDecimal.ZERO;
            }
            valoareTva = valoareTva.setScale(decimals, RoundingMode.HALF_UP);

            tValoare = tValoare.add(valoare);
            tValoareTva = tValoareTva.add(valoareTva);
            tTotal = tTotal.add(valoare.add(valoareTva));

        }
        // Values are passed as strings in the order total, VAT, value without VAT.
        jdfp.setValori(tTotal.toString(), tValoareTva.toString(), tValoare.toString());
        
    }

    private void onGestiuneFocus(FocusEvent evt) {

      // Temporary focus changes, such as switching windows, are ignored so the supplier is not
      // reloaded every time focus returns.
      if (evt.isTemporary()) {
            return;
        }

        hideBalloon();
        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati "
                + "Gestiunea primitoare. Daca aceasta nu exista in lista, apasati pe butonul cu semnul plus si veti fi dus in nomenclatorul de "
                + "gestiuni unde o puteti adauga. <br/> Dupa adaugarea noii gestiuni "
                + "veti reveni automat in aceasta fereastra. <br/> Atentie: "
                + "Dupa crearea unei noi gestiuni aveti posibilitatea sa "
                + "Importati un Stoc initial dintr-un fisier excel.</div>");
        updateSelectedInvoiceId();

        // A value of -1 means no invoice is selected; otherwise the invoice's supplier is loaded
        // into the supplier fields.
        if (facturaId != -1) {
            int invId = facturaId;
            try {
                int furizorId = DocumentAchizitie.getFurnizorId(invId);
                loadFurnizor(furizorId);
            } catch (Exception e) {
                Messages.showError(JDialogNIR.this, e.getMessage(), "Eroare");
            }
        }
    }

    private void onMouseEntered(MouseEvent evt) {
        
    }

    private void onMouseExited(MouseEvent evt) {
    }

    private void onRefreshClicked(ActionEvent evt) {
        updateInvoiceSource();

    }

    private void onReloadClicked(ActionEvent evt) {
        updateInvoiceSource();
    }

    private void onGestiuneAdded(ActionEvent evt) {
        new JDialogConfigurare(this, 5).setVisible(true);
        // The newly added management is read back through the last insert id, so this relies on
        // the configuration dialog being modal and inserting last.
        int gid = Common.getLastInsertId();
        Gestiune g = null;

        try {
            g = Gestiune.get(gid);
        } catch (SQLException s) {
            s.printStackTrace();
        }
        if (g != null) {
            // Managements of type 3 or 4 are not filled into the field, though focus still returns
            // to it.
            if (!(g.getTip() == 3 || g.getTip() == 4)) {
                gestiuneAC.setText(g.getDenumire());
            }

        }

        gestiuneAC.requestFocus();
    }

    private void showInvoiceHelp(FocusEvent evt) {
       showInvoiceBalloon((JComponent) facturaAC);

        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:3px;\">Alegeti <b>Factura sau Alt document</b>. "
                + "In campul <b>Serie Numar</b> puteti completa detalii referitoare "
                + "la <b>documentul insotitor</b>!" + "<br/>" + "Daca exista deja facturi de la furnizor introduse in baza de date puteti selecta din lista"
                + " factura dorita<br/>"
                + "<b>Optional</b>. Bifati <b>Factura</b> si apasati <b>"
                + "butonul \"Plus\"</b> verde daca doriti <b>sa introduceti "
                + "acum</b> factura de la furnizor in baza de date (este recomandata adaugarea facturii daca "
                + "doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)"
                + "</div>");
    }

    private void showDocumentHelp(FocusEvent evt) {
       showInvoiceBalloon(documentField);

        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:3px;\">Alegeti <b>Factura sau Alt document</b>. "
                + "In campul <b>Serie Numar</b> puteti completa detalii referitoare "
                + "la <b>documentul insotitor</b>!" + "<br/>" + "Daca exista deja facturi de la furnizor introduse in baza de date puteti selecta din lista"
                + " factura dorita<br/>"
                + "<b>Optional</b>. Bifati <b>Factura</b> si apasati <b>"
                + "butonul \"Plus\"</b> verde daca doriti <b>sa introduceti "
                + "acum</b> factura de la furnizor in baza de date (este recomandata adaugarea facturii daca "
                + "doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)"
                + "</div>");
    }

    private void showGestiuneHelp(FocusEvent evt) {
         hideBalloon();
        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati "
                + "Gestiunea primitoare. Daca aceasta nu exista in lista, apasati pe butonul cu semnul plus si veti fi dus in nomenclatorul de "
                + "gestiuni unde o puteti adauga. <br/> Dupa adaugarea noii gestiuni "
                + "veti reveni automat in aceasta fereastra. <br/> Atentie: "
                + "Dupa crearea unei noi gestiuni aveti posibilitatea sa "
                + "Importati un Stoc initial dintr-un fisier excel.</div>");
    }

    private void showBonConsumWarning(ActionEvent evt) {
        // The hint appears only when the box is being unchecked and only once, since the setting
        // is turned off after showing it.
        if(bonConsumCheck.isSelected() == false && new Config().getValue("show_mesaj_bc_pe_nir").equals("true")) {
            Messages.showWarning(this, "<html>Puteti sa transferati ulterior produsele din gestiunea <b>Obiecte inventar</b> in <b>Obiecte inventar in folosinta</b> accesand <br>"
                + "din meniu <b>Intrari->Transfer produse->Proces Verbal Predare Primire</b>.</html>", "Atentie!");
            new Config().setValue("show_mesaj_bc_pe_nir", "false");
        }
        
    }

    private void onCheckStateChanged(ItemEvent evt) {
        // The series is checked only when the box becomes selected, not when it is cleared.
        if(evt.getStateChange() == ItemEvent.SELECTED) {
            ensureBonConsumSeries();
        }
    }

    private void showBonConsumHelp(MouseEvent evt) {
        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Bifati pentru a genera"
                + " automat un Bon Consum si trecerea obiectelor de inventar in "
                + "gestiunea 'Obiecte inventar in folosinta' dupa finalizarea NIR-ului."
                + " Bonul de consum poate fi vizualiat in sectiunea 'Alte rapoarte' din meniu."
                + "</div>");
    }

    private void resetHelpOnMouse(MouseEvent evt) {
        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp."
                + "</div>");
    }

    private void loadArticleById(FocusEvent evt) {
        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp."
                + "</div>");
        String id = articolAC.getIdOfSelectedItem();
       
        // An empty id means no product was picked from the suggestions, so the fields are left
        // untouched.
        if (id.length() != 0) {

            umField.setText("");
            pretUnitarField.setText("");
            cantitateField.setText("");
            codField.setText("");
            pretAchizitieField.setText("");
            totalFaraTvaField.setText("");
            totalTvaField.setText("");
            if (Common.isPlatitorTva()) {
                tvaField.setText("");
                cotaTvaCombo.setSelectedIndex(0);
            }

            pretVanzareField.setText("");
            BigDecimal pret = BigDecimal.ZERO;
            if (decimalsCombo.isVisible()) {
                try {
                    decimals = Integer.parseInt(decimalsCombo.getSelectedItem().toString());

                } catch (NumberFormatException ex) {
                    decimals = 2;
                }
            }

            String query;

            // For languages other than RO only the columns used here are selected; the translation
            // lookup below reads the rows but uses none of them.
            if (!codLimba.equals("RO")) {
                query
                        = "SELECT articole.denumire as denumire,articole.um as um,articole.pret as pret,articole.cod as cod,moneda,tva_id,cu_tva FROM articole "
                        + " WHERE articole.articol_id = ?";
            } else {
                query
                        = "SELECT * FROM articole WHERE articol_id = ?";
            }

            Vector params = new Vector();
            params.add(new Integer(id));


            try {
                ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
                if (rs.next()) {
                   
                    codField.setText(rs.getString("cod"));

                    // A product without a code is flagged so the code field can be given focus and
                    // made editable.
                    if (codField.getText().equals("")) {
                        missingCode = true;
                    } else {
                        missingCode = false;
                    }

                    umField.setText(rs.getString("um"));
                    ((SBAutoSuggesterJTextField) umField).hidePopup();
                    
                    rs.getString("moneda");
                    
                    if (Common.isPlatitorTva()) {
                        int tvaId = rs.getInt("tva_id");

                        for (int i = 0; i < cotaTvaCombo.getItemCount(); i++) {
                            if (((CotaTva) cotaTvaCombo.getItemAt(i)).getTvaId() == tvaId) {
                                cotaTvaCombo.setSelectedItem((CotaTva) cotaTvaCombo.getItemAt(i));
                                break;
                            }
                        }
                    }
                    
                    
                    if (!codLimba.equals("RO")) {
                        query = "SELECT * FROM traduceri_articole WHERE articol_id = ? AND cod_limba = ?";
                        try {
                            ResultSet rs2 = DBAccess.queryRowsWithParams(query, new Object[]{new Integer(id), codLimba});
                            if (rs2.next()) {
                            }
                            rs2.close();

                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }

                   
                        // Focus goes to the code field only when it is empty and editing by hand
                        // or barcode is allowed; otherwise it goes to the quantity.
                        if (allowCodEdit && codField.getText().equals("") && produsExistentPanel.isVisible()) {
                            codField.requestFocus();
                        } else if (codBareMode && codField.getText().equals("") && produsExistentPanel.isVisible()) {
                                codField.requestFocus();
                            } else {
                                cantitateField.requestFocus();
                            }
                        
                    
                }
                
                if (gestiune != null) {
            if (gestiune.getTip() == 1) {
                BigDecimal pretVanzare = Common.getPretCuAdaosArticol(id, gestiune.getId());
                if (pretVanzare != null && pretVanzare.compareTo(BigDecimal.ZERO) > 0) {
                    pretVanzareField.setText(pretVanzare.toPlainString());
                }
            }
        }
                rs.close();

            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // The code stays editable only for products that have none, unless barcode mode is on,
            // which always allows editing.
            if (allowCodEdit && codField.getText().equals("")) {
                codField.setEditable(true);
            } else {
                codField.setEditable(false);
            }
        
             if (codBareMode) {
                codField.setEditable(true);
            
                    Config c = new Config();
                    c.setValue("cod_bare_mode_nir", "false");
                
            }

        }

    }

    private void loadFurnizorById(FocusEvent evt) {

        // Unless keepFurnizorFields is set, fiscal code and supplier code are cleared before the
        // new supplier is loaded.
        if (keepFurnizorFields == false) {
            cuiField.setText("");
            furnizorCodAC.setText("");
        }
        String id = furnizorAC.getIdOfSelectedItem();
        boolean deletePressed = furnizorAC.isDeleteButtonPressed();
        // Nothing is loaded when no supplier is selected or the delete button was pressed.
        if (id.equals("") || deletePressed == true) {
        } else {
            int fId = -1;
            try {
                // A non-numeric id becomes -1, which is still passed on to loadFurnizor and to the
                // invoice suggester.
                fId = Integer.parseInt(id);
            } catch (Exception ex) {
                fId = -1;
            }
            loadFurnizor(fId);
            facturaAC.setFurnizorId(fId);
        }
    }
    
}
