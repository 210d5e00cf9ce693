/*
 * Copies the tables of a second SQLite database file into the database reached through
 * DBConnection, converting columns along the way. migrateDatabase drives the run. It stores the
 * file in databaseFile and turns off auto-commit on the DBConnection connection. It then walks the
 * tables in a fixed order, emptying each destination table it rebuilds and re-inserting the source
 * rows through DBAccess.fetchUid. Source reads go through queryDatabase on the shared sourceCon,
 * while getCotaTvaId looks up VAT ids in the already refilled destination cote_tva table. An
 * exception that escapes a section rolls the run back; otherwise it commits once at the end, and
 * numbers that fail to parse are only collected in a text log.
 */
package norsatro;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import norsatro.db.DBAccess;
import norsatro.db.DBConnection;
import norsatro.frames.JDialogError;

/**
 * All members are static, so databaseFile and sourceCon are one shared pair for the whole class,
 * and two migrations running at once would use the same file and source connection.
 */
public class Update07To08 {
	
	/**
	 * Path of the source SQLite file; getConnection2 builds its JDBC URL from it, so it has to be
	 * set before any source query, otherwise getPath is called on null and throws
	 * NullPointerException.
	 */
	static File databaseFile;
	
	/**
	 * Source connection shared by queryDatabase calls; migrateDatabase closes it at the end.
	 */
	private static Connection sourceCon;
	
	public Update07To08() {}
	
	/**
	 * Maps a VAT percentage to a tva_id by taking the first destination cote_tva row whose procent
	 * equals nr; with a row holding procent 19, passing 19 returns that row's tva_id. It returns
	 * -1 when no row matches or the query throws SQLException, which is only printed here. Because
	 * it reads cote_tva, it gives useful results only after the TAX section of migrateDatabase has
	 * refilled that table.
	 */
	public static int getCotaTvaId(int nr)
	{
		String query = "SELECT tva_id FROM cote_tva WHERE procent = "+nr+" LIMIT 1";
		int id = -1;
		
		try
		{
			// Goes through DBAccess.queryRows rather than queryDatabase, so this lookup never uses
			// the source connection held in sourceCon.
			ResultSet rs = DBAccess.queryRows(query);
			
			// With LIMIT 1 and a single next(), duplicate rows with the same procent resolve to
			// whichever one the database returns first.
			if( rs.next() ) id = rs.getInt("tva_id");
			
			rs.close();
		}
		catch(SQLException e) { e.printStackTrace();	}
		
		return id;
	}
	
	/**
	 * Runs a read-only query against the source file and returns its open ResultSet. Calls share
	 * one source connection, which migrateDatabase closes, and the caller owns closing the ResultSet.
	 */
	public static ResultSet queryDatabase(String query) throws SQLException
	{
		ResultSet rs = null;
		Statement s = null;
		Connection con2 = null;
		try {
			// The connection is reopened only when it is missing or already closed, so consecutive
			// calls share one connection, including the nested preturi and facturi lookups made
			// while an outer ResultSet is still being read.
			if(sourceCon == null || sourceCon.isClosed()) sourceCon = getConnection2();
			con2 = sourceCon;
			s = con2.createStatement();
			// The Statement stays open on success because closing a JDBC Statement also closes the
			// ResultSet it produced, which the caller still has to read.
			rs = s.executeQuery(query);
			return rs;
		} catch (SQLException e) {
			// On failure the error is shown in a dialog, the statement is released, and the same
			// SQLException is rethrown so the calling section in migrateDatabase can pass it on to
			// the rollback.
			new JDialogError(null, e).setVisible(true);
			e.printStackTrace();
			if(s != null) s.close();
			throw e;
		}
	}
	
	/**
	 * Runs one update statement against the source file on a fresh connection from getConnection2,
	 * not on sourceCon, and returns the update count. A failing update is shown and rethrown, so
	 * the -1 start value is never what the method returns.
	 */
	public static int executeUpdateDatabase(String query) throws SQLException
	{
		int result = -1;
		
		try
		{
			Connection con2 = getConnection2();
			Statement stmt = con2.createStatement();
			result = stmt.executeUpdate(query);
			stmt.close();
		}
		catch (SQLException e) {
			new JDialogError(null, e).setVisible(true);
			e.printStackTrace(); throw e;	}
		
		return result;
	}
	
