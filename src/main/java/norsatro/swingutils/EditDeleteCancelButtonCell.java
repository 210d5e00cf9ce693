/*
 * Supplies one JTable column with a row of four icon buttons (edit, delete, suspend/activate,
 * cancel/restore) and acts as both the cell renderer and the cell editor. The renderer paints a
 * passive rendererPanel for every row. The editor hands out a separate editorPanel whose buttons
 * report clicks through actionPerformed. Both methods cast the table to AnulareTable and ask it
 * about the row's state to pick each button's icon, tooltip and enabled flag. A click ends
 * editing, then calls one SBJTable callback chosen by the button that was pressed.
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import norsatro.frames.AnulareEditareStergere.AnulareTable;

public class EditDeleteCancelButtonCell extends AbstractCellEditor implements ActionListener, TableCellEditor, TableCellRenderer {

	/**
	 * Table whose callbacks actionPerformed invokes; the two-argument constructor also uses it to
	 * install this cell on a column.
	 */
	SBJTable table;
	
	/**
	 * rendererPanel is a rubber stamp: JTable paints it for each row without adding it to the
	 * component tree, so its buttons never receive clicks; editorPanel is the live component
	 * placed in the single cell being edited.
	 */
	JPanel rendererPanel;
	JPanel editorPanel;
	
	/**
	 * Renderer copies of the buttons, with no listeners; their icon, tooltip and enabled state are
	 * rewritten for each painted row.
	 */
	JButton editButton;
	JButton deleteButton;
	JButton suspendButton;
	JButton cancelButton;
	
	/**
	 * Editor copies of the same four buttons, each wired to actionPerformed in the constructor.
	 */
	JButton editorEditButton;
	JButton editorDeleteButton;
	JButton editorSuspendButton;
	JButton editorCancelButton;
	
	public EditDeleteCancelButtonCell(SBJTable table) {
		
		this.table = table;
		
		// A stamped renderer is not in the component tree, so its buttons' own tooltips are never
		// shown; JTable instead asks this panel for a tooltip, with the mouse point already
		// translated into cell coordinates, and this override hit-tests that point against each
		// button's bounds from the last layout, returning an empty string between buttons.
		rendererPanel = new JPanel() {
			public String getToolTipText(MouseEvent e) {
				if(editButton.getBounds().contains(e.getPoint()))
					return editButton.getToolTipText();
				if(deleteButton.getBounds().contains(e.getPoint()))
					return deleteButton.getToolTipText();
				if(suspendButton.getBounds().contains(e.getPoint()))
					return suspendButton.getToolTipText();
				if(cancelButton.getBounds().contains(e.getPoint()))
					return cancelButton.getToolTipText();
				return "";
			}
		};
		rendererPanel.setLayout(new GridBagLayout());
		
		// Each button is 20 by 17 pixels, borderless and with no content area filled, so only the
		// icon is drawn and the panel's row background shows through.
		editButton = new JButton(new ImageIcon("./images/buttons/edit.gif"));
		editButton.setFocusPainted(false);
		editButton.setPreferredSize(new Dimension(20, 17));
		editButton.setToolTipText("modifica");
		editButton.setOpaque(false);
		editButton.setBorder(null);
		editButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editButton.setContentAreaFilled(false);
		// The four buttons sit in grid columns 0 to 3 of a single row; the insets leave 2 pixels
		// before the first button and 1 to 2 pixels between the others.
		rendererPanel.add(editButton, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,2,0,1),0,0));
		deleteButton = new JButton(new ImageIcon("./images/buttons/delete.gif"));
		deleteButton.setFocusPainted(false);
		deleteButton.setPreferredSize(new Dimension(20, 17));
		deleteButton.setToolTipText("sterge");
		deleteButton.setOpaque(false);
		deleteButton.setBorder(null);
		deleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		deleteButton.setContentAreaFilled(false);
		rendererPanel.add(deleteButton, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,1,0,2),0,0));
		
		suspendButton = new JButton(new ImageIcon("./images/buttons/tick-circle.png"));
		suspendButton.setFocusPainted(false);
		suspendButton.setPreferredSize(new Dimension(20, 17));
		suspendButton.setToolTipText("sterge");
		suspendButton.setOpaque(false);
		suspendButton.setBorder(null);
		suspendButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		suspendButton.setContentAreaFilled(false);
		rendererPanel.add(suspendButton, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,1,0,2),0,0));
	
		cancelButton = new JButton(new ImageIcon("./images/buttons/anulare.png"));
		cancelButton.setFocusPainted(false);
		cancelButton.setPreferredSize(new Dimension(20, 17));
		cancelButton.setToolTipText("anuleaza");
		cancelButton.setOpaque(false);
		cancelButton.setBorder(null);
		cancelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		cancelButton.setContentAreaFilled(false);
		rendererPanel.add(cancelButton, new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,1,0,2),0,0));
		
		// Four 20-pixel buttons make up the 80-pixel width; the height matches one button.
		rendererPanel.setPreferredSize(new Dimension(80, 17));

		// Built like the renderer panel but without the tooltip override, since live buttons in
		// the edited cell show their own tooltips.
		editorPanel = new JPanel();
		editorPanel.setLayout(new GridBagLayout());
		
		editorEditButton = new JButton(new ImageIcon("./images/buttons/edit.gif"));
		// Registering this object as listener is what routes editor clicks to actionPerformed; the
		// renderer buttons get no listener.
		editorEditButton.addActionListener(this);
		editorEditButton.setFocusPainted(false);
		editorEditButton.setPreferredSize(new Dimension(20, 17));
		editorEditButton.setOpaque(false);
		editorEditButton.setBorder(null);
		editorEditButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorEditButton.setContentAreaFilled(false);
		
		editorDeleteButton = new JButton(new ImageIcon("./images/buttons/delete.gif"));
		editorDeleteButton.addActionListener(this);
		editorDeleteButton.setFocusPainted(false);
		editorDeleteButton.setPreferredSize(new Dimension(20, 17));
		editorDeleteButton.setOpaque(false);
		editorDeleteButton.setBorder(null);
		editorDeleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorDeleteButton.setContentAreaFilled(false);
		
		editorSuspendButton = new JButton(new ImageIcon("./images/buttons/tick-circle.png"));
		editorSuspendButton.addActionListener(this);
		editorSuspendButton.setFocusPainted(false);
		editorSuspendButton.setPreferredSize(new Dimension(20, 17));
		editorSuspendButton.setOpaque(false);
		editorSuspendButton.setBorder(null);
		editorSuspendButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorSuspendButton.setContentAreaFilled(false);
		
		editorCancelButton = new JButton(new ImageIcon("./images/buttons/delete.gif"));
		editorCancelButton.addActionListener(this);
		editorCancelButton.setFocusPainted(false);
		editorCancelButton.setPreferredSize(new Dimension(20, 17));
		editorCancelButton.setOpaque(false);
		editorCancelButton.setBorder(null);
		editorCancelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		editorCancelButton.setContentAreaFilled(false);
		
		editorPanel.add(editorEditButton, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,2,0,1),0,0));
		editorPanel.add(editorDeleteButton, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,1,0,2),0,0));
		editorPanel.add(editorSuspendButton, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,1,0,2),0,0));
		editorPanel.add(editorCancelButton, new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,1,0,2),0,0));
	}
	
	/**
	 * Installs the new instance as both renderer and editor of the column at the given position in
	 * the table's column model, so one object serves both roles and the two stay in step.
	 */
	public EditDeleteCancelButtonCell(SBJTable table, int column) {
		this(table);
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(column).setCellRenderer(this);
		columnModel.getColumn(column).setCellEditor(this);
	}
		
	
	/**
	 * The table must be an AnulareTable or the cast throws ClassCastException. The same panel and
	 * buttons are stamped for every row, so each branch below sets icon, tooltip and enabled flag
	 * together; leaving any of them unset would carry over the state of whichever row was painted
	 * before.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		if(((AnulareTable)table).isEditable(row)) {
			editButton.setToolTipText("modifica");
			editButton.setEnabled(true);
		} else {
			editButton.setToolTipText("nu se poate modifica");
			editButton.setEnabled(false);
		}
		
		if(((AnulareTable)table).isDeleteable(row)) {
			deleteButton.setToolTipText("sterge");
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setToolTipText("nu se poate sterge");
			deleteButton.setEnabled(false);
		}
		
		// The third button switches between two actions: an activated row shows the clock-minus
		// icon for suspending, a suspended row shows the tick-circle icon for activating, and a
		// row in neither state gets a disabled suspend button.
		if(((AnulareTable)table).isActivated(row)) {
			if(((AnulareTable)table).isSuspendable(row)) {
				suspendButton.setIcon(new ImageIcon("./images/buttons/clock-minus.png"));
				suspendButton.setToolTipText("suspenda");
				suspendButton.setEnabled(true);
			} else {
				suspendButton.setIcon(new ImageIcon("./images/buttons/clock-minus.png"));
				suspendButton.setToolTipText("nu se poate suspenda");
				suspendButton.setEnabled(false);
			} 
		} else if(((AnulareTable)table).isSuspended(row)) {
			if(((AnulareTable)table).isActivatable(row)) {
				suspendButton.setIcon(new ImageIcon("./images/buttons/tick-circle.png"));
				suspendButton.setToolTipText("activeaza");
				suspendButton.setEnabled(true);
			} else {
				suspendButton.setIcon(new ImageIcon("./images/buttons/tick-circle.png"));
				suspendButton.setToolTipText("nu se poate activa");
				suspendButton.setEnabled(false);
			} 
		} else {
			suspendButton.setIcon(new ImageIcon("./images/buttons/clock-minus.png"));
			suspendButton.setToolTipText("nu se poate suspenda");
			suspendButton.setEnabled(false);
		} 
		
		// A row that is already cancelled offers restore with the dezanulare icon; any other row
		// offers cancel, enabled only when isCancelable allows it.
		if(((AnulareTable)table).isAnulat(row)) {
			if(((AnulareTable)table).isUnCancelable(row)) {
				cancelButton.setIcon(new ImageIcon("./images/buttons/dezanulare.png"));
				cancelButton.setToolTipText("restaureaza");
				cancelButton.setEnabled(true);
			} else {
				cancelButton.setIcon(new ImageIcon("./images/buttons/dezanulare.png"));
				cancelButton.setToolTipText("nu se poate restaura");
				cancelButton.setEnabled(false);
			}
		} else if(((AnulareTable)table).isCancelable(row)) {
			cancelButton.setIcon(new ImageIcon("./images/buttons/anulare.png"));
			cancelButton.setToolTipText("anuleaza");
			cancelButton.setEnabled(true);
		} else {
			cancelButton.setIcon(new ImageIcon("./images/buttons/anulare.png"));
			cancelButton.setToolTipText("nu se poate anula");
			cancelButton.setEnabled(false);
		}
		
		// Selection colours win. Otherwise, when the look and feel supplies Table.evenRowColor,
		// rows alternate by index, so rows 0 and 2 take the even colour and row 1 the odd one.
		// Failing both, the table's own colours are used.
		if(isSelected) {
			rendererPanel.setForeground(table.getSelectionForeground());
			rendererPanel.setBackground(table.getSelectionBackground());
		} else if(UIManager.get("Table.evenRowColor") instanceof Color && UIManager.get("Table.evenRowColor") instanceof Color) {
			Color rc = (row % 2 == 0) ? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor");
			rendererPanel.setForeground(rc);
			rendererPanel.setBackground(rc);
		} else {
			rendererPanel.setForeground(table.getForeground());
			rendererPanel.setBackground(table.getBackground());
		}
		return rendererPanel;
	}
	
	/**
	 * Applies the renderer's state rules to the editor buttons, so the live cell shows the same
	 * icons and enabled flags as the painted one; a disabled JButton fires no action event, so a
	 * blocked action never reaches actionPerformed.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		if(((AnulareTable)table).isEditable(row)) {
			editorEditButton.setToolTipText("modifica");
			editorEditButton.setEnabled(true);
		} else {
			editorEditButton.setToolTipText("nu se poate modifica");
			editorEditButton.setEnabled(false);
		}
		
		if(((AnulareTable)table).isDeleteable(row)) {
			editorDeleteButton.setToolTipText("sterge");
			editorDeleteButton.setEnabled(true);
		} else {
			editorDeleteButton.setToolTipText("nu se poate sterge");
			editorDeleteButton.setEnabled(false);
		}
		
		if(((AnulareTable)table).isActivated(row)) {
			if(((AnulareTable)table).isSuspendable(row)) {
				editorSuspendButton.setIcon(new ImageIcon("./images/buttons/clock-minus.png"));
				editorSuspendButton.setToolTipText("suspenda");
				editorSuspendButton.setEnabled(true);
			} else {
				editorSuspendButton.setIcon(new ImageIcon("./images/buttons/clock-minus.png"));
				editorSuspendButton.setToolTipText("nu se poate suspenda");
				editorSuspendButton.setEnabled(false);
			} 
		} else if(((AnulareTable)table).isSuspended(row)) {
			if(((AnulareTable)table).isActivatable(row)) {
				editorSuspendButton.setIcon(new ImageIcon("./images/buttons/tick-circle.png"));
				editorSuspendButton.setToolTipText("activeaza");
				editorSuspendButton.setEnabled(true);
			} else {
				editorSuspendButton.setIcon(new ImageIcon("./images/buttons/tick-circle.png"));
				editorSuspendButton.setToolTipText("nu se poate activa");
				editorSuspendButton.setEnabled(false);
			} 
		} else {
			editorSuspendButton.setIcon(new ImageIcon("./images/buttons/clock-minus.png"));
			editorSuspendButton.setToolTipText("nu se poate suspenda");
			editorSuspendButton.setEnabled(false);
		} 
		
		if(((AnulareTable)table).isAnulat(row)) {
			if(((AnulareTable)table).isUnCancelable(row)) {
				editorCancelButton.setIcon(new ImageIcon("./images/buttons/dezanulare.png"));
				editorCancelButton.setToolTipText("restaureaza");
				editorCancelButton.setEnabled(true);
			} else {
				editorCancelButton.setIcon(new ImageIcon("./images/buttons/dezanulare.png"));
				editorCancelButton.setToolTipText("nu se poate restaura");
				editorCancelButton.setEnabled(false);
			}
		} else if(((AnulareTable)table).isCancelable(row)) {
			editorCancelButton.setIcon(new ImageIcon("./images/buttons/anulare.png"));
			editorCancelButton.setToolTipText("anuleaza");
			editorCancelButton.setEnabled(true);
		} else {
			editorCancelButton.setIcon(new ImageIcon("./images/buttons/anulare.png"));
			editorCancelButton.setToolTipText("nu se poate anula");
			editorCancelButton.setEnabled(false);
		}
		
		// The cell being edited is always drawn in selection colours, whatever the row's selection
		// state.
		editorPanel.setForeground(table.getSelectionForeground());
		editorPanel.setBackground(table.getSelectionBackground());
		
		return editorPanel;
	}
	
	/**
	 * When editing stops, JTable passes this value to setValueAt for the edited cell, so the model
	 * receives an empty string for this column.
	 */
	public Object getCellEditorValue() {
		return "";
	}
	
	public void actionPerformed(ActionEvent e) {
		// Editing is stopped before any callback runs, so the editor panel has been taken out of
		// the table and the edit session is closed by the time the table code acts.
		fireEditingStopped();
		// Only one test matches, since the source is a single button: edit calls onAfterLoad,
		// delete onRowChanged, suspend onBeforeLoad and cancel onAddRow.
		if(e.getSource().equals(editorEditButton)) {
			table.onAfterLoad();
		}
		if(e.getSource().equals(editorDeleteButton)) {
			table.onRowChanged();
		}
		if(e.getSource().equals(editorSuspendButton)) {
			table.onBeforeLoad();
		}
		if(e.getSource().equals(editorCancelButton)) {
			table.onAddRow();
		}
	}
	
	/**
	 * Hides or shows both copies together so painted and edited cells keep the same buttons;
	 * GridBagLayout skips invisible components, so the remaining buttons close up, while the
	 * renderer panel keeps its fixed 80-pixel preferred width.
	 */
	public void setCancelButtonsVisible(boolean show) {
		this.editorCancelButton.setVisible(show);
		this.cancelButton.setVisible(show);
	}
	
	/**
	 * Same pairing as the cancel buttons, applied to the suspend/activate button in both panels.
	 */
	public void setSuspendButtonsVisible(boolean show) {
		this.editorSuspendButton.setVisible(show);
		this.suspendButton.setVisible(show);
	}
}
