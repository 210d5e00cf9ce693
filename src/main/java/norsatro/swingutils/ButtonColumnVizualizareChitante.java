/*
 * Shows a print preview of a receipt from a table button column: a click ends cell editing, reads
 * the selected row, asks the receipt paging model for that row's receipt and hands it to a report
 * generator that displays it.
 */
package norsatro.swingutils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import norsatro.db.beans.IncasarePlata;
import norsatro.frames.reports.pm.PagingModelChitante;
import norsatro.jasper.ReportGenerator;

public class ButtonColumnVizualizareChitante extends ButtonColumn {

    public ButtonColumnVizualizareChitante(SBJTable table, int column, String text, ImageIcon icon) {
        super(table, column, text, icon, 2);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
        int current = table.getSelectedRow();
        PagingModelChitante tm = (PagingModelChitante) table.getModel();
        IncasarePlata chitanta = tm.getChitanta(current);
        ReportGenerator r = new ReportGenerator(chitanta);
        r.showIncasarePreview();
    }
}
