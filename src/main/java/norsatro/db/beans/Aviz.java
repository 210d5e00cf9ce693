package norsatro.db.beans;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.DBAccess;

public class Aviz extends SBBase {

    public static final String DOC_PREFIX = "AV";
    public static final char FLAG_NO = 'n';
    public static final char FLAG_YES = 'y';
    public static final char FLAG_SECOND = 's';

    private int avizId;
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
    private String numar;
    private String serie;
    private String moneda;
    private String codLimba;
    private String oraEmitere;
    private String mentiuni;
    private double valoareTotala;
    private double valoare;
    private double valoareTVA;
    private double vValoareTotala;
    private double vValoare;
    private double vValoareTVA;
    private double cursSchimb;
    private double cotaTVA;

    private char tipFactura;
    private char stornata;
    private char discount;
    private char incasata;
    private char tipOperatiune;
    private char anulata;
    private String dataEmiterii;
    private String dataScadentei;
    private String dataExpedierii;
    private String clientPersContact;
    private String clientTelefon;

    private Client client;
    private Delegat delegat;
    private Intocmitor intocmitor;
    private Gestiune gestiunePredatoare;

    public Aviz() {
    }
    /**
     * Aviz emis pe baza unui nir
     */
    private NIR nirBaza = null;
    private boolean transfer = false;
    boolean hidePret = false;
    private boolean hideTVA = "true".equals(new Config().getValue("ascunde_TVA_aviz"));
    String status = "";

    public Aviz(
            int _configuratie_id, int _serie_id, int _flag_id, int _layout_id, int _print_id, int _user_id,
            int _iban_id1, int _iban_id2, int _iban_id3, int _iban_id4,
            String _numar, String _serie, String _moneda, String _cod_limba, String _mentiuni,
            double _valoare, double _valoare_TVA, double _valoare_totala,
            double _v_valoare, double _v_valoare_TVA, double _v_valoare_totala, double _curs_schimb,
            int _termen_plata, char tipFactura, char stornata, char _discount, char _incasata, char _tip_operatiune, char _anulata,
            String _data_emiterii, String _data_scadentei, Client _client, Delegat _delegat, Intocmitor _intocmitor,
            ArrayList<Articol> _lista_articole, String _data_expedierii, String _client_pers_contact, String _client_telefon) {

        this.configuratieId = _configuratie_id;
        this.serieId = _serie_id;
        this.flagId = _flag_id;
        this.layoutId = _layout_id;
        this.printId = _print_id;
        this.userId = _user_id;
        this.numar = _numar;
        this.serie = _serie;
        this.moneda = _moneda;
        this.codLimba = _cod_limba;
        this.mentiuni = _mentiuni;
        this.valoare = _valoare;
        this.valoareTVA = _valoare_TVA;
        this.valoareTotala = _valoare_totala;
        this.setV_valoare(_v_valoare);
        this.setV_valoare_TVA(_v_valoare_TVA);
        this.setV_valoare_totala(_v_valoare_totala);
        this.cursSchimb = _curs_schimb;
        this.termenPlata = _termen_plata;
        this.tipFactura = tipFactura;
        this.stornata = stornata;
        this.discount = _discount;
        this.incasata = _incasata;
        this.tipOperatiune = _tip_operatiune;
        this.anulata = _anulata;
        this.dataEmiterii = _data_emiterii;
        this.dataScadentei = _data_scadentei;
        this.clientPersContact = _client_pers_contact;
        this.clientTelefon = _client_telefon;

        this.client = _client;
        this.delegat = _delegat;
        this.intocmitor = _intocmitor;
        this.setIban_id1(_iban_id1);
        this.setIban_id2(_iban_id2);
        this.setIban_id3(_iban_id3);
        this.setIban_id4(_iban_id4);

        this.setLista_articole(_lista_articole);

        this.setaviz_id(-1);

        boolean cote_diferite = false;

        this.dataExpedierii = _data_expedierii;

        /**
         * Verific daca toate cotele TVA sunt aceleasi
         */
        if (listaArticole.size() != 1) {
            for (int i = 1; i < listaArticole.size(); i++) {
                if (this.getLista_articole().get(i).getTva_id() != this.getLista_articole().get(i - 1).getTva_id()) {
                    if (!((this.getLista_articole().get(i).getTva_id() == -1) && (this.getLista_articole().get(i - 1).getTva_id() == -1))) {
                        cote_diferite = true;
                        System.err.println("cota_TVA - id = " + this.getLista_articole().get(0).getTva_id());
                        break;
                    }
                }
            }
            if (cote_diferite || (this.getLista_articole().size() <= 0)) {
                this.cotaTVA = -1;
            } else {
                this.cotaTVA = this.getLista_articole().get(0).getTva_id();
            }
        } else {
            this.cotaTVA = this.getLista_articole().get(0).getTva_id();
        }
    }

