/*
 * Adds a single button column to the sales journal report. The button is hidden on rows the model
 * reports as not viewable, and a click opens the invoice viewer when the row's type is "Factura".
 * The table model must be a PagingModelJurnalVanzari, or the casts fail.
 */
package norsatro.swingutils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelJurnalVanzari;

public class ButtonColumnVizualizareJurnalVanzari extends ButtonColumn {
    
    public ButtonColumnVizualizareJurnalVanzari(SBJTable table, int column, String text, ImageIcon icon) {
	super(table, column, text, icon, 3);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
	    int row, int column) {
	
	// Visibility is set before delegating, so the component the superclass returns already carries
	// it. Here the row is passed to the model as a view row.
	boolean isViewable = ((PagingModelJurnalVanzari) table.getModel()).isViewable(row);
	this.renderComponent.setVisible(isViewable);
	return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	boolean isViewable = ((PagingModelJurnalVanzari) table.getModel()).isViewable(row);
	this.editorComponent.setVisible(isViewable);
	
	return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
	fireEditingStopped();
	int current = table.getSelectedRow();
	PagingModel tm = ((PagingModel) table.getModel());
	// The row type comes from model column 1 of the selected row, and the record id comes from
	// getId.
	String tip = tm.getValueAt(current, 1).toString();
	Integer id = tm.getId(current);
	if (tip.equals("Factura")) {
	    ButtonColumnVizualizareFacturi.viewInvoice(id);
	} else if (tip.equals("Incasare")) {
	}
    }
}
