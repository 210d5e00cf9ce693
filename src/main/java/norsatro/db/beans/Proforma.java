/*
 * Models a proforma (header values, copied client, delegate and preparer details, and article
 * lines) and writes it to the proforme, proforme_articole, discount_articole, serii and mentiuni
 * tables. The constructor copies its arguments and derives one VAT id for the whole document from
 * the article lines. save() inserts the header when proformaId is not positive, taking a number
 * from the series and advancing the series counter; otherwise it updates the row by id.
 * saveArticole() must follow save(), since it writes the lines under the id save() left. load()
 * rebuilds an instance from a header row plus its lines, and toMap() and fillFromDraft() move the
 * header through a keyed map.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import norsatro.Common;
import norsatro.db.DBAccess;

/**
 * Header ids, numbers, amounts and flags live in the fields below; the article list and draftId
 * used in this class are inherited from SBBase.
 */
public class Proforma extends SBBase {

    /**
     * Row id in proforme. Zero or below means not stored yet: save() inserts in that case and
     * updates by this id otherwise. The full constructor sets -1, the no-argument one leaves 0,
     * and load() sets the id read from the row.
     */
    private int proformaId;
    private int configuratieId;
    private int serieId;
    private int flagId;
    private int layoutId;
    private int printId;
    private int userId;
    private int ibanId1;
    private int ibanId2;
    private int ibanId3;
    private int ibanId4;
    private int termenPlata;
    /**
     * Number inside the series; save() replaces it with Common.getNrFactura(serieId) on insert,
     * and on update compares it with the series counter.
     */
    private String numar;
    private String serie;
    private String moneda;
    private String codLimba;
    private String oraEmitere;
    private String mentiuni;
    private String aviz;
    /**
     * Header amounts are kept as doubles, while saveArticole() computes line prices in BigDecimal.
     */
    private double valoareTotala;
    private double valoare;
    private double valoareTVA;
    private double vValoareTotala;
    private double vValoare;
    private double vValoareTVA;
    private double cursSchimb;
    /**
     * Holds the VAT id shared by every line, not a rate, or -1 when lines use different ids or
     * there are none; it is written to the cota_TVA column.
     */
    private double cotaTVA;
    /**
     * These one-character flags are written as single-character strings, and load() reads back the
     * first character of each column.
     */
    private char discount;
    private char incasata;
    private char tipOperatiune;
    private char anulata;
    private String dataEmiterii;
    private String dataScadentei;
    private String dataExpedierii;
    private String clientPersContact;
    private String clientTelefon;
    /**
     * The client, delegate and preparer are copied field by field into the proforma row on save,
     * so the row keeps the values they had then; save() needs all three to be non-null.
     */
    private Client client;
    private Delegat delegat;
    private Intocmitor intocmitor;

    /**
     * Fields stay at Java defaults, so proformaId is 0 and save() would insert; fillFromDraft() is
     * one way to fill such an instance.
     */
    public Proforma() {
    }

    /**
     * Amount arguments come in the order valoare, TVA, total, while save() writes valoare, total,
     * TVA, so argument order needs care. Values are stored as given; only cotaTVA and proformaId
     * are set by the constructor itself.
     */
    public Proforma(int _configuratie_id, int _serie_id, int _flag_id, int _layout_id, int _print_id, int _user_id, int _iban_id1, int _iban_id2, int _iban_id3, int _iban_id4,
            String _numar, String _serie, String _moneda, String _cod_limba, String _mentiuni, String _aviz, double _valoare, double _valoare_TVA, double _valoare_totala,
            double _v_valoare, double _v_valoare_TVA, double _v_valoare_totala, double _curs_schimb, int _termen_plata, char _discount, char _incasata, char _tip_operatiune, char _anulata, String _data_emiterii, String _data_scadentei, Client _client, Delegat _delegat, Intocmitor _intocmitor, ArrayList<Articol> _lista_articole,
            String _data_expedierii, String _client_pers_contact, String _client_telefon) {

        configuratieId = _configuratie_id;
        serieId = _serie_id;
        flagId = _flag_id;
        layoutId = _layout_id;
        printId = _print_id;
        userId = _user_id;
        numar = _numar;
        serie = _serie;
        moneda = _moneda;
        codLimba = _cod_limba;
        mentiuni = _mentiuni;
        aviz = _aviz;
        valoare = _valoare;
        valoareTVA = _valoare_TVA;
        valoareTotala = _valoare_totala;
        setV_valoare(_v_valoare);
        setV_valoare_TVA(_v_valoare_TVA);
        setV_valoare_totala(_v_valoare_totala);
        cursSchimb = _curs_schimb;
        termenPlata = _termen_plata;
        discount = _discount;
        incasata = _incasata;
        tipOperatiune = _tip_operatiune;
        anulata = _anulata;
        dataEmiterii = _data_emiterii;
        dataScadentei = _data_scadentei;
        clientPersContact = _client_pers_contact;
        clientTelefon = _client_telefon;
        client = _client;
        delegat = _delegat;
        intocmitor = _intocmitor;
        setIban_id1(_iban_id1);
        setIban_id2(_iban_id2);
        setIban_id3(_iban_id3);
        setIban_id4(_iban_id4);
        // The VAT derivation below reads the article list, so the list must be set before it.
        setLista_articole(_lista_articole);

        // -1 marks the object as unsaved; load() replaces it with the stored id right after
        // construction.
        setProforma_id(-1);

        boolean cote_diferite = false;
        dataExpedierii = _data_expedierii;

        // one VAT id shared by all articles, or -1 when the articles use different ones
        if (listaArticole.size() == 1) {
            cotaTVA = listaArticole.get(0).getTva_id();
        } else {
            // Compares each line's VAT id with the previous one and stops at the first difference.
            // Example: ids 5, 5, 9 differ at i = 2, so cotaTVA becomes -1; ids 5, 5 never differ
            // and cotaTVA becomes 5. An empty list skips the loop and also gets -1 through the
            // size check, while a single line takes its id directly, even -1.
            for (int i = 1; i < listaArticole.size(); i++) {
                if (listaArticole.get(i).getTva_id() != listaArticole.get(i - 1).getTva_id()) {
                    if ((listaArticole.get(i).getTva_id() != -1) || (listaArticole.get(i - 1).getTva_id() != -1)) {
                        cote_diferite = true;
                        // Diagnostic on standard error; it shows the first line's id, not the pair
                        // that differed.
                        System.err.println("cota_TVA - id = " + listaArticole.get(0).getTva_id());
                        break;
                    }
                }
            }
            if (cote_diferite || getLista_articole().size() <= 0) {
                cotaTVA = -1;
            } else {
                cotaTVA = listaArticole.get(0).getTva_id();
            }
        }

    }

