/*
 * Builds a stock-evolution report: each result row is one stock movement for an article at an
 * entry price. loadRecords carries a running quantity per article and price pair across rows, so
 * opening stock comes from earlier movements instead of each row's own figure, then derives values
 * and collects RecordEvolutieStoc rows. The column list depends on exporting, toJasper and type.
 * The constructor maps both screen headers and uppercase export keys onto record field indexes,
 * and several keys share one index. getValueAt replaces column 0 with the absolute row number.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import norsatro.Config;
import norsatro.SBConstants;

public class PagingModelEvolutieStoc extends PagingModel {
    /**
     * type only matters for Jasper export: TYPE_QUANTITY selects the shorter column list, and any
     * other value adds COD_PRODUS, ARTICOL and STOC_INITIAL.
     */
    public static int TYPE_QUANTITY = 1;
    public static int TYPE_VALUE = 2;
    int type = TYPE_QUANTITY;
    /**
     * Both flags are read from Config once per instance and are true only for the exact text
     * "true". Together with the product code they decide whether the article label gets a "(code)
     * " prefix.
     */
    boolean useProductCode = new Config().getValue("cod_produs").equals("true");
    boolean useBarcode = new Config().getValue("cod_bare").equals("true");

    public PagingModelEvolutieStoc() {
        super();

        columnIndexes.put("Produs", new Integer(0));
        columnIndexes.put("Data", new Integer(1));
        columnIndexes.put("Serie", new Integer(2));
        columnIndexes.put("Nr. Doc", new Integer(3));
        columnIndexes.put("Stoc initial", new Integer(4));
        columnIndexes.put("Intrari", new Integer(5));
        columnIndexes.put("Iesiri", new Integer(6));
        columnIndexes.put("Stoc final", new Integer(7));
        columnIndexes.put("Stoc initial valoric", new Integer(8));
        columnIndexes.put("Intrari valoric", new Integer(9));
        columnIndexes.put("Iesiri valoric", new Integer(10));
        columnIndexes.put("Profit iesiri", new Integer(11));
        columnIndexes.put("Stoc final valoric", new Integer(12));
        columnIndexes.put("Nr. crt.", new Integer(13));
        columnIndexes.put("Tip doc.", new Integer(14));
        // Shares index 18 with PRET, so the screen header and the export key read the same price
        // field.
        columnIndexes.put("Pret", new Integer(18));

        // ptr prntare jasper
        columnIndexes.put("NR_CRT", new Integer(13));
        // These export keys point at the same fields as the screen headers, for example INTRARE
        // and Intrari both use 5. FEL, NUMAR, UM and COD_PRODUS are reachable only through these
        // keys.
        columnIndexes.put("INTRARE", new Integer(5));
        columnIndexes.put("IESIRE", new Integer(6));
        columnIndexes.put("DATA", new Integer(1));
        columnIndexes.put("STOC", new Integer(7));
        columnIndexes.put("FEL", new Integer(15));
        columnIndexes.put("NUMAR", new Integer(16));
        columnIndexes.put("UM", new Integer(17));
        columnIndexes.put("PRET", new Integer(18));
       
        columnIndexes.put("ARTICOL", new Integer(0));
        columnIndexes.put("COD_PRODUS", new Integer(19));
        columnIndexes.put("STOC_INITIAL", new Integer(4));
    }

    @Override
    public void loadRecords() {
        if (exporting) {
            // The screen layout ends with an unnamed column, while the export layouts do not. The
            // Jasper lists use the uppercase keys mapped in the constructor.
            columnNames = !toJasper
                          ? new String[] {
                          "Nr. crt.", "Produs", "Data", "Serie", "Nr. Doc",
                          "Pret",
                          "Stoc initial", "Intrari", "Iesiri", "Stoc final",
                          "Stoc initial valoric", "Intrari valoric",
                          "Iesiri valoric", "Profit iesiri", "Stoc final valoric"}
                          : type == TYPE_QUANTITY
                          ? new String[] {
                          "NR_CRT", "DATA", "NUMAR", "FEL", "INTRARE",
                          "IESIRE", "STOC", "PRET"}
                          : new String[] {
                          "NR_CRT", "DATA", "NUMAR", "FEL", "INTRARE",
                          "IESIRE", "STOC", "PRET", "COD_PRODUS", "ARTICOL", "STOC_INITIAL"};
        } else {
            columnNames = new String[] {
                          "Nr. crt.", "Produs", "Pret", "Data", "Serie", "Nr. Doc",
                          "Stoc initial",
                          "Intrari", "Iesiri", "Stoc final",
                          "Stoc initial valoric", "Intrari valoric",
                          "Iesiri valoric", "Profit iesiri", "Stoc final valoric", ""};
        }
        defaultSortColumn = 2;
        Vector<RecordEvolutieStoc> vector = new Vector<RecordEvolutieStoc>();
        String serie, nrDoc;
        int nrCrt, articolId;
        String articol, um;
        String tipDoc, felDoc;
        String cod = "";
        Date dataDoc = null;
        BigDecimal intrari, iesiri, stocIni, stocFin, stocIniVal, intrariVal,
            iesiriVal, stocFinVal, profitIesiriVal, pret;
        String serieNumar;
        nrCrt = 0;
        // Starting from an empty array lets toArray below allocate one of exactly the right size.
        records = new RecordEvolutieStoc[0];

        stocIni = BigDecimal.ZERO;
        stocIniVal = BigDecimal.ZERO;
        stocFin = BigDecimal.ZERO;
        stocFinVal = BigDecimal.ZERO;
        // Maps an article id to a map from price to running quantity, so each article and price
        // pair keeps its own stock line across the rows read.
        HashMap<Integer, HashMap> artPret = new HashMap<Integer, HashMap>();
        HashMap<BigDecimal, BigDecimal> pretCantitate;
        try {
            while (resultSet.next()) {
                articol = resultSet.getString("articol");
                try {
                    // An unparsable date becomes null and the row is still kept.
                    dataDoc = SBConstants.isoDateFormat.parse(resultSet.getString("data"));
                } catch (ParseException ex) {
                    dataDoc = null;
                }
                serie = resultSet.getString("serie");
                serie = serie == null ? "" : serie;
                nrDoc = resultSet.getString("nr_doc");
                tipDoc = resultSet.getString("tip_doc");
                felDoc = "";
                // Known tip_doc codes are turned into display names, and any other code leaves
                // felDoc empty.
                if ("NIR".equals(tipDoc)) {
                    felDoc = "NIR";
                } else if ("BC".equals(tipDoc)) {
                    felDoc = "Bon consum";
                } else if ("BT".equals(tipDoc)) {
                    felDoc = "Bon transfer";
                } else if ("BF".equals(tipDoc)) {
                    felDoc = "Bon fiscal";
                } else if ("FCT".equals(tipDoc)) {
                    felDoc = "Factura";
                } else if ("AV".equals(tipDoc)) {
                    felDoc = "Aviz";
                }

                stocIni = resultSet.getBigDecimal("stoc_initial");
                intrari = resultSet.getBigDecimal("intrari");
                iesiri = resultSet.getBigDecimal("iesiri");
                stocIniVal = resultSet.getBigDecimal("stoc_initial_valoric");
                intrariVal = resultSet.getBigDecimal("intrari_valoric");
                iesiriVal = resultSet.getBigDecimal("iesiri_valoric");
                profitIesiriVal = resultSet.getBigDecimal(
                    "profit_iesiri_valoric");
                pret = resultSet.getBigDecimal("pret_intrare");
                articolId = resultSet.getInt("articol_id");

                // calculez stocul final pe baza stocului initial si a tranzactiilor
                // din produsul respectiv
                pretCantitate = artPret.get(articolId);
                // The first row for an article and price pair seeds the running quantity from that
                // row's stoc_initial. Later rows for the pair ignore stoc_initial and continue
                // from the stored quantity.
                if (pretCantitate == null) {
                    pretCantitate = new HashMap<BigDecimal, BigDecimal>();
                    pretCantitate.put(pret, stocIni);
                    artPret.put(articolId, pretCantitate);
                } else if (pretCantitate.get(pret) == null) {
                    pretCantitate.put(pret, stocIni);
                }
                // Example: article 5 at price 10, first row stoc_initial 3 with intrari 2 gives
                // closing 5, which is stored. The next row for the pair opens at 5, and with
                // iesiri 1 it closes at 4.
                stocIni = pretCantitate.get(pret);
                stocFin = stocIni.add(intrari);
                stocFin = stocFin.subtract(iesiri);
                pretCantitate.put(pret, stocFin);
                // Opening value is the quantity times the price, kept at full precision.
                // The closing value then adds and subtracts the movement values
                // taken straight from the database.
                stocIniVal = stocIni.multiply(pret);
                // Continuing the example, opening quantity 5 at price 10 gives 50, and
                // iesiri_valoric 10 brings the closing value to 40.
                stocFinVal = stocIniVal.add(intrariVal);
                stocFinVal = stocFinVal.subtract(iesiriVal);

                serieNumar = serie + nrDoc;
                um = resultSet.getString("um");
                cod = resultSet.getString("cod_produs");

                // Scale is only raised to 2, never lowered, so 1.5 becomes 1.50 while 1.234 stays
                // unchanged. This happens after stocFin was stored in the map, so the running
                // quantities keep full precision.
                stocIni = stocIni.scale() < 2
                          ? stocIni.setScale(2, RoundingMode.HALF_UP) : stocIni;
                intrari = intrari.scale() < 2
                          ? intrari.setScale(2, RoundingMode.HALF_UP) : intrari;
                iesiri = iesiri.scale() < 2
                         ? iesiri.setScale(2, RoundingMode.HALF_UP) : iesiri;
                stocFin = stocFin.scale() < 2
                          ? stocFin.setScale(2, RoundingMode.HALF_UP) : stocFin;
                stocIniVal = stocIniVal.scale() < 2
                             ? stocIniVal.setScale(2, RoundingMode.HALF_UP)
                             : stocIniVal;
                intrariVal = intrariVal.scale() < 2
                             ? intrariVal.setScale(2, RoundingMode.HALF_UP)
                             : intrariVal;
                iesiriVal = iesiriVal.scale() < 2
                            ? iesiriVal.setScale(2, RoundingMode.HALF_UP)
                            : iesiriVal;
                profitIesiriVal = profitIesiriVal.scale() < 2
                                  ? profitIesiriVal.setScale(2,
                    RoundingMode.HALF_UP) : profitIesiriVal;
                stocFinVal = stocFinVal.scale() < 2
                             ? stocFinVal.setScale(2, RoundingMode.HALF_UP)
                             : stocFinVal;
                pret = pret.scale() < 2
                       ? pret.setScale(2, RoundingMode.HALF_UP) : pret;

                // Rows with this document number still move the running stock but add no report
                // row and no row number.
                if (nrDoc.compareTo("_.SI._") != 0) {
                    vector.add(new RecordEvolutieStoc(
                        (!useProductCode && (!useBarcode || cod.isEmpty()))? ("" + articol)
                        : ("(" + cod + ") " + articol),
                        dataDoc, serie, nrDoc, tipDoc,
                        stocIni, intrari, iesiri, stocFin,
                        stocIniVal, intrariVal, iesiriVal, profitIesiriVal,
                        stocFinVal, nrCrt + 1, felDoc, serieNumar, um, pret, cod));
                    nrCrt++;
                }
                stocIni = stocFin;
                stocIniVal = stocFinVal;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        records = vector.toArray(records);
        // Counts only the rows kept, so rows skipped by the document-number test are excluded from
        // paging.
        recordCount = vector.size();
    }

    @Override
    public boolean isSummable(int col) {
        // Jasper export gets no totals. Otherwise a column counts as summable when its value in
        // the first row of the current page is a BigDecimal.
        if (exporting && toJasper) return false;
        if (!(getValueAt(0, col) instanceof BigDecimal)) {
            return false;
        }
        return true;
    }

    @Override
    public int getRowCount() {
        // Needs no separate empty check, because zero records already fall into the first branch.
        if (getDataLength() <= pageSize) {
            return getDataLength();
        } else if ((getDataLength() - pageSize * pageIndex) >= pageSize) {
            return pageSize;
        } else {
            return getDataLength() - pageSize * pageIndex;
        }
    }

    public String getTipDoc(int row) {
        int realRow = row + (pageIndex * pageSize);
        // Reads record field 14 (Tip doc.) directly, bypassing the column-to-field mapping.
        return (String) ( (RecordEvolutieStoc) records[realRow]).getValueAt(14);
    }

    public String getUm() {
        if (records.length > 0) {
            // Taken from the first record only. Returns an empty string when there are no records.
            return (String) records[0].getValueAt(columnIndexes.get("UM"));
        }
        return "";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public Object getValueAt(int row, int col) {
        int initRowCount = getPageRowCount();
        // Rows beyond the page's own row count are passed to the superclass unchanged.
        if (row + 1 > initRowCount) {
            return super.getValueAt(row, col);
        } else {
            int realRow = row + (pageIndex * pageSize);
            if (col == 0) {
                // Column 0 shows the 1-based absolute position. For example, pageIndex 1, pageSize
                // 50 and row 0 show 51.
                return realRow + 1;
            } else {
                return super.getValueAt(row, col);
            }
        }
    }
}
