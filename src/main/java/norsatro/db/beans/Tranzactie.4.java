package norsatro.db.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;

public class Tranzactie implements Serializable {

    public static final char TIP_FACTURA = 'f';
    public static final char TIP_AVIZ = 'a';

    int id;
    int serieId;
    String tipDoc;
    String tipOperatie;
    Date data;
    int clientId;
    String status;


    /**
     * Deletes the transaction by rebuilding stock: quantity leaves the receiving management and
     * goes back to the giving one. Only the newest transaction of the management may be deleted,
     * only in an open month, and never a storno (those go through revertTranzactieStock).
     */
    private static void deleteTranzactie2(Tranzactie tranzactie) throws SQLException, StocException {
        Date data = tranzactie.getData();
        SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
        SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");

        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<>();

        if (!Common.isLunaDeschisa(data))
            throw new StocException("Luna " + lunaFormat.format(data) + " a anului " + anFormat.format(data) + " a fost inchisa!\nNu puteti sterge acest document!");

        if (!Common.isLastTranzactieIdPerGestiune(tranzactie.getId()))
            throw new StocException("Nu puteti sterge decat ultima tranzactie efectuata pe gestiune!");

        int gestiunePredId = tranzactie.getPredatorGestiuneId();
        int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

        if (tranzactie.getTranzactieStornataId() > 0)
            throw new StocException("Operatie interzisa");
        tranzactie.getPrecizie();
        // se reconstituie stocul. In final se sterge tranzactia
        Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactie.getId());
        for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
            TranzactieDetaliu td = it.next();
            Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
            for (Iterator<TranzactieDetaliuReala> itr = tdrs.iterator(); itr.hasNext(); ) {
                TranzactieDetaliuReala tdr = itr.next();
                BigDecimal cantitate = tdr.getCantitate();
                // Both sides of every comparison are rounded to 4 decimals HALF_UP, so tiny
                // differences do not make a result negative. Example: 2.00005 becomes 2.0001.
                cantitate = cantitate.setScale(4, RoundingMode.HALF_UP);
                BigDecimal pretIntrare = tdr.getPretIntrare();
                java.util.Date dataIntrarii = tdr.getDataIntrarii();

                // se verifica daca se poate scadea cantitatea din gestiunea primitorului
                BigDecimal cantitateStoc = BigDecimal.ZERO;
                BigDecimal cantTmp = BigDecimal.ZERO;
                StocArticol stocArticolPrimitor = StocArticol.findStoc(gestiunePrimId, td.getArticolId(),
                        tranzactie.tipDoc.equals("BT")?tranzactie.data:dataIntrarii, pretIntrare);
                // A receiving management id above zero must have a matching stock row. An id of
                // zero or less means there is no receiving side, and that check is skipped.
                if(gestiunePrimId > 0 && stocArticolPrimitor == null) {
                    throw new StocException("Eroare stergere document!");
                }
                if(stocArticolPrimitor != null) {
                    cantitateStoc = stocArticolPrimitor.getCantitate();
                    cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                    // se face diferenta
                    cantTmp = cantitateStoc.subtract(cantitate);
                    cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                    if(cantTmp.compareTo(BigDecimal.ZERO) < 0)
                        throw new StocException("In urma operatiei, cantitatea de pe stoc a produsului " +
                                td.getArticolDenumire() + " va fi negativa." +
                                "\nEroare stergere tranzactie!");
                }
                // se verifica daca se poate mari cantitatea in gestiunea predatorului
                StocArticol stocArticolPredator = StocArticol.findStoc(gestiunePredId, td.getArticolId(), dataIntrarii, pretIntrare);
                if(stocArticolPredator != null) {
                    cantitateStoc = stocArticolPredator.getCantitate();
                    cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                    // se face suma
                    cantTmp = cantitateStoc.add(cantitate);
                    cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                    if(cantTmp.compareTo(BigDecimal.ZERO) < 0)
                        throw new StocException("Predatorul nu poate avea cantitate negativa pentru produsul " +
                                td.getArticolDenumire() + "!");
                }

                // se sterge detaliul real
                TranzactieDetaliuReala.deleteById(tdr.getId());
            }
            // Each deleted detail is collected under the one transaction key. After the header is
            // gone, checkNegativeStock re-examines exactly these articles.
            TranzactieDetaliu.deleteById(td.getId());
            if (checkArticole.get(tranzactie) == null) {
                ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                al.add(td);
                checkArticole.put(tranzactie, al);
            } else {
                checkArticole.get(tranzactie).add(td);
            }

        }
        // The header is deleted only after all its details. A failure part-way leaves the header
        // in place.
        deleteById(tranzactie.getId());
        checkNegativeStock(checkArticole);
    }

    /**
     * Reverts every transaction that shares the model's series, document number and document type.
     * A null entry in the list stops the whole run with an error.
     */
    public static void revertDocumentsForModel(Tranzactie modelTranz) throws SQLException, StocException {
        List<Tranzactie> tranzactii = findBySerieIdNrDoc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc());
        for (Tranzactie tranzactie : tranzactii) {
            if (tranzactie == null) {
                throw new StocException("Documentul pentru stoc nu a fost gasit!");
            }
            revertTranzactieStock(tranzactie);
        }
    }

    /**
     * Undoes a storno transaction and gives the quantity back to the document it stornated. Each
     * detail is resolved to the stornated detail, stock on both sides is checked, the stornated
     * quantity is reduced, and the rows are deleted. The header is deleted last, and only then is
     * the stock checked for negatives.
     */
    private static void revertTranzactieStock(Tranzactie tranzactie) throws SQLException, StocException {
        if (tranzactie == null) {
            throw new StocException("Documentul pentru stoc nu a fost gasit!");
        }
        Date data = tranzactie.getData();
        SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
        SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");

        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<>();

        if (!Common.isLunaDeschisa(data)) {
            throw new StocException("Luna " + lunaFormat.format(data) + " a anului " + anFormat.format(data) + " a fost inchisa!\nNu puteti sterge acest document!");

        }
        // The two ids are read crosswise on purpose: here "primitor" is the transaction's predator
        // and "predator" is its primitor. A revert moves stock back the opposite way from the
        // original transfer.
        int gestiunePrimId = tranzactie.getPredatorGestiuneId();
        int gestiunePredId = tranzactie.getPrimitorGestiuneId();

        tranzactie.getPrecizie();
        // se reconstituie stocul. In final se sterge tranzactia
        Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactie.getId());
        for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
            TranzactieDetaliu td = it.next();
            int trDetaliuStornataId = -1;

            // aflu id-ul tranzactiei stornate
            if (tranzactie.getTipDoc().equals("AV")) {
                String query = "SELECT aa_stornat_id FROM avize_articole WHERE aa_id = ?";
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{td.getAaId()});
                if (rs.next()) {
                    int faStornataId = rs.getInt("aa_stornat_id");
                    String queryTd = "SELECT tranzactie_detaliu_id FROM tranzactii_detalii WHERE aa_id = ?";
                    ResultSet rsTd = DBAccess.queryRowsWithParams(queryTd, new Object[]{faStornataId});
                    if (rsTd.next()) {
                        trDetaliuStornataId = rsTd.getInt("tranzactie_detaliu_id");
                    }
                    if (trDetaliuStornataId < 1) {
                        throw new StocException("Produsul " + td.getArticolDenumire() + " nu a fost gasit in aviz!");
                    }
                    rsTd.close();
                }
            } else {
                String query = "SELECT fa_stornata_id FROM facturi_articole WHERE fa_id = ?";
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{td.getFaId()});
                if (rs.next()) {
                    int faStornataId = rs.getInt("fa_stornata_id");
                    String queryTd = "SELECT tranzactie_detaliu_id FROM tranzactii_detalii WHERE fa_id = ?";
                    ResultSet rsTd = DBAccess.queryRowsWithParams(queryTd, new Object[]{faStornataId});
                    if(rsTd.next()) {
                        trDetaliuStornataId = rsTd.getInt("tranzactie_detaliu_id");
                    } else {
                        // The invoice line may have no detail of its own when its stock moved
                        // through an invoiced notice. In that case the detail is found through the
                        // notice lines of the same article. Only positive quantities are
                        // considered, and the newest rowid comes first.
                        trDetaliuStornataId = (Integer) DBAccess.queryWithHandler(
                                "select td.tranzactie_detaliu_id " +
                                        "from facturi_articole fa " +
                                        "left join facturi f on fa.factura_id=f.factura_id " +
                                        " left join avize_facturate af on af.factura_id=f.factura_id" +
                                        " left join avize_articole aa on af.aviz_id = aa.aviz_id" +
                                        " left join tranzactii_detalii td on td.aa_id=aa.aa_id " +
                                        " where fa.fa_id=? and aa.articol_id=fa.articol_id and " +
                                        "td.cantitate>0 order by td.rowid desc",
                                new Object[]{faStornataId}, new OneIntegerResultSetHandler());
                        rsTd.close();
                        if(trDetaliuStornataId < 1) {
                            throw new StocException("Produsul " + td.getArticolDenumire() + " nu a fost gasit in factura!");
                        }
                    }
                    rsTd.close();
                }
                else if (!tranzactie.getTipOperatie().equals("Z") && !tranzactie.getTipOperatie().equals("R")) {
                    rs.close();
                    throw new StocException("Produsul " + td.getArticolDenumire() + " nu a fost gasit in factura!");
                }
                rs.close();
            }

            Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
            for (Iterator<TranzactieDetaliuReala> itr = tdrs.iterator(); itr.hasNext(); ) {
                // For operation D only the first real detail is deleted. No stock check and no
                // storno bookkeeping are done, and the remaining real details are left as they
                // are.
                if(tranzactie.getTipOperatie().equals("D")) {
                    if(itr.hasNext()) {
                        TranzactieDetaliuReala.deleteById(itr.next().getId());
                    }
                    break;
                }

                TranzactieDetaliuReala tdr = itr.next();

                BigDecimal cantitate = tdr.getCantitate();
                cantitate = cantitate.setScale(4, RoundingMode.HALF_UP);
                BigDecimal pretIntrare = tdr.getPretIntrare();
                java.util.Date dataIntrarii = tdr.getDataIntrarii();

                // se verifica daca se poate restaura cantitatea in gestiunea primitorului
                StocArticol stocArticolPrimitor = StocArticol.findStoc(gestiunePrimId, td.getArticolId(), dataIntrarii, pretIntrare);
                // A missing stock row on the receiving side counts as zero, so quantity can be
                // restored into an empty position. The check below only fails if the stored
                // quantity is itself negative.
                BigDecimal cantitateStoc = stocArticolPrimitor != null?stocArticolPrimitor.getCantitate():BigDecimal.ZERO;
                cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                // se face suma
                BigDecimal cantTmp = cantitateStoc.add(cantitate);
                cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                if (cantTmp.compareTo(BigDecimal.ZERO) < 0) {
                    throw new StocException("Cantitatea produsului " + td.getArticolDenumire() +
                            " nu poate fi restaurata!");
                }
                // se verifica daca se poate scadea cantitatea din gestiunea predatorului
                StocArticol stocArticolPredator = StocArticol.findStoc(gestiunePredId, td.getArticolId(),
                        dataIntrarii, pretIntrare);
                if(stocArticolPredator != null) {
                    // se obtine cantitatea anterioara
                    cantitateStoc = stocArticolPredator.getCantitate();
                    cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                    // se face diferenta
                    cantTmp = cantitateStoc.subtract(cantitate);
                    cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                    if (cantTmp.compareTo(BigDecimal.ZERO) < 0)
                        throw new StocException("Predatorul nu poate avea cantitate negativa pentru produsul "
                                + td.getArticolDenumire() + "!");
                }
                // se sterge detaliul real
                TranzactieDetaliuReala.deleteById(tdr.getId());

                // Fallback lookup by the stornated transaction and article. For R the entry price
                // must also match, so the right lot is picked when the article entered at several
                // prices.
                if (trDetaliuStornataId < 1) {
                    if (tranzactie.getTipOperatie().equals("R")) {
                        trDetaliuStornataId = (Integer) DBAccess.queryWithHandler(
                                "select td.rowid from tranzactii_detalii td " +
                                        "left join tranzactii_detalii_reale tdr on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                                        " where td.tranzactie_id=? and td.articol_id=? and tdr.pret_intrare=? ",
                                new Object[]{tranzactie.getTranzactieStornataId(), td.getArticolId(), pretIntrare},
                                new OneIntegerResultSetHandler());
                    } else {
                        trDetaliuStornataId = (Integer) DBAccess.queryWithHandler(
                                "select td.rowid from tranzactii_detalii td " +
                                        "left join tranzactii_detalii_reale tdr on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                                        " where td.tranzactie_id=? and td.articol_id=?",
                                new Object[]{tranzactie.getTranzactieStornataId(), td.getArticolId()},
                                new OneIntegerResultSetHandler());
                    }

                }
                // The stornated real detail must match on detail, entry price and entry date.
                // Otherwise the quantity below would be taken from another lot.
                TranzactieDetaliuReala trStornata = TranzactieDetaliuReala.findByDetaliuPretIntrareData(trDetaliuStornataId, pretIntrare, dataIntrarii);
                if(trStornata == null) {
                    throw new StocException("Tranzactia stornata nu a fost gasita!");
                }

                int tstornatId = (Integer) DBAccess.queryWithHandler(
                        "select t.tranzactie_id from tranzactii_detalii_reale tdr " +
                                "left join tranzactii_detalii td on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id" +
                                " where tdr.rowid=?",
                        new Object[]{trStornata.getId()},
                        new OneIntegerResultSetHandler());
                // Remaining quantity counts only transactions with status 'v'. Example: 10 entered
                // and 3 already stornated leaves 7, so undoing a storno of 8 is refused.
                BigDecimal cantMaxStornabil = getCantitateRamasa(tstornatId, td.getArticolId());
                if (cantMaxStornabil.subtract(cantitate).compareTo(BigDecimal.ZERO) < 0) {
                    throw new StocException("Cantitatea stornata nu este suficienta!");
                }
                // Lowers the quantity marked as stornated on the original lot. Example: 5.0000
                // stornated minus 2.0000 undone leaves 3.0000.
                BigDecimal cantStornata = trStornata.getCantitateStornata();
                cantStornata = cantStornata.subtract(cantitate);
                cantStornata = cantStornata.setScale(4, RoundingMode.HALF_UP);
                TranzactieDetaliuReala.updateCantitateStornata(cantStornata, trStornata.getId());
            }
            TranzactieDetaliu.deleteById(td.getId());
            if (checkArticole.get(tranzactie) == null) {
                ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                al.add(td);
                checkArticole.put(tranzactie, al);
            } else {
                checkArticole.get(tranzactie).add(td);
            }

        }
        deleteById(tranzactie.getId());
        checkNegativeStock(checkArticole);
    }

    /**
     * Deletes a price change and restores each article's previous sale price in the receiving
     * management. This is refused if the month is closed, the transaction is a storno, or any
     * article was sold after the change.
     */
    public static void deletePriceChange(Tranzactie tranzactie) throws SQLException, StocException {
        Date data = tranzactie.getData();
        SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
        SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");

        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<>();

        if (!Common.isLunaDeschisa(data))
            throw new StocException("Luna " + lunaFormat.format(data) + " a anului " + anFormat.format(data) + " a fost inchisa!\nNu puteti sterge acest document!");

        // Lists the articles sold after this price change. A single sale blocks the deletion, and
        // the names are joined with ", " in the message.
        ArrayList<String> list = getArticoleVanduteDupaModificarePret(tranzactie.getId());
        if(list.size() > 0) {
            StringBuilder text = new StringBuilder();
            text.append(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                text.append(", " + list.get(i));
            }
            throw new StocException("Urmatoarele produse au fost vandute dupa schimbarea de pret: " + text.toString() + ".\n" +
                    "Schimbarea de pret nu poate fi stearsa!");
        }

        tranzactie.getPredatorGestiuneId();
        tranzactie.getPrimitorGestiuneId();

        if (tranzactie.getTranzactieStornataId() > 0)
            throw new StocException("Operatie interzisa");
        Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactie.getId());
        for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
            TranzactieDetaliu td = it.next();

            Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
            for (Iterator<TranzactieDetaliuReala> itr = tdrs.iterator(); itr.hasNext(); ) {
                TranzactieDetaliuReala tdr = itr.next();

                // se sterge detaliul real
                TranzactieDetaliuReala.deleteById(tdr.getId());
            }
            TranzactieDetaliu.deleteById(td.getId());
            // aflu pretul anterior
            ResultSet rs = DBAccess.queryRowsWithParams(
                    "SELECT pret_vechi FROM modificari_pret WHERE tranzactie_id=? AND articol_id=?",
                    new Object[] {tranzactie.getId(), td.getArticolId()});
            if(rs.next()) {
                BigDecimal pretVechi = rs.getBigDecimal("pret_vechi");
                TranzactieDetaliu.updatePretVanzare(td.getArticolId(), pretVechi, tranzactie.getPrimitorGestiuneId());
            }
            else {
                throw new StocException("Nu s-a gasit pretul anterior pentru articolul " + td.getArticolDenumire() + ".\n" +
                        "Stergerea nu poate fi efectuata.");
            }
            rs.close();

            if (checkArticole.get(tranzactie) == null) {
                ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                al.add(td);
                checkArticole.put(tranzactie, al);
            } else {
                checkArticole.get(tranzactie).add(td);
            }

        }
        deleteById(tranzactie.getId());
        checkNegativeStock(checkArticole);
    }

    /**
     * Returns the total quantity entered by the transaction minus the total of all transactions
     * that stornate it, over all articles and every status. Each union branch contributes one row,
     * one holding the entries and the other the stornos.
     */
    public static BigDecimal getMaxCantitateStornabila(int tid) {
        // total() gives 0 rather than NULL when no rows match. The difference is therefore always
        // a number, e.g. 0 - 0 = 0 for an unknown id.
        String query = "select total(total_intrat) - total(total_stornat) from " +
                "(select total(tdr.cantitate) total_intrat,0 total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id " +
                "where  t.tranzactie_id=?  union  " +
                "select 0 total_intrat,total(tdr.cantitate) total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id" +
                " where  t.tranzactie_stornata_id=?  )";
        return (BigDecimal) DBAccess.queryWithHandler(query, new Object[]{tid, tid}, new ResultSetHandler() {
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
	 * Same as getMaxCantitateStornabila but for one article. It counts only transactions with
	 * status 'v' on both the entry side and the storno side.
	 */
	public static BigDecimal getCantitateRamasa(int tid, int aid) {
        String query = "select total(total_intrat) - total(total_stornat) from " +
                "(select total(tdr.cantitate) total_intrat,0 total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id " +
                "where  t.tranzactie_id=? and td.articol_id=?  AND t.status = 'v' union  " +
                "select 0 total_intrat,total(tdr.cantitate) total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id" +
                " where  t.tranzactie_stornata_id=? and td.articol_id=?  AND t.status = 'v' " +
                " )";
        return (BigDecimal) DBAccess.queryWithHandler(query, new Object[]{tid, aid, tid, aid},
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
     * Same as getCantitateRamasa but for a single entry price, and without the status filter. The
     * price is compared for equality, so it must be stored in the same form as tdr.pret_intrare.
     */
    public static BigDecimal getCantitateRamasaPretIntrare(int tid, int aid, BigDecimal pretIntrare) {
        String query = "select total(total_intrat) - total(total_stornat) from " +
                "(select total(tdr.cantitate) total_intrat,0 total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id " +
                "where  t.tranzactie_id=? and td.articol_id=? and tdr.pret_intrare=?  union  " +
                "select 0 total_intrat,total(tdr.cantitate) total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id" +
                " where  t.tranzactie_stornata_id=? and td.articol_id=? and tdr.pret_intrare=?  )";
        return (BigDecimal) DBAccess.queryWithHandler(query,
                new Object[]{tid, aid, pretIntrare, tid, aid, pretIntrare},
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

}
