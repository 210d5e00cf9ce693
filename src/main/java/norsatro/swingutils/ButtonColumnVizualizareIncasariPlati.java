/*
 * Draws three small buttons in each row of a receipts and payments report column and turns clicks
 * on them into row actions: invoice (0), receipt or payment document (1) and collection (2). The
 * same object is both renderer and editor. renderPanel is only painted for every row, while
 * editorPanel is swapped in over the clicked cell so its buttons actually receive the click. Both
 * paths read the row's record through the paging model. The operation sign and storno flag pick
 * the tooltip set and the third button's icon, and the collection state decides which buttons are
 * enabled. The constructor must run first, since it installs this object on the given column.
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

import norsatro.Common;
import norsatro.frames.reports.JDialogRaport;
import norsatro.frames.reports.JDialogRaportIncasariPlati;
import norsatro.frames.reports.pm.PagingModelIncasariPlati;
import norsatro.frames.reports.pm.RecordIncasariPlati;

// Visualization buttons for payments and receipts
public class ButtonColumnVizualizareIncasariPlati extends AbstractCellEditor
	implements ActionListener, TableCellEditor, TableCellRenderer {
    /**
     * Text mode: each button shows its first-set tooltip as a label, the buttons are stacked
     * vertically, and each keeps its look-and-feel size.
     */
    public static final int MODE_TEXT = 1;
    /**
     * Icon mode, the default: icon-only 20x17 buttons placed side by side in one row.
     */
    public static final int MODE_ICON = 2;
    
    /**
     * Holds the records; the view row indexes Swing passes in are mapped to record indexes through
     * getRealRow.
     */
    PagingModelIncasariPlati pagingModel;
    SBJTable table;
    JPanel renderPanel;
    JPanel editorPanel;
    /**
     * The three renderer buttons are only painted and never clicked, so their tooltip, icon and
     * enabled state are reset on each render call.
     */
    JButton renderViewFacturaButton;
    JButton renderViewIncasPlataButton;
    JButton renderViewIncasareButton;
    /**
     * The three editor buttons receive real clicks, and actionPerformed tells them apart by
     * identity.
     */
    JButton viewFacturaButton;
    JButton viewIncasPlataButton;
    JButton viewIncasareButton;
    /**
     * The first three tooltips apply when the sign is positive and not storno, or negative and
     * storno; the Alt three apply in the opposite case.
     */
    String toolTipFactura;
    String toolTipIncasPlata;
    String toolTipIncasare;
    String toolTipAltFactura;
    String toolTipAltIncasPlata;
    String toolTipAltIncasare;
    /**
     * The third button switches between these two icons according to the same direction test.
     */
    ImageIcon iconIncasare;
    ImageIcon iconPlata;
    int align = MODE_ICON;
    
    /**
     * actionPerformed casts the table to JDialogRaportIncasariPlati.IncasariPlatiRaportTable, so
     * the table passed here must be of that subtype or a click throws ClassCastException.
     */
    public ButtonColumnVizualizareIncasariPlati(final JDialogRaport.RaportTable table, int column, ImageIcon icon1,
	    ImageIcon icon2, ImageIcon icon3Incasare, ImageIcon icon3Plata, String toolTip1, String toolTip2,
	    String toolTip3, String toolTip11, String toolTip22, String toolTip33, PagingModelIncasariPlati pm,
	    int align) {
	this.table = table;
	this.pagingModel = pm;
	this.toolTipFactura = toolTip1;
	this.toolTipIncasPlata = toolTip2;
	this.toolTipIncasare = toolTip3;
	this.toolTipAltFactura = toolTip11;
	this.toolTipAltIncasPlata = toolTip22;
	this.toolTipAltIncasare = toolTip33;
	this.align = align;
	this.iconIncasare = icon3Incasare;
	this.iconPlata = icon3Plata;
	
	// Returns the tooltip of whichever child button's bounds contain the mouse point. The final
	// loop covers any other button on the panel, and a point between buttons yields an empty
	// string.
	renderPanel = new JPanel() {
	    @Override
	    public String getToolTipText(MouseEvent e) {
		if (renderViewFacturaButton.getBounds().contains(e.getPoint())) {
		    return renderViewFacturaButton.getToolTipText();
		} else if (renderViewIncasPlataButton.getBounds().contains(e.getPoint())) {
		    return renderViewIncasPlataButton.getToolTipText();
		} else if (renderViewIncasareButton.getBounds().contains(e.getPoint())) {
		    return renderViewIncasareButton.getToolTipText();
		} else {
		    for (Component c : renderPanel.getComponents()) {
			if (c instanceof JButton && c.getBounds().contains(e.getPoint())) {
			    return ((JButton) c).getToolTipText();
			}
		    }
		    return "";
		}
	    };
	};
	renderPanel.setLayout(new GridBagLayout());
	
	renderViewFacturaButton = new JButton(icon1);
	renderViewFacturaButton.setFocusPainted(false);
	// The fixed 20x17 size keeps the icon buttons compact; text mode later clears it back to null.
	renderViewFacturaButton.setPreferredSize(new Dimension(20, 17));
	renderViewFacturaButton.setToolTipText(toolTip1);
	renderViewFacturaButton.setOpaque(false);
	renderViewFacturaButton.setBorder(null);
	renderViewFacturaButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	renderViewFacturaButton.setContentAreaFilled(false);
	// In icon mode the buttons occupy grid columns 0, 1 and 2 of row 0. In text mode they occupy
	// rows 0, 1 and 2 of column 0, anchored top-left, with a 5-pixel top inset on the first
	// button.
	if (this.align == MODE_ICON) {
	    renderPanel.add(renderViewFacturaButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
	} else {
	    renderPanel
		    .add(renderViewFacturaButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
			    GridBagConstraints.NONE, new Insets(5, 1, 1, 1), 0, 0));
	}
	
	renderViewIncasPlataButton = new JButton(icon2);
	renderViewIncasPlataButton.setFocusPainted(false);
	renderViewIncasPlataButton.setPreferredSize(new Dimension(20, 17));
	renderViewIncasPlataButton.setToolTipText(toolTip2);
	renderViewIncasPlataButton.setOpaque(false);
	renderViewIncasPlataButton.setBorder(null);
	renderViewIncasPlataButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	renderViewIncasPlataButton.setContentAreaFilled(false);
	if (this.align == MODE_ICON) {
	    renderPanel.add(renderViewIncasPlataButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
	} else {
	    renderPanel.add(renderViewIncasPlataButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 1, 3, 1), 0, 0));
	}
	
	renderViewIncasareButton = new JButton(icon3Incasare);
	renderViewIncasareButton.setFocusPainted(false);
	renderViewIncasareButton.setPreferredSize(new Dimension(20, 17));
	renderViewIncasareButton.setToolTipText(toolTip3);
	renderViewIncasareButton.setOpaque(false);
	renderViewIncasareButton.setBorder(null);
	renderViewIncasareButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	renderViewIncasareButton.setContentAreaFilled(false);
	if (this.align == MODE_ICON) {
	    renderPanel.add(renderViewIncasareButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
		    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
	} else {
	    renderPanel.add(renderViewIncasareButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 1, 3, 1), 0, 0));
	}
	
	// editorPanel uses the same grid positions as renderPanel, so the button under the click is
	// the one that was painted there. Its buttons, unlike the renderer's, register this object as
	// their listener.
	editorPanel = new JPanel();
	editorPanel.setLayout(new GridBagLayout());
	
	viewFacturaButton = new JButton(icon1);
	viewFacturaButton.addActionListener(this);
	viewFacturaButton.setFocusPainted(false);
	viewFacturaButton.setPreferredSize(new Dimension(20, 17));
	viewFacturaButton.setOpaque(false);
	viewFacturaButton.setBorder(null);
	viewFacturaButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	viewFacturaButton.setContentAreaFilled(false);
	if (align == MODE_ICON) {
	    editorPanel.add(viewFacturaButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
	} else {
	    editorPanel
		    .add(viewFacturaButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
			    GridBagConstraints.NONE, new Insets(5, 1, 1, 1), 0, 0));
	}
	
	viewIncasPlataButton = new JButton(icon2);
	viewIncasPlataButton.addActionListener(this);
	viewIncasPlataButton.setFocusPainted(false);
	viewIncasPlataButton.setPreferredSize(new Dimension(20, 17));
	viewIncasPlataButton.setOpaque(false);
	viewIncasPlataButton.setBorder(null);
	viewIncasPlataButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	viewIncasPlataButton.setContentAreaFilled(false);
	if (align == MODE_ICON) {
	    editorPanel.add(viewIncasPlataButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
	} else {
	    editorPanel.add(viewIncasPlataButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 1, 3, 1), 0, 0));
	}
	
	viewIncasareButton = new JButton(icon3Incasare);
	viewIncasareButton.addActionListener(this);
	viewIncasareButton.setFocusPainted(false);
	viewIncasareButton.setPreferredSize(new Dimension(20, 17));
	viewIncasareButton.setOpaque(false);
	viewIncasareButton.setBorder(null);
	viewIncasareButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	viewIncasareButton.setContentAreaFilled(false);
	if (align == MODE_ICON) {
	    editorPanel.add(viewIncasareButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
	} else {
	    editorPanel.add(viewIncasareButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 1, 3, 1), 0, 0));
	}
	
	// Passing null to setPreferredSize restores the look-and-feel computed size, so the label text
	// fits.
	if (align == MODE_TEXT) {
	    viewFacturaButton.setText(toolTip1);
	    renderViewFacturaButton.setText(toolTip1);
	    viewIncasPlataButton.setText(toolTip2);
	    renderViewIncasPlataButton.setText(toolTip2);
	    viewIncasareButton.setText(toolTip3);
	    renderViewIncasareButton.setText(toolTip3);
	    
	    viewFacturaButton.setPreferredSize(null);
	    renderViewFacturaButton.setPreferredSize(null);
	    viewIncasPlataButton.setPreferredSize(null);
	    renderViewIncasPlataButton.setPreferredSize(null);
	    viewIncasareButton.setPreferredSize(null);
	    renderViewIncasareButton.setPreferredSize(null);
	}
	
	// Because this object is installed as both renderer and editor, a click on the cell starts
	// editing and places editorPanel under the mouse.
	TableColumnModel columnModel = table.getColumnModel();
	columnModel.getColumn(column).setCellRenderer(this);
	columnModel.getColumn(column).setCellEditor(this);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
	// Editing is stopped before the row action runs, so the editor panel is removed from the cell
	// first.
	fireEditingStopped();
	// The three checks are separate ifs, but the sources are distinct buttons, so at most one of
	// them matches.
	if (e.getSource().equals(viewFacturaButton)) {
	    ((JDialogRaportIncasariPlati.IncasariPlatiRaportTable) table).performRowAction(0);
	}
	if (e.getSource().equals(viewIncasPlataButton)) {
	    ((JDialogRaportIncasariPlati.IncasariPlatiRaportTable) table).performRowAction(1);
	}
	if (e.getSource().equals(viewIncasareButton)) {
	    ((JDialogRaportIncasariPlati.IncasariPlatiRaportTable) table).performRowAction(2);
	}
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
	    int row, int column) {
	RecordIncasariPlati record = pagingModel.getRecord(pagingModel.getRealRow(row));
	int semnOperatie = record.getSemnOperatie();
	boolean isStorno = record.isStorno();
	boolean isIncasataTotal = record.isIncasataTotal();
	
	// Example: sign -1 with storno gives the first tooltip set and the collection icon, while sign
	// -1 without storno gives the Alt set and the payment icon. A sign of 0 matches neither
	// branch, so the previous row's tooltips and icon carry over.
	if ((semnOperatie > 0 && !isStorno) || (semnOperatie < 0 && isStorno)) {
	    renderViewFacturaButton.setToolTipText(toolTipFactura);
	    renderViewIncasPlataButton.setToolTipText(toolTipIncasPlata);
	    renderViewIncasareButton.setToolTipText(toolTipIncasare);
	    // The editor buttons get their tooltips here, in the renderer, because
	    // getTableCellEditorComponent only sets the icon and enabled state.
	    viewFacturaButton.setToolTipText(toolTipFactura);
	    viewIncasPlataButton.setToolTipText(toolTipIncasPlata);
	    viewIncasareButton.setToolTipText(toolTipIncasare);
	    renderViewIncasareButton.setIcon(iconIncasare);
	} else if ((semnOperatie < 0) || (semnOperatie > 0 && isStorno)) {
	    renderViewFacturaButton.setToolTipText(toolTipAltFactura);
	    renderViewIncasPlataButton.setToolTipText(toolTipAltIncasPlata);
	    renderViewIncasareButton.setToolTipText(toolTipAltIncasare);
	    viewFacturaButton.setToolTipText(toolTipAltFactura);
	    viewIncasPlataButton.setToolTipText(toolTipAltIncasPlata);
	    viewIncasareButton.setToolTipText(toolTipAltIncasare);
	    renderViewIncasareButton.setIcon(iconPlata);
	}
	// Selected rows use the table's selection colors. Other rows alternate the look-and-feel even
	// and odd colors when those are Color values, and otherwise use the table defaults.
	if (isSelected) {
	    renderPanel.setForeground(table.getSelectionForeground());
	    renderPanel.setBackground(table.getSelectionBackground());
	} else if (UIManager.get("Table.evenRowColor") instanceof Color
		&& UIManager.get("Table.evenRowColor") instanceof Color) {
	    // The choice uses the view row: row 0 takes the even color and row 1 the odd color.
	    final Color rc = row % 2 == 0 ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager
		    .get("Table.oddRowColor");
	    renderPanel.setForeground(rc);
	    renderPanel.setBackground(rc);
	} else {
	    renderPanel.setForeground(table.getForeground());
	    renderPanel.setBackground(table.getBackground());
	}
	
	// Text mode needs the three stacked buttons plus 3 pixels. For example, three 20-pixel buttons
	// need 63, so a 16-pixel row is raised to 63. The update event then repaints the row, and
	// because the row is now tall enough the check fails on that pass.
	if (align == MODE_TEXT) {
	    int minRowHeight = (int) (viewFacturaButton.getPreferredSize().getHeight()
		    + viewIncasPlataButton.getPreferredSize().getHeight()
		    + viewIncasareButton.getPreferredSize().getHeight() + 3);
	    if (((SBJTable) table).getRowHeight(row, column) < minRowHeight) {
		((SBJTable) table).setRowHeightForColumn(minRowHeight, row, column);
		((AbstractTableModel) table.getModel()).fireTableRowsUpdated(row, row);
	    }
	}
	
	// With a positive sign, button 1 is enabled only when the row was collected with a receipt;
	// with a negative sign it also needs storno. A sign of 0 leaves the previous state. These
	// model calls take the view row directly.
	if (semnOperatie > 0) {
	    if (!pagingModel.isIncasatCuChitanta(row)) {
		renderViewIncasPlataButton.setEnabled(false);
	    } else {
		renderViewIncasPlataButton.setEnabled(true);
	    }
	} else if (semnOperatie < 0) {
	    renderViewIncasPlataButton.setEnabled(pagingModel.isStorno(row) && pagingModel.isIncasatCuChitanta(row));
	}
	
	// The collection button is disabled once the record is fully collected.
	if (isIncasataTotal) {
	    renderViewIncasareButton.setEnabled(false);
	} else {
	    renderViewIncasareButton.setEnabled(true);
	}
	
	// This last step overrides the alternating color for unselected rows inside the data range. A
	// positive sign gets the even row color and a negative sign gets Common.pinkBackground, while
	// a sign of 0 keeps the color chosen above.
	int realRow = pagingModel.getRealRow(row);
	
	if (!isSelected && realRow < pagingModel.getDataLength()) {
	    int sign = pagingModel.getRecord(realRow).getSemnOperatie();
	    if (sign > 0) {
		renderPanel.setBackground((Color) UIManager.get("Table.evenRowColor"));
	    } else if (sign < 0) {
		renderPanel.setBackground(Common.pinkBackground);
	    }
	}
	
	return renderPanel;
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	// The editor is always painted with the selection colors, because it appears only over the
	// cell being clicked.
	editorPanel.setForeground(table.getSelectionForeground());
	editorPanel.setBackground(table.getSelectionBackground());
	
	RecordIncasariPlati record = pagingModel.getRecord(pagingModel.getRealRow(row));
	int semnOperatie = record.getSemnOperatie();
	boolean isIncasataTotal = record.isIncasataTotal();
	boolean isStorno = record.isStorno();
	
	// The same direction test as the renderer picks the third button's icon.
	if ((semnOperatie > 0 && !isStorno) || (semnOperatie < 0 && isStorno)) {
	    viewIncasareButton.setIcon(iconIncasare);
	} else if ((semnOperatie < 0) || (semnOperatie > 0 && isStorno)) {
	    viewIncasareButton.setIcon(iconPlata);
	}
	
	// The enabling rules repeat the renderer's, so a button that was painted disabled is also
	// disabled in the editor.
	if (semnOperatie > 0) {
	    if (!pagingModel.isIncasatCuChitanta(row)) {
		viewIncasPlataButton.setEnabled(false);
	    } else {
		viewIncasPlataButton.setEnabled(true);
	    }
	} else if (semnOperatie < 0) {
	    viewIncasPlataButton.setEnabled(pagingModel.isStorno(row) && pagingModel.isIncasatCuChitanta(row));
	}
	if (isIncasataTotal) {
	    viewIncasareButton.setEnabled(false);
	} else {
	    viewIncasareButton.setEnabled(true);
	}
	return editorPanel;
    }
    
    /**
     * The column carries no editable data, so every edit ends with an empty string.
     */
    @Override
    public Object getCellEditorValue() {
	return "";
    }
    
    /**
     * These getters expose the invoice and document buttons of both panels so callers can adjust
     * them after construction.
     */
    public JButton getRenderViewFacturaButton() {
	return renderViewFacturaButton;
    }
    
    public JButton getRenderViewIncasPlataButton() {
	return renderViewIncasPlataButton;
    }
    
    public JButton getViewFacturaButton() {
	return viewFacturaButton;
    }
    
    public JButton getViewIncasPlataButton() {
	return viewIncasPlataButton;
    }
    
}