    /**
     * Writes the header row only; the article lines need a separate saveArticole() call
     * afterwards. An SQLException from any statement propagates to the caller and the steps after
     * it do not run.
     */
    public void save() throws SQLException{
        if (proformaId <= 0) {
            // The number is fetched from the series before params is built so the insert stores
            // it; any numar already set is overwritten.
            setNumar(Common.getNrFactura(getSerie_id()));
            // 55 columns and 55 placeholders, five groups of ten plus five. params must list
            // values in exactly this column order, so adding a column means adding a placeholder
            // and a value at the same position.
            String query = "INSERT INTO proforme("
                    + "configuratie_id,"
                    + "serie_id,"
                    + "flag_id,"
                    + "layout_id,"
                    + "print_id,"
                    + "user_id,"
                    + "iban_id1,"
                    + "iban_id2,"
                    + "iban_id3,"
                    + "iban_id4,"
                    + "numar,"
                    + "serie,"
                    + "moneda,"
                    + "cod_limba,"
                    + "mentiuni,"
                    + "aviz,"
                    + "valoare,"
                    + "valoare_totala,"
                    + "valoare_TVA,"
                    + "v_valoare,"
                    + "v_valoare_totala,"
                    + "v_valoare_TVA,"
                    + "curs_schimb,"
                    + "termen_plata,"
                    + "discount,"
                    + "incasata,"
                    + "tip_operatiune,"
                    + "anulata,"
                    + "data_emiterii,"
                    + "data_scadentei,"
                    + "client_id,"
                    + "client_denumire,"
                    + "client_cif,"
                    + "client_reg_com,"
                    + "cod_client,"
                    + "client_adresa,"
                    + "client_localitate,"
                    + "client_judet,"
                    + "client_tara,"
                    + "client_banca,"
                    + "client_IBAN,"
                    + "client_precizie,"
                    + //cota pentru toate articolele, daca sunt diferite cota_TVA = -1
                    "delegat_id,"
                    + "delegat_nume,"
                    + "delegat_buletin,"
                    + "delegat_auto,"
                    + "intocmitor_id,"
                    + "intocmitor_nume,"
                    + "intocmitor_cnp,"
                    + "cota_TVA,"
                    + "data_expedierii,"
                    + "client_email,"
                    + "client_nou, client_pers_contact, client_telefon) VALUES ("
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?)";
            // Order mirrors the column list, with valoareTotala before valoareTVA; the char flags
            // go in as one-character strings.
            Object[] params = new Object[]{
                configuratieId,
                serieId,
                flagId,
                layoutId,
                printId,
                userId,
                ibanId1,
                ibanId2,
                ibanId3,
                ibanId4,
                numar,
                serie,
                moneda,
                codLimba,
                mentiuni,
                aviz,
                valoare,
                valoareTotala,
                valoareTVA,
                getV_valoare(),
                getV_valoare_totala(),
                getV_valoare_TVA(),
                cursSchimb,
                termenPlata,
                String.valueOf(discount),
                String.valueOf(incasata),
                String.valueOf(tipOperatiune),
                String.valueOf(anulata),
                dataEmiterii,
                dataScadentei,
                client.getClient_id(),
                client.getDenumire(),
                client.getCif(),
                client.getReg_com(),
                client.getCod_client(),
                client.getAdresa(),
                client.getLocalitate(),
                client.getJudet(),
                client.getTara(),
                client.getBanca(),
                client.getIBAN(),
                client.getPrecizie(),
                delegat.getDelegat_id(),
                delegat.getNume(),
                delegat.getBuletin(),
                delegat.getAuto(),
                intocmitor.getIntocmitor_id(),
                intocmitor.getNume(),
                intocmitor.getCnp(),
                cotaTVA,
                dataExpedierii,
                client.getEmail(),
                client.getClientNou(),
                clientPersContact,
                clientTelefon
            };

            // Prints the SQL text, not the bound values, to standard output.
            System.out.println("query = " + query);
            // serieId is an int, so the concatenation adds only digits to this statement.
            String increment_numar_proforma = "UPDATE serii SET increment = increment + 1 WHERE serie_id = " + serieId;
            DBAccess.fetchUidWithParams(query, params);

            // the id generated by this insert is taken as the new proforma id
            setProforma_id(Common.getLastInsertId());

            // The counter moves only after the insert has run, so a failed insert leaves it
            // unchanged. The generated id is read before this update and before the mentiuni
            // insert, which adds a row of its own.
            DBAccess.fetchUid(increment_numar_proforma);
            // Remarks that are not empty after trimming are also stored in mentiuni with document
            // type "p" and deleted flag "n"; null or blank remarks skip this step.
            if(mentiuni != null && mentiuni.trim().length() > 0){
                DBAccess.fetchUidWithParams("INSERT INTO mentiuni (mentiune, tip_document, deleted) VALUES (?, ?, ?)", new Object[]{ mentiuni, "p", "n" });
            }
        } else {
            // 54 assignments plus the id in the WHERE clause, 55 placeholders in total. Unlike the
            // insert, client_nou is not in this list, so it keeps the value stored at insert time.
            String query = "update proforme set "
                    + "configuratie_id=?, "
                    + "serie_id=?, "
                    + "flag_id=?, "
                    + "layout_id=?, "
                    + "print_id=?, "
                    + "user_id=?, "
                    + "iban_id1=?, "
                    + "iban_id2=?, "
                    + "iban_id3=?, "
                    + "iban_id4=?, "
                    + "numar=?, "
                    + "serie=?, "
                    + "moneda=?, "
                    + "cod_limba=?, "
                    + "mentiuni=?, "
                    + "aviz=?, "
                    + "valoare=?, "
                    + "valoare_totala=?, "
                    + "valoare_TVA=?, "
                    + "v_valoare=?, "
                    + "v_valoare_totala=?, "
                    + "v_valoare_TVA=?, "
                    + "curs_schimb=?, "
                    + "termen_plata=?, "
                    + "discount=?, "
                    + "incasata=?, "
                    + "tip_operatiune=?, "
                    + "anulata=?, "
                    + "data_emiterii=?, "
                    + "data_scadentei=?, "
                    + "client_id=?, "
                    + "client_denumire=?, "
                    + "client_cif=?, "
                    + "client_reg_com=?, "
                    + "cod_client=?, "
                    + "client_adresa=?, "
                    + "client_localitate=?, "
                    + "client_judet=?, "
                    + "client_tara=?, "
                    + "client_banca=?, "
                    + "client_IBAN=?, "
                    + "client_precizie=?, "
                    + "delegat_id=?, "
                    + "delegat_nume=?, "
                    + "delegat_buletin=?, "
                    + "delegat_auto=?, "
                    + "intocmitor_id=?, "
                    + "intocmitor_nume=?, "
                    + "intocmitor_cnp=?"
                    + ", cota_TVA=?"
                    + ", data_expedierii=?"
                    + ", client_email=?, client_pers_contact=?"
                    + ", client_telefon=? where proforma_id =?";
            // Same order as the assignments, ending with proformaId for the WHERE clause.
            Object[] params = new Object[]{
                configuratieId,
                serieId,
                flagId,
                layoutId,
                printId,
                userId,
                ibanId1,
                ibanId2,
                ibanId3,
                ibanId4,
                numar,
                serie,
                moneda,
                codLimba,
                mentiuni,
                aviz,
                valoare,
                valoareTotala,
                valoareTVA,
                getV_valoare(),
                getV_valoare_totala(),
                getV_valoare_TVA(),
                cursSchimb,
                termenPlata,
                String.valueOf(discount),
                String.valueOf(incasata),
                String.valueOf(tipOperatiune),
                String.valueOf(anulata),
                dataEmiterii,
                dataScadentei,
                client.getClient_id(),
                client.getDenumire(),
                client.getCif(),
                client.getReg_com(),
                client.getCod_client(),
                client.getAdresa(),
                client.getLocalitate(),
                client.getJudet(),
                client.getTara(),
                client.getBanca(),
                client.getIBAN(),
                client.getPrecizie(),
                delegat.getDelegat_id(),
                delegat.getNume(),
                delegat.getBuletin(),
                delegat.getAuto(),
                intocmitor.getIntocmitor_id(),
                intocmitor.getNume(),
                intocmitor.getCnp(),
                cotaTVA,
                dataExpedierii,
                client.getEmail(),
                clientPersContact,
                clientTelefon,
                proformaId
            };
            DBAccess.fetchUidWithParams(query, params);

            int increment = 0;
            // Reads the current counter of this proforma's series after the update.
            ResultSet rs = DBAccess.queryRows("select increment from serii where serie_id=" + serieId);

            // Example: numar "12" and a counter whose text is "12" match, so the counter moves to
            // 13; any other numar leaves it unchanged. The comparison is between strings, so numar
            // must match the counter's text exactly.
            if (rs.next()) {
                // the series counter advances only when this proforma took its current number
                if (numar.equals(rs.getString("increment"))) {
                    DBAccess.fetchUid("UPDATE serii SET increment = increment + 1 WHERE serie_id = " + serieId);
                }
            }
            rs.close();
        }
    }

    /**
     * Replaces the stored lines of this proforma: old rows for the id are deleted, then each line
     * in the list is inserted in order. Call it after save() so getProforma_id() returns the
     * stored id; with an id of zero or below nothing is deleted and the rows are inserted under
     * that id.
     */
    public void saveArticole() throws SQLException {
        String query = "";
        boolean cote_diferite = false;
        if (getProforma_id() > 0) {
            // Deleting first lets repeated calls replace the lines instead of adding duplicates.
            DBAccess.fetchUid("delete from proforme_articole where proforma_id=" + getProforma_id());
        }
        for (int i = 0; i < listaArticole.size(); i++) {
            BigDecimal pret_unitar;
            // 'y' means the entered price includes VAT. The net price is price × 100 / (100 +
            // rate), with the ratio computed to 20 significant digits and the result rounded back
            // to the price's own scale. Example: price 119.00 at rate 19 gives 119.00 ×
            // 0.84033613445378151261 ≈ 100.00.
            if (listaArticole.get(i).getCuTva() == 'y') {
                // price entered with VAT: store the unit price without VAT
                BigDecimal procent = Common.getProcentCota(listaArticole.get(i).getTva_id());
                // The scale is taken before the multiplication, which would otherwise leave many
                // decimals in the stored price.
                int scale = listaArticole.get(i).getPret().scale();
                pret_unitar = listaArticole.get(i).getPret().multiply(BigDecimal.valueOf(100).divide(procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
                pret_unitar = pret_unitar.setScale(scale, RoundingMode.HALF_UP);
            } else {
                // Any other flag stores the price unchanged, as a net price.
                pret_unitar = listaArticole.get(i).getPret();
            }

            // The isDiscount column gets "d" for discount lines and "n" for the rest.
            String isDiscount = "n";
            if(listaArticole.get(i).isDiscount()){
                isDiscount = "d";
            }
            // Text values pass through Common.quoteSql, while numbers and the net price are
            // concatenated as they are; the pret column always receives the price without VAT.
            String query_articole = "INSERT INTO proforme_articole("
                    + "articol_id,"
                    + "proforma_id,"
                    + "pret,"
                    + "um,"
                    + "cantitate,"
                    + "denumire,"
                    + "tva,"
                    + "valoare,"
                    + "TVA_id,"
                    + "storno_id,"
                    + "articol_tradus,"
                    + "um_tradus,"
                    + "cod,"
                    + "gestiune_predatoare, "
                    + "isDiscount, "
                    + "procent_discount,"
                    + "is_serviciu) VALUES ("
                    + listaArticole.get(i).getArticol_id() + ", "
                    + getProforma_id() + ", "
                    + pret_unitar + ", "
                    + Common.quoteSql(listaArticole.get(i).getUM()) + ", "
                    + listaArticole.get(i).getCantitate() + ", "
                    + Common.quoteSql(listaArticole.get(i).getDenumire()) + ", "
                    + listaArticole.get(i).getValoareTva() + ", "
                    + listaArticole.get(i).getValoare() + ", "
                    + listaArticole.get(i).getTva_id() + ", "
                    + listaArticole.get(i).getStorno_id() + ", "
                    + Common.quoteSql(listaArticole.get(i).getArticol_tradus()) + ", "
                    + Common.quoteSql(listaArticole.get(i).getUm_tradus()) + ","
                    + Common.quoteSql(listaArticole.get(i).getCod()) + ", "
                    + Common.quoteSql(listaArticole.get(i).getGestiunePredatoare()) + ","
                    + "'" + isDiscount + "'," + listaArticole.get(i).getProcent() + ","
                    + (listaArticole.get(i).isServiciu() ? 1 : 0) + ")";

            DBAccess.fetchUid(query_articole);
            // Each line keeps the id of its new row. The discount links below read these ids from
            // other lines, so the lines a discount covers must come earlier in the list than the
            // discount line to carry their new ids at that point.
            listaArticole.get(i).setFaId(Common.getLastInsertId());
            if(listaArticole.get(i).isDiscount()){
                // link the discount line to the articles it applies to
                Articol ldisc = listaArticole.get(i);
                int faIdDiscount = ldisc.getFaId();

                ArrayList<Articol> articoleDiscount = ldisc.getArticoleDiscount();
                // One discount_articole row per covered line, linking the discount row id to the
                // covered row id with document type "p".
                for(Articol discountArticol : articoleDiscount){
                    String query_discount = "INSERT INTO discount_articole (xa_id_discount, pt_xa_id, tip_doc) VALUES (?,?,?)";
                    DBAccess.fetchUidWithParams(query_discount, new Object[]{faIdDiscount, discountArticol.getFaId(), "p"});

                }
            }

        }
    }

    public int getProforma_id() {
        return proformaId;
    }

    public int getConfiguratie_id() {
        return configuratieId;
    }

    public void setConfiguratie_id(int configuratie_id) {
        configuratieId = configuratie_id;
    }

    public int getSerie_id() {
        return serieId;
    }

    public void setSerie_id(int serie_id) {
        serieId = serie_id;
    }

    public int getFlag_id() {
        return flagId;
    }

    public void setFlag_id(int flag_id) {
        flagId = flag_id;
    }

    public int getLayout_id() {
        return layoutId;
    }

    public void setLayout_id(int layout_id) {
        layoutId = layout_id;
    }

    public int getPrint_id() {
        return printId;
    }

    public void setPrint_id(int print_id) {
        printId = print_id;
    }

    public int getUser_id() {
        return userId;
    }

    public void setUser_id(int user_id) {
        userId = user_id;
    }

    public String getNumar() {
        return numar;
    }

    public void setNumar(String numar) {
        this.numar = numar;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getCod_limba() {
        return codLimba;
    }

    public void setCod_limba(String cod_limba) {
        codLimba = cod_limba;
    }

    public String getOra_emitere() {
        return oraEmitere;
    }

    public void setOra_emitere(String ora_emitere) {
        oraEmitere = ora_emitere;
    }

    public String getMentiuni() {
        return mentiuni;
    }

    public void setMentiuni(String mentiuni) {
        this.mentiuni = mentiuni;
    }

    public String getAviz() {
        return aviz;
    }

    public void setAviz(String aviz) {
        this.aviz = aviz;
    }

    public double getValoare_totala() {
        return valoareTotala;
    }

    public void setValoare_totala(double valoare_totala) {
        valoareTotala = valoare_totala;
    }

    public double getValoare() {
        return valoare;
    }

    public void setValoare(double valoare) {
        this.valoare = valoare;
    }

    public double getValoare_TVA() {
        return valoareTVA;
    }

    public void setValoare_TVA(double valoare_TVA) {
        valoareTVA = valoare_TVA;
    }

    public double getV_valoare_totala() {
        return vValoareTotala;
    }

    public void setV_valoare_totala(double v_valoare_totala) {
        vValoareTotala = v_valoare_totala;
    }

    public double getV_valoare() {
        return vValoare;
    }

    public void setV_valoare(double v_valoare) {
        vValoare = v_valoare;
    }

    public double getV_valoare_TVA() {
        return vValoareTVA;
    }

    public void setV_valoare_TVA(double v_valoare_TVA) {
        vValoareTVA = v_valoare_TVA;
    }

    public double getCurs_schimb() {
        return cursSchimb;
    }

    public void setCurs_schimb(double curs_schimb) {
        cursSchimb = curs_schimb;
    }

    public double getCota_TVA() {
        return cotaTVA;
    }

    public void setCota_TVA(double cota_TVA) {
        this.cotaTVA = cota_TVA;
    }

    public int getTermen_plata() {
        return termenPlata;
    }

    public void setTermen_plata(int termen_plata) {
        termenPlata = termen_plata;
    }

    public char getDiscount() {
        return discount;
    }

    public void setDiscount(char discount) {
        this.discount = discount;
    }

    public char getIncasata() {
        return incasata;
    }

    public void setIncasata(char incasata) {
        this.incasata = incasata;
    }

    public char getTip_operatiune() {
        return tipOperatiune;
    }

    public void setTip_operatiune(char tip_operatiune) {
        tipOperatiune = tip_operatiune;
    }

    public char getAnulata() {
        return anulata;
    }

    public void setAnulata(char anulata) {
        this.anulata = anulata;
    }

    public String getData_emiterii() {
        return dataEmiterii;
    }

    public void setData_emiterii(String data_emiterii) {
        dataEmiterii = data_emiterii;
    }

    public String getData_scadentei() {
        return dataScadentei;
    }

    public void setData_scadentei(String data_scadentei) {
        dataScadentei = data_scadentei;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getClient_pers_contact() {
        return clientPersContact;
    }

    public void setClient_pers_contact(String client_pers_contact) {
        this.clientPersContact = client_pers_contact;
    }

    public String getClient_telefon() {
        return clientTelefon;
    }

    public void setClient_telefon(String client_telefon) {
        this.clientTelefon = client_telefon;
    }

    public Delegat getDelegat() {
        return delegat;
    }

    public void setDelegat(Delegat delegat) {
        this.delegat = delegat;
    }

    public Intocmitor getIntocmitor() {
        return intocmitor;
    }

    public void setIntocmitor(Intocmitor intocmitor) {
        this.intocmitor = intocmitor;
    }

    public int getIban_id1() {
        return ibanId1;
    }

    public void setIban_id1(int iban_id1) {
        ibanId1 = iban_id1;
    }

    public int getIban_id2() {
        return ibanId2;
    }

    public void setIban_id2(int iban_id2) {
        ibanId2 = iban_id2;
    }

    public int getIban_id3() {
        return ibanId3;
    }

    public void setIban_id3(int iban_id3) {
        ibanId3 = iban_id3;
    }

    public int getIban_id4() {
        return ibanId4;
    }

    public void setIban_id4(int iban_id4) {
        ibanId4 = iban_id4;
    }

    /**
     * The value decides whether save() inserts or updates, and it becomes the proforma_id of every
     * line saveArticole() writes.
     */
    public void setProforma_id(int proforma_id) {
        proformaId = proforma_id;
    }

    public String getData_expedierii() {
        return dataExpedierii;
    }

    public void setData_expedierii(String data_expedierii) {
        this.dataExpedierii = data_expedierii;
    }

    /**
     * Loads one proforma from the first row returned by the query, together with its article
     * lines. Returns null when the query finds no row or its article lines cannot be read. On
     * another SQL error the error is printed and a proforma is still returned, built from the
     * defaults below.
     */
    public static Proforma load(String query, Object[] params) {
        // Defaults for anything not read; the flag defaults and empty strings stay only if reading
        // stops early.
        int id = 0;
        int _configuratie_id = 0;
        int _serie_id = 0;
        int _flag_id = 0;
        int _layout_id = 0;
        Integer _print_id = 0;
        int _user_id = 0;
        int _iban_id1 = 0;
        int _iban_id2 = 0;
        int _iban_id3 = 0;
        int _iban_id4 = 0;
        String _numar = "";
        String _serie = "";
        String _moneda = "";
        String _cod_limba = "";
        String _mentiuni = "";
        String _aviz = "";
        double _valoare = 0;
        double _valoare_TVA = 0;
        double _valoare_totala = 0;
        double _v_valoare = 0;
        double _v_valoare_TVA = 0;
        double _v_valoare_totala = 0;
        double _curs_schimb = 0;
        double _cota_TVA = 0;
        int _termen_plata = 0;
        char _tip_factura = (char) 6;
        char _stornata = (char) 6;
        char _discount = (char) 6;
        char _incasata = (char) 6;
        char _tip_operatiune = (char) 6;
        char _anulata = (char) 6;
        String _data_emiterii = "";
        String _data_scadentei = "";
        char _deleted = (char) 6;
        String _client_pers_contact = "";
        String _client_telefon = "";
        Client _client = null;
        Delegat _delegat = null;
        Intocmitor _intocmitor = null;
        ArrayList<Articol> _lista_articole = new ArrayList<Articol>();
        String data_expedierii = null;

        try {
            // Only the first row is used; further rows returned by the query are ignored.
            ResultSet result = DBAccess.queryRowsWithParams(query, params);
            if (result.next()) {
                _configuratie_id = result.getInt("configuratie_id");
                _serie_id = result.getInt("serie_id");
                _flag_id = result.getInt("flag_id");
                _layout_id = result.getInt("layout_id");
                _print_id = result.getInt("print_id");
                _user_id = result.getInt("user_id");
                _iban_id1 = result.getInt("iban_id1");
                _iban_id2 = result.getInt("iban_id2");
                _iban_id3 = result.getInt("iban_id3");
                _iban_id4 = result.getInt("iban_id4");
                _numar = result.getString("numar");
                _serie = result.getString("serie");
                _moneda = result.getString("moneda");
                _cod_limba = result.getString("cod_limba");
                _mentiuni = result.getString("mentiuni");
                _aviz = result.getString("aviz");
                _valoare = result.getDouble("valoare");
                _valoare_TVA = result.getDouble("valoare_TVA");
                _valoare_totala = result.getDouble("valoare_totala");
                _v_valoare = result.getDouble("v_valoare");
                _v_valoare_TVA = result.getDouble("v_valoare_TVA");
                _v_valoare_totala = result.getDouble("v_valoare_totala");
                _curs_schimb = result.getDouble("curs_schimb");
                _termen_plata = result.getInt("termen_plata");
                // Each flag keeps the first character of its column; a null or empty value throws
                // an unchecked exception, which neither catch block handles.
                _discount = result.getString("discount").charAt(0);
                _incasata = result.getString("incasata").charAt(0);
                _tip_operatiune = result.getString("tip_operatiune").charAt(0);
                _anulata = result.getString("anulata").charAt(0);
                _data_emiterii = result.getString("data_emiterii");
                _data_scadentei = result.getString("data_scadentei");
                _client_pers_contact = result.getString("client_pers_contact");
                _client_telefon = result.getString("client_telefon");
                String _client_denumire = result.getString("client_denumire");
                String _client_cif = result.getString("client_cif");
                String _client_reg_com = result.getString("client_reg_com");
                String _cod_client = result.getString("cod_client");
                String _client_adresa = result.getString("client_adresa");
                String _client_localitate = result.getString("client_localitate");
                String _client_judet = result.getString("client_judet");
                String _client_tara = result.getString("client_tara");
                String _client_banca = result.getString("client_banca");
                String _client_IBAN = result.getString("client_IBAN");
                // Repeated reads feed the Client built below, which is made from the proforma's
                // own copied columns rather than from a client record.
                _cod_limba = result.getString("cod_limba");
                _moneda = result.getString("moneda");
                _serie_id = result.getInt("serie_id");
                _tip_operatiune = result.getString("tip_operatiune").charAt(0);
                _deleted = result.getString("tip_operatiune").charAt(0);
                int _precizie = result.getInt("client_precizie");
                String _email = result.getString("client_email");

                _client = new Client(_client_denumire, _client_cif, _client_reg_com, _cod_client, _client_adresa, _client_localitate, _client_judet, _client_tara, _client_banca, _client_IBAN, _cod_limba, _moneda, _serie_id, _tip_operatiune, _deleted, _precizie, _email, _client_pers_contact, _client_telefon);

                String _delegat_nume = result.getString("delegat_nume");
                String _delegat_buletin = result.getString("delegat_buletin");
                String _delegat_auto = result.getString("delegat_auto");
                // The delegate is tied to the client just built.
                _delegat = new Delegat(_client, _delegat_auto, _delegat_buletin, _delegat_nume);

                String _intocmitor_nume = result.getString("intocmitor_nume");
                String _intocmitor_cnp = result.getString("intocmitor_cnp");
                _intocmitor = new Intocmitor(_intocmitor_nume, _intocmitor_cnp);
                data_expedierii = result.getString("data_expedierii");

                // Kept for the line query and for setProforma_id at the end, so a later save()
                // updates this row.
                id = result.getInt("proforma_id");

                try {
                    String query2 = "select * from proforme_articole where proforma_id=?";
                    ResultSet result2 = DBAccess.queryRowsWithParams(query2, new Object[]{id});
                    // Every stored line of the proforma becomes an Articol, in the order the query
                    // returns them.
                    while (result2.next()) {
                        String _denumire = result2.getString("denumire");
                        String _um = result2.getString("um");
                        String _articol_tradus = result2.getString("articol_tradus");
                        String _um_tradus = result2.getString("um_tradus");
                        // saveArticole() stores net prices, so loaded lines are marked as not
                        // including VAT; saving them again keeps the price instead of reducing it
                        // a second time.
                        char _cu_tva = 'n';
                        int _tva_id = result2.getInt("tva_id");
                        int _storno_id = result2.getInt("storno_id");
                        double _pret = result2.getDouble("pret");
                        double _cantitate = result2.getDouble("cantitate");
                        double _valoare_articol = _pret * _cantitate;
                        double _valoare_articol_TVA = result2.getDouble("tva");

                        // The stored valoare replaces the price × quantity product computed above,
                        // so the stored rounding is kept.
                        _valoare_articol = result2.getDouble("valoare");

                        // Loaded lines get insert flag 'n', position type "articol" and the
                        // proforma id as _factura_id.
                        char _insert = 'n';
                        String _tip_pozitie = "articol";
                        int _factura_id = id;
                        int _factura_storno_id = result2.getInt("storno_id");
                        String cod = result2.getString("cod");

                        Articol art = new Articol(_denumire, _um, _articol_tradus, _um_tradus, _cod_limba,
                                _moneda, _cu_tva, _tva_id, _storno_id, BigDecimal.valueOf(_pret),
                                BigDecimal.valueOf(_cantitate), BigDecimal.valueOf(_valoare_articol),
                                BigDecimal.valueOf(_valoare_articol_TVA), _insert, _tip_pozitie,
                                _factura_id, _factura_storno_id);

                        art.setCod(cod);
                        art.setGestiunePredatoare(result2.getString("gestiune_predatoare"));
                        // is_serviciu is stored as 1 for service lines and 0 otherwise, matching
                        // saveArticole().
                        art.setIsServiciu(result2.getInt("is_serviciu") == 1);
                        _lista_articole.add(art);
                    }
                    result2.close();
                } catch (SQLException exc) {
                    exc.printStackTrace();
                    // Not returned with part of its lines: saving it would rewrite only those.
                    return null;
                }
            } else {
                // No matching row gives null rather than an empty proforma.
                return null;
            }
            result.close();
        } catch (SQLException exc) {
            // Values read before the failure are kept and the rest stay at their defaults.
            exc.printStackTrace();
        }

        // The constructor recomputes cotaTVA from the loaded lines' VAT ids, since cota_TVA is not
        // read from the row, and sets the id to -1, which the next line replaces.
        Proforma proforma = new Proforma(_configuratie_id, _serie_id, _flag_id, _layout_id, _print_id, _user_id, _iban_id1, _iban_id2, _iban_id3, _iban_id4, _numar, _serie, _moneda, _cod_limba, _mentiuni, _aviz, _valoare, _valoare_TVA, _valoare_totala, _v_valoare, _v_valoare_TVA, _v_valoare_totala, _curs_schimb, _termen_plata, _discount, _incasata, _tip_operatiune, _anulata, _data_emiterii, _data_scadentei, _client, _delegat, _intocmitor, _lista_articole, data_expedierii, _client_pers_contact, _client_telefon);

        proforma.setProforma_id(id);
        return proforma;
    }
    
    /**
     * Flattens the header into label keys such as "CIF/CNP" and "Total TVA", which fillFromDraft()
     * reads back, so renaming a key means changing both. Client, preparer and delegate entries are
     * added only when those objects exist; any exception is printed and the partly filled map
     * returned.
     */
    public HashMap toMap(){
        HashMap map = new HashMap();
        try {

            if (getClient() != null) {
                map.put("client_denumire", getClient().getDenumire());
                map.put("CIF/CNP", getClient().getCif());
                map.put("Reg con", getClient().getReg_com());
                map.put("Cod client", getClient().getCod_client());
                map.put("Localitate", getClient().getLocalitate());
                map.put("Judet", getClient().getJudet());
                map.put("Adresa", getClient().getAdresa());
                map.put("Tara", getClient().getTara());
                map.put("IBAN", getClient().getIBAN());
                map.put("Banca", getClient().getBanca());
                map.put("E-mail", getClient().getEmail());
                map.put("clientNou", getClient().getClientNou());
                map.put("client_precizie", getClient().getPrecizie());
                map.put("client_pers_contact", getClient_pers_contact());
                map.put("client_telefon", getClient_telefon());
            }

            map.put("Data_emiterii", getData_emiterii());
            // A null shipping date becomes a single space, so the key always holds a string.
            if (getData_expedierii() == null) {
                map.put("Data_expedierii", " ");
            } else {
                map.put("Data_expedierii", getData_expedierii());
            }

            map.put("Moneda", getMoneda());
            map.put("Serie", getSerie());
            map.put("Numar", getNumar());
            map.put("Limba", getCod_limba());
            // Net total and VAT go in as Double values; the overall totals are not included.
            map.put("Total fara TVA", getValoare());
            map.put("Total TVA", getValoare_TVA());
            if (getIntocmitor() != null) {
                map.put("Intocmit de", getIntocmitor().getNume());
                map.put("CNP", getIntocmitor().getCnp());
            }
            map.put("Aviz insotire", getAviz());
            map.put("Data scadentei", getData_scadentei());
            map.put("Mentiuni", getMentiuni());
            if (getDelegat() != null) {
                map.put("Delegat", getDelegat().getNume());
                map.put("Buletin", getDelegat().getBuletin());
                map.put("Auto", getDelegat().getAuto());
            }
            // The key is spelled "Discout", and fillFromDraft() reads it under that same spelling.
            map.put("Discout", getDiscount());
            // These two entries are put last, after all the optional groups.
            map.put("tip_document", "Proforma");
            map.put("configuratie_id", configuratieId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Fills this object from a map holding the keys toMap() writes, plus "id" for draftId; an
     * empty map changes nothing. Fields are set in order, so an exception is printed and leaves
     * every field after it unchanged. The net total is not read back.
     */
    public void fillFromDraft(HashMap draft) {
        Client cli = null;
        if (!draft.isEmpty()) {
            try {
                // Values the map does not carry get fixed ones: " " for language and currency, 0
                // for series id and precision, 'i' and 'n' in the operation-type and deleted
                // positions, the same parameter order load() uses.
                cli = new Client(DocumentDraft.getString(draft, "client_denumire"), DocumentDraft.getString(draft, "CIF/CNP"),
                        DocumentDraft.getString(draft, "Reg con"), DocumentDraft.getString(draft, "Cod client"), DocumentDraft.getString(draft, "Adresa"), DocumentDraft.getString(draft, "Localitate"),
                        DocumentDraft.getString(draft, "Judet"), DocumentDraft.getString(draft, "Tara"), DocumentDraft.getString(draft, "Banca"), DocumentDraft.getString(draft, "IBAN"), " ", " ",
                        0, 'i', 'n', 0, DocumentDraft.getString(draft, "E-mail"), DocumentDraft.getString(draft, "client_pers_contact"), DocumentDraft.getString(draft, "client_telefon"));
                cli.setClientNou(DocumentDraft.getInt(draft, "clientNou"));
                // Replaces the 0 precision passed to the constructor.
                cli.setPrecizie(DocumentDraft.getInt(draft, "client_precizie"));
                setClient(cli);
                setData_emiterii(DocumentDraft.getString(draft, "Data_emiterii"));
                setData_expedierii(DocumentDraft.getString(draft, "Data_expedierii"));
                setMoneda(DocumentDraft.getString(draft, "Moneda"));
                setSerie(DocumentDraft.getString(draft, "Serie"));
                setNumar(DocumentDraft.getString(draft, "Numar"));
                setCod_limba(DocumentDraft.getString(draft, "Limba"));
                // Parsing throws on a null or non-numeric value, which stops the fill here and
                // leaves the preparer, delegate and later fields unset.
                setValoare_TVA(Double.parseDouble(DocumentDraft.getString(draft, "Total TVA")));
                setIntocmitor(new Intocmitor(DocumentDraft.getString(draft, "Intocmit de"), DocumentDraft.getString(draft, "CNP")));
                setAviz(DocumentDraft.getString(draft, "Aviz insotire"));
                setData_scadentei(DocumentDraft.getString(draft, "Data scadentei"));
                setMentiuni(DocumentDraft.getString(draft, "Mentiuni"));
                // The delegate is built without a client link, unlike in load(), which ties it to
                // the client.
                setDelegat(new Delegat(null, DocumentDraft.getString(draft, "Auto"), DocumentDraft.getString(draft, "Buletin"), DocumentDraft.getString(draft, "Delegat")));
                draftId = DocumentDraft.getInt(draft, "id");
                // Takes the first character; an empty string throws and leaves configuratie_id and
                // the contact fields unset.
                discount = DocumentDraft.getString(draft, "Discout").charAt(0);
                configuratieId = DocumentDraft.getInt(draft, "configuratie_id");
                setClient_pers_contact(DocumentDraft.getString(draft, "client_pers_contact"));
                setClient_telefon(DocumentDraft.getString(draft, "client_telefon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
