package norsatro.swingutils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import norsatro.db.beans.Aviz;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.jasper.ReportGenerator;

/**
 * Button column for the delivery note list: clicking the button in a row opens a print preview
 * of that row's delivery note.
 */
public class ButtonColumnVizualizareAvize extends ButtonColumn {

    public ButtonColumnVizualizareAvize(SBJTable table, int column, String text, ImageIcon icon) {
        // Mode 2 is ICON_MODE, so the text is dropped and only the icon shows.
        super(table, column, text, icon, 2);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
        // The click has selected the row by now. The index is a view row of the current page.
        int current = table.getSelectedRow();
        PagingModel tm = (PagingModel) table.getModel();
        viewAviz(tm.getId(current));
    }

    /**
     * Loads the delivery note with its lines and shows the report preview; an id with no
     * delivery note (or no lines) shows nothing.
     */
    public static void viewAviz(Integer id) {
        Aviz aviz = Aviz.getAviz(id);
        if (aviz == null) {
            return;
        }
        ReportGenerator r = new ReportGenerator(aviz);
        r.showPreview();
    }
}
