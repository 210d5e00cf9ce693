package norsatro.db.beans;

import java.sql.ResultSet;
import java.sql.SQLException;

import norsatro.Common;
import norsatro.db.DBAccess;

public class Intocmitor
{
    private int intocmitor_id;
    private String nume;
    private String cnp;
    
    boolean dontSave=false;
    
    public Intocmitor()
    {} 
    
    public Intocmitor(String _nume,String _cnp)
    {
        setNume(_nume);
        // The CNP is stored upper-cased with spaces removed, so a null _cnp throws here.
        setCnp(_cnp.toUpperCase().replaceAll(" ",""));
        setIntocmitor_id(-1);
        
    } 
    
    public void save() throws SQLException
    {
        // When set, save() leaves intocmitor_id unchanged.
        if(dontSave){
            return;
        }
        
        int id_intocmitor =0;
        
        boolean intocmitor_existent=false;
        
        String search_intocmitor="";
        
        // A non-blank CNP is the lookup key; only without one is the name matched, so two people
        // sharing a name and lacking a CNP resolve to the same row.
        if(getCnp() != null && !getCnp().trim().isEmpty()){
            search_intocmitor = "SELECT intocmitor_id FROM intocmitori WHERE cnp LIKE " + Common.likePattern(getCnp()) + " LIMIT 1";
            
        }else{
            search_intocmitor = "SELECT intocmitor_id FROM intocmitori WHERE nume LIKE " + Common.likePattern(getNume()) + " LIMIT 1";
        }
        
        ResultSet rs = DBAccess.queryRows(search_intocmitor);
        
        if(rs.next()){
            
            id_intocmitor = rs.getInt("intocmitor_id");
            
            intocmitor_existent =true;
        }
        
        rs.close();
        
        String query;
     
        if(!intocmitor_existent){
            
            // A null cnp is stored as NULL, as the search above allows it; otherwise spaces are
            // stripped and letters upper-cased as in the two-argument
            // constructor.
            query = "INSERT INTO intocmitori(nume,cnp) VALUES ("  + Common.quoteSql(getNume()) + "," + (getCnp() == null ? "NULL" : Common.quoteSql(getCnp().toUpperCase().replaceAll(" ",""))) + ")";
            
        }else{
            
            query = "UPDATE intocmitori SET nume = " + Common.quoteSql(getNume()) + (getCnp() == null ? "" : ", cnp = " + Common.quoteSql(getCnp().toUpperCase().replaceAll(" ",""))) + " WHERE intocmitor_id = " + id_intocmitor;
        }
         
        DBAccess.fetchUid(query);
        
        if(!intocmitor_existent){
            
            // newly inserted row: take the highest id
            String intocmitor_id_query = "SELECT intocmitor_id FROM intocmitori ORDER BY intocmitor_id DESC LIMIT 1";
            
            rs = DBAccess.queryRows(intocmitor_id_query);
            
            if(rs.next()){
                
                // The id is read as the highest in the table, so it matches this insert only if no
                // other row was added in between.
                this.intocmitor_id = rs.getInt("intocmitor_id");
            }
            
            rs.close();
            
        }else{
            
            this.intocmitor_id = id_intocmitor;
        } 
    }
    
    public static boolean exists(String nume, String cnp){
        
        String whc = "";
        
        // An empty or null name always reports false, even when a matching CNP exists.
        if(nume != null && !nume.isEmpty()){
            
            whc += " nume= " + Common.quoteSql(nume);
            // The CNP only narrows the match when given; with no CNP any row with this name
            // counts.
            if(cnp != null && !cnp.isEmpty()){
                whc += " AND cnp= " + Common.quoteSql(cnp);
            }
            whc += " AND 1=1";
            
            String query = "SELECT * FROM intocmitori WHERE " + whc;
            try
            {
                ResultSet rs = DBAccess.queryRows(query);
                if(!rs.next())
                    return false;
                else
                    return true;
            } 
            catch (SQLException ex)
            {
                // A query failure is reported as "does not exist" rather than propagated.
                ex.printStackTrace();
            }
            return false;
        }
        else return false;
    }
    
    public int getIntocmitor_id()
    {
        return intocmitor_id;
    }

    public void setIntocmitor_id(int intocmitor_id)
    {
        this.intocmitor_id = intocmitor_id;
    }

    public String getNume()
    {
        return nume;
    }

    public void setNume(String nume)
    {
        this.nume = nume;
    }

    public String getCnp()
    {
        return cnp;
    }

    public void setCnp(String cnp)
    {
        this.cnp = cnp;
    } 
    
    public boolean getDontSave()
    {
        return dontSave;
    }
    
    public void setDontSave(boolean dontSave)
    {
        this.dontSave = dontSave;
    } 
}
