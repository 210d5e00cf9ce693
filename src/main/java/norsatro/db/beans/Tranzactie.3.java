package norsatro.db.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;

/**
 * Stock transaction bean; the static methods post storno (reversal) transactions against the stock
 * of each gestiune and undo them by document.
 */
public class Tranzactie implements Serializable {
    public static final char TIP_FACTURA = 'f';
    public static final char TIP_AVIZ = 'a';

    String tipOperatie;
    String status;

    /**
     * Splits the articles of one reversal document into one Tranzactie per gestiune, copied from
     * modelTranz, then writes details and real-detail rows and marks the source quantities as
     * reversed. Operation "S" and "R" group by the predator gestiune and "Z" by the primitor
     * gestiune; articles with no gestiune of that kind, and any other operation type, are skipped.
     * Any StocException stops the run midway, so rows already written stay unless the caller rolls
     * back.
     */
    public static void saveWithStock(final List<Articol> articole, final Tranzactie modelTranz) throws SQLException, StocException {
        final HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
        final HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();
        final HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();
        String denGestPred = "";
        String denGestPrim = "";
        Tranzactie t;
        // Quantities and sale prices are rounded to this scale; remaining quantities and stock
        // checks always use scale 4.
        int precizie = modelTranz.getPrecizie();
        // Carries over between articles: when modelTranz has no reversed transaction id and no
        // lookup branch matches, the previous article's tid is reused.
        int tid = -1;
        int gestiunePredId;
        int gestiunePrimId;

        for (Articol articol : articole) {
            t = null;
            gestiunePredId = -1;
            // Zero, not -1, means "no primitor", so the gestiunePrimId>0 checks below stay false
            // for "S" and "R".
            gestiunePrimId = 0;

            if (modelTranz.getTipOperatie().equals("S")) {
                if (articol.getGestiunePredatoare() == null || articol.getGestiunePredatoare().isEmpty()) {
                    continue;
                }

                denGestPred = articol.getGestiunePredatoare();
                t = gestiuniTranzactii.get(denGestPred);
                // Throws NullPointerException if no gestiune has this name.
                Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGestPred);
                gestiunePredId = gestiunePredatoare.getId();
                tid = modelTranz.getTranzactieStornataId();
                // With no reversed transaction id on the document, the original transaction is
                // looked up per article; the id of the first matching row is used.
                if (tid <= 0) { // cautam tranzactia originala pentru articol
                    if (modelTranz.getTipDoc().equals("AV")) {
                        // For an "AV" document getFaStornataId holds an aviz article id, so the
                        // aviz tables are searched with it.
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "SELECT t.tranzactie_id "
                                + "FROM avize_articole aa "
                                + "LEFT JOIN tranzactii_detalii AS td ON (td.aa_id = aa.aa_id) "
                                + "LEFT JOIN tranzactii AS t ON (t.tranzactie_id = td.tranzactie_id) "
                                + "WHERE aa.aa_id = ?",
                                new Object[]{articol.getFaStornataId()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {
                                if (rs.next()) {
                                    return rs.getInt(1);
                                }
                                return 0;
                            }
                        });
                    } else if (articol.getFaStornataId() > 0 && articol.getAvizArticolId() < 1) {
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "SELECT t.tranzactie_id "
                                + "FROM facturi_articole fa "
                                + "LEFT JOIN tranzactii_detalii AS td ON (td.fa_id = fa.fa_id) "
                                + "LEFT JOIN tranzactii AS t ON (t.tranzactie_id = td.tranzactie_id) "
                                + "WHERE fa.fa_id = ?",
                                new Object[]{articol.getFaStornataId()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {
                                if (rs.next()) {
                                    return rs.getInt(1);
                                }
                                return 0;
                            }
                        });
                    } else if (articol.getAvizArticolId() > 0) {
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "select t.tranzactie_id "
                                + "from avize_articole aa "
                                + "left join tranzactii_detalii td on td.aa_id=aa.aa_id "
                                + "left join tranzactii t on td.tranzactie_id=t.tranzactie_id "
                                + "where t.predator_gestiune_id>0 and aa.aa_id=?",
                                new Object[]{articol.getAvizArticolId()}, new OneIntegerResultSetHandler());
                    }
                }
            } else if (modelTranz.getTipOperatie().equals("Z")) {
                if (articol.getGestiunePrimitoare() == null || articol.getGestiunePrimitoare().isEmpty()) {
                    continue;
                }

                denGestPrim = articol.getGestiunePrimitoare();
                t = gestiuniTranzactii.get(denGestPrim);
                Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGestPrim);
                gestiunePrimId = gestiunePrimitoare.getId();
                tid = modelTranz.getTranzactieStornataId();
                if (tid <= 0) { // cautam tranzactia originala pentru articol
                    // Matches the invoice to its transaction by the concatenated series id and
                    // number, not through tranzactii_detalii.
                    if (articol.getFaStornataId() > 0 && articol.getAvizArticolId() < 1) {
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "select t.tranzactie_id "
                                + "from facturi_articole fa "
                                + "left join facturi f on fa.factura_id=f.factura_id "
                                + "left join tranzactii t on f.serie_id||f.numar=t.serie_id||t.nr_doc "
                                + "where fa.fa_id=?",
                                new Object[]{articol.getFaStornataId()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {
                                if (rs.next()) {
                                    return rs.getInt(1);
                                }
                                return 0;
                            }
                        });
                    } else if (articol.getAvizArticolId() > 0) {
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "select t.tranzactie_id "
                                + "from avize_articole aa "
                                + "left join tranzactii_detalii td on td.aa_id=aa.aa_id "
                                + "left join tranzactii t on td.tranzactie_id=t.tranzactie_id "
                                + "where t.predator_gestiune_id>0 and aa.aa_id=?",
                                new Object[]{articol.getAvizArticolId()}, new OneIntegerResultSetHandler());
                    }
                }
            } else if (modelTranz.getTipOperatie().equals("R") ) {
                if (articol.getGestiunePredatoare() == null || articol.getGestiunePredatoare().isEmpty()) {
                    continue;
                }

                denGestPred = articol.getGestiunePredatoare();
                t = gestiuniTranzactii.get(denGestPred);
                Gestiune gestiunePred = Gestiune.findByDenumire(denGestPred);
                gestiunePredId = gestiunePred.getId();
                // "R" never looks up an original transaction; a document without a reversed id
                // fails later with "Factura nedescarcata".
                tid = modelTranz.getTranzactieStornataId();
            } else {
                continue;
            }

            // The first article of a gestiune creates its transaction; later articles with the
            // same gestiune name join it. The tid stored is the one of the first article only.
            if (t == null) {
                t = new Tranzactie(
                    0,
                    modelTranz.getSerieId(),
                    modelTranz.getNrDoc(),
                    modelTranz.getTipDoc(),
                    modelTranz.getTipOperatie(),
                    modelTranz.getData(),
                    modelTranz.getClientId(),
                    modelTranz.getFurnizorId(),
                    gestiunePredId,
                    gestiunePrimId,
                    modelTranz.getSerieFactura(),
                    modelTranz.getNumarFactura(),
                    modelTranz.getPrecizie(),
                    modelTranz.getAngajatId(),
                    tid,
                    modelTranz.getDelegat(),
                    modelTranz.getAuto(),
                    modelTranz.getComisie_receptie(),
                    modelTranz.getMentiuni(),
                    modelTranz.getGestionar(),
                    modelTranz.getSerie(),
                    modelTranz.getTipNrFact(),
                    modelTranz.getStatus()
                );
                if (modelTranz.getTipOperatie().equals("S") 
                        || modelTranz.getTipOperatie().equals("R")) {
                    gestiuniTranzactii.put(denGestPred, t);
                } else { // tip operatie "Z"
                    gestiuniTranzactii.put(denGestPrim, t);
                }
                // Tranzactie is a HashMap key here, so its hashCode must not change when the
                // gestiune ids are swapped below.
                tranzactiiArticole.put(t, new ArrayList<Articol>(Arrays.asList(articol)));
            } else {
                tranzactiiArticole.get(t).add(articol);
            }
        }
        // salveaza tranzactiile pentru fiecare gestiune:
        if (findBySerieIdNrDoc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc()).size() > 0) {
            throw new StocException("Documentul exista!\nIncercati o noua salvare!");
        }
        int tranzactieId, tranzactieDetaliuId = 0, articolId;
        BigDecimal pretIntrare;
        java.util.Date dataIntrarii;
        // HashMap key order is unspecified, so the gestiuni are saved in no fixed order.
        for (Tranzactie tranzactie : tranzactiiArticole.keySet()) {
            // gestiunile se inverseaza fata de tranzactia stornata
            gestiunePrimId = tranzactie.getPrimitorGestiuneId();
            gestiunePredId = tranzactie.getPredatorGestiuneId();
            tranzactie.setPredatorGestiuneId(gestiunePrimId);
            tranzactie.setPrimitorGestiuneId(gestiunePredId);
            tid = tranzactie.getTranzactieStornataId();
            // A zero id means the original document was never posted to stock. A -1 id is not
            // caught here.
            if (tid == 0) {
                throw new StocException("Factura nedescarcata");
            }

            Tranzactie.saveTranzactie(tranzactie);
            tranzactie.setId(Common.getLastInsertId());
            tranzactieId = tranzactie.getId();
            // With several gestiuni, modelTranz ends up with the id of the last saved transaction.
            modelTranz.setId(tranzactieId);
            if (tranzactieId <= 0) {
                throw new StocException("Eroare la introducerea documentului!");
            }
            tranzactie.setId(tranzactieId);
            java.sql.Date ldata = tranzactie.getData();
            SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
            SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");
            // The closed-month check runs after the transaction row is inserted, so a rejected
            // date leaves that row unless the caller rolls back.
            if(!Common.isStockDateAllowed(ldata)) {
                throw new StocException("Luna "+lunaFormat.format(ldata) + " a anului " + anFormat.format(ldata) + " a fost inchisa!\nSchimbati data documentului!");
            }

            for (Articol articol : tranzactiiArticole.get(tranzactie)) {
                // Discount and service lines do not move stock; this also makes the service case
                // in the next check unreachable.
                if (articol.isDiscount()) {
                    continue;
                } else if (articol.isServiciu()) {
                   continue;
                }

                if (articol.getArticol_id() == 0 && !articol.isServiciu()) {
                    throw new StocException("Articolul " + articol.getDenumire() + " nu va fi introdus corect!");
                }

                BigDecimal cantitate = articol.getCantitate();
                // Stock quantities for an NIR reversal are entered as positive, so they are
                // negated to the same sign as other reversals.
                if (tranzactie.getTipDoc().equals("NIR")) {
                    cantitate = cantitate.negate();
                }

                cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);

                // verific aici daca articolul a fost deja stornat
                BigDecimal cantMaxStornabila = getCantitateRamasa(tid, articol.getArticol_id());
                cantMaxStornabila = cantMaxStornabila.setScale(4, RoundingMode.HALF_UP);
                // The reversed quantity is negative, so its absolute value is compared with what
                // is left to reverse. Example: -3 against 2 remaining fails.
                if (cantitate.negate().compareTo(cantMaxStornabila) > 0) {
                    throw new StocException("Pentru produsul " + articol.getDenumire() + " nu puteti storna o cantitate mai mare decat " + cantMaxStornabila.toPlainString() + "!");
                }

                BigDecimal pretUnitar;
                if (articol.getCuTva() == 'y') {
                    BigDecimal procent = Common.getProcentCota(articol.getTva_id());
                    int scale = articol.getPret().scale();
                    // pretUnitar = pret * 100 / (100 + procent)
                    pretUnitar = articol.getPret().multiply(BigDecimal.valueOf(100).divide(procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
                    pretUnitar = pretUnitar.setScale(scale, RoundingMode.HALF_UP);
                } else {
                    pretUnitar = articol.getPret();
                }

                BigDecimal pretVanzare = pretUnitar;
                pretVanzare = pretVanzare.setScale(precizie, RoundingMode.HALF_UP);
                // After NIR negation a storno "S" must have a negative quantity; zero is rejected
                // too.
                if (tranzactie.getTipOperatie().equals("S") && cantitate.compareTo(BigDecimal.ZERO) >= 0) {
                    throw new StocException("Cantitatea trebuie sa fie negativa pentru produsul " + articol.getDenumire() + "!");
                }

                articolId = articol.getId();

                TranzactieDetaliu td = new TranzactieDetaliu(
                    -1,
                    tranzactieId,
                    articolId,
                    cantitate,
                    articol.isServiciu() ? articol.getPret() : BigDecimal.ZERO,
                    articol.getTva_id(),
                    articol.getAvizArticolId(),
                    articol.getFaId(),
                    0,
                    articol.getDenumire(),
                    articol.getUM(),
                    articol.getCod(),
                    articol.isServiciu(),
                    articol.getModificarePret()!=null ? articol.getModificarePret().getPretNou() : articol.getPretCuAdaos(),
                    articol.getDiscountAplicatPeNir()
                );

                TranzactieDetaliu.insertOrReplace(td);
                tranzactieDetaliuId = Common.getLastInsertId();
                if (tranzactieDetaliuId == 0) {
                    throw new StocException("Eroare la introducerea articolului " + articol.getDenumire() + "!");
                }
                td.setId(tranzactieDetaliuId);
                // add the current TranzactieDetaliu to the list tranzactii-articole
                if (checkArticole.get(tranzactie) == null) {
                    ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                    al.add(td);
                    checkArticole.put(tranzactie, al);
                } else {
                    checkArticole.get(tranzactie).add(td);
                }

                // Absolute amount still to spread over the source real-detail rows.
                BigDecimal cantitateRamasa = cantitate.compareTo(BigDecimal.ZERO) < 0 ? cantitate.negate() : cantitate;
                Vector<TranzactieDetaliuReala> tdrs = null;
                // Source rows come from the reversed invoice or aviz article for "S", and from the
                // transaction and article otherwise. "R" replaces them below with rows that match
                // the purchase price too.
                if (tranzactie.getTipOperatie().equals("S")) {
                    if (modelTranz.getTipDoc().equals("AV")) {
                        tdrs = TranzactieDetaliuReala.getTranzactiiByAaId(articol.getFaStornataId());
                    } else {
                        tdrs = TranzactieDetaliuReala.getTranzactiiByFaId(articol.getFaStornataId());
                    }
                } else {
                    tdrs = TranzactieDetaliuReala.getByTranzactieAndArticol(tid, articol.getArticol_id());
                }
                if (modelTranz.getTipDoc().equals("FCT") && tdrs.size() == 0 && tranzactie.getTipOperatie().equals("S") && articol.getAvizArticolId()>0) {
                    // fara tranzactii pe factura, se cauta dupa articolul de aviz
                    tdrs = TranzactieDetaliuReala.getTranzactiiByAaId(articol.getAvizArticolId());
                }
                if (tranzactie.getTipOperatie().equals("R")) {
                    // cauta in tranzactia stornata dupa articol si pret
                    tdrs = TranzactieDetaliuReala.getByTranzactieArticolPretIntrare(tid, articol.getArticol_id(), articol.getPret());
                }

                Iterator<TranzactieDetaliuReala> itr = tdrs.iterator();

                // Consumes the source rows in the order returned, taking from each what is left
                // unreversed (quantity minus quantity already reversed).
                while (itr.hasNext() && cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                    TranzactieDetaliuReala tdr = itr.next();
                    BigDecimal cantitateTr = tdr.getCantitate();
                    cantitateTr = cantitateTr.subtract(tdr.getCantitateStornata());

                    BigDecimal cantitateTrDeStornat = cantitateTr;
                    if (cantitateRamasa.compareTo(cantitateTr) <= 0) {
                        cantitateTrDeStornat = cantitateRamasa;
                    }
                    cantitateTrDeStornat = cantitateTrDeStornat.setScale(4, RoundingMode.HALF_UP);

                    pretIntrare = tdr.getPretIntrare();
                    dataIntrarii = tdr.getDataIntrarii();
                    
                    // stocul gestiunii primitoare cu dataIntrarii si pretIntrare
                    StocArticol stocArticolPrimitor = StocArticol.findStoc(gestiunePrimId, td.getArticolId(), dataIntrarii, pretIntrare);
                    /*
                    Verificare pentru gestiunea primitoare (gestiunePrimId>0) cand articolul are pret cu adaos:
                    o gestiune de tip 2 nu accepta pret de magazin, iar pretul cu adaos
                    trebuie sa fie acelasi cu cel existent pe stoc
                    */
                    if( gestiunePrimId>0 && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)>0 ) {
                        // A gestiune of type 2 cannot take a shop price.
                        if(Gestiune.get(gestiunePrimId).getTip()==2) {
                            throw new StocException("Un articol de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                        }

                        // Only the first stock row's price is compared. The parameter order
                        // follows the query: article in the inner stock query, then gestiune.
                        BigDecimal pretExistent = (BigDecimal) DBAccess.queryWithHandler(""+
                        "SELECT pret_cu_adaos "+
                        "FROM ("+
                            StocArticol.buildStocQuery(" AND articol_id = ? ")+
                        ")"+
                        "WHERE gestiune_id=? ",
                        new Object[]{articolId,gestiunePrimId}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {
                                if (rs.next()) {
                                     return rs.getBigDecimal(1);
                                }
                                return null;
                            }
                       });
                       
                       if(pretExistent != null && articol.getPretCuAdaos().compareTo(pretExistent) != 0){
                            throw new StocException("Pe stoc exista deja un articol " + articol.getDenumire() +
                                    " cu alt pret de vanzare." +
                                    "\nDocumentul trebuie refacut!");
                       }
                    }

                    BigDecimal cantitateStoc = null;
                    BigDecimal cantTmp = null;

                    // The gestiune losing stock must not go below zero; a missing stock row skips
                    // the check.
                    if (stocArticolPrimitor != null) {
                        cantitateStoc = stocArticolPrimitor.getCantitate();
                        cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                        cantTmp = cantitateStoc.subtract(cantitateTrDeStornat);
                        cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                        if (cantTmp.compareTo(BigDecimal.ZERO) < 0) {
                            throw new StocException("Cantitatea produsului " + articol.getDenumire()
                                    + ((articol.getCod() != null && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "")
                                    + " nu este suficienta pentru aceasta operatie!");
                        }
                    }

                    // stocul gestiunii predatoare cu dataIntrarii si pretIntrare
                    StocArticol stocArticolPredator = StocArticol.findStoc(gestiunePredId, td.getArticolId(), dataIntrarii, pretIntrare);
                    if (stocArticolPredator != null) {
                        cantitateStoc = stocArticolPredator.getCantitate();
                        cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                        // Adds the quantity to the gestiune regaining it; this only fails if the
                        // existing stock is below minus that quantity.
                        cantTmp = cantitateStoc.add(cantitateTrDeStornat);
                        cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                        if (cantTmp.compareTo(BigDecimal.ZERO) < 0) {
                            throw new StocException("Primitorul nu poate avea cantitate negativa pentru produsul " + 
                                    articol.getDenumire() + (articol.getCod() != null && !"".equals(articol.getCod()) ? " (" + articol.getCod() + ")" : "")+"!");
                        }
                    }

                    // Derives markup percent when it is not stored. Example: price 10, with markup
                    // 12.5, gives (12.5 - 10) / 10 * 100 = 25, rounded to precizie significant
                    // digits.
                    BigDecimal adaos = tdr.getAdaosProcent() == null ?
                            tdr.getPretCuAdaos().subtract(tdr.getPretIntrare()).
                            divide(tdr.getPretIntrare(), MathContext.DECIMAL32).
                            multiply(BigDecimal.valueOf(100), new MathContext(precizie, RoundingMode.HALF_UP)) :
                            tdr.getAdaosProcent();

                    BigDecimal pretCuAdaos = tdr.getPretCuAdaos();

                    /*
                    se pune pretul cu adaos al articolului pentru gestiune de tip 1 daca documentul este NIR
                    */
                    Gestiune gest = Gestiune.get(gestiunePrimId);
                    if(gest != null && gest.getTip()==1 && tranzactie.getTipDoc().equals("NIR")){
                       pretCuAdaos = articol.getPretCuAdaos();
                    }
                    
                    /*
                     Jurnal aviz
                     */
                    if(tranzactie.getTipOperatie().equals("Z") && "AV".equals(tranzactie.getTipDoc())) {
                        pretVanzare = pretIntrare;
                        // se calculeaza un pret unitar cu TVA
                        BigDecimal tvaUnitar = articol.getValoareTva().divide(articol.getCantitate(), MathContext.DECIMAL32);
                        tvaUnitar.setScale(precizie);
                        pretCuAdaos = pretIntrare.add(tvaUnitar);
                        adaos = BigDecimal.ZERO;
                    }

                    // Prorates the line discount to this chunk. Example: 2 of 4 units at discount
                    // 10 gives 5, stored as -5.
                    BigDecimal valoareDiscount = cantitateTrDeStornat.multiply(articol.getValoareDiscount())
                            .divide(articol.getCantitate(), MathContext.DECIMAL64);

                    TranzactieDetaliuReala newTdr = new TranzactieDetaliuReala(
                            -1,
                            tranzactieDetaliuId,
                            cantitateTrDeStornat,
                            pretIntrare,
                            pretVanzare, dataIntrarii,
                            BigDecimal.ZERO,
                            articol.getCantitateConfDoc(),
                            adaos,
                            pretCuAdaos,
                            valoareDiscount.negate()
                            );
                    TranzactieDetaliuReala.insert(newTdr);

                    cantitateRamasa = cantitateRamasa.subtract(cantitateTrDeStornat);
                    cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);
                    // Stores the new total reversed on the source row: what was reversed before
                    // plus this chunk.
                    cantitateTrDeStornat = cantitateTrDeStornat.add(tdr.getCantitateStornata());
                    cantitateTrDeStornat = cantitateTrDeStornat.setScale(4, RoundingMode.HALF_UP);
                    TranzactieDetaliuReala.updateCantitateStornata(cantitateTrDeStornat, tdr.getId());
                }

                // Any quantity left over means the source rows could not cover the reversal, most
                // often because they were already reversed.
                if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0) {
                    throw new StocException("Stocul nu poate fi incarcat cu cantitatea introdusa a produsului " + articol.getDenumire()
                            + (articol.getCod() != null && !"".equals(articol.getCod()) ? " (" + articol.getCod() + ")" : "") + "! \n"
                            + " Produsul a fost probabil stornat deja!");
                }
            }
        } // tranzactii for
        // Runs only after every transaction has been written, over the detail rows collected per
        // transaction.
        checkNegativeStock(checkArticole);
    }

    /**
     * Deletes every stock transaction saved under the document's series, number and type. If none
     * is found, nothing happens.
     */
    public static void reverseStock(Tranzactie modelTranz) throws SQLException, StocException {

        for (Tranzactie t : findBySerieIdNrDoc(modelTranz.getSerieId(),
                                               modelTranz.getNrDoc(),
                                               modelTranz.getTipDoc())) {
            if (t == null) {
                throw new StocException("Documentul pentru stoc nu a fost gasit!");
            }

            deleteTranzactie2(t);
        }
    }
}
