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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;

/**
 * Stock transaction bean. The static activate method rebuilds a suspended document's stock rows
 * with status "v", rewires links to the new ids, then checks the stock did not go negative.
 */
public class Tranzactie implements Serializable {
    int id;
    int serieId;
    String nrDoc;
    String tipDoc;
    String serieFactura;
    int precizie2;

    public final static char TIP_FACTURA = 'f';
    public final static char TIP_AVIZ = 'a';

    /**
     * Entry point for activating a document. The branch is chosen by tipDoc and tipOperatie read
     * from modelTranz. Every branch except PVMP and INV deletes the existing transaction rows for
     * the same series, number and type and saves them again from Articol lists. Any StocException
     * aborts activation partway through.
     */
    public final static void activate(Tranzactie modelTranz, boolean isStornoRelated) throws SQLException, StocException, Exception {
        // Collects, per transaction, the detail rows that were read. checkNegativeStock receives
        // this map at the end. Keys are Tranzactie objects, so grouping depends on Tranzactie's
        // equals and hashCode.
        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole =
                new HashMap<Tranzactie, List<TranzactieDetaliu>>();
        Date data = modelTranz.getData();
        // The id before any delete or re-insert. It is kept for the doc_activate record, because
        // modelTranz's id may change once it is saved again.
        int oldId = modelTranz.getId();

        // Activation is refused when the document date falls in a closed stock month. No rows have
        // been touched at this point.
        if ( !Common.isStockDateAllowed(data) ) {
            SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
            SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");
            throw new StocException("Luna " + lunaFormat.format(data) + " a anului " +
                                    anFormat.format(data) + " a fost inchisa!\n" +
                                    "Nu puteti activa acest document!");
        }

        String tipDoc = modelTranz.getTipDoc();
        String tipOperatie = modelTranz.getTipOperatie();

        // A cancelled fiscal receipt ("BF" with operation "S") can never be activated.
        if (tipDoc.equals("BF") && tipOperatie.equals("S")) {
            throw new StocException("Un bon fiscal anulat nu se poate activa!");
        }
        else if (tipDoc.equals("NIR") && tipOperatie.equals("I")) {
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            int oldTrId = 0;
            // Results come in ascending order, so after the loop oldTrId holds the id of the last
            // transaction processed.
            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                // A null element in the result is treated as a missing document, and the whole
                // activation stops.
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConfDoc = BigDecimal.ZERO;
                    BigDecimal pretCuAdaos = BigDecimal.ZERO;
                    BigDecimal adaosProcent = BigDecimal.ZERO;
                    int tdrId = 0;

                    // Service lines keep quantity and price on the detail row itself. Goods lines
                    // read them from the single real-detail row fetched by the detail id.
                    if ( td.serviciu ) {
                        cantitate = td.getCantitate();
                        pret = td.getPret();
                    }
                    else {
                        TranzactieDetaliuReala tdr = TranzactieDetaliuReala.getById(td.getId());
                        cantitate = tdr.getCantitate();
                        pret = tdr.getPretIesire();
                        cantitateConfDoc = tdr.getCantitateConformDoc();
                        pretCuAdaos = tdr.getPretCuAdaos();
                        adaosProcent = tdr.getAdaosProcent();
                        tdrId = tdr.getId();
                    }

                    Gestiune gestPrim = Gestiune.get(gestiunePrimId);
                    BigDecimal pretVanzare = Common.getPretArticolInGestiune(td.getArticolId() + "", gestPrim.getDenumire());

                    int stornoId = -1;
                    char insert = 'n';
                    // Common.getProcentCota returns -1 when a VAT id has no rate; that is treated
                    // as a 0% rate here.
                    BigDecimal cotaTva = Common.getProcentCota(td.getTvaId());
                    if ( cotaTva.compareTo(BigDecimal.valueOf(-1)) == 0 ) {
                        cotaTva = BigDecimal.ZERO;
                    }

                    // Default values here take VAT as a percentage on top of the net amount, with
                    // the divisor 100. Example: 10 × 5.00 = 50.00 at 19% gives VAT 9.50 and a
                    // stored value of 40.50.
                    BigDecimal valTot = cantitate.multiply(pret);
                    valTot = valTot.setScale(precizie, RoundingMode.HALF_UP);
                    BigDecimal valoareTva = valTot.multiply(cotaTva).divide(
                        BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                    BigDecimal valoare = valTot.subtract(valoareTva);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                    // Gestiune type 2 is treated as a warehouse ("depozit"). Warehouses carry no
                    // retail price, and services received into a shop carry no value.
                    boolean depozitMode = gestPrim.getTip() == 2;
                    if ( td.isIsServiciu() && !depozitMode ) {
                        valoareTva = BigDecimal.ZERO;
                        valoare = BigDecimal.ZERO;
                    }
                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "", "", 'n', td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, pret);

                    art.setGestiunePrimitoare(gestPrim.getDenumire());
                    art.setCod(td.getArticolCod());

                    if (td.isIsServiciu() && cotaTva.compareTo(BigDecimal.ZERO) > 0) {
                        art.setCota_tva(cotaTva.intValue());
                    }

                    art.setCantitateConfDoc(cantitateConfDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    // A warehouse line must not have a retail price with markup. If it does, the
                    // document has to be redone.
                    if (depozitMode && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0) {
                        throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\n" +
                                                "Va rugam refaceti documentul!");
                    }

                    if ( !td.isIsServiciu() && !depozitMode ) {
                        art.setAdaosProcent(adaosProcent);

                        // The retail price stored on the document must match the item's current
                        // price in the receiving gestiune. A different price means prices changed
                        // after the document was written, so activation stops.
                        if (pretCuAdaos != null && pretVanzare != null
                                && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0 && pretCuAdaos.compareTo(pretVanzare) != 0) {
                            throw new StocException(buildPriceMismatchMessage(art.getDenumire(), pretVanzare,
                                    pretCuAdaos));
                        }
                        art.setPretCuAdaos(pretCuAdaos);
                        // For shop goods, value and VAT are recomputed from the VAT-inclusive
                        // retail price. VAT is extracted per unit and then multiplied by the
                        // quantity. Example: a price of 11.90 at 19% gives 11.90 × 19 / 119 = 1.90
                        // per unit, so 3 units give 35.70 value and 5.70 VAT.
                        valoare = pretCuAdaos.multiply(cantitate, new MathContext(10, RoundingMode.HALF_UP));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva =
                                pretCuAdaos.multiply(cotaTva).divide(BigDecimal.valueOf(100).add(cotaTva),
                                 new MathContext(10, RoundingMode.HALF_UP));
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        // DECIMAL32 keeps only 7 significant digits, so very large VAT totals are
                        // rounded at that point before setScale.
                        valoareTva = valoareTva.multiply(cantitate, MathContext.DECIMAL32);
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        art.setValoareTva(valoareTva);
                        art.setValoare(valoare);
                        art.setCota_tva(cotaTva.intValue());
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    // The real-detail row is deleted before its parent detail row. Services have
                    // tdrId 0 and have no real-detail row to delete.
                    if ( tdrId > 0 )
                        TranzactieDetaliuReala.deleteById(tdrId);

                    TranzactieDetaliu.deleteById(td.getId());
                }

                // The transaction header is removed only after all its detail rows have been
                // deleted.
                deleteById(tranzactieId);
                oldTrId = tranzactieId;
            }

            modelTranz.setStatus("v");
            // All collected lines are saved into a single new transaction.
            saveArticole(lista, modelTranz, true);

            int newTrId;
            int count = 0;
            // Every transaction now found for the document is a newly saved one. References that
            // pointed to the old id are moved to it: NIR storno rows, aviz links, payment links
            // and transfer links.
            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                newTrId = tranzactie.getId();
                count++;

                String sql;

                sql = "UPDATE tranzactii SET " +
                      "   tranzactie_stornata_id = ? " +
                      "WHERE tranzactie_stornata_id = ? AND tip_doc='NIR' AND tip_operatie='Z'";
                DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

                sql = "UPDATE avize_nir SET " +
                      "   tranzactie_id = ? " +
                      "WHERE tranzactie_id = ? ";
                DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

                sql = "UPDATE legaturi_nir_documente_achizitii_plati SET " +
                      "   nir_id = ? " +
                      "WHERE nir_id = ? ";
                DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

                sql = "UPDATE transfer_aviz_nir SET " +
                      "   tranzactie_id = ? " +
                      "WHERE tranzactie_id = ? ";
                DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});
            }

            // If more than one transaction exists after the save, the re-linking above cannot be
            // trusted and activation is refused. The updates already made are not undone here.
            if ( count > 1 ) {
                throw new StocException("Nirul nu poate fi activat.\n" +
                                        "Va rugam refaceti documentul!");
            }
        }
        else if ((tipDoc.equals("BF") && tipOperatie.equals("O")) ||
                 (tipDoc.equals("FCT") && tipOperatie.equals("O")) ||
                 (tipDoc.equals("AV") && tipOperatie.equals("O")) ||
                 (tipDoc.equals("BC") && tipOperatie.equals("O"))) {
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            int oldTrId = 0;
            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConformDoc = BigDecimal.ZERO;
                    BigDecimal pretCuAdaos = BigDecimal.ZERO;
                    BigDecimal procentAdaos = BigDecimal.ZERO;

                    // The real-detail rows are grouped by price and markup. Exactly one group is
                    // required, meaning one sale price per line; otherwise activation stops. When
                    // there is no row at all, count is 0 and the same error is thrown.
                    String sql =
                            "SELECT " +
                            "   sum(cantitate) AS cantitate, " +
                            "   pret_iesire, " +
                            "   adaos_procent, " +
                            "   pret_cu_adaos, " +
                            "   sum(cantitate_conform_doc) AS cantitate_conform_doc " +
                            "FROM tranzactii_detalii_reale " +
                            "WHERE tranzactie_detaliu_id = ? " +
                            "GROUP BY pret_iesire, adaos_procent, pret_cu_adaos ";
                    ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[] {Integer.valueOf(td.getId())});
                    int count = 0;
                    while (rs.next()) {
                        cantitate = rs.getBigDecimal("cantitate");
                        pret = rs.getBigDecimal("pret_iesire");
                        cantitateConformDoc = rs.getBigDecimal("cantitate_conform_doc");
                        pretCuAdaos = rs.getBigDecimal("pret_cu_adaos");
                        procentAdaos = rs.getBigDecimal("adaos_procent");
                        count++;
                    }

                    // The result set is closed only on the success path.
                    if ( count != 1 ) {
                        throw new StocException("Articolul " + td.getArticolDenumire() +
                                                " are mai multe preturi de vanzare!");
                    }
                    else {
                        rs.close();
                    }

                    boolean isDiscount = false;
                    BigDecimal valoareDiscount = BigDecimal.ZERO;
                    BigDecimal valoareTvaDiscount = BigDecimal.ZERO;

                    // Discount flags and amounts come from the source document line:
                    // avize_articole for AV, facturi_articole for FCT and BF. Other types keep the
                    // non-discount defaults.
                    if ( modelTranz.getTipDoc().equals("AV") ) {
                        String qf = "SELECT isDiscount, valoare, tva FROM avize_articole WHERE aa_id=? ";
                        ResultSet rsQF = DBAccess.queryRowsWithParams(qf, new Object[] {td.getAaId()});
                        if ( rsQF.next() ) {
                            isDiscount = rsQF.getString("isDiscount").equals("d");
                            valoareDiscount = rsQF.getBigDecimal("valoare");
                            valoareTvaDiscount = rsQF.getBigDecimal("tva");
                        }
                    }
                    else
                        if ( modelTranz.getTipDoc().equals("FCT") || modelTranz.getTipDoc().equals("BF") ) {
                            String qf = "SELECT isDiscount, valoare, tva FROM facturi_articole WHERE fa_id=? ";
                            ResultSet rsQF = DBAccess.queryRowsWithParams(qf, new Object[] {td.getFaId()});
                            if ( rsQF.next() ) {
                                isDiscount = rsQF.getString("isDiscount").equals("d");
                                valoareDiscount = rsQF.getBigDecimal("valoare");
                                valoareTvaDiscount = rsQF.getBigDecimal("tva");
                            }
                        }

                    Gestiune gestPred = Gestiune.get(gestiunePredId);
                    // Here the warehouse test uses the issuing gestiune, not the receiving one.
                    boolean depozitMode = gestPred.getTip() == 2;
                    if ( !isDiscount ) {
                        if ( depozitMode ) {
                            if (pretCuAdaos.compareTo(BigDecimal.ZERO) > 0) {
                                throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\n" +
                                        "Va rugam refaceti documentul!");
                            }
                        }
                    }

                    BigDecimal pretVanzare = Common.getPretArticolInGestiune(td.getArticolId() + "", gestPred.getDenumire());

                    int stornoId = -1;
                    char insert = 'n';
                    BigDecimal cotaTva = Common.getProcentCota(td.getTvaId());
                    if ( cotaTva.compareTo(BigDecimal.valueOf(-1)) == 0 ) {
                        cotaTva = BigDecimal.ZERO;
                    }

                    // VAT is flagged as included only for non-warehouse gestiuni with a nonzero
                    // rate.
                    char cuTva = 'n';
                    if ( depozitMode ) {
                        cuTva = 'n';
                    }
                    else {
                        cuTva = 'y';
                    }

                    if ( cotaTva.compareTo(BigDecimal.ZERO) == 0 ) {
                        cuTva = 'n';
                    }

                    // On output, VAT is extracted from a VAT-inclusive total with the divisor 100
                    // + rate. Example: 2 × 59.50 = 119.00 at 19% gives VAT 19.00 and value 100.00.
                    BigDecimal valTot = cantitate.multiply(pret);
                    valTot = valTot.setScale(precizie, RoundingMode.HALF_UP);
                    BigDecimal valoareTva = valTot.multiply(cotaTva).divide(
                        BigDecimal.valueOf(100).add(cotaTva), new MathContext(20, RoundingMode.HALF_UP));
                    valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                    BigDecimal valoare = valTot.subtract(valoareTva);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                    
                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "", "", cuTva, td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, pret);

                    art.setAvizArticolId(td.getAaId());
                    art.setFaId(td.getFaId());
                    art.setGestiunePredatoare(gestPred.getDenumire());
                    art.setCod(td.getArticolCod());


                    if (td.isIsServiciu() && cotaTva.compareTo(BigDecimal.ZERO) > 0) {
                        art.setCota_tva(cotaTva.intValue());
                    }

                    art.setCantitateConfDoc(cantitateConformDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    art.setDiscount(isDiscount);
                    // Discount lines take their value and VAT straight from the document line and
                    // skip the price recomputation below.
                    if ( isDiscount ) {
                        art.setValoare(valoareDiscount);
                        art.setValoare_tva(valoareTvaDiscount);
                    }

                    if ( !td.isIsServiciu() && !depozitMode && !isDiscount ) {
                        art.setAdaosProcent(procentAdaos);

                        if (pretCuAdaos != null && pretVanzare != null
                                && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0 && pretCuAdaos.compareTo(pretVanzare) != 0) {
                            throw new StocException(buildPriceMismatchMessage(art.getDenumire(), pretVanzare,
                                    pretCuAdaos));
                        }
                        art.setPretCuAdaos(pretCuAdaos);
                        valoare = pretCuAdaos.multiply(cantitate, new MathContext(10, RoundingMode.HALF_UP));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva =
                                pretCuAdaos.multiply(cotaTva).divide(BigDecimal.valueOf(100).add(cotaTva),
                                                                     new MathContext(10, RoundingMode.HALF_UP));
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva = valoareTva.multiply(cantitate, MathContext.DECIMAL32);
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        art.setValoareTva(valoareTva);
                        art.setValoare(valoare);
                        art.setCota_tva(cotaTva.intValue());
                        art.setPret_unitar(pret);

                        // setScale is called without a rounding mode. If the stored price has more
                        // decimals than precizie, it throws ArithmeticException.
                        pretCuAdaos = pretCuAdaos.setScale(tranzactie.getPrecizie());
                        art.setPret(pretCuAdaos);
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    // All real-detail rows of the line are removed in one call, since this branch
                    // may have aggregated several of them.
                    TranzactieDetaliuReala.deleteByTranzactieDetaliuId(td.getId());
                    TranzactieDetaliu.deleteById(td.getId());
                }

                deleteById(tranzactieId);
                // Transactions with operation "D" are never used as the old id that storno
                // references point to.
                if ( !tranzactie.getTipOperatie().equals("D") ) {
                    oldTrId = tranzactieId;
                }
            }

            modelTranz.setStatus("v");
            saveArticole(lista, modelTranz, true);
            // Discount transactions are created from the same list after the main save.
            createDiscountTransactions(lista, modelTranz);

            // The type variables are compared as they were left by the last transaction seen in
            // the loop. When the loop found nothing, the values read from modelTranz are used.
            if ( tipDoc.equals("BC") && tipOperatie.equals("O") ) {
                int count = 0;
                for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                    if ( tranzactie == null ) {
                        throw new StocException("Documentul pentru stoc nu a fost gasit!");
                    }

                    count++;

                    String sql = "UPDATE tranzactii SET " +
                                  "   tranzactie_stornata_id = ? " +
                                  "WHERE tranzactie_stornata_id = ? AND tip_doc='BC' AND tip_operatie='R'";
                    DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(tranzactie.getId()), Integer.valueOf(oldTrId)});

                }

                if ( count > 1 ) {
                    throw new StocException("Bonul de conum nu poate fi activat.\n" +
                                            "Va rugam refaceti documentul!");
                }
            }
            else
                for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                    if ( tranzactie == null ) {
                        throw new StocException("Documentul pentru stoc nu a fost gasit!");
                    }

                    String sql = "UPDATE tranzactii SET " +
                                  "   tranzactie_stornata_id = ? " +
                                  "WHERE tranzactie_stornata_id = ? AND tip_operatie='S'";
                    DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(tranzactie.getId()), Integer.valueOf(oldTrId)});
                }
        }
        else if (!tipDoc.equals("NIR") &&
                 (tipOperatie.equals("S") || tipOperatie.equals("Z") ||
                        tipOperatie.equals("R"))) {
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
                // When activation is storno-related, the check that the retail price matches the
                // current price is skipped. The document price may legitimately differ there.
                boolean hasModPret = isStornoRelated;

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConformDoc = BigDecimal.ZERO;
                    BigDecimal pretCuAdaos = BigDecimal.ZERO;
                    BigDecimal procentAdaos = BigDecimal.ZERO;

                    String sql =
                            "SELECT " +
                            "   sum(cantitate) AS cantitate, " +
                            "   pret_iesire, " +
                            "   adaos_procent, " +
                            "   pret_cu_adaos, " +
                            "   sum(cantitate_conform_doc) AS cantitate_conform_doc " +
                            "FROM tranzactii_detalii_reale " +
                            "WHERE tranzactie_detaliu_id = ? " +
                            "GROUP BY pret_iesire, adaos_procent, pret_cu_adaos ";
                    ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[] {Integer.valueOf(td.getId())});
                    int count = 0;
                    while (rs.next()) {
                        cantitate = rs.getBigDecimal("cantitate").negate();
                        pret = rs.getBigDecimal("pret_iesire");
                        cantitateConformDoc = rs.getBigDecimal("cantitate_conform_doc");
                        pretCuAdaos = rs.getBigDecimal("pret_cu_adaos");
                        procentAdaos = rs.getBigDecimal("adaos_procent");
                        count++;
                    }

                    if ( count != 1 ) {
                        throw new StocException("Articolul " + td.getArticolDenumire() +
                                                " are mai multe preturi de vanzare!");
                    }
                    else {
                        rs.close();
                    }

                    boolean isDiscount = false;
                    BigDecimal valoareDiscount = BigDecimal.ZERO;
                    BigDecimal valoareTvaDiscount = BigDecimal.ZERO;
                    int faOrAaStornataId = -1;

                    if ( modelTranz.getTipDoc().equals("AV") ) {
                        String qf = "SELECT isDiscount, valoare, tva, aa_stornat_id FROM avize_articole WHERE aa_id=? ";
                        ResultSet rsQF = DBAccess.queryRowsWithParams(qf, new Object[] {td.getAaId()});
                        if ( rsQF.next() ) {
                            isDiscount = rsQF.getString("isDiscount").equals("d");
                            valoareDiscount = rsQF.getBigDecimal("valoare");
                            valoareTvaDiscount = rsQF.getBigDecimal("tva");
                            faOrAaStornataId = rsQF.getInt("aa_stornat_id");
                        }
                    }
                    else
                        if ( modelTranz.getTipDoc().equals("FCT") || modelTranz.getTipDoc().equals("BF") ) {
                            String qf = "SELECT isDiscount, valoare, tva, fa_stornata_id FROM facturi_articole WHERE fa_id=? ";
                            ResultSet rsQF = DBAccess.queryRowsWithParams(qf, new Object[] {td.getFaId()});
                            if ( rsQF.next() ) {
                                isDiscount = rsQF.getString("isDiscount").equals("d");
                                valoareDiscount = rsQF.getBigDecimal("valoare");
                                valoareTvaDiscount = rsQF.getBigDecimal("tva");
                                faOrAaStornataId = rsQF.getInt("fa_stornata_id");
                            }
                        }

                    Gestiune gestPrim = Gestiune.get(gestiunePrimId);
                    // For operation "D" the issuing gestiune is used for the warehouse test and
                    // the price lookup.
                    if (tipOperatie.equals("D")) {
                        gestPrim = Gestiune.get(gestiunePredId);
                    }

                    boolean depozitMode = gestPrim.getTip() == 2;
                    if ( !isDiscount ) {
                        if ( depozitMode ) {
                            if (pretCuAdaos.compareTo(BigDecimal.ZERO) > 0) {
                                throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\n" +
                                        "Va rugam refaceti documentul!");
                            }
                        }
                    }

                    BigDecimal pretVanzare = Common.getPretArticolInGestiune(td.getArticolId() + "", gestPrim.getDenumire());

                    int stornoId = -1;
                    char insert = 'n';
                    BigDecimal cotaTva = Common.getProcentCota(td.getTvaId());
                    if ( cotaTva.compareTo(BigDecimal.valueOf(-1)) == 0 ) {
                        cotaTva = BigDecimal.ZERO;
                    }

                    char cuTva = 'n';
                    if ( depozitMode ) {
                        cuTva = 'n';
                    }
                    else {
                        cuTva = 'y';
                    }

                    if ( cotaTva.compareTo(BigDecimal.ZERO) == 0 ) {
                        cuTva = 'n';
                    }

                    BigDecimal valTot = cantitate.multiply(pret);
                    valTot = valTot.setScale(precizie, RoundingMode.HALF_UP);
                    BigDecimal valoareTva = valTot.multiply(cotaTva).divide(
                            BigDecimal.valueOf(100).add(cotaTva), new MathContext(20, RoundingMode.HALF_UP));
                    valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                    BigDecimal valoare = valTot.subtract(valoareTva);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "", "", cuTva, td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, pret);

                    art.setAvizArticolId(td.getAaId());
                    art.setFaId(td.getFaId());
                    art.setGestiunePredatoare(gestPrim.getDenumire());
                    art.setCod(td.getArticolCod());

                    if (td.isIsServiciu() && cotaTva.compareTo(BigDecimal.ZERO) > 0) {
                        art.setCota_tva(cotaTva.intValue());
                    }

                    art.setCantitateConfDoc(cantitateConformDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    art.setDiscount(isDiscount);
                    // The id of the storno'd source line is carried on the article. It is -1 when
                    // no source line was read.
                    art.setFaStornataId(faOrAaStornataId);
                    if ( isDiscount ) {
                        art.setValoare(valoareDiscount);
                        art.setValoare_tva(valoareTvaDiscount);
                        // For discount storno lines, the retail price is negated together with the
                        // quantity.
                        art.setPretCuAdaos(pretCuAdaos.negate());
                    }

                    if ( !td.isIsServiciu() && !depozitMode && !isDiscount ) {
                        art.setAdaosProcent(procentAdaos);
                        if (!hasModPret && pretCuAdaos != null && pretVanzare != null
                                && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0 && pretCuAdaos.compareTo(pretVanzare) != 0) {
                            throw new StocException(buildPriceMismatchMessage(art.getDenumire(), pretVanzare,
                                    pretCuAdaos));
                        }
                        art.setPretCuAdaos(pretCuAdaos);
                        valoare = pretCuAdaos.multiply(cantitate, new MathContext(10, RoundingMode.HALF_UP));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva =
                                pretCuAdaos.multiply(cotaTva).divide(BigDecimal.valueOf(100).add(cotaTva),
                                                                     new MathContext(10, RoundingMode.HALF_UP));
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva = valoareTva.multiply(cantitate, MathContext.DECIMAL32);
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        art.setValoareTva(valoareTva);
                        art.setValoare(valoare);
                        art.setCota_tva(cotaTva.intValue());
                        art.setPret_unitar(pret);

                        pretCuAdaos = pretCuAdaos.setScale(tranzactie.getPrecizie());
                        art.setPret(pretCuAdaos);
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    TranzactieDetaliuReala.deleteByTranzactieDetaliuId(td.getId());
                    TranzactieDetaliu.deleteById(td.getId());
                }

                deleteById(tranzactieId);
            }

            modelTranz.setStatus("v");
            // For "S" and "Z" the link to the storno'd transaction is cleared before saving. For
            // "R" the link is kept.
            if ( tipOperatie.equals("S") || tipOperatie.equals("Z") ) {
                modelTranz.setTranzactieStornataId(0);
            }
            else
                if ( tipOperatie.equals("R") ) {
                }

            saveWithStock(lista, modelTranz);
            createDiscountTransactions(lista, modelTranz);
        }
        else if (tipDoc.equals("NIR") && tipOperatie.equals("Z")) {
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConfDoc = BigDecimal.ZERO;
                    BigDecimal pretCuAdaos = BigDecimal.ZERO;
                    BigDecimal adaosProcent = BigDecimal.ZERO;
                    int tdrId = 0;

                    if ( td.serviciu ) {
                        cantitate = td.getCantitate();
                        pret = td.getPret();
                    }
                    else {
                        TranzactieDetaliuReala tdr = TranzactieDetaliuReala.getById(td.getId());
                        // Only goods quantities are negated here. Service quantities keep the sign
                        // stored on the detail row.
                        cantitate = tdr.getCantitate().negate();
                        pret = tdr.getPretIesire();
                        cantitateConfDoc = tdr.getCantitateConformDoc();
                        pretCuAdaos = tdr.getPretCuAdaos();
                        adaosProcent = tdr.getAdaosProcent();
                        tdrId = tdr.getId();
                    }

                    Gestiune gestPred = Gestiune.get(gestiunePredId);
                    BigDecimal pretVanzare = Common.getPretArticolInGestiune(td.getArticolId() + "", gestPred.getDenumire());

                    int stornoId = -1;
                    char insert = 'n';
                    BigDecimal cotaTva = Common.getProcentCota(td.getTvaId());
                    if ( cotaTva.compareTo(BigDecimal.valueOf(-1)) == 0 ) {
                        cotaTva = BigDecimal.ZERO;
                    }

                    BigDecimal valTot = cantitate.multiply(pret);
                    valTot = valTot.setScale(precizie, RoundingMode.HALF_UP);
                    BigDecimal valoareTva = valTot.multiply(cotaTva).divide(
                        BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                    BigDecimal valoare = valTot.subtract(valoareTva);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                    boolean depozitMode = gestPred.getTip() == 2;
                    if ( td.isIsServiciu() && !depozitMode ) {
                        valoareTva = BigDecimal.ZERO;
                        valoare = BigDecimal.ZERO;
                    }
                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "", "", 'n', td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, pret);

                    art.setGestiunePrimitoare(gestPred.getDenumire());
                    art.setCod(td.getArticolCod());

                    if (td.isIsServiciu() && cotaTva.compareTo(BigDecimal.ZERO) > 0) {
                        art.setCota_tva(cotaTva.intValue());
                    }

                    art.setCantitateConfDoc(cantitateConfDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    if (depozitMode && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0) {
                        throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\n" +
                                                "Va rugam refaceti documentul!");
                    }

                    if ( !td.isIsServiciu() && !depozitMode ) {
                        art.setAdaosProcent(adaosProcent);

                        if (pretCuAdaos != null && pretVanzare != null
                                && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0 && pretCuAdaos.compareTo(pretVanzare) != 0) {
                            throw new StocException(buildPriceMismatchMessage(art.getDenumire(), pretVanzare,
                                    pretCuAdaos));
                        }
                        art.setPretCuAdaos(pretCuAdaos);
                        valoare = pretCuAdaos.multiply(cantitate, new MathContext(10, RoundingMode.HALF_UP));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva =
                                pretCuAdaos.multiply(cotaTva).divide(BigDecimal.valueOf(100).add(cotaTva),
                                                                     new MathContext(10, RoundingMode.HALF_UP));
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva = valoareTva.multiply(cantitate, MathContext.DECIMAL32);
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        art.setValoareTva(valoareTva);
                        art.setValoare(valoare);
                        art.setCota_tva(cotaTva.intValue());
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    if ( tdrId > 0 )
                        TranzactieDetaliuReala.deleteById(tdrId);

                    TranzactieDetaliu.deleteById(td.getId());
                }

                deleteById(tranzactieId);
            }

            modelTranz.setStatus("v");
            // modelTranz.getId() is read after the delete loop. It is assumed to still be the old
            // id when the links are repointed.
            int oldTrId = modelTranz.getId();
            saveWithStock(lista, modelTranz);

            // The new id is taken as the last inserted transaction, so nothing else may insert a
            // transaction between the save and this call.
            int newTrId = getLastTranzactieId();

            String sql;

            sql = "UPDATE avize_nir SET " +
                  "   tranzactie_id = ? " +
                  "WHERE tranzactie_id = ? ";
            DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

            sql = "UPDATE legaturi_nir_documente_achizitii_plati SET " +
                  "   nir_id = ? " +
                  "WHERE nir_id = ? ";
            DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

            sql = "UPDATE transfer_aviz_nir SET " +
                  "   tranzactie_id = ? " +
                  "WHERE tranzactie_id = ? ";
            DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});
        }
        else if ( !tipDoc.equals("BT") &&
                  !tipDoc.equals("BCOB") &&
                  !tipDoc.equals("PVPP") ) {
            if (tipDoc.equals("PVMP")) {
                // PVMP (price change) reuses modelTranz itself. Its id is reset to -1 so that it
                // is saved as a new row.
                Tranzactie tranzactie = modelTranz;
                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

                if ( gestiunePredId == 0 && gestiunePrimId == 0 )
                    throw new StocException("Eroare gestiune modificare pret");

                String query = "SELECT " +
                               "   td.tranzactie_detaliu_id, " +
                               "   tdr.tranzactie_detaliu_r_id, " +
                               "   td.articol_id, " +
                               "   td.articol_denumire, " +
                               "   td.articol_um, " +
                               "   td.articol_cod, " +
                               "   td.pret_vanzare, " +
                               "   mp.pret_vechi, " +
                               "   mp.pret_nou, " +
                               "   mp.tva_id_vechi, " +
                               "   mp.tva_id_nou, " +
                               "   mp.cantitate AS cant " +
                               "FROM tranzactii AS t " +
                               "INNER JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                               "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) " +
                               "LEFT JOIN modificari_pret AS mp ON(mp.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
                               "WHERE t.tranzactie_id = ? ";
                // Rows are read before deleteById so that the old details can be copied. The
                // result set stays open while rows are deleted and inserted.
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {Integer.valueOf(tranzactieId)});

                // sterge tranzactie
                deleteById(tranzactieId);

                // insereaza o noua tranzactie in care se copiaza articolele documentului original
                tranzactie.setStatus("v");
                tranzactie.setId(-1);
                saveTranzactie(tranzactie);
                int newTranzactieId = Common.getLastInsertId();

                int articolId;
                BigDecimal pretCurent;
                BigDecimal pretNou;
                while (rs.next()) {
                    TranzactieDetaliu.deleteById(rs.getInt("tranzactie_detaliu_id"));
                    TranzactieDetaliuReala.deleteById(rs.getInt("tranzactie_detaliu_r_id"));

                    String articolDenumire = rs.getString("articol_denumire");
                    String articolCod = rs.getString("articol_cod");
                    articolId = rs.getInt("articol_id");
                    boolean isForStorno = isStornoRelated;
                    BigDecimal cantitate = rs.getBigDecimal("cant");
                    TranzactieDetaliu td = new TranzactieDetaliu(-1, newTranzactieId, articolId,
                            BigDecimal.valueOf(1), BigDecimal.ZERO, 0, 0, 0, 0, articolDenumire,
                            rs.getString("articol_um"), articolCod, false,
                            BigDecimal.ZERO, 0);
                    TranzactieDetaliu.insertOrReplace(td);
                    int newTranzactieDetaliuId = Common.getLastInsertId();
                    // An insert id of 0 is taken as a failed insert of the new detail row.
                    if (newTranzactieDetaliuId == 0) {
                        throw new StocException("Eroare la introducerea articolului " + articolDenumire +
                                                (articolCod != null && !"".equals(articolCod) ? " (" +
                                                 articolCod + ")" : "") + "!");
                    }
                    td.setId(newTranzactieDetaliuId);

                    pretCurent = rs.getBigDecimal("pret_vanzare");
                    pretNou = rs.getBigDecimal("pret_nou");
                    // The issuing gestiune takes precedence and the receiving one is the fallback.
                    // If both are 0, an error was already thrown above.
                    int gid = gestiunePredId > 0 ? gestiunePredId : gestiunePrimId;
                    // On storno the direction is reversed: the old price becomes the target and
                    // the current sale price the source.
                    if ( isForStorno ) {
                        pretCurent = rs.getBigDecimal("pret_vechi");
                        pretNou = rs.getBigDecimal("pret_vanzare");
                    }

                    // The price change as a percentage. Example: 10.00 to 12.00 gives 120.00 - 100
                    // = +20.00. A current price of zero makes the division throw
                    // ArithmeticException.
                    BigDecimal procent = pretNou.multiply(BigDecimal.valueOf(100)).divide(pretCurent,
                        MathContext.DECIMAL32);
                    procent = procent.setScale(precizie, RoundingMode.HALF_UP);
                    procent = procent.subtract(BigDecimal.valueOf(100));

                    int tvaIdVechi = rs.getInt("tva_id_vechi");
                    int tvaIdNou = rs.getInt("tva_id_nou");
                    ModificarePret mP = new ModificarePret(articolId, BigDecimal.ZERO, procent,
                            pretCurent, pretNou, -1, tvaIdVechi, tvaIdNou);

                    // For storno the quantity recorded on the change is used. Otherwise it is the
                    // current stock of the item in the gestiune.
                    BigDecimal cantInStoc = isForStorno ? cantitate : StocArticol.sumCantitate(gid, articolId);
                    // The value of the price change is the price difference times the quantity.
                    // Example: (12.00 - 10.00) × 5 = 10.00. It is stored on a real-detail row with
                    // quantity 1.
                    BigDecimal valModPret = mP.getPretNou().subtract(mP.getPretVechi()).multiply(cantInStoc,
                        MathContext.DECIMAL32);
                    valModPret = valModPret.setScale(precizie, RoundingMode.HALF_UP);
                    mP.setCantitate(cantInStoc);
                    mP.setTranzactieDetaliuId(newTranzactieDetaliuId);
                    TranzactieDetaliuReala tdr =
                            new TranzactieDetaliuReala(0, newTranzactieDetaliuId,
                                                       BigDecimal.ONE,
                                                       BigDecimal.ZERO,
                                                       BigDecimal.ZERO,
                                                       tranzactie.getData(),
                                                       BigDecimal.ONE,
                                                       BigDecimal.ZERO,
                                                       BigDecimal.ZERO,
                                                       valModPret,
                                                       BigDecimal.ZERO);
                    TranzactieDetaliuReala.insert(tdr);

                    // The price change is recorded, and the sale price is updated, only when a
                    // gestiune id is set.
                    if (gid > 0) {
                        mP.setTranzactieId(newTranzactieId);
                        mP.insertModificare();
                        TranzactieDetaliu.updatePretVanzare(articolId, mP.getPretNou(), gid);
                    }
                }

                rs.close();
            }
            else if (tipDoc.equals("INV")) {
                int tranzactieId = modelTranz.getId();
                int precizie = modelTranz.getPrecizie();
                int gPrimId = modelTranz.getPrimitorGestiuneId();

                java.util.Date inventarDate = Inventar.getLastInventarDate(gPrimId, tranzactieId);
                if ( Inventar.hasOtherTransactions(inventarDate, data, gPrimId, tranzactieId) ) {
                    throw new StocException("Exista documente suspendate emise anterior acestui inventar!");
                }

                HashMap<Integer, BigDecimal> newCants = new HashMap<Integer, BigDecimal> ();

                // Computes, per article, the book stock of the receiving gestiune up to and
                // including the document date.
                String query = "SELECT vt.articol_id, vt.articol, vt.cod_produs, vt.um, IFNULL(SUM(cantitate), 0) AS cantitate, vt.pret_cu_adaos AS pret_cu_adaos " +
                               "FROM (" +
                               StocArticol.buildStocQuery(" AND (t.predator_gestiune_id = ? OR t.primitor_gestiune_id = ?) and date(t.data) <= ?") + ") AS vt " +
                               "GROUP BY vt.articol_id " +
                               "ORDER BY vt.articol asc";
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {Integer.valueOf(gPrimId), Integer.valueOf(gPrimId), Common.isoDateFormat.format(data)});
                while (rs.next()) {
                    int articolId = rs.getInt("articol_id");
                    BigDecimal cantScripticaLaData = rs.getBigDecimal("cantitate");
                    newCants.put(Integer.valueOf(articolId), cantScripticaLaData);
                }
                rs.close();

                ArrayList<Articol> lista = new ArrayList<Articol> ();

                query = "SELECT " +
                        "   td.articol_id, " +
                        "   sum(tdr.cantitate_conform_doc) AS cant_scriptica, " +
                        "   sum(tdr.cantitate) AS cant_faptica, " +
                        "   td.articol_denumire, " +
                        "   td.articol_cod, " +
                        "   td.articol_um, " +
                        "   g.denumire AS gestiune, " +
                        "   a.tva_id, " +
                        "   ctva.procent AS proc_tva, " +
                        "   td.pret_vanzare " +
                        "FROM tranzactii AS t " +
                        "LEFT JOIN tranzactii_detalii AS td ON ( td.tranzactie_id = t.tranzactie_id ) " +
                        "LEFT JOIN tranzactii_detalii_reale AS tdr ON ( td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id ) " +
                        "LEFT JOIN gestiuni AS g ON(g.gestiune_id = t.primitor_gestiune_id) " +
                        "LEFT JOIN articole AS a ON(a.articol_id = td.articol_id) " +
                        "LEFT JOIN cote_tva AS ctva ON(ctva.tva_id = td.tva_id) " +
                        "WHERE t.tranzactie_id = ? " +
                        "GROUP BY td.articol_id ";
                rs = DBAccess.queryRowsWithParams(query, new Object[] {Integer.valueOf(tranzactieId)});

                while (rs.next()) {
                    int articolId = rs.getInt("articol_id");
                    BigDecimal cantScriptica = rs.getBigDecimal("cant_scriptica");
                    cantScriptica = cantScriptica.setScale(precizie, RoundingMode.HALF_UP);

                    // verifica ca cantitatea scriptica sa fie corecta
                    // daca nu, atunci nu se poate activa doc, trebuie reeditat
                    BigDecimal cantScripticaCrt = newCants.get(articolId);
                    // Articles that have no stock movement count as a book quantity of zero.
                    if (cantScripticaCrt == null) {
                        cantScripticaCrt = BigDecimal.ZERO;
                    }
                    if (cantScriptica.compareTo(cantScripticaCrt) != 0) {
                        // The result set is closed before throwing, since the error leaves the
                        // loop.
                        rs.close();
                        throw new StocException("Cantitatea scriptica este diferita fata de cea de pe document.\n" +
                                                "Documentul poate fi activat doar prin editare.");
                    }

                    BigDecimal cantFaptica = rs.getBigDecimal("cant_faptica");
                    // The stored actual quantity is a difference from the book quantity. Adding
                    // the book quantity back gives the counted total. Example: book 10, difference
                    // -2 gives 8.
                    cantFaptica = cantFaptica.add(cantScriptica);
                    cantFaptica = cantFaptica.setScale(precizie, RoundingMode.HALF_UP);
                    Articol art = new Articol(articolId, rs.getString("articol_denumire"), rs.getString("articol_cod"),
                                              rs.getString("articol_um"), cantScriptica, cantFaptica);
                    art.setGestiunePrimitoare(rs.getString("gestiune"));
                    art.setTva_id(rs.getInt("tva_id"));
                    art.setCota_tva(rs.getInt("proc_tva"));
                    BigDecimal pretVanzare = rs.getBigDecimal("pret_vanzare");
                    pretVanzare = pretVanzare.setScale(precizie, RoundingMode.HALF_UP);
                    art.setPretCuAdaos(pretVanzare);
                    lista.add(art);
                }
                rs.close();

                // sterge inventar curent
                delete(modelTranz);

                createInventoryDocuments(lista, modelTranz);
            }
            else {
                throw new StocException("Documentul nu poate fi activat.");
            }
        }
        else {
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConformDoc = BigDecimal.ZERO;

                    String sql =
                            "SELECT " +
                            "   sum(cantitate) AS cantitate, " +
                            "   pret_iesire, " +
                            "   adaos_procent, " +
                            "   pret_cu_adaos, " +
                            "   sum(cantitate_conform_doc) AS cantitate_conform_doc " +
                            "FROM tranzactii_detalii_reale " +
                            "WHERE tranzactie_detaliu_id = ? " +
                            "GROUP BY pret_iesire, adaos_procent, pret_cu_adaos ";
                    ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[] {Integer.valueOf(td.getId())});
                    int count = 0;
                    while (rs.next()) {
                        cantitate = rs.getBigDecimal("cantitate");
                        pret = rs.getBigDecimal("pret_iesire");
                        cantitateConformDoc = rs.getBigDecimal("cantitate_conform_doc");
                        count++;
                    }

                    if ( count != 1 ) {
                        throw new StocException("Articolul " + td.getArticolDenumire() +
                                                " are mai multe preturi de vanzare!");
                    }
                    else {
                        rs.close();
                    }

                    int stornoId = -1;
                    char insert = 'n';
                    char cuTva = 'n';
                    BigDecimal valoareTva = BigDecimal.ZERO;

                    // No VAT is applied here; value = quantity × price at the transaction's
                    // precision.
                    BigDecimal valoare = cantitate.multiply(pret);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "RO", "RON", cuTva, td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, BigDecimal.ZERO);

                    art.setAvizArticolId(td.getAaId());
                    art.setFaId(td.getFaId());
                    art.setCod(td.getArticolCod());
                    art.setCantitateConfDoc(cantitateConformDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    if (tipOperatie.equals("I")) {
                        Gestiune gestPrim = Gestiune.get(gestiunePrimId);
                        art.setGestiunePredatoare(null);
                        art.setGestiunePrimitoare(gestPrim.getDenumire());
                    }
                    else {
                        Gestiune gestPred = Gestiune.get(gestiunePredId);
                        art.setGestiunePredatoare(gestPred.getDenumire());
                        art.setGestiunePrimitoare(null);
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    TranzactieDetaliuReala.deleteByTranzactieDetaliuId(td.getId());
                    TranzactieDetaliu.deleteById(td.getId());
                }

                deleteById(tranzactieId);
                if (tipOperatie.equals("I")) {
                    tranzactie.setPredatorGestiuneId(0);
                }
                else {
                    tranzactie.setPrimitorGestiuneId(0);
                }
                tranzactie.setStatus("v");
                saveArticole(lista, tranzactie, true);
                // The list is cleared so that the next transaction does not save this one's lines
                // again.
                lista.clear();
            }
        }

        // Details under modelTranz's current id are added to the check map. The negative-stock
        // check covers whatever transaction now holds that id.
        Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(modelTranz.getId());
        for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
            TranzactieDetaliu td = it.next();
            if ( checkArticole.get(modelTranz) == null ) {
                ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                tdList.add(td);
                checkArticole.put(modelTranz, tdList);
            }
            else
                checkArticole.get(modelTranz).add(td);
        }

        // Runs after every save, so it checks the resulting stock.
        checkNegativeStock(checkArticole);

        // inregistreaza acest tranzactie ca fiind activata
        String sql = "INSERT OR IGNORE INTO doc_activate" +
                       "(tip_doc, serie_id, numar, old_tr_id) " +
                        "VALUES (?, ?, ?, ?)";
        // INSERT OR IGNORE keeps a single record per activation key even if activation runs again.
        // The original id is stored so that it can be traced.
        DBAccess.fetchUidWithParams(sql, new Object[] {modelTranz.getTipDoc(), Integer.valueOf(modelTranz.getSerieId()), modelTranz.getNrDoc(),
                Integer.valueOf(oldId)});
    }
}
