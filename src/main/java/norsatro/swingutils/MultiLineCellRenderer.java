package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Renders a cell as word-wrapped text on a JTextPane and grows the row so the whole text fits.
 * The pane carries two paragraph styles, "selected" and "notselected", which subclasses may
 * recolour.
 */
public class MultiLineCellRenderer implements TableCellRenderer
{
	protected SBJTable table;
	protected JTextPane textPane;
	protected int currentRow;
	protected int currentColumn;

	public MultiLineCellRenderer(SBJTable table)
	{
		this.table = table;
		textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setOpaque(true);
		// Both styles derive from the default style and differ only in foreground colour.
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		Style selected = textPane.addStyle("selected", def);
		// The colours are read once, here, and later changes to the table's colours do not reach
		// these styles.
		StyleConstants.setForeground(selected, table.getSelectionForeground());
		Style notSelected = textPane.addStyle("notselected", def);
		StyleConstants.setForeground(notSelected, table.getForeground());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		String text = (value == null) ? "" : value.toString();
		textPane.setText(text);
		textPane.setFont(UIManager.getFont("Table.font") != null ? UIManager.getFont("Table.font") : table.getFont());
		textPane.setToolTipText(text.isEmpty() ? null : text);
		currentRow = row;
		currentColumn = column;

		if (isSelected)
		{
			// This is applied after setText, over the whole new document, because setText replaced
			// the text the previous attributes covered.
			textPane.getStyledDocument().setParagraphAttributes(0, textPane.getDocument().getLength(), textPane.getStyle("selected"), true);
			textPane.setBackground(table.getSelectionBackground());
		}
		else
		{
			textPane.getStyledDocument().setParagraphAttributes(0, textPane.getDocument().getLength(), textPane.getStyle("notselected"), true);
			// Alternating row colours are used only when the look and feel supplies both of them.
			// Otherwise the plain table background is used.
			if (UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.oddRowColor") instanceof Color)
				textPane.setBackground(row % 2 == 0 ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor"));
			else
				textPane.setBackground(table.getBackground());
		}

		// The text is laid out at the column width; the row takes the tallest wrapped cell, never
		// less than the table's default row height.
		int width = table.getColumnModel().getColumn(column).getWidth();
		// Skipped while the column has no width, since text wrapped at zero width gives no usable
		// height.
		if (width > 0)
		{
			// A fixed width with an almost unbounded height makes the preferred height the height
			// of the text wrapped at that width.
			textPane.setSize(width, Short.MAX_VALUE);
			int height = Math.max(textPane.getPreferredSize().height, table.getRowHeight());
			// SBJTable keeps a height for each cell, and the row is set to the height it reports
			// back, not to this cell's own height.
			this.table.setRowHeightForColumn(height, row, column);
			int wanted = this.table.getRowHeight(row, column);
			// Set only when it differs, because JTable.setRowHeight triggers a relayout and
			// repaint, which renders this cell again.
			if (table.getRowHeight(row) != wanted)
				table.setRowHeight(row, wanted);
		}
		return textPane;
	}
}
