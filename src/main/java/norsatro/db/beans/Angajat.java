package norsatro.db.beans;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;

/**
 * Employee (table angajati). Employees are soft-deleted (deleted = 'y'); the lookups by name
 * only see the ones not deleted, the lookups by id see all of them.
 */
public class Angajat implements Serializable {

    int angajat_id;
    String nume;
    String functie;
    String cnp;

    public Angajat() {
        this(0, "", "", "");
    }

    public Angajat(int angajat_id, String nume, String functie, String cnp) {
        this.angajat_id = angajat_id;
        this.nume = nume;
        this.functie = functie;
        this.cnp = cnp;
    }

    public int getAngajat_id() {
        return angajat_id;
    }

    public void setAngajat_id(int angajat_id) {
        this.angajat_id = angajat_id;
    }

    public String getNume() {
        return nume;
    }

    public String getFunctie() {
        return functie;
    }

    public String getCnp() {
        return cnp;
    }

    private static final ResultSetHandler LIST_HANDLER = new ResultSetHandler() {
        @Override
        public Object handle(ResultSet rs) throws SQLException {
            ArrayList<Angajat> list = new ArrayList<Angajat>();
            while (rs.next()) {
                list.add(new Angajat(rs.getInt("angajat_id"), rs.getString("nume"), rs.getString("functie"), rs.getString("cnp")));
            }
            return list;
        }
    };

    private static Angajat first(String query, Object[] params) {
        ArrayList<Angajat> list = (ArrayList<Angajat>) DBAccess.queryWithHandler(query, params, LIST_HANDLER);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The employee with this id, deleted or not; null when there is none. */
    public static Angajat get(int angajatId) {
        return first("SELECT * FROM angajati WHERE angajat_id = ?", new Object[]{angajatId});
    }

    /**
     * The employee (not deleted) with this name and CNP; an empty CNP matches by name only. Null
     * when there is none.
     */
    public static Angajat find(String cnp, String nume) {
        // Both placeholders take cnp, so an empty CNP skips the CNP test. A null CNP matches
        // nothing. A NULL in deleted also fails != 'y'. The lowest id wins among duplicates.
        return first("SELECT * FROM angajati WHERE nume = ? AND (? = '' OR cnp = ?) AND deleted != 'y' ORDER BY angajat_id",
                new Object[]{nume, cnp, cnp});
    }

    /** The employees that are not deleted, in name order. */
    public static ArrayList<Angajat> getAngajatiOb() {
        // lower() lets names differing only in case sort together. Rows with deleted NULL are left
        // out.
        return (ArrayList<Angajat>) DBAccess.queryWithHandler("SELECT * FROM angajati WHERE deleted != 'y' ORDER BY lower(nume)", new Object[]{}, LIST_HANDLER);
    }

    /** The names of the employees that are not deleted. */
    public static ArrayList<String> getAngajati() {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Angajat> list = getAngajatiOb();
        if (list != null) {
            for (Angajat a : list) {
                names.add(a.getNume());
            }
        }
        return names;
    }

    /** Id of the newest row of angajati, 0 when the table is empty. */
    public static int getLastInsertedId() {
        return DBAccess.queryInt("SELECT angajat_id FROM angajati ORDER BY angajat_id DESC LIMIT 1", new Object[]{});
    }

    public static void insertAngajat(Angajat angajat) throws SQLException {
        // Stored as 'n' rather than NULL, since the lookups compare with != 'y' and NULL never
        // passes.
        DBAccess.fetchUidWithParams("INSERT INTO angajati (nume, functie, cnp, deleted) VALUES (?, ?, ?, ?)",
                new Object[]{angajat.getNume(), angajat.getFunctie(), angajat.getCnp(), "n"});
    }

    /** The employee's own gestiune (tip 4), which a Proces Verbal Predare Primire hands objects to. */
    public static void insertGestiune(int angajatId, String nume) throws SQLException {
        DBAccess.fetchUidWithParams("INSERT INTO gestiuni (denumire, deleted, tip, descriere) VALUES (?,?,?,?)",
                new Object[]{nume, 'n', 4, "Ob Inventar Angajat"});
        // getLastInsertId must still see the gestiuni insert above, so nothing may insert in
        // between.
        DBAccess.fetchUidWithParams("UPDATE angajati SET gestiune_id = ? WHERE angajat_id = ?",
                new Object[]{Common.getLastInsertId(), angajatId});
    }

    /** Id of the user linked to the employee (table angajat_user), -1 when there is none. */
    public static int getUserId(int angajatId) {
        // ifnull(max()) always yields one row: -1 without a link, the highest user_id with
        // several.
        Integer id = (Integer) DBAccess.queryWithHandler("SELECT ifnull(max(user_id), -1) FROM angajat_user WHERE angajat_id = ?",
                new Object[]{angajatId}, new OneIntegerResultSetHandler());
        return id == null ? -1 : id;
    }

    /** The user linked to the employee, null when there is none. */
    public static User getUser(int angajatId) {
        int userId = getUserId(angajatId);
        // Anything not positive means no linked user.
        return userId > 0 ? User.getUser(userId) : null;
    }
}
