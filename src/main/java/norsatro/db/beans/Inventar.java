/*
 * Represents a stock inventory document of type INV. It turns a stored inventory transaction into
 * printable rows, saves a new or edited one, and answers the date checks run before an inventory
 * is recorded. loadInventar rebuilds an instance from the tranzactii tables. getDataForPrint then
 * produces either an 11-column book-versus-counted table or, when forField is set, a 5-column
 * count sheet, and the template getters follow the same flag. getPrintParams flattens the header
 * into a map that loadFromDraft reads back by the same keys, and clearDirty deletes the draft
 * identified by draftId.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.jasper.FType;

public class Inventar extends SBBase implements DocumentStoc {

    /**
     * Document type code matched against tranzactii.tip_doc by every query here, and passed to
     * Common.getNextDocNumber when a new inventory is saved.
     */
    public static final String TIP_DOC = "INV";
    /**
     * Header of the full print table: entry i names column i of each row built by
     * getDataForPrintFiltered, so the two must change together.
     */
    String[] COLUMN_NAMES = {"NR_CRT", "ARTICOL", "COD_PRODUS", "UM", "STOC_SCRIPTIC", "STOC_FAPTIC", "DIFERENTA_STOC",
       "PRET", "SOLD_SCRIPTIC", "SOLD_FAPTIC", "DIFERENTA_SOLD"};
    /**
     * Header of the count-sheet layout, in the same order as the five columns built by
     * getDataForPrintField.
     */
    String[] COLUMN_NAMES_SCRIPTIC = {"NR_CRT", "ARTICOL", "COD_PRODUS", "UM", "STOC_SCRIPTIC"};

    String reportTitle;
    /**
     * Backing transaction; the id, the precizie used when printing, and most print parameters are
     * read from it.
     */
    Tranzactie tranzactie;
    String serie;
    String numar;
    Gestiune predator;
    Gestiune primitor;
    Angajat angajat;
    Furnizor furnizor;
    int printId = 6;
    FType template = FType.INVENTAR;
    BigDecimal total = BigDecimal.ZERO;
    FType mainTemplate = FType.INVENTAR_MAIN;
    FType altTemplate = FType.INVENTAR;
    FType fieldTemplate = FType.INVENTAR_FIELD;
    FType mainFieldTemplate = FType.INVENTAR_FIELD_MAIN;
    /**
     * Selects the count-sheet layout; getDataForPrint, getTemplate, getMainTemplate and
     * getAltTemplate all branch on it.
     */
    boolean forField = false;
    boolean hideScriptic = false;
    private boolean scripticValid = true;
    /**
     * Decimal places for quantities, prices and values; the constructor and loadFromDraft
     * overwrite this default, while the print methods read the transaction's own precizie instead.
     */
    int precizie = 2;
    int cotaTva = 24;

    /**
     * Keeps the given lists as passed and takes precizie from the transaction, so tranzactie must
     * not be null; reportTitle is set to the same fixed text whatever the arguments.
     */
    public Inventar (Tranzactie tranzactie, ArrayList<Articol> articoleForSave, ArrayList<Articol> articoleForPrint, String serie, String numar, 
            Gestiune predator, Gestiune primitor, Angajat angajat, Furnizor furnizor, int printId) {
        this.tranzactie = tranzactie;
        this.articoleForSave = articoleForSave;
        this.articoleForPrint = articoleForPrint;
        this.reportTitle = "Bon Consum";
        this.serie = serie;
        this.numar = numar;
        this.predator = predator;
        this.primitor = primitor;
        this.printId = printId;
        this.angajat = angajat;
        this.furnizor = furnizor;
        this.precizie = tranzactie.getPrecizie();
    }

    /**
     * Empty instance for loadFromDraft to fill; until then tranzactie is null, so getId and the
     * print methods cannot be used.
     */
    public Inventar () {
    }

    @Override
    public String getReportTitle() {
        return reportTitle;
    }

    /**
     * Saves the inventory for the given transaction and returns a one-element list holding its
     * document number. An id below 1 marks an unsaved transaction, which gets the next INV number
     * before its documents are created. An existing one keeps its number and is deleted first, so
     * recreating from getArticoleForSave replaces the old rows instead of adding to them.
     */
    @Override
    public ArrayList<String> getRowsForTranzactie(Tranzactie modelTranz) throws StocException, SQLException {

        ArrayList<String> ret = new ArrayList<String>();
        if(modelTranz.getId() < 1) {
            String nrDoc = Common.getNextDocNumber(TIP_DOC);
            ret.add(nrDoc);
            modelTranz.setNrDoc(nrDoc);
            Tranzactie.createInventoryDocuments(this.getArticoleForSave(), modelTranz);
        } else {
            ret.add(modelTranz.getNrDoc());
            Tranzactie.delete(modelTranz);
            Tranzactie.createInventoryDocuments(this.getArticoleForSave(), modelTranz);
        }
        return ret;
    }


    /**
     * Rebuilds a saved inventory from a transaction matching series id, number and INV, or returns
     * null when none matches; a null serie is looked up from serieId. The result has a blank
     * predator, employee and supplier, no save list, and one print article per article and price
     * pair.
     */
    public static Inventar loadInventar(int serieId, String nrDoc, String serie) throws SQLException {
        if(serie == null) serie = Serie.getSerieCodById(serieId);

        List<Tranzactie> tlist = Tranzactie.findBySerieIdNrDoc(serieId, nrDoc, TIP_DOC);
        // When several transactions match, only the first returned by findBySerieIdNrDoc is used.
        Tranzactie tranzactie = tlist.size() > 0 ? tlist.get(0) : null;
        if(tranzactie == null) return null;

        int precizie = tranzactie.getPrecizie();

        // Placeholder source warehouse; only the receiving gestiune is loaded from the
        // transaction.
        Gestiune predator = new Gestiune(0, "", "y", 0);
        Gestiune primitor = Gestiune.get(tranzactie.getPrimitorGestiuneId());
        
        ArrayList<Articol> articole = new ArrayList<Articol>();

        String query = "";
        // Warehouses of tip 1 are valued at pret_cu_adaos and all others at pret_iesire; grouping
        // by article and that price gives an article sold at two prices two rows.
        if(primitor.getTip() == 1) {
            query = "SELECT td.articol_denumire AS denArticol, td.articol_um AS um, td.articol_cod AS cod_produs, " +
                    "SUM(tdr.cantitate) AS diferenta_stoc, tdr.pret_cu_adaos AS pret, SUM(tdr.cantitate_conform_doc) AS cantitate_scriptica " +
                    "FROM tranzactii AS t " +
                    "INNER JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                    "INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
                    "WHERE t.serie_id = ? AND t.nr_doc = ? AND t.tip_doc= ? " +
                    "GROUP BY td.articol_id, tdr.pret_cu_adaos " +
                    "ORDER BY td.articol_cod, td.articol_denumire " ;
        } else {
            query = "SELECT td.articol_denumire AS denArticol, td.articol_um AS um, td.articol_cod AS cod_produs, " +
                    "SUM(tdr.cantitate) AS diferenta_stoc, tdr.pret_iesire AS pret, SUM(tdr.cantitate_conform_doc) AS cantitate_scriptica " +
                    "FROM tranzactii AS t " +
                    "INNER JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                    "INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
                    "WHERE t.serie_id = ? AND t.nr_doc = ? AND t.tip_doc= ? " +
                    "GROUP BY td.articol_id, tdr.pret_iesire " +
                    "ORDER BY td.articol_cod, td.articol_denumire " ;
        }
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {serieId, nrDoc, TIP_DOC});
        while(rs.next()) {
            String denArticol = rs.getString("denArticol");
            String um = rs.getString("um");
            // The summed cantitate is the stock difference and the summed cantitate_conform_doc is
            // the book quantity; the counted quantity is rebuilt as book plus difference. Example
            // at precizie 2: book 10.00 and difference -2.5 give counted 7.50; price 3.456 rounds
            // to 3.46, so sold scriptic is 10.00 x 3.46 = 34.60.
            BigDecimal diferentaStoc = BigDecimal.valueOf(rs.getDouble("diferenta_stoc"));
            diferentaStoc = diferentaStoc.setScale(precizie, RoundingMode.HALF_UP);
            BigDecimal cantitateScriptica = rs.getBigDecimal("cantitate_scriptica");
            cantitateScriptica = cantitateScriptica.setScale(precizie, RoundingMode.HALF_UP);
            BigDecimal cantitateFaptica = cantitateScriptica.add(diferentaStoc);
            cantitateFaptica = cantitateFaptica.setScale(precizie, RoundingMode.HALF_UP);
            BigDecimal pret = BigDecimal.valueOf(rs.getDouble("pret"));
            pret = pret.setScale(precizie, RoundingMode.HALF_UP);
            BigDecimal soldScriptic = cantitateScriptica.multiply(pret);
            soldScriptic = soldScriptic.setScale(precizie, RoundingMode.HALF_UP);
            String codProdus = rs.getString("cod_produs");
            // A missing product code becomes an empty string, so print rows never carry null in
            // the code column.
            codProdus = codProdus == null ? "" : codProdus;
            Articol art = new Articol(denArticol, um, "", "", "RO", "RON", 'n', 0, -1, pret, cantitateScriptica, soldScriptic,BigDecimal.valueOf(0), 'n',
                    "articol", -1, pret);
            // getDataForPrintFiltered subtracts the book quantity from this counted quantity to
            // produce the difference column.
            art.setCantitateInventar(cantitateFaptica);
            art.setCod(codProdus);
            articole.add(art);
        }

        Angajat angajat = new Angajat(0, "", "", "");
        Furnizor furnizor = new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y");
        // articoleForSave is passed as null, so this instance carries only print data.
        return new Inventar(tranzactie, null, articole, serie, nrDoc, predator, primitor, angajat, furnizor, 6);
    }

    @Override
    public Tranzactie getTranzactie() {
        return tranzactie;
    }

    public void setTranzactie(Tranzactie tranzactie) {
        this.tranzactie = tranzactie;
    }


    @Override
    public ArrayList<Articol> getArticoleForSave() {
        return articoleForSave;
    }

    @Override
    public void setArticoleForSave(ArrayList<Articol> articoleForSave) {
        this.articoleForSave = articoleForSave;
    }

    @Override
    public ArrayList<Articol> getArticoleForPrint() {
        return articoleForPrint;
    }

    @Override
    public void setArticoleForPrint(ArrayList<Articol> articoleForPrint) {
        this.articoleForPrint = articoleForPrint;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    @Override
    public String getSerie() {
        return serie;
    }

    public void setNumar(String numar) {
        this.numar = numar;
    }

    @Override
    public String getNumar() {
        return numar;
    }

    /**
     * An inventory has no id of its own: this getter and setId read and write the wrapped
     * transaction's id, so tranzactie must be set.
     */
    @Override
    public int getId() {
        return tranzactie.getId();
    }

    public void setId(int id) {
        this.tranzactie.setId(id);
    }

    @Override
    public Gestiune getPrimitor() {
        return primitor;
    }

    @Override
    public Gestiune getPredator() {
        return predator;
    }

    public void setPrimitor(Gestiune primitor) {
        this.primitor = primitor;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public void setPredator(Gestiune predator) {
        this.predator = predator;
    }

    @Override
    public int getPrintId() {
        return printId;
    }

    @Override
    public void setPrintId(int printId) {
        this.printId = printId;
    }


    /**
     * Header for the layout built by getDataForPrintFiltered.
     */
    @Override
    public String[] getColumnsNames() {
        return COLUMN_NAMES;
    }

    /**
     * Count sheet when forField is set; otherwise the full table with every article, including
     * those whose counted quantity equals the book quantity.
     */
    @Override
    public Object[][] getDataForPrint() {

         if(isForField()) {
            return getDataForPrintField();
        } else {
            return getDataForPrintFiltered(false);
        }
    }

    /**
     * Builds one row per print article in COLUMN_NAMES order. With diferenta true, articles whose
     * counted quantity equals the book one are left out. A first pass counts them so the array is
     * exactly as long as the rows written. Example: 5 articles, 2 unchanged, give 3 rows numbered
     * 1 to 3.
     */
    @Override
    public Object[][] getDataForPrintFiltered(boolean diferenta) {
        // Rounds to the transaction's precizie, not to the field.
        int precizie = tranzactie.getPrecizie();
        Object[][] data;
        if(diferenta) {
            int size = articoleForPrint.size();
            for(Articol articol: articoleForPrint) {
                BigDecimal cantitateScriptica = articol.getCantitate();
                BigDecimal cantitateFaptica = articol.getCantitateInventar();
                BigDecimal difCantitate = cantitateFaptica.subtract(cantitateScriptica);
                // compareTo ignores scale, so 0 and 0.00 both count as no difference, where equals
                // would treat them as different.
                if(difCantitate.compareTo(BigDecimal.ZERO) == 0) size--;
            }
             data = new Object[size][11];
        } else {
             data = new Object[articoleForPrint.size()][11];
        }

        int row = 0;
        for(Articol articol: articoleForPrint) {
            BigDecimal cantitateScriptica = articol.getCantitate();
            BigDecimal cantitateFaptica = articol.getCantitateInventar();
            BigDecimal difCantitate = cantitateFaptica.subtract(cantitateScriptica);
            if(diferenta && difCantitate.compareTo(BigDecimal.ZERO) == 0) continue;
            BigDecimal pret = articol.getPret();
            // Values come from the unrounded quantity and price and are rounded only when stored.
            // Example: book 10, counted 8 and price 2.5 give difference -2.00 and values 25.00,
            // 20.00 and -5.00.
            BigDecimal soldScriptic = cantitateScriptica.multiply(pret);
            BigDecimal soldFaptic = cantitateFaptica.multiply(pret);
            BigDecimal difSold = soldFaptic.subtract(soldScriptic);
            // The number comes from row, not from the list position, so it stays consecutive after
            // skipped articles.
            data[row][0] = String.valueOf(row+1);
            data[row][1] = articol.getDenumire();
            data[row][2] = articol.getCod();
            data[row][3] = articol.getUm();
            data[row][4] = cantitateScriptica.setScale(precizie, RoundingMode.HALF_UP);
            data[row][5] = cantitateFaptica.setScale(precizie, RoundingMode.HALF_UP);
            data[row][6] = difCantitate.setScale(precizie, RoundingMode.HALF_UP);
            data[row][7] = pret.setScale(precizie, RoundingMode.HALF_UP);
            data[row][8] = soldScriptic.setScale(precizie, RoundingMode.HALF_UP);
            data[row][9] = soldFaptic.setScale(precizie, RoundingMode.HALF_UP);
            data[row][10] = difSold.setScale(precizie, RoundingMode.HALF_UP);
            row++;
        }

        return data;
    }

    /**
     * Count sheet with number, name, code, unit and book quantity for every print article, in
     * COLUMN_NAMES_SCRIPTIC order and rounded to the transaction's precizie.
     */
    public Object[][] getDataForPrintField() {
        int precizie = tranzactie.getPrecizie();
        Object[][] data = new Object[articoleForPrint.size()][5];

        int row = 0;
        for(Articol articol: articoleForPrint) {
            BigDecimal scriptic = articol.getCantitate();
            data[row][0] = String.valueOf(row+1);
            data[row][1] = articol.getDenumire();
            data[row][2] = articol.getCod();
            data[row][3] = articol.getUM();
            data[row][4] = scriptic.setScale(precizie, RoundingMode.HALF_UP);
            row++;
        }

        return data;
    }

    /**
     * Not implemented for inventories; any call throws UnsupportedOperationException.
     */
    @Override
    public Object[][] getDataForPrintAlb() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Field mode uses the field row template, otherwise the full one. getMainTemplate and
     * getAltTemplate follow the same flag, and the alternate template is null in field mode.
     */
    @Override
    public FType getTemplate() {

        if(isForField()) return fieldTemplate;
        else return template;
    }

    @Override
    public Angajat getAngajat() {
        return angajat;
    }

    @Override
    public Furnizor getFurnizor() {
        return furnizor;
    }

    @Override
    public BigDecimal getTotal() {
        return total;
    }

    @Override
    public FType getMainTemplate() {

        if(isForField()) return mainFieldTemplate;
        else return mainTemplate;
    }

    @Override
    public int getCotaTva() {
        return cotaTva;
    }

    @Override
    public int getPrecizie() {
        return precizie;
    }

    @Override
    public FType getAltTemplate() {

        if(isForField()) return null;
        else return altTemplate;
    }

    @Override
    public int getDraftId() {
        return draftId;
    }

    @Override
    public void setDraftId(int id) {
        this.draftId = id;
    }

    /**
     * Deletes the draft whose id is draftId through DocumentDraft; it does not touch tranzactie or
     * the article lists.
     */
    @Override
    public void clearDirty() {
        DocumentDraft dd = new DocumentDraft();
        dd.deleteDraft(this.draftId);
        dd = null;

    }
    // verifica daca exista facturi pe data inventarului si pe gestiunea selectata, dar care nu sunt trecute pe baza de date

    public static boolean hasUnrecordedFacturi(Date dataLastInventarValid, Date dataInventarCurent, String gestiune) throws SQLException {
        // An invoice counts when the LEFT JOIN finds no transaction with its serie_id, numar and
        // serie, one of its articles leaves the given gestiune, and data_emiterii equals the
        // current inventory date as ISO text. When a last valid inventory date is given, the
        // invoice date must also be on or after it. The parameter arrays follow placeholder order,
        // which is why there are two.
        int count = 0;

        String query = "SELECT count(*) as nr "
                + "FROM facturi f "
                + "LEFT JOIN tranzactii t ON (f.serie_id = t.serie_id AND f.numar = t.nr_doc AND f.serie = t.serie)"
                + " LEFT JOIN facturi_articole fa ON (f.factura_id = fa.factura_id) "
                + "WHERE t.tranzactie_id IS NULL "
                + " AND fa.gestiune_predatoare = ? "
                + "AND f.data_emiterii = ? " + (dataLastInventarValid == null ? "" : " AND date(f.data_emiterii) >= ?");

        ResultSet rs = dataLastInventarValid == null ? DBAccess.queryRowsWithParams(query,
                new Object[]{gestiune, Common.isoDateFormat.format(dataInventarCurent)}) :
                DBAccess.queryRowsWithParams(query,
                new Object[]{gestiune, Common.isoDateFormat.format(dataInventarCurent), Common.isoDateFormat.format(dataLastInventarValid)});

        if (rs.next()) {
            count = rs.getInt("nr");
        }
        rs.close();

        return count > 0;
    }

    /**
     * Counts transactions with status "s", an id below excludeId, the gestiune on either side, and
     * a date on or before the current inventory date. When dataLastInventarValid is set, the date
     * must also be on or after it; that placeholder is appended only then, so the parameter array
     * grows by one to match.
     */
    public static boolean hasOtherTransactions(Date dataLastInventarValid, Date dataInventarCurent, int gestiuneId, int excludeId) throws SQLException {
        int count = 0;

        String query = "SELECT count(*) as nr "
                + "FROM tranzactii t "
                + "WHERE t.tranzactie_id < ? AND status = ? AND (primitor_gestiune_id = ? OR predator_gestiune_id = ?) AND date(t.data) <= ?"
                + (dataLastInventarValid == null ? "" : " AND date(t.data) >= ? ");

        ResultSet rs = dataLastInventarValid == null ? DBAccess.queryRowsWithParams(query,
                new Object[]{excludeId, "s", gestiuneId, gestiuneId, Common.isoDateFormat.format(dataInventarCurent)}) :
                DBAccess.queryRowsWithParams(query,
                new Object[]{excludeId, "s", gestiuneId, gestiuneId, Common.isoDateFormat.format(dataInventarCurent), Common.isoDateFormat.format(dataLastInventarValid)});

        if (rs.next()) {
            count = rs.getInt("nr");
        }
        rs.close();

        return count > 0;
    }

    /**
     * Latest date of any INV transaction with status "v" received by the gestiune, other than
     * excludeId. max over no rows gives SQL NULL, so the result is null when none exists, and also
     * when the date text does not parse.
     */
    public static Date getLastInventarDate(int gestiuneId, int excludeId) throws SQLException {
        Date lastDate = null;
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT max(date(data)) AS data_emiterii FROM tranzactii WHERE tranzactie_id <> ? AND tip_doc = ? AND status = ? AND primitor_gestiune_id = ? ",
                new Object[]{excludeId, TIP_DOC, "v", gestiuneId});
        if (rs.next()) {
            try{
                lastDate = rs.getString("data_emiterii") != null ? Common.isoDateFormat.parse(rs.getString("data_emiterii")) : null;
            }catch(ParseException ex){
                lastDate = null;
            }
        }
        rs.close();
        return lastDate;
    }

    // se cauta inventarul valid cu data maxima
    public static Object[] getInfoLastInventarValid(int gestiuneId) throws SQLException {
        // Returns {Date, Integer}. ifnull turns an empty result into '1970-01-01', so with no
        // valid inventory d is that date rather than null. d stays null only if parsing fails, and
        // id then stays -1 because it is read after the parse.
        Date d = null;
        int id = -1;
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT ifnull(max(date(data)), '1970-01-01') AS data_emiterii, tranzactie_id as id FROM tranzactii WHERE tip_doc = ? AND status = ? AND primitor_gestiune_id = ? ",
                new Object[]{TIP_DOC, "v", gestiuneId});
        if (rs.next()) {
            try{
               d = rs.getString("data_emiterii") != null ? Common.isoDateFormat.parse(rs.getString("data_emiterii")) : null;
               id = rs.getInt("id");
            }catch(ParseException ex){
                d = null;
            }
        }
        rs.close();
        return new Object[]{d, id};
    }

    /**
     * Flattens supplier, transaction, numbering, warehouse and employee data into a map under
     * fixed keys; loadFromDraft reads the same keys back, so renaming one affects restoring
     * drafts. Sections whose object is null are skipped. Any exception is printed and leaves the
     * map holding only the keys put so far.
     */
    public HashMap getPrintParams() {
        HashMap map = new HashMap();
        try{
        Furnizor furnizor = this.getFurnizor();
        if(furnizor != null) {
            map.put("Furnizor_id", furnizor.getId());
            map.put("Furnizor_denumire",furnizor.getDenumire());
            map.put("CIF/CNP" , furnizor.getCif());
            map.put("Reg con" , furnizor.getRegCom());
            map.put("Cod Furnizor" , furnizor.getCodFunizor());
            map.put("Localitate" , furnizor.getLocalitate());
            map.put("Judet" , furnizor.getJudet());
            map.put("Adresa" , furnizor.getAdresa());
            map.put("Tara"  ,furnizor.getTara());
            map.put("IBAN" , furnizor.getIban());
            map.put("Banca" , furnizor.getBanca());
            map.put("E-mail" , furnizor.getEmail());
        }
        Tranzactie tranzactie = this.getTranzactie();
        if(tranzactie != null) {
            // Stored as ISO text so loadFromDraft can rebuild the date with java.sql.Date.valueOf.
            String dddd = Common.isoDateFormat.format(tranzactie.getData());
            map.put("t_data" , dddd);
            map.put("t_id" , tranzactie.getId());
            map.put("t_SerieId" , tranzactie.getSerieId());
            map.put("t_NrDoc" , tranzactie.getNrDoc());
            map.put("t_TipDoc" , tranzactie.getTipDoc());
            map.put("t_TipOperatie" , tranzactie.getTipOperatie());
            map.put("t_PredatorGestiuneId" , tranzactie.getPredatorGestiuneId());
            map.put("t_PrimitorGestiuneId" , tranzactie.getPrimitorGestiuneId());
            map.put("t_Precizie" , tranzactie.getPrecizie());
            map.put("t_AngajatId" , tranzactie.getAngajatId());
            map.put("t_Comisie_receptie" , tranzactie.getComisie_receptie());
            map.put("t_Mentiuni" , tranzactie.getMentiuni());
            map.put("t_Gestionar" , tranzactie.getGestionar());
            map.put("t_tipNrDoc" , tranzactie.getTipNrFact());
            map.put("t_Status" , tranzactie.getStatus());
        }
        map.put("Serie" , getSerie());
        map.put("Numar" , getNumar());
        map.put("Precizie" , getPrecizie());
        map.put("PrintId" , getPrintId());
        map.put("tip_document" , "Inventar");

        if(this.getPredator() != null){
            map.put("Predator_Denumire" , this.getPredator().getDenumire());
            map.put("Predator_Id" , this.getPredator().getId());
            map.put("Predator_Tip" , this.getPredator().getTip());
        }
        if(this.getPrimitor() != null){
            map.put("Primitor_Denumire" , this.getPrimitor().getDenumire());
            map.put("Primitor_Id" , this.getPrimitor().getId());
            map.put("Primitor_Tip" , this.getPrimitor().getTip());
        }
        if(this.getAngajat() != null){
            map.put("Angajat_id" , this.getAngajat().getAngajat_id());
            map.put("Angajat_Cnp" , this.getAngajat().getCnp());
            map.put("Angajat_Functie" , this.getAngajat().getFunctie());
            map.put("Angajat_Nume" , this.getAngajat().getNume());
        }
       } catch(Exception ex) {
           ex.printStackTrace();
       }
       return map;
    }

    /**
     * Restores the header from a map shaped like getPrintParams output; an empty map changes
     * nothing, and the article lists are not restored here.
     */
    public void loadFromDraft(HashMap draft) {
        java.sql.Date data = null;
        if(!draft.isEmpty()){
            try{
                // A missing or malformed t_data falls back to the server's current date instead of
                // aborting the load.
                data = java.sql.Date.valueOf(DocumentDraft.getString(draft, "t_data"));
            }catch(Exception ex){
                data = java.sql.Date.valueOf(Common.isoDateFormat.format(Common.getServerDate()));
                ex.printStackTrace();
            }

             try{
                  // Everything below shares one try, so an exception keeps the fields assigned
                  // before it and leaves the later ones unchanged; the supplier may be replaced
                  // while the transaction is not.
                  this.furnizor = new Furnizor(
                        DocumentDraft.getInt(draft, "Furnizor_id"),
                        DocumentDraft.getString(draft, "Furnizor_denumire"),
                        DocumentDraft.getString(draft, "CIF/CNP") ,
                        DocumentDraft.getString(draft, "Reg con"),
                        DocumentDraft.getString(draft, "Cod Furnizor") ,
                        DocumentDraft.getString(draft, "Adresa"),
                        DocumentDraft.getString(draft, "Localitate"),
                        DocumentDraft.getString(draft, "Judet") ,
                        DocumentDraft.getString(draft, "Tara") ,
                        DocumentDraft.getString(draft, "Banca") ,
                        DocumentDraft.getString(draft, "IBAN") ,
                        DocumentDraft.getString(draft, "E-mail"),
                        DocumentDraft.getString(draft, "Pers Contact") ,
                        DocumentDraft.getString(draft, "Telefon"),
                        "");

                Tranzactie tranzactie = new Tranzactie(
                    DocumentDraft.getInt(draft, "t_id") ,
                    DocumentDraft.getInt(draft, "t_SerieId") ,
                    DocumentDraft.getString(draft, "t_NrDoc") ,
                    DocumentDraft.getString(draft, "t_TipDoc") ,
                    DocumentDraft.getString(draft, "t_TipOperatie") ,
                    data ,
                    DocumentDraft.getInt(draft, "t_ClientId") ,
                    DocumentDraft.getInt(draft, "t_FurnizorId") ,
                    DocumentDraft.getInt(draft, "t_PredatorGestiuneId") ,
                    DocumentDraft.getInt(draft, "t_PrimitorGestiuneId") ,
                    DocumentDraft.getString(draft, "t_SerieFactura"),
                    DocumentDraft.getString(draft, "t_NumarFactura"),
                    DocumentDraft.getInt(draft, "t_Precizie") ,
                    DocumentDraft.getInt(draft, "t_AngajatId") ,
                    DocumentDraft.getInt(draft, "t_TranzactieStornataId"),
                    DocumentDraft.getString(draft, "t_Delegat"),
                    DocumentDraft.getString(draft, "t_Auto"),
                    DocumentDraft.getString(draft, "t_Comisie_receptie"),
                    DocumentDraft.getString(draft, "t_Mentiuni") ,
                    DocumentDraft.getString(draft, "t_Gestionar") ,
                    DocumentDraft.getString(draft, "t_Serie") ,
                    DocumentDraft.getChar(draft, "t_tipNrDoc") ,
                    DocumentDraft.getString(draft, "t_Status"));
        this.setTranzactie(tranzactie);
        this.draftId = DocumentDraft.getInt(draft, "id");
                this.setSerie(DocumentDraft.getString(draft, "Serie"));
                this.setNumar(DocumentDraft.getString(draft, "Numar"));
                this.precizie = DocumentDraft.getInt(draft, "Precizie");
                this.setPrintId(DocumentDraft.getInt(draft, "PrintId"));
                this.setPredator(new Gestiune(
                       DocumentDraft.getInt(draft, "Predator_Id") ,
                      DocumentDraft.getString(draft, "Predator_Denumire") ,
                      "n",
                      DocumentDraft.getInt(draft, "Predator_Tip")
                      ));
                this.setPrimitor(new Gestiune(
                      DocumentDraft.getInt(draft, "Primitor_Id") ,
                      DocumentDraft.getString(draft, "Primitor_Denumire").toString() ,
                      "n",
                      DocumentDraft.getInt(draft, "Primitor_Tip")
                      ));
                this.angajat = new Angajat(
                      DocumentDraft.getInt(draft, "Angajat_id") ,
                      DocumentDraft.getString(draft, "Angajat_Nume") ,
                      DocumentDraft.getString(draft, "Angajat_Functie") ,
                      DocumentDraft.getString(draft, "Angajat_Cnp"));

             }catch(Exception ex){
                 ex.printStackTrace();
            }
        }
    }

    /**
     * True when the gestiune has an INV transaction with status "v" dated strictly after data.
     * date() on both sides ignores time of day, and LIMIT 1 stops at the first match.
     */
    public static boolean existsInventarAfter(Date data, int gestiuneId) throws SQLException {
        boolean exista = false;
        String q="SELECT * FROM tranzactii WHERE tip_doc = ? AND date(data) > date(?) AND status = ? AND primitor_gestiune_id = ? ORDER BY rowid LIMIT 1";
        ResultSet rs = DBAccess.queryRowsWithParams(q, new Object[] { TIP_DOC, Common.isoDateFormat.format(data), "v", gestiuneId});
        if(rs.next()) {
            exista = true;
        }
        rs.close();
        return exista;
    }

    public boolean isForField() {
        return forField;
    }

    public void setForField(boolean forField) {
        this.forField = forField;
    }

    // true -> se printeaza fara coloana scripticului

    public boolean isHideScriptic() {
        return hideScriptic;
    }

    public void setHideScriptic(boolean hideScriptic) {
        this.hideScriptic = hideScriptic;
    }

    /**
     * Stored and returned only; no method of this class reads it.
     */
    public boolean isScripticValid() {
        return scripticValid;
    }

    public void setScripticValid(boolean scripticValid) {
        this.scripticValid = scripticValid;
    }

}
