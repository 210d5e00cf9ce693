/*
 * Turns a whole result set into one value for query callers.
 */
package norsatro.db;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler extends Serializable{
	Object handle(ResultSet rs) throws SQLException;
}
