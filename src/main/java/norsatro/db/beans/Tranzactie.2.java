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
import norsatro.db.ResultSetHandler;
import norsatro.frames.JDialogAlegeStocArticol;

/**
 * Documentele
 *
 */
public class Tranzactie implements Serializable {

    public static final char TIP_FACTURA = 'f';
    public static final char TIP_AVIZ = 'a';

    /**
     * Salveaza articolele documentului, cate o tranzactie pentru fiecare gestiune.
     *
     * @param articole articolele documentului
     * @param modelTranz tranzactia model
     * @param roundCantitate rotunjeste cantitatea la precizia documentului
     * @throws SQLException in caz de eroare
     */
    public static void saveArticole(List<Articol> articole, Tranzactie modelTranz, boolean roundCantitate) throws SQLException, StocException {
        //creeaza tranzactii intermediare, indexate dupa denumirea gestiunii
        HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();//indexat pe denumirea gestiunii
        HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();//mapare intre tranzactiile create si articolele corespunzatoare lor

        // Collects every saved detail per document so that checkNegativeStock can look at all of
        // them together once every document has been written.
        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();

        String denGest = "";
        for (Articol a : articole) {

            int gestiunePredId = -1;
            int gestiunePrimId = 0;

            if (a.getGestiunePredatoare() != null && !a.getGestiunePredatoare().isEmpty()) {
                denGest = a.getGestiunePredatoare();
                Gestiune gest = Gestiune.findByDenumire(denGest);
                // An unknown name gives id 0 rather than -1, so the tests on "> 0" further down
                // treat it like a missing gestiune.
                gestiunePredId = gest != null ? gest.getId() : 0;
            }
            if (a.getGestiunePrimitoare() != null && !a.getGestiunePrimitoare().isEmpty()) {
                denGest = a.getGestiunePrimitoare();
                Gestiune gest2 = Gestiune.findByDenumire(denGest);
                gestiunePrimId = gest2 != null ? gest2.getId() : 0;
            }

            // The assert only rejects two non-null names; it runs only with assertions enabled,
            // and an empty string still passes it.
            assert (a.getGestiunePredatoare() == null) || (a.getGestiunePrimitoare() == null) : "primitor and predator != null";

            // Articles with neither gestiune set are left out of every document and are never
            // saved.
            if ((a.getGestiunePredatoare() != null && !a.getGestiunePredatoare().isEmpty())
                    || (a.getGestiunePrimitoare() != null && !a.getGestiunePrimitoare().isEmpty())) {
                // denGest holds the primitoare name when both names are set, since the primitoare
                // branch runs last. Articles are grouped by that name, so two articles with the
                // same gestiune name share one document.
                Tranzactie gestiuneTranz = gestiuniTranzactii.get(denGest);
                if (gestiuneTranz == null) {
                    gestiuneTranz = new Tranzactie(-1, modelTranz.getSerieId(), modelTranz.getNrDoc(),
                            modelTranz.getTipDoc(), modelTranz.getTipOperatie(), modelTranz.getData(), modelTranz.getClientId(),
                            modelTranz.getFurnizorId(), gestiunePredId, gestiunePrimId,
                            modelTranz.getSerieFactura(), modelTranz.getNumarFactura(), modelTranz.getPrecizie(), modelTranz.getAngajatId(),
                            modelTranz.getTranzactieStornataId(), modelTranz.getDelegat(), modelTranz.getAuto(), modelTranz.getComisie_receptie(),
                            modelTranz.getMentiuni(), modelTranz.getGestionar(), modelTranz.getSerie(), modelTranz.getTipNrFact(), modelTranz.getStatus(),
                            modelTranz.getObservatii());
                    gestiuniTranzactii.put(denGest, gestiuneTranz);
                    tranzactiiArticole.put(gestiuneTranz, new ArrayList<Articol>(Arrays.asList(a)));
                } else {
                    tranzactiiArticole.get(gestiuneTranz).add(a);
                }
            }
        }

        ///
        ///salveaza tranzactii
        ///
        int precizie = modelTranz.getPrecizie();

        // These document types skip the duplicate check, so a second save of the same series and
        // number is allowed for them.
        if (!modelTranz.getTipDoc().equals("BT")
                && !modelTranz.getTipDoc().equals("BCOB")
                && !modelTranz.getTipDoc().equals("PVPP")) {
            List<Tranzactie> tranz = findBySerieIdNrDoc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc());
            if (tranz.size() > 0) {
                throw new StocException("Documentul exista!\nIncercati o noua salvare!");
            }
        }

