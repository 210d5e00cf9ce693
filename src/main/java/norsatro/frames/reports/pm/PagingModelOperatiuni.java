/*
 * Builds a paged cash-register report from the rows of the inherited resultSet, with running
 * balances in RON and, when a currency filter is set, in that currency as well. loadRecords picks
 * the column layout from the filter and the export mode, then calls loadOperatiuni. loadOperatiuni
 * walks the rows in order and fetches the opening balance from the database on the first row. It
 * wraps each day in "Sold initial"/"Sold final" rows and can fold a day's fiscal receipts into one
 * cumulated row. markDayBoundaries then tags day starts and ends for the Jasper layout, and the
 * paging methods map page-relative rows onto the flat records array using pageIndex and pageSize.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Operatiune;

public class PagingModelOperatiuni extends PagingModel {

    boolean oZiPePagina = true;
    /**
     * These flags are read from config on each load and decide whether the client name and the
     * operation name are prefixed to the explanation text.
     */
    boolean clientExplicatie, tipOpExplicatie;
    boolean unusedFlag = false;
    /**
     * When set, receipts named "Bon fiscal" are summed per day into one cumulated row instead of
     * being listed one by one.
     */
    boolean raportZ;
    /**
     * These are the running balances. A null soldRon means no opening balance is loaded yet, and
     * the first row of the loop fetches it. soldValuta stays null when filterText is empty, since
     * that filter covers all currencies.
     */
    BigDecimal soldRon, soldValuta = null;
    /**
     * These accumulate the current day's fiscal receipts in currency and in RON, and are reset
     * after each cumulated row is emitted.
     */
    BigDecimal sumaBonFiscalRon = BigDecimal.ZERO, sumaBonFiscal = BigDecimal.ZERO;
    String moneda = "-";
    /**
     * Holds the RON balance before the first reported day and is exposed through getSoldInitial.
     */
    BigDecimal soldInitial = BigDecimal.ZERO;
    /**
     * The map is static, so all instances share it and each constructor refills it.
     */
    static HashMap<String, String> abrevieri = new HashMap<>();

    public PagingModelOperatiuni() {
        super();
        // Each operation type name gets an abbreviation: every "de" is removed, then the
        // uppercased first letter of each space-separated word is joined. For example, "Plata de
        // avans" becomes "Plata  avans" and then "PA".
        String[] numeOp = Common.getOperationTypeNames("%");
        for (String s : numeOp) {
            String abr = s.replace("de", "");
            StringTokenizer stk = new StringTokenizer(abr, " ");
            String r = "";
            while (stk.hasMoreTokens()) {
                r += stk.nextToken().toUpperCase().charAt(0);
            }
            abrevieri.put(s, r);
        }

        // Both visible headers and Jasper field names map to a slot in a record's values, and
        // several labels share one slot. For example, "Sold (" and "Sold" both read slot 9,
        // "INCASARI" reads the RON receipts in slot 7, and slot 14 carries the day-boundary
        // markers.
        columnIndexes.put("Nr. crt.", 0);
        columnIndexes.put("Tip operatiune", 1);
        columnIndexes.put("Nr. document", 2);
        columnIndexes.put("Angajat", 3);
        columnIndexes.put("Moneda", 4);
        columnIndexes.put("Incasari", 5);
        columnIndexes.put("Plati", 6);
        columnIndexes.put("Incasari (RON)", 7);
        columnIndexes.put("Plati (RON)", 8);
        columnIndexes.put("Sold (", 9);
        columnIndexes.put("Sold", 9);
        columnIndexes.put("Sold (RON)", 10);
        columnIndexes.put("Data", 11);
        columnIndexes.put("Nr. act casa", 12);
        columnIndexes.put("Explicatie", 13);
        columnIndexes.put("DA", 14);
        columnIndexes.put("NR_CRT", 0);
        columnIndexes.put("DATA", 11);
        columnIndexes.put("NR_ACT_CASA", 12);
        columnIndexes.put("NR_ANEXA", 15);
        columnIndexes.put("EXPLICATIE", 13);
        columnIndexes.put("INCASARI", 7);
        columnIndexes.put("PLATI", 8);
        columnIndexes.put("DA", 14);
        // The configured page size replaces the inherited one only when it is positive.
        int r = Common.getRezPerPagina();
        if (r > 0) {
            setPageSize(r);
        }
    }

    @Override
    public void loadRecords() {
        // Nulling soldRon here is what makes loadOperatiuni fetch a fresh opening balance.
        soldInitial = BigDecimal.ZERO;
        soldValuta = null;
        soldRon = null;
        sumaBonFiscal = BigDecimal.ZERO;
        sumaBonFiscalRon = BigDecimal.ZERO;

        // A new Config is read on every load, so changed settings apply on the next reload.
        clientExplicatie = "true".equals(new Config().getValue("raport_op_client_explicatie"));
        tipOpExplicatie = "true".equals(new Config().getValue("raport_op_tip_op_explicatie"));
        raportZ = "true".equals(new Config().getValue("raport_op_raport_z"));

        // There are three layouts. "RON" has a single set of amount columns, another currency code
        // adds paired currency/RON columns headed with that code, and an empty filter adds a
        // Moneda column and shows only the RON balance. Each layout has screen, table-export and
        // Jasper variants, and the screen variants end with the empty-header column that
        // isCellEditable checks.
        if ("RON".equals(filterText)) {
            if (exporting) {
                if (toJasper) {
                    columnNames = new String[]{"NR_CRT", "NR_ACT_CASA", "NR_ANEXA", "Angajat", "INCASARI", "PLATI", "Sold", "DATA", "EXPLICATIE", "DA"};
                } else {
                    columnNames = new String[]{"Nr. crt.", "Tip operatiune", "Nr. document", "Angajat", "Explicatie", "Nr. act casa", "Incasari", "Plati", "Sold"};
                }
            } else {
                columnNames = new String[]{"Nr. crt.", "Tip operatiune", "Nr. document", "Angajat", "Explicatie", "Incasari", "Plati", "Sold", ""};
            }
        } else if (!"".equals(filterText)) {
            if (exporting) {
                if (toJasper) {
                    columnNames = new String[]{"NR_CRT", "NR_ACT_CASA", "NR_ANEXA", "Angajat", "INCASARI", "PLATI", "Sold", "DATA", "EXPLICATIE", "DA"};
                } else {
                    columnNames = new String[]{
                        "Nr. crt.", "Tip operatiune", "Nr. document", "Angajat",
                        "Incasari (" + filterText + ")", "Incasari (RON)", "Plati (" + filterText
                        + ")", "Plati (RON)", "Sold (" + filterText + ")", "Sold (RON)", "Data", "Nr. act casa", "Explicatie"
                    };
                }
            } else {
                columnNames = new String[]{
                    "Nr. crt.", "Tip operatiune", "Nr. document", "Angajat", "Explicatie",
                    "Incasari (" + filterText + ")", "Incasari (RON)", "Plati (" + filterText
                    + ")", "Plati (RON)", "Sold (" + filterText + ")", "Sold (RON)", ""
                };
            }
        } else {
            if (exporting) {
                if (toJasper) {
                    columnNames = new String[]{"NR_CRT", "NR_ACT_CASA", "NR_ANEXA", "Angajat", "INCASARI", "PLATI", "Sold", "DATA", "EXPLICATIE", "DA"};
                } else {
                    columnNames = new String[]{"Nr. crt.", "Tip operatiune",
                        "Nr. document", "Angajat", "Explicatie",
                        "Moneda",
                        "Incasari", "Incasari (RON)", "Plati", "Plati (RON)", "Sold (RON)", "Data", "Nr. act casa", "Explicatie"};
                }
            } else {
                columnNames = new String[]{"Nr. crt.", "Tip operatiune", "Nr. document", "Angajat", "Explicatie",
                    "Moneda",
                    "Incasari", "Incasari (RON)", "Plati", "Plati (RON)", "Sold (RON)", ""
                };
            }
        }
        excludedCount = 0;
        loadOperatiuni();
    }

    private void loadOperatiuni() {
        ArrayList<RecordOperatiuni> olist = new ArrayList<RecordOperatiuni>();
        String operatiuneZ = "Bonuri fiscale cumulate (incasare)";
        String txtZ = Common.cumulatedReceiptsLabel + ":  X bonuri cumulate";
        try {
            int i = 0, indX = 0;
            Date oDate = null;
            // Without a result set, the records from the previous load are kept.
            if (resultSet == null) {
                return;
            }
            cancelledCount = 0;
            hasCancelled = false;
            String prevDay = null;
            String rdate = "";
            String oldDate = "";
            String tip_operatiune = "", nume_operatiune = "";
            Date date = null;
            String mon = "";
            BigDecimal curs = BigDecimal.ZERO;
            int countZ = 0;
            // All amounts and balances are rounded to two decimals with HALF_UP.
            int precizie = 2;
            i = 1;
            // Starting from null lets the first opening balance found become soldInitial.
            soldInitial = null;

            // A new day is detected only by comparing each row's data value with the previous
            // row's, so rows must arrive grouped by day.
            while (resultSet.next()) {
                tip_operatiune = resultSet.getString("tip_operatiune");
                nume_operatiune = resultSet.getString("nume_operatiune");
                String day = resultSet.getString("data");
                // The opening balance is fetched once, for the first row's day. After that, the
                // balances are carried forward row by row, including across day changes.
                if (soldRon == null) {
                    BigDecimal[] r = getSoldAnterior(day);
                    soldValuta = "".equals(filterText) ? null : r[0];
                    soldRon = r[1];
                    if (soldRon != null) {
                        soldRon = soldRon.setScale(precizie, RoundingMode.HALF_UP);
                    }
                    if (soldValuta != null) {
                        soldValuta = soldValuta.setScale(precizie, RoundingMode.HALF_UP);
                    }
                    if (soldInitial == null) {
                        soldInitial = soldRon;
                    }
                }
                try {
                    // If parsing fails, the error is ignored and oDate and rdate keep the previous
                    // row's values.
                    oDate = Common.isoDateFormat.parse(resultSet.getString("data"));
                    rdate = Common.dateFormat.format(oDate);
                    if (prevDay != null) {
                        oldDate = Common.dateFormat.format(Common.isoDateFormat.parse(prevDay));
                    }
                } catch (ParseException ex) {

                }
                // On the first row of a new day, the previous day's pending fiscal receipts are
                // added to the balances and emitted as one row, numbered indX + 1. This happens
                // before that day's "Sold final", so the closing balance includes them.
                if (!day.equals(prevDay) && prevDay != null && countZ > 0) {
                    Date d = null;
                    try {
                        d = Common.isoDateFormat.parse(prevDay);
                    } catch (ParseException ex) {
                    }
                    if (raportZ) {
                        addToSold(sumaBonFiscal, sumaBonFiscalRon, precizie);
                        Operatiune oZ = new Operatiune(Common.dateOffsetDays, -1, "--", "", "",
                                operatiuneZ, "Bon fiscal", "--", txtZ, mon, sumaBonFiscal, sumaBonFiscalRon,
                                curs, d, -1, "");
                        // The count picks the wording: countZ 3 gives the label followed by ": 3
                        // bonuri cumulate", and countZ 1 gives ": 1 bon".
                        txtZ = Common.cumulatedReceiptsLabel + ": " + countZ + (countZ > 1 ? " bonuri cumulate" : " bon");
                        olist.add(new RecordOperatiuni((indX + 1) + "", operatiuneZ, "--", "--", mon,
                                sumaBonFiscal, BigDecimal.valueOf(0, 2), sumaBonFiscalRon, BigDecimal.valueOf(0, 2),
                                soldValuta, soldRon, -1, oZ, d, Common.cumulatedReceiptsLabel, txtZ, moneda, ""));
                        sumaBonFiscal = BigDecimal.ZERO;
                        sumaBonFiscalRon = BigDecimal.ZERO;
                        countZ = 0;
                        i++;
                        indX++;
                    }
                }
                // Jasper export gets no summary rows. In other modes, a day change closes the
                // previous day with "Sold final" (dated oldDate) and a blank row, then opens the
                // new day with "Sold initial".
                if (!day.equals(prevDay) && !(exporting && toJasper)) {
                    if (prevDay != null) {
                        if (!(exporting && toJasper)) {
                            olist.add(new RecordOperatiuni(null, "Sold final " + oldDate, "", "",
                                    "", null, null, null, null, soldValuta, soldRon, 0, null, null, "", "", moneda, ""));
                        }
                        olist.add(new RecordOperatiuni(null, "", "", "",
                                "", null, null, null, null, null, null, 0, null, null, "", "", moneda, ""));
                        // Completeaza pagina cu randuri goale cand raman mai putin de 3 randuri libere
                        for (int k = 0; k <= pageSize - olist.size() % pageSize && (pageSize - (olist.size() % pageSize)) < 3; k++) {
                            olist.add(new RecordOperatiuni(null, "", "", "",
                                    "", null, null, null, null, null, null, 0, null, null, "", "", moneda, ""));
                        }
                    }
                    olist.add(new RecordOperatiuni(null, "Sold initial " + rdate, "", "",
                            "", null, null, null, null, soldValuta, soldRon, 0, null, null, "", "", moneda, ""));
                    prevDay = day;
                }
                // In Jasper export the block above is skipped, so prevDay is advanced here
                // instead.
                if (toJasper && !day.equals(prevDay)) {
                    prevDay = day;
                }
                int id = resultSet.getInt("operatiune_id");
                int angajat_id = resultSet.getInt("angajat_id");
                String angajat = resultSet.getString("nume_angajat");
                String functie = resultSet.getString("functie_angajat");
                String cnp = resultSet.getString("cnp_angajat");
                String numar_document = resultSet.getString("numar_document");
                int fkId = resultSet.getInt("fk_id");
                String cli = "", tipo = "", fact = "";
                String descriere = resultSet.getString("descriere");
                String descriere_plus = descriere;
                // The client name is looked up only for rows whose fk_id links to a Bon or
                // Chitanta receipt. A query error leaves the name empty.
                if (clientExplicatie) {
                    cli = "";
                    if (fkId > 0) {
                        try {
                            ResultSet rsCli
                                    = DBAccess.queryRowsWithParams("SELECT denumire_client FROM incasari WHERE incasare_id=? AND tip_incasare in(?,?)",
                                            new Object[]{fkId, "Bon", "Chitanta"});
                            if (rsCli.next()) {
                                cli = rsCli.getString("denumire_client") + "; ";
                            }
                            rsCli.close();
                        } catch (SQLException ex) {
                        }
                    }
                }
                // The operation name is followed by "; " only when a client, a description or fact
                // text comes after it.
                if (tipOpExplicatie) {
                    try {
                        tipo = nume_operatiune + (cli.isEmpty() && descriere.isEmpty() && fact.isEmpty() ? "" : "; ");
                    } catch (Exception ex) {

                    }
                }
                try {
                    // For example, tipo "Bon fiscal; ", cli "Client; " and descriere "text" give
                    // "Bon fiscal; Client; text". If this throws, for instance on a null
                    // description, descriere_plus keeps the plain description.
                    descriere_plus = tipo + cli + descriere + (descriere.isEmpty() ? fact : (fact.isEmpty() ? "" : "; ") + fact);
                } catch (Exception ex) {

                }
                mon = resultSet.getString("moneda");
                String nrActCasa = numar_document;
                String nrAnexa = resultSet.getString("nr_anexa");
                // BigDecimal.valueOf(double) goes through Double.toString, so 10.005 stays 10.005
                // and rounds to 10.01. v_val is the amount that feeds the RON balance.
                BigDecimal val = BigDecimal.valueOf(resultSet.getDouble("valoare"));
                val = val.setScale(precizie, RoundingMode.HALF_UP);
                BigDecimal v_val = BigDecimal.valueOf(resultSet.getDouble("v_valoare"));
                v_val = v_val.setScale(precizie, RoundingMode.HALF_UP);
                // Fiscal receipts under raportZ are only accumulated here. They reach the balances
                // later through addToSold, when the cumulated row is emitted, and they bypass the
                // deleted check below.
                if (raportZ && "incasare".equals(tip_operatiune) && "Bon fiscal".equals(nume_operatiune)) {
                    sumaBonFiscal = ("".equals(filterText) ? null : sumaBonFiscal.add(val));
                    sumaBonFiscalRon = sumaBonFiscalRon.add(v_val);
                    if (sumaBonFiscalRon != null) {
                        sumaBonFiscalRon = sumaBonFiscalRon.setScale(precizie, RoundingMode.HALF_UP);
                    }
                    if (sumaBonFiscal != null) {
                        sumaBonFiscal = sumaBonFiscal.setScale(precizie, RoundingMode.HALF_UP);
                    }
                    countZ++;
                } else {
                    // Payments lower both balances, and every other operation type counts as a
                    // receipt. With an empty filter the ternary never touches the null currency
                    // balance.
                    if (tip_operatiune.equals("plata")) {
                        soldValuta = ("".equals(filterText) ? null : soldValuta.subtract(val));
                        soldRon = soldRon.subtract(v_val);
                        if (soldRon != null) {
                            soldRon = soldRon.setScale(precizie, RoundingMode.HALF_UP);
                        }
                        if (soldValuta != null) {
                            soldValuta = soldValuta.setScale(precizie, RoundingMode.HALF_UP);
                        }
                    } else {
                        addToSold(val, v_val, precizie); // sold incasare
                    }
                    curs = resultSet.getBigDecimal("curs");
                    date = null;
                    try {
                        String dateSql = resultSet.getString("data");
                        date = Common.isoDateFormat.parse(dateSql);
                    } catch (Exception ex) {

                    }
                    // In exports, deleted rows are skipped only after their amounts have already
                    // changed the balances, and they take no sequence number.
                    if (exporting && resultSet.getString("deleted").equals("y")) {
                        continue;
                    }
                    Operatiune o = new Operatiune(id, angajat_id, angajat, functie, cnp, tip_operatiune,
                            nume_operatiune, numar_document, descriere, mon, val, v_val, curs, oDate, fkId, nrAnexa);
                    String operatiune = nume_operatiune + " (" + tip_operatiune + ")";
                    // A payment puts its amount in the Plati slots and a zero in Incasari; a
                    // receipt does the opposite. Jasper rows get an empty document number.
                    RecordOperatiuni ro = tip_operatiune.equals("plata")
                            ? new RecordOperatiuni(i + "", operatiune, (toJasper ? "" : numar_document), angajat, mon, BigDecimal.valueOf(0, 2),
                                    val, BigDecimal.valueOf(0, 2), v_val, soldValuta, soldRon, id, o, date,
                                    nrActCasa, descriere_plus, moneda, nrAnexa)
                            : new RecordOperatiuni(i + "", operatiune, (toJasper ? "" : numar_document), angajat, mon, val,
                                    BigDecimal.valueOf(0, 2), v_val, BigDecimal.valueOf(0, 2), soldValuta, soldRon, id, o, date,
                                    nrActCasa, descriere_plus, moneda, nrAnexa);
                    olist.add(ro);
                    i++;
                    indX++;
                }
            }
            // This count is taken before the closing rows are added, so the final "Sold final"
            // appears only when earlier rows were produced.
            recordCount = olist.size();
            // The last day's receipts are flushed here, because no later day change triggers the
            // flush.
            if (raportZ && countZ > 0) {
                addToSold(sumaBonFiscal, sumaBonFiscalRon, precizie);
                Date d = null;
                try {
                    d = Common.isoDateFormat.parse(prevDay);
                } catch (ParseException ex) {
                }
                txtZ = Common.cumulatedReceiptsLabel + ":  " + countZ + (countZ > 1 ? " bonuri cumulate" : " bon");
                Operatiune oZ = new Operatiune(Common.dateOffsetDays, -1, "--", "", "",
                        operatiuneZ, "Bon fiscal", "--", txtZ, mon, sumaBonFiscal, sumaBonFiscalRon,
                        curs, d, -1, "");
                olist.add(new RecordOperatiuni((indX + 1) + "", operatiuneZ, "--", "--",
                        mon, sumaBonFiscal, BigDecimal.valueOf(0, 2), sumaBonFiscalRon, BigDecimal.valueOf(0, 2),
                        soldValuta, soldRon, -1, oZ, d, Common.cumulatedReceiptsLabel, txtZ, moneda, ""));
                indX++;
            }
            if (recordCount > 0 && !(exporting && toJasper)) {
                olist.add(new RecordOperatiuni(null, "Sold final " + rdate, "", "",
                        "", null, null, null, null, soldValuta, soldRon, 0, null, null, "", "", moneda, ""));
            }
            // records is replaced only on success; an SQLException leaves the previous array in
            // place.
            olist = markDayBoundaries(olist);
            records = olist.toArray(new RecordOperatiuni[0]);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns {currency, RON} balance before the given day for the filtered currency, or for all
     * currencies when no filter is set: signed
     * totals of all earlier operations plus any 'Sold initial' entry on that same day. SQLite
     * total() yields 0.0 instead of NULL on no rows.
     */
    private BigDecimal[] getSoldAnterior(String data) {
        // The first branch sums every earlier operation with payments negated. The second adds
        // that day's "Sold initial" entries without a sign, and the outer total() adds both. For
        // example, an earlier receipt of 100, an earlier payment of 30 and a same-day Sold initial
        // of 50 give 120. An empty filterText makes the currency condition true for every row.
        String q = "SELECT total( suma ) AS suma, total( v_suma ) AS v_suma FROM ("
                + " SELECT total( CASE WHEN tip_operatiune = 'plata' THEN -1 ELSE 1 END * valoare ) AS suma,"
                + " total( CASE WHEN tip_operatiune = 'plata' THEN -1 ELSE 1 END * v_valoare ) AS v_suma"
                + ", tip_operatiune, nr_anexa FROM operatiuni_casa WHERE date( data ) < date( ? ) AND ( ? = '' OR moneda = ? ) UNION ALL "
                + "SELECT total( valoare ) AS suma, total( v_valoare ) AS v_suma, tip_operatiune, nr_anexa FROM operatiuni_casa "
                + "WHERE date( data ) = date( ? ) AND nume_operatiune = 'Sold initial' AND ( ? = '' OR moneda = ? ) )";
        // The parameters follow the placeholders: the day and the filter twice for the first
        // branch, then the same three for the second.
        BigDecimal[] r = (BigDecimal[]) DBAccess.queryWithHandler(q, new Object[]{data, filterText, filterText, data, filterText, filterText}, new ResultSetHandler() {

            @Override
            public Object handle(ResultSet rs) throws SQLException {
                // The zero defaults apply only if the query returns no row.
                BigDecimal[] r = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
                if (rs.next()) {
                    r[0] = rs.getBigDecimal("suma");
                    r[1] = rs.getBigDecimal("v_suma");
                }
                return r;
            }
        });
        return r;
    }

    /**
     * Adds to both balances with the same rounding. It expects soldRon to be set by the
     * opening-balance lookup, and soldValuta too when a filter is set.
     */
    private void addToSold(BigDecimal _val, BigDecimal _v_val, int precizie) {
        soldValuta = ("".equals(filterText) ? null : soldValuta.add(_val));
        soldRon = soldRon.add(_v_val);
        if (soldRon != null) {
            soldRon = soldRon.setScale(precizie, RoundingMode.HALF_UP);
        }
        if (soldValuta != null) {
            soldValuta = soldValuta.setScale(precizie, RoundingMode.HALF_UP);
        }
    }

    /**
     * Writes markers into slot 14 (the "DA" field). For rows dated A, A, B: row 0 gets "TOP", then
     * row 2 gets "TOP" and row 1 "FOOTER", and the final step makes row 2 "TOP-FOOTER". A row that
     * both starts and ends a day gets "TOP-FOOTER". Outside Jasper mode, only the first row's TOP
     * and the last row's -FOOTER are set.
     */
    private ArrayList<RecordOperatiuni> markDayBoundaries(ArrayList<RecordOperatiuni> olist) {
        Date oDate = null;
        String rdate = "";
        String prevDay = "", oldDate = "";
        if (!olist.isEmpty()) {
            // Prima zi
            olist.get(0).values[14] = "TOP";
        }
        for (int i = 0; i < olist.size(); i++) {
            RecordOperatiuni op = olist.get(i);
            // Identifică zilele distincte și marchează începutul fiecărei zile noi
            String day = "";
            // A row without an operation counts as day "", so it is compared as its own day.
            if (op.getOperatiune() != null) {
                day = Common.dateFormat.format(op.getOperatiune().getData());
            }
            if (toJasper) {
                moneda = day.equals(prevDay) ? "-" : "TOP";
                if (!day.equals(prevDay)) {
                    prevDay = day;
                    moneda = "TOP";
                    if (i >= 1) {
                        olist.get(i).values[14] = moneda;
                        olist.get(i - 1).values[14] = "TOP".equals(olist.get(i - 1).values[14])
                                ? moneda + "-FOOTER" : "FOOTER";
                    }
                }
            }
        }
        // recordCount is reset to the full list size, including summary and padding rows.
        recordCount = olist.size();
        if (recordCount > 0) {
            olist.get(recordCount - 1).values[14] = olist.get(recordCount - 1).values[14] + "-FOOTER";
        }
        return olist;
    }

    public Operatiune getOperatiune(int row) {
        // The absolute index is row + pageIndex * pageSize; for example, pageSize 20, pageIndex 2
        // and row 5 read record 45. Summary and blank rows return null.
        int realRow = row + pageIndex * pageSize;
        return ((RecordOperatiuni) records[realRow]).getOperatiune();
    }

    @Override
    public boolean isAnulat(int row) {
        // This model never reports a row as cancelled.
        return false;
    }

    @Override
    public int getRowCount() {
        // With a data length of 45 and pageSize 20, pages 0 and 1 show 20 rows and page 2 shows 45
        // - 40 = 5.
        if (this.getDataLength() == 0) {
            return 0;
        } else if (this.getDataLength() <= pageSize) { // ce urmeaza sa fie afisate sunt mai putine decat cate pot sa existe pe o pagina
            return this.getDataLength();
        } else if (this.getDataLength() - (pageSize * pageIndex) >= pageSize) { // in continuare se afiseaza cate <pageSize> pe pag.
            return pageSize;
        }
        return this.getDataLength() - (pageSize * pageIndex);
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Uses the same page offset as getOperatiune, and passes the column through getRecordIndex
        // before the record is read.
        int realRow = row + pageIndex * pageSize;
        int realCol = getRecordIndex(col);
        return records[realRow].getValueAt(realCol);
    }

    /**
     * Only the last column is editable, and only on rows that carry an Operatiune, cumulated
     * receipt rows included. Balance, blank and padding rows stay read-only.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        // Ultima coloana
        return (col == getColumnCount() - 1 && getOperatiune(row) != null);
    }

    public boolean isOZiPePagina() {
        return oZiPePagina;
    }

    public void setOZiPePagina(boolean oZiPePagina) {
        this.oZiPePagina = oZiPePagina;
    }

    /**
     * After a load whose result set had no rows this is null; if there was no result set at all,
     * it stays zero.
     */
    public BigDecimal getSoldInitial() {
        return soldInitial;
    }

}
