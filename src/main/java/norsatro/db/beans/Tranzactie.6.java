package norsatro.db.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

/**
 * Stock transaction header. saveArticole rewrites the stored transactions of one document (series,
 * number, doc type) so they match the given list of articles, split per warehouse.
 */
public class Tranzactie implements Serializable {
    public static final char TIP_FACTURA = 'f';
    public static final char TIP_AVIZ = 'a';
    int id;
    int serieId;
    String nrDoc;
    String tipDoc;
    String tipOperatie;

    /**
     * Articles are grouped by warehouse name into one Tranzactie each; old transactions for the
     * same document are matched, reused, emptied or deleted, then detail and FIFO lot rows are
     * rewritten. Throws StocException on closed months, short stock or a price conflict.
     */
    public static void saveArticole(List<Articol> articole, Tranzactie tranz) throws SQLException, StocException {
        // formez lista de tranzactii pe gestiuni
        HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
        HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();
        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();
        // Holds over between iterations. The grouping key is the receiving warehouse name when
        // set, otherwise the giving one.
        String denGest = "";
        for (Articol articol : articole) {
            // -1 means no giving warehouse was named. 0 means a name was given but not found.
            // Checks below treat only positive ids as real warehouses.
            int gestiunePredId = -1;
            int gestiunePrimId = 0;
            // Discount lines are never grouped here. They are handled per transaction further
            // down.
            if (articol.isDiscount()) continue;
            if (articol.getGestiunePredatoare() != null && !articol.getGestiunePredatoare().isEmpty()) {
                denGest = articol.getGestiunePredatoare();
                Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGest);
                gestiunePredId = (gestiunePredatoare != null) ? gestiunePredatoare.getId() : 0;
            }
            if (articol.getGestiunePrimitoare() != null && !articol.getGestiunePrimitoare().isEmpty()) {
                denGest = articol.getGestiunePrimitoare();
                Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGest);
                gestiunePrimId = (gestiunePrimitoare != null) ? gestiunePrimitoare.getId() : 0;
            }
            if ((articol.getGestiunePredatoare() != null && !articol.getGestiunePredatoare().isEmpty()) || (articol.getGestiunePrimitoare() != null && !articol.getGestiunePrimitoare().isEmpty())) {
                Tranzactie gestiuneTranz = (Tranzactie) gestiuniTranzactii.get(denGest);
                if (gestiuneTranz == null) {
                    // Changes the caller's tranz too, so every later group, and the matching
                    // against saved rows, sees "O" instead of "D".
                    if ("D".equals(tranz.getTipOperatie())) {
                        tranz.setTipOperatie("O");
                    }
                    gestiuneTranz = new Tranzactie(-1, tranz.getSerieId(), tranz.getNrDoc(), tranz.getTipDoc(), tranz.getTipOperatie(), tranz.getData(), tranz.getClientId(), tranz.getFurnizorId(), gestiunePredId,
                            gestiunePrimId, tranz.getSerieFactura(), tranz.getNumarFactura(), tranz.getPrecizie(), tranz.getAngajatId(), tranz.getTranzactieStornataId(), tranz.getDelegat(), tranz.getAuto(),
                            tranz.getComisie_receptie(), tranz.getMentiuni(), tranz.getGestionar(), tranz.getSerie(),tranz.getTipNrFact(), tranz.getStatus());
                    gestiuniTranzactii.put(denGest, gestiuneTranz);
                    // Uses a mutable copy, because more articles of the same warehouse are
                    // appended to this list later.
                    tranzactiiArticole.put(gestiuneTranz, new ArrayList(Arrays.asList(articol)));
                } else {
                    ((List) tranzactiiArticole.get(gestiuneTranz)).add(articol);
                }
            }
        }
        int precizie = tranz.getPrecizie();
        int tranzactieId = tranz.getId();
        boolean doFifo = true;
        List<Tranzactie> savedTranz = findBySerieIdNrDoc(tranz.getSerieId(), tranz.getNrDoc(), tranz.getTipDoc());
        List<Tranzactie> toDeleteTranz = new ArrayList<Tranzactie>();
        for (Tranzactie savedT : savedTranz) {
            boolean found = false;
            for (Tranzactie tranzactie : tranzactiiArticole.keySet()) {
                // A saved transaction is the same one if both warehouse ids and the operation type
                // match. Its id is reused so the rewrite updates it in place.
                if ((savedT.getPrimitorGestiuneId() == tranzactie.getPrimitorGestiuneId()) && (savedT.getPredatorGestiuneId() == tranzactie.getPredatorGestiuneId()) && (savedT.getTipOperatie().equals(tranzactie.getTipOperatie()))) {
                    tranzactie.setId(savedT.getId());
                    // A reused transaction in status "s" is moved to "v".
                    if(tranzactie.getStatus().equals("s")){
                        tranzactie.setStatus("v");
                    }
                    found = true;
                    break;
                }
            }
            // Saved transactions with no matching group are kept as keys with zero-quantity
            // articles. This way their stock effect is reversed, not silently lost.
            if (!found) {
                toDeleteTranz.add(savedT);
            }
        }
        for (Tranzactie toDelTr : toDeleteTranz) {
            ArrayList<Articol> artDel = new ArrayList();
            for (TranzactieDetaliu tdToDel : TranzactieDetaliu.getTranzactii(toDelTr.getId())) {
                Articol art = Articol.get(tdToDel.getArticolId());
                // A missing article is rebuilt only for "D" transactions, as a discount
                // placeholder. For other types art stays null and the next setPret throws.
                if (art == null) {
                    if ("D".equals(toDelTr.getTipOperatie())) {
                        art = new Articol();
                        art.setDiscount(true);
                    }
                }
                TranzactieDetaliuReala tdr = TranzactieDetaliuReala.getById(tdToDel.getId());
                art.setPret(tdToDel.getPret());
                art.setPretCuAdaos(tdr.getPretCuAdaos()); // Pretul cu adaos din Stoc
                // Quantity 0 makes the later loop remove this line's lots and insert none.
                art.setCantitate(BigDecimal.ZERO);
                art.setCantitateConfDoc(tdr.getCantitateConformDoc());
                artDel.add(art);
            }
            tranzactiiArticole.put(toDelTr, artDel);
        }
        // stergere documente vechi
        for (Tranzactie saved : savedTranz) {
            // Deletes every saved header by id, including the ones just matched. The matched ids
            // are kept on the group objects and reused when saving below.
            deleteById(saved.getId());
        }
        // inlocuire articole care nu mai exista in lista de articole
        for (Tranzactie tranzKey : tranzactiiArticole.keySet()) {
            // Only transactions that already had an id can have old detail lines to compare
            // against.
            if (tranzKey.getId() > 0) {
                ArrayList<Articol> arts = (ArrayList) tranzactiiArticole.get(tranzKey);
                for (TranzactieDetaliu td : TranzactieDetaliu.getTranzactii(tranzKey.getId())) {
                    Articol art = Articol.get(td.getArticolId());
                    boolean found = false;
                    if (art == null && "D".equals(tranzKey.getTipOperatie())) {
                        art = new Articol();
                        art.setDiscount(true);
                    } else if (art == null) {
                        continue;
                    }
                    for (Articol artExistent : arts) {
                        // For a discount placeholder, any existing article counts as found, so
                        // discount lines are never re-added here.
                        if (art.getArticol_id() > 0 && artExistent.getArticol_id() == art.getArticol_id()) {
                            found = true;
                            break;
                        } else if (art.isDiscount()) {
                            found = true;
                        }
                    }
                    // A stored line whose article is no longer in the list is added back with
                    // quantity 0, so its lots get released on save.
                    if (!found) {
                        TranzactieDetaliuReala tdr = TranzactieDetaliuReala.getById(td.getId());
                        if (tdr != null) {
                            art.setPret(tdr.getPretIntrare());
                            art.setPretCuAdaos(tdr.getPretCuAdaos()); // Pretul cu adaos din Stoc
                            art.setCantitate(BigDecimal.ZERO);
                            art.setCantitateConfDoc(tdr.getCantitateConformDoc());
                            // 'n' keeps the entry price from being reduced by VAT again below.
                            art.setCu_tva('n');
                            arts.add(art);
                        }
                    }
                }
            }
        }
        for (Tranzactie tranzactie : tranzactiiArticole.keySet()) {
            int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
            int gestiunePredId = tranzactie.getPredatorGestiuneId();
            tranzactie.setPredatorGestiuneId(gestiunePredId);
            tranzactie.setPrimitorGestiuneId(gestiunePrimId);
            BigDecimal sumaCant = BigDecimal.ZERO;
            for (Articol articol : (List<Articol>) tranzactiiArticole.get(tranzactie)) {
                sumaCant = sumaCant.add(articol.getCantitate());
            }
            // Only groups with a positive total quantity are saved. All-zero groups keep the id
            // they already have.
            if (sumaCant.compareTo(BigDecimal.ZERO) > 0) {
                saveTranzactie(tranzactie);
            }
            tranzactieId = tranzactie.getId();
            if (tranzactieId <= 0) {
                // A new header has no id yet, so the database's last insert id is taken. If there
                // is still none, the document was not written.
                tranzactieId = Common.getLastInsertId();
            }
            if (tranzactieId <= 0) {
                throw new StocException("Eroare la introducerea documentului!");
            }
            tranzactie.setId(tranzactieId);
            java.sql.Date ldata = tranzactie.getData();
            SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
            SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");
            // The date check comes after the header save, so a closed month aborts with the header
            // already written.
            if (!Common.isStockDateAllowed(ldata)) {
                throw new StocException("Luna " + lunaFormat.format(ldata) + " a anului " + anFormat.format(ldata) + " a fost inchisa!\nSchimbati data documentului sau redeschideti luna!");
            }
            /* stergem tranzactiile detaliu vechi */
            Vector<TranzactieDetaliu> savedTDs = TranzactieDetaliu.getTranzactii(tranzactieId);
            for (TranzactieDetaliu td : savedTDs) {
                // A line that was already invoiced must come back with exactly the same quantity.
                // It is then taken out of the work list and left untouched.
                if (isAlreadyInvoiced(td, tranzactie)) {
                    Articol artStornat = null;
                    for (Articol art : (List<Articol>) tranzactiiArticole.get(tranzactie)) {
                        if (art.getArticol_id() == td.getArticolId()) {
                            artStornat = art;
                            break;
                        }
                    }
                    if (artStornat == null || artStornat.getCantitate().compareTo(td.getCantitate()) != 0) {
                        throw new StocException("Articolul " + td.getArticolDenumire() + " a fost stornat si nu poate fi editat sau sters!");
                    }
                    tranzactiiArticole.get(tranzactie).remove(artStornat);
                    continue;
                }
                TranzactieDetaliu.deleteById(td.getId());
                ResultSet rs;
                boolean isDiscount = false;
                // isDiscount is read from the invoice line first, then from the delivery-note
                // line. Only the value "d" marks a discount.
                String query = "SELECT fa.isDiscount FROM facturi_articole AS fa WHERE fa.fa_id = ?";
                rs = DBAccess.queryRowsWithParams(query, new Object[]{td.getFaId()});
                if (rs.next()) {
                    if (rs.getString("isDiscount").compareTo("d") == 0) {
                        isDiscount = true;
                    }
                }
                if (!isDiscount) {
                    query = "SELECT aa.isDiscount FROM avize_articole AS aa WHERE aa.aa_id = ?";
                    rs = DBAccess.queryRowsWithParams(query, new Object[]{td.getAaId()});
                    if (rs.next()) {
                        if (rs.getString("isDiscount").compareTo("d") == 0) {
                            isDiscount = true;
                        }
                    }
                }
                if (isDiscount) {
                    // Discount - stergere Tranzactii Detaliu Reale
                    ArrayList<TranzactieDetaliuReala> savedTdrs = new ArrayList(Arrays.asList(TranzactieDetaliuReala.get(td.getId()).toArray(new TranzactieDetaliuReala[0])));
                    for (TranzactieDetaliuReala tdrs : savedTdrs) {
                        TranzactieDetaliuReala.deleteById(tdrs.getId());
                    }
                }
                // checkArticole collects every detail line touched, deleted or written, so
                // negative stock can be checked for all of them at the end.
                if (checkArticole.get(tranzactie) == null) {
                    ArrayList al = new ArrayList();
                    al.add(td);
                    checkArticole.put(tranzactie, al);
                } else {
                    ((List) checkArticole.get(tranzactie)).add(td);
                }
            }
            for (Iterator articolIt = ((List) tranzactiiArticole.get(tranzactie)).iterator(); articolIt.hasNext();) {
                Articol articol = (Articol) articolIt.next();
                //* Discount */
                if (articol.isDiscount()) {
                    // For discounts, every lot row of this transaction with article id 0 is
                    // cleared and nothing new is written.
                    List<TranzactieDetaliuReala> savedTdrs = Arrays.asList(TranzactieDetaliuReala.getByTranzactieAndArticol(tranzactie.getId(), 0).toArray(new TranzactieDetaliuReala[0]));
                    for (TranzactieDetaliuReala tdrs : savedTdrs) {
                        TranzactieDetaliuReala.deleteById(tdrs.getId());
                    }
                    continue;
                } else {
                    /* add articol nou */
                    if(articol.getArticol_id() == 0 && !articol.isServiciu()) {
                        throw new StocException("Articolul " + articol.getDenumire() + " nu va fi introdus corect!");
                    }
                }
                BigDecimal cantitate = articol.getCantitate();
                cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
                BigDecimal pretUnitar;
                // A price that includes VAT is converted to net: price * 100 / (100 + rate), kept
                // at the price's own scale. Example: 119.00 at 19% gives 100.00.
                if (articol.getCuTva() == 'y') {
                    BigDecimal procent = Common.getProcentCota(articol.getTva_id());
                    int scale = articol.getPret().scale();
                    pretUnitar = articol.getPret().multiply(BigDecimal.valueOf(100).divide(procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
                    pretUnitar = pretUnitar.setScale(scale, RoundingMode.HALF_UP);
                } else {
                    pretUnitar = articol.getPret();
                }
                int articolId = articol.getId();
                int faId = -1;
                // Delivery notes ("AV") do not link the invoice-line id. faId stays -1 for them.
                if (!tranz.getTipDoc().equalsIgnoreCase("AV")) {
                    faId = articol.getFaId();
                }
                // The detail price is stored only for services. Goods get their prices from the
                // lot rows.
                TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, articolId, cantitate, articol.isServiciu() ? articol.getPret() : BigDecimal.ZERO, articol.getTva_id(), articol.getAvizArticolId(), faId, 0, articol.getDenumire(), articol.getUM(), articol.getCod(), articol.isServiciu(), articol.getPretCuAdaos(), articol.getDiscountAplicatPeNir());
                for (TranzactieDetaliu savedTD : savedTDs) {
                    // A detail line already saved for the same article keeps its id, so
                    // insertOrReplace overwrites it.
                    if (savedTD.getArticolId() == articolId && articolId > 0) {
                        td.setId(savedTD.getId());
                        break;
                    }
                }
                // Zero quantities are not written. The lot logic below still runs for them and
                // releases their old lots.
                if ((cantitate.compareTo(BigDecimal.ZERO) != 0) && ((articolId > 0) || articol.isServiciu())) {
                    TranzactieDetaliu.insertOrReplace(td);
                    if (checkArticole.get(tranzactie) == null) {
                        ArrayList al = new ArrayList();
                        al.add(td);
                        checkArticole.put(tranzactie, al);
                    } else {
                        ((List) checkArticole.get(tranzactie)).add(td);
                    }
                }
                int tranzactieDetaliuId = td.getId();
                // If nothing was inserted, the last insert id can belong to an earlier row.
                if (tranzactieDetaliuId < 1) {
                    tranzactieDetaliuId = Common.getLastInsertId();
                    if (tranzactieDetaliuId == 0) {
                        throw new StocException("Eroare la introducerea articolului " + articol.getDenumire() + (((articol.getCod() != null) && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "") + "!");
                    }
                }
                td.setId(tranzactieDetaliuId);
                BigDecimal pretVanzareFaraTva = pretUnitar;
                pretVanzareFaraTva = pretVanzareFaraTva.setScale(precizie, RoundingMode.HALF_UP);
                BigDecimal pretVanzareCuTva = articol.getPretCuAdaos();
                BigDecimal adaosProcent = articol.getAdaosProcent();
                if (!articol.isServiciu()) {
                    // daca exista deja articolul cu per tranzactie_id, se sterg tranzactii detaliu reale
                    if ((gestiunePredId > 0) && (articol.getPretCuAdaos() != null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0)
                            && Gestiune.get(gestiunePredId).getTip() == 2) {
                        throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                    }
                    {
                        // Old lots of this line are copied and deleted first. The copy stays in
                        // use for matching prices and dates and for the checks below.
                        ArrayList<TranzactieDetaliuReala> savedTdrs = new ArrayList(Arrays.asList(TranzactieDetaliuReala.get(tranzactieDetaliuId).toArray(new TranzactieDetaliuReala[0])));
                        for (TranzactieDetaliuReala tdrs : savedTdrs) {
                            TranzactieDetaliuReala.deleteById(tdrs.getId());
                        }
                        /* predator */
                        BigDecimal cantitateRamasa = cantitate;
                        BigDecimal cantitateStoc;
                        BigDecimal cantStoc = BigDecimal.ZERO;
                        // FIFO: lots up to the document date are consumed in order until the
                        // requested quantity is used up.
                        Vector<StocArticol> stoc = StocArticol.listStocUpToDate(gestiunePredId, articolId, ldata, true);
                        for (Iterator it = stoc.iterator(); it.hasNext() && cantitateRamasa.compareTo(BigDecimal.ZERO) > 0;) {
                            StocArticol stocArticol = (StocArticol) it.next();
                            cantitateStoc = stocArticol.getCantitate();
                            // Lot quantities are compared at 4 decimals. Empty lots are counted
                            // and then skipped.
                            cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                            cantStoc = cantStoc.add(cantitateStoc);
                            BigDecimal pretStoc = stocArticol.getPret();
                            if (cantitateStoc.compareTo(BigDecimal.ZERO) == 0) {
                                continue;
                            }
                            TranzactieDetaliuReala tdrSaved = null;
                            // A lot with the same entry price and entry date counts as previously
                            // used. It keeps its old id and date, and is removed from savedTdrs.
                            for (TranzactieDetaliuReala tdrs : savedTdrs) {
                                if (tdrs.getPretIntrare().compareTo(stocArticol.getPret()) == 0
                                        && tdrs.getDataIntrarii().equals(stocArticol.getDataIntrarii())) {
                                    tdrSaved = tdrs;
                                    savedTdrs.remove(tdrSaved);
                                    break;
                                }
                            }
                            // verificare pret vanzare
                            if (articol.getPretCuAdaos() != null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) != 0) {
                                // A shop price may differ from the lot's price only if that lot
                                // was already used by this line with that same price.
                                if (articol.getPretCuAdaos().compareTo(stocArticol.getPretCuAdaos()) != 0
                                    && tdrSaved == null) {
                                    throw new StocException(articol.getDenumire() + (((articol.getCod() != null) && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "") + " are un pret diferit de vanzare pe stoc (" + stocArticol.getPretCuAdaos() + ") !"
                                            + "\nPreturile de vanzare trebuie sa coincida pentru a putea edita documentul!");
                                } else if (tdrSaved != null && tdrSaved.getPretCuAdaos().compareTo(articol.getPretCuAdaos()) != 0) {
                                    throw new StocException(articol.getDenumire() + (((articol.getCod() != null) && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "") + " avea un pret diferit de vanzare pe stoc (" + tdrSaved.getPretCuAdaos() + ") !"
                                            + "\nPreturile de vanzare trebuie sa coincida pentru a putea edita documentul!");
                                }
                            }
                            // Changing the quantity of a lot already used is refused when the
                            // shop's current price differs from the article's.
                            if (articol.getPretCuAdaos() != null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0
                                    && tdrSaved != null
                                    && (gestiunePredId > 0)
                                    && (articol.getCantitate().compareTo(tdrSaved.getCantitate()) != 0)) {
                                Gestiune g = Gestiune.get(gestiunePredId);
                                if(articol.getPretCuAdaos().compareTo(Common.getPretCuAdaosByDenumireGestiune(""+articol.getId(), g.getDenumire())) != 0) {
                                    throw new StocException("A fost efectuata o modificare de pret pentru articolul " + articol.getDenumire() + ". "
                                            + "Cantitatea nu poate fi modificata!");
                                }
                            }
                            // Takes the smaller of lot and remaining quantity. Example: lot 3,
                            // need 5 gives 3, then 2 remain for the next lot.
                            BigDecimal cantDeOperat = (cantitateStoc.compareTo(cantitateRamasa) < 0) ? cantitateStoc : cantitateRamasa;
                            // The discount is split in proportion to the quantity. Example:
                            // discount 10 on quantity 5, lot share 3 gives 6. A zero article
                            // quantity here would throw ArithmeticException.
                            BigDecimal valoareDiscount = cantDeOperat.multiply(articol.getValoareDiscount()).divide(articol.getCantitate(), MathContext.DECIMAL64);
                            // Salvare Tranzactie Detaliu Reala
                            TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(tdrSaved != null ? tdrSaved.getId() : -1, tranzactieDetaliuId, cantDeOperat,
                                    pretStoc, pretVanzareFaraTva,
                                    (tdrSaved != null) ? tdrSaved.getDataIntrarii() : stocArticol.getDataIntrarii(),
                                    BigDecimal.ZERO, BigDecimal.ZERO, adaosProcent, pretVanzareCuTva, valoareDiscount);
                            if (cantDeOperat.compareTo(BigDecimal.ZERO) > 0) {
                                TranzactieDetaliuReala.insert(tdr);
                            }
                            cantitateRamasa = cantitateRamasa.subtract(cantDeOperat);
                        }
                        // Short stock is an error only for a real giving warehouse. Without one,
                        // the remainder goes to the receiving side below.
                        if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0 && gestiunePredId > 0) {
                            throw new StocException("La data de " + Common.dateFormat.format(ldata) + " nu aveti in stoc o cantitate suficienta din produsul " + articol.getDenumire() + (((articol.getCod() != null) && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "") + "."
                                    );
                        } else if (articol.getCantitate().compareTo(BigDecimal.ZERO) == 0
                                && articol.getPretCuAdaos() != null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0
                                && savedTdrs.size() > 0 && (gestiunePredId > 0)
                                && savedTdrs.get(0).getPretCuAdaos().compareTo(Common.getPretCuAdaosByIdGestiune("" + articol.getId(), gestiunePredId)) != 0) {
                            throw new StocException("Articolul " + articol.getDenumire() + " nu poate fi sters avand un pret de vanzare diferit pe stoc!");
                        }
                        /* primitor */
                        if (gestiunePrimId > 0) {
                            StocArticol stocArticolOld = null;
                            TranzactieDetaliuReala tdrSaved = null;
                            if (savedTdrs.size() > 0) {
                                // The previous entry lot is found from the first old lot's date
                                // and entry price.
                                stocArticolOld = StocArticol.findStoc(gestiunePrimId, articolId, savedTdrs.get(0).getDataIntrarii(), savedTdrs.get(0).getPretIntrare());
                                tdrSaved = savedTdrs.get(0);
                            }
                            BigDecimal pretExistent;
                            // A positive shop price must match the price already in stock for that
                            // warehouse. Failing that, it must match the last valid "M"
                            // transaction.
                            if (articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0 && cantitate.compareTo(BigDecimal.ZERO) > 0) {
                                if (Gestiune.get(gestiunePrimId).getTip() == 2) {
                                    throw new StocException("Pretul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                                }
                                pretExistent = (BigDecimal) DBAccess.queryWithHandler(
                                        "SELECT pret_cu_adaos FROM (" + StocArticol.buildStocQuery(" AND articol_id = ? ") + ")"
                                        + "WHERE gestiune_id=? and cantitate IS NOT NULL ",
                                        new Object[]{articolId, gestiunePrimId}, new ResultSetHandler() {
                                            @Override
                                            public Object handle(ResultSet rs) throws SQLException {
                                                if (rs.next()) {
                                                    return rs.getBigDecimal(1);
                                                }
                                                return null;
                                            }
                                        });
                                if (pretExistent == null) {
                                    pretExistent = (BigDecimal) DBAccess.queryWithHandler("SELECT td.pret_vanzare "
                                            + "FROM tranzactii AS t "
                                            + "LEFT JOIN tranzactii_detalii AS td ON ( td.tranzactie_id = t.tranzactie_id ) "
                                            + "LEFT JOIN tranzactii_detalii_reale AS tdr ON ( td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id ) "
                                            + "WHERE articol_id = ? AND primitor_gestiune_id = ? AND tip_operatie='M'" + "AND status = 'v' ", new Object[]{articolId, gestiunePrimId}, new ResultSetHandler() {
                                                @Override
                                                public Object handle(ResultSet rs) throws SQLException {
                                                    if (rs.next()) {
                                                        return rs.getBigDecimal(1);
                                                    }
                                                    return null;
                                                }
                                            });
                                }
                                if (pretExistent != null && articol.getPretCuAdaos().compareTo(pretExistent) != 0) {
                                    throw new StocException("Pe stoc exista deja un articol " + articol.getDenumire() + " cu alt pret de vanzare."
                                            + "\nDocumentul trebuie refacut!");
                                } else if (pretExistent == null && tdrSaved != null
                                        && articol.getPretCuAdaos().compareTo(tdrSaved.getPretCuAdaos()) != 0
                                        && stocArticolOld != null && tdrSaved.getCantitate().compareTo(stocArticolOld.getCantitate()) != 0) {
                                    throw new StocException("Nu puteti modifica pretul articolului " + articol.getDenumire() + " fiindca a fost vandut deja cu vechiul pret!");
                                }
                                // The new shop price is written onto the article's detail lines
                                // for this warehouse.
                                TranzactieDetaliu.updatePretVanzare(td.getArticolId(), articol.getPretCuAdaos(), gestiunePrimId);
                            }
                            if (stocArticolOld != null) {
                                // The lot's current quantity plus the new entry must not go below
                                // zero. Otherwise more would already have been sold than is now
                                // received.
                                if (cantitate.add(stocArticolOld.getCantitate()).compareTo(BigDecimal.ZERO) < 0) {
                                    throw new StocException("Cantitatea modificata pe NIR pentru produsul " + articol.getDenumire() + " nu poate fi mai mica decat cantitatea pe care ati facturat-o deja (" + stocArticolOld.getCantitate().negate() + ") !");
                                } else if (tdrSaved.getCantitate().subtract(stocArticolOld.getCantitate()).compareTo(BigDecimal.ZERO) > 0
                                        && stocArticolOld.getDataIntrarii().compareTo(ldata) != 0) {
                                    throw new StocException("Fiindca exista iesiri ale articolului " + articol.getDenumire() + "\n" + "schimbarea datei ar putea afecta ordinea FIFO!");
                                }
                                java.util.Date dateOut = (java.util.Date) DBAccess.queryWithHandler("select t.data,tdr.rowid from TRANZACTII_DETALII_REALE tdr "
                                        + "left join tranzactii_detalii td on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id "
                                        + "left join tranzactii t on t.tranzactie_id=td.tranzactie_id "
                                        + "where td.articol_id=? and tdr.pret_intrare=? and date(tdr.data_intrarii)=? order by t.data asc", new Object[]{articolId, stocArticolOld.getPret(), Common.isoDateFormat.format(stocArticolOld.getDataIntrarii())}, new ResultSetHandler() {
                                            @Override
                                            public Object handle(ResultSet rs) throws SQLException {
                                                if (rs.next()) {
                                                    try {
                                                        return Common.isoDateFormat.parse(rs.getString(1));
                                                    } catch (ParseException ex) {
                                                        ex.printStackTrace();
                                                        return null;
                                                    }
                                                }
                                                return null;
                                            }
                                        });
                                // Only the earliest recorded use of the lot is checked. The entry
                                // may not be dated after it.
                                if (dateOut != null && ldata.compareTo(dateOut) > 0 && cantitate.compareTo(BigDecimal.ZERO) > 0) {
                                    throw new StocException("Exista iesiri ale articolului " + articol.getDenumire() + " ulterioare datei intrarii!");
                                }
                                // When the lot still covers what went out, a changed entry price
                                // is refused.
                                if (tdrSaved.getCantitate().add(stocArticolOld.getCantitate()).compareTo(BigDecimal.ZERO) >= 0
                                        && tdrSaved.getPretIntrare().compareTo(articol.getPret()) != 0) {
                                    throw new StocException("Pretul de achizitie nu poate fi modificat pentru articolul " + articol.getDenumire() + " deoarece a iesit din gestiune avand pretul original!");
                                } else if (stocArticolOld.getPretCuAdaos() != null
                                        && tdrSaved.getPretCuAdaos().compareTo(stocArticolOld.getPretCuAdaos()) != 0
                                        && (tdrSaved.getCantitate().compareTo(articol.getCantitate()) != 0
                                        || tdrSaved.getPretCuAdaos().compareTo(articol.getPretCuAdaos()) != 0)) {
                                    throw new StocException("Articolul " + articol.getDenumire() + " nu poate fi modificat deoarece pretul acestuia a fost modificat ulterior!");
                                }
                            }
                            java.util.Date dataIntrarii;
                            if (stocArticolOld != null) {
                                // This uses the caller's document date, not the group's. Both come
                                // from the same tranz.
                                dataIntrarii = tranz.getData();
                                BigDecimal cantitateNoua = cantitate.add(stocArticolOld.getCantitate());
                                if (tdrSaved.getCantitate().compareTo(BigDecimal.ZERO) != 0 && cantitateNoua.compareTo(BigDecimal.ZERO) < 0) {
                                    throw new StocException("Editarea nu a reusit pentru articolul " + articol.getDenumire());
                                }
                            } else {
                                dataIntrarii = tranzactie.getData();
                            }
                            // Creare Tranzactie Detaliu Reala
                            TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, cantitateRamasa, articol.getPret(), pretVanzareFaraTva,
                                    dataIntrarii,
                                    BigDecimal.ZERO, articol.getCantitateConfDoc(), adaosProcent, pretVanzareCuTva, articol.getValoareDiscount());
                            // Nothing is inserted at zero, but the remainder is always cleared, so
                            // the final shortage check never fires when a receiving warehouse
                            // exists.
                            if (cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                                TranzactieDetaliuReala.insert(tdr);
                            }
                            cantitateRamasa = BigDecimal.ZERO;
                        }
                        if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0) {
                            throw new StocException("La data de " + Common.dateFormat.format(ldata) + " nu aveti in stoc o cantitate suficienta din produsul " + articol.getDenumire()
                                    + ".\nIn stoc exista " + cantStoc + " bucati!");
                        }
                    }
                }
            }
            // Runs after every group with everything gathered so far. Checks done earlier do not
            // see the later groups.
            checkNegativeStock(checkArticole);
        }
    }
}
