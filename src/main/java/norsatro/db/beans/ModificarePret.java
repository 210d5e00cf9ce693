/*
 * Models a price change on stock articles, both as a row to store and as a printable document. The
 * eight-argument constructor plus setTranzactieId builds one change, and insertModificare writes
 * it to modificari_pret. For printing, getForPrint reads every change of one transaction and wraps
 * each in an Articol that carries a fully valued ModificarePret. It attaches that list to the
 * object it returns, and getDataForPrint turns the list into 12-column rows laid out as
 * columnNames. getMaxNumar proposes the next document number, and getRowsForTranzactie builds rows
 * only for a transaction that has no id yet.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.jasper.FType;

public class ModificarePret extends SBBase implements DocumentStoc {

    /**
     * Document type code; getMaxNumar repeats the same literal inside its query, so the two must
     * change together.
     */
    public final static String tipDoc = "PVMP";
    public final static String tipModificare="M";
    int mpId;
    int tranzactieId;
    int articolId;
    private String articolDenumire;
    private String articolCod;
    private String articolUM;
    private BigDecimal valoareVeche;
    private BigDecimal valoareNou;
    private BigDecimal valoare;
    BigDecimal cantitate;
    BigDecimal procent;
    BigDecimal pretVechi;
    BigDecimal pretNou;
    int tvaIdVechi;
    int tvaIdNou;
    int tranzactieDetaliuId = 0;
    /**
     * One header per column filled by getDataForPrint, in the same order: index 0 is the row
     * number and index 11 the new minus old value.
     */
    String[] columnNames = {"NR_CRT", "ARTICOL", "COD_PRODUS", "UM", "CANTITATE", "PRET_VECHE", "VALOARE_VECHE", "TVA_VECHE", "PRET_NOU", "VALOARE_NOU", "TVA_NOU", "VALOARE"};
    String reportTitle;
    FType template = FType.MODIFICARE_PRET;
    FType mainTemplate = FType.DOCUMENT_PRINCIPAL;
    /**
     * getForPrint sets this to 5 again on the object it returns.
     */
    int printId = 5;
    private Tranzactie tranzactie;
    private Gestiune primitor;
    private Angajat angajat;

    /**
     * Builds a change ready for insertModificare; tranzactieId is not a parameter here and must be
     * set with setTranzactieId before inserting.
     */
    public ModificarePret(int articolId, BigDecimal cantitate, BigDecimal procent, BigDecimal pretVechi, BigDecimal pretNou, int tranzactieDetaliuId, int tvaIdVechi, int tvaIdNou) {
        this.articolId = articolId;
        this.cantitate = cantitate;
        this.procent = procent;
        this.pretVechi = pretVechi;
        this.pretNou = pretNou;
        this.tranzactieDetaliuId = tranzactieDetaliuId;
        this.tvaIdVechi = tvaIdVechi;
        this.tvaIdNou = tvaIdNou;
    }

    /**
     * Builds a fully valued line for printing; diferenta is kept in valoare, and getForPrint
     * passes the detail row's pret_cu_adaos here.
     */
    public ModificarePret(int articolId, String denumire, String cod, String um, BigDecimal cantitate, BigDecimal procent, BigDecimal pretVechi, BigDecimal valoareVeche, BigDecimal pretNou, BigDecimal valoareNou, BigDecimal diferenta, int tranzactieDetaliuId, int tvaIdVechi, int tvaIdNou) {
        this.articolId = articolId;
        this.cantitate = cantitate;
        this.procent = procent;
        this.pretVechi = pretVechi;
        this.pretNou = pretNou;
        this.articolDenumire = denumire;
        this.articolCod = cod;
        this.articolUM = um;
        this.valoareVeche = valoareVeche;
        this.valoareNou = valoareNou;
        this.valoare = diferenta;
        this.tranzactieDetaliuId = tranzactieDetaliuId;
        this.tvaIdVechi = tvaIdVechi;
        this.tvaIdNou = tvaIdNou;
    }

    public int getArticolId() {
        return articolId;
    }

    public void setArticolId(int articolId) {
        this.articolId = articolId;
    }

    public BigDecimal getCantitate() {
        return cantitate;
    }

    public void setCantitate(BigDecimal cantitate) {
        this.cantitate = cantitate;
    }

    public int getMpId() {
        return mpId;
    }

    public void setMpId(int mpId) {
        this.mpId = mpId;
    }

    public BigDecimal getPretNou() {
        return pretNou;
    }

    public void setPretNou(BigDecimal pretNou) {
        this.pretNou = pretNou;
    }

    public BigDecimal getPretVechi() {
        return pretVechi;
    }

    public void setPretVechi(BigDecimal pretVechi) {
        this.pretVechi = pretVechi;
    }

    public BigDecimal getProcent() {
        return procent;
    }

    public void setProcent(BigDecimal procent) {
        this.procent = procent;
    }

    public int getTranzactieId() {
        return tranzactieId;
    }

    public void setTranzactieId(int tranzactieId) {
        this.tranzactieId = tranzactieId;
    }

    /**
     * Stores this change under tranzactieId, which must be set first. A SQL failure is passed
     * on to the caller, so the caller learns that the insert did not happen.
     */
    void insertModificare() throws SQLException {
        try {
            // The nine values bind to the placeholders in column order, so a new column needs a
            // matching entry at the same position in the array.
            DBAccess.fetchUidWithParams("insert into modificari_pret(tranzactie_id,articol_id,cantitate,procent,pret_vechi,pret_nou, tranzactie_detaliu_id, tva_id_vechi, tva_id_nou)"
                    + " values(?,?,?,?,?,?, ?, ?, ?)",
                    new Object[]{tranzactieId, articolId, cantitate, procent, pretVechi, pretNou, tranzactieDetaliuId, tvaIdVechi, tvaIdNou});
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns null when no transaction has id tid; when it has no matching change rows, the result
     * still comes back, with an empty article list and mpId -1.
     */
    public static ModificarePret getForPrint(int tid) throws SQLException {
        Tranzactie tranzactie = Tranzactie.get(tid);
        if (tranzactie == null) {
            return null;
        }
        // Stays -1 unless a row is read; after the loop it holds the mp_id of the last row in
        // query order.
        int mdpId = -1;
        // Starts from the transaction's precision, then each row replaces it with the precizie
        // column of the same transaction.
        int precizie = tranzactie.getPrecizie();
        Gestiune gest = Gestiune.get(tranzactie.getPrimitorGestiuneId());
        ArrayList<Articol> articole = new ArrayList<Articol>();

        String query = getPrintQuery();
        ResultSet rezSet = DBAccess.queryRowsWithParams(query, new Object[]{tid});
        while (rezSet.next()) {
            Date date = new Date();
            try {
                // If the date does not parse, the current date is used instead.
                date = Common.isoDateFormat.parse(rezSet.getString("data"));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            String articol = rezSet.getString("articol_denumire");
            String codProdus = rezSet.getString("articol_cod");
            String um = rezSet.getString("articol_um");
            BigDecimal cantitate = rezSet.getBigDecimal("cantitate");
            BigDecimal pretVechi = rezSet.getBigDecimal("pret_vechi");
            BigDecimal valoareVeche = BigDecimal.ZERO;
            BigDecimal pretNou = rezSet.getBigDecimal("pret_nou");
            BigDecimal valoareNoua = BigDecimal.ZERO;
            BigDecimal diferenta = rezSet.getBigDecimal("pret_cu_adaos");
            mdpId = rezSet.getInt("mp_id");
            tid = rezSet.getInt("tranzactie_id");
            precizie = rezSet.getInt("precizie");
            int tdId = rezSet.getInt("tranzactie_detaliu_id");
            int tvaIdVechi = rezSet.getInt("tva_id_vechi");
            int tvaIdNou = rezSet.getInt("tva_id_nou");
            // DECIMAL32 keeps 7 significant digits before the scale is set; with precizie 2,
            // pretVechi 12.345 and cantitate 3 give 37.035, which rounds half up to 37.04.
            valoareVeche = pretVechi.multiply(cantitate, MathContext.DECIMAL32);
            valoareNoua = pretNou.multiply(cantitate, MathContext.DECIMAL32);
            // Rounding to the transaction's precision comes after both values above were computed
            // from the unrounded price and quantity.
            cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
            pretVechi = pretVechi.setScale(precizie, RoundingMode.HALF_UP);
            valoareVeche = valoareVeche.setScale(precizie, RoundingMode.HALF_UP);
            pretNou = pretNou.setScale(precizie, RoundingMode.HALF_UP);
            valoareNoua = valoareNoua.setScale(precizie, RoundingMode.HALF_UP);
            diferenta = diferenta.setScale(precizie, RoundingMode.HALF_UP);

            // Article id and percent are set to 0 here; the detail id and both tax ids are carried
            // over from the row.
            ModificarePret modificarePret = new ModificarePret(0, articol, codProdus, um, cantitate, BigDecimal.ZERO, pretVechi, valoareVeche, pretNou, valoareNoua, diferenta, tdId, tvaIdVechi, tvaIdNou);
            // The old VAT id decides the article's VAT flag: any id above 0 gives 'y', while 0,
            // which getInt also returns for SQL NULL, gives 'n'.
            char cuTva = 'n';
            if (tvaIdVechi > 0) {
                cuTva = 'y';
            }
            // The article's value is the rounded new price times the rounded quantity, rounded
            // again; e.g. 4.50 × 2.00 gives 9.00.
            Articol art = new Articol(articol, um, "", "", "RO", "RON", cuTva, tvaIdNou, -1, pretNou, cantitate, pretNou.multiply(cantitate).setScale(precizie, RoundingMode.HALF_UP), BigDecimal.valueOf(0), 'n', "articol", -1, BigDecimal.valueOf(0));
            art.setCod(codProdus);
            art.setModificarePret(modificarePret);
            articole.add(art);
        }
        Angajat angajat = new Angajat(0, "", "", "");
        // This object's own quantity, percent and price fields are -1; printing reads the values
        // from each article's attached change instead.
        ModificarePret mdp = new ModificarePret(-1, BigDecimal.valueOf(-1), BigDecimal.valueOf(-1), BigDecimal.valueOf(-1), BigDecimal.valueOf(-1), -1, -1, -1);
        // Uses the loaded transaction's id rather than tid, which the loop overwrote with each
        // row's tranzactie_id.
        mdp.setTranzactieId(tranzactie.getId());
        mdp.setMpId(mdpId);
        mdp.setArticoleForPrint(articole);
        mdp.setTranzactie(tranzactie);
        mdp.setPrimitor(gest);
        mdp.printId = 5;

        return mdp;
    }

    /**
     * Rows come from a price change joined to its own transaction detail row, so each change
     * appears once, with the value of its own detail row.
     */
    public static String getPrintQuery() {
        String lquery = "";
        lquery = "SELECT mf.mp_id, "
                + " mf.tranzactie_id, "
                + " mf.cantitate, "
                + " mf.pret_vechi, "
                + " mf.pret_nou, "
                + " mf.tranzactie_detaliu_id, "
                + " mf.tva_id_vechi, "
                + " mf.tva_id_nou, "
                + " data, "
                + " articol_denumire, "
                + " articol_cod, "
                + " articol_um, "
                + " tdr.pret_cu_adaos, "
                + " t.precizie"
                + " FROM tranzactii AS t "
                + " INNER JOIN TRANZACTII_DETALII AS td "
                + " ON ( td.tranzactie_id = t.tranzactie_id ) "
                + " INNER JOIN TRANZACTII_DETALII_REALE AS tdr "
                + " ON ( td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id ) "
                + " INNER JOIN MODIFICARI_PRET AS mf "
                + " ON ( mf.tranzactie_id = t.tranzactie_id "
                + " AND  mf.tranzactie_detaliu_id = td.tranzactie_detaliu_id ) "
                + " WHERE t.tranzactie_id = ? "
                + " ORDER BY articol_cod, articol_denumire";
        return lquery;
    }

    @Override
    public Object[][] getDataForPrint() {
        int precizie = 2;
        // One row per article and 12 columns, matching columnNames.
        Object[][] data = new Object[getArticoleForPrint().size()][12];
        int i = 0;
        BigDecimal hundred = BigDecimal.valueOf(100);
        for (Articol articol : getArticoleForPrint()) {
            ModificarePret modificarePret = articol.getModificarePret();
            BigDecimal cantitate = modificarePret.getCantitate();
            BigDecimal pretVechi = modificarePret.getPretVechi();
            BigDecimal pretNou = modificarePret.getPretNou();
            BigDecimal valVeche = cantitate.multiply(pretVechi).setScale(precizie, RoundingMode.HALF_UP);
            BigDecimal valNoua = cantitate.multiply(pretNou).setScale(precizie, RoundingMode.HALF_UP);

            int tvaIdVechi = modificarePret.getTvaIdVechi();
            int tvaIdNou = modificarePret.getTvaIdNou();
            int cotaVeche = 0;
            int cotaNoua = 0;
            // A missing rate or a SQL error leaves the rate at 0, so that line's VAT column prints
            // 0.00.
            try {
                CotaTva cota = CotaTva.get(tvaIdVechi);
                if (cota != null) {
                    cotaVeche = cota.getProcent();
                }
            } catch (SQLException e) {
            }
            try {
                CotaTva cota = CotaTva.get(tvaIdNou);
                if (cota != null) {
                    cotaNoua = cota.getProcent();
                }
            } catch (SQLException e) {
            }
            // VAT contained in a VAT-inclusive value: val - val * 100 / (100 + cota)
            BigDecimal valTvaVeche = valVeche.subtract(valVeche.multiply(hundred).divide(hundred.add(BigDecimal.valueOf(cotaVeche)), precizie, RoundingMode.HALF_UP));
            BigDecimal valTvaNoua = valNoua.subtract(valNoua.multiply(hundred).divide(hundred.add(BigDecimal.valueOf(cotaNoua)), precizie, RoundingMode.HALF_UP));

            // Row numbers start at 1 and follow the article order, which getForPrint takes from
            // the query's ordering by product code and name.
            data[i][0] = String.valueOf(i + 1);
            data[i][1] = articol.getDenumire();
            data[i][2] = articol.getCod();
            data[i][3] = articol.getUM();
            data[i][4] = cantitate.setScale(precizie, RoundingMode.HALF_UP);
            data[i][5] = pretVechi.setScale(precizie, RoundingMode.HALF_UP);
            data[i][6] = valVeche.setScale(precizie, RoundingMode.HALF_UP);
            data[i][7] = valTvaVeche.setScale(precizie, RoundingMode.HALF_UP);
            data[i][8] = pretNou.setScale(precizie, RoundingMode.HALF_UP);
            data[i][9] = valNoua.setScale(precizie, RoundingMode.HALF_UP);
            data[i][10] = valTvaNoua.setScale(precizie, RoundingMode.HALF_UP);
            // Positive when the price went up: 3 units moving from 10.00 to 12.00 give 36.00 -
            // 30.00 = 6.00.
            data[i][11] = valNoua.subtract(valVeche).setScale(precizie, RoundingMode.HALF_UP);
            i++;
        }

        return data;
    }

    /**
     * Returns, as text, one more than the largest purely numeric PVMP document number.
     */
    public final static String getMaxNumar() throws SQLException, StocException {
        String ret = "1";

        // Numbers containing a slash are left out before the cast, and ifnull turns the no-match
        // case into 0, so the first document gets 1; numbers 7, 12 and 3/A give max 12 and the
        // result 13.
        String query = "SELECT ifnull(max(CAST(nr_doc as integer)), 0) AS nr FROM tranzactii WHERE tip_doc='PVMP' AND nr_doc NOT LIKE '%/%' ";
        ResultSet rs = DBAccess.queryRows(query);
        if (rs.next()) {
            try {
                String numar = rs.getString("nr");
                int nr = Integer.valueOf(numar);
                nr++;
                ret = String.valueOf(nr);
            } catch (NumberFormatException e) {
                ret = "1";
            }
        }
        rs.close();

        return ret;

    }

    @Override
    public String getReportTitle() {
        return reportTitle;
    }

    @Override
    public String getSerie() {
        return "";
    }

    /**
     * Both the document number and the id are mpId, which getForPrint sets from the last change
     * row.
     */
    @Override
    public String getNumar() {
        return String.valueOf(mpId);
    }

    @Override
    public int getId() {
        return mpId;
    }

    @Override
    public Tranzactie getTranzactie() {
        return tranzactie;
    }

    @Override
    public Gestiune getPredator() {
        return null;
    }

    public void setPrimitor(Gestiune primitor) {
        this.primitor = primitor;
    }

    @Override
    public Gestiune getPrimitor() {
        return primitor;
    }

    @Override
    public Angajat getAngajat() {
        return null;
    }

    @Override
    public Furnizor getFurnizor() {
        return null;
    }

    @Override
    public BigDecimal getTotal() {
        return BigDecimal.ZERO;
    }

    @Override
    public int getPrintId() {
        return printId;
    }

    @Override
    public void setPrintId(int printId) {
        this.printId = printId;
    }

    @Override
    public String[] getColumnsNames() {
        return columnNames;
    }

    @Override
    public Object[][] getDataForPrintFiltered(boolean includeServicii) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object[][] getDataForPrintAlb() {
        return null;
    }

    @Override
    public FType getTemplate() {
        return template;
    }

    @Override
    public FType getMainTemplate() {
        return mainTemplate;
    }

    @Override
    public FType getAltTemplate() {
        return null;
    }

    @Override
    public int getCotaTva() {
        return 0;
    }

    @Override
    public int getPrecizie() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<String> getRowsForTranzactie(Tranzactie modelTranzactie) throws SQLException, StocException {
        // An id below 1 marks a new transaction, and only then are rows built from the articles
        // for save; any stored transaction raises StocException, since a price change cannot be
        // edited.
        if (modelTranzactie.getId() < 1) {
            return Tranzactie.createPriceChangeDocuments(getArticoleForSave(), "", "", modelTranzactie);
        } else {
            throw new StocException("O modificare de pret nu se poate edita.");
        }
    }

    @Override
    public int getDraftId() {
        return 0;
    }

    @Override
    public void setDraftId(int id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clearDirty() {

    }

    @Override
    public boolean isDirty() {
        return false;
    }

    public String getArticolDenumire() {
        return articolDenumire;
    }

    public void setArticolDenumire(String articolDenumire) {
        this.articolDenumire = articolDenumire;
    }

    public String getArticolCod() {
        return articolCod;
    }

    public void setArticolCod(String articolCod) {
        this.articolCod = articolCod;
    }

    public String getArticolUM() {
        return articolUM;
    }

    public void setArticolUM(String articolUM) {
        this.articolUM = articolUM;
    }

    public BigDecimal getValoareVeche() {
        return valoareVeche;
    }

    public void setValoareVeche(BigDecimal valoareVeche) {
        this.valoareVeche = valoareVeche;
    }

    public BigDecimal getValoareNou() {
        return valoareNou;
    }

    public void setValoareNou(BigDecimal valoareNou) {
        this.valoareNou = valoareNou;
    }

    public BigDecimal getValoare() {
        return valoare;
    }

    public void setValoare(BigDecimal valoare) {
        this.valoare = valoare;
    }

    public void setTranzactie(Tranzactie tranzactie) {
        this.tranzactie = tranzactie;
    }

    public int getTranzactieDetaliuId() {
        return tranzactieDetaliuId;
    }

    public void setTranzactieDetaliuId(int tranzactieDetaliuId) {
        this.tranzactieDetaliuId = tranzactieDetaliuId;
    }

    public int getTvaIdVechi() {
        return tvaIdVechi;
    }

    public void setTvaIdVechi(int tvaIdVechi) {
        this.tvaIdVechi = tvaIdVechi;
    }

    public int getTvaIdNou() {
        return tvaIdNou;
    }

    public void setTvaIdNou(int tvaIdNou) {
        this.tvaIdNou = tvaIdNou;
    }


    public void setAngajat(Angajat angajat) {
        this.angajat = angajat;
    }
}