    /**
     * Insereaza sau actualizeaza avizul in baza de date
     */
    public void saveAviz() throws SQLException {
        String query;
        if (this.avizId <= 0) {
            setNumar(Common.getNrFactura(getSerie_id()));

            query = "INSERT INTO avize(" //
                    + "configuratie_id,serie_id,flag_id,layout_id,print_id,user_id,iban_id1,iban_id2," //
                    + "iban_id3,iban_id4,numar,serie,moneda,cod_limba,mentiuni,valoare,valoare_totala," //
                    + "valoare_TVA,v_valoare,v_valoare_totala,v_valoare_TVA,curs_schimb,termen_plata,tip_factura, stornata, discount," //
                    + "incasata,tip_operatiune,anulata,data_emiterii,data_scadentei,client_id," //
                    + "client_denumire,client_cif,client_reg_com,cod_client,client_adresa,client_localitate," //
                    + "client_judet,client_tara,client_banca,client_IBAN,client_precizie,delegat_id,delegat_nume,delegat_buletin,delegat_auto,intocmitor_id," //
                    + "intocmitor_nume,intocmitor_cnp,cota_TVA,data_expedierii,client_email,client_nou, client_pers_contact, client_telefon) " //
                    + "VALUES (" //
                    + getConfiguratie_id() + ", " //
                    + getSerie_id() + ", " //
                    + getFlag_id() + ", " //
                    + getLayout_id() + ", " //
                    + getPrint_id() + ", " //
                    + getUser_id() + ", " //
                    + getIban_id1() + ", " //
                    + getIban_id2() + ", " //
                    + getIban_id3() + ", " //
                    + getIban_id4() + ", " //
                    + Common.quoteSql(getNumar()) + ", " //
                    + Common.quoteSql(getSerie()) + ", " //
                    + Common.quoteSql(getMoneda()) + ", " //
                    + Common.quoteSql(getCod_limba()) + ", " //
                    + Common.quoteSql(getMentiuni()) + ", " //
                    + getValoare() + ", " //
                    + getValoare_totala() + ", " //
                    + getValoare_TVA() + ", " //
                    + getV_valoare() + ", " //
                    + getV_valoare_totala() + ", " //
                    + getV_valoare_TVA() + ", " //
                    + getCurs_schimb() + ", " //
                    + getTermen_plata() + ", " //
                    + "?, ?, " //
                    + " '" + getDiscount() + "', "//
                    + "'" + getIncasata() + "', "//
                    + "'" + getTip_operatiune() + "', "//
                    + "'" + getAnulata() + "', "//
                    + Common.quoteSql(getData_emiterii()) + ", "//
                    + Common.quoteSql(getData_scadentei()) + ", "//
                    + getClient().getClient_id() + ", "//
                    + Common.quoteSql(getClient().getDenumire()) + ", "//
                    + Common.quoteSql(getClient().getCif()) + ", "//
                    + Common.quoteSql(getClient().getReg_com()) + ", "//
                    + Common.quoteSql(getClient().getCod_client()) + ", "//
                    + Common.quoteSql(getClient().getAdresa()) + ", "//
                    + Common.quoteSql(getClient().getLocalitate()) + ", "//
                    + Common.quoteSql(getClient().getJudet()) + ", "//
                    + Common.quoteSql(getClient().getTara()) + ", "//
                    + Common.quoteSql(getClient().getBanca()) + ", "//
                    + Common.quoteSql(getClient().getIBAN()) + ", "//
                    + getClient().getPrecizie() + ","//
                    + getDelegat().getDelegat_id() + ", "//
                    + Common.quoteSql(getDelegat().getNume()) + ", "//
                    + Common.quoteSql(getDelegat().getBuletin()) + ", "//
                    + Common.quoteSql(getDelegat().getAuto()) + ", "//
                    + getIntocmitor().getIntocmitor_id() + ", "//
                    + Common.quoteSql(getIntocmitor().getNume()) + ", " //
                    + Common.quoteSql(getIntocmitor().getCnp()) + "," //
                    + this.getCota_TVA() + "," //
                    + Common.quoteSql(getData_expedierii()) + "," //
                    + Common.quoteSql(getClient().getEmail()) + "," //
                    + getClient().getClientNou() + "," //
                    + Common.quoteSql(getClient_pers_contact()) + ","//
                    + Common.quoteSql(getClient_telefon()) + ")";  //
            System.out.println("query = " + query);
            /**
             * atunci cand inseram aviz, incrementam si nr serie de aviz din tabela de serii
             */
            String increment_numar_aviz = "UPDATE serii SET increment = increment + 1 WHERE serie_id = " + serieId;

            DBAccess.fetchUidWithParams(query, new Object[]{tipFactura, stornata});

            this.setaviz_id(Common.getLastInsertId());

            DBAccess.fetchUid(increment_numar_aviz);
            if (mentiuni != null && mentiuni.trim().length() > 0) {
                DBAccess.fetchUidWithParams(
                        "INSERT INTO mentiuni (mentiune, tip_document, deleted) VALUES (?, ?, ?)",
                        new Object[]{mentiuni, "z", "n"});
            }

        } else {
            query = "update avize set configuratie_id=" + getConfiguratie_id() //
                    + ", serie_id=" + getSerie_id() //
                    + ", flag_id=" + getFlag_id() //
                    + ", layout_id=" + getLayout_id() //
                    + ", print_id=" + getPrint_id() //
                    + ", user_id=" + getUser_id() //
                    + ", iban_id1=" + getIban_id1() //
                    + ", iban_id2=" + getIban_id2() //
                    + ", iban_id3=" + getIban_id3() //
                    + ", iban_id4=" + getIban_id4() //
                    + ", numar= " + Common.quoteSql(getNumar()) //
                    + ", serie=" + Common.quoteSql(getSerie()) //
                    + ", moneda=" + Common.quoteSql(getMoneda()) //
                    + ", cod_limba=" + Common.quoteSql(getCod_limba()) //
                    + ", mentiuni=" + Common.quoteSql(getMentiuni()) //
                    + ", valoare=" + getValoare() //
                    + ", valoare_totala=" + getValoare_totala() //
                    + ", valoare_TVA=" + getValoare_TVA() //
                    + ", v_valoare=" + getV_valoare() //
                    + ", v_valoare_totala=" + getV_valoare_totala() //
                    + ", v_valoare_TVA=" + getV_valoare_TVA() //
                    + ", curs_schimb=" + getCurs_schimb() //
                    + ", termen_plata=" + getTermen_plata() //
                    + ", tip_factura=?, stornata=?, discount='" + getDiscount() + "'" //
                    + ", incasata='" + getIncasata() + "'" //
                    + ", tip_operatiune='" + getTip_operatiune() + "'" //
                    + ", anulata='" + getAnulata() + "'" //
                    + ", data_emiterii=" + Common.quoteSql(getData_emiterii()) //
                    + ", data_scadentei=" + Common.quoteSql(getData_scadentei()) //
                    + ", client_id=" + getClient().getClient_id() //
                    + ", client_denumire=" + Common.quoteSql(getClient().getDenumire()) //
                    + ", client_cif=" + Common.quoteSql(getClient().getCif()) //
                    + ", client_reg_com=" + Common.quoteSql(getClient().getReg_com()) //
                    + ", cod_client=" + Common.quoteSql(getClient().getCod_client()) //
                    + ", client_adresa=" + Common.quoteSql(getClient().getAdresa()) //
                    + ", client_localitate=" + Common.quoteSql(getClient().getLocalitate()) //
                    + ", client_judet=" + Common.quoteSql(getClient().getJudet()) //
                    + ", client_tara=" + Common.quoteSql(getClient().getTara()) //
                    + ", client_banca=" + Common.quoteSql(getClient().getBanca()) //
                    + ", client_IBAN=" + Common.quoteSql(getClient().getIBAN()) //
                    + ", client_precizie=" + getClient().getPrecizie()//
                    + ", delegat_id=" + getDelegat().getDelegat_id() //
                    + ", delegat_nume=" + Common.quoteSql(getDelegat().getNume()) //
                    + ", delegat_buletin=" + Common.quoteSql(getDelegat().getBuletin()) //
                    + ", delegat_auto=" + Common.quoteSql(getDelegat().getAuto()) //
                    + ", intocmitor_id=" + getIntocmitor().getIntocmitor_id() //
                    + ", intocmitor_nume=" + Common.quoteSql(getIntocmitor().getNume()) //
                    + ", intocmitor_cnp=" + Common.quoteSql(getIntocmitor().getCnp()) //
                    + ", cota_TVA=" + this.getCota_TVA() //
                    + ", data_expedierii=" + Common.quoteSql(getData_expedierii()) + "," //
                    + "client_email=" + Common.quoteSql(getClient().getEmail()) + "," //
                    + " client_pers_contact=" + Common.quoteSql(getClient_pers_contact())  //
                    + ", client_telefon=" + Common.quoteSql(getClient_telefon())  //
                    + " where aviz_id =" + this.avizId;

            DBAccess.fetchUidWithParams(query, new Object[]{tipFactura, stornata});
            ResultSet rs = DBAccess.queryRows("select increment from serii where serie_id=" + serieId);
            if (rs.next()) {
                if (numar.equals(rs.getString("increment"))) {
                    DBAccess.fetchUid("UPDATE serii SET increment = increment + 1 WHERE serie_id = " + serieId);
                }
            }
            rs.close();

        }
    }

