/*
 * A modal Swing dialog that builds negated discount Articol lines for a caller's article list,
 * either for the last article or for every article after the most recent discount line, as a
 * percentage or as a fixed amount. The constructors store the list and settings, choose which
 * inputs are visible and call resolveVatRate, whose shared VAT rate id (or -1) decides whether the
 * all-articles scope may run. applyDiscount first splits on Common.isReverseChargeTvaUsed(): with
 * 'y' it splits VAT out of gross prices, otherwise it discounts net values with zero VAT. Each
 * line is passed through Articol.distributeDiscount and queued with setDisc before the dialog
 * disposes itself; callers then read isFinalized and getDisc.
 */
package norsatro.frames;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.beans.Articol;

/**
 * 
 * Fereastra de dialog pentru aplicarea unui discount.
 */
public class JDialogAplicaDiscount extends javax.swing.JDialog {
    
    /** Discountul introdus */    
    private ArrayList<Articol> discounts = new ArrayList<Articol>();
    /**
     * Language code; any value other than "ro", compared case-insensitively, makes applyDiscount
     * fetch a translated name and unit through Common.translate and append the percent text to the
     * translated name.
     */
    private String limba;
    /**
     * Currency, passed unchanged into every discount Articol this dialog builds.
     */
    private String moneda;
    /**
     * totalVat, totalValue and totalWithVat are scratch totals shared by every branch of
     * applyDiscount. Each branch assigns them before reading them, so no value carries over from
     * one branch or one group to the next.
     */
    private BigDecimal totalVat = BigDecimal.ZERO;
    private BigDecimal totalValue = BigDecimal.ZERO;
    private BigDecimal totalWithVat = BigDecimal.ZERO;
    /**
     * VAT rate id for the all-articles paths. resolveVatRate replaces whatever the constructor
     * stored and sets -1 for mixed rates or when the flag is not 'y'. The 'y' all-articles path
     * refuses to run while it is negative.
     */
    private int cota_tva;
    /**
     * Scale that every computed amount is rounded to with HALF_UP; it is also the scale of the
     * quantity 1 written on each discount line.
     */
    private int precizie;
    /**
     * Document id copied into each discount line. Only the first constructor sets it, so in edit
     * mode it keeps the int default 0.
     */
    private int invoiceId;
    /**
     * The caller's list, used by reference. Its last element is the target of the last-article
     * scope, and the 'y' all-articles path can change Articol objects inside it. An empty list
     * makes the last-article paths throw IndexOutOfBoundsException from get(size - 1).
     */
    private ArrayList<Articol> articole;
    /**
     * Document type. 'b' hides the fixed-value option in initFieldVisibility. The edit
     * constructors never set it, so it keeps the char default there and that check does not hide
     * the option.
     */
    private char tip_document;
    /**
     * Line being edited. It is non-null only after an edit constructor has run, and
     * populateForEditing reads its percent, values and covered articles.
     */
    private Articol articol_modif = null;
    /**
     * Becomes true only on the success paths of applyDiscount and is returned by isFinalized.
     * applyDiscount clears it at the start of each attempt.
     */
    private boolean executa = false;

    /** Creeaza un obiect de tipul JDialogAplicaDiscount. */
    public JDialogAplicaDiscount(java.awt.Dialog parent, boolean modal, String _limba, String _moneda, int _cota_tva, int precizie, int facturaId, ArrayList<Articol> articole, char tip_document) {
        // initComponents must run first, because every later step reads or changes the Swing
        // fields it creates.
        super(parent, modal);
        initComponents();
        limba = _limba;
        moneda = _moneda;
        cota_tva = _cota_tva;
        this.precizie = precizie;
        invoiceId = facturaId;
        this.articole = articole;
        // tip_document must be stored before initFieldVisibility, which reads it. In the same way,
        // articole must be stored before resolveVatRate, which walks it.
        this.tip_document = tip_document;
        initFieldVisibility();
        resolveVatRate();
        // pack sizes the window after the visibility changes, so hidden inputs take no space.
        pack();
    }
    


    /** Creeaza un obiect de tipul JDialogAplicaDiscount pentru modificarea unui discount existent */
    public JDialogAplicaDiscount(java.awt.Dialog parent, boolean modal, String _limba, String _moneda, int _cota_tva, int precizie, Articol articol,ArrayList<Articol> articole) {
        // Delegates with hideValoare set to false, so the fixed-value option stays available for
        // the edited line.
        this(parent,modal,_limba,_moneda,_cota_tva,precizie,articol,articole,false);
    }

    
    /** Creeaza un obiect de tipul JDialogAplicaDiscount */
    public JDialogAplicaDiscount(java.awt.Dialog parent, boolean modal, String _limba, String _moneda, int _cota_tva, int precizie, Articol articol,ArrayList<Articol> articole,boolean hideValoare) {
        super(parent, modal);
        // The Swing fields are created before the values are stored. articol_modif and articole
        // must be assigned before populateForEditing, which reads both.
        initComponents();
        limba = _limba;
        moneda = _moneda;
        cota_tva = _cota_tva;
        this.precizie = precizie;
        articol_modif = articol;
        this.articole = articole;
        populateForEditing();
        // Only the radio button is hidden here. If the edited line is a fixed-value one,
        // populateForEditing has already selected that option and shown its inputs.
        if (hideValoare) {
            rbValoareFixa.setVisible(false);
        }
        pack();
        // resolveVatRate runs after the prefill and overwrites the _cota_tva argument stored
        // above. The rate used later therefore always comes from the article list and the flag.
        resolveVatRate();
        // Centres the dialog over the parent after pack has fixed its size.
        setLocationRelativeTo(parent);       
    }
    
    /**
     * initializeaza campurile vizibile pentru aspectul ferestrei
     */
    private void initFieldVisibility() {
        // Puts the form in percent mode: the value and VAT inputs and their labels are hidden, and
        // the percent field and % label are shown. This matches rbProcent being selected by
        // default in initComponents. populateForEditing reuses it for lines that have a percent.
        totalTVA.setVisible(false);
        totalFaraTVA.setVisible(false);
        tbValoareDiscount.setVisible(false);
        tfValoareTvaDiscount.setVisible(false);
        tiProcent.setVisible(true);
        tfProcentDiscount.setVisible(true);
        // Type 'b' removes the fixed-value choice entirely, which leaves percent as the only mode.
        if (tip_document == 'b') {
            rbValoareFixa.setVisible(false);
        }
    }
    
    /** 
     *
     * Returneaza discounturile introduse. */
    public ArrayList<Articol> getDisc() {
        // Returns the live list, not a copy. cancel swaps in a new empty list, so the caller
        // should read it after the dialog closes.
        return discounts;
    }
    
    /**
     * Seteaza discountul
     */
    public void setDisc(Articol discount) {
        // Appends one line. A single applyDiscount run adds one line per stock group, so the
        // all-articles scope can add several.
        discounts.add(discount);
    }


    /**
     * Finds one VAT rate id shared by the articles after the most recent discount line. It scans
     * backwards from the end and stops at the first discount it meets. The result stays -1 when
     * the flag is not 'y', when the list is empty, when the last article is itself a discount, or
     * when two scanned articles have different ids. Example: ids [1, discount, 2, 2] give 2; ids
     * [2, 3] give -1, because the scan meets 3 first and then 2.
     */
    public void resolveVatRate() {
        // Start from -1 so that any early return or break leaves the mixed-or-unknown marker in
        // place.
        cota_tva = -1;
        if(Common.isReverseChargeTvaUsed()!='y') return;
        for (int i = articole.size() - 1 ; i >=0 ; i--) {
            if (articole.get(i).isDiscount()) {
                break;
            } else {
                // The first article met, which is the last one in the list, sets the candidate
                // rate.
                if (cota_tva == -1) {
                    cota_tva = articole.get(i).getTva_id();
                } else {
                    // daca s-a gasit o cota invalida este folosita semnalizarea de
                    // cota variata
                    if ( cota_tva>= 0 && cota_tva != articole.get(i).getTva_id()) {
                        // Once the rate is reset to -1 the loop stops, so later matching articles
                        // cannot bring a rate back.
                        cota_tva = -1;
                        break;
                    }
                }
            }
        }
        
    }
    
