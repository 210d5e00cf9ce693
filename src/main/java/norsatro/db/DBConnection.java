package norsatro.db;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import norsatro.Common;

/**
 * Handles set of opened connections
 *
 */
public class DBConnection{
	/**
	 * Holds one connection and at most one lock-owner user per db key. Both maps are guarded by
	 * DBConnection.class.
	 */
	private static HashMap<String, Connection> connections = new HashMap<String, Connection>();
	private static HashMap<String, String> connectionLocks = new HashMap<String, String>();
	
	/**
	 * 1000*12 = 12000 ms.
	 */
	private static long busyWaitTimeout = 1000*12; //ms to wait for a busy connection to be released
	
	public static final String DEFAULT_FIRMA = "__default__";
	
	/**
	 * Returns a DB connection bound to a key (firma). If a connection doesn't exist,
	 * or is closed, a new one will be created and bound to the provided key.
	 * If the connection is locked by another user, this waits until it is released;
	 * if it is still busy after the timeout, it is closed and a new one is acquired.
	 * @param user user that takes the lock on the connection
	 * @param firma db key to bind to
	 * @return the connection bound to the key
	 * @throws SQLException
	 */
	public static Connection acquireConnection(String user, String firma) throws SQLException{
		try{
			Connection connection = null;
			String lock = null;
			
			// A null firma falls back to the "firma" property, then to DEFAULT_FIRMA.
			String dbkey = firma==null?Common.properties.getProperty("firma", DEFAULT_FIRMA):firma;
			
			synchronized(DBConnection.class){
				connection = connections.get(dbkey);
				lock = connectionLocks.get(dbkey);
				if (connection==null || connection.isClosed()){
					lock = user; 
					
					connection = openConnection(dbkey);

					//safety stopper
					if (connections.get(dbkey)!=null && !connections.get(dbkey).isClosed()){
						return getConnection();
					}
						
					
					connections.put(dbkey, connection);
		
					// Checked only when assertions are enabled.
					assert "native".equals(connection.getMetaData().getDriverVersion()) : "Native driver not loaded!";
					
					connectionLocks.put(dbkey, user);
					return connection;
					
				} else {
					if (lock==null){
						lock = user;
						connectionLocks.put(dbkey, lock);
						return connection;
					}
				}
			}
			// Reached only when another holder was seen. The same user re-enters directly; other
			// users poll every 300 ms until busyWaitTimeout.
			if (lock!=null){
				if (lock.equals(user)){
					return connection;
				} else{
					long t = System.currentTimeMillis();
					while (lock!=null && !connection.isClosed() && System.currentTimeMillis()-t<busyWaitTimeout){
						synchronized(DBConnection.class){
							lock = connectionLocks.get(dbkey);
						}
						try {
							Thread.sleep(300);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
						System.out.println("waiting for not-busy connection...");
					}
				}
				// If it is still held after the timeout, the connection is closed and its lock
				// dropped, so the retry opens a fresh one. Otherwise the retry takes the now-free
				// connection.
				if (!connection.isClosed() && lock!=null) {
					System.err.println("Connection still busy!");
					try {
						if (!connection.isClosed()) connection.close();
					}catch (Exception e){
						e.printStackTrace();
					}
					releaseConnection(firma);
					return acquireConnection(user, firma);
				}
				else return acquireConnection(user, firma);
			} else return null;
		} catch (SQLException sx) {
			System.out.println("Couldn't get connection!");
			sx.printStackTrace();
			throw sx;
		} catch (ClassNotFoundException cx) {
			System.out.println("Couldn't load driver!");
			cx.printStackTrace();
			// A missing driver class or encoding failure ends the process with status 1.
			System.exit(1);
			return null;
		} catch (UnsupportedEncodingException uncex){
			System.out.println("Couldn't load driver!");
			uncex.printStackTrace();
			System.exit(1);
			return null;
		}
	}
	
	public static Connection getConnection() throws SQLException{
		return acquireConnection("server", DBAccess.getFirmakey());
	}
	
	public static Connection openConnection(String firma) throws ClassNotFoundException, UnsupportedEncodingException, SQLException{
		Class.forName("org.sqlite.JDBC");
		String url = "";
		if ("_FIRMATEST_".equals(firma)) {//test connection
				url = "jdbc:sqlite:"+Common.testDbPath;
		} else {
			if ("_FIRMATEMP_".equals(firma)) {
				url = "jdbc:sqlite:"+Common.pendingText;
			} else {
				if (!DEFAULT_FIRMA.equals(firma)) url = "jdbc:sqlite:"+Common.getFirmaDbPath(firma);
				else url = "jdbc:sqlite:"+Common.dbFilePath;
			}
		}
		// SQLite would create a missing file on connect. Checking first turns that into "db file
		// not found", which callers match by message.
		if (!new File(url.substring("jdbc:sqlite:".length())).exists()) {
			throw new SQLException("db file not found");
		}
		Connection lc = DriverManager.getConnection(url); 
		return lc;
	}
	
	//releases the lock held on the connection
	public static void releaseConnection(String firma) {
		// Drops the lock whoever holds it; the connection stays open and cached.
		String dbkey = firma==null?Common.properties.getProperty("firma", DEFAULT_FIRMA):firma;
		synchronized(DBConnection.class){
			connectionLocks.remove(dbkey);
		}
	}
	
	/**
	 * A static synchronized method locks DBConnection.class, the same monitor as the blocks above.
	 */
	public static synchronized String getLockOwner(String firma){
		return connectionLocks.get(firma);
	}
}
