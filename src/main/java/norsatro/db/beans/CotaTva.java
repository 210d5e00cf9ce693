/*
 * Models one row of the cote_tva table and wraps the SQL lookups on it, all run through DBAccess.
 * Instances come from the constructors or from get, and toString builds their display text. The
 * static helpers either read one column by tva_id or match on fixed ids and field values. Flag
 * columns are held as single chars, and only a lowercase 'y' counts as set.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;

public class CotaTva
{
    public static final int DEFAULT_TVA_ID = 6;

    private String denumire;
    private int procent;
    private int procentDecl;
    private char taxareInversa;
    private char implicit;
    private int tvaId;
    private char deletable;

    public CotaTva()
    {
        super();
    }

    public CotaTva( int _tva_id, String _denumire, int _procent, char _implicit )
    {
        tvaId = _tva_id;
        denumire = _denumire;
        procent = _procent;
        implicit = _implicit;
    }

    /**
     * Delegates first, so the four shared fields are set before the extra ones are assigned.
     */
    public CotaTva( int _tva_id, String _denumire, int _procent, int procent_decl, char _implicit, char taxareInversa, char deletable )
    {
        this( _tva_id, _denumire, _procent, _implicit );
        procentDecl = procent_decl;
        this.taxareInversa = taxareInversa;
        this.deletable = deletable;
    }

    public int getTvaId()
    {
        return tvaId;
    }

    public String getDenumire()
    {
        return denumire;
    }

    public int getProcent()
    {
        return procent;
    }

    public char getImplicit()
    {
        return implicit;
    }

    public int getProcent_decl()
    {
        return procentDecl;
    }

    public void setProcent_decl( int procent_decl )
    {
        procentDecl = procent_decl;
    }

    public char getTaxareInversa()
    {
        return taxareInversa;
    }

    public void setTaxareInversa( char taxareInversa )
    {
        this.taxareInversa = taxareInversa;
    }

    /**
     * Any char other than 'y', including the unset default, gives false.
     */
    public boolean isTaxareInversa()
    {
        return taxareInversa == 'y';
    }

    public char getDeletable()
    {
        return deletable;
    }

    public void setDeletable( char deletable )
    {
        this.deletable = deletable;
    }

    /**
     * The first matching case wins. A procent of 19 gives "19%". For a reverse-charge rate with
     * procent 0, procentDecl 9 gives "9% T Inversa". Other ids except -1 and -100 give "0% - "
     * plus the name, and those two ids show the name alone.
     */
    @Override
    public String toString()
    {
        if( procent != 0 ) return procent + "%";
        if( taxareInversa == 'y' && tvaId != -100 ) return procentDecl + "%" + " T Inversa";
        if( tvaId != -1 && tvaId != -100 ) return procent + "% - " + denumire;
        return denumire;
    }

    /**
     * The BigDecimal is bound as a query parameter, and rows whose deleted flag is 'y' are
     * skipped; the handler's result is cast to int.
     */
    public static int getIdByProcent( BigDecimal cota )
    {
        String query = "select * from cote_tva where deleted!='y' and procent=?";
        Object[] values = {cota};
        return (int) DBAccess.queryWithHandler( query, values, new OneIntegerResultSetHandler() );
    }

    /**
     * A missing row yields "n", so the result is false; only the first character of the column is
     * compared.
     */
    public static boolean is_0_TaxareInversaDeleted()
    {
        String query = "SELECT deleted FROM cote_tva WHERE tva_id = ?";
        Object[] values = {5};
        String deleted = (String) DBAccess.queryWithHandler( query, values, new ResultSetHandler()
        {
            @Override
            public Object handle( ResultSet rs ) throws SQLException
            {
                if( rs.next() ) return rs.getString( "deleted" );
                return "n";
            }
        } );

        return deleted.toCharArray()[0] == 'y';
    }

    /**
     * All four checks must pass, and the name must match "T Inversa" exactly, case included.
     */
    public static boolean isReverseChargeRate( CotaTva cota )
    {
        if( cota.getTvaId() == -100 )
            if( cota.getProcent() == 0 )
                if( cota.getProcent_decl() == 0 )
                    if( cota.getDenumire().equals( "T Inversa" ) ) return true;

        return false;
    }

    /**
     * Returns null when no row matches; each of the three flag columns is reduced to its first
     * character.
     */
    public static CotaTva get( int id ) throws SQLException
    {
        CotaTva cota = null;
        String query = "SELECT * FROM cote_tva WHERE tva_id=?";
        ResultSet rs = DBAccess.queryRowsWithParams( query, new Object[] { id } );
        if( rs.next() ) cota = new CotaTva( rs.getInt( "tva_id" ), rs.getString( "denumire" ), rs.getInt( "procent" ), rs.getInt( "procent_decl" ), rs.getString( "implicit" ).charAt( 0 ), rs.getString( "taxare_inversa" ).charAt( 0 ), rs.getString( "deletable" ).charAt( 0 ) );
        return cota;
    }

    /**
     * The listed ids return true without touching the database; any other id reads its flag.
     */
    public static boolean isTaxareInversa( int id )
    {
        // these ids are always treated as reverse-charge rates
        if( id == 5 ) return true;

        if( ( id == 1000 ) || ( id == 1001 ) || ( id == 1002 ) ) return true;

        String query = "SELECT taxare_inversa FROM cote_tva WHERE tva_id = ?";
        Object[] values = { id };
        char taxare_inversa = (char) DBAccess.queryWithHandler( query, values, new ResultSetHandler()
        {
            @Override
            public Object handle( ResultSet rs ) throws SQLException
            {
                if( rs.next() ) return rs.getString( "taxare_inversa" ).toCharArray()[0];

                // Closed only on the no-row path, which then reports 'n'.
                rs.close();
                return 'n';
            }
        } );

        return taxare_inversa == 'y';
    }

}
