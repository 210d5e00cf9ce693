/*
 * Maps rows of the operatiuni_casa table to Operatiune objects and writes them back, with a
 * balance check after every insert, update and delete. Writes happen only when the
 * enable_registru_casa setting is "true". Each write runs first, and then checkSold re-sums the
 * table in the operation's currency. It throws OperatiuneException when the running balance would
 * drop below zero at the operation or at any later one. findOperatiuni and getDateLastOper read
 * rows back through result-set handlers, while askActivateRegistru and checkRegistruCasa gate the
 * cash screens and make sure operation 1, the initial balance, exists.
 */
package norsatro.db.beans;

import java.awt.Window;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

/**
 * Holds one cash register operation; its fields are package-private and the static write methods
 * read them directly, binding them into SQL in column order.
 */
public class Operatiune extends SBBase {

    public static final int DEFAULT_CODE = 1;
    int operatiuneId;
    int angajatId;
    String numeAngajat;
    String functieAngajat;
    String cnpAngajat;
    String tipOperatiune;
    String numeOperatiune;
    String numarDocument;
    String descriere;
    String moneda;
    BigDecimal valoare;
    /**
     * This is the amount checkSold sums, signed by operation type; valoare is stored alongside it
     * but plays no part in the balance.
     */
    BigDecimal vValoare;
    BigDecimal curs;
    /**
     * Formatted with Common.isoDateFormat on write and parsed back with it on read; the balance
     * queries compare only its day part through date(data).
     */
    Date data;
    /**
     * Written only by insert; update leaves the stored fk_id unchanged.
     */
    int fkId;
    /**
     * Defaults to an empty string, so an object built with the first constructor still binds a
     * non-null nr_anexa on insert and update.
     */
    private String nrAnexa = "";
    /**
     * Shown by askActivateRegistru as the Yes/No question when the register is off.
     */
    public static final String ACTIVATE_REGISTRU_MESSAGE = "<html>Pentru a putea lucra cu operatiunile de casa trebuie sa <b>activati</b> mai intai <b>Registrul de casa</b>.<br>Toate documentele de incasare sau plata in numerar emise in program vor fi <b>automat</b> adaugate ca operatiuni<br>de casa dupa activare.<br>Doriti sa  activati acum Registrul de casa?</html>";

    /**
     * Same as the constructor below, but nrAnexa keeps its empty default.
     */
    public Operatiune(int operatiune_id, int angajat_id, String nume_angajat, String functie_angajat,
                      String cnp_angajat, String tip_operatiune, String nume_operatiune, String numar_document, String descriere,
                      String moneda, BigDecimal valoare, BigDecimal v_valoare, BigDecimal curs, Date data, int fkId) {
        this.operatiuneId = operatiune_id;
        this.angajatId = angajat_id;
        this.numeAngajat = nume_angajat;
        this.functieAngajat = functie_angajat;
        this.cnpAngajat = cnp_angajat;
        this.tipOperatiune = tip_operatiune;
        this.numeOperatiune = nume_operatiune;
        this.numarDocument = numar_document;
        this.descriere = descriere;
        this.moneda = moneda;
        this.valoare = valoare;
        this.vValoare = v_valoare;
        this.curs = curs;
        this.data = data;
        this.fkId = fkId;
    }

    /**
     * Used by findOperatiuni to rebuild a stored row, including nr_anexa.
     */
    public Operatiune(int operatiune_id, int angajat_id, String nume_angajat, String functie_angajat,
                      String cnp_angajat, String tip_operatiune, String nume_operatiune, String numar_document, String descriere,
                      String moneda, BigDecimal valoare, BigDecimal v_valoare, BigDecimal curs, Date data, int fkId, String nrAnexa) {
        this.operatiuneId = operatiune_id;
        this.angajatId = angajat_id;
        this.numeAngajat = nume_angajat;
        this.functieAngajat = functie_angajat;
        this.cnpAngajat = cnp_angajat;
        this.tipOperatiune = tip_operatiune;
        this.numeOperatiune = nume_operatiune;
        this.numarDocument = numar_document;
        this.descriere = descriere;
        this.moneda = moneda;
        this.valoare = valoare;
        this.vValoare = v_valoare;
        this.curs = curs;
        this.data = data;
        this.fkId = fkId;
        this.nrAnexa = nrAnexa;
    }

    public int getAngajat_id() {
        return angajatId;
    }

    public void setAngajat_id(int angajat_id) {
        this.angajatId = angajat_id;
    }

    public String getCnp_angajat() {
        return cnpAngajat;
    }

