/*
 * Opens the document behind a row of the management report, and hides the button on rows whose
 * record does not offer a view. Rendering and editing look up the row's record through the model's
 * real-row mapping and set the shared component's visibility each time. A click fetches the
 * transaction by the row's id, resolves its series code and branches on its type code. Stock
 * documents are loaded and previewed through the report generator, while delivery notes and
 * invoices are found by series and number and passed to their own viewers.
 */
package norsatro.swingutils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.AvizFacturat;
import norsatro.db.beans.BonConsum;
import norsatro.db.beans.BonTransfer;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelRaportGestiune;
import norsatro.frames.reports.pm.RecordRaportGestiune;
import norsatro.jasper.ReportGenerator;

public class ButtonColumnVizualizareDocStocRapGest extends ButtonColumn {

    public ButtonColumnVizualizareDocStocRapGest(SBJTable table, int column, String text, ImageIcon icon) {
        super(table, column, text, icon);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The model must be the management report paging model; getRealRow converts the table row
        // before the record is fetched.
        PagingModelRaportGestiune pm = (PagingModelRaportGestiune) table.getModel();
        RecordRaportGestiune record = pm.getRecord(pm.getRealRow(row));
        // The editor component is reused for every cell, so visibility is set on both branches;
        // setting it only when hidden would leave it hidden on later rows that should show it.
        if (record.isShowViewButton()) {
            editorComponent.setVisible(true);
        } else {
            editorComponent.setVisible(false);
        }
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        PagingModelRaportGestiune pm = (PagingModelRaportGestiune) table.getModel();
        RecordRaportGestiune record = pm.getRecord(pm.getRealRow(row));
        // The same rule applies to the rendered component, which is stamped for every row in turn.
        if (record.isShowViewButton()) {
            renderComponent.setVisible(true);
        } else {
            renderComponent.setVisible(false);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
        int row = table.getSelectedRow();
        PagingModel pm = (PagingModel) table.getModel();
        // Unlike the stock evolution column, the row maps straight to a transaction id, so no
        // series or type lookup from cells is needed.
        int tid = pm.getId(row);
        Tranzactie t;
        try {
            t = Tranzactie.get(tid);
            String nrDoc = t.getNrDoc();
            // The series code is fetched by id so the loaders and the queries below can match on
            // code text.
            String serie = Serie.getSerieCodById(t.getSerieId());
            // tratez tipul documentului

            if (t.getTipDoc().compareTo("BT") == 0) {
                // Stock branches load by series id, number and code and throw when nothing is
                // stored, so the catch prints the failure instead of opening an empty preview.
                try {
                    BonTransfer bt = null;
                    if ((bt = BonTransfer.load(t.getSerieId(), t.getNrDoc(), serie)) == null) {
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
                // Delivery notes and invoices are matched on the series code and number text, not
                // on ids.
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{serie, nrDoc});
                if (rs.next()) {
                    AvizFacturat af = AvizFacturat.getByAviz(rs.getInt("aviz_id"));
                    if (af != null) {
                        // An invoiced note offers its invoice first; answer 0 opens the invoice
                        // and returns, and any other answer shows the note.
                        int answer = Messages.askYesNo(Common.getMainFrame(), "Avizul a fost facturat!\nDoriti sa vizualizati factura?", "Atentie");
                        if (answer == 0) {
                            ButtonColumnVizualizareFacturi.viewInvoice(new Integer(af.getFacturaId()));
                            return;
                        }
                    }
                    ButtonColumnVizualizareAvize.viewAviz(new Integer(rs.getInt("aviz_id")));
                }
            } else if (t.getTipDoc().compareTo("FCT") == 0) {
                String query = "SELECT factura_id FROM facturi WHERE serie = ? AND numar = ?";
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{serie, nrDoc});
                if (rs.next()) {
                    ButtonColumnVizualizareFacturi.viewInvoice(new Integer(rs.getInt("factura_id")));
                }
            } else if (t.getTipDoc().compareTo("PVMP") == 0) {
                // Price change records are fetched by the transaction id alone, not by series and
                // number.
                ModificarePret mdp = null;
                try {
                    if ((mdp = ModificarePret.getForPrint(t.getId())) == null) {
                        throw new Exception("Documentul nu a fost introdus!");
                    }
                    ReportGenerator r = new ReportGenerator(mdp);
                    r.showDocumentStocPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (t.getTipDoc().compareTo("INV") == 0) {
                Inventar inventar = null;
                try {
                    // Inventory uses the transaction's own series value, not the code resolved
                    // above.
                    if ((inventar = Inventar.loadInventar(t.getSerieId(), t.getNrDoc(), t.getSerie())) == null) {
                        throw new Exception("Documentul nu a fost introdus!");
                    }
                    ReportGenerator r = new ReportGenerator(inventar);
                    r.showDocumentStocPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } catch (SQLException exception) {
            // Only SQL errors from the lookups reach here; load failures inside the branches are
            // already caught and printed.
            exception.printStackTrace();
        }
    }
}
