package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * One instance serves as renderer and editor of a table column holding a button. The renderer
 * panel only paints; the editor panel holds the button that receives the click. The base action
 * stops editing and calls the table's onRowChanged (used by the article tables to delete the
 * row); the view columns override actionPerformed.
 */
public class ButtonColumn extends AbstractCellEditor
implements TableCellRenderer, TableCellEditor, ActionListener
{
	/**
	 * TEXT_MODE draws a normal button with its text and icon; ICON_MODE a flat button with the
	 * icon only.
	 */
	public static final int TEXT_MODE = 1, ICON_MODE = 2;

	protected SBJTable table;
	protected JButton renderButton;
	protected JButton editButton;
	protected JPanel renderComponent;
	protected JPanel editorComponent;
	/** View row of the cell being edited, the one whose button was clicked. */
	protected int editingRow = -1;
	protected Object editorValue;

	/**
	 * Delete button column: the button shows the delete icon.
	 */
	public ButtonColumn(SBJTable table, int column)
	{
		// The icon path is relative to the working directory.
		this(table, column, "", new ImageIcon("./images/buttons/delete.gif"), ICON_MODE);
		renderButton.setToolTipText("sterge");
		editButton.setToolTipText("sterge");
	}

	public ButtonColumn(SBJTable table, int column, String text, ImageIcon icon)
	{
		this(table, column, text, icon, TEXT_MODE);
	}

	public ButtonColumn(SBJTable table, int column, String text, ImageIcon icon, int mode)
	{
		this.table = table;
		// The renderer button is only painted as an image for each cell. The edit button is the
		// live one, and only it gets the listener.
		renderButton = createButton(text, icon, mode);
		editButton = createButton(text, icon, mode);
		editButton.addActionListener(this);

		// A hidden renderer panel still paints its background, only the button is left out,
		// because the table paints renderers directly whatever their visibility.
		renderComponent = new JPanel(new GridBagLayout()) {
			@Override
			protected void paintChildren(Graphics g) {
				if (isVisible())
					super.paintChildren(g);
			}
		};
		renderComponent.add(renderButton);
		editorComponent = new JPanel(new GridBagLayout());
		editorComponent.add(editButton);

		TableColumnModel columnModel = table.getColumnModel();
		// The column index must exist in the table's column model. This instance becomes both its
		// renderer and its editor.
		columnModel.getColumn(column).setCellRenderer(this);
		columnModel.getColumn(column).setCellEditor(this);
	}

	private JButton createButton(String text, ImageIcon icon, int mode)
	{
		JButton button = new JButton(text, icon);
		button.setFocusPainted(false);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Icon mode removes the text, border and fill, so only the icon draws over the cell
		// background.
		if (mode == ICON_MODE)
		{
			button.setText("");
			button.setOpaque(false);
			button.setBorder(null);
			button.setContentAreaFilled(false);
		}
		return button;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (isSelected)
		{
			renderComponent.setForeground(table.getSelectionForeground());
			renderComponent.setBackground(table.getSelectionBackground());
		}
		else if (UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.oddRowColor") instanceof Color)
		{
			Color rc = row % 2 == 0 ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
			renderComponent.setForeground(rc);
			renderComponent.setBackground(rc);
		}
		else
		{
			renderComponent.setForeground(table.getForeground());
			renderComponent.setBackground(table.getBackground());
		}
		return renderComponent;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Editing starts on the clicked row, which is selected right after, so the editor always
		// paints in selection colours.
		editingRow = row;
		editorValue = value;
		editorComponent.setForeground(table.getSelectionForeground());
		editorComponent.setBackground(table.getSelectionBackground());
		return editorComponent;
	}

	@Override
	public Object getCellEditorValue()
	{
		return editorValue;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Editing is stopped first, so the editor is no longer active when onRowChanged runs.
		fireEditingStopped();
		table.onRowChanged();
	}
}
