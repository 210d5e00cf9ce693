package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.swingutils.SBDate;

/**
 * Table model for the collections/payments report: one row per issued invoice (sign +1) and per
 * supplier invoice (sign -1), with what was collected or paid on it, in the document currency and
 * in RON. The mode (1 collections, 2 payments, 3 both) picks the column captions. Unpaid rows past
 * their due date get status "a", so they are drawn in red; they still count in the totals.
 */
public class PagingModelIncasariPlati extends PagingModel {

    /** Separator used by the report query's group_concat columns. */
    static final String SEP = "~@#~";

    /** Captions per mode: party, payment number, payment date, paid, left to pay, payment type. */
    static final String[][] CAPTIONS = {
        {"Client", "Nr. incasare", "Data incasarii", "Incasat", "De incasat", "Tip incasare"},
        {"Furnizor", "Nr. plata", "Data platii", "Platit", "De platit", "Tip plata"},
        {"Client/Furnizor", "Incasare/plata", "Data incasarii/platii", "Incasat/platit", "De incasat/platit", "Tip incasare/plata"}};

    /**
     * Must be 1, 2 or 3: loadRecords reads CAPTIONS[mode - 1].
     */
    int mode = 1;
    boolean dontHideScadenta = false;

    public PagingModelIncasariPlati() {
        super();
        for (String[] c : CAPTIONS) {
            // All three modes map their captions to the same record indexes, so the mode changes
            // only the headers.
            columnIndexes.put(c[0], 0);
            columnIndexes.put(c[1], 2);
            columnIndexes.put(c[2], 4);
            columnIndexes.put(c[3], 7);
            columnIndexes.put(c[4], 8);
            columnIndexes.put(c[3] + " (RON)", 10);
            columnIndexes.put(c[4] + " (RON)", 11);
            columnIndexes.put(c[5], 16);
        }
        columnIndexes.put("Factura", 1);
        columnIndexes.put("Data emiterii", 3);
        columnIndexes.put("Moneda", 5);
        columnIndexes.put("Valoare", 6);
        columnIndexes.put("Valoare (RON)", 9);
        columnIndexes.put("CIF", 12);
        columnIndexes.put("Adresa", 13);
        columnIndexes.put("Nr. crt.", 14);
        columnIndexes.put("Data scadentei", 15);
    }

