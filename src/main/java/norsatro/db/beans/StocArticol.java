/*
 * Computes article stock from the transaction tables and maps result rows into StocArticol values,
 * each describing one lot: a gestiune, an article, an entry date, a quantity, an entry price and a
 * pret_cu_adaos value. Most static lookups wrap the SQL from buildStocQuery in an outer SELECT.
 * They pass a fragment that narrows the inner transaction rows, then filter the grouped lots by
 * gestiune_id and sometimes by date or non-zero quantity. Positional parameters bind in text
 * order, so each caller lists the fragment's values before the outer ones. sumCantitatePretDoc and
 * queryStocReport write their own SQL, and queryStocReport returns its ResultSet still open.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;

/**
 * Mutable holder for one stock lot; the static methods below build instances from grouped rows and
 * never write them back to the database.
 */
public class StocArticol {
    /**
     * Together, gestiuneId, articolId, dataIntrarii and pret match the grouping keys of
     * buildStocQuery, so one instance mirrors one grouped row.
     */
    int gestiuneId;
    int articolId;
    Date dataIntrarii;
    BigDecimal cantitate;
    BigDecimal pret;
    /**
     * Filled from td.pret_vanzare, which the query turns into 0 when it is null, so rows from
     * buildStocQuery never leave this null.
     */
    BigDecimal pretCuAdaos;

    public StocArticol(int gestiuneId, int articolId, Date dataIntrarii,
                       BigDecimal cantitate, BigDecimal pret, BigDecimal pretCuAdaos) {
        super();
        this.gestiuneId = gestiuneId;
        this.articolId = articolId;
        this.dataIntrarii = dataIntrarii;
        this.cantitate = cantitate;
        this.pret = pret;
        this.pretCuAdaos = pretCuAdaos;
    }

    public int getGestiuneId() {
        return gestiuneId;
    }

    public void setGestiuneId(int gestiuneId) {
        this.gestiuneId = gestiuneId;
    }

    public int getArticolId() {
        return articolId;
    }

    public void setArticolId(int articolId) {
        this.articolId = articolId;
    }

    public Date getDataIntrarii() {
        return dataIntrarii;
    }

    public void setDataIntrarii(Date dataIntrarii) {
        this.dataIntrarii = dataIntrarii;
    }

    public BigDecimal getCantitate() {
        return cantitate;
    }

    public void setCantitate(BigDecimal cantitate) {
        this.cantitate = cantitate;
    }

    public BigDecimal getPret() {
        return pret;
    }

    public void setPret(BigDecimal pret) {
        this.pret = pret;
    }

    public BigDecimal getPretCuAdaos() {
        return pretCuAdaos;
    }

    public void setPretCuAdaos(BigDecimal pretCuAdaos) {
        this.pretCuAdaos = pretCuAdaos;
    }

    /**
     * Returns the lot of one article in one gestiune with the given entry price and entry day, or
     * null when no such lot exists. If grouping yields several rows, the ORDER BY puts the largest
     * quantity first, and only that row is read.
     */
    public static StocArticol findStoc(int gestiuneId, int articolId, Date dataIntrarii, BigDecimal pret) throws SQLException {
        StocArticol sa = null;

        // The article and price conditions run inside the inner query, before grouping. The
        // gestiune and day conditions run on the grouped rows, because gestiune_id only exists
        // after the CASE in buildStocQuery.
        String query = "SELECT " +
                "cantitate," +
                "pret_cu_adaos " +
                "FROM (" + buildStocQuery(" AND articol_id = ? AND tdr.pret_intrare = ? ") + ") " +
                "WHERE " +
                "gestiune_id = ? " +
                "AND date(data_intrarii) = date(?) " +
                "ORDER BY cantitate desc";


        // Parameter order follows the placeholders in the SQL text: the two inner ones (articolId,
        // pret) come first, then the outer gestiuneId and formatted day.
        ResultSet rs = DBAccess.queryRowsWithParams(query, articolId, pret, gestiuneId, Common.isoDateFormat.format(dataIntrarii));
        if (rs.next()) {
            // The quantity passes through a double, so it keeps only double precision.
            // pret_cu_adaos is parsed from its string form, and the price is the caller's argument
            // rather than the stored value.
            sa = new StocArticol(gestiuneId, articolId, dataIntrarii,
                    BigDecimal.valueOf(rs.getDouble("cantitate")),
                    pret, new BigDecimal(rs.getString("pret_cu_adaos")));
        }
        rs.close();

        return sa;
    }

