package norsatro.db.beans;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

/**
 * Tranzactia este un document generic de mișcare a stocurilor
 * <p>
 * Tranzactiile se salvează in baza de date odata cu tranzactii_detalii si eventual tranzactii_detalii_reale.
 */
public class Tranzactie implements Serializable {

    public static final char TIP_FACTURA = 'f';

    int id;
    int serieId;

    String tipDoc; 

    /*
     * Această metodă nu face validare, ci doar efectiv șterge tranzactiile cu aceeasi serie, tip si numar de document,
     * impreuna cu detaliile lor, fără să refacă stocurile. ATENTIE!
     */
    public static final void deleteTranzactie(Tranzactie modelTranz) throws SQLException, StocException {

        // Deletion runs child-first: real details, then details, then the header, because the
        // first two statements find their rows through tranzactii; removing the header first would
        // leave orphaned details. Every matching transaction is removed, not only one, and stock
        // is not recalculated.
        DBAccess.fetchUidWithParams("DELETE FROM tranzactii_detalii_reale WHERE tranzactie_detaliu_id IN (SELECT tranzactie_detaliu_id FROM tranzactii_detalii WHERE tranzactie_id IN (SELECT tranzactie_id FROM tranzactii WHERE serie_id = ? AND tip_doc = ? AND nr_doc = ? ) )", new Object[] {modelTranz.getSerieId(), modelTranz.getTipDoc(), modelTranz.getNrDoc()});
        DBAccess.fetchUidWithParams("DELETE FROM tranzactii_detalii WHERE tranzactie_id IN (SELECT tranzactie_id FROM tranzactii WHERE serie_id = ? AND tip_doc = ? AND nr_doc = ? ) ", new Object[] {modelTranz.getSerieId(), modelTranz.getTipDoc(), modelTranz.getNrDoc()});
        DBAccess.fetchUidWithParams("DELETE FROM tranzactii WHERE serie_id = ? AND tip_doc = ? AND nr_doc = ? ", new Object[] {modelTranz.getSerieId(), modelTranz.getTipDoc(), modelTranz.getNrDoc()});
    }

    public static final void deleteTranzactieById(int tranzactieId) throws SQLException, StocException {
        // The whole series, type and number of the loaded transaction are deleted, so other
        // transactions with the same document number go too.
        deleteTranzactie(get(tranzactieId));
    }

    public static boolean isTranzactieSuspendata(int tranzactieId) throws SQLException, StocException{

        boolean res = false;

        ResultSet rs =
                DBAccess.queryRowsWithParams("SELECT status FROM tranzactii WHERE tranzactie_id = ?", new Object[] { tranzactieId } );

        if ( rs.next() ) {
            // Only status "s" counts as suspended; a missing id yields false.
            res = rs.getString("status").equals("s");
        }

        rs.close();

        return res;
    }

    public static int getLastTranzactieId() {

        // Ordering by rowid rather than tranzactie_id picks the most recently inserted row;
        // returns -1 when the table is empty.
        return (Integer) DBAccess.queryWithHandler("SELECT tranzactie_id AS id FROM tranzactii ORDER BY rowid DESC LIMIT 1", new Object[] {}, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                int id = -1;
                if (rs.next()) {
                    id = rs.getInt("id");
                }
                rs.close();
                return id;
            }
        } );

    }

    public static String getNextSuspendedDoc(int gestiuneId) throws SQLException {

        // A store matches as either sender or receiver; the oldest suspended document is returned
        // as series plus number, or an empty string if none.
        String q = "SELECT serie || nr_doc AS document FROM tranzactii WHERE (predator_gestiune_id = ? OR primitor_gestiune_id = ?) AND status='s' ORDER BY tranzactie_id LIMIT 1 ";

        ResultSet rs = DBAccess.queryRowsWithParams(q, new Object[] { gestiuneId, gestiuneId } );

        String nextDoc = "";

        if ( rs.next() ) {
            nextDoc = rs.getString("document");
        }

        rs.close();

        return nextDoc;
    }

}
