/*
 * Draws a Boolean table cell as a right-aligned check box, reusing this one component for every
 * cell. It picks the selection colours, the alternating UIManager row colours or the table
 * colours, and then sets the check state from the value.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends JCheckBox implements
		TableCellRenderer {

	public CheckBoxCellRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		setBorder(new EmptyBorder(1, 2, 1, 2));

		if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else if(UIManager.get("Table.evenRowColor") instanceof Color &&
				UIManager.get("Table.evenRowColor") instanceof Color)
		{
			Color rc=row%2==0?(Color)UIManager.get("Table.evenRowColor"):
				(Color)UIManager.get("Table.oddRowColor");;
			setForeground(rc);
			setBackground(rc);
		}
		else
		{
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		// The value must be a non-null Boolean; null fails on unboxing.
		setSelected((Boolean) value);
		setHorizontalAlignment(SwingConstants.RIGHT);
		setBorderPainted(true);
		return this;
	}

}
