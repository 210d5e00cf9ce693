/*
 * Puts two buttons into a payments table cell. The first opens the linked invoice through
 * ButtonColumnVizualizareFacturi.viewInvoice. The second previews every receipt held by the row's
 * record. The renderer and editor enable the second button only on rows where isIncasatCuChitanta
 * returns true.
 */
package norsatro.swingutils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import norsatro.db.beans.IncasarePlata;
import norsatro.frames.reports.JDialogRaport;
import norsatro.frames.reports.pm.PagingModelIncasari;
import norsatro.jasper.ReportGenerator;

public class ButtonColumnVizualizareIncasari extends EditDeleteButtonCell {
    PagingModelIncasari pagingModel;

    public ButtonColumnVizualizareIncasari(JDialogRaport.RaportTable table, int column, ImageIcon icon1, ImageIcon icon2, PagingModelIncasari pm) {
    	super(table, column, icon1, icon2);
    	pagingModel = pm;
    }
    
    public void actionPerformed(ActionEvent e) {
        fireEditingStopped();

        int current = table.getSelectedRow();
        PagingModelIncasari tm = (PagingModelIncasari) table.getModel();
  
        // The two checks are separate ifs, but an event has a single source, so at most one branch
        // runs.
        if (e.getSource().equals(editorEditButton)) {
            Integer id = tm.getId(current);
        	ButtonColumnVizualizareFacturi.viewInvoice(id);        	
        } 	
        if (e.getSource().equals(editorDeleteButton)) {
        	ArrayList<IncasarePlata> cl = tm.getRecord(current).getChitante();
        	// Each receipt opens its own preview in list order, and an empty list opens none.
        	for (IncasarePlata c : cl)
        	{
     		   ReportGenerator r = new ReportGenerator(c); 
        	   r.showIncasarePreview();
        	}
        }
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
       	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
       	
 	   	// The renderer uses the pagingModel stored at construction with the table's row index,
 	   	// while actionPerformed reads the model from the table.
 	   	if (!pagingModel.isIncasatCuChitanta(row)) {	   
 	   		deleteButton.setEnabled(false);
 	   	}
 	   	else {
 	   		deleteButton.setEnabled(true);
 	   	}
        
        return buttonPanel;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

    	super.getTableCellEditorComponent(table, value, isSelected, row, column);

    	if (!pagingModel.isIncasatCuChitanta(row)) {       	   		
    		editorDeleteButton.setEnabled(false);
    	}
	   	else {
 	   		editorDeleteButton.setEnabled(true);
 	   	}

        return editorPanel;
    }

}
