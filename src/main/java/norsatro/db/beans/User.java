/*
 * Maps rows of the users table to User objects and back, with static helpers that run
 * parameterized SQL through DBAccess. Passwords pass through Common.getEncrypter(): insertUser,
 * updateUser and authenticate encrypt them before they reach SQL, and reading a row decrypts the
 * stored parola, so a User in memory holds the plain value. The three permission flags are stored
 * as 'y'/'n' strings and converted at each boundary. Rows are soft-deleted by setting deleted='y'.
 * The list, existence, remembered-user and login queries filter those rows out, while getUser by
 * id and the angajat lookups do not.
 */
package norsatro.db.beans;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;

/**
 * Clasa POJO pentru tabela User
 *
 */
public class User {
    /**
     * Key of the users row (user_id); updateUser uses it to pick the row, while insertUser does
     * not send it.
     */
    private int id;
    private String userName;
    /**
     * Plain password; the parola column holds its encrypted form.
     */
    private String password;
    private String name;
    private String cnp;
    
    /**
     * Persisted as 'y'/'n' in the drept_emitere, drept_editare and admin columns respectively.
     */
    private boolean canIssue;
    private boolean canEdit;
    private boolean admin;

    /**
     * Argument order differs from field order: admin comes before the two right flags. parola is
     * expected in plain form, as fromResultSet decrypts it before calling.
     */
    public User(int id, String userName, String parola, String nume,String cnp, boolean admin, boolean dreptEmitere, boolean dreptEditare) {
        this.id = id;
        this.userName = userName;
        this.password = parola;
        this.name = nume;
        this.canIssue = dreptEmitere;
        this.cnp=cnp;
        this.canEdit = dreptEditare;
        this.admin = admin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getParola() {
        return password;
    }

    public void setParola(String parola) {
        this.password = parola;
    }

    public String getNume() {
        return name;
    }

    public void setNume(String nume) {
        this.name = nume;
    }

    public boolean isDreptEmitere() {
        return canIssue;
    }

    public void setDreptEmitere(boolean dreptEmitere) {
        this.canIssue = dreptEmitere;
    }

    public boolean isDreptEditare() {
        return canEdit;
    }

    public void setDreptEditare(boolean dreptEditare) {
        this.canEdit = dreptEditare;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * Overwrites every editable column of the row whose user_id is user.getId(). The password is
     * encrypted on each call, so getParola must hold the plain value. SQL errors are printed, not
     * rethrown.
     */
    public static void updateUser(final User user) {
        try {
        	DBAccess.fetchUidWithParams("update users set username=?,nume=?,cnp=?,parola=?,admin=?,drept_emitere=?,drept_editare=? where user_id=?", new Object[]{user.getUserName(),user.getNume(), user.getCnp(), Common.getEncrypter().encrypt(user.getParola()), user.isAdmin() ? "y" : "n",user.isDreptEmitere()?"y":"n",user.isDreptEditare()?"y":"n", user.getId()});

        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets the database assign user_id; the id field of the passed User is not sent and is not set
     * afterwards.
     */
    public static void insertUser(final User user) {
        try {
        	DBAccess.fetchUidWithParams("insert into users(username,nume,cnp,parola,admin,drept_emitere,drept_editare) values(?,?,?,?,?,?,?)", new Object[]{user.getUserName(),user.getNume(),user.getCnp(), Common.getEncrypter().encrypt(user.getParola()), user.isAdmin() ? "y" : "n",user.isDreptEmitere()?"y":"n",user.isDreptEditare()?"y":"n"});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
       
    }

    /**
     * Reads one row by id, soft-deleted rows included; returns null when no row matches or when
     * any exception occurs.
     */
    public static User getUser(int id) {
        User user = null;
        try {
            user = (User) DBAccess.queryWithHandler("select * from users where user_id =?",new Object[]{id}, new ResultSetHandler() {

                @Override
                public Object handle(ResultSet rs) throws SQLException {
                    if (rs.next()) {
                        return new User(rs.getInt("user_id"), rs.getString("username"), Common.getEncrypter().decrypt(rs.getString("parola")), rs.getString("nume"), rs.getString("cnp"), rs.getString("admin").equals("y"), rs.getString("drept_emitere").equals("y"), rs.getString("drept_editare").equals("y"));
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
         return user;
    }

    public static ArrayList<User> getUsers() {

		// Each element comes from fromResultSet, so a row that fails to map is added to the list
		// as null.
		return (ArrayList<User>) DBAccess.queryWithHandler("select * from users where deleted!='y' ", null, new ResultSetHandler() {

			@Override
			public Object handle(ResultSet rs) throws SQLException {
				ArrayList<User> l = new ArrayList<User>();
				while (rs.next()) {

					User user = User.fromResultSet(rs);
					l.add(user);
				}
				return l;
			}
		});
    }

    /**
     * Builds rows of nine values: an empty string, username, nume, cnp, the admin and two right
     * flags as Booleans, another empty string, and user_id last. The password column is not read.
     * Returns null if the query throws.
     */
    public static ArrayList<Object[]> getAllUsersObjs() {
        ArrayList<Object[]> list = null;
        try {
        	list = (ArrayList<Object[]>) DBAccess.queryWithHandler("select * from users where deleted!='y'", null, new ResultSetHandler() {

        		@Override
        		public Object handle(ResultSet rs) throws SQLException {
        			ArrayList<Object[]> l = new ArrayList<Object[]>();
        			while (rs.next()) {
        				Object[] user = new Object[]{"", rs.getString("username"), rs.getString("nume"), rs.getString("cnp"), rs.getString("admin").equals("y"), rs.getString("drept_emitere").equals("y"), rs.getString("drept_editare").equals("y"), "", rs.getInt("user_id")};
        				l.add(user);
        			}
        			return l;
        		}
        	});
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    public static void deleteUser(int id) {
        try {
        	// Soft delete: the row stays and is only hidden from queries that test deleted.
        	DBAccess.fetchUidWithParams("update users set deleted='y' where user_id=?", new Object[]{id});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public String getCnp() {
        return cnp;
    }

    public void setCnp(String cnp) {
        this.cnp = cnp;
    }

    /**
     * Counts non-deleted rows with this username; a count of zero gives false, and so does any
     * exception.
     */
    public static boolean userExists(String user) {
        try {
            int r = (Integer) DBAccess.queryWithHandler("select count(*) from users where deleted!='y' and username=? limit 1",new Object[]{user}, new OneIntegerResultSetHandler());
            if(r<=0)return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

	/**
	 * Each of the three single-flag updates rewrites one column of the row, storing 'y' or 'n'.
	 */
	public static void updateAdmin(int id, boolean admin) 
	{
		try {
        	DBAccess.fetchUidWithParams("update users set admin=? where user_id=?", new Object[]{admin?"y":"n",id});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
		
	}
	public static void updateCanIssue(int id, boolean dreptEmitere) 
	{
		try {
        	DBAccess.fetchUidWithParams("update users set drept_emitere=? where user_id=?", new Object[]{dreptEmitere?"y":"n",id});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
		
	}
	public static void updateCanEdit(int id, boolean dreptEditare) 
	{
		try {
        	DBAccess.fetchUidWithParams("update users set drept_editare=? where user_id=?", new Object[]{dreptEditare?"y":"n",id});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
		
	}

	/**
	 * Maps the current row without moving the cursor, so callers must call rs.next() first. A
	 * SQLException, such as from a missing column, is printed and null is returned.
	 */
	public static User fromResultSet(ResultSet rs)
	{
		try {
			return new User(rs.getInt("user_id"), rs.getString("username"), Common.getEncrypter().decrypt(rs.getString("parola")), rs.getString("nume"), rs.getString("cnp"), rs.getString("admin").equals("y"), rs.getString("drept_emitere").equals("y"), rs.getString("drept_editare").equals("y"));
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @return remembered user
	 */
	public static User getRememberedUser()
	{
		try {
			// Returns the first non-deleted row marked remember='y', or null when none exists or
			// on error. With several marked rows, the database decides which one limit 1 returns.
			return (User)DBAccess.queryWithHandler("select * from users where remember='y' and deleted!='y' limit 1", null, new ResultSetHandler() {
				@Override
				public Object handle(ResultSet rs)throws SQLException 
				{
					if(rs.next())
					return User.fromResultSet(rs);
				
					return null;
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		
		
	}
	
	/**
	 * Compares the encrypted candidate with the stored parola in SQL, which only matches when
	 * encrypt gives the same output for the same input. Returns null for no match or any
	 * exception.
	 */
	public static User authenticate(String user, String pass) {
		try {
			
			return (User)DBAccess.queryWithHandler("select * from users where username=? and parola=? and deleted!='y' limit 1", new Object[]{user,Common.getEncrypter().encrypt(pass)}, new ResultSetHandler() {
				@Override
				public Object handle(ResultSet rs)throws SQLException 
				{
					if(rs.next())
						return User.fromResultSet(rs);
				
					return null;
				}
			});
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}


	
	/**
	 * Ids of zero or below skip the query. No link row or a SQL error during reading gives -1.
	 */
	public static int getAngajatId(int user_id)
	{
		if(user_id>0)
		{
			ResultSet rs=DBAccess.queryRowsWithParams("SELECT angajat_id FROM angajat_user WHERE user_id =?", new Object[]{user_id});
			try {
				if(rs.next())
					return rs.getInt("angajat_id");
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Same lookup as getAngajatId; Angajat.get runs only for a positive id, otherwise the result
	 * is null.
	 */
	public static Angajat getAngajat(int user_id)
	{
		if(user_id>0)
		{
			int angajat_id=-1;
			ResultSet rs=DBAccess.queryRowsWithParams("SELECT angajat_id FROM angajat_user WHERE user_id =?", new Object[]{user_id});
			try {
				if(rs.next())
					angajat_id= rs.getInt("angajat_id");
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			if(angajat_id>0)
				return Angajat.get(angajat_id);
			

		}
		return null;
	}
	/**
	 * Returns false only when row 1 still holds the built-in admin values: username admin, parola
	 * equal to the literal in the constructor call (it is compared as stored, without encryption),
	 * empty trimmed nume and cnp, all flags 'y' and deleted 'n'. A differing or missing row, or an
	 * exception, counts as modified.
	 */
	public static boolean isInitialAdminModified() {
		try {
			User user=new User(1, "admin", "5xYAp7+a5FI=", "", "", true, true, true);
			int r = (Integer) DBAccess.queryWithHandler("select count(*) from users where user_id=? and username=? and parola=? and trim(nume)=? and drept_emitere=? and deleted=? and  cnp=? and drept_editare=? and admin=? ",new Object[]{1,user.userName,user.password,user.name,'y','n',user.cnp,'y','y'},	new OneIntegerResultSetHandler());
			if(r<=0)
				return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
		return false;
	}
	/**
	 * String views of a User show only the username.
	 */
	@Override
	public String toString() {
		return userName;
	}
	

}
