/*
 * Declares the remote calls that a client makes through a ClientFactory proxy and that
 * HandlersImpl answers on the server. Extending RequestInitializableRequestProcessor lets the
 * server's processor factory pass each new implementation its request config before the call runs.
 */
package norsatro.xmlrpc;

import com.sun.rowset.CachedRowSetImpl;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import norsatro.Firma;

/** Server side handlers/actions
 *
 */
public interface Handlers extends Server.RequestInitializableRequestProcessor {
    public CachedRowSetImpl getRows(String query,String fkey, String user) throws SQLException;
    public CachedRowSetImpl getRows(String query,Object[] parameters, String fkey, String user) throws SQLException;
    public int uidRow(String query, String fkey)throws SQLException;
    public int uidRow(String query,Object[] parameters, String fkey)throws SQLException;
    public int beginTransaction(String fkey);
    public int commitTr(String fkey);
    public int rollbackTr(String fkey);
    public String getCurrentLock( String fkey);
    /**
     * A null result means there is nothing to copy, and Client.fetch then writes no file.
     */
    public byte[] fetch(File file);
    public Vector<Firma> getFirmeList(String userName);
    public int updateDB(String fkey);
    public Date getServerDate();
    public Vector<String> getServerVersion();
}
