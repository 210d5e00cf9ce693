/*
 * Holds one article or document position (name, unit, currency, price, quantity, value, VAT,
 * translation, discount and reversal links) and moves it between memory and the database through
 * DBAccess. save() picks its work from the position type: it inserts or updates the catalogue row
 * plus an optional translation, flags an invoice as discounted, or marks an invoice reversed and
 * records a stornari row. The static loaders turn invoice, aviz or receipt rows into lists of
 * Articol marked not to be saved again, link each discount line to the earlier lines it covers and
 * spread its amount over them with distributeDiscount. Other static helpers sum the quantities and
 * VAT already reversed, still open or still invoiceable for one article, price and source
 * document. The price helpers convert between prices with and without VAT, using Common's
 * VAT-payer flag and rate lookup and the type of the Gestiune named in gestiunePredatoare.
 */
package norsatro.db.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;

/**
 * Clasa pentru tabela articole
 */
public class Articol implements Serializable {
    
    /**
     * Article name; together with cod and serviciu it is the key save() uses to find an existing
     * catalogue row.
     */
    private String denumire;
    private String um;
    private String moneda;
    private String articolTradus;
    private String umTradus;
    private String codLimba;
    /**
     * 'y' means pret already includes VAT; getPretFaraTVA strips VAT only in that case, and the
     * loaders set 'n' on every row they build.
     */
    private char cuTva;
    /**
     * Only 'y' lets save() write the catalogue row for an "articol" position; any other value
     * makes that branch do nothing.
     */
    private char insert;
    /**
     * Key into cote_tva, passed to Common.getProcentCota for the rate; -1 is used for articles of
     * a non VAT payer and by the constructor without VAT.
     */
    private int tvaId;
    /**
     * VAT rate as a whole percent; distributeDiscount fills it from tvaId when it is zero or
     * negative and tvaId is positive.
     */
    private int cotaTva;
    /**
     * Catalogue id; save() replaces it with the newly inserted id or with the id of the matching
     * existing row.
     */
    private int articolId;
    /**
     * After save() of a storno position this holds the id of the stornari row just inserted.
     */
    private int stornoId;
    private int stornoPtFacturaId;
    private BigDecimal pret;
    private BigDecimal cantitate;
    private BigDecimal valoare;
    private BigDecimal valoareTva;
    /**
     * Unit price; besides its own setter, getPretFaraTVA and setPretFaraTVA overwrite it whenever
     * they strip VAT.
     */
    private BigDecimal pretUnitar;
    /**
     * Price with VAT; roundToPrecision reuses a non-zero value instead of recomputing it, then
     * stores its rounded result back here.
     */
    private BigDecimal pretCuTva;
    /**
     * Chooses the save() branch: "articol", "discount", "storno_total", "storno_avans" or
     * "storno_partial"; save() calls equals on it, so it must be set before save() unless dontSave
     * is true.
     */
    private String tipPozitie;
    private int facturaId;
    private int facturaStornoId;
    /**
     * Raw list of aviz position ids, only read and written through its getter and setter here.
     */
    private ArrayList avizeArticoleId = new ArrayList();
    /**
     * queryAvizArticole fills it from aa_id, and discount lines read from avize are matched to
     * their target lines by this value.
     */
    private int avizArticolId = 0; //prinde id-ul din tabela avize_articole
    private int proformaArticolId = 0;
    /**
     * Stays -1 until a loader copies fa_stornata_id or aa_stornat_id into it.
     */
    private int faStornataId = -1;
    /**
     * Id of the facturi_articole row; discount_articole links discount lines to target lines by
     * this id when tip_doc is 'n'.
     */
    private int faId = -1;
    private boolean isDiscount = false;
    /**
     * Receipt id, copied from bon_id by queryArticole; queryAvizArticole always sets it to 0.
     */
    int bonId = 0;
    /**
     * Article code, "" by default; as part of the lookup key in save(), an article without code
     * only matches catalogue rows whose cod is also "".
     */
    String cod = "";
    BigDecimal cantitateConfDoc = BigDecimal.ZERO;
    BigDecimal adaosProcent = BigDecimal.ZERO;
    BigDecimal adaosValoric = BigDecimal.ZERO;
    BigDecimal pretCuAdaos = BigDecimal.ZERO;
    /**
     * Service flag kept as an int: setIsServiciu stores 1 or 0, isServiciu treats any positive
     * value as a service, and save() writes it to is_serviciu.
     */
    int serviciu = 0;
    /**
     * Name of the delivering management unit; the price methods pass it to
     * Gestiune.findByDenumire, and the unit's type decides how VAT is handled.
     */
    String gestiunePredatoare = null;
    String gestiunePrimitoare = null;
    /**
     * -1 until a transaction id is set from outside.
     */
    int tranzactieId = -1;
    ModificarePret modificarePret = null;
    /**
     * For a discount line, the lines the discount applies to; the loaders build it from
     * discount_articole.
     */
    ArrayList<Articol> articoleDiscount;
    /**
     * Discount percent, read from procent_discount only for rows flagged as discount.
     */
    BigDecimal procent = BigDecimal.ZERO;
    int stornoAvizId = -1;
    /**
     * This line's share of a discount, set by distributeDiscount; zero until then.
     */
    BigDecimal valoareDiscount = BigDecimal.ZERO;
    /**
     * Kept as 1 or 0; isDiscountAplicatPeNir tests for exactly 1.
     */
    int discountAplicatPeNir = 0;
    BigDecimal cantitateInventar = BigDecimal.ZERO;
    /**
     * When true, save() returns at once; every loader here sets it so rows read from the database
     * are not written back.
     */
    boolean dontSave = false;
    
    /**
     * returneaza un articol gol
     */
    public Articol() {
        // Only the name is initialised; tipPozitie and codLimba stay null, so they must be set
        // before save() is called with dontSave false.
        denumire = "";
    }
    /**
     * constructorul clasei pentru preluarea
     * informatiilor despre articol, fara traducere
     */
    public Articol(String _denumire, String _um, String _moneda,
            char _cu_tva, int _tva_id, BigDecimal _pret, char _insert) {
        // Quantity, value, VAT value, position type and language stay null, so save() still needs
        // the position type set before it can run.
        denumire = _denumire;
        um = _um;
        moneda = _moneda;
        cuTva = _cu_tva;
        setTva_id(_tva_id);
        pret = _pret;
        setInsert(_insert);
    }
    
    /**
     * Adds quantity, line value and VAT value to the price-only form; translation fields and the
     * position type are left unset.
     */
    public Articol(String _denumire, String _um, String _moneda,
            char _cu_tva, int _tva_id, BigDecimal _pret,
            BigDecimal _cantitate, BigDecimal _valoare, BigDecimal _valoare_tva,
            char _insert) {
        denumire = _denumire;
        um = _um;
        moneda = _moneda;
        cuTva = _cu_tva;
        setTva_id(_tva_id);
        pret = _pret;
        cantitate = _cantitate;
        valoare = _valoare;
        valoareTva = _valoare_tva;
        setInsert(_insert);
    }
    
    /**
     * Full form with translation and storno id; the codLimba given here is what save() compares
     * with "ro" to decide whether a traduceri_articole row is written.
     */
    public Articol(String _denumire, String _um, String _articol_tradus, String _um_tradus,
            String _cod_limba, String _moneda, char _cu_tva, int _tva_id, int _storno_id,
            BigDecimal _pret, BigDecimal _cantitate, BigDecimal _valoare, BigDecimal _valoare_tva, char _insert) {
        denumire = _denumire;
        um = _um;
        setArticol_tradus(_articol_tradus);
        setUm_tradus(_um_tradus);
        setCod_limba(_cod_limba);
        moneda = _moneda;
        cuTva = _cu_tva;
        setTva_id(_tva_id);
        setStorno_id(_storno_id);
        pret = _pret;
        cantitate = _cantitate;
        valoare = _valoare;
        valoareTva = _valoare_tva;
        setInsert(_insert);
    }
    
    /**
     * Adds the position type and invoice id, which pick the save() branch and the facturi row that
     * the discount and storno branches update.
     */
    public Articol(String _denumire, String _um, String _articol_tradus, String _um_tradus,
            String _cod_limba, String _moneda, char _cu_tva, int _tva_id, int _storno_id, BigDecimal _pret,
            BigDecimal _cantitate, BigDecimal _valoare, BigDecimal _valoare_tva, char _insert,
            String _tip_pozitie, int _factura_id) {
        denumire = _denumire;
        um = _um;
        setArticol_tradus(_articol_tradus);
        setUm_tradus(_um_tradus);
        setCod_limba(_cod_limba);
        moneda = _moneda;
        cuTva = _cu_tva;
        setTva_id(_tva_id);
        setStorno_id(_storno_id);
        pret = _pret;
        cantitate = _cantitate;
        valoare = _valoare;
        valoareTva = _valoare_tva;
        setInsert(_insert);
        tipPozitie = _tip_pozitie;
        facturaId = _factura_id;
    }
    
