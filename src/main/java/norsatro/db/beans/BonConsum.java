package norsatro.db.beans;

import java.sql.SQLException;
import java.util.ArrayList;

import norsatro.jasper.FType;

/**
 * Consumption voucher (tip_doc BC): goods given out of the predator gestiune to an employee
 * (operation O), or returned to it (operation R). Saved, loaded and printed like BonTransfer.
 */
public class BonConsum extends BonTransfer {

    public static final String TIP_DOC = "BC";

    public BonConsum() {
    }

    public BonConsum(Tranzactie tranzactie, ArrayList<Articol> articoleForSave, ArrayList<Articol> articoleForPrint, String serie,
            String numar, Gestiune predator, Gestiune primitor, Angajat angajat, Furnizor furnizor, int printId) {
        super(tranzactie, articoleForSave, articoleForPrint, serie, numar, predator, primitor, angajat, furnizor, printId);
    }

    @Override
    String tipDoc() {
        // The inherited read looks transactions up by this type, so a BC document and a transfer
        // with the same series and number stay apart.
        return TIP_DOC;
    }

    /** The stored voucher with the series id and number, or null. */
    public static BonConsum load(int serieId, String nrDoc, String serie) throws SQLException {
        BonConsum bc = new BonConsum();
        return bc.read(serieId, nrDoc, serie) ? bc : null;
    }

    @Override
    public String getReportTitle() {
        return "Bon de consum";
    }

    @Override
    public FType getTemplate() {
        // Same template as BonConsumOB; only the report title tells the two apart on print.
        return FType.CONSUMPTION_VOUCHER;
    }
}
