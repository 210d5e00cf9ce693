/*
 * Shows a pair of edit and delete buttons in one table column, acting as both that column's
 * renderer and its editor. The constructor builds two look-alike panels: buttonPanel, whose
 * buttons are only painted, and editorPanel, whose buttons take clicks and route them to
 * actionPerformed. The mode picks the layout: ICON_MODE puts small icon buttons side by side,
 * while TEXT_MODE stacks labelled buttons and has the renderer grow the row height to fit them. A
 * click stops editing and then calls the table's onAfterLoad for edit or onRowChanged for delete.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class EditDeleteButtonCell extends AbstractCellEditor 
implements ActionListener, TableCellEditor, TableCellRenderer
{
	/**
	 * Table the cell installs itself on and notifies from actionPerformed.
	 */
	SBJTable table;
	JPanel buttonPanel;
	JPanel editorPanel;
	JButton editButton;
	JButton deleteButton;
	JButton editorEditButton;
	JButton editorDeleteButton;

	/**
	 * Tooltip texts, applied again to all four buttons on every render, so a change made after
	 * construction, as the icon constructor does, still takes effect.
	 */
	String editTip = "modifica";
	String deleteTip = "sterge";
	
	public static final int TEXT_MODE=1, ICON_MODE=2;
	/**
	 * Holds the layout mode, TEXT_MODE or ICON_MODE. Any other value gets the stacked layout but
	 * no labels.
	 */
	int align=TEXT_MODE;

	public EditDeleteButtonCell(SBJTable table, int column)
	{
		// Defaults to ICON_MODE.
		this(table,column,ICON_MODE);
	}
	
	public EditDeleteButtonCell(SBJTable table, int column, int align) {
		this.table = table;
		this.align=align;

		// JTable asks the renderer component for tooltips at the mouse point, so this panel
		// returns the tip of the button under the pointer, or empty text between buttons.
		buttonPanel = new JPanel() {
			@Override
			public String getToolTipText(MouseEvent e) {
				if (editButton.getBounds().contains(e.getPoint()))
					return editButton.getToolTipText();
				if (deleteButton.getBounds().contains(e.getPoint()))
					return deleteButton.getToolTipText();
				else {
					for (Component c : buttonPanel.getComponents())
						if (c instanceof JButton && c.getBounds().contains(e.getPoint()))
							return ((JButton)c).getToolTipText();
					return "";
				}
			}
		};
		buttonPanel.setLayout(new GridBagLayout());
		
		//edit button
		editButton = new JButton(new ImageIcon("./images/buttons/edit.gif"));
		editButton.setFocusPainted(false);
		// 20x17 fixes the size of the icon buttons; TEXT_MODE clears it further down.
		editButton.setPreferredSize(new Dimension(20, 17));
		editButton.setToolTipText(editTip);
		editButton.setOpaque(false);
		editButton.setBorder(null);
		editButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editButton.setContentAreaFilled(false);

		//delete button
		deleteButton = new JButton(new ImageIcon("./images/buttons/delete.gif"));
		deleteButton.setFocusPainted(false);
		deleteButton.setPreferredSize(new Dimension(20, 17));
		deleteButton.setToolTipText(deleteTip);
		deleteButton.setOpaque(false);
		deleteButton.setBorder(null);
		deleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		deleteButton.setContentAreaFilled(false);

		//button panel
		if(align==ICON_MODE)
		{
			// Icon mode uses one row, with edit at grid x 0 and delete at x 1, 2-pixel outer gaps
			// and 1-pixel inner gaps.
			buttonPanel.add(editButton,
					new GridBagConstraints(0, 0, 1, 1, 0, 0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(0, 2, 0, 1), 0, 0));
			buttonPanel.add(deleteButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0, 1, 0, 2), 0, 0));
		}
		else 
		{
			// Other modes use one column, with edit above delete, both anchored top-left.
			buttonPanel.add(editButton,	new GridBagConstraints(0, 0, 1, 1, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(5, 1, 1, 1), 0, 0));
			buttonPanel.add(deleteButton, new GridBagConstraints(0, 1, 1, 1, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(1, 1, 3, 1), 0, 0));
		} 


		//editor panel and its edit button
		editorPanel = new JPanel();
		editorPanel.setLayout(new GridBagLayout());
		editorEditButton = new JButton(new ImageIcon("./images/buttons/edit.gif"));
		editorEditButton.addActionListener(this);
		editorEditButton.setFocusPainted(false);
		editorEditButton.setPreferredSize(new Dimension(20, 17));
		editorEditButton.setOpaque(false);
		editorEditButton.setBorder(null);
		editorEditButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorEditButton.setContentAreaFilled(false);

		//delete button
		editorDeleteButton = new JButton(new ImageIcon("./images/buttons/delete.gif"));
		editorDeleteButton.addActionListener(this);
		editorDeleteButton.setFocusPainted(false);
		editorDeleteButton.setPreferredSize(new Dimension(20, 17));
		editorDeleteButton.setOpaque(false);
		editorDeleteButton.setBorder(null);
		editorDeleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorDeleteButton.setContentAreaFilled(false);

		//editor panel
		if(align==ICON_MODE)
		{
			editorPanel.add(editorEditButton,
					new GridBagConstraints(0, 0, 1, 1, 0, 0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(0, 2, 0, 1), 0, 0));
		}
		else
		{
			editorPanel.add(editorEditButton, new GridBagConstraints(0, 0, 1, 1,
					0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(5, 1, 1, 1), 0, 0));
		}

		if(align==ICON_MODE)
		{
			editorPanel.add(editorDeleteButton,
					new GridBagConstraints(1, 0, 1, 1, 0, 0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(0, 1, 0, 2), 0, 0));
		}
		else
		{
			editorPanel.add(editorDeleteButton, new GridBagConstraints(0, 1, 1, 1,
					0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(1, 1, 3, 1), 0, 0));
		}

		//text mode: labelled buttons with their natural size
		if(align==TEXT_MODE)
		{
			editorEditButton.setText("modifica");
			editButton.setText("modifica");

			editorDeleteButton.setText("sterge");
			deleteButton.setText("sterge");

			// A null preferred size lets each button size itself to its label.
			editorEditButton.setPreferredSize(null);
			editorDeleteButton.setPreferredSize(null);

			deleteButton.setPreferredSize(null);
			editButton.setPreferredSize(null);

		}

		// Installs this object as both renderer and editor of the given column; the index must
		// exist in the column model.
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(column).setCellRenderer(this);
		columnModel.getColumn(column).setCellEditor(this);
	}
	
	/**
	 * Icon-mode variant with custom icons and tooltips. Text is cleared and each button is sized
	 * 20 wide by the icon height plus 2, so a 16-pixel icon gives 20x18 buttons.
	 */
	public EditDeleteButtonCell(SBJTable table, int column, ImageIcon editIcon, ImageIcon deleteIcon)
	{
		this(table,column);
		
		// Set after this(...) so they replace the defaults; the renderer then copies them onto the
		// buttons.
		editTip = "Vizualizare factura";
		deleteTip = "Vizualizare chitante";

		editButton.setIcon(editIcon);
		editButton.setText("");
		editButton.setMinimumSize(new Dimension(20, editIcon.getIconHeight()+2));
		editButton.setPreferredSize(new Dimension(20, editIcon.getIconHeight()+2));
		
		deleteButton.setIcon(deleteIcon);
		deleteButton.setText("");
		deleteButton.setMinimumSize(new Dimension(20, deleteIcon.getIconHeight()+2));
		deleteButton.setPreferredSize(new Dimension(20, deleteIcon.getIconHeight()+2));

		editorEditButton.setIcon(editIcon);
		editorEditButton.setText("");
		editorEditButton.setMinimumSize(new Dimension(20, editIcon.getIconHeight()+2));
		editorEditButton.setPreferredSize(new Dimension(20, editIcon.getIconHeight()+2));
		
		editorDeleteButton.setIcon(deleteIcon);
		editorDeleteButton.setText("");
		editorDeleteButton.setMinimumSize(new Dimension(20, deleteIcon.getIconHeight()+2));
		editorDeleteButton.setPreferredSize(new Dimension(20, deleteIcon.getIconHeight()+2));
		
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) 
	{
		editButton.setToolTipText(editTip);
		deleteButton.setToolTipText(deleteTip);
		editorEditButton.setToolTipText(editTip);
		editorDeleteButton.setToolTipText(deleteTip);

		// Only the panel colours change; the buttons were made non-opaque, so the row colour shows
		// through them.
		if (isSelected)
		{
			buttonPanel.setForeground(table.getSelectionForeground());
			buttonPanel.setBackground(table.getSelectionBackground());
		}
		else if(UIManager.get("Table.evenRowColor") instanceof Color &&
				UIManager.get("Table.evenRowColor") instanceof Color)
		{
			Color rc=row%2==0?(Color)UIManager.get("Table.evenRowColor"):
				(Color)UIManager.get("Table.oddRowColor");;
			buttonPanel.setForeground(rc);
			buttonPanel.setBackground(rc);
		}
		else
		{
			buttonPanel.setForeground(table.getForeground());
			buttonPanel.setBackground(table.getBackground());
		}

		if(align==TEXT_MODE)
		{
			// The minimum fits both stacked editor buttons plus 3 pixels; for example, two
			// 21-pixel buttons need 45.
			int minRowHeight = (int) (editorDeleteButton.getPreferredSize().getHeight() + editorEditButton.getPreferredSize().getHeight() + 3);
			// The casts assume an SBJTable backed by an AbstractTableModel. The height only ever
			// grows, and the row-updated event tells listeners that the row changed.
			if (((SBJTable)table).getRowHeight(row, column) < minRowHeight)
			{
				((SBJTable)table).setRowHeightForColumn(minRowHeight, row, column);
				((AbstractTableModel)table.getModel()).fireTableRowsUpdated(row, row);
			}
		}
		
		return buttonPanel;
	}

	@Override
	public Component getTableCellEditorComponent(
			JTable table, Object value, boolean isSelected, int row, int column) 
	{
		// The cell being edited always takes the selection colours.
		editorPanel.setForeground(table.getSelectionForeground());
		editorPanel.setBackground(table.getSelectionBackground());
		return editorPanel;
	}

	@Override
	public Object getCellEditorValue() {
		// The column holds no data, so editing commits an empty string.
		return "";
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Editing stops first, so the table is no longer editing this cell when the table
		// callbacks run.
		fireEditingStopped();

		// The source is compared only against the editor buttons, since only they have this
		// listener.
		if(e.getSource().equals(editorEditButton))
			table.onAfterLoad();

		if(e.getSource().equals(editorDeleteButton))
			table.onRowChanged();
	}
	
	/**
	 * Both getters return the editor panel's clickable buttons, so callers can attach further
	 * listeners to them.
	 */
	public JButton getDeleteButton() {
		return editorDeleteButton;
	}
	
	public JButton getEditButton() {
		return editorEditButton;
	}
}
