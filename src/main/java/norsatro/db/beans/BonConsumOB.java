package norsatro.db.beans;

import java.sql.SQLException;
import java.util.ArrayList;

import norsatro.jasper.FType;

/**
 * Consumption voucher for inventory objects (tip_doc BCOB): objects move from the "Obiecte
 * inventar" gestiune into "Obiecte inventar in folosinta". Printed on the consumption voucher
 * template.
 */
public class BonConsumOB extends BonTransfer {

    public static final String TIP_DOC = "BCOB";

    public BonConsumOB() {
    }

    public BonConsumOB(Tranzactie tranzactie, ArrayList<Articol> articoleForSave, ArrayList<Articol> articoleForPrint, String serie,
            String numar, Gestiune predator, Gestiune primitor, Angajat angajat, Furnizor furnizor, int printId) {
        super(tranzactie, articoleForSave, articoleForPrint, serie, numar, predator, primitor, angajat, furnizor, printId);
    }

    @Override
    String tipDoc() {
        // read filters on this type, so a BCOB and a BC stored under the same series id and number
        // load separately.
        return TIP_DOC;
    }

    /** The stored voucher with the series id and number, or null. */
    public static BonConsumOB load(int serieId, String nrDoc, String serie) throws SQLException {
        BonConsumOB bc = new BonConsumOB();
        return bc.read(serieId, nrDoc, serie) ? bc : null;
    }

    @Override
    public String getReportTitle() {
        return "Bon de consum obiecte de inventar";
    }

    @Override
    public FType getTemplate() {
        // Same template as BonConsum; the title from getReportTitle is the only printed
        // difference.
        return FType.CONSUMPTION_VOUCHER;
    }
}