    public void setCnp_angajat(String cnp_angajat) {
        this.cnpAngajat = cnp_angajat;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getFunctie_angajat() {
        return functieAngajat;
    }

    public void setFunctie_angajat(String functie_angajat) {
        this.functieAngajat = functie_angajat;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getNume_angajat() {
        return numeAngajat;
    }

    public void setNume_angajat(String nume_angajat) {
        this.numeAngajat = nume_angajat;
    }

    public String getNume_operatiune() {
        return numeOperatiune;
    }

    public void setNume_operatiune(String nume_operatiune) {
        this.numeOperatiune = nume_operatiune;
    }

    public int getOperatiune_id() {
        return operatiuneId;
    }

    public void setOperatiune_id(int operatiune_id) {
        this.operatiuneId = operatiune_id;
    }

    public String getTip_operatiune() {
        return tipOperatiune;
    }

    public void setTip_operatiune(String tip_operatiune) {
        this.tipOperatiune = tip_operatiune;
    }

    public BigDecimal getV_valoare() {
        return vValoare;
    }

    public void setV_valoare(BigDecimal v_valoare) {
        this.vValoare = v_valoare;
    }

    public BigDecimal getValoare() {
        return valoare;
    }

    public void setValoare(BigDecimal valoare) {
        this.valoare = valoare;
    }

    public BigDecimal getCurs() {
        return curs;
    }

    public void setCurs(BigDecimal curs) {
        this.curs = curs;
    }

    public String getDescriere() {
        return descriere;
    }

    public void setDescriere(String descriere) {
        this.descriere = descriere;
    }

    public String getNumar_document() {
        return numarDocument;
    }

    public void setNumar_document(String numar_document) {
        this.numarDocument = numar_document;
    }

    public int getFkId() {
        return fkId;
    }

    public void setFkId(int fkId) {
        this.fkId = fkId;
    }

    public String getNr_anexa() {
        return nrAnexa;
    }

    public void setNr_anexa(String nr_anexa) {
        this.nrAnexa = nr_anexa;
    }

    /**
     * Inserts o without its operatiuneId and then checks the balance using the id the new row
     * received, so same-day operations with lower ids count before it and those with higher ids
     * after it. A negative balance reaches the caller as OperatiuneException, while an
     * SQLException is only printed. When the register setting is not "true", nothing is written.
     */
    public static void insert(Operatiune o) throws OperatiuneException {
        try {
            if (new Config().getValue("enable_registru_casa").equals("true")) {
                DBAccess.fetchUidWithParams("insert into operatiuni_casa(angajat_id,nume_angajat,functie_angajat,cnp_angajat,nume_operatiune,tip_operatiune,numar_document,descriere,moneda,valoare,v_valoare,curs,data,fk_id,nr_anexa) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{o.angajatId, o.numeAngajat, o.functieAngajat, o.cnpAngajat, o.numeOperatiune, o.tipOperatiune,
                            o.numarDocument, o.descriere, o.moneda, o.valoare, o.vValoare, o.curs, Common.isoDateFormat.format(o.data), o.fkId, o.getNr_anexa()});
                // The split id for checkSold comes from here and not from o, whose operatiuneId
                // the insert does not use.
                int operatiuneId = Common.getLastInsertId();
                checkSold(o, operatiuneId);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The update is written first, then the balance is checked at the new and at the previous
     * date and currency, and nothing here reverts it if the check throws.
     */
    public static void update(Operatiune o) throws OperatiuneException {
        try {
            if (new Config().getValue("enable_registru_casa").equals("true")) {
                // Read before the update so that the operation's previous date and currency are
                // still known for the second check.
                ArrayList<Operatiune> vechi = findOperatiuni("select * from operatiuni_casa where operatiune_id=?", new Object[]{o.operatiuneId});
                DBAccess.fetchUidWithParams("update operatiuni_casa set angajat_id=?,nume_angajat=?,functie_angajat=?,cnp_angajat=?,nume_operatiune=?,tip_operatiune=?,numar_document=?,descriere=?,moneda=?,valoare=?,v_valoare=?,curs=?,data=?,nr_anexa=?  where operatiune_id=?",
                        new Object[]{o.angajatId, o.numeAngajat, o.functieAngajat, o.cnpAngajat, o.numeOperatiune, o.tipOperatiune, o.numarDocument, o.descriere,
                            o.moneda, o.valoare, o.vValoare, o.curs, Common.isoDateFormat.format(o.data), o.getNr_anexa(), o.operatiuneId});
                // Checks the new date and currency with the update already applied.
                checkSold(o, o.getOperatiune_id());
                // The second check covers the date and currency the operation moved away from; for
                // example, moving a 50 RON receipt from day 3 to day 10 lowers the balance for
                // days 3 to 9, which the first check does not see. It is skipped when no row was
                // found or its stored date failed to parse.
                if (!vechi.isEmpty() && vechi.get(0).getData() != null) {
                    checkSold(vechi.get(0), o.getOperatiune_id());
                }
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes by o.operatiuneId and then checks the balance at o's own date and currency without
     * re-reading the row, so o must carry the stored moneda and data for the check to cover the
     * removed operation's place. Removing a receipt that later payments relied on throws.
     */
    public static void delete(Operatiune o) throws OperatiuneException {
        try {
            if (new Config().getValue("enable_registru_casa").equals("true")) {
                DBAccess.fetchUidWithParams("delete from operatiuni_casa where operatiune_id=?", new Object[]{o.operatiuneId});
                checkSold(o, o.getOperatiune_id());
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs a caller-supplied query through DBAccess.queryWithHandler and turns each row into an
     * Operatiune. The query must return every column read below, including fk_id and nr_anexa, and
     * an empty result gives an empty list.
     */
    public static ArrayList<Operatiune> findOperatiuni(String query, Object[] params) {
        return (ArrayList<Operatiune>) DBAccess.queryWithHandler(query, params, new ResultSetHandler() {

            @Override
            public Object handle(ResultSet rs) throws SQLException {
                ArrayList<Operatiune> rl = null;
                try {
                    rl = new ArrayList<Operatiune>();
                } catch (Exception e) {
                }
                while (rs.next()) {
                    // A data value that does not parse leaves the date null; the row is still
                    // added.
                    Date date = null;
                    try {
                        date = Common.isoDateFormat.parse(rs.getString("data"));
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    rl.add(new Operatiune(rs.getInt("operatiune_id"),
                            rs.getInt("angajat_id"),
                            rs.getString("nume_angajat"),
                            rs.getString("functie_angajat"),
                            rs.getString("cnp_angajat"),
                            rs.getString("tip_operatiune"),
                            rs.getString("nume_operatiune"),
                            rs.getString("numar_document"),
                            rs.getString("descriere"),
                            rs.getString("moneda"),
                            rs.getBigDecimal("valoare"),
                            rs.getBigDecimal("v_valoare"),
                            rs.getBigDecimal("curs"),
                            date,
                            rs.getInt("fk_id"),
                            rs.getString("nr_anexa")
                    ));
                }
                return rl;
            }
        });
    }

    /**
     * Returns the date of the row with the greatest data value, or null when the table is empty or
     * the stored text does not parse. Unlike checkSold, this query does not filter on deleted.
     */
    public static Date getDateLastOper() {
        return (Date) DBAccess.queryWithHandler("select data from operatiuni_casa order by data desc limit 1", null, new ResultSetHandler() {

            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    try {
                        return Common.isoDateFormat.parse(rs.getString(1));
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    return null;
                } else {
                    return null;
                }
            }
        });
    }

    // Verifies that the cash register balance in the operation's currency stays non-negative
    // up to the operation and for every later operation.
    public static void checkSold(Operatiune o, int operatiuneId) throws OperatiuneException, SQLException {
        // The first query gives one signed total of all non-deleted rows in the currency dated up
        // to the operation's day. It leaves out same-day rows with a higher id, so rows within a
        // day count in id order. 'Sold initial' always adds, 'incasare' adds, 'plata' subtracts
        // and any other type counts as zero.
        String query = "SELECT operatiune_id, nume_operatiune, tip_operatiune, numar_document, data, "
                + "ROUND(SUM( "
                + "CASE "
                + " WHEN nume_operatiune='Sold initial' THEN 1"
                + " WHEN tip_operatiune='incasare' THEN 1"
                + " WHEN tip_operatiune='plata' THEN -1"
                + " ELSE 0"
                + " END"
                + " * v_valoare ) , 6) AS val FROM operatiuni_casa"
                + " WHERE moneda = ? AND date(data) <= date(?) AND operatiune_id NOT IN"
                + " (SELECT o.operatiune_id FROM operatiuni_casa AS o WHERE date(o.data) = date(?) AND o.operatiune_id > ?)"
                + " AND deleted='n' ";
        // The operatiuneId argument, not o's own field, sets the split point within the day;
        // insert passes the id of the new row.
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{o.getMoneda(), Common.isoDateFormat.format(o.getData()), 
            Common.isoDateFormat.format(o.getData()), operatiuneId});

        BigDecimal sold = BigDecimal.ZERO;
        // When no row matches, SUM is null and the balance is taken as zero.
        if (rs.next() && rs.getBigDecimal("val") != null) {
            sold = rs.getBigDecimal("val");
        }

        // Example: an initial balance of 100 and a same-day payment of 130 at or below the split
        // id give -30 here, which throws before any later row is examined.
        if (sold.compareTo(BigDecimal.ZERO) < 0) {
            throw new OperatiuneException("In urma efectuarii acestei operatii soldul pe Registrul de casa va fi negativ  (" + sold.doubleValue() + ")! \n" +
                    " \nOperatia nu poate fi efectuata.");
        }

        rs.close();

        // The second query gives one signed total per operation for every later row, meaning rows
        // on later days plus same-day rows with a higher id, ordered by day and then by id.
        query = "SELECT operatiune_id, nume_operatiune, tip_operatiune, numar_document, data, "
                + "ROUND(SUM( "
                + "CASE "
                + " WHEN nume_operatiune='Sold initial' THEN 1"
                + " WHEN tip_operatiune='incasare' THEN 1"
                + " WHEN tip_operatiune='plata' THEN -1"
                + " ELSE 0"
                + " END"
                + " * v_valoare ) , 6) AS val FROM operatiuni_casa"
                + " WHERE moneda = ? AND date(data) >= date(?) AND operatiune_id NOT IN"
                + " (SELECT o.operatiune_id FROM operatiuni_casa AS o WHERE date(o.data) = date(?) AND o.operatiune_id <= ?)"
                + " AND deleted='n' GROUP BY operatiune_id ORDER BY date(data), operatiune_id";
        rs = DBAccess.queryRowsWithParams(query, new Object[] { o.getMoneda(), Common.isoDateFormat.format(o.getData()),
                Common.isoDateFormat.format(o.getData()), operatiuneId });
        while (rs.next()) {
            BigDecimal soldPartial = rs.getBigDecimal("val");
            String documentCurent = "";
            String numarCurent = "";
            if (soldPartial == null) {
                continue;
            }
            // Running balance continuing from the first total; for example, 70 after the operation
            // followed by a payment of 80 gives -10 and throws naming that payment.
            sold = sold.add(soldPartial);
            if (sold.compareTo(BigDecimal.ZERO) < 0) {
                documentCurent = rs.getString("nume_operatiune") + " (" + rs.getString("tip_operatiune") + ")";
                // An empty document number leaves the " cu numarul" phrase out of the message.
                if (rs.getString("numar_document").length() != 0) {
                    numarCurent = " cu numarul " + rs.getString("numar_document");
                }
                // Keeps the raw stored text when it cannot be reformatted with Common.dateFormat.
                String rdate = rs.getString("data");
                try {
                    rdate = Common.dateFormat.format(Common.isoDateFormat.parse(rs.getString("data")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                throw new OperatiuneException("In urma efectuarii acestei operatii soldul pe Registrul de casa va fi negativ  (" + sold.doubleValue() + ") \n"
                        + "pentru documentul " + documentCurent + numarCurent + " din data " + rdate + "! \nOperatia nu poate fi efectuata.");
            }
        }
    }

    /**
     * Returns true when the register is already enabled or when the user answers Yes, in which
     * case the setting is saved as "true". Any other answer, including closing the dialog, returns
     * false and changes nothing.
     */
    public static boolean askActivateRegistru(Window parent) {
        Config config = new Config();
        boolean registruEnabled = config.getValue("enable_registru_casa").equals("true");
        if (!registruEnabled) {
            if (Messages.askYesNo(parent, ACTIVATE_REGISTRU_MESSAGE, "Atentie!") == JOptionPane.YES_OPTION) {
                config.setValue("enable_registru_casa", "true");
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Run before the cash operations screen: the register must be enabled (askActivateRegistru),
     * and its initial balance must exist as operation 1 ("Sold initial", type "-"), which that
     * screen edits. A missing one is created as 0 RON, dated at the first operation (today when
     * there is none), so the balance is counted from the start. Returns false when the user does
     * not enable the register.
     */
    public static boolean checkRegistruCasa(Window parent) {
        if (!askActivateRegistru(parent)) {
            return false;
        }
        try {
            // The lookup by id 1 decides whether the initial balance row exists; the row is
            // created only when none is found.
            if (findOperatiuni("select * from operatiuni_casa where operatiune_id=?", new Object[]{1}).isEmpty()) {
                ResultSet rs = DBAccess.queryRowsWithParams("select min(date(data)) from operatiuni_casa");
                String data = rs.next() && rs.getString(1) != null ? rs.getString(1) : Common.isoDateFormat.format(new Date());
                rs.close();
                // The id is given as 1 explicitly instead of being left to the database, so later
                // lookups by id 1 find this row. Its 'Sold initial' name makes checkSold always
                // add its v_valoare.
                DBAccess.fetchUidWithParams("insert into operatiuni_casa(operatiune_id,angajat_id,nume_angajat,functie_angajat,cnp_angajat,"
                        + "nume_operatiune,tip_operatiune,numar_document,descriere,moneda,valoare,v_valoare,curs,data,fk_id,nr_anexa) "
                        + "values(1,0,'','','','Sold initial','-','','','RON',0,0,1,?,0,'')", new Object[]{data});
            }
        } catch (SQLException ex) {
            // A database error is only printed, and the method still returns true.
            ex.printStackTrace();
        }
        return true;
    }
}
