/*
 * Records audit journal entries. insert writes one row to the jurnal table, storing the timestamp
 * with Common.isoDateTimeFormat and the document type through Common.capitalize. findJurnal runs a
 * caller-supplied query and rebuilds entries from its rows. insert only prints database errors, so
 * it never reports a failure to its caller.
 */
package norsatro.db.beans;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

public class OperatiuneJurnal extends SBBase {

    /**
     * The constructor takes no id, so this field is set only through setOperatiuneJurnalId, and
     * insert does not write it.
     */
    int operatiuneJurnalId;
    String descriere;
    String document;
    String tipDocument;
    Date data;
    String user;
    /**
     * Written to the adresa_ip column on insert.
     */
    String adresa;

    public OperatiuneJurnal(String descriere, String document, String tipDocument, Date data, String user, String adresa) {
        this.descriere = descriere;
        this.document = document;
        this.tipDocument = tipDocument;
        this.data = data;
        this.user = user;
        this.adresa = adresa;
    }

    /**
     * The row is written without operatiuneJurnalId; a failed write is printed and does not stop
     * the caller.
     */
    public static void insert(OperatiuneJurnal o) {
        try {
            DBAccess.fetchUidWithParams("insert into jurnal(descriere,document,tip_document,data,user,adresa_ip) values(?,?,?,?,?,?)",
                    new Object[]{o.descriere, o.document, Common.capitalize(o.tipDocument), Common.isoDateTimeFormat.format(o.data), o.user, o.adresa});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    public String getAdresa() {
        return adresa;
    }

    public void setAdresa(String adresa) {
        this.adresa = adresa;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getDescriere() {
        return descriere;
    }

    public void setDescriere(String descriere) {
        this.descriere = descriere;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public int getOperatiuneJurnalId() {
        return operatiuneJurnalId;
    }

    public void setOperatiuneJurnalId(int operatiuneJurnalId) {
        this.operatiuneJurnalId = operatiuneJurnalId;
    }

    public String getTipDocument() {
        return tipDocument;
    }

    public void setTipDocument(String tipDocument) {
        this.tipDocument = tipDocument;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }


    /**
     * The query must return columns named descriere, document, tipDocument, data, user, adresa and
     * operatiune_jurnal_id. Because insert writes tip_document and adresa_ip, selecting from
     * jurnal needs aliases such as tip_document AS tipDocument.
     */
    public static ArrayList<OperatiuneJurnal> findJurnal(String query, Object[] params) {
        return (ArrayList<OperatiuneJurnal>)DBAccess.queryWithHandler(query, params, new ResultSetHandler() {

            @Override
            public Object handle(ResultSet rs) throws SQLException {
                ArrayList<OperatiuneJurnal> rlist = new ArrayList<OperatiuneJurnal>();
                while (rs.next()){
                    // A data value that does not parse leaves the date null; the entry is still
                    // added.
                    Date d = null;
                    try {
                        d = Common.isoDateTimeFormat.parse(rs.getString("data"));
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    OperatiuneJurnal o = new OperatiuneJurnal(rs.getString("descriere"),
                            rs.getString("document"),
                            rs.getString("tipDocument"),
                            d,
                            rs.getString("user"),
                            rs.getString("adresa"));
                    o.setOperatiuneJurnalId(rs.getInt("operatiune_jurnal_id"));
                    rlist.add(o);
                }
                return rlist;
            }
        });
    }

}
