package norsatro.db.beans;

import java.sql.ResultSet;
import java.sql.SQLException;

import norsatro.Common;
import norsatro.db.DBAccess;

public class Delegat
{
    private int delegatId;
    private Client client;
    private String auto;
    private String buletin;
    private String nume;
    boolean dontSave = false;

    public Delegat()
    {
        super();
    }

    /**
     * Spaces are removed from the car and ID values here; null for either would throw.
     */
    public Delegat( Client _client, String _auto, String _buletin, String _nume )
    {
        this.setClient( _client );
        this.setAuto( _auto.replace( " ", "" ).trim() );
        this.setBuletin( _buletin.replace( " ", "" ).trim() );
        this.setNume( _nume );
        this.setDelegat_id( -1 );
    }

    public void save() throws SQLException
    {
        // A delegate flagged dontSave is skipped entirely, and its id is left unchanged.
        if( dontSave ) return;

        int id_delegat = 0;
        boolean delegat_existent = false;
        String search_delegat = "";
        // Matching uses the ID document when it is non-blank, otherwise the name; only the first
        // LIKE match is taken, so similar entries can collide.
        if( ( this.getBuletin() != null ) && ( !this.getBuletin().trim().isEmpty() ) )
            search_delegat = "SELECT delegat_id FROM delegati WHERE buletin LIKE " + Common.likePattern( this.getBuletin() ) + " LIMIT 1";
        else
            search_delegat = "SELECT delegat_id FROM delegati WHERE nume LIKE " + Common.likePattern( this.getNume() ) + " LIMIT 1";
        ResultSet rs = DBAccess.queryRows( search_delegat );
        if( rs.next() )
        {
            id_delegat = rs.getInt( "delegat_id" );
            delegat_existent = true;
        }

        String query;
        rs.close();
        // Auto and buletin are stored uppercase without spaces, so both must be non-null at this
        // point, as must the client.
        if( !delegat_existent )
        {
            query = "INSERT INTO delegati(nume,auto,buletin,client_id) VALUES (" + Common.quoteSql( this.getNume() ) + "," +
            Common.quoteSql( this.getAuto().toUpperCase().replaceAll( " ", "" ) ) + "," +
            Common.quoteSql( this.getBuletin().toUpperCase().replaceAll( " ", "" ) ) + "," +
            this.getClient().getClient_id() + ")";
        }
        else
        {
            // An existing match is overwritten with this delegate's values, including moving it to
            // this client.
            query = "UPDATE delegati SET auto = " +
            Common.quoteSql( this.getAuto().toUpperCase().replaceAll( " ", "" ) ) + ", buletin = " +
            Common.quoteSql( this.getBuletin().toUpperCase().replaceAll( " ", "" ) ) + ", nume = " +
            Common.quoteSql( this.getNume() ) + "," +
            "client_id = " + this.getClient().getClient_id() + " WHERE delegat_id = " + id_delegat;
        }
        DBAccess.fetchUid( query );

        if( !delegat_existent )
        {
            // The new id is taken as the highest delegat_id among rows holding the values just
            // inserted for this client.
            String delegat_id_query = "SELECT delegat_id FROM delegati WHERE auto = ? AND buletin = ? AND client_id = ? ORDER BY delegat_id DESC LIMIT 1";
            rs = DBAccess.queryRowsWithParams( delegat_id_query, this.getAuto().toUpperCase().replaceAll( " ", "" ),
            this.getBuletin().toUpperCase().replaceAll( " ", "" ), this.getClient().getClient_id() );
            if( rs.next() )
            {
                delegatId = rs.getInt( "delegat_id" );
            }
            rs.close();
        }
        else
        {
            // On update, the object takes the id of the row that matched the search.
            delegatId = id_delegat;
        }
    }

    public static boolean existsDelegat( String nume, String buletin )
    {
        String whc = "";
        // A name is required; without it the method reports false and runs no query.
        if( ( nume == null ) || ( nume.isEmpty() ) ) return false;
        whc += " nume= ?";
        Object[] values = { nume };
        // The ID document narrows the match only when it is given; otherwise any row with this
        // name counts.
        if( ( buletin != null ) && ( !buletin.isEmpty() ) )
        {
            whc += " AND buletin= ?";
            values = new Object[] { nume, buletin };
        }
        // The trailing 1=1 leaves the condition unchanged.
        whc += " AND 1=1";

        String query = "SELECT * FROM delegati WHERE " + whc;
        try
        {
            ResultSet rs = DBAccess.queryRowsWithParams( query, values );
            if( rs.next() ) return true;
        }
        catch( SQLException ex )
        {
            // Query errors are printed and reported as "does not exist".
            ex.printStackTrace();
            return false;
        }
        return false;
    }

    public Client getClient()
    {
        return client;
    }

    public void setClient( Client client )
    {
        this.client = client;
    }

    public String getAuto()
    {
        return auto;
    }

    public void setAuto( String auto )
    {
        this.auto = auto;
    }

    public String getBuletin()
    {
        return buletin;
    }

    public void setBuletin( String buletin )
    {
        this.buletin = buletin;
    }

    public String getNume()
    {
        return nume;
    }

    public void setNume( String nume )
    {
        this.nume = nume;
    }

    public int getDelegat_id()
    {
        return delegatId;
    }

    public void setDelegat_id( int delegat_id )
    {
        this.delegatId = delegat_id;
    }

    public boolean getDontSave()
    {
        return dontSave;
    }

    public void setDontSave( boolean dontSave )
    {
        this.dontSave = dontSave;
    }
}
