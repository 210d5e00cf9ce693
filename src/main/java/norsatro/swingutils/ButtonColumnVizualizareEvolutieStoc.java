/*
 * Opens the stock evolution dialog for the article in the clicked row, using the date pickers and
 * the gestiune value given at construction or through the setters. The article code is passed only
 * when the code setting is on or a code was supplied, and it is cleared after each click.
 */
package norsatro.swingutils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.beans.Articol;
import norsatro.frames.reports.JDialogRaportEvolutieStoc;
import norsatro.frames.reports.pm.PagingModel;

public class ButtonColumnVizualizareEvolutieStoc extends ButtonColumn {

    SBDatePicker dataStart;
    SBDatePicker dataEnd;
    String gestiune;
    String selectedCod;
    /**
     * Read once per column from the cod_produs setting; only the exact text "true" enables codes.
     */
    boolean showCod = new Config().getValue("cod_produs").equals("true");

    public ButtonColumnVizualizareEvolutieStoc(SBJTable table, int column, String text, ImageIcon icon, SBDatePicker dataInceput, SBDatePicker dataFinal, String gestiune, String selectedCod) {
        super(table, column, text, icon);
        this.dataStart = dataInceput;
        this.dataEnd = dataFinal;
        this.gestiune = gestiune;
        this.selectedCod = selectedCod;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireEditingStopped();

        PagingModel pm = (PagingModel) table.getModel();
        // The article is found from the row being edited, through the model's id for that row.
        Articol articol = Articol.get(pm.getId(editingRow));
        // A supplied code is used as is on the first click; otherwise, with codes on, the
        // article's own code fills it, and with codes off null is passed.
        if (selectedCod == null && showCod) {
            selectedCod = articol.getCod();
        }
        JDialogRaportEvolutieStoc dialogEvolutie = new JDialogRaportEvolutieStoc(Common.getMainFrame(), true, getDataStart(), getDataEnd(), getGestiune(), articol.getDenumire(), selectedCod);
        dialogEvolutie.setVisible(true);

        // the code is cleared after each view, so later rows use their own article code
        selectedCod = null;

    }

    public SBDatePicker getDataStart() {
        return dataStart;
    }

    public void setDataStart(SBDatePicker dataStart) {
        this.dataStart = dataStart;
    }

    public SBDatePicker getDataEnd() {
        return dataEnd;
    }

    public void setDataEnd(SBDatePicker dataEnd) {
        this.dataEnd = dataEnd;
    }

    public String getGestiune() {
        return gestiune;
    }

    public void setGestiune(String gestiune) {
        this.gestiune = gestiune;
    }
}
