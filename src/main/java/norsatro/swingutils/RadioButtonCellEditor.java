/*
 * Supplies a JTable editor that shows a boolean cell as a radio button. The table calls
 * getTableCellEditorComponent, which builds a fresh button colored like its row and registers this
 * editor as the button's action listener. A click on the button then stops editing, and the table
 * reads the new cell value through getCellEditorValue.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public class RadioButtonCellEditor extends AbstractCellEditor implements
		ActionListener, TableCellEditor {
	JRadioButton button;
	boolean selected;
	protected EventListenerList listeners = new EventListenerList();
	protected ChangeEvent changeEvent = new ChangeEvent(this);

	@Override
	public Object getCellEditorValue() {
		// Both branches yield true: false becomes !selected and true is returned as is, so a
		// finished edit always writes TRUE to the cell.
		if (!selected) {
			return new Boolean(!selected);
		} else {
			return (Object) selected;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ends the edit as soon as the button is clicked, so the table asks for getCellEditorValue
		// right away.
		fireEditingStopped();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		button = new JRadioButton();
		button.setBorder(new EmptyBorder(1, 2, 1, 2));
		button.setBorderPainted(true);
		button.setHorizontalAlignment(JLabel.RIGHT);
		button.setBackground(Color.WHITE);
		button.addActionListener(this);

		// The cell value must be a non-null Boolean; null fails on unboxing.
		selected = (Boolean) value;
		
		if (isSelected) {
			button.setForeground(table.getSelectionForeground());
			button.setBackground(table.getSelectionBackground());
		} else if (UIManager.get("Table.evenRowColor") instanceof Color
				&& UIManager.get("Table.oddRowColor") instanceof Color) {
			Color rc = ((row % 2) == 0) ? (Color) UIManager
					.get("Table.evenRowColor") : (Color) UIManager
					.get("Table.oddRowColor");
			button.setForeground(rc);
			button.setBackground(rc);
		} else {
			button.setForeground(table.getForeground());
			button.setBackground(table.getBackground());
		}
		return button;
	}

}
