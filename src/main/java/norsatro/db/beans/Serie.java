/*
 * Holds one document numbering series read from the serii table, plus a map from document type
 * codes to one-letter prefixes that all instances share. Every constructor writes the same seven
 * entries into that static map, so the map is filled once any Serie has been built, and getPrefix
 * builds a throwaway instance for exactly that reason. findBySerieAndTip and getSerieCodById run a
 * parameterised query through DBAccess with an anonymous ResultSetHandler that maps the first row,
 * or returns null when no row matches.
 */
package norsatro.db.beans;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

public class Serie implements Serializable{
    private int primulNumar;
    private int serieId;
    private int increment;   
    private int layoutId;    
    private String denumire;
    private String sablon;
    private String serie;
    private char tipSerie;
    /**
     * Static and public, so any caller can read or change it. The repeated puts from the
     * constructors overwrite each key with the same value. BC and BCOB share the prefix b.
     */
    public static HashMap<String,String> prefixes=new HashMap<String, String>();

    /**
     * Sets no fields; its only effect is to fill the prefix map.
     */
    public Serie()
    {
               // toate tipurile de documente
                prefixes.put("FCT", "f");
                prefixes.put("AV", "a");
                prefixes.put("NIR", "n");

                prefixes.put("BT", "t");
                prefixes.put("BC", "b");
                prefixes.put("BCOB", "b");

                prefixes.put("PVPP", "v");
    
    }

    /**
     * Same as the full constructor below, except that serieId stays 0.
     */
    public Serie(String _denumire, String _serie, String _sablon, int _nr_initial, int _increment, char _tip_serie,int _layout_id)
    {
                // toate tipurile de documente
                prefixes.put("FCT", "f");
                prefixes.put("AV", "a");
                prefixes.put("NIR", "n");

                prefixes.put("BT", "t");
                prefixes.put("BC", "b");
                prefixes.put("BCOB", "b");

                prefixes.put("PVPP", "v");

                denumire = _denumire;
                serie = _serie;
                sablon = _sablon;
                primulNumar = _nr_initial;
                increment = _increment;
                tipSerie = _tip_serie;
                layoutId=_layout_id;
    }


    public Serie(int _serie_id, String _denumire, String _serie, String _sablon, int _nr_initial, int _increment, char _tip_serie,int _layout_id)
    {
                // toate tipurile de documente
                prefixes.put("FCT", "f");
                prefixes.put("AV", "a");
                prefixes.put("NIR", "n");

                prefixes.put("BT", "t");
                prefixes.put("BC", "b");
                prefixes.put("BCOB", "b");

                prefixes.put("PVPP", "v");
                serieId = _serie_id;
                denumire = _denumire;
                serie = _serie;
                sablon = _sablon;
                primulNumar = _nr_initial;
                increment = _increment;
                tipSerie = _tip_serie;
                layoutId=_layout_id;
    }


    /**
     * Fills the id, the name and the series code; the numeric fields stay 0 and tipSerie stays the
     * zero char.
     */
    public Serie(String _denumire, String _serie, int _serie_id, String _sablon)
    {
                // toate tipurile de documente
                prefixes.put("FCT", "f");
                prefixes.put("AV", "a");
                prefixes.put("NIR", "n");

                prefixes.put("BT", "t");
                prefixes.put("BC", "b");
                prefixes.put("BCOB", "b");

                prefixes.put("PVPP", "v");

                serieId = _serie_id;
                denumire = _denumire;
                serie = _serie;
    }




    public int getIncrement()
    {
        return increment;
    }

    public String getSerie()
    {
        return serie;
    }

    public String getDenumire()
    {
        return denumire;
    }

    public char getTipSerie()
    {
        return tipSerie;
    }

    public int getSerieId()
    {
        return serieId;
    }

    public String getSablon()
    {
        return sablon;
    }

    public int getPrimulNumar()
    {
        return primulNumar;
    }

    @Override
    public String toString()
    {
        // A null or empty name gives just the code; otherwise code "FX" with name "Facturi" gives
        // "FX (Facturi)".
        if (denumire == null || denumire.equals(""))
            return serie;
        else
            return serie + " (" + denumire + ")";
    }
    /**
     * Returns the first row whose series code and type both match, or null; the first character of
     * the tip_serie column becomes tipSerie.
     */
    public static Serie findBySerieAndTip(String serie,String tipSerie)
    {
                String query="select * from serii where serie=? and tip_serie=?";
                Object[] params=new Object[]{serie,tipSerie};
                ResultSetHandler hndlr=new ResultSetHandler(){

                    @Override
                    public Object handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            Serie s = new Serie(rs.getInt("serie_id"), rs.getString("denumire"),
                                rs.getString("serie"), rs.getString("sablon"), rs.getInt("nr_initial"), rs.getInt("increment"),
                                rs.getString("tip_serie").charAt(0),rs.getInt("layout_id"));

                            return s;
                        } else {
                            return null;
                        }
                    }
                    };
                return (Serie)DBAccess.queryWithHandler(query, params, hndlr);
    }

    /**
     * Returns the series code string for the id, or null if no row exists.
     */
    public static String getSerieCodById(int serieId)
    {

        String query="select serie from serii where serie_id=?";
        Object[] params=new Object[]{serieId};
        ResultSetHandler hndlr=new ResultSetHandler(){

                    @Override
                    public Object handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            // Column 1 is serie, the only column selected.
                            return rs.getString(1);
                        } else {
                            return null;
                        }
                    }
        };
        return (String)DBAccess.queryWithHandler(query, params, hndlr);
    }

    /**
     * An unknown or null type code gives an empty string, never null; e.g. "BCOB" gives "b" and
     * "XYZ" gives "".
     */
    public static final String getPrefix(String tipDoc)
    {
        // Constructing any Serie refills the static map, so the lookup below never sees it empty.
        Serie s=new Serie();
        String ret=s.prefixes.get(tipDoc);
        if(ret==null) ret="";
        return ret;
    }

}