    /**
     * Total quantity of one article across all its lots in one gestiune. For example, lots of 5,
     * -2 and 0 give 3.
     */
    public static BigDecimal sumCantitate(int gestiuneId, int articolId) throws SQLException {
        BigDecimal cantitate = BigDecimal.ZERO;

        // Without IFNULL, an empty set would make SUM yield NULL. With it the aggregate returns
        // one row of 0, so no matching lots gives zero, not an error.
        String query = "SELECT " +
                "IFNULL(SUM(cantitate), 0) AS cantitate " +
                "FROM (" + buildStocQuery(" AND articol_id = ?") + ") " +
                "WHERE " +
                "gestiune_id = ? ";

        ResultSet rs = DBAccess.queryRowsWithParams(query, articolId, gestiuneId);
        if (rs.next()) {
            cantitate = BigDecimal.valueOf(rs.getDouble("cantitate"));
        }
        rs.close();

        return cantitate;
    }

    /**
     * Like sumCantitate, but it adds only the lots whose entry day equals the given date. Lots
     * entered on other days are left out, even if they are still in stock.
     */
    public static BigDecimal sumCantitateLaData(int gestiuneId, int articolId, Date data) throws SQLException {
        BigDecimal cantitate = BigDecimal.ZERO;

        String query = "SELECT " +
                "IFNULL(SUM(cantitate), 0) AS cantitate " +
                "FROM (" + buildStocQuery(" AND articol_id = ?") + ") " +
                "WHERE " +
                "gestiune_id = ? " +
                "AND date(data_intrarii) = ? ";

        ResultSet rs = DBAccess.queryRowsWithParams(query, articolId, gestiuneId, Common.isoDateFormat.format(data));
        if (rs.next()) {
            cantitate = BigDecimal.valueOf(rs.getDouble("cantitate"));
        }
        rs.close();

        return cantitate;
    }

    /**
     * Stock of one article in one gestiune as of a date, leaving out one transaction. A caller can
     * use this to see the balance a transaction acts on without counting that transaction itself.
     */
    public static BigDecimal sumCantitateExcludingTranzactie(int gestiuneId, int articolId, Date data, int excludeTranzactieId) throws SQLException {
        BigDecimal cantitate = BigDecimal.ZERO;

        // Both dates are bounded. data_intrarii limits lots to those entered by the date, and
        // t.data limits movements to transactions dated by it, so later exits from an older lot
        // are not subtracted.
        String query = "SELECT " +
                "IFNULL(SUM(cantitate), 0) AS cantitate " +
                "FROM (" + buildStocQuery(" AND t.tranzactie_id <> ? AND articol_id = ? AND date(data_intrarii) <= ? AND date(t.data) <= ? ") + ") " +
                "WHERE " +
                "gestiune_id = ? ";

        // The same formatted date is bound twice, once for each date placeholder. All of these
        // precede gestiuneId, which belongs to the outer WHERE.
        ResultSet rs = DBAccess.queryRowsWithParams(query, excludeTranzactieId, articolId, Common.isoDateFormat.format(data), Common.isoDateFormat.format(data), gestiuneId);
        if (rs.next()) {
            cantitate = BigDecimal.valueOf(rs.getDouble("cantitate"));
        }
        rs.close();

        return cantitate;
    }