    /**
     * ascunde campurile de  procent/total
     */
    private void showFixedValueFields(java.awt.event.ActionEvent evt) {
        // Switches to fixed-value mode. The percent panel and the generic label are hidden, and
        // the value label and field are shown. The VAT label and field appear only when
        // Common.isReverseChargeTvaUsed() is 'y'. The event argument is unused, which is why
        // populateForEditing can pass null.
        jPanel3.setVisible(false);
        totalFaraTVA.setVisible(true);
        valoareDiscountLabel.setVisible(false);
        tbValoareDiscount.setVisible(true);
        // Outside the 'y' flag, the VAT pair stays hidden in fixed-value mode.
        if (Common.isReverseChargeTvaUsed() == 'y') {
            totalTVA.setVisible(true);
            tfValoareTvaDiscount.setVisible(true);
        }
        // The preferred size changes with the visible inputs; without this pack call the window
        // would keep its old bounds.
        pack();
    }
    
    
    /**
     * ascunde campurile cu valori
     */
    private void showPercentFields(java.awt.event.ActionEvent evt) {
        // Reverses showFixedValueFields. Both value inputs and their labels are hidden whatever
        // the flag, and the percent panel comes back in the grid cell it shares with the value
        // label.
        totalFaraTVA.setVisible(false);
        totalTVA.setVisible(false);
        tbValoareDiscount.setVisible(false);
        tfValoareTvaDiscount.setVisible(false);
        valoareDiscountLabel.setVisible(true);
        jPanel3.setVisible(true);
        pack();
    }
    
    
    /**
     * Este apelata cand se modifica valoarea discountului
     * si calculeaza TVA-ul aferent
     * @param evt 
     */
    private void updateVatField(java.awt.event.KeyEvent evt) {
        // Runs on every key release in the value field. While that field has text, it writes value
        // times the percent for cota_tva, divided by 100, into the VAT field. The division uses 20
        // significant digits and HALF_UP. Example: a value of 50 with a percent of 19 gives 9.5.
        // Clearing the field leaves the previous VAT text as it was.
        if (tbValoareDiscount.getText().length() != 0) {
            BigDecimal cota = Common.getProcentCota(cota_tva);
            // A negative percent from Common.getProcentCota leaves the VAT field as it is.
            if (cota.compareTo(BigDecimal.ZERO) < 0) {
                return;
            }
            // Text that is not a number makes the BigDecimal constructor throw
            // NumberFormatException.
            BigDecimal x = (new BigDecimal(tbValoareDiscount.getText())).multiply(cota).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
            // The result is written through toString, so the text carries the division's own
            // scale, not precizie. applyDiscount rounds it when it reads the field.
            tfValoareTvaDiscount.setText(x + "");
        }
    }