    /**
     * Salveaza articolele aferente avizului
     */
    public void saveArticole() throws SQLException {
        if (getaviz_id() > 0) {

            DBAccess.fetchUid("delete from avize_articole where aviz_id=" + getaviz_id());
        }

        for (int i = 0; i < getLista_articole().size(); i++) {

            Articol articol = getLista_articole().get(i);

            BigDecimal pret_unitar;
            if (articol.getCuTva() == 'y') {
                BigDecimal procent = Common.getProcentCota(articol.getTva_id());
                int scale = articol.getPret().scale();
                pret_unitar = articol.getPret().multiply(BigDecimal.valueOf(100).divide(procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
                /**
                 * Pretul fara TVA pastreaza numarul de zecimale al pretului initial
                 */
                pret_unitar = pret_unitar.setScale(scale, RoundingMode.HALF_UP);
            } else {
                pret_unitar = articol.getPret();
            }
            String isDiscount = "n";
            if (articol.isDiscount()) {
                isDiscount = "d";
            }

            String query_articole = "INSERT INTO avize_articole"
                    + "(articol_id,aviz_id,pret,um,cantitate,denumire,tva,valoare,TVA_id,storno_id,articol_tradus,um_tradus,cod,isDiscount,procent_discount,"//
                    + "gestiune_predatoare,is_serviciu,storno_pt_aviz_id, aa_stornat_id) "
                    + "VALUES (" + articol.getArticol_id() + ", "
                    + getaviz_id() + ", " + pret_unitar + ", "
                    + Common.quoteSql(articol.getUM()) + ", "
                    + articol.getCantitate() + ", "
                    + Common.quoteSql(articol.getDenumire()) + ", "
                    + articol.getValoareTva() + ", "
                    + articol.getValoare() + ", "
                    + articol.getTva_id() + ", "
                    + articol.getStorno_id() + ", "
                    + Common.quoteSql(articol.getArticol_tradus()) + ", "
                    + Common.quoteSql(articol.getUm_tradus()) + ","
                    + Common.quoteSql(articol.getCod()) + ",'"
                    + isDiscount + "',"
                    + articol.getProcent() + ","
                    + Common.quoteSql(articol.getGestiunePredatoare()) + ","
                    + (articol.isServiciu() ? "1" : "0") + ", "
                    + "?, ?)";
            DBAccess.fetchUidWithParams(query_articole, new Object[]{articol.getStorno_pt_factura_id(), articol.getFaStornataId()});
            articol.setAvizArticolId(Common.getLastInsertId());
            if (articol.isDiscount()) {
                Articol ldisc = articol;
                int faIdDiscount = ldisc.getAvizArticolId();
                ArrayList<Articol> articoleDiscount = ldisc.getArticoleDiscount();
                for (Articol a : articoleDiscount) {
                    String query_discount = "INSERT INTO discount_articole "
                            + "(xa_id_discount, pt_xa_id, tip_doc) "
                            + "VALUES (?,?,?)";
                    DBAccess.fetchUidWithParams(query_discount, new Object[]{faIdDiscount, a.getAvizArticolId(),
                        tipFactura == FLAG_NO ? "z" : FLAG_YES});
                }
            }

        }
    }

    /**
     * Actualizeaza stocul legat de aviz
     */
    public void updateStock() throws SQLException, StocException {
        String tipOper = "O";
        List<Tranzactie> tOld = Tranzactie.findBySerieIdNrDoc(getSerie_id(), getNumar(), DOC_PREFIX);
        int tId = -1;
        int tIdSt = -1;
        if (tOld.size() > 0) {
            tId = tOld.get(0).getId();
        }
        String lserie = Serie.getSerieCodById(getSerie_id());
        Tranzactie modelTranzMP = new Tranzactie(
                0, //intId, 
                0, //intSerieId, 
                "", //stringNrDoc, 
                "PVMP", // stringTipDoc, 
                "M", // stringTipOper, 
                Date.valueOf(dataEmiterii), //calendarDataOper, 
                0, //intPartId, 
                0, //intIdGestiune, 
                0, //intIdGestiuneDest, 
                0, //intIdAp, 
                "", //stringMentiuni, 
                "", //stringNotaTransfer, 
                2, //intPartenerPrecizie, 
                0, // int idTranzRef, 
                0, // int idTranzRefS, 
                "", // cont
                "", // cont_parinte
                "", // serie_trece
                "", // nr_doc_trece
                "", // data_doc_trece
                "",
                'a',
                "v");
       
        ArrayList<String> nrDocs = Tranzactie.createPriceChangeDocuments(getLista_articole(), lserie, getNumar(), modelTranzMP);
        for (String nrDoc : nrDocs) {
            OperatiuneJurnal o = new OperatiuneJurnal("Emitere modificare pret", modelTranzMP.getSerie() + nrDoc, "modificare pret", new java.util.Date(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
            OperatiuneJurnal.insert(o);
        }

        // Emis pe baza de NIR, atunci stocul este deja facut

        if (nirBaza != null) {
            tipOper = "Z";
            tIdSt = nirBaza.getTranzactie().getId();
        }

        Tranzactie modelTranz = new Tranzactie(
                tId,
                getSerie_id(),
                getNumar(),
                Aviz.DOC_PREFIX,
                tipOper,
                Date.valueOf(dataEmiterii),
                client.getClient_id(),
                0, //idGestiune
                0, //idGestiuneDest
                0, //idAccesPartener
                "", // mentiuni
                "", // nota transfer
                client.getPrecizie(), //partenerPrecizie
                0, // idTranzRef
                tIdSt,
                "", // cont
                "", // contParinte
                "", // serieTrece
                "", // nrDocTrece
                "", //dataDocTrece
                lserie,
                'a',
                "v"
        );
        if (tId < 1) {
            //daca avizul este emis pe baza de nir atunci stocul e deja facut
            if (nirBaza != null) {
                System.out.println("aviz baza nir nu se opereaza pe stoc");
            } else {
                Tranzactie.saveArticole(getLista_articole(), modelTranz, true);
                Tranzactie.createDiscountTransactions(getLista_articole(), modelTranz);
            }
        } else if (Tranzactie.isTranzactieSuspendata(tId)) {
            Tranzactie.deleteTranzactie(modelTranz);
            int oldTrId = modelTranz.getId();
            modelTranz.setId(-1);
            Tranzactie.saveArticole(getLista_articole(), modelTranz, true);
            Tranzactie.createDiscountTransactions(getLista_articole(), modelTranz);
            String q = "INSERT OR IGNORE INTO doc_activate(tip_doc, serie_id, numar, old_tr_id) "
                    + "VALUES (?, ?, ?, ?)";
            DBAccess.fetchUidWithParams(q, new Object[]{modelTranz.getTipDoc(), modelTranz.getSerieId(), modelTranz.getNrDoc(), oldTrId});
        } else {
            Tranzactie.saveArticole(getLista_articole(), modelTranz);
            Tranzactie.createDiscountTransactions(getLista_articole(), modelTranz);
        }
    }

    public void issueStock() throws SQLException, StocException {
        String lserie = Serie.getSerieCodById(getSerie_id());
        Tranzactie t = new Tranzactie(
                -1,
                getSerie_id(),
                getNumar(),
                Aviz.DOC_PREFIX, // tipDoc
                "S", // tipOper,
                Date.valueOf(dataEmiterii), // dataEmiterii,
                client.getClient_id(), //partenerId
                0, //idGestiune
                0, //idGestiuneDest
                0, //idAccesPartener
                "", //mentiuni
                "", // nota transfer
                client.getPrecizie(), //partenerPrecizie
                0, // idTranzRef
                0,
                "", // cont
                "", // contParinte
                "", // serieTrece
                "", // nrDocTrece
                "", //dataDocTrece
                lserie,
                'a'
                ,"v");
        Tranzactie.saveWithStock(getLista_articole(), t);
        Tranzactie modelTranz = new Tranzactie(
                0,
                0,
                "",
                "PVMP",
                "M",
                Date.valueOf(dataEmiterii),
                0, //partenerid
                0, //idGestiune
                0, //idGestiuneDest
                0, //idAccesPartener
                "", //mentiuni
                "", // nota transfer
                2, //partenerPrecizie
                0, // idTranzRef
                0, // idTranzRef Subtractie
                "", // cont
                "", // contParinte
                "", // serieTrece
                "", // nrDocTrece
                "", //dataDocTrece
                "",
                'a',
                "v");

        ArrayList<String> nrDocs = Tranzactie.createPriceChangeDocuments(getLista_articole(), lserie, getNumar(), modelTranz);
        for (String nrDoc : nrDocs) {
            OperatiuneJurnal o = new OperatiuneJurnal("Emitere modificare pret", modelTranz.getSerie() + nrDoc, "modificare pret", new java.util.Date(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
            OperatiuneJurnal.insert(o);
        }

        Tranzactie.createDiscountTransactions(getLista_articole(), t);
    }

    public int getaviz_id() {
        return avizId;
    }

    public int getConfiguratie_id() {
        return configuratieId;
    }

    public void setConfiguratie_id(int configuratie_id) {
        this.configuratieId = configuratie_id;
    }

    public int getSerie_id() {
        return serieId;
    }

    public void setSerie_id(int serie_id) {
        this.serieId = serie_id;
    }

    public int getFlag_id() {
        return flagId;
    }

    public void setFlag_id(int flag_id) {
        this.flagId = flag_id;
    }

    public int getLayout_id() {
        return layoutId;
    }

    public void setLayout_id(int layout_id) {
        this.layoutId = layout_id;
    }

    public int getPrint_id() {
        return printId;
    }

    public void setPrint_id(int print_id) {
        this.printId = print_id;
    }

    public int getUser_id() {
        return userId;
    }

    public void setUser_id(int user_id) {
        this.userId = user_id;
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
        this.codLimba = cod_limba;
    }

    public String getOra_emitere() {
        return oraEmitere;
    }

    public void setOra_emitere(String ora_emitere) {
        this.oraEmitere = ora_emitere;
    }

    public String getMentiuni() {
        return mentiuni;
    }

    public void setMentiuni(String mentiuni) {
        this.mentiuni = mentiuni;
    }

    public double getValoare_totala() {
        return valoareTotala;
    }

    public void setValoare_totala(double valoare_totala) {
        this.valoareTotala = valoare_totala;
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
        this.valoareTVA = valoare_TVA;
    }

    public double getV_valoare_totala() {
        return vValoareTotala;
    }

    public void setV_valoare_totala(double v_valoare_totala) {
        this.vValoareTotala = v_valoare_totala;
    }

    public double getV_valoare() {
        return vValoare;
    }

    public void setV_valoare(double v_valoare) {
        this.vValoare = v_valoare;
    }

    public double getV_valoare_TVA() {
        return vValoareTVA;
    }

    public void setV_valoare_TVA(double v_valoare_TVA) {
        this.vValoareTVA = v_valoare_TVA;
    }

    public double getCurs_schimb() {
        return cursSchimb;
    }

    public void setCurs_schimb(double curs_schimb) {
        this.cursSchimb = curs_schimb;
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
        this.termenPlata = termen_plata;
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
        this.tipOperatiune = tip_operatiune;
    }

    public char getAnulata() {
        return anulata;
    }

    public void setAnulata(char anulata) {
        this.anulata = anulata;
    }

    public String getData_emiterii() {
        String data = dataEmiterii;
        return data;
    }

    public void setData_emiterii(String data_emiterii) {
        this.dataEmiterii = data_emiterii;
    }

    public String getData_scadentei() {
        return dataScadentei;
    }

    public void setData_scadentei(String data_scadentei) {
        this.dataScadentei = data_scadentei;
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
    
    public void setClient_pers_contact(String client_pers_contact){
        this.clientPersContact = client_pers_contact;
    }
    
    public String getClient_telefon() {
        return clientTelefon;
    }
    
    public void setClient_telefon(String client_telefon){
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
        this.ibanId1 = iban_id1;
    }

    public int getIban_id2() {
        return ibanId2;
    }

    public void setIban_id2(int iban_id2) {
        this.ibanId2 = iban_id2;
    }

    public int getIban_id3() {
        return ibanId3;
    }

    public void setIban_id3(int iban_id3) {
        this.ibanId3 = iban_id3;
    }

    public int getIban_id4() {
        return ibanId4;
    }

    public void setIban_id4(int iban_id4) {
        this.ibanId4 = iban_id4;
    }

    public void setaviz_id(int aviz_id) {
        this.avizId = aviz_id;
    }

    public String getData_expedierii() {
        return dataExpedierii;
    }

    public boolean isTransfer() {
        return transfer;
    }

    public void setTransfer(boolean isTransfer) {
        this.transfer = isTransfer;
    }

    public void setData_expedierii(String data_expedierii) {
        this.dataExpedierii = data_expedierii;
    }

    public boolean isHidePret() {
        return hidePret;
    }

    public void setHidePret(boolean hidePret) {
        this.hidePret = hidePret;
    }

    public char getTipFactura() {
        return tipFactura;
    }

    public void setTipFactura(char tipFactura) {
        this.tipFactura = tipFactura;
    }

    public static Aviz getAviz(int id) {
        String query = "SELECT * FROM avize AS a INNER JOIN avize_articole AS aa ON (a.aviz_id=aa.aviz_id) WHERE a.aviz_id=? ";
        return loadByQuery(query, new Object[]{id});
    }

    /**
     * Loads aviz based on query and params
     */
    public static Aviz loadByQuery(String query, Object[] params) {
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
        char _tip_factura = '\u0006';
        char _stornata = '\u0006';
        char _discount = '\u0006';
        char _incasata = '\u0006';
        char _tip_operatiune = '\u0006';
        char _anulata = '\u0006';
        String _data_emiterii = "";
        String _data_scadentei = "";
        char _deleted = '\u0006';
        String _client_pers_contact = "";
        String _client_telefon = "";
        Client _client = null;
        Delegat _delegat = null;
        Intocmitor _intocmitor = null;
        ArrayList<Articol> _lista_articole = new ArrayList<Articol>();
        ArrayList<Articol> _lista_articole_nestornate = new ArrayList<Articol>();
        String _data_expedierii = null;
        int id = 0;
        try {
            ResultSet result = DBAccess.queryRowsWithParams(query, params);
            if (!result.next()) {
                return null;
            }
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
            _valoare = result.getDouble("valoare");
            _valoare_TVA = result.getDouble("valoare_TVA");
            _valoare_totala = result.getDouble("valoare_totala");
            _v_valoare = result.getDouble("v_valoare");
            _v_valoare_TVA = result.getDouble("v_valoare_TVA");
            _v_valoare_totala = result.getDouble("v_valoare_totala");
            _curs_schimb = result.getDouble("curs_schimb");
            _cota_TVA = result.getDouble("cota_TVA");
            _termen_plata = result.getInt("termen_plata");
            _tip_factura = result.getString("tip_factura").charAt(0);
            _stornata = result.getString("stornata").charAt(0);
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

            _cod_limba = result.getString("cod_limba");
            _moneda = result.getString("moneda");
            _serie_id = result.getInt("serie_id");
            _tip_operatiune = result.getString("tip_operatiune").charAt(0);
            _deleted = result.getString("tip_operatiune").charAt(0);
            int _precizie = result.getInt("client_precizie");
            String _email = result.getString("client_email");
            _client = new Client(_client_denumire, _client_cif, _client_reg_com, _cod_client,
                    _client_adresa, _client_localitate, _client_judet, _client_tara, _client_banca, _client_IBAN,
                    _cod_limba, _moneda, _serie_id, _tip_operatiune, _deleted, _precizie, _email, _client_pers_contact, _client_telefon);

            String _delegat_nume = result.getString("delegat_nume");
            String _delegat_buletin = result.getString("delegat_buletin");
            String _delegat_auto = result.getString("delegat_auto");
            _delegat = new Delegat(_client, _delegat_auto, _delegat_buletin, _delegat_nume);

            String _intocmitor_nume = result.getString("intocmitor_nume");
            String _intocmitor_cnp = result.getString("intocmitor_cnp");
            _intocmitor = new Intocmitor(_intocmitor_nume, _intocmitor_cnp);
            _data_expedierii = result.getString("data_expedierii");
            id = result.getInt("aviz_id");

            try {
                String query2 = "select * from avize_articole where aviz_id=?";
                ResultSet result2 = DBAccess.queryRowsWithParams(query2, new Object[]{id});

                while (result2.next()) {
                    String _denumire = result2.getString("denumire");
                    String _um = result2.getString("um");
                    String _articol_tradus = result2.getString("articol_tradus");
                    String _um_tradus = result2.getString("um_tradus");
                    char _cu_tva = FLAG_NO;

                    int _tva_id = result2.getInt("tva_id");
                    int _storno_id = result2.getInt("storno_id");

                    double _pret = result2.getDouble("pret");
                    double _cantitate = result2.getDouble("cantitate");

                    double _valoare_articol = result2.getDouble("valoare");

                    String query3 = "select procent from cote_tva where tva_id=?";
                    ResultSet result3 = DBAccess.queryRowsWithParams(query3, new Object[]{_tva_id});

                    double _valoare_articol_TVA = 0;
                    if (result3.next()) {
                        _valoare_articol_TVA = (result3.getDouble("procent") / 100) * _valoare_articol;
                    }
                    result3.close();
                    _valoare_articol_TVA = result2.getDouble("tva");

                    char _insert = FLAG_NO;
                    String _tip_pozitie = "articol";

                    int _factura_id = id;

                    int _factura_storno_id = result2.getInt("storno_id");
                    String cod = result2.getString("cod");

                    Articol art = new Articol(_denumire, _um, _articol_tradus, _um_tradus, _cod_limba, _moneda, _cu_tva, _tva_id,
                            _storno_id, BigDecimal.valueOf(_pret), BigDecimal.valueOf(_cantitate), BigDecimal.valueOf(_valoare_articol),
                            BigDecimal.valueOf(_valoare_articol_TVA), _insert, _tip_pozitie, _factura_id, _factura_storno_id);
                    art.setCod(cod);
                    art.setIsServiciu((result2.getInt("is_serviciu") == 1));
                    _lista_articole.add(art);
                }

                result2.close();

            } catch (SQLException exc) {
                exc.printStackTrace();
            }

            result.close();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }

        Aviz aviz = new Aviz(
                _configuratie_id, _serie_id, _flag_id, _layout_id, _print_id, _user_id,
                _iban_id1, _iban_id2, _iban_id3, _iban_id4, _numar,
                _serie, _moneda, _cod_limba, _mentiuni, _valoare,
                _valoare_TVA, _valoare_totala, _v_valoare, _v_valoare_TVA,
                _v_valoare_totala, _curs_schimb, _termen_plata, _tip_factura, _stornata, _discount,
                _incasata, _tip_operatiune, _anulata, _data_emiterii, _data_scadentei, _client,
                _delegat, _intocmitor, _lista_articole, _data_expedierii, _client_pers_contact, _client_telefon);
        aviz.setaviz_id(id);
        return aviz;
    }

    public Gestiune getGestiunePredatoare() {
        return gestiunePredatoare;
    }

    public void setGestiunePredatoare(Gestiune gestiunePredatoare) {
        this.gestiunePredatoare = gestiunePredatoare;
    }

    public NIR getNirBaza() {
        return nirBaza;
    }

    public void setNirBaza(NIR nirBaza) {
        this.nirBaza = nirBaza;
    }

    public HashMap toDraftMap() {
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
            if (getData_expedierii() == null) {
                map.put("Data_expedierii", " ");
            } else {
                map.put("Data_expedierii", getData_expedierii());
            }
            map.put("Moneda", getMoneda());
            map.put("Serie", getSerie());
            map.put("Numar", getNumar());
            map.put("Limba", getCod_limba());

            map.put("Total fara TVA", getValoare());
            map.put("Total TVA", getValoare_TVA());
            if (getIntocmitor() != null) {
                map.put("Intocmit de", getIntocmitor().getNume());
                map.put("CNP", getIntocmitor().getCnp());
            }
            map.put("Data scadentei", getData_scadentei());
            map.put("Mentiuni", getMentiuni());
            if (getDelegat() != null) {
                map.put("Delegat", getDelegat().getNume());
                map.put("Buletin", getDelegat().getBuletin());
                map.put("Auto", getDelegat().getAuto());
            }
            if (nirBaza != null) {
                map.put("NirBazaId", nirBaza.getId());
                if(nirBaza.getTranzactie()!=null)
                    map.put("nirBazaTranzactieId",nirBaza.getTranzactie().getId());
            }
            map.put("Discout", getDiscount());
            map.put("tip_document", DocumentDraft.getDocumentTypeName(tipFactura == FLAG_YES ? 'y' : 'z'));
            map.put("configuratie_id", configuratieId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public void fillFromDraft(HashMap draft) {
        Client cli = null;
        if (!draft.isEmpty()) {
            try {
                cli = new Client(
                        DocumentDraft.getString(draft, "client_denumire"),
                        DocumentDraft.getString(draft, "CIF/CNP"),
                        DocumentDraft.getString(draft, "Reg con"),
                        DocumentDraft.getString(draft, "Cod client"),
                        DocumentDraft.getString(draft, "Adresa"),
                        DocumentDraft.getString(draft, "Localitate"),
                        DocumentDraft.getString(draft, "Judet"),
                        DocumentDraft.getString(draft, "Tara"),
                        DocumentDraft.getString(draft, "Banca"),
                        DocumentDraft.getString(draft, "IBAN"),
                        " ",
                        " ",
                        0, 'i', 'n', 0,
                        DocumentDraft.getString(draft, "E-mail"),
                        DocumentDraft.getString(draft, "client_pers_contact"),
                        DocumentDraft.getString(draft, "client_telefon"));
                cli.setClientNou(DocumentDraft.getInt(draft, "clientNou"));
                cli.setPrecizie(DocumentDraft.getInt(draft, "client_precizie"));
                setClient(cli);
                setData_emiterii(DocumentDraft.getString(draft, "Data_emiterii"));
                setData_expedierii(DocumentDraft.getString(draft, "Data_expedierii"));

                setMoneda(DocumentDraft.getString(draft, "Moneda"));

                setSerie(DocumentDraft.getString(draft, "Serie"));
                setNumar(DocumentDraft.getString(draft, "Numar"));
                setCod_limba(DocumentDraft.getString(draft, "Limba"));

                setValoare_TVA(Double.parseDouble(DocumentDraft.getString(draft, "Total TVA")));
                setIntocmitor(new Intocmitor(
                        DocumentDraft.getString(draft, "Intocmit de"),
                        DocumentDraft.getString(draft, "CNP")));
                setData_scadentei(DocumentDraft.getString(draft, "Data scadentei"));
                setMentiuni(DocumentDraft.getString(draft, "Mentiuni"));
                setDelegat(new Delegat(
                        null,
                        DocumentDraft.getString(draft, "Auto"),
                        DocumentDraft.getString(draft, "Buletin"),
                        DocumentDraft.getString(draft, "Delegat")));
                draftId = DocumentDraft.getInt(draft, "id");
                discount = DocumentDraft.getChar(draft, "Discout");
                if (draft.containsKey("NirBazaId")) {
                    NIR _nir = new NIR();
                    _nir.setTranzactie(new Tranzactie());
                    _nir.setId(DocumentDraft.getInt(draft, "NirBazaId"));
                    _nir.getTranzactie().setId(DocumentDraft.getInt(draft, "nirBazaTranzactieId"));
                    setNirBaza(_nir);
                }
                configuratieId = DocumentDraft.getInt(draft, "configuratie_id");
                setClient_pers_contact(DocumentDraft.getString(draft, "client_pers_contact"));
                setClient_telefon(DocumentDraft.getString(draft, "client_telefon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returneaza seria+ nr din aviz dat de id
     */
    public static String getSerieNrAviz(int avizId) throws SQLException {
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT serie||numar AS s FROM avize WHERE aviz_id=?",
                new Object[]{avizId});
        if (rs.next()) {
            return rs.getString("s");
        }
        return "";
    }

    public boolean isHideTVA() {
        return hideTVA;
    }

    public void setHideTVA(boolean hideTVA) {
        this.hideTVA = hideTVA;
    }

    public String getStatus() {
        if(status.isEmpty()){
            if(getAnulata()=='y')
                return "a";
            else return "v";
        }
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
