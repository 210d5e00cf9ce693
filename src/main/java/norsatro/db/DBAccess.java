/*
 * Runs SQL against per-firma SQLite connections and hides whether the program is the server or a
 * client. In server mode, the query, update and transaction methods do the same steps. Each takes
 * a connection from DBConnection under a user lock, runs the statement while holding the DBAccess
 * class monitor, and copies rows into a disconnected CachedRowSetImpl. It releases the lock only
 * when auto-commit is on, so a transaction keeps its lock from begin to commit or rollback. In
 * client mode the short-named methods forward the same calls through an XML-RPC Handlers proxy,
 * and all of them use the shared static firma key.
 */
package norsatro.db;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.logging.Level;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.util.ClientFactory;

import norsatro.Common;
import norsatro.Messages;
import norsatro.frames.JDialogClientConfig;
import norsatro.frames.JDialogError;
import norsatro.utils.SBThrowable;
import norsatro.xmlrpc.Client;
import norsatro.xmlrpc.Handlers;

public class DBAccess {
	
	
	/**
	 * Lock owner name for every local (non-client) call, so all local calls share one lock
	 * identity per firma.
	 */
	public static final String serverUser = "server";	
	public static String lastUser = null;
	
	/**
	 * Current database key shared by the short-named methods; DEFAULT_FIRMA makes
	 * DBConnection.openConnection use Common.dbFilePath. Changed through setFirmakey.
	 */
	private static String firmaKey = DBConnection.DEFAULT_FIRMA;
	
	/**
	 * Runs a plain query and returns its rows copied into a CachedRowSetImpl, which stays readable
	 * after the finally block closes the statement and result set.
	 */
	public static CachedRowSetImpl queryRowSet(String query, String user, String firma) throws SQLException {
		ResultSet rs = null;
		Statement s = null;
		Connection con = null;
		try{
			// Acquired outside the class monitor, so a thread waiting in DBConnection for another
			// user's lock does not hold DBAccess.class while it sleeps.
			con = DBConnection.acquireConnection(user, firma);
			// Only one statement runs at a time across all threads and firmas in this process.
			synchronized(DBAccess.class){
				s = con.createStatement();
				rs = s.executeQuery(query);
				
				CachedRowSetImpl crs = new CachedRowSetImpl();
				crs.populate(rs);
				Throwable t = new Throwable();
				t.getStackTrace();
				// Logging skips any query whose lowercase text contains " document_draft", e.g.
				// "select * from document_draft".
				if (Common.logger.isLoggable(Level.INFO) && Common.logQuery && query.toLowerCase().indexOf(" document_draft") == -1){
					Common.logger.log(Level.INFO, firma+" "+user+" "+query, new SBThrowable(3));
				}
				return crs;
			}
		} catch (SQLException e){
			e.printStackTrace();
			// "db file not found" is the message DBConnection.openConnection throws when the
			// SQLite file is missing; that case shows no error dialog and is left to the caller.
			if (!"db file not found".equals(e.getMessage()))
					(new JDialogError(null, e)).setVisible(true);
			if (s!=null) s.close();
			throw e;
		} finally{
			if (rs!=null) rs.close();
			if (s!=null) s.close();
			if (con!=null){
				// Inside a transaction auto-commit is off, so the lock stays with this user until
				// commitTransaction or rollbackTransaction releases it.
				if (con.getAutoCommit()) DBConnection.releaseConnection(firma);
			}
		}
	}
	