    /**
     * Quantity still held in one gestiune for an article at one entry price and entry day. It
     * builds its own grouped query instead of calling buildStocQuery.
     */
    public static BigDecimal sumCantitatePretDoc(int gestiuneId, int articolId, Date data, BigDecimal pret, String nrDoc, int serieId) throws SQLException {
        BigDecimal cantitate = BigDecimal.ZERO;

        // Unlike buildStocQuery, this query does not exclude tip_operatie 'M' and does not join
        // gestiuni. An outgoing row is subtracted only when its raw tdr.data_intrarii equals the
        // bound date string; incoming rows always count.
        String query = "SELECT IFNULL(SUM(cantitate), 0) AS cantitate " +
                "FROM (" +
                "SELECT " +
                "td.articol_id AS articol_id, " +
                "tdr.pret_intrare pret, " +
                "max(pret_iesire) AS pret_iesire, " +
                "round(sum((case when (t.primitor_gestiune_id >0 ) then tdr.cantitate else 0 end) " +
                "- (case when (t.predator_gestiune_id >0 AND tdr.data_intrarii = ?) then tdr.cantitate else 0 end)),4) " +
                "cantitate, " +
                "date(tdr.data_intrarii) AS data_intrarii, " +
                "primitor_gestiune_id,predator_gestiune_id, " +
                "CASE " +
                "WHEN t.primitor_gestiune_id >0 " +
                "THEN t.primitor_gestiune_id " +
                "ELSE t.predator_gestiune_id " +
                "END AS gestiune_id, " +
                "td.articol_denumire AS denumire, " +
                "td.articol_denumire AS articol, " +
                "td.articol_cod cod_produs, " +
                "td.articol_um um, " +
                "(case when td.pret_vanzare is null then 0 else td.pret_vanzare end) pret_cu_adaos, " +
                "cota_tva " +
                "FROM tranzactii AS t " +
                "LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                "LEFT JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
                "WHERE " +
                "articol_id>0 AND " +
                "t.status='v' AND " +
                "articol_id = ? " +
                "GROUP BY td.articol_id, tdr.pret_intrare, date(tdr.data_intrarii),gestiune_id " +
                ") WHERE " +
                "gestiune_id = ? AND " +
                "date(data_intrarii) = ? AND " +
                "pret = ? ";

        // The first date binds the CASE inside the inner SELECT, so it precedes articolId. The
        // second date and the price belong to the outer WHERE after gestiuneId.
        ResultSet rs = DBAccess.queryRowsWithParams(query,
                Common.isoDateFormat.format(data),
                articolId,
                gestiuneId,
                Common.isoDateFormat.format(data),
                pret);
        if (rs.next()) {
            cantitate = BigDecimal.valueOf(rs.getDouble("cantitate"));
        }
        rs.close();

        return cantitate;
    }

    /**
     * Lowest entry price among the article's lots in the gestiune that still have a non-zero
     * quantity. It returns 0 when no such lot exists.
     */
    public static BigDecimal minPret(int gestiuneId, int articolId) throws SQLException {
        BigDecimal pret = BigDecimal.ZERO;

        // The cantitate <> 0 filter skips lots that have been fully consumed. Otherwise an old,
        // emptied lot could supply the minimum.
        String query = "SELECT " +
                "IFNULL(MIN(pret), 0) AS pret " +
                "FROM (" + buildStocQuery(" AND articol_id = ?") + ") " +
                "WHERE " +
                "gestiune_id = ? " +
                "AND cantitate <> 0";

        ResultSet rs = DBAccess.queryRowsWithParams(query, articolId, gestiuneId);
        if (rs.next()) {
            pret = BigDecimal.valueOf(rs.getDouble("pret"));
        }
        rs.close();

        return pret;
    }

