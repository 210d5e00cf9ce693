/*
 * Shows a dashboard panel with the top five invoices that still have money to collect, rendered as
 * a filled JasperReports page. The constructor first builds an inner board panel and then runs
 * loadDebtorsReport, which queries the database, converts the rows to a TableModel and fills the
 * compiled report from it. The inner JRPanel class draws the filled report by exporting its first
 * page straight onto the Graphics it is given. A later call to loadDebtorsReport replaces the old
 * report panel with a new one.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;

import norsatro.Common;
import norsatro.db.DBAccess;

public class JPBoard extends JPanel {

    /**
     * Current report panel, kept so that a reload can remove it from boardPanel before adding a
     * new one. It is null until the first successful fill.
     */
    JRPanel reportPanel = null;
    private JPanel boardPanel;

    /**
     * buildLayout must run before loadDebtorsReport, because the report is added to the boardPanel
     * that buildLayout creates.
     */
    public JPBoard() {
        buildLayout();
         loadDebtorsReport();
    }
        
    /**
     * Swing panel that draws a filled report through a JRGraphics2DExporter rather than through
     * child components.
     */
    public class JRPanel extends JPanel {

        JRGraphics2DExporter exporter;
        JasperPrint jasperPrint;

        /**
         * The exporter is created once here and reused on every paint. Only its parameters are set
         * again each time.
         */
        public JRPanel(JasperPrint jasperPrint) {
            try {
                exporter = new JRGraphics2DExporter();
                this.jasperPrint = jasperPrint;
                
            } catch (JRException ex) {
                ex.printStackTrace();
            }

        }

        /**
         * Each repaint exports the report again onto the given Graphics. super.paint is not
         * called, so no background, border or children are drawn.
         */
        @Override
        public void paint(Graphics g) {
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, g);
            // Only page 0 is drawn, at zoom 1, with a 1-pixel offset from the top-left corner.
            exporter.setParameter(JRExporterParameter.PAGE_INDEX, new Integer(0));
            exporter.setParameter(JRGraphics2DExporterParameter.ZOOM_RATIO, 1f);
            exporter.setParameter(JRExporterParameter.OFFSET_X, new Integer(1));
            exporter.setParameter(JRExporterParameter.OFFSET_Y, new Integer(1));

            try {
                exporter.exportReport();
            } catch (JRException ex) {
                ex.printStackTrace();
            }
        }

    
    }
    /**
     * loads the report of invoices still to be collected
     */
    public void loadDebtorsReport() {


        try {

            // For each invoice that is not cancelled and has type n, a or s, the outer joins keep
            // invoices with no collections, and non-cancelled collections are subtracted from the
            // total. Example: an invoice of 1000 with collections of 300 and 200 leaves 500. Only
            // positive balances are kept, largest first with ties ordered by client, and at most 5
            // rows.
            String query = "SELECT client_denumire as client,serie||numar as numarfactura,sumdeinc suma FROM "

                    + "(SELECT *,F.valoare_totala-total(I.valoare) sumdeinc FROM FACTURI F"
                    + "     LEFT OUTER  JOIN incasari_facturi IF ON F.factura_id=IF.factura_id   "
                    + "     LEFT OUTER JOIN incasari I ON IF.incasare_id=I.incasare_id and (I.anulata!='y' OR I.anulata is null)   "
                    + "where F.anulata!='y' and (F.tip_factura='n' or F.tip_factura='a' or F.tip_factura='s') "
                    + "group by F.factura_id) where sumdeinc>0 order by suma desc,client limit 5";


            TableModel tm = Common.toTableModel(DBAccess.queryRows(query));

            JRTableModelDataSource jrds = new JRTableModelDataSource(tm);


            // No report parameters are passed. The .jasper path is relative to the working
            // directory.
            JasperPrint jasperPrint = JasperFillManager.fillReport("./jreports/deIncasat.jasper", null, jrds);

            // Removing the previous panel first stops repeated loads from stacking reports side by
            // side.
            if (reportPanel != null) {
                boardPanel.remove(reportPanel);
            }

            reportPanel = new JRPanel(jasperPrint);
            reportPanel.setPreferredSize(new Dimension(500,500));
            // With zero rows the new panel is created but not added, so an empty report is never
            // shown.
            if(tm.getRowCount() > 0)
                {
            boardPanel.add(reportPanel);
                }

            // revalidate makes the layout pick up the added or removed panel.
            revalidate();



        } catch (JRException ex) {

            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }




    }

    /**
     * Stand-alone launcher that packs one board into a frame, centers it and exits when the frame
     * closes.
     */
    public static void main(String[] args) {
        JFrame f = new JFrame();
        f.getContentPane().setLayout(new BoxLayout(f.getContentPane(), BoxLayout.X_AXIS));

        f.getContentPane().add(new JPBoard());
        f.pack();
        f.setLocationRelativeTo(null);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);

    }

    private void buildLayout() {
        boardPanel = new JPanel();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder("Tablou de bord"));
        setLayout(new GridBagLayout());

        boardPanel.setLayout(new BoxLayout(boardPanel, BoxLayout.LINE_AXIS));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // Because the weights are non-zero, the single grid cell takes the extra space, and the
        // NORTHEAST anchor keeps boardPanel at its preferred size in the top-right corner.
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        add(boardPanel, gridBagConstraints);

    }
}