	/**
	 * Same flow as queryRowSet with positional parameters, but a SQLException is rethrown wrapped
	 * in a RuntimeException, so this method declares none.
	 */
	public static CachedRowSetImpl queryPreparedRowSet(String query, Object[] params, String user, String firma) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection con = null;
		try{
			con = DBConnection.acquireConnection(user, firma);
			synchronized(DBAccess.class){
				ps = con.prepareStatement(query);
				bindParams(ps, params);
				rs = ps.executeQuery();
				
				CachedRowSetImpl crs = new CachedRowSetImpl();
				crs.populate(rs);
				if (Common.logger.isLoggable(Level.INFO) && Common.logQuery && query.toLowerCase().indexOf(" document_draft") == -1){
					Common.logger.log(Level.INFO, firma+" "+user+" "+query+" "+((params!=null)?Arrays.toString(params):""), new SBThrowable(3));
				}
				return crs;
			}
		} catch (SQLException e){
			if (!"db file not found".equals(e.getMessage()))
					(new JDialogError(null, e)).setVisible(true);
			e.printStackTrace();
			if (ps!=null) try {
				ps.close();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(e);
		} finally{
			try {
				if (rs!=null) rs.close();
				if (ps!=null) ps.close();
				if (con!=null){
					if (con.getAutoCommit()) DBConnection.releaseConnection(firma);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs an INSERT, UPDATE or DELETE and returns the driver's affected-row count; errors show a
	 * dialog and are rethrown.
	 */
	public static int executeUpdate(String query, String user, String firma) throws SQLException {
		Connection con = null;
		Statement stmt = null;
		
		try{
			con = DBConnection.acquireConnection(user, firma);
			synchronized(DBAccess.class){
					stmt = con.createStatement();
				
					int result = stmt.executeUpdate(query);
					if (Common.logger.isLoggable(Level.INFO) && Common.logInsertUpdate && query.toLowerCase().indexOf(" document_draft") == -1)
						Common.logger.log(Level.INFO, firma+" "+user+" "+query, new SBThrowable(3));
					return result;
			}
		} catch (SQLException e){
			(new JDialogError(null, e)).setVisible(true);
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt!=null) stmt.close();
			if (con!=null) {
				if (con.getAutoCommit()) DBConnection.releaseConnection(firma);
			}
		}
	}
	
	/**
	 * Parameterised form of executeUpdate; params bind in order to the ? placeholders through
	 * bindParams.
	 */
	public static int executePreparedUpdate(String query, Object[] params, String user, String firma) throws SQLException {
		Connection con = null;
		PreparedStatement ps = null;
		
		try{
			con = DBConnection.acquireConnection(user, firma);
			synchronized(DBAccess.class){
					ps = con.prepareStatement(query);
					if (query.indexOf("'")>=0) System.out.println("WARNING ' FOUND IN QUERY!");
					bindParams(ps, params);
					int result = ps.executeUpdate();
					if (Common.logger.isLoggable(Level.INFO) && Common.logInsertUpdate && query.toLowerCase().indexOf(" document_draft") == -1)
						Common.logger.log(Level.INFO, firma+" "+user+" "+query+" "+((params!=null)?Arrays.toString(params):""), new SBThrowable(3));
					return result;
			}
		} catch (SQLException e){
			(new JDialogError(null, e)).setVisible(true);
			e.printStackTrace();
			throw e;
		} finally {
			if (ps!=null) ps.close();
			if (con!=null) if (con.getAutoCommit()) DBConnection.releaseConnection(firma);
		}
	}

	/**
	 * Turns off auto-commit on the firma's connection; because the statement methods then skip
	 * releaseConnection, this user keeps the lock across every statement until commit or rollback.
	 * Failures show a dialog and are not rethrown.
	 */
	public static void beginTransaction(String user, String firma){
		try {
			Connection con = DBConnection.acquireConnection(user, firma);
			con.setAutoCommit(false);
			if (Common.logger.isLoggable(Level.INFO) && (Common.logInsertUpdate || Common.logQuery))
					Common.logger.log(Level.INFO, "\n"+firma+" "+user+" begin transaction\n", new SBThrowable(3));
		} catch (Exception e) {
			(new JDialogError(null, e)).setVisible(true);
			e.printStackTrace();
		} 
	}
	
	public static void commitTransaction(String user, String firma) {
		try{
			Connection con = DBConnection.acquireConnection(user, firma);
			// Committing with auto-commit already on returns early after printing a stack trace;
			// the finally block still runs.
			if (con.getAutoCommit()) {
				System.err.println("Already in auto-commit");
				try {
					throw new RuntimeException("Already in auto-commit");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			DBConnection.acquireConnection(user, firma).commit();
			if (Common.logger.isLoggable(Level.INFO) && (Common.logInsertUpdate || Common.logQuery))
					Common.logger.log(Level.INFO, "\n"+firma+" "+user+" commit transaction\n", new SBThrowable(3));
		} catch(Exception e) {
			(new JDialogError(null, e)).setVisible(true);
			e.printStackTrace();
		} finally{
			// Runs after success, failure and the early return alike: restores auto-commit and
			// frees the lock so other users can acquire the connection.
			try {
				Connection con = DBConnection.acquireConnection(user, firma);
				con.setAutoCommit(true);
				DBConnection.releaseConnection(firma);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Steps run in order: rollback, restore auto-commit, free the lock, log. An exception stops at
	 * the failing step and shows the error dialog.
	 */
	public static void rollbackTransaction(String user, String firma) {
		try{
			Connection con = DBConnection.acquireConnection(user, firma);
			con.rollback();
			con.setAutoCommit(true);
			DBConnection.releaseConnection(firma);
			if (Common.logger.isLoggable(Level.INFO) && (Common.logInsertUpdate || Common.logQuery))
					Common.logger.log(Level.INFO, "\n"+firma+" "+user+" rollback transaction\n", new SBThrowable(3));
		} catch(Exception e) {
			(new JDialogError(null, e)).setVisible(true);
			e.printStackTrace();
		}
	}
	
	//////////////////////////////////////////////////
	// go through the xml rpc client when running as client
	
	public static CachedRowSetImpl queryRows(String query) throws SQLException {
		// Client mode asks the server through the XML-RPC Handlers proxy, sending the firma key
		// and the logged user's name, or "" when nobody is logged in; server mode queries locally
		// as serverUser.
		if (Common.isClient()){
			synchronized (DBAccess.class) {
				try {
					ClientFactory factory = Client.getFactory();
					Handlers hs = (Handlers) factory.newInstance(Handlers.class);

					return hs.getRows(query, getFirmakey(),Common.getLoggedUser()!=null?Common.getLoggedUser().getUserName():"");
				} catch (SQLException ex) {
					// A missing database file on the server is reported as a firma that no longer
					// exists: the user is warned and the JVM exits.
					if (Common.isClient() && "db file not found".equals(ex.getMessage())) {
						Messages.showWarning(null, "Firma selectata nu mai exista. Reporniti programul si alegeti o noua firma.", "Atentie");
						System.exit(0);
					}
					return null;
				} catch (Exception ex) {
					// An XmlRpcException as cause opens the client configuration dialog instead of
					// the error dialog; every failure path returns null.
					if (ex.getCause() instanceof XmlRpcException) {
						(new JDialogClientConfig(null)).setVisible(true);
						return null;
					} else {
						(new JDialogError(null, ex)).setVisible(true);
						ex.printStackTrace();
						return null;
					}
				}
			}
		} else {
			return queryRowSet(query, serverUser, firmaKey); 
		}
	}
	
	/**
	 * Varargs form of queryRows with bound parameters; declares no SQLException because
	 * queryPreparedRowSet wraps it.
	 */
	public static CachedRowSetImpl queryRowsWithParams(String query, Object... params) {
		if (Common.isClient()){
			synchronized (DBAccess.class) {
				try {
					ClientFactory factory = Client.getFactory();
					Handlers hs = (Handlers) factory.newInstance(Handlers.class);
					
					return hs.getRows(query, params, getFirmakey(),Common.getLoggedUser()!=null?Common.getLoggedUser().getUserName():"");
				} catch (SQLException ex){
					if (Common.isClient() && "db file not found".equals(ex.getMessage())) {
						Messages.showWarning(null, "Firma selectata nu mai exista. Reporniti programul si alegeti o noua firma.", "Atentie");
						System.exit(0);
					}
					return null;
				} catch (Exception ex) {
					if (ex.getCause() instanceof XmlRpcException) {
						(new JDialogClientConfig(null)).setVisible(true);
					}
					ex.printStackTrace();
					return null;
				}
			}
		} else {
			return queryPreparedRowSet(query, params, serverUser, firmaKey); 
		}
	}
		
	/**
	 * Passes the rows from queryRowsWithParams to the handler, which receives null when the
	 * client-side query failed.
	 */
	public static Object queryWithHandler(String query, Object[] params, ResultSetHandler rh){
		try {
			return rh.handle(queryRowsWithParams(query, params));
		} catch (SQLException ex) {
			ex.printStackTrace();
			(new JDialogError(null, ex)).setVisible(true);
			return null;
		}	
	}
	
	/**
	 * Runs directly on the given user and firma, bypassing client mode and the current firma key.
	 */
	public static Object queryWithHandlerFor(String query, Object[] params, ResultSetHandler rh, String user, String firma){
		try {
			return rh.handle(queryPreparedRowSet(query, params, user, firma));
		} catch (SQLException ex) {
			ex.printStackTrace();
			(new JDialogError(null, ex)).setVisible(true);
			return null;
		}	
	}
	
	public static int queryInt(String query, Object[] params){
		Integer result = (Integer)queryWithHandler(query, params, new OneIntegerResultSetHandler());
		// A null handler result, e.g. after a failed query, becomes 0.
		return result != null ? result : 0;
	}
	
	public static int queryIntFor(String query, Object[] params, String user, String firma){
		return (Integer)queryWithHandlerFor(query, params, new OneIntegerResultSetHandler(), user, firma);
	}
	
	/**
	 * Client mode returns the server's uidRow reply as an Integer, or 0 on any failure; server
	 * mode returns executeUpdate's affected-row count.
	 */
	public static int fetchUid(String query) throws SQLException {
		if (Common.isClient()){
			synchronized (DBAccess.class) {
				try {
					ClientFactory factory = Client.getFactory();
					Handlers hs = (Handlers) factory.newInstance(Handlers.class);
					return Integer.valueOf(hs.uidRow(query, getFirmakey()));
				} catch (Exception ex) {
					if (ex.getCause() instanceof XmlRpcException) (new JDialogClientConfig(null)).setVisible(true);
					ex.printStackTrace();
					return 0;
				}
			}
		} else return executeUpdate(query, serverUser, firmaKey);
	}
	
	/**
	 * Parameterised form of fetchUid with the same client and server split.
	 */
	public static int fetchUidWithParams(String query, Object[] param) throws SQLException {
		if (Common.isClient()){
			synchronized (DBAccess.class) {
				try {
					ClientFactory factory = Client.getFactory();
					Handlers hs = (Handlers) factory.newInstance(Handlers.class);
					return Integer.valueOf(hs.uidRow(query, param, getFirmakey()));
				} catch (Exception ex) {
					if (ex.getCause() instanceof XmlRpcException) (new JDialogClientConfig(null)).setVisible(true);
					ex.printStackTrace();
					return 0;
				}
			}
		}
		else return executePreparedUpdate(query, param, serverUser, firmaKey);
	}
	
	/**
	 * Starts a transaction on the server in client mode, otherwise locally as serverUser on the
	 * current firma; pair it with commitClientTransaction or rollbackClientTransaction, which free
	 * the lock.
	 */
	public static void beginClientTransaction() {
		if (Common.isClient()){
			synchronized (DBAccess.class) {
				try {
					ClientFactory factory = Client.getFactory();
					Handlers hs = (Handlers) factory.newInstance(Handlers.class);
					hs.beginTransaction(getFirmakey());
				} catch (Exception ex) {
					if (ex.getCause() instanceof XmlRpcException) (new JDialogClientConfig(null)).setVisible(true);
					ex.printStackTrace();
				}
			}
		} else beginTransaction(serverUser, firmaKey);
	}
	
	public static void commitClientTransaction() {
		if (Common.isClient()){
			synchronized (DBAccess.class) {
				try {
					ClientFactory factory = Client.getFactory();
					Handlers hs = (Handlers) factory.newInstance(Handlers.class);
					hs.commitTr(getFirmakey());
				} catch (Exception ex) {
					if (ex.getCause() instanceof XmlRpcException) (new JDialogClientConfig(null)).setVisible(true);
					ex.printStackTrace();
				}
			}
		} else commitTransaction(serverUser, firmaKey);
	}
	
	public static void rollbackClientTransaction() {
		if (Common.isClient()){
			synchronized (DBAccess.class) {
				try {
					ClientFactory factory = Client.getFactory();
					Handlers hs = (Handlers) factory.newInstance(Handlers.class);
					hs.rollbackTr(getFirmakey());
				} catch (Exception ex) {
					if (ex.getCause() instanceof XmlRpcException) (new JDialogClientConfig(null)).setVisible(true);
					ex.printStackTrace();
				}
			}
		} else rollbackTransaction(serverUser, firmaKey);
	}
	
	
	// binds the parameters to the statement and returns them as text
	protected static String bindParams(PreparedStatement stmt, Object[] params) throws SQLException{
		String r = "";
		// A null array binds nothing and returns "".
		if (params == null) return "";
		for (int i=0; i<params.length; i++){
			if (params[i] instanceof String && ((String)params[i]).indexOf("'")>0)
				System.err.println("' in params!!!");
			if (params[i]!=null) {
				// JDBC parameter indexes start at 1. Example: {5, null, "a"} binds 5 to 1, SQL
				// NULL to 2, "a" to 3 and returns " 5 (null) a".
				stmt.setObject(i+1, params[i]);
				r+=" "+params[i];
			}
			else {
				// setNull needs a SQL type, so a null is bound as VARCHAR.
				stmt.setNull(i+1, Types.VARCHAR);
				r+=" (null)";
			}
		}
		return r;
	}

	public static String getFirmakey() {
		return firmaKey;
	}

	public static void setFirmakey(String firmakey) {
		firmaKey = firmakey;
		// Also points Common's firma paths at the new key, which DBConnection.openConnection reads
		// through Common.getFirmaDbPath.
		Common.setFirmaPaths(firmakey);
	}
	
	/**
	 * Returns the user holding the lock for fkey, or null when it is free; in client mode the
	 * server is asked, and null also comes back on RPC failure.
	 */
	public static String getCurrentLock(String fkey) {
		if (Common.isClient()){
			synchronized (DBAccess.class) {
				try {
					ClientFactory factory = Client.getFactory();
					Handlers hs = (Handlers) factory.newInstance(Handlers.class);
					return hs.getCurrentLock(fkey);
				} catch (Exception ex) {
					if (ex.getCause() instanceof XmlRpcException) (new JDialogClientConfig(null)).setVisible(true);
					ex.printStackTrace();
					return null;
				}
			}
		}
		else return DBConnection.getLockOwner(fkey);
	}
	
}