    /**
     * All non-empty lots of an article in a gestiune, oldest entry day first. Each element takes
     * its gestiune, article and price from the row itself.
     */
    public static Vector<StocArticol> listStoc(int gestiuneId, int articolId) throws SQLException {
        Vector<StocArticol> sa = new Vector<>();

        String query = "SELECT " +
                "gestiune_id, " +
                "articol_id, " +
                "data_intrarii, " +
                "cantitate, " +
                "pret, " +
                "pret_cu_adaos " +
                "FROM (" + buildStocQuery(" AND articol_id = ? ") + ")" +
                "WHERE " +
                "gestiune_id = ? " +
                "AND cantitate <> 0 " +
                "ORDER BY data_intrarii asc ";

        ResultSet rs = DBAccess.queryRowsWithParams(query, articolId, gestiuneId);
        while (rs.next()) {
            try {
                // If a row cannot be parsed (a bad date string or a non-numeric price), it is
                // printed and skipped. The rest of the list is still returned.
                sa.add(new StocArticol(rs.getInt("gestiune_id"), rs.getInt("articol_id"), Common.isoDateFormat.parse(rs.getString("data_intrarii")),
                        BigDecimal.valueOf(rs.getDouble("cantitate")), new BigDecimal(rs.getString("pret")), new BigDecimal(rs.getString("pret_cu_adaos"))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        rs.close();

        return sa;
    }

    /**
     * Non-empty lots of an article at one entry price. With stocVechi true they come oldest first
     * (ASC); with false they come newest first (DESC).
     */
    public static Vector<StocArticol> listStocByPret(int gestiuneId, int articolId, BigDecimal pret, boolean stocVechi) throws SQLException {
        Vector<StocArticol> sa = new Vector<StocArticol>();

        String query = "SELECT " +
                "gestiune_id, " +
                "articol_id, " +
                "data_intrarii, " +
                "cantitate, " +
                "pret, " +
                "pret_cu_adaos " +
                "FROM (" + buildStocQuery(" AND articol_id = ? AND pret = ? ") + ")" +
                "WHERE " +
                "gestiune_id = ? " +
                "AND cantitate <> 0 " +
                "ORDER BY data_intrarii ";
        if (stocVechi)
            query += "ASC";
        else
            query += "DESC";

        ResultSet rs = DBAccess.queryRowsWithParams(query, articolId, pret, gestiuneId);
        while (rs.next()) {
            try {
                // Each lot is given the caller's pret, not the value read back from the row.
                sa.add(new StocArticol(rs.getInt("gestiune_id"), rs.getInt("articol_id"), Common.isoDateFormat.parse(rs.getString("data_intrarii")),
                        BigDecimal.valueOf(rs.getDouble("cantitate")), pret, new BigDecimal(rs.getString("pret_cu_adaos"))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        rs.close();

        return sa;
    }

    /**
     * Non-empty lots of an article whose entry day is on or before the given date, ordered by
     * entry day in the direction stocVechi chooses. The quantities net every movement, including
     * movements dated after that day.
     */
    public static Vector<StocArticol> listStocByDate(int gestiuneId, int articolId, Date data, boolean stocVechi) throws SQLException {
        Vector<StocArticol> sa = new Vector<>();

        String query = "SELECT " +
                "data_intrarii, " +
                "cantitate, " +
                "pret, " +
                "pret_cu_adaos " +
                "FROM (" + buildStocQuery(" AND articol_id = ? AND date(data_intrarii) <= ? ") + ")" +
                "WHERE " +
                "gestiune_id = ? " +
                "AND cantitate <> 0 " +
                "ORDER BY data_intrarii ";
        if (stocVechi)
            query += "ASC";
        else
            query += "DESC";

        ResultSet rs = DBAccess.queryRowsWithParams(query, articolId, Common.isoDateFormat.format(data), gestiuneId);
        while (rs.next()) {
            try {
                // gestiuneId and articolId come from the arguments because the outer SELECT does
                // not return them. All three amounts are read as doubles.
                sa.add(new StocArticol(gestiuneId, articolId, Common.isoDateFormat.parse(rs.getString("data_intrarii")),
                        BigDecimal.valueOf(rs.getDouble("cantitate")), BigDecimal.valueOf(rs.getDouble("pret")), BigDecimal.valueOf(rs.getDouble("pret_cu_adaos"))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        rs.close();

        return sa;
    }

    /**
     * Like listStocByDate, but it also ignores transactions dated after the given date. Each
     * quantity is therefore the lot balance as of that day, not as of now.
     */
    public static Vector<StocArticol> listStocByDateTranzactii(int gestiuneId, int articolId, Date data, boolean stocVechi) throws SQLException {
        Vector<StocArticol> sa = new Vector<>();

        String query = "SELECT " +
                "data_intrarii, " +
                "cantitate, " +
                "pret, " +
                "pret_cu_adaos " +
                "FROM (" + buildStocQuery(" AND articol_id = ? AND date(data_intrarii) <= ? AND date( t.data ) <= ? ") + ")" +
                "WHERE " +
                "gestiune_id = ? " +
                "AND cantitate <> 0 " +
                "ORDER BY data_intrarii ";
        if (stocVechi)
            query += "ASC";
        else
            query += "DESC";

        // The formatted date is bound twice, for data_intrarii and t.data, before the outer
        // gestiuneId.
        ResultSet rs = DBAccess.queryRowsWithParams(query, articolId, Common.isoDateFormat.format(data), Common.isoDateFormat.format(data), gestiuneId);
        while (rs.next()) {
            try {
                sa.add(new StocArticol(gestiuneId, articolId, Common.isoDateFormat.parse(rs.getString("data_intrarii")),
                        BigDecimal.valueOf(rs.getDouble("cantitate")), BigDecimal.valueOf(rs.getDouble("pret")), BigDecimal.valueOf(rs.getDouble("pret_cu_adaos"))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        rs.close();

        return sa;
    }

    /**
     * Lots entered on or before the date, in the order stocVechi chooses. There is no cantitate <>
     * 0 filter, so this is the one list that also returns lots whose balance is 0.
     */
    public static Vector<StocArticol> listStocUpToDate(int gestiuneId, int articolId, Date data, boolean stocVechi) throws SQLException {
        Vector<StocArticol> sa = new Vector<StocArticol>();

        String query = "SELECT " +
                "data_intrarii, " +
                "cantitate, " +
                "pret, " +
                "pret_cu_adaos " +
                "FROM (" + buildStocQuery(" AND articol_id = ? AND date(data_intrarii) <= ? ") + ") " +
                "WHERE " +
                "gestiune_id = ? " +
                "ORDER BY data_intrarii ";
        if (stocVechi)
            query += "ASC";
        else
            query += "DESC";

        ResultSet rs = DBAccess.queryRowsWithParams(query, articolId, Common.isoDateFormat.format(data), gestiuneId);
        while (rs.next()) {
            try {
                sa.add(new StocArticol(gestiuneId, articolId, Common.isoDateFormat.parse(rs.getString("data_intrarii")),
                        BigDecimal.valueOf(rs.getDouble("cantitate")), BigDecimal.valueOf(rs.getDouble("pret")), BigDecimal.valueOf(rs.getDouble("pret_cu_adaos"))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        rs.close();

        return sa;
    }

    /**
     * Runs a query supplied by the caller and maps each row to a lot. The query must return the
     * columns gestiune_id, articol_id, data_intrarii, cantitate, pret and pret_cu_adaos.
     */
    public static ArrayList<StocArticol> queryStoc(String query, Object[] params) {
        ArrayList<StocArticol> sa = new ArrayList<>();

        try {
            // An SQLException here or while iterating is printed, not thrown. The caller then gets
            // the rows mapped so far, which is an empty list if the query itself failed.
            ResultSet rs = DBAccess.queryRowsWithParams(query, params);
            while (rs.next()) {
                try {
                    sa.add(new StocArticol(rs.getInt("gestiune_id"), rs.getInt("articol_id"), Common.isoDateFormat.parse(rs.getString("data_intrarii")),
                            BigDecimal.valueOf(rs.getDouble("cantitate")), BigDecimal.valueOf(rs.getDouble("pret")), BigDecimal.valueOf(rs.getDouble("pret_cu_adaos"))));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            rs.close();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return sa;
    }

    /**
     * Reports whether the gestiune has any lot rows. With stocPozitiv true, it reports only
     * whether their summed quantity is non-zero.
     */
    public static boolean existsStoc(int gestiuneId, boolean stocPozitiv) throws SQLException {
        boolean found = false;

        String query = "SELECT " +
                "sum(cantitate) AS stoc " +
                "FROM (" + buildStocQuery("") + ")" +
                "WHERE " +
                "gestiune_id = ? " +
                "GROUP BY gestiune_id ";

        // HAVING removes the single row when the total is 0, so rs.next() returns false. For
        // example, lots of +4 and -4 make this return false, while without the flag it returns
        // true.
        if (stocPozitiv) {
            query += "HAVING stoc<>0";
        }

        ResultSet rs = DBAccess.queryRowsWithParams(query, gestiuneId);
        if (rs.next()) {
            found = true;
        }
        rs.close();

        return found;
    }

    /**
     * Builds a per-article movement report for one gestiune and returns the ResultSet open;
     * closing it is the caller's job. A saved snapshot at dataStocSave is the starting balance.
     * Transactions after dataStocSave, up to and including dataSfarsit, are split at dataInceput
     * into opening stock and period movements.
     */
    public static ResultSet queryStocReport(String dataStocSave, String dataInceput, String dataSfarsit, int gestiuneId, int articolId) throws SQLException {
        Vector<Object> params = new Vector<>();
        String wArticolId;

        // Parameters are collected in the exact order of the ? marks in the SQL below. Adding,
        // removing or reordering a CASE or filter requires the same change here.
        params.add(dataStocSave);
        params.add(gestiuneId);

        wArticolId = "";
        // When articolId is 0 or negative the filter is left out and every article in the snapshot
        // is reported. The same rule applies to wArticolId1 for the transaction part.
        if (articolId > 0) {
            wArticolId = "AND sas.articol_id = ? ";
            params.add(articolId);
        }

        // Nine (dataInceput, gestiuneId) pairs, one for each CASE in the transaction SELECT, in
        // order: four quantity sums, four value sums, then profit.
        params.add(dataInceput);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(gestiuneId);
        // These bind the t.data range (after dataStocSave, up to dataSfarsit) and then the
        // primitor/predator gestiune test.
        params.add(dataStocSave);
        params.add(dataSfarsit);
        params.add(gestiuneId);
        params.add(gestiuneId);

        String wArticolId1 = "";
        if (articolId > 0) {
            wArticolId1 = "AND td.articol_id = ? ";
            params.add(articolId);
        }

        // Snapshot rows and transaction rows are combined with UNION ALL and summed per article.
        // For example, snapshot 10 plus earlier receipts of 2 gives stoc_initial 12; with intrari
        // 5 and iesiri 3, stoc_final is 14.
        String query = "SELECT " +
                " vt.articol_id AS articol_id, " +
                "vt.articol AS articol, " +
                "ROUND(SUM(stoc_initial_intrari - stoc_initial_iesiri), 4) AS stoc_initial, " +
                "ROUND(SUM(intrari), 4) AS intrari, " +
                "ROUND(SUM(iesiri), 4) AS iesiri, " +
                "ROUND(SUM(stoc_initial_intrari - stoc_initial_iesiri + intrari - iesiri), 4) AS stoc_final, " +
                "ROUND(SUM(stoc_initial_intrari_valoric - stoc_initial_iesiri_valoric), 4) AS stoc_initial_valoric, " +
                "ROUND(SUM(intrari_valoric), 4) AS intrari_valoric, " +
                "ROUND(SUM(iesiri_valoric), 4) AS iesiri_valoric, " +
                "ROUND(SUM(profit_iesiri_valoric), 4) AS profit_iesiri_valoric, " +
                "ROUND(SUM(stoc_initial_intrari_valoric - stoc_initial_iesiri_valoric + intrari_valoric - iesiri_valoric), 4) AS stoc_final_valoric " +
                "FROM ( " +
                "SELECT " +
                "sas.articol_id AS articol_id, " +
                "IFNULL(a.denumire, '') AS articol, " +
                "sas.cantitate AS stoc_initial_intrari, " +
                "0 AS stoc_initial_iesiri, " +
                "0 AS intrari, " +
                "0 AS iesiri, " +
                "sas.valoare AS stoc_initial_intrari_valoric, " +
                "0 AS stoc_initial_iesiri_valoric, " +
                "0 AS intrari_valoric, " +
                "0 AS iesiri_valoric, " +
                "0 AS profit_iesiri_valoric " +
                "FROM stoc_articole_salvate AS sas " +
                "LEFT JOIN articole AS a ON(a.articol_id = sas.articol_id) " +
                "WHERE sas.data = ? AND sas.gestiune_id = ? " + wArticolId +
                "UNION ALL " +
                "SELECT " +
                "td.articol_id AS articol_id, " +
                "IFNULL(a.denumire, '') AS articol, " +
                "SUM( " +
                "CASE(t.data < ? AND t.primitor_gestiune_id = ?) " +
                "WHEN 1 THEN 1 " +
                "ELSE 0 " +
                "END " +
                "* tdr.cantitate " +
                ") AS stoc_initial_intrari, " +
                "SUM( " +
                "CASE(t.data < ? AND t.predator_gestiune_id = ?) " +
                "WHEN 1 THEN 1 " +
                "ELSE 0 " +
                "END " +
                "* tdr.cantitate " +
                ") AS stoc_initial_iesiri, " +
                "SUM( " +
                "CASE(t.data >= ? AND t.primitor_gestiune_id = ?) " +
                "WHEN 1 THEN 1 " +
                "ELSE 0 " +
                "END " +
                "* tdr.cantitate " +
                ") AS intrari, " +
                "SUM( " +
                "CASE(t.data >= ? AND t.predator_gestiune_id = ?) " +
                "WHEN 1 THEN 1 " +
                "ELSE 0 " +
                "END " +
                "* tdr.cantitate " +
                ") AS iesiri, " +
                "SUM( " +
                "CASE(t.data < ? AND t.primitor_gestiune_id = ?) " +
                "WHEN 1 THEN (tdr.cantitate * tdr.pret_intrare) " +
                "ELSE 0 " +
                "END " +
                ") AS stoc_initial_intrari_valoric, " +
                "SUM( " +
                "CASE(t.data < ? AND t.predator_gestiune_id = ?) " +
                "WHEN 1 THEN (tdr.cantitate * tdr.pret_intrare) " +
                "ELSE 0 " +
                "END " +
                ") AS stoc_initial_iesiri_valoric, " +
                "SUM( " +
                "CASE(t.data >= ? AND t.primitor_gestiune_id = ?) " +
                "WHEN 1 THEN 1 " +
                "ELSE 0 " +
                "END " +
                "* (tdr.cantitate * tdr.pret_intrare) " +
                ") AS intrari_valoric, " +
                "SUM( " +
                "CASE(t.data >= ? AND t.predator_gestiune_id = ?) " +
                "WHEN 1 THEN 1 " +
                "ELSE 0 " +
                "END " +
                "* (tdr.cantitate * tdr.pret_intrare) " +
                ") AS iesiri_valoric, " +
                "SUM( " +
                "CASE(t.data >= ? AND t.predator_gestiune_id = ?) " +
                "WHEN 1 THEN 1 " +
                "ELSE 0 " +
                "END " +
                "* (tdr.cantitate * tdr.pret_iesire - tdr.cantitate * tdr.pret_intrare) " +
                ") AS profit_iesiri_valoric " +
                "FROM tranzactii AS t " +
                "LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                "LEFT JOIN articole AS a ON(a.articol_id = td.articol_id) " +
                "LEFT JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
                "WHERE (t.data > ? AND t.data <= ?)" +
                "AND (t.primitor_gestiune_id = ? OR t.predator_gestiune_id = ?) " +
                wArticolId1 +
                "GROUP BY td.articol_id " +
                ") AS vt " +
                "GROUP BY vt.articol_id " +
                "HAVING stoc_initial<>0 OR intrari<>0 OR iesiri<>0 OR stoc_final<>0 " +
                "OR stoc_initial_valoric<>0 OR intrari_valoric<>0 OR iesiri_valoric<>0 " +
                "OR profit_iesiri_valoric<>0 OR stoc_final_valoric<>0";

        ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());

        return rs;
    }

    /**
     * Looks up an article id by name, and by product code when one is given. A null code is
     * treated as empty, so the lookup then falls back to the name alone.
     */
    public static int findArticolId(String denumire, String cod) {
        int articolId;
        cod = (cod != null ? cod : "");

        if (!cod.isEmpty()) {
            // Both values are compared with LIKE, so % and _ in the arguments act as wildcards.
            // The search runs across every gestiune, and the first article_id column is read by
            // OneIntegerResultSetHandler.
            articolId = (int) DBAccess.queryWithHandler("select articol_id from (" + buildStocQuery(" AND td.articol_denumire like ? and cod_produs like ? ") + ")", new Object[]{denumire, cod}, new OneIntegerResultSetHandler());
        } else {
            articolId = (int) DBAccess.queryWithHandler("select articol_id from (" + buildStocQuery(" AND td.articol_denumire like ? ") + ")", new Object[]{denumire}, new OneIntegerResultSetHandler());
        }
        return articolId;
    }

    /**
     * Same lookup as findArticolId, but restricted to one gestiune.
     */
    public static int findArticolIdInGestiune(String denumire, String cod, int gestiuneId) {
        int articolId;
        cod = (cod != null ? cod : "");

        if (!cod.isEmpty()) {
            // Ordering by cantitate desc puts the lot with the largest quantity first, so when
            // several lots or articles match, the one with the most stock is returned.
            articolId = (int) DBAccess.queryWithHandler("select articol_id from (" + buildStocQuery(" AND td.articol_denumire like ? and cod_produs like ? ") + ") " +
                    "where gestiune_id=? " +
                    "order by cantitate desc", new Object[]{denumire, cod, gestiuneId}, new OneIntegerResultSetHandler());
        } else {
            articolId = (int) DBAccess.queryWithHandler("select articol_id from (" + buildStocQuery(" AND td.articol_denumire like ? ") + ") " +
                    "where gestiune_id=? " +
                    "order by cantitate desc", new Object[]{denumire, gestiuneId}, new OneIntegerResultSetHandler());
        }
        return articolId;
    }

    /**
     * Returns SQL for grouped lots: one row per article, entry price, entry day and gestiune. The
     * caller's fragment is pasted after the fixed conditions, so it must start with AND and may
     * hold placeholders.
     */
    public static String buildStocQuery(String whereClause) {

        // Each row's quantity is added when primitor_gestiune_id is positive and subtracted when
        // predator_gestiune_id is positive, then rounded to 4 places. For example, receipts of 5
        // and an exit of 2 for the same lot give 3.
        String query = "SELECT " +
                "td.articol_id AS articol_id, " +
                "tdr.pret_intrare pret, " +
                "max(pret_iesire) AS pret_iesire, " +
                "round(sum((case when t.primitor_gestiune_id >0 then tdr.cantitate else 0 end) " +
                "- (case when t.predator_gestiune_id >0 then tdr.cantitate else 0 end)),4) " +
                "cantitate, " +
                "date(tdr.data_intrarii) AS data_intrarii, " +
                "primitor_gestiune_id,predator_gestiune_id, " +
                "CASE " +
                "WHEN t.primitor_gestiune_id >0 " +
                "THEN t.primitor_gestiune_id " +
                "ELSE t.predator_gestiune_id " +
                "END AS gestiune_id, " +
                "td.articol_denumire AS denumire, " +
                "td.articol_denumire AS articol, " +
                "td.articol_cod cod_produs, " +
                "td.articol_um um, " +
                "(case when td.pret_vanzare is null then 0 else td.pret_vanzare end) pret_cu_adaos, " +
                "cota_tva " +
                "FROM tranzactii AS t " +
                "LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                "LEFT JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
                " LEFT JOIN gestiuni AS gpred ON (gpred.gestiune_id = t.predator_gestiune_id) " +
                " LEFT JOIN gestiuni AS gprim ON (gprim.gestiune_id = t.primitor_gestiune_id) " +
                "WHERE td.articol_id>0 AND t.status='v' AND t.tip_operatie <> 'M' " + whereClause + " " +
                "GROUP BY td.articol_id, tdr.pret_intrare, date(tdr.data_intrarii), "
                + "CASE WHEN t.primitor_gestiune_id >0 THEN t.primitor_gestiune_id ELSE t.predator_gestiune_id END ";

        return query;
    }

}
