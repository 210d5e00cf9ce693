/*
 * Extends the edit/delete button cell for a table of Articol rows, adding a discount button
 * beneath the other buttons for rows whose article reports isDiscountAplicatPeNir. The articles
 * list is read by row index in both the renderer and the editor, so it must stay aligned with the
 * table rows. A single discountButton is moved between the renderer and editor panels as rows are
 * drawn or edited, and clicking it only shows a notice.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import norsatro.Messages;
import norsatro.db.beans.Articol;

public class EditDeleteNirButtonCell extends EditDeleteButtonCell {

	/**
	 * Indexed directly by the table's row argument; a row beyond its size throws
	 * IndexOutOfBoundsException.
	 */
	ArrayList<Articol> articles;
	JButton discountButton = new JButton("discount", new ImageIcon("./images/buttons/discount.png"));

	/**
	 * The discount button's listener only shows a message parented on the table; it starts no edit
	 * and changes no data.
	 */
	public EditDeleteNirButtonCell(SBJTable table, int column, ArrayList<Articol> articole) {
		super(table, column, 1);
		discountButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Messages.showSuccess(EditDeleteNirButtonCell.this.table, "Pentru acest articol a fost aplicat discount. \n" +
						"Momentan nu este posibila editarea discountului.", "Atentie");
			}
		});
		discountButton.setFocusPainted(false);
		discountButton.setToolTipText("Pentru acest articol a fost aplicat un discount.");
		discountButton.setOpaque(false);
		discountButton.setBorder(null);
		discountButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		discountButton.setContentAreaFilled(false);
		this.articles = articole;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Tooltips are put back to the inherited editTip and deleteTip on every render call.
		editButton.setToolTipText(editTip);
		deleteButton.setToolTipText(deleteTip);
		editorEditButton.setToolTipText(editTip);
		editorDeleteButton.setToolTipText(deleteTip);
		discountButton.setToolTipText("Pentru acest articol a fost aplicat un discount.");
		
		if(isSelected) {
			buttonPanel.setForeground(table.getSelectionForeground());
			buttonPanel.setBackground(table.getSelectionBackground());
		} else if(UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.evenRowColor") instanceof Color) {
			Color rc = (row % 2 == 0) ? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor");
			buttonPanel.setForeground(rc);
		    buttonPanel.setBackground(rc);
		} else {
			buttonPanel.setForeground(table.getForeground());
			buttonPanel.setBackground(table.getBackground());
		}
		boolean cuDiscount = articles.get(row).isDiscountAplicatPeNir();
		
		// When align is 1 the row must fit the two buttons stacked plus 3 pixels, and 16 more for
		// the discount button; if both buttons report a preferred height of 17, that is 37 pixels,
		// or 53 with a discount. A shorter row is grown, and the model fires an update for that
		// row so the table lays it out again.
		if(align == 1) {
			int minRowHeight = (int)(editorDeleteButton.getPreferredSize().getHeight() + editorEditButton.getPreferredSize().getHeight() + 3) + (cuDiscount ? 16 : 0);
			if(((SBJTable)table).getRowHeight(row, column) < minRowHeight) {
				((SBJTable)table).setRowHeightForColumn(minRowHeight, row, column);
				((AbstractTableModel)table.getModel()).fireTableRowsUpdated(row, row);
			}
		}
		
		// A Swing component has one parent, so adding the shared discountButton here detaches it
		// from editorPanel, and the editor method does the reverse; revalidate is needed because
		// the panel's children changed.
		if(cuDiscount) {
			buttonPanel.add(discountButton, new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,1,2,1), 0,0));
		} else {
			buttonPanel.remove(discountButton);
		}
		buttonPanel.revalidate();
		return buttonPanel;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The editor only applies selection colours and adds or removes the discount button for
		// the row; row height is adjusted by the renderer alone.
		editorPanel.setForeground(table.getSelectionForeground());
		editorPanel.setBackground(table.getSelectionBackground());
		
		boolean cuDiscount = articles.get(row).isDiscountAplicatPeNir();
		if(cuDiscount) {
			editorPanel.add(discountButton, new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,1,2,1), 0,0));
		} else {
			editorPanel.remove(discountButton);
		}
		editorPanel.revalidate();
		return editorPanel;
	}
}
