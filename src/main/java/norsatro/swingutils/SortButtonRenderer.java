package norsatro.swingutils;

import java.awt.Component;
import java.awt.Insets;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import norsatro.frames.reports.pm.ArrowIcon;

/**
 * Header renderer drawing each column title as a button. The sorted column shows an arrow:
 * DOWN means ascending, UP descending. Clicking the same column again flips the order.
 */
public class SortButtonRenderer extends JButton implements TableCellRenderer
{
	public static final int NONE = 0;
	public static final int DOWN = 1;
	public static final int UP = 2;

	/**
	 * -1 when no column is pressed.
	 */
	int pushedColumn = -1;
	/** Sorted column -> DOWN or UP; holds at most one column. */
	LinkedHashMap<Integer, Integer> state = new LinkedHashMap<Integer, Integer>();
	ArrowIcon downIcon = new ArrowIcon(ArrowIcon.DOWN);
	ArrowIcon upIcon = new ArrowIcon(ArrowIcon.UP);

	public SortButtonRenderer()
	{
		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalTextPosition(LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		setText(value == null ? "" : value.toString());
		int s = getState(column);
		setIcon(s == DOWN ? downIcon : s == UP ? upIcon : null);
		// The column >= 0 test keeps column -1 from matching the cleared pushedColumn value of -1.
		boolean isPressed = column >= 0 && column == pushedColumn;
		// One button paints every header cell, so pressed and armed are set again for each cell.
		getModel().setPressed(isPressed);
		getModel().setArmed(isPressed);
		return this;
	}

	public void setPressedColumn(int col)
	{
		pushedColumn = col;
	}

	/**
	 * Marks col as the sorted column: ascending on the first click, then flipping; -1 clears it.
	 */
	public void setSelectedColumn(int col)
	{
		// The old order is read before clearing. A second click on the same column flips it, and a
		// click on another column starts ascending.
		Integer old = state.get(col);
		state.clear();
		if (col < 0)
			return;
		state.put(col, old != null && old == DOWN ? UP : DOWN);
	}

	/**
	 * Shows col as sorted in the given order without a click, e.g. the report's default order.
	 */
	public void setDefaultSortedColumn(int col, boolean ascending)
	{
		state.clear();
		if (col >= 0)
			state.put(col, ascending ? DOWN : UP);
	}

	public int getState(int col)
	{
		Integer s = state.get(col);
		return s == null ? NONE : s;
	}

	/**
	 * The sort order as {column -> DOWN (ascending) or UP (descending)}, as PagingModel.sortRecords
	 * takes it.
	 */
	public LinkedHashMap<Integer, Integer> getState()
	{
		// Returns a copy, so changing the returned map does not change the header.
		return new LinkedHashMap<Integer, Integer>(state);
	}
}
