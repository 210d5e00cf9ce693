/*
 * Shows a view button in each row of an operations table that mixes Factura, Aviz, Proforma and
 * Incasare rows, and opens the matching report preview. The renderer and editor hide the button on
 * rows that the paging model reports as not viewable. They also colour the cell from columns 0 and
 * 1 of that row. On click, the type string is read from column 1 or column 2 depending on
 * groupByClients, and the row's id loads that document.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;

import norsatro.db.beans.Aviz;
import norsatro.db.beans.Factura;
import norsatro.db.beans.IncasarePlata;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelFisaOper;
import norsatro.frames.reports.pm.RecordFisaOper;
import norsatro.jasper.ReportGenerator;

public class ButtonColumnVizualizareFisaOper extends ButtonColumn {
	/**
	 * Set once in the constructor. When true, the type column is 1 instead of 2.
	 */
	boolean groupByClients = false;

	public ButtonColumnVizualizareFisaOper(SBJTable table, int column, String text, ImageIcon icon, boolean groupByClients)
    {
        super(table, column, text, icon,
        groupByClients ? 2 : 3);
		this.groupByClients = groupByClients;
    }

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
		PagingModelFisaOper pm = (PagingModelFisaOper) table.getModel();
		boolean isViewable = pm.isViewable(row);
		renderButton.setVisible(isViewable);
		
        // The foreground colour is changed only for selected rows; other rows keep the previous
        // foreground.
        if (isSelected) {
            renderComponent.setForeground(table.getSelectionForeground());
            renderComponent.setBackground(table.getSelectionBackground());
        } else if (pm.getValueAt(row, 0) == null) {
        	if (pm.getValueAt(row, 1) != null)
        	{
        		renderComponent.setBackground((Color) UIManager.get("Table.oddRowColor"));
        	}
        }
        else 
        {
            renderComponent.setBackground((Color) UIManager.get("Table.evenRowColor"));
        }

        return renderComponent;        
    }
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
		PagingModelFisaOper pm = (PagingModelFisaOper) table.getModel();
		boolean isViewable = ((PagingModelFisaOper)table.getModel()).isViewable(row);
		editButton.setVisible(isViewable);
		
		if (isSelected) {
			editorComponent.setForeground(table.getSelectionForeground());
			editorComponent.setBackground(table.getSelectionBackground());
		} else if (pm.getValueAt(row, 0) == null) {
        	if (pm.getValueAt(row, 1) != null)
        	{
        		editorComponent.setBackground((Color) UIManager.get("Table.oddRowColor"));
        	}
        }
		else {
			editorComponent.setBackground((Color) UIManager.get("Table.evenRowColor"));
		}

		return super.getTableCellEditorComponent(table, value, isSelected, row, column);

    }
	
	public void actionPerformed(ActionEvent e)
	{
		fireEditingStopped();
		
		int current = table.getSelectedRow();
		PagingModel tm = (PagingModel) table.getModel();
		
        // A type other than the four handled strings does nothing once editing has stopped.
        String tip = tm.getValueAt(current, groupByClients ? 1 : 2).toString(); 
     		
        Integer id = tm.getId(current);
        if(tip.equals("Factura")){

            Factura factura = Factura.getFactura(id);
            
            // editingRow, not current, is mapped through getRealRow to reach the record whose status
            // is copied onto the document.
            RecordFisaOper rec = ((PagingModelFisaOper)tm).getRecord(tm.getRealRow(editingRow));
       		factura.setStatus(rec.getStatus());
       		
            ReportGenerator r = new ReportGenerator(factura); 
    		r.showPreview();
        }else if(tip.equals("Aviz")){
            // Like the invoice branch, the status from the row's record is copied onto the Aviz
            // before the preview opens.
            Aviz av = Aviz.getAviz(id);
 
            RecordFisaOper rec = ((PagingModelFisaOper)tm).getRecord(tm.getRealRow(editingRow));
       		av.setStatus(rec.getStatus());
       		
            ReportGenerator r = new ReportGenerator(av);
            r.openPreview();
            
        }else if(tip.equals("Proforma"))
            ButtonColumnVizualizareProforme.viewProforma(id);
        else if(tip.equals("Incasare")){
            // Payments are loaded by id and previewed without copying any status from the row
            // record.
            IncasarePlata chitanta = IncasarePlata.get(id);

            ReportGenerator r = new ReportGenerator(chitanta); 
        	r.showIncasarePreview();
        }
	}
}