    /**
     * Also takes the delivering unit, the discount target list and the percent; the list is stored
     * as the same object, so later changes to it are visible through getArticoleDiscount.
     */
    public Articol(String _denumire, String _um, String _articol_tradus, String _um_tradus,
            String _cod_limba, String _moneda, char _cu_tva, int _tva_id, int _storno_id,
            BigDecimal _pret, BigDecimal _cantitate, BigDecimal _valoare,
            BigDecimal _valoare_tva, char _insert, String _tip_pozitie, int _factura_id,String gestiunePredatoare,ArrayList       articoleDiscount,BigDecimal procent) {
        denumire = _denumire;
        um = _um;
        setArticol_tradus(_articol_tradus);
        setUm_tradus(_um_tradus);
        setCod_limba(_cod_limba);
        moneda = _moneda;
        cuTva = _cu_tva;
        setTva_id(_tva_id);
        setStorno_id(_storno_id);
        pret = _pret;
        cantitate = _cantitate;
        valoare = _valoare;
        valoareTva = _valoare_tva;
        setInsert(_insert);
        tipPozitie = _tip_pozitie;
        facturaId = _factura_id;
        this.gestiunePredatoare=gestiunePredatoare;
        this.articoleDiscount=articoleDiscount;
        this.procent=procent;
    }
    
    /**
     * Same as the form with position type and invoice id, plus the unit price stored in
     * pretUnitar.
     */
    public Articol(String _denumire, String _um, String _articol_tradus, String _um_tradus,
            String _cod_limba, String _moneda, char _cu_tva, int _tva_id, int _storno_id,
            BigDecimal _pret, BigDecimal _cantitate, BigDecimal _valoare,
            BigDecimal _valoare_tva, char _insert, String _tip_pozitie, int _factura_id, BigDecimal _pret_unitar) {
        denumire = _denumire;
        um = _um;
        setArticol_tradus(_articol_tradus);
        setUm_tradus(_um_tradus);
        setCod_limba(_cod_limba);
        moneda = _moneda;
        cuTva = _cu_tva;
        setTva_id(_tva_id);
        setStorno_id(_storno_id);
        pret = _pret;
        cantitate = _cantitate;
        valoare = _valoare;
        valoareTva = _valoare_tva;
        setInsert(_insert);
        tipPozitie = _tip_pozitie;
        facturaId = _factura_id;
        setPret_unitar(_pret_unitar);
    }
    
    /**
     * Adds facturaStornoId, which the storno branches of save() write into the factura_storno_id
     * column of stornari.
     */
    public Articol(String _denumire, String _um, String _articol_tradus, String _um_tradus,
            String _cod_limba, String _moneda, char _cu_tva, int _tva_id, int _storno_id,
            BigDecimal _pret, BigDecimal _cantitate, BigDecimal _valoare,
            BigDecimal _valoare_tva, char _insert, String _tip_pozitie, int _factura_id, int _factura_storno_id) {
        denumire = _denumire;
        um = _um;
        setArticol_tradus(_articol_tradus);
        setUm_tradus(_um_tradus);
        setCod_limba(_cod_limba);
        moneda = _moneda;
        cuTva = _cu_tva;
        setTva_id(_tva_id);
        setStorno_id(_storno_id);
        pret = _pret;
        cantitate = _cantitate;
        valoare = _valoare;
        valoareTva = _valoare_tva;
        setInsert(_insert);
        tipPozitie = _tip_pozitie;
        facturaId = _factura_id;
        setFactura_storno_id(_factura_storno_id);
    }
    
    /**
     * Form for a position without VAT: VAT value becomes zero, tvaId and cotaTva become -1 and
     * cuTva 'n'.
     */
    public Articol(String _denumire, String _um, String _moneda,
            BigDecimal _pret, BigDecimal _cantitate, BigDecimal _valoare,
            char _insert) {
        denumire = _denumire;
        um = _um;
        moneda = _moneda;
        pret = _pret;
        cantitate = _cantitate;
        valoare = _valoare;
        valoareTva = BigDecimal.valueOf(0);
        setTva_id(-1);
        cotaTva = -1;
        cuTva = 'n';
        setInsert(_insert);
    }

    /**
     * Inventory form: the translated name and unit are set to "" rather than null, while
     * tipPozitie stays null.
     */
    public Articol(int articol_id, String denumire, String cod, String um, BigDecimal cantitate,BigDecimal cantitateInventar) {
        this.articolId = articol_id;
        this.denumire = denumire;
        this.cod = cod;
        this.um = um;
        this.cantitate = cantitate;
        this.cantitateInventar = cantitateInventar;
        articolTradus = "";
        umTradus = "";
    }
    /**
     * Salveaza in BD pozitia: articolul (daca flagul insert este 'y'),
     * discountul sau stornarea, in functie de tipul pozitiei
     */
    public void save() throws SQLException {
        // daca nu doresc sa salveze, ies
        if (dontSave) {
            // Rows loaded from the database carry dontSave true, so saving them has no effect.
            return;
        }
        //verific daca articolul este din tabela articole sau discounturi
        if (getTip_pozitie().equals("articol")) {
            // salvam datele doar daca articol a fost bifat pentru introducere
            if (insert == 'y') {
                // The lookup key is name, code and service flag; ORDER BY articol_id DESC with
                // LIMIT 1 picks the newest matching catalogue row when several exist.
                Object[] rowSearch = new Object[]{denumire, cod, serviciu};
                String querySearch =
                        "SELECT articol_id, moneda FROM articole WHERE denumire = ? AND cod = ? AND is_serviciu = ? ORDER BY articol_id DESC LIMIT 1";
                // articol_existent, mon and id_articol keep the lookup result for the branch
                // choice below and for the id stored after the write.
                boolean articol_existent = false;
                String mon = "";
                int id_articol = -1;
                //interogam baza de date pentru aflarea existentei articolului
                ResultSet rs = DBAccess.queryRowsWithParams(querySearch, rowSearch);
                // At most one row comes back; its id and currency decide between insert, update or
                // an early exit.
                if (rs.next()) {
                    //articolul exista
                    id_articol = rs.getInt("articol_id");
                    mon = rs.getString("moneda");
                    articol_existent = true;
                }
                // The result set is closed before any write, and rs is reused later for the
                // translation lookup.
                rs.close();
                String query = "";
                // Not found: insert. Found with another currency: return without writing anything,
                // leaving articolId unchanged and skipping the translation. Found with the same
                // currency: update.
                if (!articol_existent) {
                    // articolul nu exista si il inseram
                    if (Common.isPlatitorTva()) {
                        // A VAT payer stores the object's tvaId and cuTva; pret is concatenated as
                        // text, so a null price becomes the SQL word null.
                        query = "INSERT INTO articole(denumire,um,moneda,pret,tva_id,cu_tva," +
                                "deleted,cod,is_serviciu) VALUES (" + Common.quoteSql(denumire) + ", " +
                                Common.quoteSql(um) + ", " +
                                Common.quoteSql(moneda) + ", " +
                                pret + ", " +
                                getTva_id() + ", '" + cuTva +
                                "', 'n'," +
                                Common.quoteSql(cod) + "," +
                                serviciu + ")";
                    } else {
                        // A non VAT payer always stores tva_id -1 and cu_tva 'y', whatever the
                        // object holds.
                        query = "INSERT INTO articole(denumire,um,moneda,pret,tva_id,cu_tva," +
                                "deleted,cod,is_serviciu) VALUES (" + Common.quoteSql(denumire) + ", " +
                                Common.quoteSql(um) + ", " +
                                Common.quoteSql(moneda) + ", " +
                                pret + ", " + "'-1', " + "'y" +
                                "', 'n'," + Common.quoteSql(cod) + "," + serviciu + ")";
                    }
                } else if (!mon.equals(moneda)) {
                    //articolul exista cu alta moneda, nu se salveaza
                    return;
                } else {
                    //daca articolul a mai existat, ii facem update cu noile valori
                    if (Common.isPlatitorTva()) {
                        // Rewrites every catalogue field of the matched row and sets deleted back
                        // to 'n', so a deleted article found by the lookup becomes active again.
                        query = "UPDATE articole SET denumire = " + Common.quoteSql(denumire) + ", " +
                                "um = " + Common.quoteSql(um) + ", " +
                                "moneda = " + Common.quoteSql(moneda) + ", " +
                                "pret = " + pret + ", " +
                                "tva_id = " + getTva_id() + ", " +
                                "cu_tva = '" + cuTva + "', " +
                                "deleted = 'n'," +
                                "cod=" + Common.quoteSql(cod) + "," +
                                "is_serviciu=" + serviciu +
                                " WHERE articol_id = " + id_articol;
                    } else {
                        // Same update for a non VAT payer, again forcing tva_id -1 and cu_tva 'y'.
                        query = "UPDATE articole SET denumire = " + Common.quoteSql(denumire) + ", " +
                                "um = " + Common.quoteSql(um) + ", " +
                                "moneda = " + Common.quoteSql(moneda) + ", " +
                                "pret = " + pret + ", " +
                                "tva_id ='-1', " +
                                "cu_tva = 'y', " +
                                "deleted = 'n'," +
                                "cod=" + Common.quoteSql(cod) + "," +
                                "is_serviciu=" + serviciu +
                                " WHERE articol_id = " + id_articol;
                    }
                }
                // Diagnostic output on standard error of the id before the write.
                System.err.println("before-------------articol_id = " + getArticol_id());
                // Runs the insert or update built above.
                DBAccess.fetchUid(query);
                // After an insert the new key comes from Common.getLastInsertId; after an update
                // the id found by the lookup is kept.
                if (!articol_existent) {
                    setArticol_id(Common.getLastInsertId());
                } else {
                    // se retine id-ul articolului
                    setArticol_id(id_articol);
                }
                System.out.println("query = " + query);
                System.err.println("articol_id = " + getArticol_id());
                // acum verificam daca a fost specificata si "traducerea" articolului
                boolean traducere_existenta = false;
                // The translation step runs for any language code other than "ro", ignoring case
                // and surrounding spaces, so "RO " skips it too; codLimba must be non-null here.
                if (!codLimba.trim().toLowerCase().equals("ro")) {
                    // Looks for an existing translation of this article in the same language,
                    // comparing lowercased codes.
                    query = "SELECT articol_id FROM traduceri_articole WHERE " +
                            "articol_id = " + getArticol_id() + " AND lower(cod_limba) = ?";
                    rs = DBAccess.queryRowsWithParams(query, new Object[]{codLimba.trim().toLowerCase()});
                    if (rs.next()) {
                        // exista traducerea
                        traducere_existenta = true;
                    }
                    rs.close();
                    // construim query-ul
                    if (!traducere_existenta) {
                        // se face inseratul
                        query = "INSERT INTO traduceri_articole(articol_id,cod_limba,denumire,um) " +
                                "VALUES (" + getArticol_id() + ", " +
                                Common.quoteSql(codLimba) + ", " +
                                Common.quoteSql(articolTradus) + ", " +
                                Common.quoteSql(umTradus) + ")";
                    } else {
                        // se face update-ul
                        query = "UPDATE traduceri_articole SET " +
                                "denumire = " + Common.quoteSql(articolTradus) + ", " +
                                "um = " + Common.quoteSql(umTradus) +
                                " WHERE articol_id = " + getArticol_id() + " AND " +
                                "lower(cod_limba) = " + Common.quoteSql(codLimba.trim().toLowerCase());
                    }
                    // Inserts a translation when none exists, otherwise updates its name and unit;
                    // the insert stores codLimba as given, while lookups compare the lowercased
                    // form.
                    DBAccess.fetchUid(query);
                }
            }
        } else if (getTip_pozitie().equals("discount")) {
            // daca o factura are discount adaugam "y" in coloana discount
            String query = "UPDATE facturi SET discount = 'y' WHERE factura_id = '" +
                    getFactura_id() + "'";
            // A discount position writes nothing to articole; it only sets discount 'y' on the
            // invoice given by facturaId.
            DBAccess.fetchUid(query);
        } else if (getTip_pozitie().equals("storno_total") ||
                getTip_pozitie().equals("storno_avans")) {
            // se face update la fact. la care se face stornare ca sa atentionam
            // ca este stornata si se face inserarea in tabela de stornari
            String query = "UPDATE facturi SET stornata = 'y' WHERE factura_id = '" +
                    getFactura_id() + "'";
            // Total and advance reversals mark the reversed invoice stornata 'y'.
            DBAccess.fetchUid(query);
            // Stores value and VAT negated, so a reversal built with value 100 and VAT 19 is saved
            // as -100 and -19; both values must be non-null.
            query = "INSERT INTO stornari(factura_id,valoare_stornata," +
                    "tva_stornat,factura_storno_id) VALUES (" + getFactura_id() + "," +
                    getValoare().negate() + "," + getValoareTva().negate() + "," +
                    getFactura_storno_id() + ")";
            // The id of the new stornari row then replaces stornoId.
            DBAccess.fetchUid(query);
            // aflam id-ul stornarii
            setStorno_id(Common.getLastInsertId());
        } else if (getTip_pozitie().equals("storno_partial")) {
            // A partial reversal follows the same steps but marks the invoice stornata 'p'.
            String query = "UPDATE facturi SET stornata = 'p' WHERE factura_id = '" +
                    getFactura_id() + "'";
            DBAccess.fetchUid(query);
            query = "INSERT INTO stornari(factura_id,valoare_stornata," +
                    "tva_stornat,factura_storno_id) VALUES (" + getFactura_id() + "," +
                    getValoare().negate() + "," + getValoareTva().negate() + "," +
                    getFactura_storno_id() + ")";
            DBAccess.fetchUid(query);
            // aflam id-ul stornarii
            setStorno_id(Common.getLastInsertId());
        }
    }
    