    /** Metoda apelata cand userul apasa butonul de aplicare a discountului. */
    private void applyDiscount(java.awt.event.ActionEvent evt) {
        // Builds the discount lines for the chosen scope and mode, passes the covered articles to
        // Articol.distributeDiscount, queues each line through setDisc and disposes the dialog.
        // The first split is on the flag, the second on the scope (last article, or all articles
        // after the last discount), the third on percent or fixed value. An empty required field
        // shows a message and returns, leaving the dialog open and executa false.
        String den = "Discount";
        String um = "buc";
        String articol_tradus = "";
        String um_tradus = "";
        String gestiune = "";
        // Articles a line covers: only the last article for the last-article scope, or one whole
        // stock group otherwise.
        ArrayList<Articol> articoleDiscount = new ArrayList<Articol>();
        // Cleared first, so only a path that reaches setDisc sets it back to true.
        executa = false;
        // For "ro" the translated name and unit stay empty; for any other language they come from
        // Common.translate, and the percent text is appended to the name later.
        if (!limba.toLowerCase().equals("ro")) {
            articol_tradus = Common.translate("Discount", limba);
            um_tradus = Common.translate("Buc", limba);
        }
        // Amounts start at 0.00 (unscaled 0, scale 2). In branches that never set valoare_tva,
        // this zero is what reaches distributeDiscount and the line.
        BigDecimal pret = BigDecimal.valueOf(0,2);
        BigDecimal valoare = BigDecimal.valueOf(0,2);
        BigDecimal valoare_tva = BigDecimal.valueOf(0,2);
        BigDecimal valoare_cu_tva = BigDecimal.valueOf(0,2);
         // With the flag 'y', amounts are derived from gross prices and carry VAT. The else branch
         // further down handles every other flag value.
         if(Common.isReverseChargeTvaUsed()=='y')
        {

            if (rbUltimulProdus.isSelected()) {
                // Percent of the last article's own VAT id; it is used to split VAT out of the
                // gross discount below.
                BigDecimal cota = Common.getProcentCota(articole.get(articole.size()-1).getTva_id());
                totalValue = articole.get(articole.size()-1).getValoare();
                totalVat = articole.get(articole.size()-1).getValoareTva();
                // getPretCuAdaos is read as the unit gross price. A null value stops the method
                // with an error saying another discount cannot be applied now.
                totalWithVat = articole.get(articole.size()-1).getPretCuAdaos();
                if (totalWithVat == null) {
                    Messages.showError(this, "Nu puteti aplica acum un alt discount!", "Atentie!");
                    return;
                }
                // A zero gross price on an article marked cuTva 'y' falls back to getPret as the
                // unit gross price.
                if (totalWithVat.compareTo(BigDecimal.ZERO) == 0 && articole.get(articole.size()-1).getCuTva() == 'y' ) {
                    totalWithVat = articole.get(articole.size()-1).getPret();
                }
                // Unit gross price times quantity gives the gross total of the line. Example:
                // 59.50 times 2 gives 119.00.
                totalWithVat = totalWithVat.multiply(articole.get(articole.size() - 1).getCantitate());
                // Services get the key "Serviciu"; other articles use their issuing stock, which
                // can be null. That is why the comparisons below start from the literal string.
                if(articole.get(articole.size()-1).isServiciu()) {
                    gestiune = "Serviciu";
                } else {
                    gestiune = articole.get(articole.size()-1).getGestiunePredatoare();
                }
                // Percent mode for the last article. An empty percent field shows a message and
                // leaves the dialog open.
                if (rbProcent.isSelected()) { 
                    // isi ruleaza codul daca a ales ca tipul sa fie procent
                    if (tfProcentDiscount.getText().equals("")) {
                        Messages.showSuccess(this, "Trebuie sa introduceti valoarea discountului in procente!", "Atentie");
                        return;
                    } else {
                        // The description keeps the percent text exactly as typed, followed by the
                        // article name.
                        den = den + " " +  tfProcentDiscount.getText() + "% " + articole.get(articole.size()-1).getDenumire();
                        if (!limba.toLowerCase().equals("ro")) {
                            articol_tradus = articol_tradus + " " + tfProcentDiscount.getText() + "% ";
                        }
                        // Text that is not a number makes this throw NumberFormatException.
                        BigDecimal procent = new BigDecimal(tfProcentDiscount.getText());
                        // A zero gross total means the article has no gross price. The percent is
                        // then applied separately to the stored net value and to the stored VAT,
                        // and each is rounded to precizie. Example: net 100.00, VAT 19.00 and 10
                        // percent give -10.00 and -1.90.
                        if (totalWithVat.compareTo(BigDecimal.ZERO) ==0) {
                            // tva-ul a fost deja calculat
                            valoare = (BigDecimal.valueOf(-1)).multiply(totalValue);
                            valoare = valoare.multiply(procent).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                            valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                            pret = valoare;
                            valoare_tva = (BigDecimal.valueOf(-1)).multiply(totalVat).multiply(procent).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                            valoare_tva = valoare_tva.setScale(precizie, RoundingMode.HALF_UP);
                        } else { // se calculeaza tva din valoarea cu tva a articolului
                            // Otherwise the percent is taken from the gross total, and VAT is
                            // split out as gross times rate over (rate + 100). Example with
                            // precizie 2: gross 119.00, 10 percent and rate 19 give 11.90; VAT is
                            // 11.90 * 19 / 119 = 1.90 and net is 10.00, stored as -10.00 and
                            // -1.90. DECIMAL32 keeps 7 significant digits, so each product is
                            // rounded to that before setScale.
                            valoare_cu_tva = totalWithVat.multiply(procent, MathContext.DECIMAL32).divide(BigDecimal.valueOf(100),  MathContext.DECIMAL32);
                            valoare_cu_tva = valoare_cu_tva.setScale(precizie, RoundingMode.HALF_UP);
                            valoare_tva = valoare_cu_tva.multiply(cota,  MathContext.DECIMAL32).divide(cota.add(BigDecimal.valueOf(100)),  MathContext.DECIMAL32);
                            valoare_tva = valoare_tva.setScale(precizie, RoundingMode.HALF_UP);
                            // Net is the rounded gross minus the rounded VAT, so net plus VAT
                            // always equals the rounded gross exactly.
                            valoare = valoare_cu_tva.subtract(valoare_tva);
                            // All three amounts are negated so the line lowers the document
                            // totals.
                            valoare_cu_tva =  valoare_cu_tva.negate();
                            valoare_tva = valoare_tva.negate();
                            valoare = valoare.negate();
                            pret = valoare;
                        }

                        // gasesete articolul general al discountului si actualizeaza pentru
                        // fiecare predecesor procentul
                        articoleDiscount.add(articole.get(articole.size()-1));
                        // distributeDiscount receives the covered article together with the
                        // negative net and VAT. The discount line itself is built only after it
                        // returns.
                        Articol.distributeDiscount(articoleDiscount,valoare, valoare_tva);

                        // salveaza discountul
                        if ("Serviciu".equals(gestiune)) {
                            setDisc(new Articol(den,                // denumire
                            um,
                            articol_tradus,
                            um_tradus,
                            limba,
                            moneda,
                            'n',                            // cu_tva
                            articole.get(articole.size()-1).getTva_id(),    // tva_id
                            -1,                             // rand_id
                            pret,                           // pret
                            BigDecimal.ONE.setScale(precizie),                        // cantitate
                            valoare,                        // valoare
                            valoare_tva,                    // valoare tva
                            'n',                            // e_prod
                            "discount",                     // cod
                            invoiceId,                      // factura_id
                            "",                        // gestiune predatoare
                            articoleDiscount,               // articoole pentru discount
                            procent));                      // procent pentru discount
                        }
                        else {
                            setDisc(new Articol(den,                // denumire
                            um,
                            articol_tradus,
                            um_tradus,
                            limba,
                            moneda,
                            'n',                            // cu_tva
                            articole.get(articole.size()-1).getTva_id(),    // tva_id
                            -1,                             // rand_id
                            pret,                           // pret
                            BigDecimal.ONE.setScale(precizie),                        // cantitate
                            valoare,                        // valoare
                            valoare_tva,                    // valoare tva
                            'n',                            // e_prod
                            "discount",                     // cod
                            invoiceId,                      // factura_id
                            gestiune,                        // gestiune predatoare
                            articoleDiscount,               // articoole pentru discount
                            procent));                      // procent pentru discount
                        }
                        // executa is set before dispose, so a caller that was blocked on the modal
                        // dialog sees isFinalized true once it regains control.
                        executa = true;
                        dispose();
                    }
                } else if (rbValoareFixa.isSelected()) {
                    // Fixed value for the last article. The value is always required; the VAT is
                    // required only when Common.isPlatitorTva() is true.
                    if (tbValoareDiscount.getText().equals("")) {
                        Messages.showSuccess(this, "Trebuie sa introduceti valoarea!", "Atentie");
                        return;
                    } else {
                        if (tfValoareTvaDiscount.getText().equals("") && Common.isPlatitorTva()) {
                            Messages.showSuccess(this, "Trebuie sa introduceti tva!", "Atentie");
                            return;
                        } else {
                            // The typed amounts are negated and rounded to precizie with HALF_UP.
                            // Example: 25.456 with precizie 2 becomes -25.46.
                            valoare = BigDecimal.valueOf(-1).multiply(new BigDecimal(tbValoareDiscount.getText()));
                            valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                            pret = valoare;
                            valoare_tva = (BigDecimal.valueOf(-1)).multiply(new BigDecimal(tfValoareTvaDiscount.getText()));
                            valoare_tva = valoare_tva.setScale(precizie, RoundingMode.HALF_UP);
                            // The description here is "Discount - " followed by the article name,
                            // with no percent.
                            den = den + " - " + articole.get(articole.size()-1).getDenumire();
                            // gasesete articolul general al discountului si actualizeaza pentru
                            // fiecare predecesor procentul
                            articoleDiscount.add(articole.get(articole.size()-1));
                            Articol.distributeDiscount(articoleDiscount,valoare, valoare_tva);

                            // salveaza discountul
                            if ("Serviciu".equals(gestiune)) {
                                // A percent of BigDecimal.ZERO marks a fixed-value line.
                                // populateForEditing uses this to reopen the line in fixed-value
                                // mode.
                                setDisc(new Articol(den,                // denumire
                                    um,
                                    articol_tradus,
                                    um_tradus,
                                    limba,
                                    moneda,
                                    'n',                            // cu_tva
                                    articole.get(articole.size()-1).getTva_id(),    // tva_id
                                    -1,                             // rand_id
                                    pret,                           // pret
                                    BigDecimal.ONE.setScale(precizie),                        // cantitate
                                    valoare,                        // valoare
                                    valoare_tva,                    // valoare tva
                                    'n',                            // e_prod
                                    "discount",                     // cod
                                    invoiceId,                      // factura_id
                                    "",                        // gestiune predatoare
                                    articoleDiscount, 
                                    BigDecimal.ZERO));
                            }else {
                                 setDisc(new Articol(den,                // denumire
                                    um,
                                    articol_tradus,
                                    um_tradus,
                                    limba,
                                    moneda,
                                    'n',                            // cu_tva
                                    articole.get(articole.size()-1).getTva_id(),    // tva_id
                                    -1,                             // rand_id
                                    pret,                           // pret
                                    BigDecimal.ONE.setScale(precizie),                        // cantitate
                                    valoare,                        // valoare
                                    valoare_tva,                    // valoare tva
                                    'n',                            // e_prod
                                    "discount",                     // cod
                                    invoiceId,                      // factura_id
                                    gestiune,                        // gestiune predatoare
                                    articoleDiscount, 
                                    BigDecimal.ZERO));
                            }
                            executa = true;
                            dispose();
                        }
                    }
                }
            }
            else if (rbToateProdusele.isSelected()){
                // The all-articles scope needs one shared VAT rate. When rates are mixed,
                // resolveVatRate leaves cota_tva at -1, and the method stops here before any
                // article is touched.
                if(cota_tva<0){
                    Messages.showError(this, "Nu puteti aplica un discount comun pentru produse cu cote TVA diferite!\n", "Atentie");
                    return;
                }
                // Percent for the shared rate id. Every group's VAT split below uses it.
                BigDecimal cota = Common.getProcentCota(cota_tva);
                // Index of the last discount line, or -1 if there is none, so the scan below
                // starts at index 0 when no discount exists. Example: discounts at indexes 1 and 4
                // among six articles leave only index 5.
                int pozitieUltimulDiscount =-1;
                for (int i = 0; i < articole.size(); i++) {
                    Articol articol = articole.get(i);
                    if (articol.isDiscount()) {
                        pozitieUltimulDiscount = i;
                    }
                }
                // adauga intr-o hashmap produsele in functie de codul de gestiune
                HashMap<String, ArrayList<Articol>> articoleGestiune = new HashMap<String, ArrayList<Articol>>();
                // Groups the remaining articles by key: the issuing stock when it is set,
                // "Serviciu" for a service without one, and "" otherwise. A HashMap keeps no
                // order, so the discount lines come out in an unspecified group order.
                for (int i = pozitieUltimulDiscount + 1; i < articole.size(); i++) {
                    String key;
                    if (articole.get(i).getGestiunePredatoare() != null) {
                        key = articole.get(i).getGestiunePredatoare();
                    } else if (articole.get(i).isServiciu()) {
                        key = "Serviciu";
                    } else {
                        key = "";
                    }
                    // Putting the same list back changes nothing; appending to it already updates
                    // the group.
                    if (articoleGestiune.containsKey(key)) {
                        ArrayList list = articoleGestiune.get(key);
                        list.add(articole.get(i));
                        articoleGestiune.put(key, list);

                    } else {
                        ArrayList list = new ArrayList<Articol>();
                        list.add(articole.get(i));
                        articoleGestiune.put(key, list);
                    }
                }
                // Net, VAT and gross totals per group, keyed like articoleGestiune.
                HashMap<String, BigDecimal> articoleGestiunePretFaraTva = new HashMap<String, BigDecimal>();
                HashMap<String, BigDecimal> articoleGestiunePretTva = new HashMap<String, BigDecimal>();
                HashMap<String, BigDecimal> articoleGestiunePretCuTva = new HashMap<String, BigDecimal>();
                // intoarce valoarea pentru fiecare pret de gestiune
                for (String j : articoleGestiune.keySet()) {
                    ArrayList<Articol> list = articoleGestiune.get(j);
                    // The totals are reset for each group, so each map entry holds only that
                    // group's sums.
                    totalValue = BigDecimal.ZERO;
                    totalVat = BigDecimal.ZERO;
                    totalWithVat = BigDecimal.ZERO;
                    for (int k = 0; k < list.size(); k++) {
                        Articol articol = list.get(k);
                        BigDecimal pretCuTva =BigDecimal.ZERO;
                        BigDecimal valCuTva = BigDecimal.ZERO;
                        // Unit gross price: getPretCuAdaos when it is positive; otherwise getPret
                        // when the markup price is zero and the article is marked cuTva 'y';
                        // otherwise zero.
                        if(articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)>0){
                            pretCuTva = articol.getPretCuAdaos();
                        }else if(articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)==0 && articol.getCuTva() == 'y'){
                            pretCuTva = articol.getPret();        
                        }
                        // For articles marked cuTva 'n' the unit gross price is rebuilt. If a
                        // stored gross price exists, it comes from getPretFaraTVA grossed up by
                        // the article's own rate; if not, it is (VAT + net) / quantity.
                        if(articol.getCuTva() == 'n'){
                            if(articol.getPret_cu_tva()!=null && articol.getPret_cu_tva().compareTo(BigDecimal.ZERO) != 0){
                                // Example: a net unit price of 50 with rate 19 gives 50 * 119 /
                                // 100 = 59.50 after setScale 2.
                                pretCuTva = articol.getPretFaraTVA().multiply(BigDecimal.valueOf(100).add(Common.getProcentCota(articol.getTva_id()))).
                                    divide( BigDecimal.valueOf(100), MathContext.DECIMAL32);
                              pretCuTva = pretCuTva.setScale(precizie, RoundingMode.HALF_UP);

                            }else{
                                // A zero quantity makes this division throw ArithmeticException.
                                // The setters that follow turn the caller's Articol into a
                                // gross-priced one. They run before the percent and value fields
                                // are checked, so the change remains even when the method later
                                // returns with a message.
                                pretCuTva = (articol.getValoareTva().add(articol.getValoare())).divide(articol.getCantitate(),new MathContext(100, RoundingMode.HALF_UP));
                                articol.setPret_cu_tva(pretCuTva);
                                articol.setCu_tva('y');
                                articol.setPret(pretCuTva);
                            }
                        }
                        // The line gross is the unit gross price times the quantity.
                        valCuTva = pretCuTva.multiply(articol.getCantitate());
                        // With a positive gross, VAT is split out using the shared rate cota and
                        // net is what remains. Otherwise the article's stored net and VAT are
                        // added as they are.
                        if (pretCuTva.compareTo(BigDecimal.ZERO) > 0 ) {
                            valoare_tva = valCuTva.multiply(cota,  MathContext.DECIMAL32)
                                    .divide( cota.add(BigDecimal.valueOf(100)),  MathContext.DECIMAL32);
                            valoare_tva = valoare_tva.setScale(precizie, RoundingMode.HALF_UP);
                            valoare = valCuTva.subtract(valoare_tva);
                            totalWithVat = totalWithVat.add(valCuTva);
                            totalVat = totalVat.add(valoare_tva);
                            totalValue = totalValue.add(valoare);
                        } else {
                                totalValue = totalValue.add(articol.getValoare(),
                                    MathContext.DECIMAL32);
                            totalVat = totalVat.add(articol.getValoareTva(),MathContext.DECIMAL32);
                            totalWithVat = totalWithVat = totalWithVat.add(articol.getValoare().add(articol.getValoareTva()));

                        }
                    }
                    articoleGestiunePretFaraTva.put(j, totalValue);
                    articoleGestiunePretTva.put(j, totalVat);
                    articoleGestiunePretCuTva.put(j, totalWithVat);
                }

                // Percent over all groups. The description starts as "Discount N% " and each group
                // produces one line.
                if (rbProcent.isSelected()) {
                    // isi ruleaza codul daca a ales ca tipul sa fie procent
                    if (tfProcentDiscount.getText().equals("")) {
                        Messages.showSuccess(this, "Trebuie sa introduceti valoarea procentului!", "Atentie");
                        return;
                    } else {
                        den = den + " " + tfProcentDiscount.getText() + "% ";
                        if (!limba.toLowerCase().equals("ro")) {
                            articol_tradus = articol_tradus + " " + tfProcentDiscount.getText() + "% ";
                        }
                        BigDecimal procent = new BigDecimal(tfProcentDiscount.getText());

                        // Each group's discount is computed from its gross total, the same way as
                        // the last-article gross path. Example: gross 238.00, 10 percent and rate
                        // 19 give a gross discount of 23.80, VAT 3.80 and net 20.00, stored
                        // negated.
                        for (String j : articoleGestiune.keySet()) {
                            totalWithVat = articoleGestiunePretCuTva.get(j);
                            valoare_cu_tva = totalWithVat.multiply(procent,  MathContext.DECIMAL32).divide(BigDecimal.valueOf(100),MathContext.DECIMAL32);
                            valoare_cu_tva = valoare_cu_tva.setScale(precizie, RoundingMode.HALF_UP);
                            valoare_tva = valoare_cu_tva.multiply(cota,  MathContext.DECIMAL32)
                                    .divide(cota.add( BigDecimal.valueOf(100)), MathContext.DECIMAL32);
                            valoare_tva = valoare_tva.setScale(precizie, RoundingMode.HALF_UP);
                            valoare = valoare_cu_tva.subtract(valoare_tva);
                            valoare_cu_tva =  valoare_cu_tva.negate();
                            valoare_tva = valoare_tva.negate();
                            valoare = valoare.negate();
                            pret = valoare;
                            articoleDiscount = articoleGestiune.get(j);

                            // Description suffix: the article's name for a group of one article;
                            // otherwise "Serviciu" or "Produse", depending on the key.
                            if (articoleDiscount.size() == 1) {
                                den = den + " " + articoleDiscount.get(0).getDenumire();
                            } else if (j != null) {
                                if (j.equals("Serviciu")) {
                                    den = den + " Serviciu";
                                } else {
                                    den = den + " Produse";
                                }
                            } else {
                                den = den + " Produse/Servicii";
                            }
                            Articol.distributeDiscount(articoleDiscount,valoare, valoare_tva);
                            // Services again get an empty issuing stock. The tva id on every line
                            // here is the shared cota_tva.
                            if ("Serviciu".equals(j)) {
                                setDisc(new Articol(den + " ", // denumire
                                    um, // um
                                    articol_tradus, 
                                    um_tradus, 
                                    limba,// limba
                                    moneda, // moneda
                                    'n', // cu tva
                                    cota_tva, // tva id
                                    -1, // rand id
                                    pret, // pret
                                    BigDecimal.ONE.setScale(precizie), // cant
                                    valoare, // valoare
                                    valoare_tva, // tva
                                    'n', // e prod
                                    "discount", 
                                    invoiceId, 
                                    "", 
                                    articoleDiscount, 
                                    procent));
                                // den is reset after each line, so the next group's suffix is not
                                // appended to this one's name.
                                den = "Discount " + tfProcentDiscount.getText() + "% ";
                            } else {
                                setDisc(new Articol(den + " ", // denumire
                                    um,// um
                                    articol_tradus,
                                    um_tradus,
                                    limba,// limba
                                    moneda,// moneda
                                    'n',// cu tva
                                    cota_tva,// tva id
                                    -1, // rand id
                                    pret,// price
                                    BigDecimal.ONE.setScale(precizie),// cant
                                    valoare,// value
                                    valoare_tva,// tva
                                    'n',// e prod
                                    "discount",
                                    invoiceId,
                                    j,
                                    articoleDiscount,
                                    procent));
                                den = "Discount " + tfProcentDiscount.getText() + "% ";
                            }
                            executa = true;
                        }
                        executa = true;
                    }
                } else if (rbValoareFixa.isSelected()) {
                    if (tbValoareDiscount.getText().equals("")) {
                        Messages.showSuccess(this, "Trebuie sa introduceti valoarea!", "Atentie");
                        return;
                    } else {
                        // A fixed amount cannot be shared across groups. With more than one group
                        // an error is shown, both value fields are cleared, and the method
                        // returns.
                        if (tfValoareTvaDiscount.getText().equals("") && Common.isPlatitorTva()) {
                            Messages.showSuccess(this, "Trebuie sa introduceti tva!", "Atentie");
                            return;
                        } else if (articoleGestiunePretFaraTva.size() > 1 || articoleGestiunePretTva.size() > 1) {
                            Messages.showSuccess(this, "Nu puteti aplica discount cu valoare fixa pentru produse din gestiuni diferite!", "Atentie");
                            tbValoareDiscount.setText("");
                            tfValoareTvaDiscount.setText("");
                            return;
                        } else {
                            // Because of the group check this loop runs at most once. It applies
                            // the typed amounts, negated and rounded, to the single group.
                            for (String j : articoleGestiune.keySet()) {
                                totalValue = articoleGestiunePretFaraTva.get(j);
                                totalVat = articoleGestiunePretTva.get(j);
                                valoare = BigDecimal.valueOf(-1).multiply(new BigDecimal(tbValoareDiscount.getText()));
                                valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                                pret = valoare;
                                valoare_tva = (BigDecimal.valueOf(-1)).multiply(new BigDecimal(tfValoareTvaDiscount.getText()));
                                valoare_tva = valoare_tva.setScale(precizie, RoundingMode.HALF_UP);
                                articoleDiscount = articoleGestiune.get(j);
                                if (articoleDiscount.size() == 1) {
                                    den = den + "  " + articoleDiscount.get(0).getDenumire();
                                } else if (j != null) {
                                    if (j.equals("Serviciu")) {
                                        den = den + " Serviciu";
                                    } else {
                                        den = den + " Produse";
                                    }
                                } else {
                                    den = den + " Produse/Servicii";
                                }

                                Articol.distributeDiscount(articoleDiscount,valoare, valoare_tva);

                                if (j.equals("Serviciu")) {
                                    setDisc(new Articol(den + " ", // denumire
                                        um, // um
                                        articol_tradus, 
                                        um_tradus, limba, 
                                        moneda, 
                                        'n', // cu tva
                                        cota_tva, // tva id
                                        -1, // rand id
                                        pret, // pret
                                        BigDecimal.ONE.setScale(precizie), // cant
                                        valoare, // valoare
                                        valoare_tva, // tva
                                        'n', // e prod
                                        "discount", 
                                        invoiceId, 
                                        "", 
                                        articoleDiscount, 
                                        BigDecimal.ZERO));
                                } else {
                                    setDisc(new Articol(den + " ", // denumire
                                        um,
                                        articol_tradus,
                                        um_tradus,
                                        limba, 
                                        moneda, 
                                        'n', // cu tva
                                        cota_tva, // tva id
                                        -1, // rand id
                                        pret, // price
                                        BigDecimal.ONE.setScale(precizie),
                                        valoare, // value
                                        valoare_tva, // tva
                                        'n', // e prod
                                        "discount", 
                                        invoiceId, 
                                        j, // gestiune predatoare
                                        articoleDiscount, 
                                        BigDecimal.ZERO));
                                }
                            }
                        }
                    }
                }
                // Both modes of the all-articles scope end here. If no articles follow the last
                // discount, the group map is empty and no line is added, yet executa still becomes
                // true.
                executa = true;
                dispose();
            }
        }
        else{ // fara regula inversarii
        // Without the 'y' flag no VAT is computed: every line discounts stored net values and
        // carries zero VAT. Its tva id is cota_tva, which resolveVatRate left at -1 for this flag.
        if (rbUltimulProdus.isSelected()) {
            totalValue = articole.get(articole.size()-1).getValoare();
            totalVat = articole.get(articole.size()-1).getValoareTva();
            if(articole.get(articole.size()-1).isServiciu()) {
                gestiune = "Serviciu";
            } else {
                gestiune = articole.get(articole.size()-1).getGestiunePredatoare();
            }
            // Percent mode for the last article. An empty field shows a message and leaves the
            // dialog open.
            if (rbProcent.isSelected()) { 
                // isi ruleaza codul daca a ales ca tipul sa fie procent
                if (tfProcentDiscount.getText().equals("")) {
                    Messages.showSuccess(this, "Trebuie sa introduceti valoarea procentului!", "Atentie");
                    return;
                } else {
                    den = den + " " +  tfProcentDiscount.getText() + "% " + articole.get(articole.size()-1).getDenumire();
                    if (!limba.toLowerCase().equals("ro")) {
                        articol_tradus = articol_tradus + " " + tfProcentDiscount.getText() + "% ";
                    }
                    BigDecimal procent = new BigDecimal(tfProcentDiscount.getText());
                    
                    // The net discount is the article's net value times the percent over 100, at
                    // 20 digits with HALF_UP, then rounded to precizie. Example: 200.00 at 15
                    // percent with precizie 2 gives -30.00.
                    valoare = (BigDecimal.valueOf(-1)).multiply(totalValue);
                    valoare = valoare.multiply(procent).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                    pret = valoare;
                    
                    // gasesete articolul general al discountului si actualizeaza pentru
                    // fiecare predecesor procentul
                    articoleDiscount.add(articole.get(articole.size()-1));
                    // valoare_tva still holds the initial 0.00, so distributeDiscount gets a zero
                    // VAT share.
                    Articol.distributeDiscount(articoleDiscount,valoare, valoare_tva);
                    
                    // gestiune is taken from the last article's issuing store when it is not a
                    // service. That value may be null, so the comparison starts from the literal.
                    if ("Serviciu".equals(gestiune)) {
                        setDisc(new Articol(den + " ", // denumire
                                um,         // um
                                articol_tradus,   
                                um_tradus,   
                                limba,                // limba
                                moneda,
                                'n',                    // cu tva
                                cota_tva,               // tva id
                                -1,                     // rand id
                                pret,                   // pret
                                BigDecimal.ONE.setScale(precizie),                // cant
                                valoare,                // valoare
                                BigDecimal.ZERO,              // tva
                                'n',                    // e prod
                                "discount", 
                                invoiceId, 
                                "", 
                                articoleDiscount, 
                                procent));
                    } else {
                        setDisc(new Articol(den + " ", // denumire
                                um,         // um
                                articol_tradus,   
                                um_tradus,   
                                limba,                // limba
                                moneda,
                                'n',                    // cu tva
                                cota_tva,               // tva id
                                -1,                     // rand id
                                pret,                   // pret
                                BigDecimal.ONE.setScale(precizie),                // cant
                                valoare,                // valoare
                                BigDecimal.ZERO,              // tva
                                'n',                    // e prod
                                "discount", 
                                invoiceId, 
                                gestiune, 
                                articoleDiscount, 
                                procent));
                    }
                    executa = true;
                    dispose();
                    executa = true;                  
                }
            } else if (rbValoareFixa.isSelected()) {
                if(tbValoareDiscount.getText().equals(""))
                {                                            
                    Messages.showSuccess(this, "Trebuie sa introduceti valoarea!", "Atentie");
                    return;
                }
                else
                {

                    if(tfValoareTvaDiscount.getText().equals("") && Common.isPlatitorTva())
                    {
                        Messages.showSuccess(this, "Trebuie sa introduceti tva!", "Atentie");
                        return;
                    }
                    else {
                        // Only the value field is used here. It is negated and rounded to
                        // precizie, and the line is written with zero VAT.
                        den = den + " - " + articole.get(articole.size()-1).getDenumire();
                        valoare = BigDecimal.valueOf(-1).multiply(new BigDecimal(tbValoareDiscount.getText()));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        pret = valoare;
                        // The last article is the only one covered, as in the percent branch.
                        articoleDiscount.add(articole.get(articole.size()-1));
                        Articol.distributeDiscount(articoleDiscount,valoare, valoare_tva);
                        
                        if ("Serviciu".equals(gestiune)) {
                            setDisc(new Articol(den + " ", // denumire
                                    um,         // um
                                    articol_tradus,   
                                    um_tradus,   
                                    limba,                // limba
                                    moneda,
                                    'n',                    // cu tva
                                    cota_tva,               // tva id
                                    -1,                     // rand id
                                    pret,                   // pret
                                    BigDecimal.ONE.setScale(precizie),                // cant
                                    valoare,                // valoare
                                    BigDecimal.ZERO,        // tva
                                    'n',                    // e prod
                                    "discount", 
                                    invoiceId, 
                                    "", 
                                    articoleDiscount, BigDecimal.ZERO));
                        } else {
                            setDisc(new Articol(den + " ", // denumire
                                    um,         // um
                                    articol_tradus,   
                                    um_tradus,   
                                    limba,                // limba
                                    moneda,
                                    'n',                    // cu tva
                                    cota_tva,               // tva id
                                    -1,                     // rand id
                                    pret,                   // pret
                                    BigDecimal.ONE.setScale(precizie),                // cant
                                    valoare,                // valoare
                                    BigDecimal.ZERO,        // tva
                                    'n',                    // e prod
                                    "discount", 
                                    invoiceId, 
                                    gestiune, 
                                    articoleDiscount, BigDecimal.ZERO));
                        }
                        executa = true;
                        dispose();  
                    }
                }
            }
        }   
        if (rbToateProdusele.isSelected()) {
            // This starts at 0, not -1. So no discount at all, and a discount at index 0, both
            // lead to grouping from index 0; any later discount makes grouping start after it.
            // Example: a discount at index 3 among six articles leaves indexes 4 and 5.
            int pozitieUltimulDiscount =0;
            for (int i = 0; i < articole.size(); i++) {
                Articol articol = articole.get(i);
                if (articol.isDiscount()) {
                    pozitieUltimulDiscount = i;
                }
            }
            // adauga intr-o hashmap produsele in functie de codul de gestiune
            HashMap<String, ArrayList<Articol>> articoleGestiune = new HashMap<String, ArrayList<Articol>>();
            if (pozitieUltimulDiscount == 0) {
                for (int i = pozitieUltimulDiscount; i < articole.size(); i++) {
                    String key;
                    // Same grouping key as the 'y' path: the issuing stock, else "Serviciu" for
                    // services, else "".
                    if (articole.get(i).getGestiunePredatoare() != null) {
                        key = articole.get(i).getGestiunePredatoare();
                    } else if (articole.get(i).isServiciu()) {
                        key = "Serviciu";
                    } else {
                        key = "";
                    }

                    if (articoleGestiune.containsKey(key)) {
                        ArrayList list = articoleGestiune.get(key);
                        list.add(articole.get(i));
                        articoleGestiune.put(key, list);

                    } else {
                        ArrayList list = new ArrayList<Articol>();
                        list.add(articole.get(i));
                        articoleGestiune.put(key, list);
                    }
                }
            } else {
                for (int i = pozitieUltimulDiscount + 1; i < articole.size(); i++) {
                    String key;
                    if (articole.get(i).getGestiunePredatoare() != null) {
                        key = articole.get(i).getGestiunePredatoare();
                    } else if (articole.get(i).isServiciu()) {
                        key = "Serviciu";
                    } else {
                        key = "";
                    }

                    if (articoleGestiune.containsKey(key)) {
                        ArrayList list = articoleGestiune.get(key);
                        list.add(articole.get(i));
                        articoleGestiune.put(key, list);

                    } else {
                        ArrayList list = new ArrayList<Articol>();
                        list.add(articole.get(i));
                        articoleGestiune.put(key, list);
                    }
                }
            }
            HashMap<String, BigDecimal> articoleGestiunePretFaraTva = new HashMap<String, BigDecimal>();
            HashMap<String, BigDecimal> articoleGestiunePretTva = new HashMap<String, BigDecimal>();
            // intoarce valoarea pentru fiecare pret de gestiune
            for (String j : articoleGestiune.keySet()) {
                ArrayList<Articol> list = articoleGestiune.get(j);
                totalValue = BigDecimal.ZERO;
                totalVat = BigDecimal.ZERO;
                // Group totals are plain sums of the stored net and VAT. Each addition is rounded
                // to 7 significant digits by DECIMAL32.
                for (int k = 0; k < list.size(); k++) {
                    Articol articol = list.get(k);
                    totalValue = totalValue.add(articol.getValoare(), MathContext.DECIMAL32);
                    totalVat = totalVat.add(articol.getValoareTva(), MathContext.DECIMAL32);
                }
                articoleGestiunePretFaraTva.put(j, totalValue);
                articoleGestiunePretTva.put(j, totalVat);
            }

            if (rbProcent.isSelected()) {
                // isi ruleaza codul daca a ales ca tipul sa fie procent
                if (tfProcentDiscount.getText().equals("")) {
                    Messages.showSuccess(this, "Trebuie sa introduceti valoarea procentului!", "Atentie");
                    return;
                } else {
                    den = den + " " + tfProcentDiscount.getText() + "% ";
                    if (!limba.toLowerCase().equals("ro")) {
                        articol_tradus = articol_tradus + " " + tfProcentDiscount.getText() + "% ";
                    }
                    BigDecimal procent = new BigDecimal(tfProcentDiscount.getText());

                    // Each group's line takes the percent of its net total. valoare_tva is never
                    // assigned in this branch, so every line keeps the initial 0.00 VAT.
                    for (String j : articoleGestiune.keySet()) {
                        totalValue = articoleGestiunePretFaraTva.get(j);
                        totalVat = articoleGestiunePretTva.get(j);
                        valoare = (BigDecimal.valueOf(-1)).multiply(totalValue);
                        valoare = valoare.multiply(procent).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        pret = valoare;
                        articoleDiscount = articoleGestiune.get(j);


                        // Same description suffix rule as the 'y' path: the article's name for a
                        // single article, otherwise "Serviciu" or "Produse".
                        if (articoleDiscount.size() == 1) {
                            den = den + " " + articoleDiscount.get(0).getDenumire();
                        } else if (j != null) {
                            if (j.equals("Serviciu")) {
                                den = den + " Serviciu";
                            } else {
                                den = den + " Produse";
                            }
                        } else {
                            den = den + " Produse/Servicii";
                        }
                        Articol.distributeDiscount(articoleDiscount,valoare, valoare_tva);
                        // Services get an empty issuing stock; other groups get their key.
                        if (j.equals("Serviciu")) {
                            setDisc(new Articol(den + " ", // denumire
                                    um, // um
                                    articol_tradus, 
                                    um_tradus, 
                                    limba,  // limba
                                    moneda, // moneda
                                    'n',    // cu tva
                                    cota_tva, // tva id
                                    -1, // rand id
                                    pret, // pret
                                    BigDecimal.ONE.setScale(precizie), // cant
                                    valoare, // valoare
                                    valoare_tva, // tva
                                    'n', // e prod
                                    "discount", 
                                    invoiceId, 
                                    "", 
                                    articoleDiscount, 
                                    procent));
                            // Reset so that the next group's description starts again from the
                            // percent prefix.
                            den = "Discount " + tfProcentDiscount.getText() + "% ";
                        } else {
                            setDisc(new Articol(den + " ", // denumire
                                    um,// um
                                    articol_tradus, 
                                    um_tradus,
                                    limba,// limba
                                    moneda,// moneda
                                    'n',// cu tva
                                    cota_tva,// tva id
                                    -1, // rand id
                                    pret,// price
                                    BigDecimal.ONE.setScale(precizie),// cant
                                    valoare,// value
                                    valoare_tva,// tva
                                    'n',// e prod
                                    "discount",
                                    invoiceId,
                                    j,
                                    articoleDiscount,
                                    procent));
                            den = "Discount " + tfProcentDiscount.getText() + "% ";
                        }
                        executa = true;
                    }
                    executa = true;
                }
            } else if (rbValoareFixa.isSelected()) {
                // Fixed value over all articles. The required fields are checked first; then more
                // than one group is refused, and the typed values are left in place.
                if(tbValoareDiscount.getText().equals("")) {                                            
                    Messages.showSuccess(this, "Trebuie sa introduceti valoarea!", "Atentie");
                    return;
                } else {
                    if(tfValoareTvaDiscount.getText().equals("") && Common.isPlatitorTva())
                    {
                        Messages.showSuccess(this, "Trebuie sa introduceti tva!", "Atentie");
                        return;
                    }
                    else if (articoleGestiunePretFaraTva.size() > 1 || articoleGestiunePretTva.size() > 1) {
                        Messages.showSuccess(this, "Nu puteti aplica discount cu valoare fixa pentru produse din gestiuni diferite!", "Atentie");
                        return;
                    }                    
                    else {
                        // Runs at most once because of the group check. The typed value is negated
                        // and rounded, and VAT stays 0.00.
                        for (String j : articoleGestiune.keySet()) {
                            totalValue = articoleGestiunePretFaraTva.get(j);
                            totalVat = articoleGestiunePretTva.get(j);
                            valoare = (BigDecimal.valueOf(-1)).multiply(new BigDecimal(tbValoareDiscount.getText()));
                            valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                            pret = valoare;
                            articoleDiscount = articoleGestiune.get(j);

                            if (articoleDiscount.size() == 1) {
                                den = den + " " + articoleDiscount.get(0).getDenumire();
                            } else if (j != null) {
                                if (j.equals("Serviciu")) {
                                    den = den + " Serviciu";
                                } else {
                                    den = den + " Produse";
                                }
                            } else {
                                den = den + " Produse/Servicii";
                            }
                            Articol.distributeDiscount(articoleDiscount,valoare, valoare_tva);

                            if (j.equals("Serviciu")) {
                                setDisc(new Articol(den + " ", // denumire
                                        um, // um
                                        articol_tradus, 
                                        um_tradus, 
                                        limba,
                                        moneda, 
                                        'n', // cu tva
                                        cota_tva, // tva id
                                        -1, // rand id
                                        pret, // pret
                                        BigDecimal.ONE.setScale(precizie), // cant
                                        valoare, // valoare
                                        valoare_tva, // tva
                                        'n', // e prod
                                        "discount", 
                                        invoiceId, 
                                        "", 
                                        articoleDiscount, BigDecimal.ZERO));
                                den = "Discount " + tfProcentDiscount.getText() + "% ";
                            } else {
                                setDisc(new Articol(den + " ", // denumire
                                        um,// um
                                        articol_tradus, 
                                        um_tradus,
                                        limba, 
                                        moneda,// moneda
                                        'n',// cu tva
                                        cota_tva,// tva id
                                        -1, // rand id
                                        pret,// price
                                        BigDecimal.ONE.setScale(precizie),// cant
                                        valoare,// value
                                        valoare_tva,// tva
                                        'n',// e prod
                                        "discount",
                                        invoiceId,
                                        j,
                                        articoleDiscount, BigDecimal.ZERO));
                                den = "Discount " + tfProcentDiscount.getText() + "% ";
                            }
                        }
                    }        
                }
            }
            // Reached after either mode. With no articles after the last discount the map is empty
            // and no line is added, yet executa still becomes true.
            executa = true;
            dispose();
        }
    }
    }



    /**
     * True only after the latest applyDiscount attempt reached a success path. cancel does not
     * change it.
     */
    public boolean isFinalized() {
        return executa;
    }

    private void cancel(java.awt.event.ActionEvent evt) {
        // The list is replaced rather than cleared, so getDisc returns an empty list after cancel.
        // A list obtained earlier through getDisc keeps its contents.
        discounts = new ArrayList<Articol>();
        dispose();
    }


    private void populateForEditing()
    {
        // Fills the controls from articol_modif. A null percent, or one equal to BigDecimal.ZERO,
        // means a fixed-value line, because applyDiscount creates those lines with
        // BigDecimal.ZERO; any other percent opens in percent mode.
        setTitle("Modifica discount");
        BigDecimal procent = articol_modif.getProcent();
        if(procent == null) procent = BigDecimal.ZERO;
        if(procent.equals(BigDecimal.ZERO) ){
            // afiseaza campurile pentru valoare fixa
            showFixedValueFields(null);
            // showFixedValueFields is called directly because selecting the radio button from code
            // does not fire its action listener.
            rbValoareFixa.setSelected(true);
            // The stored amounts are negative, so they are negated back into the positive figures
            // the user types.
            tbValoareDiscount.setText(articol_modif.getValoare().negate()+"");
            tfValoareTvaDiscount.setText(articol_modif.getValoareTva().negate()+"");
            // For non-payers the VAT pair is hidden, even if the flag had shown it.
            if(!Common.isPlatitorTva()){
                tfValoareTvaDiscount.setVisible(false);
                totalTVA.setVisible(false);
            }
        }
        else{
            initFieldVisibility();
            // getProcent is non-null here, because the null case took the other branch.
            tfProcentDiscount.setText(articol_modif.getProcent()+"");
        }
        // A line covering more than one article can only come from the all-articles scope. The
        // other scope is disabled so the edit keeps the line's original coverage. A one-article
        // list can come from either scope, and it opens as last-article.
        if(articol_modif.getArticoleDiscount().size()>1){
            rbToateProdusele.setSelected(true);
            rbUltimulProdus.setEnabled(false);
        }
        else{
            rbUltimulProdus.setSelected(true);
            rbToateProdusele.setEnabled(false);
        }

    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // This group makes percent and fixed value exclusive; buttonGroup2 does the same for the
        // two scopes.
        bgProcentValoareFixa = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        rbProcent = new javax.swing.JRadioButton();
        bgProcentValoareFixa.add(rbProcent);
        rbValoareFixa = new javax.swing.JRadioButton();
        bgProcentValoareFixa.add(rbValoareFixa);
        valoareDiscountLabel = new javax.swing.JLabel();
        totalFaraTVA = new javax.swing.JLabel();
        tbValoareDiscount = new javax.swing.JTextField();
        totalTVA = new javax.swing.JLabel();
        tfValoareTvaDiscount = new javax.swing.JTextField();
        jPanel3 = new javax.swing.JPanel();
        tfProcentDiscount = new javax.swing.JTextField();
        tiProcent = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        rbToateProdusele = new javax.swing.JRadioButton();
        rbUltimulProdus = new javax.swing.JRadioButton();
        bApplyDiscount = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        // Closing the window disposes it without calling cancel, so discounts and executa keep
        // whatever they held.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Introduceti discountul");
        // Vertical box layout: the options panel on top, the button panel below.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("Aplica discount")));
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        jPanel4.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Tip discount");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        jPanel4.add(jLabel1, gridBagConstraints);

        // Percent starts selected, matching the visibility set later by initFieldVisibility.
        rbProcent.setSelected(true);
        rbProcent.setText("Procent      ");
        rbProcent.setBorder(javax.swing.BorderFactory.createEmptyBorder(0,0,0,0));
        rbProcent.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rbProcent.setName("rbProcent"); // NOI18N
        // Choosing a mode swaps the visible inputs through showPercentFields and
        // showFixedValueFields.
        rbProcent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showPercentFields(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        jPanel4.add(rbProcent, gridBagConstraints);

        rbValoareFixa.setText("Valoare fixa");
        rbValoareFixa.setBorder(javax.swing.BorderFactory.createEmptyBorder(0,0,0,0));
        rbValoareFixa.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rbValoareFixa.setName("rbValoareFixa"); // NOI18N
        rbValoareFixa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showFixedValueFields(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        jPanel4.add(rbValoareFixa, gridBagConstraints);

        valoareDiscountLabel.setText("Valoare discount");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        jPanel4.add(valoareDiscountLabel, gridBagConstraints);

        totalFaraTVA.setText("Valoare");
        gridBagConstraints = new java.awt.GridBagConstraints();
        // totalFaraTVA and jPanel3 both use cell (1,1). The mode handlers keep only one of them
        // visible at a time.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        jPanel4.add(totalFaraTVA, gridBagConstraints);

        tbValoareDiscount.setName("tbValoareDiscount"); // NOI18N
        tbValoareDiscount.setPreferredSize(new java.awt.Dimension(80, 20));
        // Each key release recomputes the VAT field through updateVatField.
        tbValoareDiscount.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                updateVatField(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        jPanel4.add(tbValoareDiscount, gridBagConstraints);

        totalTVA.setText("TVA");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        jPanel4.add(totalTVA, gridBagConstraints);

        // The component name is "tbAdaosTVA", not the field name, which matters to anything that
        // looks components up with getName.
        tfValoareTvaDiscount.setName("tbAdaosTVA"); // NOI18N
        tfValoareTvaDiscount.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        jPanel4.add(tfValoareTvaDiscount, gridBagConstraints);

        // A FlowLayout with no gaps keeps the percent field and the % label together in one grid
        // cell.
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        tfProcentDiscount.setName("tfValoareDiscount"); // NOI18N
        tfProcentDiscount.setPreferredSize(new java.awt.Dimension(50, 20));
        jPanel3.add(tfProcentDiscount);

        tiProcent.setText("%");
        jPanel3.add(tiProcent);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 1, 3);
        jPanel4.add(jPanel3, gridBagConstraints);

        jPanel1.add(jPanel4);

        jPanel5.setLayout(new java.awt.GridBagLayout());

        buttonGroup2.add(rbToateProdusele);
        rbToateProdusele.setText("Aplica discount pentru toate produsele/serviciile de mai sus");
        rbToateProdusele.setName("discountToateProdusele"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        jPanel5.add(rbToateProdusele, gridBagConstraints);

        buttonGroup2.add(rbUltimulProdus);
        // The last-article scope is the default; populateForEditing may change or lock it.
        rbUltimulProdus.setSelected(true);
        rbUltimulProdus.setText("Aplica discount pentru ultimul produs/serviciu introdus");
        rbUltimulProdus.setName("discountUltimulProdus"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        jPanel5.add(rbUltimulProdus, gridBagConstraints);

        jPanel1.add(jPanel5);

        getContentPane().add(jPanel1);

        jButton1.setText("Aplica discount");
        jButton1.setName("bAplicaDiscount"); // NOI18N
        // Icon paths are relative and are resolved against the working directory of the running
        // program.
        jButton1.setIcon(new ImageIcon("./images/buttons/coins.gif"));
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Only this button builds discount lines.
                applyDiscount(evt);
            }
        });
        bApplyDiscount.add(jButton1);

        jButton2.setText("Iesire");
        jButton2.setName("bIesire"); // NOI18N
        jButton2.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The exit button discards any queued lines through cancel.
                cancel(evt);
            }
        });
        bApplyDiscount.add(jButton2);

        getContentPane().add(bApplyDiscount);

        // Packed once here; the constructors pack again after changing visibility.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.ButtonGroup bgProcentValoareFixa;
    /**
     * Panel at the bottom of the dialog that holds the apply and exit buttons.
     */
    private javax.swing.JPanel bApplyDiscount;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JRadioButton rbProcent;
    private javax.swing.JRadioButton rbToateProdusele;
    private javax.swing.JRadioButton rbUltimulProdus;
    private javax.swing.JRadioButton rbValoareFixa;
    private javax.swing.JTextField tfValoareTvaDiscount;
    private javax.swing.JTextField tbValoareDiscount;
    private javax.swing.JTextField tfProcentDiscount;
    private javax.swing.JLabel tiProcent;
    private javax.swing.JLabel totalFaraTVA;
    private javax.swing.JLabel totalTVA;
    private javax.swing.JLabel valoareDiscountLabel;
    // End of variables declaration//GEN-END:variables
    

}
