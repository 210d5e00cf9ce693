/*
 * Base for action listeners that carry a column index fixed at construction and read back through
 * getColumn.
 */
package norsatro.swingutils;

import java.awt.event.ActionListener;

public abstract class DoubleClickActionListener implements ActionListener {
	int column=0;
	public DoubleClickActionListener(int col) {
		column=col;
	}
	public int getColumn()
	{
		return column;
	}
}
