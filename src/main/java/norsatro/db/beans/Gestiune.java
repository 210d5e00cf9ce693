/*
 * Loads gestiuni rows into Gestiune beans, looks up related tranzactii, and removes a gestiune's
 * transaction history. Single-row finders read only the first matching row into a bean of id,
 * denumire, deleted and tip. The list and count queries ignore rows with deleted='y'.
 * deleteGestiune runs its deletes inside one client transaction through DBAccess and rolls back on
 * any exception.
 */
package norsatro.db.beans;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;

public class Gestiune implements Serializable{
    
    public static final int TIP_1=1;
    public static final int TIP_2=2;
    public static final int TIP_3=3;
    public static final int TIP_4=4;
    
    public static final int TIP_ALT_1=1;
    public static final int TIP_ALT_2=2;
    
    int id;
    String denumire;
    String deleted;
    int tip;

    public Gestiune(int id, String denumire, String deleted,int tip) {
        this.id = id;
        this.denumire = denumire;
        this.deleted=deleted;
        this.tip=tip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDenumire() {
        return denumire;
    }

    public void setDenumire(String denumire) {
        this.denumire = denumire;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }    

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    
    /**
     * Unlike get(int), this filters to deleted='n', and it swallows SQLException, returning null
     * as for "not found".
     */
    public static Gestiune findByDenumire(String denumire){
        Gestiune gestiune=null;
        String query="SELECT * FROM gestiuni WHERE denumire = ? AND deleted='n'";
        try{
            ResultSet rs=DBAccess.queryRowsWithParams(query,new Object[]{denumire});
            if(rs.next()){
                gestiune=new Gestiune(rs.getInt("gestiune_id"),rs.getString("denumire"),rs.getString("deleted"),rs.getInt("tip"));
            }
            rs.close();
        } catch (SQLException e) {
                e.printStackTrace();
        }
        return gestiune;
    }
    
    /**
     * No deleted filter, so a soft-deleted gestiune is still returned by key; returns null when
     * the id has no row.
     */
    public static Gestiune get(int id) throws SQLException{
        Gestiune gestiune=null;
        String query="SELECT * FROM gestiuni WHERE gestiune_id = ? ";
        ResultSet rs=DBAccess.queryRowsWithParams(query,new Object[]{id});
        if(rs.next()){
            gestiune=new Gestiune(rs.getInt("gestiune_id"),rs.getString("denumire"),rs.getString("deleted"),rs.getInt("tip"));
        }
        rs.close();
        return gestiune;
    }
    
    /**
     * The caller's query must select gestiune_id, denumire, deleted and tip, since the bean is
     * built from those columns; only the first row is read.
     */
    public static Gestiune findByQuery(String query,Object[] args) throws SQLException{
        Gestiune gestiune=null;
        ResultSet rs=DBAccess.queryRowsWithParams(query,args);
        if(rs.next()){
            gestiune=new Gestiune(rs.getInt("gestiune_id"),rs.getString("denumire"),rs.getString("deleted"),rs.getInt("tip"));
        }
        rs.close();
        return gestiune;
    }
    
    /**
     * Returns every row whose deleted is not 'y', newest rowid first; an empty Vector means none.
     */
    public static Vector<Gestiune> get () throws SQLException{
        Vector<Gestiune> gestiuni=new Vector<Gestiune>();
        String query="SELECT * FROM gestiuni WHERE deleted!='y' order by rowid desc";
        ResultSet rs=DBAccess.queryRowsWithParams(query,new Object[]{});
        while(rs.next()){
            gestiuni.add(new Gestiune(rs.getInt("gestiune_id"),rs.getString("denumire"),rs.getString("deleted"),rs.getInt("tip")));
        }
        rs.close();
        return gestiuni;
    }
    
    
    /**
     * True as soon as one tranzactii row has this gestiune as primitor with tip_operatie 'X'; the
     * handler stops after the first row.
     */
    public static boolean hasTranzactii(int id) {
        return (Boolean)DBAccess.queryWithHandler("select tip_operatie from tranzactii where primitor_gestiune_id=? and tip_operatie=?",new Object[]{id,"X"},new ResultSetHandler(){

            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if(rs.next())
                    return true;
                else return false;
            }
        });    
    }
    
    
    /**
     * Counts non-deleted gestiuni while leaving out gestiune_id 1, so with only that row present
     * the result is 0.
     */
    public static int getNrGestiuniDefinite() {
        return (Integer)DBAccess.queryWithHandler("select count(rowid) from gestiuni where deleted!='y' and gestiune_id!=?", new Object[]{1},new OneIntegerResultSetHandler());
    }    
    
    
    /**
     * Deletes children before parents. The first two subqueries find their rows by joining through
     * tranzactii on primitor_gestiune_id, so the tranzactii rows must still exist when they run.
     * When deleteArticole is true, every row of articole is removed, not only those linked to gid.
     */
    public static boolean deleteGestiune(int gid,boolean deleteArticole) {
        try {
            DBAccess.beginClientTransaction();
            DBAccess.fetchUidWithParams("delete from tranzactii_detalii_reale where tranzactie_detaliu_r_id in (select tdr.rowid from tranzactii_detalii_reale tdr left join tranzactii_detalii td on td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id  left join tranzactii t on td.tranzactie_id=t.tranzactie_id  where t.primitor_gestiune_id=?)",new Object[]{gid});
            DBAccess.fetchUidWithParams("delete from tranzactii_detalii where rowid in (select td.rowid from tranzactii_detalii td  left join tranzactii t on td.tranzactie_id=t.tranzactie_id  where t.primitor_gestiune_id=?)",new Object[]{gid});
            DBAccess.fetchUidWithParams("delete from tranzactii where primitor_gestiune_id=?", new Object[]{gid});
            if(deleteArticole)DBAccess.fetchUid("delete from articole ");
            DBAccess.commitClientTransaction();
            return true;
        } catch (Exception e) {
            // Any failure undoes all deletes made so far, reports the error in a dialog and makes
            // the method return false.
            DBAccess.rollbackClientTransaction();
            Messages.showError(null, "Stergerea nu a putut fi efectuata!", "Eroare");
            e.printStackTrace();
        }
        return false;
    }
}