    /** Returneaza denumirea articolului */
    public String getDenumire() {
        return denumire;
    }
    /** Seteaza denumirea articolului */
    public void setDenumire(String denumire) {
        this.denumire = denumire;
    }
    /** Returneaza um/articol*/
    public String getUM() {
        return um;
    }
    /** Seteaza um/articol */
    public void setUM(String um) {
        this.um = um;
    }
    /** Seteaza moneda articolului */
    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }
    /** Returneaza moneda articolului */
    public String getMoneda() {
        return moneda;
    }
    /** Returneaza daca pretul articolului include sau nu TVA */
    public char getCuTva() {
        return cuTva;
    }
    /** Pretul articolului */
    public BigDecimal getPret() {
        return pret;
    }
    /** Returneaza cantitatea articolului */
    public BigDecimal getCantitate() {
        return cantitate;
    }
    /* Seteaza cantitatea articolului */
    public void setCantitate(BigDecimal cantitate) {
        this.cantitate = cantitate;
    }
    /* Valoarea totala a articolului, fara TVA */
    public BigDecimal getValoare() {
        return valoare;
    }
    /* seteaza valoarea totala a articolului, fara TVA */
    public void setValoare(BigDecimal valoare) {
        this.valoare = valoare;
    }
    /** Valoarea TVA-ului articolului */
    public BigDecimal getValoareTva() {
        return valoareTva;
    }
    /** Seteaza valoarea TVA-ului articolului */
    public void setValoareTva(BigDecimal valoare_tva) {
        this.valoareTva = valoare_tva;
    }
    
    /**
     * Alias of getArticol_id.
     */
    public int getId() {
        return getArticol_id();
    }
    /** Returneaza daca articolul va fi sau nu adaugat in catalogul de articole ('y'/'n') */
    public char getInsert() {
        return insert;
    }
    /** Metoda care seteaza daca articolul va fi sau nu adaugat in catalogul
     * de articole - daca insert != 'y', metoda save() nu salveaza articolul
     */
    public void setInsert(char insert) {
        this.insert = insert;
    }
    
    /*Denumirea articolului in limba straina */
    public String getArticol_tradus() {
        return articolTradus;
    }
    /** Seteaza denumirea articolului in limba straina */
    public void setArticol_tradus(String articol_tradus) {
        this.articolTradus = articol_tradus;
    }
    /*Um-ul articolului in limba straina*/
    public String getUm_tradus() {
        return umTradus;
    }
    /** Seteaza um-ul articolului in limba straina */
    public void setUm_tradus(String um_tradus) {
        this.umTradus = um_tradus;
    }
    /** Returneaza codul limbii straine */
    public String getCod_limba() {
        return codLimba;
    }
    /** Seteaza codul limbii straine */
    public void setCod_limba(String cod_limba) {
        this.codLimba = cod_limba;
    }
    /** Returneaza id-ul articolului */
    public int getArticol_id() {
        return articolId;
    }
    /** Seteaza id-ul articolului */
    public void setArticol_id(int articol_id) {
        this.articolId = articol_id;
    }
    /** Returneaza id-ul cotei TVA a articolului */
    public int getTva_id() {
        return tvaId;
    }
    /** Seteaza id-ul TVA-ului articolului */
    public void setTva_id(int tva_id) {
        this.tvaId = tva_id;
    }
    /**
     * Returneaza id-ul storno-ului existent al articolului
     */
    public int getStorno_id() {
        return stornoId;
    }
    /**
     * metoda care seteaza id-ul storno-ului articolului din tabela stornari
     */
    public void setStorno_id(int storno_id) {
        this.stornoId = storno_id;
    }
    /** Returneaza tipul poztiei in factura - articol/discount/storno_total/storno_partial */
    public String getTip_pozitie() {
        return tipPozitie;
    }
    /** Seteaza tipul poztiei in factura - articol/discount/storno_total/storno_partial sau
     * storno_avans
     */
    public void setTip_pozitie(String tip_pozitie) {
        this.tipPozitie = tip_pozitie;
    }
    /** Returneaza id-ul facturii */
    public int getFactura_id() {
        return facturaId;
    }
    /** Seteaza id-ul facturii */
    public void setFactura_id(int factura_id) {
        this.facturaId = factura_id;
    }
    /** Returneaza id-ul facturii care a generat stornarea */
    public int getFactura_storno_id() {
        return facturaStornoId;
    }
    /** Metoda care seteaza id-ul facturii care a generat stornarea */
    public void setFactura_storno_id(int factura_storno_id) {
        this.facturaStornoId = factura_storno_id;
    }
    /** Seteaza pretul unitar al unui articol */
    public void setPret(BigDecimal pret) {
        this.pret = pret;
    }
    /** Returneaza pretul unitar al unui articol */
    public BigDecimal getPret_unitar() {
        return pretUnitar;
    }
    /** Metoda care seteaza pretul unitar al articolului */
    public void setPret_unitar(BigDecimal pret_unitar) {
        this.pretUnitar = pret_unitar;
    }
    
    /**
     * get pret fara TVA
     */
    public BigDecimal getPretFaraTVA() {
        // A missing price yields zero instead of failing.
        if (getPret() == null) {
            return BigDecimal.ZERO;
        }
        // Only a VAT payer with cuTva 'y' gets VAT removed; in every other case pret comes back
        // unchanged.
        if (Common.isPlatitorTva()) {
            if (cuTva == 'y') {
                // The rate is looked up from tvaId on each call.
                final BigDecimal procent = Common.getProcentCota(tvaId);
                // The result keeps the price's own scale but never fewer than two decimals.
                int scale = getPret().scale();
                scale = scale < 2 ? 2 : scale;
                // Net = gross × 100 / (100 + rate), with the factor held to 20 digits; gross
                // 119.00 at rate 19 gives 0.84033613445378151261 × 119.00, which rounds to 100.00.
                pretUnitar = getPret().multiply(BigDecimal.valueOf(100)
                        .divide(procent.add(BigDecimal.valueOf(100)),
                        new MathContext(20, RoundingMode.HALF_UP)));
                // The rounded net price is also stored in pretUnitar, so this getter changes
                // state.
                pretUnitar = pretUnitar.setScale(scale, RoundingMode.HALF_UP);
                return pretUnitar;
            } else {
                return getPret();
            }
        } else {
            return getPret();
        }
    }
    
    /**
     * seteaza pretul fara taxe
     */
    public void setPretFaraTVA(BigDecimal pretFaraTva) {
        // The unit's type and the service flag decide whether the given price is treated as gross.
        Gestiune gest = Gestiune.findByDenumire(gestiunePredatoare);
        // The rate is fetched before the branch, even on paths that do not use it.
        final BigDecimal lproc = Common.getProcentCota(tvaId);
        // Scale of the result is that of the input, with a minimum of two decimals.
        int scale = pretFaraTva.scale();
        scale = scale < 2 ? 2 : scale;
        // Only a VAT payer, for a non-service article in a unit of type 1, stores the price with
        // VAT removed; every other case stores the given value unchanged.
        if (Common.isPlatitorTva()) {
            if (gest != null && !isServiciu()) {
                if (gest.getTip() == 1) {
                    // Example: 121.00 at rate 21 becomes 121.00 × 100 / 121 = 100.00, stored in
                    // both pretUnitar and pret.
                    pretUnitar = pretFaraTva.multiply(BigDecimal.valueOf(100)
                            .divide(lproc.add(BigDecimal.valueOf(100)),
                            new MathContext(20, RoundingMode.HALF_UP)));
                    pretUnitar = pretUnitar.setScale(scale, RoundingMode.HALF_UP);
                    setPret(pretUnitar);
                } else {
                    setPret(pretFaraTva);
                }
            } else {
                setPret(pretFaraTva);
            }
        } else {
            setPret(pretFaraTva);
        }
    }
    
    public boolean getDontSave() {
        return dontSave;
    }
    
    public void setDontSave(boolean dontSave) {
        this.dontSave = dontSave;
    }
    
    /**
     * functie care returneaza proceentul de TVA asociat tva_id
     */
    public int getCota_tva() {
        // Whole percent matching tvaId; the loaders fill it from the joined cote_tva.procent
        // column.
        return cotaTva;
    }
    
    /**
     * metoda care seteaza cota_tva, asociata la tva_id
     */
    public void setCota_tva(int cota_tva) {
        this.cotaTva = cota_tva;
    }
    
    /** Metoda care returneaza daca pretul articolului include sau nu TVA */
    @Deprecated
    public char getCu_tva() {
        // Same value as getCuTva.
        return cuTva;
    }
    /** Metoda care seteaza daca pretul articolului contine sau nu TVA */
    public void setCu_tva(char cu_tva) {
        this.cuTva = cu_tva;
    }
    /*metoda deprecated pentru returnarea um-ului articolului*/
    @Deprecated
    public String getUm() {
        // Same value as getUM.
        return um;
    }
    /* metoda deprecated care seteaza um-ul articolului*/
    @Deprecated
    public void setUm(String um) {
        this.um = um;
    }
    /** Metoda care returneaza valoarea TVA-ului pentru articol */
    @Deprecated
    public BigDecimal getValoare_tva() {
        // Same value as getValoareTva.
        return valoareTva;
    }
    /** Metoda care seteaza valoarea TVA-ului pentru articol */
    @Deprecated
    public void setValoare_tva(BigDecimal valoare_tva) {
        this.valoareTva = valoare_tva;
    }

    public int getStorno_pt_factura_id() {
        // Id of the invoice (or aviz, for aviz lines) that this line reverses.
        return stornoPtFacturaId;
    }
    
    public void setStorno_pt_factura_id(int storno_pt_factura_id) {
        this.stornoPtFacturaId = storno_pt_factura_id;
    }

    public BigDecimal getPret_cu_tva() {
        return pretCuTva;
    }

    public void setPret_cu_tva(BigDecimal pret_cu_tva) {
        this.pretCuTva = pret_cu_tva;
    }
    
    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public BigDecimal getAdaosProcent() {
        return adaosProcent;
    }

    public void setAdaosProcent(BigDecimal adaosProcent) {
        this.adaosProcent = adaosProcent;
    }

    public BigDecimal getAdaosValoric() {
        return adaosValoric;
    }

    public void setAdaosValoric(BigDecimal adaosValoric) {
        this.adaosValoric = adaosValoric;
    }

    public BigDecimal getCantitateConfDoc() {
        return cantitateConfDoc;
    }

    public void setCantitateConfDoc(BigDecimal cantitateConfDoc) {
        this.cantitateConfDoc = cantitateConfDoc;
    }

    public BigDecimal getPretCuAdaos() {
        return pretCuAdaos;
    }

    public void setPretCuAdaos(BigDecimal pretCuAdaos) {
        this.pretCuAdaos = pretCuAdaos;
    }
    
    public boolean isServiciu() {
        // Any positive stored value counts as a service.
        return serviciu > 0;
    }
    
    public void setIsServiciu(boolean isServiciu) {
        // Maps the flag to 1 or 0, the values save() writes and the loaders compare against.
        this.serviciu = isServiciu ? 1 : 0;
    }
    
    public String getGestiunePredatoare() {
        return gestiunePredatoare;
    }
    
    public void setGestiunePredatoare(String gestiunePredatoare) {
        this.gestiunePredatoare = gestiunePredatoare;
    }
    
    public String getGestiunePrimitoare() {
        return gestiunePrimitoare;
    }
    
    public void setGestiunePrimitoare(String gestiunePrimitoare) {
        this.gestiunePrimitoare = gestiunePrimitoare;
    }

    public int getProformaArticolId() {
        return proformaArticolId;
    }

    public void setProformaArticolId(int proformaArticolId) {
        this.proformaArticolId = proformaArticolId;
    }

    public BigDecimal getValoareDiscount() {
        return valoareDiscount;
    }

    public void setValoareDiscount(BigDecimal valoareDiscount) {
        this.valoareDiscount = valoareDiscount;
    }
    
    /**
     * Runs a caller-supplied query and maps each row to an Articol marked dontSave with position
     * type "articol"; the query must return every column read below, plus procent_discount for
     * discount rows.
     */
    public static ArrayList<Articol> queryArticole(String query, Object[] params) {
        try {
            // Any exception during the query or the mapping is printed and an empty list is
            // returned.
            return (ArrayList) DBAccess.queryWithHandler(query, params, new ResultSetHandler() {
                @Override
                public Object handle(ResultSet rs) throws SQLException {
                    ArrayList<Articol> articole = new ArrayList<Articol>();
                    while (rs.next()) {
                        int _articol_id = rs.getInt("articol_id");
                        int _factura_id = rs.getInt("factura_id");
                        String _denumire = rs.getString("denumire");
                        String _um = rs.getString("um");
                        String _articol_tradus = rs.getString("articol_tradus");
                        String _um_tradus = rs.getString("um_tradus");
                        // cu_tva is not read from the row; every loaded line gets 'n'.
                        char _cu_tva = 'n';
                        int _tva_id = rs.getInt("tva_id");
                        int _storno_id = rs.getInt("storno_id");
                        // Numeric columns are read as double and converted with
                        // BigDecimal.valueOf, which goes through Double.toString, so 0.1 stays 0.1
                        // rather than becoming its long binary expansion.
                        BigDecimal _pret = BigDecimal.valueOf(rs.getDouble("pret"));
                        BigDecimal _cantitate = BigDecimal.valueOf(rs.getDouble("cantitate"));
                        BigDecimal _valoare_articol_TVA = BigDecimal.valueOf(rs.getDouble("tva"));
                        BigDecimal _valoare_articol = BigDecimal.valueOf(rs.getDouble("valoare"));
                        int _storno_pentru_factura = rs.getInt("storno_pt_factura_id");
                        int _fa_stornata_id = rs.getInt("fa_stornata_id");
                        String _isDiscount = rs.getString("isDiscount");
                        int _fa_id = rs.getInt("fa_id");
                        int bonId = rs.getInt("bon_id");
                        String lcod = rs.getString("cod");
                        String _tip_pozitie = "articol";
                        Articol art = new Articol();
                        art.setArticol_id(_articol_id);
                        art.setDenumire(_denumire);
                        art.setUM(_um);
                        art.setArticol_tradus(_articol_tradus);
                        art.setUm_tradus(_um_tradus);
                        art.setTva_id(_tva_id);
                        art.setStorno_id(_storno_id);
                        art.setPret(_pret);
                        // The loaded price is used both as pret and as pretUnitar.
                        art.setPret_unitar(_pret);
                        art.setCantitate(_cantitate);
                        art.setValoare(_valoare_articol);
                        art.setValoareTva(_valoare_articol_TVA);
                        art.setCu_tva(_cu_tva);
                        art.setDontSave(true);
                        art.setFactura_id(_factura_id);
                        art.setTip_pozitie(_tip_pozitie);
                        art.setStorno_pt_factura_id(_storno_pentru_factura);
                        art.setFaStornataId(_fa_stornata_id);
                        // A row is a discount line when its isDiscount column equals "d".
                        art.setDiscount(_isDiscount.compareTo("d") == 0 ? true : false);
                        art.setFaId(_fa_id);
                        art.setBon_id(bonId);
                        art.setCod(lcod);
                        art.setGestiunePredatoare(rs.getString("gestiune_predatoare"));
                        art.setIsServiciu(rs.getInt("is_serviciu") == 1);
                        art.setDiscount(_isDiscount.equals("d"));
                        // Targets are looked up in discount_articole by this line's fa_id with
                        // tip_doc 'n', but only lines already added from earlier rows can match,
                        // so the query must return targets before their discount line.
                        if (art.isDiscount()) {
                            art.setProcent(rs.getBigDecimal("procent_discount"));
                            ResultSet rs1 = DBAccess.queryRowsWithParams("SELECT pt_xa_id FROM " +
                                    "discount_articole WHERE " +
                                    "xa_id_discount = ? and tip_doc='n'",
                                    new Object[]{art.getFaId()});
                            ArrayList list = new ArrayList();
                            while (rs1.next()) {
                                for (Articol articol : articole) {
                                    if (articol.getFaId() == rs1.getInt("pt_xa_id")) {
                                        list.add(articol);
                                    }
                                }
                            }
                            art.setArticoleDiscount(list);
                            // The discount line's value and VAT are then spread over the matched
                            // targets, setting each one's valoareDiscount.
                            distributeDiscount(list, art.getValoare(), art.getValoareTva());
                        }
                        articole.add(art);
                    }
                    return articole;
                }
            });
        } catch (Exception ex) {
            // The trace goes to standard error and callers receive an empty list, not null.
            ex.printStackTrace();
            return new ArrayList<Articol>();
        }
    }
    
    /**
     * Aviz counterpart of queryArticole: aviz_id goes into facturaId, storno_pt_aviz_id into
     * stornoPtFacturaId, aa_stornat_id into faStornataId and aa_id into avizArticolId.
     */
    public static ArrayList<Articol> queryAvizArticole(String query, Object[] params) {
        try {
            return (ArrayList) DBAccess.queryWithHandler(query, params, new ResultSetHandler() {
                @Override
                public Object handle(ResultSet rs) throws SQLException {
                    ArrayList<Articol> articole = new ArrayList<Articol>();
                    while (rs.next()) {
                        int _articol_id = rs.getInt("articol_id");
                        int _factura_id = rs.getInt("aviz_id");
                        String _denumire = rs.getString("denumire");
                        String _um = rs.getString("um");
                        String _articol_tradus = rs.getString("articol_tradus");
                        String _um_tradus = rs.getString("um_tradus");
                        char _cu_tva = 'n';
                        int _tva_id = rs.getInt("tva_id");
                        int _storno_id = rs.getInt("storno_id");
                        BigDecimal _pret = BigDecimal.valueOf(rs.getDouble("pret"));
                        BigDecimal _cantitate = BigDecimal.valueOf(rs.getDouble("cantitate"));
                        BigDecimal _valoare_articol_TVA = BigDecimal.valueOf(rs.getDouble("tva"));
                        BigDecimal _valoare_articol = BigDecimal.valueOf(rs.getDouble("valoare"));
                        int _storno_pentru_factura = rs.getInt("storno_pt_aviz_id");
                        int _fa_stornata_id = rs.getInt("aa_stornat_id");
                        String _isDiscount = rs.getString("isDiscount");
                        int _aa_id = rs.getInt("aa_id");
                        // Aviz rows carry no receipt, so bonId is always 0.
                        int bonId = 0;
                        String lcod = rs.getString("cod");
                        String _tip_pozitie = "articol";
                        Articol art = new Articol();
                        art.setArticol_id(_articol_id);
                        art.setDenumire(_denumire);
                        art.setUM(_um);
                        art.setArticol_tradus(_articol_tradus);
                        art.setUm_tradus(_um_tradus);
                        art.setTva_id(_tva_id);
                        art.setStorno_id(_storno_id);
                        art.setPret(_pret);
                        art.setPret_unitar(_pret);
                        art.setCantitate(_cantitate);
                        art.setValoare(_valoare_articol);
                        art.setValoareTva(_valoare_articol_TVA);
                        art.setCu_tva(_cu_tva);
                        art.setDontSave(true);
                        art.setFactura_id(_factura_id);
                        art.setTip_pozitie(_tip_pozitie);
                        art.setStorno_pt_factura_id(_storno_pentru_factura);
                        art.setFaStornataId(_fa_stornata_id);
                        art.setDiscount(_isDiscount.compareTo("d") == 0 ? true : false);
                        art.setAvizArticolId(_aa_id);
                        art.setBon_id(bonId);
                        art.setCod(lcod);
                        art.setGestiunePredatoare(rs.getString("gestiune_predatoare"));
                        art.setIsServiciu(rs.getInt("is_serviciu") == 1);
                        art.setDiscount(_isDiscount.equals("d"));
                        if (art.isDiscount()) {
                            art.setProcent(rs.getBigDecimal("procent_discount"));
                            // Discount links for aviz lines use tip_doc 'z' and are matched by
                            // avizArticolId instead of faId; again only earlier rows can be
                            // matched.
                            ResultSet rs1 = DBAccess.queryRowsWithParams("SELECT pt_xa_id FROM " +
                                    "discount_articole WHERE " +
                                    "xa_id_discount = ? and tip_doc='z'",
                                    new Object[]{_aa_id});
                            ArrayList list = new ArrayList();
                            while (rs1.next()) {
                                for (Articol articol : articole) {
                                    if (articol.getAvizArticolId() == rs1.getInt("pt_xa_id")) {
                                        list.add(articol);
                                    }
                                }
                            }
                            art.setArticoleDiscount(list);
                            distributeDiscount(list, art.getValoare(), art.getValoareTva());
                        }
                        articole.add(art);
                    }
                    return articole;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<Articol>();
        }
    }

    public void setAvizeArticoleId(ArrayList avizeArticoleId) {
        this.avizeArticoleId = avizeArticoleId;
    }

    public int getAvizArticolId() {
        return avizArticolId;
    }

    public void setAvizArticolId(int avizArticolId) {
        this.avizArticolId = avizArticolId;
    }
    
    public boolean isDiscount() {
        return isDiscount;
    }
    
    public void setDiscount(boolean isDiscount) {
        this.isDiscount = isDiscount;
    }

    public int getFaStornataId() {
        return faStornataId;
    }
    
    public void setFaStornataId(int faStornataId) {
        this.faStornataId = faStornataId;
    }
    
    public int getFaId() {
        return faId;
    }
    
    public void setFaId(int faId) {
        this.faId = faId;
    }

    public int getBon_id() {
        return bonId;
    }

    public void setBon_id(int bon_id) {
        this.bonId = bon_id;
    }

    public boolean isDiscountAplicatPeNir() {
        return discountAplicatPeNir == 1;
    }
    
    public int getDiscountAplicatPeNir() {
        return discountAplicatPeNir;
    }
    
    public void setDiscountAplicatPeNir(boolean discApl) {
        discountAplicatPeNir = discApl ? 1 : 0;
    }
    
    public ArrayList<Articol> getArticoleDiscount() {
        return articoleDiscount;
    }
    
    public ArrayList<Articol> getArticoleDiscountPentru(Articol articol) {
        if (articol.isDiscount) {
            return articoleDiscount;
        }
        return null;
    }
    
    public void setArticoleDiscount(ArrayList<Articol> articoleDiscount) {
        this.articoleDiscount = articoleDiscount;
    }
    
    /**
     * Net quantity from reversals of one aviz for an article at one price: reversal lines from
     * non-cancelled avize whose AV transaction is missing or has status 'v', minus the quantity
     * invoiced from the aviz itself.
     */
    public static BigDecimal getCantitateStornataAviz(final int articolId,
            final BigDecimal pret,
            final int stornoPtAvizId) {
        // total() returns 0.0 rather than NULL over no rows, so an empty subquery adds zero; for
        // example reversal lines of -2 and 3 units invoiced give -2 + (-3) = -5.
        String query = "SELECT total(cant) AS cant FROM ( " +
                // vad cantitatea din avize
                "SELECT total(aa.cantitate) AS cant FROM avize AS a " +
                "LEFT JOIN avize_articole AS aa ON(a.aviz_id = aa.storno_pt_aviz_id) " +
                "LEFT JOIN avize AS a2 ON(aa.aviz_id = a2.aviz_id) " +
                "LEFT JOIN (SELECT status, serie_id, nr_doc " +
                "FROM tranzactii WHERE tip_doc = 'AV' GROUP BY" +
                " serie_id, nr_doc, tip_doc) AS tr ON " +
                "(tr.serie_id = a2.serie_id AND tr.nr_doc = a2.numar) " +
                "WHERE a.anulata!='y' AND a2.anulata!='y' AND aa.articol_id=? " +
                "AND aa.storno_pt_aviz_id=? AND aa.pret=?" +
                " AND (tr.status isnull OR " +
                "tr.status = 'v') " +
                "UNION ALL " +
                // scad cantitatea din facturi
                "SELECT total(fa.cantitate*-1) AS cant " +
                "FROM avize AS a  " +
                "INNER JOIN avize_articole AS aa ON(aa.aviz_id = a.aviz_id) " +
                "INNER JOIN avize_facturate AS af ON(af.aviz_id=a.aviz_id)  " +
                "INNER JOIN facturi_articole AS fa ON(fa.factura_id=af.factura_id AND fa.articol_id = aa.articol_id) " +
                "INNER JOIN facturi AS f ON(f.factura_id=fa.factura_id) " +
                " WHERE a.anulata = 'n' AND f.anulata = 'n' AND a.tip_factura = 'n' AND aa.articol_id=? AND aa.aviz_id=? " +
                "AND aa.pret=?"
                + ") ";
        // Parameters follow placeholder order: article, aviz and price for the reversal part, then
        // the same three for the invoiced part.
        return (BigDecimal) DBAccess.queryWithHandler(query,
                new Object[]{articolId, stornoPtAvizId,
            pret,
            articolId,
            stornoPtAvizId,
            pret ==
                    null ? null : pret},
                new ResultSetHandler() {
            
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                // The outer aggregate gives a single row, so the ZERO fallback is only reached if
                // no row comes back.
                if (rs.next()) {
                    return rs.getBigDecimal(1);
                }
                return BigDecimal.ZERO;
            }
        });
    }
    
    /**
     * Same calculation as getCantitateStornataAviz, summing the tva column instead of quantity.
     */
    public static BigDecimal getTvaStornataAviz(final int articolId,
            final BigDecimal pret,
            final int stornoPtAvizId) {
        String query = "SELECT total(tva) AS tva FROM ( " +
                // vad tva-ul din avize
                "SELECT total(aa.tva) AS tva FROM avize AS a " +
                "LEFT JOIN avize_articole AS aa ON(a.aviz_id = aa.storno_pt_aviz_id) " +
                "LEFT JOIN avize AS a2 ON(aa.aviz_id = a2.aviz_id) " +
                "LEFT JOIN (SELECT status, serie_id, nr_doc " +
                "FROM tranzactii WHERE tip_doc = 'AV' GROUP BY" +
                " serie_id, nr_doc, tip_doc) AS tr ON " +
                "(tr.serie_id = a2.serie_id AND tr.nr_doc = a2.numar) " +
                "WHERE a.anulata!='y' AND a2.anulata!='y' AND aa.articol_id=? " +
                "AND aa.storno_pt_aviz_id=? and aa.pret=? AND (tr.status isnull OR " +
                "tr.status = 'v') " +
                "UNION ALL " +
                // scad tva-ul din facturi
                "SELECT total(fa.tva*-1) AS cant " +
                "FROM avize AS a  " +
                "INNER JOIN avize_articole AS aa ON(aa.aviz_id = a.aviz_id) " +
                "INNER JOIN avize_facturate AS af ON(af.aviz_id=a.aviz_id)  " +
                "INNER JOIN facturi_articole AS fa ON(fa.factura_id=af.factura_id AND fa.articol_id = aa.articol_id) " +
                "INNER JOIN facturi AS f ON(f.factura_id=fa.factura_id) " +
                " WHERE a.anulata = 'n' AND f.anulata = 'n' AND a.tip_factura = 'n' AND aa.articol_id=? AND aa.aviz_id=? " +
                "AND aa.pret=?"
                + ") ";
        // The six parameters bind in the same order as in the quantity version.
        return (BigDecimal) DBAccess.queryWithHandler(query,
                new Object[]{articolId, stornoPtAvizId,
            pret,
            articolId,
            stornoPtAvizId,
            pret ==
                    null ? null : pret},
                new ResultSetHandler() {
            
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getBigDecimal(1);
                }
                return BigDecimal.ZERO;
            }
        });
    }
    
    /**
     * Quantity still open on an aviz: its own quantity for the article and price, plus reversal
     * quantities, minus what has been invoiced; 10 on the aviz, -2 reversed and 3 invoiced leaves
     * 5.
     */
    @SuppressWarnings("null")
    public static BigDecimal getCantitateAvizRamasa(
            int articolId,
            BigDecimal pret,
            int stornoPtAvizId) {
        String query = "SELECT total(cant) AS cant FROM ( " +
                // vad cantitatea din avize
                "SELECT total(aa.cantitate) AS cant FROM avize_articole AS aa " +
                "LEFT JOIN avize AS a ON(a.aviz_id = aa.aviz_id) " +
                "WHERE a.anulata!='y' AND aa.articol_id=? " +
                "AND a.aviz_id=? AND aa.pret=? " +
                "UNION ALL " +
                // adaug cantitatea stornata din avize
                "SELECT total(aa.cantitate) AS cant FROM avize AS a " +
                "LEFT JOIN avize_articole AS aa ON(a.aviz_id = aa.storno_pt_aviz_id) " +
                "LEFT JOIN avize AS a2 ON(aa.aviz_id = a2.aviz_id) " +
                "LEFT JOIN (SELECT status, serie_id, nr_doc " +
                "FROM tranzactii WHERE tip_doc = 'AV' GROUP BY" +
                " serie_id, nr_doc, tip_doc) AS tr ON " +
                "(tr.serie_id = a2.serie_id AND tr.nr_doc = a2.numar) " +
                "WHERE a.anulata!='y' AND a2.anulata!='y' AND aa.articol_id=? " +
                "AND aa.storno_pt_aviz_id=? AND aa.pret=?" +
                " AND (tr.status isnull OR " +
                "tr.status = 'v') " +
                "UNION ALL " +
                // scad cantitatea din avize facturate
                "SELECT total(fa.cantitate*-1) AS cant " +
                "FROM avize AS a  " +
                "INNER JOIN avize_articole AS aa ON(aa.aviz_id = a.aviz_id) " +
                "INNER JOIN avize_facturate AS af ON(af.aviz_id=a.aviz_id)  " +
                "INNER JOIN facturi_articole AS fa ON(fa.factura_id=af.factura_id AND fa.articol_id = aa.articol_id) " +
                "INNER JOIN facturi AS f ON(f.factura_id=fa.factura_id) " +
                " WHERE a.anulata = 'n' AND f.anulata = 'n' AND a.tip_factura = 'n' AND aa.articol_id=? AND aa.aviz_id=? " +
                "AND aa.pret=?"
                + ") ";
        // Nine parameters, the same triple of article, aviz id and price for each of the three
        // subqueries.
        return (BigDecimal) DBAccess.queryWithHandler(query, new Object[]{
            articolId, stornoPtAvizId, pret,
            articolId, stornoPtAvizId, pret,
            articolId, stornoPtAvizId, pret}, new ResultSetHandler() {
            
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getBigDecimal(1);
                }
                return BigDecimal.ZERO;
            }
        });
    }
    
    /**
     * Sums quantity on invoice lines that reverse the given invoice for the same article and
     * price, counting only when neither invoice is cancelled and the reversing invoice's FCT
     * transaction is missing or has status 'v'.
     */
    public static BigDecimal getCantitateStornataFactura(int articol_id, BigDecimal pret,
            int storno_pt_factura_id) {
        String query = "SELECT TOTAL(fa.cantitate) " +
                "FROM facturi_articole fa " +
                "LEFT JOIN facturi f ON f.factura_id = fa.storno_pt_factura_id " +
                "LEFT JOIN facturi f2 ON fa.factura_id = f2.factura_id "
                +
                "LEFT JOIN (SELECT status, serie_id, nr_doc " +
                "FROM tranzactii WHERE tip_doc = 'FCT' GROUP BY" +
                " serie_id, nr_doc, tip_doc) AS tr ON " +
                "(tr.serie_id = f2.serie_id AND tr.nr_doc = f2.numar) " +
                "WHERE f.anulata!='y' AND " +
                "(tr.status isnull OR " +
                "tr.status = 'v') " + "AND f2.anulata!='y' " +
                "AND fa.articol_id=? " +
                "AND fa.storno_pt_factura_id =? " +
                "AND fa.pret=?";
        // Bound in placeholder order: article, reversed invoice id, price.
        return (BigDecimal) DBAccess.queryWithHandler(query, new Object[]{
            articol_id, storno_pt_factura_id, pret},
                new ResultSetHandler() {
            
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getBigDecimal(1);
                }
                return BigDecimal.ZERO;
            }
        });
    }
    
    /**
     * Same filter as getCantitateStornataFactura, summing VAT instead of quantity.
     */
    public static BigDecimal getTvaStornataFactura(int articol_id, BigDecimal pret,
            int storno_pt_factura_id) {
        String query = "SELECT total(fa.tva) " +
                "FROM facturi_articole fa " +
                "LEFT JOIN facturi f ON f.factura_id = fa.storno_pt_factura_id " +
                "LEFT JOIN facturi f2 ON fa.factura_id = f2.factura_id "
                +
                "LEFT JOIN (SELECT status, serie_id, nr_doc " +
                "FROM tranzactii WHERE tip_doc = 'FCT' GROUP BY" +
                " serie_id, nr_doc, tip_doc) AS tr ON " +
                "(tr.serie_id = f2.serie_id AND tr.nr_doc = f2.numar) " +
                "WHERE f.anulata!='y' AND " +
                "(tr.status isnull OR " +
                "tr.status = 'v') " + "AND f2.anulata!='y' " +
                "AND fa.articol_id=? " +
                "AND fa.storno_pt_factura_id =? " +
                "AND fa.pret=? ";
        // Parameters bind as article, reversed invoice id, price.
        return (BigDecimal) DBAccess.queryWithHandler(query, new Object[]{
            articol_id, storno_pt_factura_id, pret},
                new ResultSetHandler() {
            
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getBigDecimal(1);
                }
                return BigDecimal.ZERO;
            }
        });
    }
    
    /**
     * Original quantity on the invoice plus the reversal quantities; with reversals stored as
     * negative quantities, 10 sold and -4 reversed leaves 6 that can still be reversed.
     */
    public static BigDecimal getCantitateTotalaStornabila(int articol_id, BigDecimal pret,
            int storno_pt_factura) {
        BigDecimal cantStornata = getCantitateStornataFactura(articol_id, pret, storno_pt_factura);
        String query2 = "select total(fa.cantitate) " +
                "from facturi_articole  fa " +
                "left join facturi f on f.factura_id = fa.factura_id " +
                "where f.factura_id=? " +
                "and f.anulata!='y' and " +
                "fa.articol_id=? " +
                "and fa.pret=? ";
        // Parameter order here is invoice id, article, price, matching this query's placeholders,
        // not the reversal query's.
        BigDecimal cantDeStornat = (BigDecimal) DBAccess.queryWithHandler(query2,
                new Object[]{
            storno_pt_factura, articol_id, pret
        }, new ResultSetHandler() {
            
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getBigDecimal(1);
                }
                return BigDecimal.ZERO;
            }
        });
        // The two sums are added; both come from total(), so neither is null when the queries
        // return a row.
        return cantDeStornat.add(cantStornata);
    }
    
    /**
     * Original quantity only, for the same invoice, article and price, with cancelled invoices
     * excluded.
     */
    public static BigDecimal getCantitateDeStornat(int articol_id, BigDecimal pret,
            int storno_pt_factura) {
        String query = "select total(fa.cantitate) " +
                "from facturi_articole  fa " +
                "left join facturi f on f.factura_id = fa.factura_id " +
                "where f.factura_id=? " +
                "and f.anulata!='y' and " +
                "fa.articol_id=? " +
                "and fa.pret=?";
        // Bound as invoice id, article, price.
        BigDecimal cantDeStornat = (BigDecimal) DBAccess.queryWithHandler(query,
                new Object[]{
            storno_pt_factura, articol_id, pret
        }, new ResultSetHandler() {
            
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getBigDecimal(1);
                }
                return BigDecimal.ZERO;
            }
        });
        return cantDeStornat;
    }
    
    /**
     * Returneaza articolele (din facturi_articole) asociate unui bon
     */
    public static ArrayList<Articol> getArticole(int bonId) {
        String table = "facturi";

        ArrayList<Articol> articole = new ArrayList<Articol>();

        // Joining cote_tva supplies the rate stored in cotaTva, which distributeDiscount then uses
        // to take VAT out of each share.
        String query2 = "select fa.*,c.procent as procent from facturi_articole fa left join cote_tva c on c.tva_id=fa.tva_id where bon_id =? ";

        try {
            ResultSet result2 = DBAccess.queryRowsWithParams(query2, new Object[]{bonId});

            // construiesc o lista cu articole
            while (result2.next()) {
                String _denumire = result2.getString("denumire");
                String _um = result2.getString("um");
                String _articol_tradus = result2.getString("articol_tradus");
                String _um_tradus = result2.getString("um_tradus");
                // Every line is built with cuTva 'n' and insert 'n'.
                char _cu_tva = 'n';
                int _tva_id = result2.getInt("tva_id");
                int _storno_id = result2.getInt("storno_id");
                BigDecimal _pret = BigDecimal.valueOf(result2.getDouble("pret"));
                BigDecimal _cantitate = BigDecimal.valueOf(result2.getDouble("cantitate"));
                BigDecimal _valoare_articol_TVA = BigDecimal.valueOf(result2.getDouble("tva"));
                BigDecimal _valoare_articol = BigDecimal.valueOf(result2.getDouble("valoare"));
                char _insert = 'n';
                String _tip_pozitie = "articol";
                // storno_id is passed to the constructor both as stornoId and as facturaStornoId.
                int _factura_storno_id = result2.getInt("storno_id");
                int _storno_pt_factura_id = 0;
                _storno_pt_factura_id = result2.getInt("storno_pt_factura_id");
                // Language and currency are fixed to "RO" and "RON", and invoice id 0 is passed to
                // the constructor.
                String _cod_limba = "RO";
                String _moneda = "RON";
                Articol art = new Articol(_denumire, _um, _articol_tradus, _um_tradus, _cod_limba,
                        _moneda, _cu_tva, _tva_id, _storno_id, _pret, _cantitate, _valoare_articol,
                        _valoare_articol_TVA, _insert, _tip_pozitie, 0, _factura_storno_id);
                art.setStorno_pt_factura_id(_storno_pt_factura_id);
                art.setArticol_id(result2.getInt("articol_id"));
                art.setCod(result2.getString("cod"));
                art.setDontSave(true);
                art.setFaId(result2.getInt("fa_id"));
                art.setCota_tva(result2.getInt("procent"));
                art.setDiscount(result2.getString("isDiscount").equals("d"));
                // A missing delivering unit becomes "" instead of null.
                art.setGestiunePredatoare(result2.getString("gestiune_predatoare") == null ? "" : result2.getString("gestiune_predatoare"));
                art.setIsServiciu(result2.getInt("is_serviciu") == 1);
                // Discount lines link to earlier lines of the same receipt through
                // discount_articole with tip_doc 'n', then spread their value over them.
                if (art.isDiscount()) {
                    art.setProcent(result2.getBigDecimal("procent_discount"));
                    ResultSet rs = DBAccess.queryRowsWithParams("SELECT pt_xa_id FROM " +
                            "discount_articole WHERE " +
                            "xa_id_discount = ? and tip_doc='n'",
                            new Object[]{art.getFaId()});
                    ArrayList list = new ArrayList();
                    while (rs.next()) {
                        for (Articol articol : articole) {
                            if (articol.getFaId() == rs.getInt("pt_xa_id")) {
                                list.add(articol);
                            }
                        }
                    }
                    art.setArticoleDiscount(list);
                    distributeDiscount(list, art.getValoare(), art.getValoareTva());
                }
                articole.add(art);
            }

            result2.close();
            // On success the filled list is returned; on an SQLException the trace is printed and
            // null is returned, unlike queryArticole, which returns an empty list.
            return articole;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Same mapping as getArticole, selecting the lines of one invoice by factura_id instead of a
     * receipt.
     */
    public static ArrayList<Articol> getArticoleFactura(int facturaId) {
        String table = "facturi";

        ArrayList<Articol> articole = new ArrayList<Articol>();

        String query2 = "select fa.*,c.procent as procent from facturi_articole fa left join cote_tva c on c.tva_id=fa.tva_id where factura_id =? ";

        try {
            ResultSet result2 = DBAccess.queryRowsWithParams(query2, new Object[]{facturaId});

            // construiesc o lista cu articole
            while (result2.next()) {
                String _denumire = result2.getString("denumire");
                String _um = result2.getString("um");
                String _articol_tradus = result2.getString("articol_tradus");
                String _um_tradus = result2.getString("um_tradus");
                char _cu_tva = 'n';
                int _tva_id = result2.getInt("tva_id");
                int _storno_id = result2.getInt("storno_id");
                BigDecimal _pret = BigDecimal.valueOf(result2.getDouble("pret"));
                BigDecimal _cantitate = BigDecimal.valueOf(result2.getDouble("cantitate"));
                BigDecimal _valoare_articol_TVA = BigDecimal.valueOf(result2.getDouble("tva"));
                BigDecimal _valoare_articol = BigDecimal.valueOf(result2.getDouble("valoare"));
                char _insert = 'n';
                String _tip_pozitie = "articol";
                int _factura_storno_id = result2.getInt("storno_id");
                int _storno_pt_factura_id = 0;
                _storno_pt_factura_id = result2.getInt("storno_pt_factura_id");
                // As in getArticole, language "RO", currency "RON" and invoice id 0 are fixed for
                // every line.
                String _cod_limba = "RO";
                String _moneda = "RON";
                Articol art = new Articol(_denumire, _um, _articol_tradus, _um_tradus, _cod_limba,
                        _moneda, _cu_tva, _tva_id, _storno_id, _pret, _cantitate, _valoare_articol,
                        _valoare_articol_TVA, _insert, _tip_pozitie, 0, _factura_storno_id);
                art.setStorno_pt_factura_id(_storno_pt_factura_id);
                art.setArticol_id(result2.getInt("articol_id"));
                art.setCod(result2.getString("cod"));
                art.setDontSave(true);
                art.setFaId(result2.getInt("fa_id"));
                art.setCota_tva(result2.getInt("procent"));
                art.setDiscount(result2.getString("isDiscount").equals("d"));
                art.setGestiunePredatoare(result2.getString("gestiune_predatoare") == null ? "" : result2.getString("gestiune_predatoare"));
                art.setIsServiciu(result2.getInt("is_serviciu") == 1);
                // Discount targets must appear before the discount line in the result order to be
                // linked.
                if (art.isDiscount()) {
                    art.setProcent(result2.getBigDecimal("procent_discount"));
                    ResultSet rs = DBAccess.queryRowsWithParams("SELECT pt_xa_id FROM " +
                            "discount_articole WHERE " +
                            "xa_id_discount = ? and tip_doc='n'",
                            new Object[]{art.getFaId()});
                    ArrayList list = new ArrayList();
                    while (rs.next()) {
                        for (Articol articol : articole) {
                            if (articol.getFaId() == rs.getInt("pt_xa_id")) {
                                list.add(articol);
                            }
                        }
                    }
                    art.setArticoleDiscount(list);
                    distributeDiscount(list, art.getValoare(), art.getValoareTva());
                }
                articole.add(art);
            }

            result2.close();
            return articole;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        // Reached only after an SQLException, so callers get null in that case.
        return null;
    }

    public int getTranzactieId() {
        return tranzactieId;
    }

    public void setTranzactieId(int tranzactieId) {
        this.tranzactieId = tranzactieId;
    }

    public ModificarePret getModificarePret() {
        return modificarePret;
    }

    public void setModificarePret(ModificarePret modificarePret) {
        this.modificarePret = modificarePret;
    }

    public BigDecimal getProcent() {
        return procent;
    }

    public void setProcent(BigDecimal procent) {
        this.procent = procent;
    }

    public ArrayList getAvizeArticoleId() {
        return avizeArticoleId;
    }

    /**
     * The name is trimmed and matched with LIKE, so % and _ in it act as wildcards; a null code
     * searches by name alone, and deleted articles are skipped.
     */
    public static int findIdByDenumire(String den,String cod){

        den = den.trim();

        if(cod==null){
           return (Integer) DBAccess.queryWithHandler(
            "select articol_id from articole WHERE denumire like ? AND deleted != 'y'", new Object[]{den},
            new OneIntegerResultSetHandler()); 
        }else{
            return (Integer) DBAccess.queryWithHandler(
                    "select articol_id from articole WHERE denumire like ? AND cod like ? AND deleted != 'y'", new Object[]{den,cod},
                    new OneIntegerResultSetHandler());
        }
    }


    /**
     * Exact match on code, skipping deleted articles.
     */
    public static int findIdByCod(String cod){

        return (Integer) DBAccess.queryWithHandler(
                "select articol_id from articole WHERE cod = ? AND deleted != 'y'", new Object[]{cod},
                new OneIntegerResultSetHandler());
    }

    /**
     * Loads one catalogue row with its VAT rate, or returns null when the id does not exist.
     */
    public static Articol get(int articolId){
        return (Articol) DBAccess.queryWithHandler("select a.*,c.procent as procent from articole a " +
                "left join cote_tva c on c.tva_id=a.tva_id" +
                " where a.articol_id=?",new Object[]{articolId},new ResultSetHandler() {
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if(rs.next()){
                    Articol art = new Articol();
                    art.setArticol_id(rs.getInt("articol_id"));
                    art.setDenumire(rs.getString("denumire"));
                    art.setUm(rs.getString("um"));
                    art.setCod(rs.getString("cod"));
                    art.setPret(rs.getBigDecimal("pret"));
                    art.setMoneda(rs.getString("moneda"));
                    // A non VAT payer gets tvaId -1, whatever the row stores.
                    if(Common.isPlatitorTva()){
                        art.setTva_id(rs.getInt("tva_id"));
                    }else{
                        art.setTva_id(-1);
                    }
                    // Only the first character of cu_tva is kept.
                    art.setCu_tva(rs.getString("cu_tva").charAt(0));
                    art.setIsServiciu(rs.getInt("is_serviciu")==1);
                    art.setCota_tva(rs.getInt("procent"));
                    return art;
                }
                return null;
            }
        });
    }

    /**
     * Rounds value, quantity and VAT to the given number of decimals with HALF_UP, then sets
     * pretCuTva, and in most cases pretCuAdaos, from a case chosen by service flag and unit type.
     */
    public void roundToPrecision(int precizie) {
        final Gestiune gestiune = Gestiune.findByDenumire(gestiunePredatoare);
        // This local shadows the field; the field is reached only through this.pretCuTva.
        BigDecimal pretCuTva = BigDecimal.ZERO;
        setValoare(valoare.setScale(precizie, RoundingMode.HALF_UP));
        setCantitate(cantitate.setScale(precizie, RoundingMode.HALF_UP));
        setValoareTva(valoareTva.setScale(precizie, RoundingMode.HALF_UP));
        // A service uses pretCuAdaos when its price includes VAT, otherwise the price without VAT.
        if (isServiciu()) {
            if (cuTva == 'y') {
                pretCuTva = pretCuAdaos;
            } else {
                pretCuTva = getPretFaraTVA();
            }
        } else if (gestiune != null && gestiune.getTip() == 1) {
            // Type 1 reuses a non-zero stored price with VAT, otherwise derives it from the
            // rounded totals.
            if (this.pretCuTva != null && this.pretCuTva.compareTo(BigDecimal.ZERO) != 0) {
                pretCuTva = this.pretCuTva;
            } else {
                // (VAT + value) / quantity at 100 digits: value 100, VAT 19 and quantity 2 give
                // 59.5, later rounded to 59.50 at precision 2; quantity must be non-zero here.
                pretCuTva = valoareTva.add(valoare).divide(cantitate, new MathContext(100, RoundingMode.HALF_UP));
            }
        } else if (gestiune != null && gestiune.getTip() == 2) {
            // A unit of type 2 uses the price without VAT.
            pretCuTva = getPretFaraTVA();
        } else {
            // No unit found and not a service: the same choice as type 1, and the rounded result
            // is also copied into pretCuAdaos.
            if (this.pretCuTva != null && this.pretCuTva.compareTo(BigDecimal.ZERO) != 0) {
                pretCuTva = this.pretCuTva;
            } else {
                pretCuTva = valoareTva.add(valoare).divide(cantitate, new MathContext(100, RoundingMode.HALF_UP));
            }
            //copiem pretul rotunjit in pretul cu adaos
            pretCuTva = pretCuTva.setScale(precizie, RoundingMode.HALF_UP);
            this.pretCuAdaos = pretCuTva;
        }
        pretCuTva = pretCuTva.setScale(precizie, RoundingMode.HALF_UP);
        this.pretCuTva = pretCuTva;
        // pretCuAdaos is also set for every unit type except 2; with no unit found, only the
        // fallback branch above sets it.
        if (gestiune != null && gestiune.getTip() != 2) {
            setPretCuAdaos(pretCuTva);
        }
    }
    
    /**
     * Gives each target line a share of the discount in proportion to its gross value (value +
     * VAT), then removes the line's VAT from the share; the shares are rounded to 7 digits by
     * DECIMAL32.
     */
    public static void distributeDiscount(List<Articol> articoleDiscount, BigDecimal valoareDiscount, BigDecimal valoareTvaDiscount) {
        BigDecimal valoareTotala = BigDecimal.ZERO;
        for (Articol articol : articoleDiscount) {
            valoareTotala = valoareTotala.add(articol.getValoare().add(articol.getValoareTva()));
        }
        // An empty list, or targets whose gross values sum to zero, leave every valoareDiscount
        // untouched.
        if (valoareTotala.compareTo(BigDecimal.ZERO) != 0) {
            for (Articol articol : articoleDiscount) {
                BigDecimal valDiscTotal = valoareDiscount.add(valoareTvaDiscount);
                // Example: discount -10 with VAT -1.9 totals -11.9; a target of 100 gross out of
                // 400 gets 100 × -11.9 / 400 = -2.975.
                articol.setValoareDiscount(articol.getValoare().add(articol.getValoareTva()).multiply(valDiscTotal, MathContext.DECIMAL32).divide(valoareTotala, MathContext.DECIMAL32));
                // A missing rate is looked up from tvaId so the VAT can be removed below.
                if (articol.getCota_tva() <= 0 && articol.getTva_id() > 0) {
                    articol.setCota_tva(Common.getProcentCota(articol.getTva_id()).intValue());
                }
                if (articol.getCota_tva() > 0) {
                    // Net share = gross share / (100 + rate) × 100, so -2.975 at rate 19 becomes
                    // -2.5; lines without a positive rate keep the gross share.
                    articol.setValoareDiscount(articol.getValoareDiscount().divide(BigDecimal.valueOf(100).add(BigDecimal.valueOf(articol.getCota_tva())), MathContext.DECIMAL32).multiply(BigDecimal.valueOf(100)));
                }
            }
        }
    }
    
    /**
     * Quantity of one invoice position by fa_id, or zero when no such row exists; it reads no
     * fields of this object.
     */
    public BigDecimal getCantitateFacturaArticol(long faId) throws SQLException {
        String query = "SELECT cantitate FROM facturi_articole WHERE fa_id = ?";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { faId });
        if (rs.next()) {
            return rs.getBigDecimal("cantitate");
        }
        return BigDecimal.ZERO;
    }
    
    /**
     * Returns "" when the id is unknown or the query fails.
     */
    public static String getDenumire(int articolId) {
        String denumire = "";
        ResultSet rs = DBAccess.queryRowsWithParams(
                "SELECT denumire FROM articole WHERE articol_id=?", new Object[] { articolId });
        try {
            if (rs.next()) {
                denumire = rs.getString("denumire");
            }
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return denumire;
    }
    
    /**
     * First discount line linked to the given target line for the document type ('n' for invoice
     * lines, 'z' for aviz lines, as the loaders use them), or -1 when none.
     */
    public static int getDiscountIdForArticol(int docArtId, char tipDocument) {
        int discountId = -1;
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT xa_id_discount FROM discount_articole WHERE pt_xa_id = ? " +
                "and tip_doc=?", new Object[] { docArtId, tipDocument });
        try {
            if (rs.next()) {
                discountId = rs.getInt("xa_id_discount");
            }
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return discountId;
    }

    public BigDecimal getCantitateInventar() {
        // Counted inventory quantity, set by the inventory constructor or the setter.
        return cantitateInventar;
    }

    public void setCantitateInventar(BigDecimal cantitateInventar) {
        this.cantitateInventar = cantitateInventar;
    }

    /**
     * Metoda care returneaza id-ul de TVA al articolului
     */
    public static final int getTvaId(int articolId) throws SQLException {
        // The inner join makes an article whose tva_id has no cote_tva row return -1, the same as
        // an unknown article.
        final String q = "SELECT a.tva_id AS tva_id, c.procent AS proc FROM articole AS a " +
                "INNER JOIN cote_tva AS c ON(a.tva_id = c.tva_id) WHERE articol_id = ? ";
        ResultSet rs = DBAccess.queryRowsWithParams(q, new Object[] { articolId });
        if (rs.next()) {
            // The rate column is selected but only the id is returned.
            return rs.getInt("tva_id");
        }
        rs.close();
        return -1;
    }
    
}
