/*
 * Edits a Boolean table cell with a fresh check box that commits on the first click. Editing
 * starts by recording the cell's current value in checked. The click toggles the box and fires
 * editing stopped, and the table then reads the new value as the opposite of the recorded one.
 * Colours follow the selection, the alternating UIManager row colours or the table's own colours,
 * as in CheckBoxCellRenderer.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public class CheckBoxCellEditor extends AbstractCellEditor implements
		ActionListener, TableCellEditor {
	JCheckBox checkBox;
	public boolean checked;
	protected EventListenerList editorListeners = new EventListenerList();
	protected ChangeEvent changeNotice = new ChangeEvent(this);

	@Override
	public Object getCellEditorValue() {
		// Returns the inverse of the start value, matching the state after one click: a cell that
		// was true is committed as false.
		return !checked;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		fireEditingStopped();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// A new box is built for each edit, so the listener added below is attached only once per
		// box.
		checkBox = new JCheckBox();
		checkBox.setBorder(new EmptyBorder(1, 2, 1, 2));

		if (isSelected)
		{
			checkBox.setForeground(table.getSelectionForeground());
			checkBox.setBackground(table.getSelectionBackground());
		}
		else if(UIManager.get("Table.evenRowColor") instanceof Color &&
				UIManager.get("Table.evenRowColor") instanceof Color)
		{
			Color rc=row%2==0?(Color)UIManager.get("Table.evenRowColor"):
				(Color)UIManager.get("Table.oddRowColor");;
			checkBox.setForeground(rc);
			checkBox.setBackground(rc);
		}
		else
		{
			checkBox.setForeground(table.getForeground());
			checkBox.setBackground(table.getBackground());
		}
		checkBox.setBorderPainted(true);
		checkBox.setHorizontalAlignment(SwingConstants.RIGHT);
		checkBox.addActionListener(this);
		// Precondition: the value must be a non-null Boolean, or the cast or unboxing throws.
		checked = ((Boolean) value).booleanValue();

		return checkBox;
	}
}