        boolean doFifo = true;

        for (Tranzactie tranzactie : tranzactiiArticole.keySet()) {
            // When a predatoare gestiune is set, the inventory check uses it; otherwise it uses
            // the primitoare gestiune.
            if (Inventar.existsInventarAfter(tranzactie.getData(), (tranzactie.getPredatorGestiuneId() > 0 ? tranzactie.getPredatorGestiuneId() : tranzactie.getPrimitorGestiuneId()))) {
                throw new StocException("Aveti un inventar emis ulterior acestui document.");
            }
            // Each per-gestiune document gets its own row; the id read back just after this
            // becomes the id of the details. modelTranz also ends with the id of the last document
            // saved, so with several gestiuni the caller sees only one of them.
            Tranzactie.saveTranzactie(tranzactie);
            int tranzactieId = Common.getLastInsertId();
            if (tranzactieId == 0) {
                throw new StocException("Eroare la introducerea documentului!");
            }
            tranzactie.setId(tranzactieId);
            modelTranz.setId(tranzactieId);

            Date ldata = tranzactie.getData();

            SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
            SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");

            // This check runs after the document row is inserted, so a closed month is reported
            // only once that row already exists.
            if (!Common.isStockDateAllowed(ldata)) {
                throw new StocException("Luna " + lunaFormat.format(ldata) + " a anului " + anFormat.format(ldata) + " a fost inchisa!\nSchimbati data documentului!");
            }

            for (Articol articol : tranzactiiArticole.get(tranzactie)) {
                // Discount lines get no detail row and no stock movement of their own. Their value
                // is spread onto the real lines through getValoareDiscount.
                if (articol.isDiscount()) {
                    continue;
                }
                if (articol.getArticol_id() == 0
                        && !articol.isServiciu()) {
                    throw new StocException("Articolul " + articol.getDenumire() + " nu va fi introdus corect!");
                }

                BigDecimal cantitate = articol.getCantitate();
                if (roundCantitate) {
                    cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
                }

                BigDecimal pretUnitar;

                //pretul cu TVA se aduce la pret fara TVA
                if (articol.getCuTva() == 'y') {
                    BigDecimal procent = Common.getProcentCota(articol.getTva_id());
                    int scale = articol.getPret().scale();
                    pretUnitar = articol.getPret().multiply(
                            BigDecimal.valueOf(100).divide(
                                    procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
                    pretUnitar = pretUnitar.setScale(scale, RoundingMode.HALF_UP);
                } else {
                    pretUnitar = articol.getPret();
                }
                BigDecimal pretVanzareFaraTva = pretUnitar;

                // The net sale price is then rounded to the document precision, which can differ
                // from the price scale used above.
                pretVanzareFaraTva = pretVanzareFaraTva.setScale(precizie, RoundingMode.HALF_UP);

                BigDecimal pretVanzareCuTva = articol.getPretCuAdaos();
                BigDecimal adaosProcent = articol.getAdaosProcent();

                // The quantity is checked after any rounding, so a small positive quantity that
                // rounds to 0 is also rejected.
                if (cantitate.compareTo(BigDecimal.ZERO) <= 0) {
                    throw new StocException("Nu puteti introduce o cantitate negativa sau egala cu zero pentru produsul " + articol.getDenumire() + "!");
                }

                //introduce fiecare articol din tranzactie
                int articolId = articol.getId();
                int tvaId = articol.getTva_id();

                TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, articolId,
                        cantitate, articol.isServiciu() ? articol.getPret() : BigDecimal.ZERO, tvaId, articol.getAvizArticolId(),
                        articol.getFaId(), 0, articol.getDenumire(), articol.getUM(), articol.getCod(), articol.isServiciu(),
                        articol.getPretCuAdaos(), articol.getDiscountAplicatPeNir());
                TranzactieDetaliu.insertOrReplace(td);
                int tranzactieDetaliuId = Common.getLastInsertId();
                if (tranzactieDetaliuId == 0) {
                    throw new StocException("Eroare la introducerea articolului " + articol.getDenumire() + "!");
                }
                td.setId(tranzactieDetaliuId);
                if (checkArticole.get(tranzactie) == null) {
                    ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                    al.add(td);
                    checkArticole.put(tranzactie, al);
                } else {
                    checkArticole.get(tranzactie).add(td);
                }
                int gestiunePredId = tranzactie.getPredatorGestiuneId();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

                JDialogAlegeStocArticol dlg = null;
                // doFifo starts true and is never set to false before this point, so this block
                // does not run.
                if (!doFifo) {
                    dlg.setVisible(true);
                    if (dlg.isExit()) {
                        throw new StocException("Salvarea a fost intrerupta de utilizator!");
                    }
                    doFifo = (dlg.isFifo());
                }
                if (articol.isServiciu()) {
                    continue;
                }

                Vector<StocArticol> stoc = StocArticol.listStocByDate(gestiunePredId, articolId, ldata, true);

                //o gestiune de tip 2 nu poate preda un articol cu pret de magazin
                if (gestiunePredId > 0
                        && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0
                        && Gestiune.get(gestiunePredId).getTip() == 2) {
                    throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                }
                //cantitatea ramasa
                BigDecimal cantitateRamasa = cantitate;
                // Draws the quantity from the stock lots in the order returned by listStocByDate.
                // Each lot used produces one real detail row.
                Iterator<StocArticol> it = stoc.iterator();
                BigDecimal cantStoc = BigDecimal.ZERO;
                while (it.hasNext()
                        && cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                    StocArticol stocArticol = it.next();
                    BigDecimal cantitateStoc = stocArticol.getCantitate();
                    // Lot quantities are rounded to 4 decimals, and empty or negative lots are
                    // skipped without adding to cantStoc.
                    cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                    if (cantitateStoc.compareTo(BigDecimal.ZERO) <= 0) {
                        continue;
                    } else {
                        cantStoc = cantStoc.add(cantitateStoc);
                    }
                    BigDecimal pretStoc = stocArticol.getPret();

                    // A sale price above zero must match the price of every lot that is drawn
                    // from.
                    if (articol.getPretCuAdaos() != null
                            && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0
                            && articol.getPretCuAdaos().compareTo(stocArticol.getPretCuAdaos()) != 0) {
                        //pretul de vanzare trebuie sa coincida
                        throw new StocException("Produsul " + articol.getDenumire() + " are alt pret de vanzare (" + stocArticol.getPretCuAdaos() + ") in stoc!\n"
                                + "Preturile de vanzare trebuie sa coincida.");
                    }
                    // For a "BC" document the net sale price is replaced by the cost of the
                    // current lot, so it can change from one lot to the next.
                    if (modelTranz.getTipDoc().compareToIgnoreCase("BC") == 0) {
                        pretVanzareFaraTva = pretStoc;
                    }

                    if (cantitateStoc.compareTo(cantitateRamasa) < 0) {
                        //lotul din stoc se consuma integral
                        BigDecimal valoareDiscount = cantitateStoc.multiply(articol.getValoareDiscount())
                                .divide(articol.getCantitate(), MathContext.DECIMAL64);
                        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, cantitateStoc,
                                pretStoc, pretVanzareFaraTva, stocArticol.getDataIntrarii(), BigDecimal.ZERO, BigDecimal.ZERO, adaosProcent, pretVanzareCuTva, valoareDiscount);
                        TranzactieDetaliuReala.insert(tdr);

                        cantitateRamasa = cantitateRamasa.subtract(cantitateStoc);
                        cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);

                    } else {
                        //cantitate de articol suficienta in acest lot
                        BigDecimal valoareDiscount = cantitateRamasa.multiply(articol.getValoareDiscount())
                                .divide(articol.getCantitate(), MathContext.DECIMAL64);
                        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, cantitateRamasa,
                                pretStoc, pretVanzareFaraTva, stocArticol.getDataIntrarii(), BigDecimal.ZERO, articol.getCantitateConfDoc(), adaosProcent, pretVanzareCuTva, valoareDiscount);
                        TranzactieDetaliuReala.insert(tdr);
                        cantitateRamasa = BigDecimal.ZERO;
                    }

                } //~while
                //daca mai exista ceva nerezolvat, atunci nu exista suficient stoc; se anuleaza totul
                if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0) {

                    // A shortfall is an error only when stock leaves a predatoare gestiune. A pure
                    // receipt keeps its full quantity for the primitor branch below.
                    if (gestiunePredId > 0) {
                        throw new StocException("La data de " + Common.dateFormat.format(ldata) + " nu aveti in stoc o cantitate suficienta din produsul " + articol.getDenumire()
                                + ".\nIn stoc exista " + cantStoc + " bucati!");
                    }

                }

                //primitor
                if (gestiunePrimId > 0) {

                    //verificare pret: acel produs sa nu existe cu un alt pret de vanzare!
                    if (articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0) {
                        if (Gestiune.get(gestiunePrimId).getTip() == 2) {
                            throw new StocException("Pretul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                        }
                        BigDecimal pretExistent = (BigDecimal) DBAccess.queryWithHandler("SELECT pret_cu_adaos FROM ("
                                + StocArticol.buildStocQuery(" AND articol_id = ? ") + ")"
                                + "WHERE gestiune_id=? and cantitate>0",
                                new Object[]{articolId, gestiunePrimId},
                                new ResultSetHandler() {

                                    @Override
                                    public Object handle(ResultSet rs) throws SQLException {
                                        return rs.next() ? rs.getBigDecimal(1) : null;
                                    }
                                });
                        if (pretExistent != null && articol.getPretCuAdaos().compareTo(pretExistent) != 0) {
                            throw new StocException("Pe stoc exista deja un articol " + articol.getDenumire()
                                    + " cu alt pret de vanzare.\nDocumentul trebuie refacut!");
                        }
                    }

                    // A plain receipt with no predatoare books the whole quantity as a single lot,
                    // using the document price and the document date.
                    if (gestiunePredId < 1) {
                        BigDecimal valoareDiscount = articol.getValoareDiscount();
                        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, cantitateRamasa,
                                articol.getPret(), pretVanzareFaraTva, tranzactie.getData(), BigDecimal.ZERO, articol.getCantitateConfDoc(), adaosProcent, pretVanzareCuTva, valoareDiscount);
                        TranzactieDetaliuReala.insert(tdr);
                        cantitateRamasa = BigDecimal.ZERO;

                    } else {
                        // For a transfer, every outcome here sets the remainder to zero, so the
                        // final check cannot fail for a transfer.
                        cantitateRamasa = cantitate;
                        StocArticol sa = StocArticol.findStoc(gestiunePrimId, articolId, tranzactie.getData(), articol.getPret());
                        if (sa == null) {
                            cantitateRamasa = BigDecimal.ZERO;

                        } else {
                            cantitateRamasa = BigDecimal.ZERO;

                        }
                    }
                }
                // This still catches a shortfall on lines that have no gestiune id above 0 on
                // either side.
                if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0) {
                    throw new StocException("La data de " + Common.dateFormat.format(ldata) + " nu aveti in stoc o cantitate suficienta din produsul " + articol.getDenumire()
                            + ".\nIn stoc exista " + cantStoc + " bucati!");
                }

            }

        }
        // Runs once, after every document and detail has been written, so it checks the final
        // combined state.
        checkNegativeStock(checkArticole);

    }

    String status;
}
