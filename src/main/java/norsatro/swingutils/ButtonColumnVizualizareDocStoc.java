/*
 * Opens the source document behind a row of the stock evolution report. A click reads the row's
 * series and number cells and its document type from the paging model, then resolves the series
 * record and the matching transactions. It branches on the first transaction's type code. Stock
 * documents are loaded and previewed through the report generator, while delivery notes and
 * invoices are looked up by series and number and handed to the viewers of their own button
 * columns. Load failures and SQL errors are printed to the error stream, not shown to the user.
 */
package norsatro.swingutils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.AvizFacturat;
import norsatro.db.beans.BonConsum;
import norsatro.db.beans.BonConsumOB;
import norsatro.db.beans.BonTransfer;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.NIR;
import norsatro.db.beans.ProcesVerbalPredarePrimire;
import norsatro.db.beans.Serie;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelEvolutieStoc;
import norsatro.jasper.ReportGenerator;

public class ButtonColumnVizualizareDocStoc extends ButtonColumn {

    public ButtonColumnVizualizareDocStoc(SBJTable table, int column, String text, ImageIcon icon) {
        super(table, column, text, icon);
    }

    /**
     * Pass-through overrides; rendering and editing come unchanged from the base column.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        fireEditingStopped();
        int row = table.getSelectedRow();
        PagingModel pm = (PagingModel) table.getModel();
        // column 4 holds the series, column 5 the document number
        Object serie = pm.getValueAt(row, 4);
        Object nrDoc = pm.getValueAt(row, 5);
        Tranzactie t;
        try {
            // The model must be the stock evolution paging model; otherwise the cast throws
            // ClassCastException, which the SQL catch below does not handle.
            String tipDoc = ((PagingModelEvolutieStoc) pm).getTipDoc(row);
            String tipSerie = "";
            // The document type maps to a series type prefix, and the series is looked up by its
            // code and that prefix; a blank series cell is searched as an empty code.
            tipSerie = Serie.getPrefix(tipDoc);
            Serie s = Serie.findBySerieAndTip(serie != null ? serie.toString() : "", tipSerie);
            // When no series is found, id 0 is used for the transaction search; nrDoc must be
            // non-null here because it is turned into a string.
            List<Tranzactie> list = Tranzactie.findBySerieIdNrDoc(s != null ? s.getSerieId() : 0, nrDoc.toString(), ((PagingModelEvolutieStoc) pm).getTipDoc(row));
            // No matching transaction means nothing to show, so the click does nothing.
            if (list.size() == 0) {
                return;
            }
            // Only the first match is used, even if several transactions share the series, number
            // and type.
            t = list.get(0);

            if (t.getTipDoc().compareTo("INV") == 0) {
                try {
                    Inventar inv = null;
                    // Each stock branch follows the same pattern: load by series id, number and
                    // series code, throw when nothing is stored so the catch prints it, and
                    // otherwise preview. The series cell must be non-null at this point.
                    if ((inv = Inventar.loadInventar(t.getSerieId(), t.getNrDoc(), serie.toString())) == null) {
                        throw new Exception("Documentul nu a fost introdus!");
                    }
                    ReportGenerator r = new ReportGenerator(inv);
                    r.showDocumentStocPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (t.getTipDoc().compareTo("BT") == 0) {
                try {
                    BonTransfer bt = null;
                    if ((bt = BonTransfer.load(t.getSerieId(), t.getNrDoc(), serie.toString())) == null) {
                        throw new Exception("Documentul nu a fost introdus!");
                    }
                    ReportGenerator r = new ReportGenerator(bt);
                    r.showDocumentStocPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (t.getTipDoc().compareTo("BC") == 0) {
                try {
                    BonConsum bc = null;
                    if ((bc = BonConsum.load(t.getSerieId(), t.getNrDoc(), serie.toString())) == null) {
                        throw new Exception("Documentul nu a fost introdus!");
                    }
                    ReportGenerator r = new ReportGenerator(bc);
                    r.showDocumentStocPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (t.getTipDoc().compareTo("NIR") == 0) {
                try {
                    NIR nir = null;
                    if ((nir = NIR.load(t.getSerieId(), t.getNrDoc(), serie.toString())) == null) {
                        throw new Exception("Documentul nu a fost introdus!");
                    }
                    ReportGenerator r = new ReportGenerator(nir);
                    r.showDocumentStocPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (t.getTipDoc().compareTo("AV") == 0) {
                String query = "SELECT aviz_id FROM avize WHERE serie = ? AND numar = ?";
                // Here the raw cell values are bound as query parameters, not the resolved series
                // id.
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{serie, nrDoc});
                if (rs.next()) {
                    AvizFacturat af = AvizFacturat.getByAviz(rs.getInt("aviz_id"));
                    if (af != null) {
                        // A delivery note that has been invoiced offers the invoice first; answer
                        // 0 opens the invoice and ends the click, and any other answer falls
                        // through to the note itself.
                        int answer = Messages.askYesNo(Common.getMainFrame(), "Avizul a fost facturat!\nDoriti sa vizualizati factura?", "Atentie");
                        if (answer == 0) {
                            ButtonColumnVizualizareFacturi.viewInvoice(new Integer(af.getFacturaId()));
                            return;
                        }
                    }
                    ButtonColumnVizualizareAvize.viewAviz(new Integer(rs.getInt("aviz_id")));
                }
            } else if (t.getTipDoc().compareTo("FCT") == 0) {
                // Invoices need no prompt; the first matching factura_id is shown, and no match
                // leaves the click silent.
                String query = "SELECT factura_id FROM facturi WHERE serie = ? AND numar = ?";
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{serie, nrDoc});
                if (rs.next()) {
                    ButtonColumnVizualizareFacturi.viewInvoice(new Integer(rs.getInt("factura_id")));
                }
            } else if (t.getTipDoc().compareTo("BCOB") == 0) {
                // BCOB and PVPP use the same load, check and preview pattern with their own
                // document classes.
                try {
                    BonConsumOB bc = null;
                    if ((bc = BonConsumOB.load(t.getSerieId(), t.getNrDoc(), serie.toString())) == null) {
                        throw new Exception("Documentul nu a fost introdus!");
                    }
                    ReportGenerator r = new ReportGenerator(bc);
                    r.showDocumentStocPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (t.getTipDoc().compareTo("PVPP") == 0) {
                try {
                    ProcesVerbalPredarePrimire pp = null;
                    if ((pp = ProcesVerbalPredarePrimire.load(t.getSerieId(), t.getNrDoc(), serie.toString())) == null) {
                        throw new Exception("Documentul nu a fost introdus!");
                    }
                    ReportGenerator r = new ReportGenerator(pp);
                    r.showDocumentStocPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

    }
}
