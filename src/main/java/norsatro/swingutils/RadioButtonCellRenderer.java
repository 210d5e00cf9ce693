/*
 * Paints boolean table cells as right-aligned radio buttons. One instance serves every cell, so
 * each call resets the checked state, border and colors before returning itself. Colors follow the
 * table's selection first, then the look-and-feel's even/odd row stripes when both are Color
 * values, and otherwise the table's own colors.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class RadioButtonCellRenderer extends JRadioButton implements
		TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		setSelected((Boolean) value);
		setHorizontalAlignment(JLabel.RIGHT);
		setBorderPainted(true);
		setBorder(new EmptyBorder(1, 2, 1, 2));
		
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else if (UIManager.get("Table.evenRowColor") instanceof Color
				&& UIManager.get("Table.oddRowColor") instanceof Color) {
			// Row 0 counts as even and takes Table.evenRowColor; row 3 takes Table.oddRowColor.
			Color rc = ((row % 2) == 0) ? (Color) UIManager
					.get("Table.evenRowColor") : (Color) UIManager
					.get("Table.oddRowColor");
			setForeground(rc);
			setBackground(rc);
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		return this;
	}

}
