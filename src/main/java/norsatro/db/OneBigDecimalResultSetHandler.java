/*
 * Reads the first column of the first row as a BigDecimal, giving zero when there is no row or the
 * value is SQL NULL.
 */
package norsatro.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OneBigDecimalResultSetHandler implements ResultSetHandler {
	@Override
	public Object handle(ResultSet rs) throws SQLException {
		if (rs.next() && rs.getBigDecimal(1) != null) {
			return rs.getBigDecimal(1);
		} else {
			return BigDecimal.ZERO;
		}
	}
}
