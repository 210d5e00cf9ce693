/*
 * Returns the first row's first column as an Integer, or 0 without rows.
 */
package norsatro.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OneIntegerResultSetHandler implements ResultSetHandler {
	@Override
	public Object handle(ResultSet rs) throws SQLException {
		if (rs.next()) {
			return rs.getInt(1);
		} else {
			return 0;
		}
	}
}
