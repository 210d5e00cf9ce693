/*
 * Reads the first row's first column as a string and parses it with Common.isoDateFormat; no rows,
 * SQL null or unparseable text give null.
 */
package norsatro.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

import norsatro.Common;

public class OneDateResultSetHandler implements ResultSetHandler {
	@Override
	public Object handle(ResultSet rs) throws SQLException {
		if (rs.next()) {
            try {
                String value = rs.getString(1);
                return value == null ? null : Common.isoDateFormat.parse(value);
            } catch (ParseException ex) {
                ex.printStackTrace();
                return null;
            }
        } else {
			return null;
		}
	}
}
