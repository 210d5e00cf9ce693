package norsatro.db.beans;

import java.sql.SQLException;
import java.util.ArrayList;

import norsatro.db.DBAccess;
import norsatro.jasper.FType;

/**
 * Handover record (tip_doc PVPP): inventory objects handed to an employee, whose own gestiune
 * (angajati.gestiune_id, tip 4) is the primitor, or taken back from him. The employee is the one
 * printed as receiver.
 */
public class ProcesVerbalPredarePrimire extends BonTransfer {

    /**
     * Stored as tip_doc of the record; load and read in BonTransfer look records up by it.
     */
    public static final String TIP_DOC = "PVPP";

    public ProcesVerbalPredarePrimire() {
    }

    public ProcesVerbalPredarePrimire(Tranzactie tranzactie, ArrayList<Articol> articoleForSave, ArrayList<Articol> articoleForPrint,
            String serie, String numar, Gestiune predator, Gestiune primitor, Angajat angajat, Furnizor furnizor, int printId) {
        super(tranzactie, articoleForSave, articoleForPrint, serie, numar, predator, primitor, angajat, furnizor, printId);
    }

    @Override
    String tipDoc() {
        return TIP_DOC;
    }

    /** The stored record with the series id and number, or null. */
    public static ProcesVerbalPredarePrimire load(int serieId, String nrDoc, String serie) throws SQLException {
        ProcesVerbalPredarePrimire pvpp = new ProcesVerbalPredarePrimire();
        // Null when read finds no stored record with this series id and number.
        return pvpp.read(serieId, nrDoc, serie) ? pvpp : null;
    }

    /**
     * Besides the stored data, takes the employee that owns the employee gestiune (tip 4) of the
     * record: the primitor one, or the predator one when the objects are taken back.
     */
    @Override
    boolean read(int serieId, String nrDoc, String serie) throws SQLException {
        if (!super.read(serieId, nrDoc, serie)) {
            return false;
        }
        // Prefers the primitor; the predator is taken only when the primitor is not tip 4.
        Gestiune gestiuneAngajat = primitor.getTip() == 4 ? primitor : predator;
        // A stored employee (positive id) is kept. With neither gestiune of tip 4, no lookup is
        // made.
        if (angajat.getAngajat_id() <= 0 && gestiuneAngajat.getTip() == 4) {
            // When several employees share the gestiune, the lowest angajat_id is taken.
            int angajatId = DBAccess.queryInt("SELECT angajat_id FROM angajati WHERE gestiune_id = ? ORDER BY angajat_id LIMIT 1",
                    new Object[]{gestiuneAngajat.getId()});
            // A non-positive id or a missing employee leaves the stored angajat as it was.
            Angajat a = angajatId > 0 ? Angajat.get(angajatId) : null;
            if (a != null) {
                angajat = a;
            }
        }
        return true;
    }

    @Override
    public String getReportTitle() {
        return "Proces verbal de predare primire";
    }

    @Override
    public FType getTemplate() {
        return FType.PVPP;
    }
}