	/**
	 * Opens a new connection to databaseFile on every call. An SQLException is shown and rethrown;
	 * a missing driver class is shown and turns into a null result, so the caller's next use of
	 * that connection throws NullPointerException.
	 */
	public static Connection getConnection2() throws SQLException
	{
		try {
			// Loading org.sqlite.JDBC registers the driver with DriverManager, which is what lets
			// the jdbc:sqlite URL below be resolved.
			Class.forName("org.sqlite.JDBC");
            Connection connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getPath());
            
            return connection;
		} catch (SQLException e) {
			new JDialogError(null, e).setVisible(true);
			e.printStackTrace(); throw e;	}
		catch (ClassNotFoundException cnfe) {
			new JDialogError(null, cnfe).setVisible(true);
			cnfe.printStackTrace();
			return null; }
	}
	
	/**
	 * Sets auto-commit on the connection DBConnection.getConnection returns. migrateDatabase
	 * passes false before its first write and true in its finally block. Any exception is shown in
	 * a dialog and swallowed, so the caller cannot tell the call failed.
	 */
	public static void setTr(boolean autoCommit)
	{
		try {
			Connection con2 = DBConnection.getConnection();
			con2.setAutoCommit(autoCommit);
		} catch (Exception e) {
			new JDialogError(null, e).setVisible(true);
			e.printStackTrace();
		}
	}
	
	/**
	 * Commits pending writes on the DBConnection connection. A failed commit is shown and
	 * swallowed, so migrateDatabase still finishes without throwing.
	 */
	public static void commitTransaction()
	{
		try {
			Connection con2 = DBConnection.getConnection();
			con2.commit();
		} catch (Exception e) {
			new JDialogError(null, e).setVisible(true);
			e.printStackTrace();
		}
	}
	
	/**
	 * Undoes pending writes on the DBConnection connection; it is called only from
	 * migrateDatabase's catch block. Its own failures are shown and swallowed, so the exception
	 * migrateDatabase rethrows stays the one that caused the rollback.
	 */
	public static void rollbackTransaction()
	{
		try {
			Connection con2 = DBConnection.getConnection();
			con2.rollback();
		} catch (Exception e) {
			new JDialogError(null, e).setVisible(true);
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the destination tables in a fixed order: ibans, cote_tva, clienti, flags,
	 * intocmitori, delegati and serii first; then, for versiune 3 only, monede, traduceri, limbi
	 * and traduceri_articole; then date_firma, articole, facturi, facturi_articole, incasari,
	 * stornari, incasari_proforme, avize, avize_articole, proforme and proforme_articole. cote_tva
	 * has to come before facturi, avize and proforme because getCotaTvaId reads it. Any exception
	 * that escapes a section is rethrown after the rollback.
	 */
	public static void migrateDatabase(File file) throws Exception
	{
		// This is set first because queryDatabase and getConnection2 both build the source URL
		// from this field.
		databaseFile = file;
		
	        System.out.println("-----------------------------BEGIN-------------------------------");
		    
	        try
	        {
	            // With auto-commit off, the deletes and inserts below stay pending until
	            // commitTransaction or rollbackTransaction, to the extent that DBAccess.fetchUid
	            // writes through the same DBConnection connection.
	            setTr(false);
	            // Each NumberFormatException below appends a line with the table, row id, column
	            // and raw text. The row is still migrated with a default value, and the log is
	            // only printed at the end.
	            String mesaj = ""; // scriu aici mesaj de eroare ca sa vad care este problema
	            // These working values are shared by every section below, and each section assigns
	            // them on every row before it builds its query.
	            double valoare_TVA = 0,
	                   valoare_totala = 0,
	                   valoare = 0,
	                   v_valoare_TVA = 0,
	                   v_valoare = 0,
	                   v_valoare_totala = 0,
	                   pret = 0,
	                   tva = 0;
	            int layout_id = 1, print_id = 1;
	            String moneda = "RON",
	                   cod_limba = "RO",
	                   tip_operatiune = "i",
	                   articol_tradus = "",
	                   um_tradus = "";
	            char anulata = 'n';
	            // The exchange rate defaults to 1, not 0, and every failed parse of it later falls
	            // back to 1 as well.
	            double curs_schimb = 1;
	            // rs holds the outer table being copied; rs2 holds a second source row read for
	            // the current outer row, in the article and receipt sections.
	            ResultSet rs = null, rs2 = null;
	            String query = "", query2 = "";
	            // The version stays at 3 if the table-count query below fails. Only 1 and 3 are
	            // ever assigned, and every later branch tests for one of these two values.
	            int versiune = 3;
	            
	            //verific versiunea de unde se face upgrade
	            query2 = "SELECT COUNT(*) as numar_tabele FROM sqlite_master WHERE type='table' ORDER BY name";
	            try {
	        		rs = queryDatabase(query2);
	        		
	        		if(rs.next())
	        		{
	        			// More than 24 tables selects versiune 3 and 24 or fewer selects 1. For
	        			// example, 30 tables gives 3 and 20 gives 1. For 1, the sections below do
	        			// not read columns such as swift, cod_limba, moneda, layout_id or the v_
	        			// amounts, and store fixed defaults instead.
	        			if(rs.getInt("numar_tabele") > 24) versiune = 3;
	        			else versiune = 1;
	        		}
	        		// COUNT(*) always yields one row, so the else branch runs whenever the count
	        		// is 24 or less, including an empty file.
	        		rs.close();
	        	} catch (SQLException e) {e.printStackTrace();}
	            
	            //verific daca am baza de date pana la ultima versiune
	    		query = "SELECT versiune FROM versiune";	
	    		try {
	    			rs = queryDatabase(query);
	    			if(rs.next())
	    			{
	    				// The stored version string must match the detected table layout: 1.3 for
	    				// versiune 1 and 1.4 for versiune 3. An empty versiune table skips the
	    				// check, and a NULL versiune value makes equals throw
	    				// NullPointerException.
	    				String versStr = rs.getString("versiune");
	    				rs.close();
	    				
	    				if(versiune == 1 && !versStr.equals("1.3"))
	    				{
	    					JOptionPane.showMessageDialog(null, "Nu s-a facut actualizarea la ultima versiune - 1.3!", "Eroare actualizare", JOptionPane.INFORMATION_MESSAGE, new ImageIcon("./images/dialogs/icon_tick.jpg"));
	    					// This plain Exception is not an SQLException, so it passes the catch
	    					// below and reaches the outer catch, which rolls back and rethrows it
	    					// after the dialog has been shown.
	    					throw new Exception("Nu s-a facut actualizarea la ultima versiune - 1.3!");
	    				}
	    				if(versiune == 3 && !versStr.equals("1.4"))
	    				{
	    					JOptionPane.showMessageDialog(null, "Nu s-a facut actualizarea la ultima versiune - 1.4!", "Eroare actualizare", JOptionPane.INFORMATION_MESSAGE, new ImageIcon("./images/dialogs/icon_tick.jpg"));
	    					throw new Exception("Nu s-a facut actualizarea la ultima versiune - 1.4!");
	    				}
	    			}
	    		} catch (SQLException e) {
	    			// A failing version query has already been shown by queryDatabase; here it is
	    			// only printed, and the migration continues without the version check.
	    			e.printStackTrace();
	    		}
	    		
	            
	            //IBANS
	            query2 = "SELECT * FROM ibans";
	            try
	            {
	            	// Emptying the destination table first means the table ends up holding exactly
	            	// the source rows, each with its source iban_id.
	            	DBAccess.fetchUid("DELETE FROM ibans");
	        		rs = queryDatabase(query2);
	        		
	                // i counts the deleted rows seen so far. A row gets folosit 'y' only if it is
	                // not deleted and fewer than four deleted rows came before it. Trace: deleted
	                // flags n, y, n, y, y, y, n give folosit y, n, y, n, n, n, n, because i has
	                // reached 4 by the last row.
	                int i=0;
	                char folosit = 'n';
	                String swift = "";
	        		
	                while(rs.next())
	                {
	                    // charAt(0) needs a non-empty deleted value. An empty string throws
	                    // StringIndexOutOfBoundsException and NULL throws NullPointerException;
	                    // either one leaves through the outer catch and rolls back the whole
	                    // migration.
	                    if(i<4 && rs.getString("deleted").charAt(0)=='n') 
	                    {
	                    	folosit = 'y';
	                    }
	                    else 
	                    {
	                    	folosit = 'n';
	                    }
	                    
	                    // For versiune 1 the swift column is not read and an empty string is
	                    // stored.
	                    if(versiune == 1) swift = "";
	                    else swift = rs.getString("swift");
	                    
	                    // Text columns are passed through Common.quoteSql before concatenation.
	                    // Ids are appended as returned by getInt, which gives 0 for SQL NULL.
	                    query = "INSERT INTO ibans(iban_id,banca,iban,swift,folosit,deleted) VALUES ("+
	                        rs.getInt("iban_id")+", "+Common.quoteSql(rs.getString("banca"))+","+Common.quoteSql(rs.getString("iban"))+", "+
	                        Common.quoteSql(swift)+", '"+folosit+"',"+Common.quoteSql(rs.getString("deleted"))+")";
	                    DBAccess.fetchUid(query);
	                    
	                    // i only grows on deleted rows, so a run of active rows with no deleted
	                    // rows before them can all be marked 'y'.
	                    if(rs.getString("deleted").charAt(0)!='n') i++;
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //TAX
	            query2 = "SELECT * FROM coteTVA";
	            try
	            {
	            	// The source table is coteTVA and the destination is cote_tva. procent is
	            	// copied through getInt, and every row is written with deleted 'n' whatever
	            	// its state in the source.
	            	DBAccess.fetchUid("DELETE FROM cote_tva");
	        		rs = queryDatabase(query2);
	                while(rs.next())
	                {
	                    query = "INSERT INTO cote_tva(tva_id,denumire,procent,implicit,deleted) VALUES ("+
	                        rs.getInt("tva_id")+", "+Common.quoteSql(rs.getString("denumire"))+","+rs.getInt("procent")+", "+
	                        Common.quoteSql(rs.getString("implicit"))+", 'n')";
	                    DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //CLIENT
	            query2 = "SELECT * FROM clienti";
	            try
	            {
	            	// Client ids are preserved, so delegati.client_id and the invoice client_id
	            	// columns copied later still point at the right rows.
	            	DBAccess.fetchUid("DELETE FROM clienti");
	        		rs = queryDatabase(query2);
	                while(rs.next())
	                {
	                	// versiune 1 clients all get RO, RON and i. versiune 3 clients copy
	                	// cod_limba, moneda and tip_operatiune from the source row.
	                	if(versiune == 1)
	                	{
	                		cod_limba = "RO";
	                		moneda = "RON";
	                		tip_operatiune = "i";
	                	}
	                	else
	                	{
	                		cod_limba = rs.getString("cod_limba");
		                    moneda = rs.getString("moneda");
		                    tip_operatiune = rs.getString("tip_operatiune");
	                	}
	                    
	                	// serie_id is copied as a number; a NULL there becomes 0 through getInt.
	                	query = "INSERT INTO clienti(client_id,denumire,cif,reg_com,cod_client,adresa,localitate,judet,tara,banca,IBAN,serie_id,cod_limba,moneda,tip_operatiune,deleted) VALUES ("+
		                        rs.getInt("client_id")+", "+Common.quoteSql(rs.getString("denumire"))+","+
		                        Common.quoteSql(rs.getString("cif"))+", "+Common.quoteSql(rs.getString("reg_com"))+", "+
		                        Common.quoteSql(rs.getString("cod_client"))+", "+Common.quoteSql(rs.getString("adresa"))+", "+
		                        Common.quoteSql(rs.getString("localitate"))+", "+Common.quoteSql(rs.getString("judet"))+", "+
		                        Common.quoteSql(rs.getString("tara"))+", "+Common.quoteSql(rs.getString("banca"))+", "+
		                        Common.quoteSql(rs.getString("IBAN"))+", "+rs.getInt("serie_id")+", "+Common.quoteSql(cod_limba)+
		                        ", "+Common.quoteSql(moneda)+", "+Common.quoteSql(tip_operatiune)+", "+Common.quoteSql(rs.getString("deleted"))+")";
		            DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //FLAGS
	            query2 = "SELECT * FROM flags";
	            try
	            {
	            	DBAccess.fetchUid("DELETE FROM flags");
	        		rs = queryDatabase(query2);
	        		
	        		// adaos_curs is declared outside the loop but is reassigned on every row, to 0
	        		// for versiune 1 or after a failed parse.
	        		double adaos_curs = 0;
	                while(rs.next())
	                {
	                	if(versiune == 1) adaos_curs = 0;
	                    else
	                    {
	                    	try {
		                		// The value is read as text and parsed, so malformed text is
		                		// logged and stored as 0. A NULL makes parseDouble throw
		                		// NullPointerException, which this catch does not handle, so it
		                		// ends the migration.
		                		adaos_curs = Double.parseDouble(rs.getString("adaos_curs"));
							} catch (NumberFormatException e) {
								mesaj +="\nflags " + rs.getInt("flag_id") +
	                    			" adaos_curs = "+ rs.getString("adaos_curs");
								adaos_curs = 0;
							}
	                    }
		            
	                	query = "INSERT INTO flags(flag_id,f_termen_plata,f_ora_emitere,f_capital_social,f_email,f_website,f_logo,f_telefon,f_fax,f_mentiuni,f_curs_online,curs_azi,f_copie,adaos_curs) VALUES ("+
		                        rs.getInt("flag_id")+", "+Common.quoteSql(rs.getString("f_termen_plata"))+","+
		                        Common.quoteSql(rs.getString("f_ora_emitere"))+", "+Common.quoteSql(rs.getString("f_capital_social"))+", "+
		                        Common.quoteSql(rs.getString("f_email"))+", "+Common.quoteSql(rs.getString("f_website"))+", "+
		                        Common.quoteSql(rs.getString("f_logo"))+", "+Common.quoteSql(rs.getString("f_telefon"))+", "+
		                        Common.quoteSql(rs.getString("f_fax"))+", "+Common.quoteSql(rs.getString("f_mentiuni"))+", "+
		                        Common.quoteSql(rs.getString("f_curs_online"))+", "+Common.quoteSql(rs.getString("curs_azi"))+", "+
		                        Common.quoteSql(rs.getString("f_copie"))+", "+adaos_curs+")";
		            DBAccess.fetchUid(query);
	                }
	                // This runs once after the loop and has no WHERE clause, so it sets the same
	                // four fixed values on every migrated flags row. When the source table is
	                // empty it changes nothing.
	                query = "UPDATE flags SET f_background = 'n', rez_pagina = 10, insert_articole = 'y', f_un_user_no_login = 'y'";
		            DBAccess.fetchUid(query);
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //INTOCMITOR
	            query2 = "SELECT * FROM intocmitori";
	            try
	            {
	            	// A plain copy of intocmitor_id, nume and cnp with no version-specific
	            	// handling; the ids are kept so the intocmitor_id values in invoice rows still
	            	// match.
	            	DBAccess.fetchUid("DELETE FROM intocmitori");
	        		rs = queryDatabase(query2);
	                while(rs.next())
	                {
	                    query = "INSERT INTO intocmitori(intocmitor_id,nume,cnp) VALUES ("+
	                        rs.getInt("intocmitor_id")+", "+Common.quoteSql(rs.getString("nume"))+","+
	                        Common.quoteSql(rs.getString("cnp"))+")";
	                	DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}

	            //DELEGATI
	            query2 = "SELECT * FROM delegati";
	            try
	            {
	            	// client_id is copied unchanged, so it keeps pointing at the client ids the
	            	// CLIENT section preserved.
	            	DBAccess.fetchUid("DELETE FROM delegati");
	        		rs = queryDatabase(query2);
	                while(rs.next())
	                {
	                    query = "INSERT INTO delegati(delegat_id,auto,buletin,nume,client_id) VALUES ("+
	                        rs.getInt("delegat_id")+", "+Common.quoteSql(rs.getString("auto"))+","+
	                        Common.quoteSql(rs.getString("buletin"))+","+Common.quoteSql(rs.getString("nume"))+", "+rs.getInt("client_id")+")";
	                	DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //SERIES
	            layout_id = 1;
	            query2 = "SELECT * FROM serii";
	            try {
	            	DBAccess.fetchUid("DELETE FROM serii");
	            	rs = queryDatabase(query2);
	                while(rs.next())
	                {
	                    if(versiune == 1) layout_id = 1;
	                    else layout_id = rs.getInt("layout_id");
	                    
	                    query = "INSERT INTO serii(serie_id,denumire,serie,sablon,nr_initial,increment,tip_serie,layout_id) VALUES ("+
	                        rs.getInt("serie_id")+", "+Common.quoteSql(rs.getString("denumire"))+","+
	                        Common.quoteSql(rs.getString("serie"))+","+Common.quoteSql(rs.getString("sablon"))+","+
	                        rs.getInt("nr_initial")+", "+rs.getInt("increment")+", "+Common.quoteSql(rs.getString("tip_serie"))+", "+
	                        layout_id+")";
	                	DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            // These four sections run only for versiune 3; for versiune 1 the destination
	            // monede, traduceri, limbi and traduceri_articole tables are left as they are.
	            if(versiune == 3)
	            {
	            	//MONEDE
		            try {
		            	// monede is not emptied. For each listed symbol, only the folosit flag of
		            	// the existing destination row is overwritten with the source value. A
		            	// symbol absent from the source is skipped, and a symbol absent from the
		            	// destination makes the UPDATE match no rows. RON is not in the list, so
		            	// its flag is never touched here.
		            	query2 = "SELECT * FROM monede WHERE simbol = 'EUR'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'EUR'";
		                    DBAccess.fetchUid(query);
		                }
		                // Each symbol repeats the same read-one-row, update-one-row step, and rs
		                // is closed before the next queryDatabase call reuses the variable.
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'USD'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'USD'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'GBP'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'GBP'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'CAD'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'CAD'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'AUD'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'AUD'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'CHF'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'CHF'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'TRY'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'TRY'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'CZK'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'CZK'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'DKK'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'DKK'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'FIM'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'FIM'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'HUF'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'HUF'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'IEP'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'IEP'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'MDL'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'MDL'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		                query2 = "SELECT * FROM monede WHERE simbol = 'SEK'";
		            	rs = queryDatabase(query2);
		                if(rs.next())
		                {
		            	    query = "UPDATE monede SET folosit = "+Common.quoteSql(rs.getString("folosit"))+
		                			" WHERE simbol = 'SEK'";
		                    DBAccess.fetchUid(query);
		                }
		                rs.close();
		            } catch(SQLException e){e.printStackTrace(); throw e;}
		            
		            //TRADUCERI
		            query2 = "SELECT * FROM traduceri";
		            try
		            {
		            	// No id column is copied; each source row becomes one insert of its three
		            	// text columns, and duplicate source rows are inserted as duplicates.
		            	DBAccess.fetchUid("DELETE FROM traduceri");
		        		rs = queryDatabase(query2);
		                while(rs.next())
		                {
		                    query = "INSERT INTO traduceri(text_romana,text_tradus,cod_limba) VALUES ("+
		                        Common.quoteSql(rs.getString("text_romana"))+","+Common.quoteSql(rs.getString("text_tradus"))+", "+
		                        Common.quoteSql(rs.getString("cod_limba"))+")";
		                	DBAccess.fetchUid(query);
		                }
		                rs.close();
		            } catch(SQLException e){e.printStackTrace(); throw e;}
		            
		            //LIMBI
		            query2 = "SELECT * FROM limbi";
		            try
		            {
		            	// A language row is copied as its name and cod_limba. These codes are the
		            	// values clienti, facturi and the other document tables carry in
		            	// cod_limba.
		            	DBAccess.fetchUid("DELETE FROM limbi");
		        		rs = queryDatabase(query2);
		                while(rs.next())
		                {
		                    query = "INSERT INTO limbi(denumire,cod_limba) VALUES ("+
		                        Common.quoteSql(rs.getString("denumire"))+","+Common.quoteSql(rs.getString("cod_limba"))+")";
		                	DBAccess.fetchUid(query);
		                }
		                rs.close();
		            } catch(SQLException e){e.printStackTrace(); throw e;}
		            
		            //TRADUCERI ARTICOLE
		            query2 = "SELECT * FROM traduceri_articole";
		            try
		            {
		            	// articol_id is copied as it is; the articole rows it refers to are only
		            	// inserted later in this method.
		            	DBAccess.fetchUid("DELETE FROM traduceri_articole");
		        		rs = queryDatabase(query2);
		        		
		                while(rs.next())
		                {
		                    query = "INSERT INTO traduceri_articole(articol_id,cod_limba,denumire,um) VALUES ("+
		                        rs.getInt("articol_id")+", "+Common.quoteSql(rs.getString("cod_limba"))+","+
		                        Common.quoteSql(rs.getString("denumire"))+","+Common.quoteSql(rs.getString("um"))+")";
		                	DBAccess.fetchUid(query);
		                }
		                rs.close();
		            } catch(SQLException e){e.printStackTrace(); throw e;}
	            }
	            
            	//DATE FIRMA
	            query2 = "SELECT * FROM date_firma";
	            try
	            {
	            	// background is always written as an empty string ('' in the SQL) instead of
	            	// being copied, while logo and the other company columns are copied from the
	            	// source.
	            	DBAccess.fetchUid("DELETE FROM date_firma");
	        		rs = queryDatabase(query2);
	                while(rs.next())
	                {
	                    query = "INSERT INTO date_firma(configuratie_id,denumire,cif,reg_com,adresa,oras,judet,platitor_tva,"+
	                        "banca,IBAN,telefon,fax,email,website,capital_social,background,logo) VALUES ("+
	                        rs.getInt("configuratie_id")+", "+Common.quoteSql(rs.getString("denumire"))+","+
	                        Common.quoteSql(rs.getString("cif"))+","+Common.quoteSql(rs.getString("reg_com"))+","+
	                        Common.quoteSql(rs.getString("adresa"))+","+Common.quoteSql(rs.getString("oras"))+","+
	                        Common.quoteSql(rs.getString("judet"))+","+Common.quoteSql(rs.getString("platitor_tva"))+","+
	                        Common.quoteSql(rs.getString("banca"))+","+Common.quoteSql(rs.getString("IBAN"))+","+
	                        Common.quoteSql(rs.getString("telefon"))+","+Common.quoteSql(rs.getString("fax"))+","+
	                        Common.quoteSql(rs.getString("email"))+","+Common.quoteSql(rs.getString("website"))+","+
	                        Common.quoteSql(rs.getString("capital_social"))+","+"''"+","+
	                        Common.quoteSql(rs.getString("logo"))+")";
	                	DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	
	            //ARTICLES
	            query2 = "SELECT * FROM articole";
	            try
	            {
	            	// TVA_id is copied straight from the source article; unlike the document
	            	// headers, it does not go through getCotaTvaId.
	            	DBAccess.fetchUid("DELETE FROM articole");
	        		rs = queryDatabase(query2);
	                while(rs.next())
	                {
	                    query = "INSERT INTO articole(articol_id,denumire,um,tva_id,deleted) VALUES ("+
	                        rs.getInt("articol_id")+", "+
	                        Common.quoteSql(rs.getString("denumire"))+","+
	                        Common.quoteSql(rs.getString("um"))+","+
	                        rs.getInt("TVA_id")+","+
	                        Common.quoteSql(rs.getString("deleted"))+")";
	                	DBAccess.fetchUid(query);
	                	
	                	// For versiune 3 the price comes from the source preturi table, using only
	                	// the first row for the article. rs2 runs on the shared source connection
	                	// while rs is still positioned on the article row.
	                	if (versiune == 3) {
		                    query2 = "SELECT * FROM preturi WHERE articol_id = "+rs.getInt("articol_id")+" LIMIT 1";
		                    int articol_id = rs.getInt("articol_id");
		                    rs2 = queryDatabase(query2);
		                    
		                    moneda = "RON";
		                    pret = 0;
		                    // Without a price row, pret stays 0 and moneda stays RON, and the
		                    // UPDATE below leaves cu_tva unchanged.
		                    boolean arePret = rs2.next();
		                    if(arePret)
		                    {
		                        // Picks the first currency column that is not NULL: USD first,
		                        // then RON, then the rest in the order listed. Example: USD NULL,
		                        // RON '12.5' and EUR '3' select RON with a price of 12.5. If every
		                        // column is NULL, moneda stays RON, and parsing the NULL RON text
		                        // throws NullPointerException.
		                        if(rs2.getString("USD") != null) moneda = "USD";
		                        else if(rs2.getString("RON") != null) moneda = "RON";
		                        else if(rs2.getString("EUR") != null) moneda = "EUR";
		                        else if(rs2.getString("GBP") != null) moneda = "GBP";
		                        else if(rs2.getString("CAD") != null) moneda = "CAD";
		                        else if(rs2.getString("AUD") != null) moneda = "AUD";
		                        else if(rs2.getString("CHF") != null) moneda = "CHF";
		                        else if(rs2.getString("TRY") != null) moneda = "TRY";
		                        else if(rs2.getString("CZK") != null) moneda = "CZK";
		                        else if(rs2.getString("DKK") != null) moneda = "DKK";
		                        else if(rs2.getString("FIM") != null) moneda = "FIM";
		                        else if(rs2.getString("HUF") != null) moneda = "HUF";
		                        else if(rs2.getString("IEP") != null) moneda = "IEP";
		                        else if(rs2.getString("MDL") != null) moneda = "MDL";
		                        else if(rs2.getString("SEK") != null) moneda = "SEK";
		                        
		                        try {
			                		// A non-numeric price is logged with the article id and stored
			                		// as 0.
			                		pret = Double.parseDouble(rs2.getString(moneda));
								} catch (NumberFormatException e) {
									mesaj +="\narticole " + articol_id +
		                    			" pret = "+ rs2.getString(moneda);
									pret = 0;
								}
		                    }
		                    
		                    // cu_tva is read from rs2 only when a price row exists; otherwise pret is 0.
		                    query = "UPDATE articole SET pret = "+pret+
		                        (arePret ? ", cu_tva = "+Common.quoteSql(rs2.getString("cu_tva")) : "")+
		                        ", moneda = "+Common.quoteSql(moneda)+
		                        " WHERE articol_id = " + articol_id;
		                    // rs2 is closed only after the UPDATE text is built, because the
		                    // cu_tva read needs the row to still be open.
		                    rs2.close();
	                	} else {
	                		// versiune 1 articles take pret and cu_tva from the article row itself
	                		// and are always stored as RON.
	                		pret = rs.getDouble("pret");
		                    moneda = "RON";
	                		query = "UPDATE articole SET pret = "+pret+", cu_tva = "+Common.quoteSql(rs.getString("cu_tva"))+
	                        ", moneda = "+Common.quoteSql(moneda)+
	                        " WHERE articol_id = " + rs.getInt("articol_id");
	                	}
	                    // Each article gets an INSERT followed by this UPDATE, which finds the row
	                    // that was just inserted through its articol_id.
	                    DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //FACTURI
	            query2 = "SELECT * FROM facturi";
	            try
	            {
	            	// Invoice ids are kept, so facturi_articole, incasari_facturi and stornari
	            	// rows copied later still refer to the right invoice.
	            	DBAccess.fetchUid("DELETE FROM facturi");
	        		rs = queryDatabase(query2);
	        		
	            	while(rs.next())
	                {
	                	try {
	                		// Header amounts are read as text, and commas are replaced with dots
	                		// before parsing, so '12,50' becomes 12.5. A value that still fails is
	                		// logged with its factura_id and stored as 0.
	                		valoare_TVA = Double.parseDouble(rs.getString("valoare_TVA").replace(",", "."));
						} catch (NumberFormatException e) {
							mesaj +="\nfacturi " + rs.getInt("factura_id") +
                    			" valoare_TVA = "+ rs.getString("valoare_TVA");
							valoare_TVA = 0;
						}
	            		
	                	try {
	                		valoare = Double.parseDouble(rs.getString("valoare").replace(",", "."));
						} catch (NumberFormatException e) {
							mesaj +="\nfacturi " + rs.getInt("factura_id") +
                    			" valoare = "+ rs.getString("valoare");
							valoare = 0;
						}
	                	
	                	try {
	                		valoare_totala = Double.parseDouble(rs.getString("valoare_totala").replace(",", "."));
						} catch (NumberFormatException e) {
							mesaj +="\nfacturi " + rs.getInt("factura_id") +
                    			" valoare_totala = "+ rs.getString("valoare_totala");
							valoare_totala = 0;
						}
	                	
	                	
	                	// For versiune 1 the v_ amounts are copied from the base amounts just
	                	// parsed. versiune 3 parses its own v_ columns, each falling back to 0 on
	                	// its own.
	                	if(versiune == 1) v_valoare_totala = valoare_totala;
	                	else
	                	{
	                		try {
		                		v_valoare_totala = Double.parseDouble(rs.getString("v_valoare_totala").replace(",", "."));
							} catch (NumberFormatException e) {
								mesaj +="\nfacturi " + rs.getInt("factura_id") +
	                    			" v_valoare_totala = "+ rs.getString("v_valoare_totala");
								v_valoare_totala = 0;
							}
	                	}
	                	
	                	if(versiune == 1) v_valoare = valoare;
	                	else 
	                	{
	                		try {
		                		v_valoare = Double.parseDouble(rs.getString("v_valoare").replace(",", "."));
							} catch (NumberFormatException e) {
								mesaj +="\nfacturi " + rs.getInt("factura_id") +
	                    			" v_valoare = "+ rs.getString("v_valoare");
								v_valoare = 0;
							}
	                	}
	                	
	                	if(versiune == 1) v_valoare_TVA = valoare_TVA;
	                	else 
	                	{
	                		try {
		                		v_valoare_TVA = Double.parseDouble(rs.getString("v_valoare_TVA").replace(",", "."));
							} catch (NumberFormatException e) {
								mesaj +="\nfacturi " + rs.getInt("factura_id") +
	                    			" v_valoare_TVA = "+ rs.getString("v_valoare_TVA");
								v_valoare_TVA = 0;
							}
	                	}
	                	
	                	// For versiune 1 the exchange rate is 1. A versiune 3 rate that fails to
	                	// parse is logged and also stored as 1.
	                	if(versiune == 1) curs_schimb = 1;
	                    else 
	                    {
	                    	try {
		                		curs_schimb = Double.parseDouble(rs.getString("curs_schimb").replace(",", "."));
							} catch (NumberFormatException e) {
								mesaj +="\nfacturi " + rs.getInt("factura_id") +
	                    			" curs_schimb = "+ rs.getString("curs_schimb");
								curs_schimb = 1;
							}
	                    }
	                	
	                    // Folds the source layout numbers into two layouts plus a print_id. 2 and
	                    // 4 give layout 1, print 1; 5 and 7 give layout 2, print 3; 6 and 8 give
	                    // layout 2, print 1; anything else, including 0 for NULL, gives layout 1,
	                    // print 3. Example: source layout_id 7 stores layout_id 2 and print_id 3.
	                    // For invoices this runs for both versiune values.
	                    switch(rs.getInt("layout_id"))
	                    {
	                        case 2:
	                        case 4:
	                            //print_rtf la layoutul 1
	                            layout_id = 1;
	                            print_id = 1;
	                            break;
	                        case 5:
	                        case 7:
	                            //print_text la layoutul 2
	                            layout_id = 2;
	                            print_id = 3;
	                            break;
	                        case 6:
	                        case 8:
	                            //print_rtf la layoutul 2
	                            layout_id = 2;
	                            print_id = 1;
	                            break;
	                        default:
	                            //print_text la layoutul 1
	                            layout_id = 1;
	                            print_id = 3;
	                    }
	                    
	                    // versiune 1 invoices all get RO, RON, i and anulata 'n'.
	                    if(versiune == 1) 
	                    {
	                    	cod_limba = "RO";
	                    	moneda = "RON";
	                    	tip_operatiune = "i";
	                    	anulata = 'n';
	                    }
	                    else
	                    {
	                    	cod_limba = rs.getString("cod_limba");
	                        moneda = rs.getString("moneda");
	                        tip_operatiune = rs.getString("tip_operatiune");
	                        // charAt(0) throws StringIndexOutOfBoundsException on an empty anulata
	                        // value. That exception, like an SQLException, reaches the outer
	                        // catch and rolls back the whole migration.
	                        anulata = rs.getString("anulata").charAt(0);
	                    }
	                    
	                    // cota_TVA receives the tva_id that getCotaTvaId finds for the source
	                    // percentage, or -1 when cote_tva has no row with that procent; it does
	                    // not receive the percentage itself. user_id is always 0, and iban_id1 to
	                    // iban_id4 are the ids the IBANS section preserved.
	                    query = "INSERT INTO facturi(factura_id,configuratie_id,serie_id,numar,serie,valoare_totala,valoare,valoare_TVA,"+
	                        "v_valoare,v_valoare_TVA,v_valoare_totala,curs_schimb,moneda,cod_limba,cota_TVA,data_emiterii,ora_emitere,"+ 
	                        "data_scadentei,mentiuni,termen_plata,aviz,flag_id,tip_factura,stornata,discount,incasata,"+
	                        "layout_id,tip_operatiune,client_id,client_denumire,client_cif,client_reg_com,cod_client,"+
	                        "client_adresa,client_localitate,client_judet,client_tara,client_banca,client_IBAN,"+
	                        "delegat_id,delegat_nume,delegat_buletin,delegat_auto,intocmitor_id,intocmitor_nume,intocmitor_cnp,"+
	                        "iban_id1,iban_id2,iban_id3,iban_id4,anulata,print_id,user_id) VALUES ("+
	                        rs.getInt("factura_id")+", "+rs.getInt("configuratie_id")+","+rs.getInt("serie_id")+","+
	                        Common.quoteSql(rs.getString("numar"))+","+Common.quoteSql(rs.getString("serie"))+", "+
	                        valoare_totala+","+valoare+","+valoare_TVA+","+v_valoare+","+v_valoare_TVA+
	                        ","+v_valoare_totala+","+curs_schimb +","+Common.quoteSql(moneda)+
	                        ","+Common.quoteSql(cod_limba)+
	                        ","+getCotaTvaId(rs.getInt("cota_TVA"))+","+
	                        Common.quoteSql(rs.getString("data_emiterii"))+","+Common.quoteSql(rs.getString("ora_emitere"))+","+
	                        Common.quoteSql(rs.getString("data_scadentei"))+","+Common.quoteSql(rs.getString("mentiuni"))+
	                        ","+rs.getInt("termen_plata")+","+
	                        Common.quoteSql(rs.getString("aviz"))+","+
	                        rs.getInt("flag_id")+","+Common.quoteSql(rs.getString("tip_factura"))+","+Common.quoteSql(rs.getString("stornata"))+","+
	                        Common.quoteSql(rs.getString("discount"))+","+Common.quoteSql(rs.getString("incasata"))+","+
	                        layout_id+","+Common.quoteSql(tip_operatiune)+","+rs.getInt("client_id")+","+
	                        Common.quoteSql(rs.getString("client_denumire"))+","+Common.quoteSql(rs.getString("client_cif"))+","+
	                        Common.quoteSql(rs.getString("client_reg_com"))+","+Common.quoteSql(rs.getString("cod_client"))+","+
	                        Common.quoteSql(rs.getString("client_adresa"))+","+Common.quoteSql(rs.getString("client_localitate"))+","+
	                        Common.quoteSql(rs.getString("client_judet"))+","+Common.quoteSql(rs.getString("client_tara"))+","+
	                        Common.quoteSql(rs.getString("client_banca"))+","+Common.quoteSql(rs.getString("client_IBAN"))+","+
	                        rs.getInt("delegat_id")+","+Common.quoteSql(rs.getString("delegat_nume"))+","+Common.quoteSql(rs.getString("delegat_buletin"))+","+
	                        Common.quoteSql(rs.getString("delegat_auto"))+","+rs.getInt("intocmitor_id")+","+
	                        Common.quoteSql(rs.getString("intocmitor_nume"))+","+Common.quoteSql(rs.getString("intocmitor_cnp"))+","+
	                        rs.getInt("iban_id1")+","+
	                        rs.getInt("iban_id2")+","+
	                        rs.getInt("iban_id3")+","+
	                        rs.getInt("iban_id4")+","+
	                        "'"+anulata+"',"+ 
	                        print_id +",0"+")";
	                    // Each header is written as soon as its SQL is built; an SQLException here
	                    // goes to the catch below and then to the rollback.
	                    DBAccess.fetchUid(query);
	            	}
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //FACTURI ARTICOLE
	            query2 = "SELECT * FROM facturi_articole_lookup";			//si stornate
	            // Both are declared outside the loops and assigned on every row by the discount
	            // test. The AVIZE ARTICOLE and PROFORME ARTICOLE sections reuse them as well.
	            double cota_tva;
	            int tva_id;
	            try
	            {
	            	// Lines are read from the source facturi_articole_lookup table and written to
	            	// facturi_articole, with falkp_id becoming fa_id.
	            	DBAccess.fetchUid("DELETE FROM facturi_articole");
	        		rs = queryDatabase(query2);
	        		
	            	while(rs.next())
	                {
		            	// An insert that fails with an SQLException is passed on, so the
		            	// whole migration is rolled back rather than committed without the row.
		            	try
		            	{
		                	try {
		                		// These line parses do not replace commas, so a value written as
		                		// '12,50' is logged and stored as 0, while the invoice header
		                		// amounts above would accept it.
		                		valoare = Double.parseDouble(rs.getString("valoare"));
							} catch (NumberFormatException e) {
								mesaj +="\nfacturi_articole " + rs.getInt("factura_id") +
	                    			" valoare = "+ rs.getString("valoare");
								valoare = 0;
							}
							
		                	try {
		                		pret = Double.parseDouble(rs.getString("pret"));
							} catch (NumberFormatException e) {
								mesaj +="\nfacturi_articole " + rs.getInt("factura_id") +
	                    			" pret = "+ rs.getString("pret");
								pret = 0;
							}
		                	
		                	try {
		                		tva = Double.parseDouble(rs.getString("tva"));
							} catch (NumberFormatException e) {
								mesaj +="\nfacturi_articole " + rs.getInt("factura_id") +
	                    			" tva = "+ rs.getString("tva");
								tva = 0;
							}
		                	
		                	// versiune 1 lines get an empty translated name and unit; versiune 3
		                	// copies articol_tradus and um_tradus.
		                	if(versiune == 1) 
	                        {
	                        	articol_tradus = "";
	                        	um_tradus = "";
	                        }
	                        else
	                        {
	                        	articol_tradus = rs.getString("articol_tradus");
	                        	um_tradus = rs.getString("um_tradus");
	                        }
		                	
		                	// A line whose name starts with 'discount' in any letter case, such as
		                	// 'Discount 5%', is forced to cota_tva 19 and tva_id 1, whatever its
		                	// source columns hold. Other lines copy cota_TVA and TVA_id. A NULL
		                	// denumire throws NullPointerException and ends the migration.
		                	if(rs.getString("denumire").toLowerCase().startsWith("discount"))
		                	{	
			                	cota_tva = 19;
				                tva_id = 1;
				            }
		                	else
		                	{
		                		cota_tva = rs.getInt("cota_TVA");
				                tva_id = rs.getInt("TVA_id");
		                	}
		                	
		                	// Unlike the headers, lines store cota_tva as the percentage and
		                	// tva_id as the id, both read from the source. storno_id is copied so
		                	// reversal lines keep their link.
		                	query = "INSERT INTO facturi_articole(fa_id,articol_id,factura_id,denumire,pret,um,cantitate,"+
			                        "valoare,tva,cota_tva,tva_id,storno_id,articol_tradus,um_tradus) VALUES ("+
			                        rs.getInt("falkp_id")+", "+rs.getInt("articol_id")+", "+rs.getInt("factura_id")+", "+
			                        Common.quoteSql(rs.getString("denumire"))+","+pret+","+Common.quoteSql(rs.getString("um"))+","+
			                        rs.getDouble("cantitate")+","+valoare+","+tva+","+cota_tva+","+tva_id+","+
			                        rs.getInt("storno_id") +","+Common.quoteSql(articol_tradus)+","+Common.quoteSql(um_tradus)+")";
				            // Each line's SQL is printed to standard error before it runs, so the
				            // last printed query identifies the row whose insert failed.
				            System.err.println("query = "+query);
			                DBAccess.fetchUid(query);
		            	} catch (SQLException e) { throw e; }
	                }
	            	rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //INCASARI
	            query2 = "SELECT * FROM incasari";
	            try
	            {
	            	// Both incasari and its link table are emptied, because each receipt below
	            	// writes one row to each.
	            	DBAccess.fetchUid("DELETE FROM incasari");
	            	DBAccess.fetchUid("DELETE FROM incasari_facturi");
	        		rs = queryDatabase(query2);
	        		double v_valoare_incasata = 0;
	        		while(rs.next())
	                {
	        			try {
	                		// Receipt amounts are parsed without comma replacement; only the
	                		// exchange rate below replaces commas.
	                		valoare = Double.parseDouble(rs.getString("valoare"));
						} catch (NumberFormatException e) {
							mesaj +="\nincasari " + rs.getInt("incasare_id") +
                    			" valoare = "+ rs.getString("valoare");
							valoare = 0;
						}
	            		
	                	// For versiune 1 the currency amount equals the base amount; versiune 3
	                	// parses v_valoare_incasata and logs failures as 0.
	                	if(versiune == 1) v_valoare_incasata = valoare;
	                	else 
	                	{
	                		try {
	                			v_valoare_incasata = Double.parseDouble(rs.getString("v_valoare_incasata"));
							} catch (NumberFormatException e) {
								mesaj +="\nincasari " + rs.getInt("incasare_id") +
	                    			" v_valoare_incasata = "+ rs.getString("v_valoare_incasata");
								v_valoare_incasata = 0;
							}
	                	}
	                	
	                	// versiune 1 receipts get anulata 'n', RON, RO and a rate of 1.
	                	if(versiune == 1) 
	                	{
	                		anulata = 'n';
	                		moneda = "RON";
	                		cod_limba = "RO";
	                		curs_schimb = 1;
	                	}
	                	else 
	                	{
	                		anulata = rs.getString("anulata").charAt(0);
	                		moneda = rs.getString("moneda");
	                		cod_limba = rs.getString("cod_limba");
	                		
	                		try {
	                			// The rate is read from the source column curs, not curs_schimb as
	                			// in the invoice sections, and a failed parse leaves 1.
	                			curs_schimb = Double.parseDouble(rs.getString("curs").replace(",", "."));
							} catch (NumberFormatException e) {
								mesaj +="\nincasari " + rs.getInt("incasare_id") +
                        			" curs_schimb = "+ rs.getString("curs");
								curs_schimb = 1;
							}
	                	}
	                    // The receipt is inserted first with only its own columns. The client,
	                    // company and text fields are filled in by the UPDATE at the end of this
	                    // iteration, once the invoice has been read.
	                    query = "INSERT INTO incasari(incasare_id,data_incasare,serie_id,serie,numar,"+
	                        "chitanta,v_valoare_incasata,valoare,moneda,curs,cod_limba,anulata) VALUES ("+
	                        rs.getInt("incasare_id")+", "+
	                        Common.quoteSql(rs.getString("data_incasare")) +", "+
	                        rs.getInt("serie_id")+", "+Common.quoteSql(rs.getString("serie"))+ ", "+
	                        Common.quoteSql(rs.getString("numar"))+"," +
	                        Common.quoteSql(rs.getString("chitanta"))+", "+
	                        v_valoare_incasata+", "+
	                        valoare+", "+
	                        Common.quoteSql(moneda)+", "+curs_schimb+", "+
	                        Common.quoteSql(cod_limba)+",'"+anulata+"')";
	                    System.err.println("query = "+query);
	                    DBAccess.fetchUid(query);
	                    
	                    // Each source receipt names one factura_id, so each receipt gets exactly
	                    // one link row here.
	                    query = "INSERT INTO incasari_facturi(factura_id,incasare_id) VALUES ("+
	                        rs.getInt("factura_id")+", "+rs.getInt("incasare_id")+")";
	                    DBAccess.fetchUid(query);
	                    
	                    String numar = rs.getString("numar");
	                    String serie = rs.getString("serie");
	                    String chitanta = rs.getString("chitanta");
	                    String data_incasare = rs.getString("data_incasare");
	                    int incasare_id = rs.getInt("incasare_id");
	                    
	                    if(versiune == 3) cod_limba = rs.getString("cod_limba");
	                    
	                    // The invoice is read from the source facturi table, not from the
	                    // destination copy just written. When no invoice has that id, rs2 is
	                    // closed and the receipt keeps only its inserted columns.
	                    query2 = "SELECT * FROM facturi WHERE factura_id = "+rs.getInt("factura_id");
	                    rs2 = queryDatabase(query2);
	                    if(!rs2.next()) { rs2.close(); continue; }
	                    
	                    String text = "";
	                    String text_tr = "";
	                    String serie_numar_factura = "";
	                    // Text is built only for receipts whose chitanta starts with 'y'. For the
	                    // others, text, text_tr and serie_numar_factura stay empty and are still
	                    // written by the UPDATE. An empty chitanta throws
	                    // StringIndexOutOfBoundsException.
	                    if(chitanta.charAt(0) == 'y')
	                    {
	                        double val = 0;
	                        // These reads use the invoice row positioned by rs2.next() above.
	                        if(versiune == 3) val = rs2.getDouble("v_valoare_totala");
	                        else 
	                        {
	                        	val = rs2.getDouble("valoare_totala");
	                        	cod_limba = "RO";
	                        }
	                        // A receipt smaller than the invoice total gets the partial wording.
	                        // Example: 40 received against a total of 100 selects the partial
	                        // text, while 100 against 100 selects the full one. For versiune 1
	                        // both sides are base amounts and cod_limba is forced to RO.
	                        if(v_valoare_incasata < val)
	                        {
	                            if(cod_limba.equals("RO")) 
	                            {
	                            	// data_incasare must be text of at least ten characters in
	                            	// year-month-day order. Characters 8 to 10 give the day, 5 to
	                            	// 7 the month and 0 to 4 the year, so yyyy-mm-dd is printed as
	                            	// dd/mm/yyyy; shorter text throws
	                            	// StringIndexOutOfBoundsException.
	                            	text = "contravaloarea partiala a facturii seria "+serie+" nr "+numar+
		                            " din data de "+data_incasare.substring(8,10)+"/"+data_incasare.substring(5,7)+"/"+data_incasare.substring(0,4);
	                            }
	                            else
	                            {
	                            	// For other languages, text_tr holds the phrase returned by
	                            	// Common.translate and text holds the untranslated phrase
	                            	// without series or number. serie_numar_factura carries
	                            	// series, number and date separately. The RO branch puts
	                            	// everything into text and leaves the other two empty.
	                            	text_tr = "contravaloarea partiala a facturii nr ";
	                            	text_tr = Common.translate(text_tr, cod_limba);
	                            	text = "contravaloarea partiala a facturii nr";
	                            	serie_numar_factura = serie+" "+numar+" / "+data_incasare.substring(8,10)+"/"+data_incasare.substring(5,7)+"/"+data_incasare.substring(0,4);
	                            }
	                        }
	                        else
	                        {
	                            if(cod_limba.equals("RO")) 
	                            {
	                            	text = "contravaloarea facturii seria "+serie+" nr "+numar+
		                            " din data de "+data_incasare.substring(8,10)+"/"+data_incasare.substring(5,7)+"/"+data_incasare.substring(0,4);
	                            }
	                            else 
	                            {
	                            	text_tr = "contravaloarea facturii nr ";
	                            	text_tr = Common.translate(text_tr, cod_limba);
	                            	text = "contravaloarea facturii nr";
	                            	serie_numar_factura = serie+" "+numar+" / "+data_incasare.substring(8,10)+"/"+data_incasare.substring(5,7)+"/"+data_incasare.substring(0,4);
	                            }
	                        }
	                    }
						
						// Fills in the receipt fields from the invoice. localitate_client is
						// filled from client_localitate, and iban_id from iban_id1 only.
						query = "UPDATE incasari SET configuratie_id = "+rs2.getInt("configuratie_id")+
	                    ", flag_id = "+rs2.getInt("flag_id")+
	                    ", denumire_client = "+Common.quoteSql(rs2.getString("client_denumire"))+
	                    ", adresa_client = "+Common.quoteSql(rs2.getString("client_adresa"))+
	                    ", localitate_client = "+Common.quoteSql(rs2.getString("client_localitate"))+
	                    ", iban_id = "+rs2.getInt("iban_id1")+
	                    ", cif_client = "+Common.quoteSql(rs2.getString("client_cif"))+
	                    ", text = "+Common.quoteSql(text)+
	                    ", text_tr = "+Common.quoteSql(text_tr)+
	                    ", serie_numar_factura = "+Common.quoteSql(serie_numar_factura)+
	                    " WHERE incasare_id = "+incasare_id;
						// The WHERE clause uses the saved incasare_id, so it updates the receipt
						// inserted earlier in this same iteration.
						DBAccess.fetchUid(query);
						
						// rs2 is closed after each receipt, so only one invoice cursor is open at
						// a time next to rs.
						rs2.close();
	                }
	            	rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //STORNARI
	            query2 = "SELECT * FROM stornari";
	            try
	            {
	            	// factura_storno_id is always written as -1 instead of being copied; storno_id
	            	// and factura_id keep their source values.
	            	DBAccess.fetchUid("DELETE FROM stornari");
	        		rs = queryDatabase(query2);
	        		double valoare_stornata = 0, tva_stornat = 0;
		        	while(rs.next())
	                {
		        		try
		        		{
		        			try {
		            			// Reversal amounts are parsed without comma replacement; a failure
		            			// is logged with storno_id and stored as 0.
		            			valoare_stornata = Double.parseDouble(rs.getString("valoare_stornata"));
							} catch (NumberFormatException e) {
								mesaj +="\nstornari " + rs.getInt("storno_id") +
	                    			" valoare_stornata = "+ rs.getString("valoare_stornata");
								valoare_stornata = 0;
							}
		        			
		        			try {
		            			tva_stornat = Double.parseDouble(rs.getString("tva_stornat"));
							} catch (NumberFormatException e) {
								mesaj +="\nstornari " + rs.getInt("storno_id") +
	                    			" tva_stornat = "+ rs.getString("tva_stornat");
								tva_stornat = 0;
							}
		                    query = "INSERT INTO stornari(storno_id,factura_id,valoare_stornata,tva_stornat,factura_storno_id) VALUES ("+
		                        rs.getInt("storno_id")+", "+rs.getInt("factura_id")+", "+valoare_stornata+
		                        ", "+tva_stornat+",-1)";
		                	DBAccess.fetchUid(query);
		        		} catch (SQLException e) { throw e; }
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //INCASARI PROFORME
	            query2 = "SELECT * FROM incasari_proforme";
	            try
	            {
	            	// The amounts are read from the source columns valoare_tva and
	            	// valoare_fara_tva. factura_id is always written as -1, whatever the source
	            	// holds.
	            	DBAccess.fetchUid("DELETE FROM incasari_proforme");
	        		rs = queryDatabase(query2);
	                while(rs.next())
	                {
	                	try
	                	{
		                	try {
		            			valoare_TVA = Double.parseDouble(rs.getString("valoare_tva"));
							} catch (NumberFormatException e) {
								mesaj +="\nincasari_proforme " + rs.getInt("incasari_proforme_id") +
	                    			" valoare_TVA = "+ rs.getString("valoare_tva");
								valoare_TVA = 0;
							}
		            		
		                	try {
		            			valoare = Double.parseDouble(rs.getString("valoare_fara_tva"));
							} catch (NumberFormatException e) {
								mesaj +="\nincasari_proforme " + rs.getInt("incasari_proforme_id") +
	                    			" valoare_fara_tva = "+ rs.getString("valoare_fara_tva");
								valoare = 0;
							}
		                    query = "INSERT INTO incasari_proforme(incasari_proforme_id,proforma_id,data_incasarii,"+
		                        "valoare_fara_tva,valoare_tva,factura_id) VALUES ("+
		                        rs.getInt("incasari_proforme_id")+", "+rs.getInt("proforma_id")+", "+
		                        Common.quoteSql(rs.getString("data_incasarii"))+","+valoare+", "+valoare_TVA+",-1)";
		                    DBAccess.fetchUid(query);
	                	} catch (SQLException e) { throw e; }
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //AVIZE
	            query2 = "SELECT * FROM avize";
	            try
	            {
	            	// Converted like the invoice headers, except that amounts are parsed without
	            	// comma replacement (only curs_schimb replaces commas), there is no aviz
	            	// column, and incasata is always 'n'.
	            	DBAccess.fetchUid("DELETE FROM avize");
	        		rs = queryDatabase(query2);
	                
	        		while(rs.next())
	                {
	        			try {
	            			valoare_TVA = Double.parseDouble(rs.getString("valoare_TVA"));
						} catch (NumberFormatException e) {
							mesaj +="\navize " + rs.getInt("aviz_id") +
                    			" valoare_TVA = "+ rs.getString("valoare_TVA");
							valoare_TVA = 0;
						}
	            		
	            		try {
	            			valoare = Double.parseDouble(rs.getString("valoare"));
						} catch (NumberFormatException e) {
							mesaj +="\navize " + rs.getInt("aviz_id") +
                    			" valoare = "+ rs.getString("valoare");
							valoare = 0;
						}
	            		
	            		try {
	            			valoare_totala = Double.parseDouble(rs.getString("valoare_totala"));
						} catch (NumberFormatException e) {
							mesaj +="\navize " + rs.getInt("aviz_id") +
                    			" valoare_totala = "+ rs.getString("valoare_totala");
							valoare_totala = 0;
						}
	
	                	if(versiune == 1) v_valoare_totala = valoare_totala;
	                	else 
	                	{
	                		try {
		            			v_valoare_totala = Double.parseDouble(rs.getString("v_valoare_totala"));
							} catch (NumberFormatException e) {
								mesaj +="\navize " + rs.getInt("aviz_id") +
	                    			" v_valoare_totala = "+ rs.getString("v_valoare_totala");
								v_valoare_totala = 0;
							}
	                	}
	                	
	                	if(versiune == 1) v_valoare = valoare;
	                	else 
	                	{
	                		try {
		            			v_valoare = Double.parseDouble(rs.getString("v_valoare"));
							} catch (NumberFormatException e) {
								mesaj +="\navize " + rs.getInt("aviz_id") +
	                    			" v_valoare = "+ rs.getString("v_valoare");
								v_valoare = 0;
							}
	                	}
	                	
	                	if(versiune == 1) v_valoare_TVA = valoare_TVA;
	                	else 
	                	{
	                		try {
		            			v_valoare_TVA = Double.parseDouble(rs.getString("v_valoare_TVA"));
							} catch (NumberFormatException e) {
								mesaj +="\navize " + rs.getInt("aviz_id") +
	                    			" v_valoare_TVA = "+ rs.getString("v_valoare_TVA");
								v_valoare_TVA = 0;
							}
	                	}
	                	
	                    // Unlike the invoice headers, versiune 1 rows here skip the layout switch
	                    // and always get layout 1 with print 3.
	                    if(versiune == 1) 
	                    {
	                    	layout_id = 1;
	                    	print_id = 3;
	                    }
	                    else
	                    {
		                    // Same layout mapping as the invoice section, applied only to versiune
		                    // 3 rows.
		                    switch(rs.getInt("layout_id"))
		                    {
		                        case 2:
		                        case 4:
		                            //print_rtf la layoutul 1
		                            layout_id = 1;
		                            print_id = 1;
		                            break;
		                        case 5:
		                        case 7:
		                            //print_text la layoutul 2
		                            layout_id = 2;
		                            print_id = 3;
		                            break;
		                        case 6:
		                        case 8:
		                            //print_rtf la layoutul 2
		                            layout_id = 2;
		                            print_id = 1;
		                            break;
		                        default:
		                            //print_text la layoutul 1
		                            layout_id = 1;
		                            print_id = 3;
		                    }
	                    }
	                    
	                    if(versiune == 1) 
	                    {
	                    	cod_limba = "RO";
	                    	moneda = "RON";
	                    	tip_operatiune = "i";
	                    	anulata = 'n';
	                    }
	                    else
	                    {
	                    	cod_limba = rs.getString("cod_limba");
	                        moneda = rs.getString("moneda");
	                        tip_operatiune = rs.getString("tip_operatiune");
	                        // As with the invoices, an empty anulata throws
	                        // StringIndexOutOfBoundsException and the whole migration is rolled
	                        // back.
	                        anulata = rs.getString("anulata").charAt(0);
	                    }
	                    
	                    if(versiune == 1) curs_schimb = 1;
                    	else 
                    	{
                    		try {
                    			curs_schimb = Double.parseDouble(rs.getString("curs_schimb").replace(",", "."));
							} catch (NumberFormatException e) {
								mesaj +="\navize " + rs.getInt("aviz_id") +
	                    			" curs_schimb = "+ rs.getString("curs_schimb");
								curs_schimb = 1;
							}
                    	}
	                    
	                    // cota_TVA again holds the id that getCotaTvaId returns (-1 when not
	                    // found), user_id is 0, and anulata is quoted by hand as a one-character
	                    // literal.
	                    query = "INSERT INTO avize(aviz_id,configuratie_id,serie_id,numar,serie,valoare_totala,valoare,valoare_TVA,"+
	                        "v_valoare,v_valoare_TVA,v_valoare_totala,curs_schimb,moneda,cod_limba,cota_TVA,data_emiterii,ora_emitere,"+ 
	                        "data_scadentei,mentiuni,termen_plata,flag_id,tip_factura,stornata,discount,incasata,"+
	                        "layout_id,tip_operatiune,client_id,client_denumire,client_cif,client_reg_com,cod_client,"+
	                        "client_adresa,client_localitate,client_judet,client_tara,client_banca,client_IBAN,"+
	                        "delegat_id,delegat_nume,delegat_buletin,delegat_auto,intocmitor_id,intocmitor_nume,intocmitor_cnp,"+
	                        "iban_id1,iban_id2,iban_id3,iban_id4,anulata,print_id,user_id) VALUES ("+
	                        rs.getInt("aviz_id")+", "+rs.getInt("configuratie_id")+","+rs.getInt("serie_id")+","+Common.quoteSql(rs.getString("numar"))+","+
	                        Common.quoteSql(rs.getString("serie"))+", "+valoare_totala+","+valoare+","+valoare_TVA+","+v_valoare+","+v_valoare_TVA+
	                        ","+v_valoare_totala+","+curs_schimb +","+Common.quoteSql(moneda)+","+Common.quoteSql(cod_limba)+","+
	                        getCotaTvaId(rs.getInt("cota_TVA"))+","+Common.quoteSql(rs.getString("data_emiterii"))+","+Common.quoteSql(rs.getString("ora_emitere"))+","+
	                        Common.quoteSql(rs.getString("data_scadentei"))+","+Common.quoteSql(rs.getString("mentiuni"))+","+rs.getInt("termen_plata")+","+
	                        rs.getInt("flag_id")+","+Common.quoteSql(rs.getString("tip_factura"))+","+Common.quoteSql(rs.getString("stornata"))+","+
	                        Common.quoteSql(rs.getString("discount"))+",'n',"+
	                        layout_id+","+Common.quoteSql(tip_operatiune)+","+rs.getInt("client_id")+","+
	                        Common.quoteSql(rs.getString("client_denumire"))+","+Common.quoteSql(rs.getString("client_cif"))+","+
	                        Common.quoteSql(rs.getString("client_reg_com"))+","+Common.quoteSql(rs.getString("cod_client"))+","+
	                        Common.quoteSql(rs.getString("client_adresa"))+","+Common.quoteSql(rs.getString("client_localitate"))+","+
	                        Common.quoteSql(rs.getString("client_judet"))+","+Common.quoteSql(rs.getString("client_tara"))+","+
	                        Common.quoteSql(rs.getString("client_banca"))+","+Common.quoteSql(rs.getString("client_IBAN"))+","+
	                        rs.getInt("delegat_id")+","+Common.quoteSql(rs.getString("delegat_nume"))+","+Common.quoteSql(rs.getString("delegat_buletin"))+","+
	                        Common.quoteSql(rs.getString("delegat_auto"))+","+rs.getInt("intocmitor_id")+","+
	                        Common.quoteSql(rs.getString("intocmitor_nume"))+","+Common.quoteSql(rs.getString("intocmitor_cnp"))+","+
	                        rs.getInt("iban_id1")+","+
	                        rs.getInt("iban_id2")+","+
	                        rs.getInt("iban_id3")+","+
	                        rs.getInt("iban_id4")+","+
	                        "'"+anulata+"',"+
	                        print_id+",0"+")";
	                    DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //AVIZE ARTICOLE
	            query2 = "SELECT * FROM avize_articole";
	            try
	            {
	            	// Lines follow the invoice-line rules, including the discount override, but
	            	// aa_id and aviz_id keep their source values and storno_id is always -1.
	            	DBAccess.fetchUid("DELETE FROM avize_articole");
	        		rs = queryDatabase(query2);
	                
	        		while(rs.next())
	                {
	        			try {
	                		valoare = Double.parseDouble(rs.getString("valoare"));
						} catch (NumberFormatException e) {
							mesaj +="\navize_articole " + rs.getInt("aviz_id") +
                    			" valoare = "+ rs.getString("valoare");
							valoare = 0;
						}
						
	                	try {
	                		pret = Double.parseDouble(rs.getString("pret"));
						} catch (NumberFormatException e) {
							mesaj +="\navize_articole " + rs.getInt("aviz_id") +
                    			" pret = "+ rs.getString("pret");
							pret = 0;
						}
	                	
	                	try {
	                		tva = Double.parseDouble(rs.getString("tva"));
						} catch (NumberFormatException e) {
							mesaj +="\navize_articole " + rs.getInt("aviz_id") +
                    			" tva = "+ rs.getString("tva");
							tva = 0;
						}
	                	
	                	if(versiune == 1) 
	                    {
	                    	articol_tradus = "";
	                    	um_tradus = "";
	                    }
	                    else
	                    {
	                    	articol_tradus = rs.getString("articol_tradus");
	                    	um_tradus = rs.getString("um_tradus");
	                    }
	                	
	                	if(rs.getString("denumire").toLowerCase().startsWith("discount"))
	                	{	
		                	cota_tva = 19;
			                tva_id = 1;
			            }
	                	else
	                	{
	                		cota_tva = rs.getInt("cota_TVA");
			                tva_id = rs.getInt("TVA_id");
	                	}
	                	
	                	query = "INSERT INTO avize_articole(aa_id,articol_id,aviz_id,denumire,pret,um,cantitate,"+
		                        "valoare,tva,cota_tva,tva_id,storno_id,articol_tradus,um_tradus) VALUES ("+
		                        rs.getInt("aa_id")+", "+rs.getInt("articol_id")+", "+rs.getInt("aviz_id")+", "+
		                        Common.quoteSql(rs.getString("denumire"))+","+pret+","+Common.quoteSql(rs.getString("um"))+","+
		                        rs.getDouble("cantitate")+","+valoare+","+tva+","+cota_tva+","+tva_id+","+
		                        "-1,"+Common.quoteSql(articol_tradus)+","+Common.quoteSql(um_tradus)+")";
	                    DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //PROFORME
	            query2 = "SELECT * FROM proforme";
	            try
	            {
	            	// Converted like avize: versiune 1 skips the layout switch, and incasata is
	            	// always 'n'. Unlike avize it copies the aviz column, and unlike facturi it
	            	// has no tip_factura column.
	            	DBAccess.fetchUid("DELETE FROM proforme");
	        		rs = queryDatabase(query2);
	                
	        		while(rs.next())
	                {
	                	try {
	                		valoare_TVA = Double.parseDouble(rs.getString("valoare_TVA"));
						} catch (NumberFormatException e) {
							mesaj +="\nproforme " + rs.getInt("proforma_id") +
                    			" valoare_TVA = "+ rs.getString("valoare_TVA");
							valoare_TVA = 0;
						}
	            		
	                	try {
	                		valoare = Double.parseDouble(rs.getString("valoare"));
						} catch (NumberFormatException e) {
							mesaj +="\nproforme " + rs.getInt("proforma_id") +
                    			" valoare = "+ rs.getString("valoare");
							valoare = 0;
						}
	                	
	                	try {
	                		valoare_totala = Double.parseDouble(rs.getString("valoare_totala"));
						} catch (NumberFormatException e) {
							mesaj +="\nproforme " + rs.getInt("proforma_id") +
                    			" valoare_totala = "+ rs.getString("valoare_totala");
							valoare_totala = 0;
						}
	
	                	if(versiune == 1) v_valoare_totala = valoare_totala;
	                	else 
	                	{
	                		try {
		                		v_valoare_totala = Double.parseDouble(rs.getString("v_valoare_totala"));
							} catch (NumberFormatException e) {
								mesaj +="\nproforme " + rs.getInt("proforma_id") +
	                    			" v_valoare_totala = "+ rs.getString("v_valoare_totala");
								v_valoare_totala = 0;
							}
	                	}
	                	
	                	if(versiune == 1) v_valoare = valoare;
	                	else 
	                	{
	                		try {
		                		v_valoare = Double.parseDouble(rs.getString("v_valoare"));
							} catch (NumberFormatException e) {
								mesaj +="\nproforme " + rs.getInt("proforma_id") +
	                    			" v_valoare = "+ rs.getString("v_valoare");
								v_valoare = 0;
							}
	                	}
	                	
	                	if(versiune == 1) v_valoare_TVA = valoare_TVA;
	                	else 
	                	{
	                		try {
		                		v_valoare_TVA = Double.parseDouble(rs.getString("v_valoare_TVA"));
							} catch (NumberFormatException e) {
								mesaj +="\nproforme " + rs.getInt("proforma_id") +
	                    			" v_valoare_TVA = "+ rs.getString("v_valoare_TVA");
								v_valoare_TVA = 0;
							}
	                	}
	                    
	                    if(versiune == 1) 
	                    {
	                    	cod_limba = "RO";
	                    	moneda = "RON";
	                    	tip_operatiune = "i";
	                    	anulata = 'n';
	                    }
	                    else
	                    {
	                    	cod_limba = rs.getString("cod_limba");
	                        moneda = rs.getString("moneda");
	                        tip_operatiune = rs.getString("tip_operatiune");
	                        anulata = rs.getString("anulata").charAt(0);
	                    }
	                    
	                    if(versiune == 1) 
	                    {
	                    	layout_id = 1;
	                    	print_id = 3;
	                    }
	                    else
	                    {
		                    // Same layout mapping as the invoice and avize sections, applied only
		                    // to versiune 3 rows.
		                    switch(rs.getInt("layout_id"))
		                    {
		                        case 2:
		                        case 4:
		                            layout_id = 1;
		                            print_id = 1;
		                            break;
		                        case 5:
		                        case 7:
		                            //print_text la layoutul 2
		                            layout_id = 2;
		                            print_id = 3;
		                            break;
		                        case 6:
		                        case 8:
		                            layout_id = 2;
		                            print_id = 1;
		                            break;
		                        default:
		                            layout_id = 1;
		                            print_id = 3;
		                    }
	                    }
	                    
	                    // For versiune 1 the rate is 1; for versiune 3 commas are replaced before
	                    // parsing, and a failure leaves 1.
	                    if(versiune == 1) curs_schimb = 1;
	                	else 
	                	{
	                		try {
	                			curs_schimb = Double.parseDouble(rs.getString("curs_schimb").replace(",", "."));
							} catch (NumberFormatException e) {
								mesaj +="\nproforme " + rs.getInt("proforma_id") +
	                    			" curs_schimb = "+ rs.getString("curs_schimb");
								curs_schimb = 1;
							}	
	                	}
	                	
	                	// Proforma headers keep their source proforma_id, so the proforme_articole
	                	// lines and the incasari_proforme rows copied earlier still match.
	                	query = "INSERT INTO proforme(proforma_id,configuratie_id,serie_id,numar,serie,valoare_totala,valoare,valoare_TVA,"+
	                        "v_valoare,v_valoare_TVA,v_valoare_totala,curs_schimb,moneda,cod_limba,cota_TVA,data_emiterii,ora_emitere,"+ 
	                        "data_scadentei,mentiuni,termen_plata,aviz,flag_id,stornata,discount,incasata,"+
	                        "layout_id,tip_operatiune,client_id,client_denumire,client_cif,client_reg_com,cod_client,"+
	                        "client_adresa,client_localitate,client_judet,client_tara,client_banca,client_IBAN,"+
	                        "delegat_id,delegat_nume,delegat_buletin,delegat_auto,intocmitor_id,intocmitor_nume,intocmitor_cnp,"+
	                        "iban_id1,iban_id2,iban_id3,iban_id4,anulata,print_id,user_id) VALUES ("+
	                        rs.getInt("proforma_id")+", "+rs.getInt("configuratie_id")+","+rs.getInt("serie_id")+","+
	                        Common.quoteSql(rs.getString("numar"))+","+Common.quoteSql(rs.getString("serie"))+
	                        ", "+valoare_totala+","+valoare+","+valoare_TVA+","+v_valoare+","+v_valoare_TVA+
	                        ","+v_valoare_totala+","+curs_schimb +","+Common.quoteSql(moneda)+","+Common.quoteSql(cod_limba)+","+
	                        getCotaTvaId(rs.getInt("cota_TVA"))+","+Common.quoteSql(rs.getString("data_emiterii"))+
	                        ","+Common.quoteSql(rs.getString("ora_emitere"))+","+Common.quoteSql(rs.getString("data_scadentei"))+","+
	                        Common.quoteSql(rs.getString("mentiuni"))+","+rs.getInt("termen_plata")+","+
	                        Common.quoteSql(rs.getString("aviz"))+","+
	                        rs.getInt("flag_id")+","+Common.quoteSql(rs.getString("stornata"))+","+
	                        Common.quoteSql(rs.getString("discount"))+",'n',"+
	                        layout_id+","+Common.quoteSql(tip_operatiune)+","+rs.getInt("client_id")+","+
	                        Common.quoteSql(rs.getString("client_denumire"))+","+Common.quoteSql(rs.getString("client_cif"))+","+
	                        Common.quoteSql(rs.getString("client_reg_com"))+","+Common.quoteSql(rs.getString("cod_client"))+","+
	                        Common.quoteSql(rs.getString("client_adresa"))+","+Common.quoteSql(rs.getString("client_localitate"))+","+
	                        Common.quoteSql(rs.getString("client_judet"))+","+Common.quoteSql(rs.getString("client_tara"))+","+
	                        Common.quoteSql(rs.getString("client_banca"))+","+Common.quoteSql(rs.getString("client_IBAN"))+","+
	                        rs.getInt("delegat_id")+","+Common.quoteSql(rs.getString("delegat_nume"))+","+Common.quoteSql(rs.getString("delegat_buletin"))+","+
	                        Common.quoteSql(rs.getString("delegat_auto"))+","+rs.getInt("intocmitor_id")+","+
	                        Common.quoteSql(rs.getString("intocmitor_nume"))+","+Common.quoteSql(rs.getString("intocmitor_cnp"))+","+
	                        rs.getInt("iban_id1")+","+
	                        rs.getInt("iban_id2")+","+
	                        rs.getInt("iban_id3")+","+
	                        rs.getInt("iban_id4")+","+
	                        "'"+anulata+"',"+
	                        print_id+",0"+")";
	                    DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            //PROFORME ARTICOLE
	            query2 = "SELECT * FROM proforme_articole";
	            try
	            {
	            	// Same per-line rules as avize_articole, keyed by pa_id and proforma_id, with
	            	// storno_id always -1.
	            	DBAccess.fetchUid("DELETE FROM proforme_articole");
	        		rs = queryDatabase(query2);
	                
	        		while(rs.next())
	                {
	        			try {
	                		valoare = Double.parseDouble(rs.getString("valoare"));
						} catch (NumberFormatException e) {
							mesaj +="\nproforme_articole " + rs.getInt("proforma_id") +
                    			" valoare = "+ rs.getString("valoare");
							valoare = 0;
						}
						
	                	try {
	                		pret = Double.parseDouble(rs.getString("pret"));
						} catch (NumberFormatException e) {
							mesaj +="\nproforme_articole " + rs.getInt("proforma_id") +
                    			" pret = "+ rs.getString("pret");
							pret = 0;
						}
	                	
	                	try {
	                		tva = Double.parseDouble(rs.getString("tva"));
						} catch (NumberFormatException e) {
							mesaj +="\nproforme_articole " + rs.getInt("proforma_id") +
                    			" tva = "+ rs.getString("tva");
							tva = 0;
						}
	                	
	                	if(versiune == 1) 
	                    {
	                    	articol_tradus = "";
	                    	um_tradus = "";
	                    }
	                    else
	                    {
	                    	articol_tradus = rs.getString("articol_tradus");
	                    	um_tradus = rs.getString("um_tradus");
	                    }
	                	
	                	if(rs.getString("denumire").toLowerCase().startsWith("discount"))
	                	{	
		                	cota_tva = 19;
			                tva_id = 1;
			            }
	                	else
	                	{
	                		cota_tva = rs.getInt("cota_TVA");
			                tva_id = rs.getInt("TVA_id");
	                	}
	                	
	                    query = "INSERT INTO proforme_articole(pa_id,articol_id,proforma_id,denumire,pret,um,cantitate,"+
	                        "valoare,tva,cota_tva,tva_id,storno_id,articol_tradus,um_tradus) VALUES ("+
	                        rs.getInt("pa_id")+", "+rs.getInt("articol_id")+", "+rs.getInt("proforma_id")+", "+
	                        Common.quoteSql(rs.getString("denumire"))+","+pret+","+Common.quoteSql(rs.getString("um"))+","+
	                        rs.getDouble("cantitate")+","+valoare+","+tva+","+cota_tva+","+tva_id+","+
	                        "-1,"+Common.quoteSql(articol_tradus)+","+Common.quoteSql(um_tradus)+")";
	                    DBAccess.fetchUid(query);
	                }
	                rs.close();
	            } catch(SQLException e){e.printStackTrace(); throw e;}
	            
	            // Parse failures are only reported here, after every section has run; they never
	            // cause a rollback by themselves.
	            System.err.println("mesaj = "+mesaj);
	            System.out.println("-----------------------------END-------------------------------");
	            
	            // Opens one more source connection through getConnection2 and closes it; sourceCon
	            // is closed separately in the finally block.
	            getConnection2().close();
	            // This is reached only when every section finished without an escaping exception.
	            // A failed commit is shown by commitTransaction and not rethrown.
	            commitTransaction();
	        }
	        catch(Exception e) { rollbackTransaction(); 
	        // The caught exception is rethrown after the rollback. The finally block then restores
	        // auto-commit and closes the source and destination connections on both the success
	        // and the failure path.
	        throw e;}
	        finally { setTr(true); getConnection2().close(); if(sourceCon != null) sourceCon.close(); DBConnection.getConnection().close(); }
	}
}
