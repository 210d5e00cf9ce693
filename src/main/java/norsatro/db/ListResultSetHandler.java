package norsatro.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps every remaining row through mapRow. An empty result gives an empty list, never null.
 */
public abstract class ListResultSetHandler implements ResultSetHandler{
	public List<Object> toList(ResultSet rs) throws SQLException {
		List<Object> rows = new ArrayList<Object>();

		while (rs.next()) {
			rows.add(mapRow(rs));
		}
		return rows;
	}

	/**
	 * should create an object from the current row of the result set 
	 * @param rs {@link ResultSet} to map with
	 * @return {@link Object} constructed object
	 * @throws SQLException
	 */
	public abstract Object mapRow(ResultSet rs) throws SQLException;

	@Override
	public Object handle(ResultSet rs) throws SQLException {
		return toList(rs);
	}
}