    @Override
    public void loadRecords() {
        ArrayList<RecordIncasariPlati> list = new ArrayList<RecordIncasariPlati>();
        LinkedHashSet<String> monede = new LinkedHashSet<String>();
        boolean withScadenta = false;
        hasCancelled = false;
        cancelledCount = 0;
        suspendedCount = 0;
        excludedCount = 0;
        Date today = new Date();
        try {
            while (resultSet.next()) {
                // At least 2 decimals: a precision of 0, or a null column read as 0, gives 2,
                // while 4 stays 4.
                int precizie = Math.max(2, resultSet.getInt("precizie"));
                int semn = resultSet.getInt("semn_operatie");
                int id = resultSet.getInt("factura_id");
                String tipDoc = resultSet.getString("tip_doc");
                String moneda = resultSet.getString("moneda");
                // getDouble returns 0 for SQL null, so a missing amount shows as 0 at the row's
                // scale.
                BigDecimal valoare = amount(resultSet, "valoare_totala", precizie);
                BigDecimal incasat = amount(resultSet, "ip", precizie);
                BigDecimal deIncasat = amount(resultSet, "de_ip", precizie);
                Date dataEmiterii = parseIso(resultSet.getString("data_emiterii"));
                Date scadenta = parseIso(resultSet.getString("data_scadentei"));
                withScadenta |= scadenta != null;
                // An unpaid document past its due date is flagged like a cancelled one (red).
                String status = scadenta != null && scadenta.before(today) && deIncasat.signum() > 0 ? "a" : "v";
                hasCancelled |= status.equals("a");
                // The limit of -1 keeps empty pieces, and nonEmpty drops and trims them. The query
                // must give '' rather than null here, because split is called on the value.
                String[] ids = nonEmpty(resultSet.getString("ids_ip").split(SEP, -1));
                StringBuilder dates = new StringBuilder();
                for (String d : nonEmpty(resultSet.getString("data_ip").split(SEP, -1))) {
                    Date dt = parseIso(d);
                    // A date that cannot be parsed is shown as the raw text.
                    dates.append(dates.length() > 0 ? "\n" : "").append(dt != null ? Common.dateFormat.format(dt) : d);
                }
                // The reversed part of an issued invoice, from the storno invoices pointing at it.
                BigDecimal valStornata = BigDecimal.ZERO;
                // Only issued invoices that are not storno themselves are checked, with one extra
                // query per such row.
                if (semn > 0 && !"s".equals(tipDoc)) {
                    ResultSet rs = DBAccess.queryRowsWithParams("SELECT total(fa.valoare + fa.tva) FROM facturi_articole AS fa "
                            + "INNER JOIN facturi AS f ON(f.factura_id = fa.factura_id) "
                            + "WHERE fa.storno_pt_factura_id = ? AND fa.factura_id > 0 AND f.anulata != 'y'", new Object[]{id});
                    if (rs.next()) {
                        valStornata = BigDecimal.valueOf(rs.getDouble(1)).negate().setScale(precizie, RoundingMode.HALF_UP);
                    }
                    rs.close();
                }
                monede.add(moneda);
                list.add(new RecordIncasariPlati(resultSet.getString("denumire"), resultSet.getString("serie_numar"),
                        join(resultSet.getString("ip_serie_numar"), false), dataEmiterii, dates.toString(), moneda,
                        valoare, incasat, deIncasat,
                        amount(resultSet, "v_valoare_totala", precizie), amount(resultSet, "v_valoare_ip", precizie),
                        amount(resultSet, "de_ip_ron", precizie), id, resultSet.getString("cif"),
                        resultSet.getString("adresa") + ", " + resultSet.getString("localitate") + ", jud. " + resultSet.getString("judet"),
                        status, ids, list.size() + 1, scadenta != null ? new SBDate(scadenta) : new SBDate(true),
                        join(resultSet.getString("tip_ip"), true), valStornata, semn, tipDoc));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        records = list.toArray(new RecordIncasariPlati[list.size()]);
        recordCount = records.length;

        // One currency: its symbol goes into the amount captions, so those columns are totalled.
        // Several currencies: only the RON columns are totalled.
        String[] c = CAPTIONS[mode - 1];
        // With exactly one currency its code becomes the caption suffix.
        String suffix = monede.size() == 1 ? " (" + monede.iterator().next() + ")" : "";
        ArrayList<String> cols = new ArrayList<String>(Arrays.asList("Nr. crt.", c[0]));
        // CIF and address appear only in the export. The empty button column appears only on
        // screen.
        if (exporting) {
            cols.addAll(Arrays.asList("CIF", "Adresa"));
        }
        cols.addAll(Arrays.asList("Factura", c[1], "Data emiterii", c[2]));
        // The due-date column is shown only if some row has a due date, or when forced.
        if (withScadenta || dontHideScadenta) {
            cols.add("Data scadentei");
        }
        if (dontHideMoneda) {
            cols.add("Moneda");
        }
        cols.addAll(Arrays.asList("Valoare" + suffix, c[3] + suffix, c[4] + suffix));
        // When RON is the only currency, the first three captions already end in " (RON)" and map
        // to the RON values, so a second triple would repeat them.
        if (!" (RON)".equals(suffix)) {
            cols.addAll(Arrays.asList("Valoare (RON)", c[3] + " (RON)", c[4] + " (RON)"));
        }
        cols.add(c[5]);
        if (!exporting) {
            cols.add("");
        }
        columnNames = cols.toArray(new String[cols.size()]);
    }

    private static BigDecimal amount(ResultSet rs, String column, int precizie) throws SQLException {
        return BigDecimal.valueOf(rs.getDouble(column)).setScale(precizie, RoundingMode.HALF_UP);
    }

    private static Date parseIso(String s) {
        if (s == null || s.length() < 10) {
            return null;
        }
        try {
            return Common.isoDateFormat.parse(s.substring(0, 10));
        } catch (ParseException ex) {
            return null;
        }
    }

    private static String[] nonEmpty(String[] values) {
        ArrayList<String> l = new ArrayList<String>();
        for (String v : values) {
            if (!v.trim().isEmpty()) {
                l.add(v.trim());
            }
        }
        return l.toArray(new String[l.size()]);
    }

    /** One value per line; distinct keeps each value once (payment types). */
    private static String join(String concat, boolean distinct) {
        ArrayList<String> l = new ArrayList<String>();
        for (String v : nonEmpty(concat.split(SEP, -1))) {
            if (!distinct || !l.contains(v)) {
                l.add(v);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String v : l) {
            sb.append(sb.length() > 0 ? "\n" : "").append(v);
        }
        return sb.toString();
    }

    /**
     * Sums a column over records [from, to). Overdue rows are included; in mode 3 payments are
     * subtracted from collections, so the total is the net balance.
     */
    private Object sum(int col, int from, int to) {
        if (!isSummable(col)) {
            return "";
        }
        int index = getRecordIndex(col);
        BigDecimal total = BigDecimal.ZERO;
        // The bound on getDataLength stops the last, partial page at the final record.
        for (int i = from; i < to && i < getDataLength(); i++) {
            BigDecimal v = (BigDecimal) records[i].getValueAt(index);
            // In mode 3, collections of 500 and payments of 200 total 300.
            total = total.add(mode == 3 ? v.multiply(BigDecimal.valueOf(getRecord(i).getSemnOperatie())) : v);
        }
        return total;
    }

    @Override
    public Object getPageTotalValue(int col) {
        // Column 1 carries the label, so it is never summed.
        return col == 1 ? "Totaluri pagina" : sum(col, pageIndex * pageSize, pageIndex * pageSize + pageSize);
    }

    @Override
    public Object getTotalValue(int col) {
        return col == 1 ? "Totaluri generale" : sum(col, 0, getDataLength());
    }

    /** Record at an absolute row index (see {@link #getRealRow(int)}). */
    public RecordIncasariPlati getRecord(int row) {
        return (RecordIncasariPlati) records[row];
    }

    /** True when the document on this page row has at least one receipt or payment document. */
    public boolean isIncasatCuChitanta(int row) {
        // row is relative to the page. Rows past the page's last record give false instead of
        // reading past the records.
        return row < getPageRowCount() && getRecord(getRealRow(row)).getIdsIncasari().length > 0;
    }

    public boolean isStorno(int row) {
        return row < getPageRowCount() && getRecord(getRealRow(row)).isStorno();
    }

    public int[] getPreferredColumnWidths() {
        int[] widths = new int[columnNames.length];
        for (int i = 0; i < widths.length; i++) {
            // Nr. crt. gets 45, the party column 200, and every other column 90.
            widths[i] = i == 0 ? 45 : (i == 1 ? 200 : 90);
        }
        return widths;
    }

    public void setMode(int mode) {
        // Only stored here; the captions change at the next loadRecords.
        this.mode = mode;
    }

    public boolean isDontHideScadenta() {
        return dontHideScadenta;
    }

    public void setDontHideScadenta(boolean dontHideScadenta) {
        // Takes effect at the next loadRecords.
        this.dontHideScadenta = dontHideScadenta;
    }
}
