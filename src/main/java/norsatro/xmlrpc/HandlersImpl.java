/*
 * Answers each remote call on the server by forwarding it to DBAccess, Firma or Updates. Every
 * query, update and transaction call passes along the caller's IP with fkey. Server's
 * request-specific factory creates an instance for each request and calls init before the method
 * runs, so clientIP is the address of the current caller.
 */
package norsatro.xmlrpc;

import com.sun.rowset.CachedRowSetImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import norsatro.Common;
import norsatro.Firma;
import norsatro.Updates;
import norsatro.db.DBAccess;

/**
 * Server side handlers/actions
 *
 */
public class HandlersImpl implements Handlers {

    Server.SBConfig config;
    String clientIP;
    /**
     * Maps a client IP to the user name sent with its latest getRows call. Later calls from the
     * same address overwrite the entry.
     */
    HashMap<String, String> activeClients = new HashMap();

    public HandlersImpl() {
    }

    public void init(Server.SBConfig pConfig) {
        config = pConfig;
        clientIP = config.getClientIpAddress();
    }

    synchronized public CachedRowSetImpl getRows(String query, String fkey, String user) throws SQLException {
        activeClients.put(clientIP, user);
        return DBAccess.queryRowSet(query, clientIP, fkey);
    }
    synchronized  public  CachedRowSetImpl getRows(String query, Object[] parameters, String fkey, String user) throws SQLException{
        activeClients.put(clientIP, user);
        return DBAccess.queryPreparedRowSet(query, parameters, clientIP, fkey);
    }
    synchronized public int uidRow(String query, String fkey)throws SQLException{
        return DBAccess.executeUpdate(query, clientIP, fkey);
    }
    synchronized public int uidRow(String query, Object[] parameters, String fkey)throws SQLException{
        return DBAccess.executePreparedUpdate(query, parameters, clientIP, fkey);
    }
    synchronized public int beginTransaction(String fkey) {
        DBAccess.beginTransaction(clientIP, fkey);
        // Answers 0 whatever DBAccess did, so the value carries no status. commitTr and rollbackTr
        // behave the same way.
        return 0;
    }

    synchronized public int commitTr(String fkey) {
        DBAccess.commitTransaction(clientIP, fkey);
        return 0;
    }

    synchronized public int rollbackTr(String fkey) {
        DBAccess.rollbackTransaction(clientIP, fkey);
        return 0;
    }

    synchronized public byte[] fetch(File f) {
        FileInputStream fis = null;
        try {
            // Only files inside the server's canonical working directory are read. Canonical paths
            // resolve "..", so a path like base/../x falls outside and returns null, as does a
            // missing file.
            File base = new File(System.getProperty("user.dir")).getCanonicalFile();
            File target = f.getCanonicalFile();
            if (!target.toPath().startsWith(base.toPath()) || !target.exists()) {
                return null;
            }
            fis = new FileInputStream(target);
            // The buffer is sized from the file's length at this moment. An IOException ends in
            // the null below, after the finally block closes the stream.
            byte[] b = new byte[(int) target.length()];
            fis.read(b);
            return b;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    synchronized public Vector<Firma> getFirmeList(String fkey) {
        return Firma.getFirmeList(fkey);
    }

    synchronized public String getCurrentLock( String fkey) {
        return DBAccess.getCurrentLock(fkey);
    }

    public int updateDB(String fkey) {
        Updates.updateDB(fkey);
        // Returns 1 once Updates.updateDB returns. Unlike the methods above, this one and the two
        // below are not synchronized.
        return 1;
    }

    public Date getServerDate(){
        return new Date();
    }
    
    public Vector<String> getServerVersion(){
        // Holds two entries: the application version, then the fixed string "2014".
        return new Vector(Arrays.asList(new String[]{Common.appVersion,"2014"}));
    }
}
