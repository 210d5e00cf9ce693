package norsatro.swingutils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

/**
 * Editor for the multi-line cells: a word-wrapping text area over the cell. Enter commits the
 * edit, Escape cancels it. getRow gives the view row that was edited, for the listeners that
 * save the value.
 */
public class MultiLineCellEditor extends AbstractCellEditor implements TableCellEditor
{
	SBJTable table;
	JTextArea textArea;
	JScrollPane scrollPane;
	/**
	 * Stays at -1 until the first edit starts, and keeps the last edited row after the edit stops.
	 */
	int row = -1;

	public MultiLineCellEditor(SBJTable table)
	{
		this.table = table;
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// Enter commits instead of inserting a newline, so lines come only from word wrap, never
		// from a typed line break.
		textArea.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "stopEditing");
		textArea.getActionMap().put("stopEditing", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
		textArea.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEditing");
		textArea.getActionMap().put("cancelEditing", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancelCellEditing();
			}
		});
		// No horizontal bar, because the text wraps at the cell width instead.
		scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.row = row;
		textArea.setText(value == null ? "" : value.toString());
		// The renderer picks its font the same way, so the text keeps its font when editing
		// starts.
		textArea.setFont(UIManager.getFont("Table.font") != null ? UIManager.getFont("Table.font") : table.getFont());
		// With the caret at the end, typing adds to the existing text instead of going before it.
		textArea.setCaretPosition(textArea.getDocument().getLength());
		// Keys typed after the click go to the text area, not to the table.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textArea.requestFocusInWindow();
			}
		});
		return scrollPane;
	}

	@Override
	public Object getCellEditorValue()
	{
		return textArea.getText();
	}

	/**
	 * The view row of the cell being (or last) edited.
	 */
	public int getRow()
	{
		return row;
	}
}
