/*
 * Draws one JFreeChart at a time for the year and chart type picked in two combo boxes. The
 * constructor fills the year combo from the three document tables and wires both combos to
 * showChart. It then lays out the dialog and draws the first chart before sizing the window.
 * showChart either runs the three monthly queries of SERII into a grouped bar chart or runs one
 * top-ten query into a pie chart, then swaps the result into chartPanel. Each query gets only one
 * parameter: the year string taken from anCombo, compared with strftime('%Y', ...).
 */
package norsatro.frames;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

import norsatro.Common;
import norsatro.db.DBAccess;

/**
 * Charts of the company's activity for a chosen year: sales, purchases and collections per month
 * (RON values of the documents that are not cancelled), or the ten clients with the largest sales.
 */
public class JDialogGrafice extends JDialog {

    /**
     * Category labels of the bar chart; index i holds month i+1, matching the luni array filled in
     * showChart.
     */
    static final String[] LUNI = {"Ian", "Feb", "Mar", "Apr", "Mai", "Iun", "Iul", "Aug", "Sep", "Oct", "Noi", "Dec"};
    /**
     * Index 0 selects the monthly bar chart and index 1 the pie chart in showChart; both texts
     * also start the chart titles.
     */
    static final String[] TIPURI = {"Vanzari, achizitii si incasari pe luni", "Primii 10 clienti dupa vanzari"};

    /** Series of the monthly chart: name and the query giving (month 1-12, RON total) for a year. */
    static final String[][] SERII = {
        {"Vanzari", "SELECT cast(strftime('%m', data_emiterii) AS INTEGER), total(v_valoare_totala) FROM facturi "
            + "WHERE anulata != 'y' AND strftime('%Y', data_emiterii) = ? GROUP BY 1"},
        {"Achizitii", "SELECT cast(strftime('%m', data) AS INTEGER), total(v_valoare_totala) FROM documente_achizitii "
            + "WHERE anulata != 'y' AND strftime('%Y', data) = ? GROUP BY 1"},
        {"Incasari", "SELECT cast(strftime('%m', data_incasare) AS INTEGER), total(v_valoare_incasata) FROM incasari "
            + "WHERE anulata != 'y' AND tip_incasare_plata = 'i' AND strftime('%Y', data_incasare) = ? GROUP BY 1"}};

    private final JComboBox tipCombo = new JComboBox(TIPURI);
    private final JComboBox anCombo = new JComboBox();
    /**
     * Holder whose single child is replaced on each redraw; showChart empties it before adding the
     * new ChartPanel.
     */
    private final JPanel chartPanel = new JPanel(new BorderLayout());

    public JDialogGrafice(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Grafice");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // The years offered are those with documents, plus the current one.
        TreeSet<String> ani = new TreeSet<String>();
        // Adding the current year first guarantees the combo at least one entry, even on an empty
        // database, and lets setSelectedItem below find it; the TreeSet drops the copy if a query
        // returns the same year.
        ani.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        try {
            // UNION removes years repeated across the three tables; a null date gives a null year,
            // which the check below skips.
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT strftime('%Y', data_emiterii) FROM facturi UNION "
                    + "SELECT strftime('%Y', data) FROM documente_achizitii UNION SELECT strftime('%Y', data_incasare) FROM incasari");
            while (rs.next()) {
                if (rs.getString(1) != null) {
                    ani.add(rs.getString(1));
                }
            }
            rs.close();
        } catch (SQLException ex) {
            // On a database error the combo still lists the current year, so the dialog opens with
            // it.
            ex.printStackTrace();
        }
        // Newest year first; the TreeSet sorts the four-digit strings, for which text order equals
        // numeric order.
        for (String an : ani.descendingSet()) {
            anCombo.addItem(an);
        }
        // The listeners are not attached yet, so neither the addItem calls nor this selection
        // trigger a redraw; the constructor draws the first chart itself.
        anCombo.setSelectedItem(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

        // One listener serves both combos, so any change of type or year rebuilds the whole chart
        // from the database.
        ActionListener redraw = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showChart();
            }
        };
        tipCombo.addActionListener(redraw);
        anCombo.addActionListener(redraw);
        JButton exitButton = new JButton("Iesire", new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
        filterPanel.setBorder(BorderFactory.createTitledBorder("Grafic"));
        filterPanel.add(new JLabel("Tip grafic"));
        filterPanel.add(tipCombo);
        filterPanel.add(new JLabel("Anul"));
        filterPanel.add(anCombo);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(exitButton);

        JPanel content = new JPanel(new BorderLayout(0, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(filterPanel, BorderLayout.NORTH);
        content.add(chartPanel, BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(content);
        // Drawn before setSize so the dialog opens with a chart; if the queries fail, chartPanel
        // stays empty.
        showChart();
        setSize(900, 600);
        setLocationRelativeTo(parent);
    }

    /** Builds the chart chosen in the combos from the database and puts it in the dialog. */
    private void showChart() {
        String an = String.valueOf(anCombo.getSelectedItem());
        JFreeChart chart;
        try {
            if (tipCombo.getSelectedIndex() == 0) {
                DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                for (String[] serie : SERII) {
                    // Months without documents keep 0, so each series has twelve values. If the
                    // query returns only month 3 with 1500.0, luni holds 1500.0 at index 2 and 0
                    // everywhere else.
                    double[] luni = new double[12];
                    ResultSet rs = DBAccess.queryRowsWithParams(serie[1], an);
                    while (rs.next()) {
                        // Rows whose month falls outside 1..12 are skipped; getInt returns 0 for
                        // an SQL NULL, so a row with a null month is dropped here.
                        if (rs.getInt(1) >= 1 && rs.getInt(1) <= 12) {
                            luni[rs.getInt(1) - 1] = rs.getDouble(2);
                        }
                    }
                    rs.close();
                    for (int i = 0; i < 12; i++) {
                        // The row key is the series name and the column key is the month label,
                        // giving three bars per month.
                        dataset.addValue(luni[i], serie[0], LUNI[i]);
                    }
                }
                // The last three flags turn on the legend and tooltips and leave out URLs.
                chart = ChartFactory.createBarChart(TIPURI[0] + " - " + an, "Luna", "Valoare (RON)", dataset,
                        PlotOrientation.VERTICAL, true, true, false);
            } else {
                DefaultPieDataset dataset = new DefaultPieDataset();
                // Grouping by both CIF and name keeps clients that share a name apart. HAVING
                // drops totals of zero or less, and LIMIT keeps the ten largest, largest first.
                ResultSet rs = DBAccess.queryRowsWithParams("SELECT client_denumire, total(v_valoare_totala) AS total FROM facturi "
                        + "WHERE anulata != 'y' AND strftime('%Y', data_emiterii) = ? GROUP BY client_cif, client_denumire "
                        + "HAVING total > 0 ORDER BY total DESC LIMIT 10", an);
                while (rs.next()) {
                    // The formatted total is appended to the client name, so the amount shows in
                    // the legend and slice labels next to the slice size.
                    dataset.setValue(rs.getString(1) + " (" + Common.formatNumber(rs.getDouble(2), 2) + ")", rs.getDouble(2));
                }
                rs.close();
                chart = ChartFactory.createPieChart(TIPURI[1] + " - " + an, dataset, true, true, false);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            // Returning here skips the swap below, so the chart already shown stays in place after
            // a query error.
            return;
        }
        // After removeAll and add, revalidate and repaint are needed for Swing to lay out and
        // paint the new chart in place of the old one.
        chartPanel.removeAll();
        chartPanel.add(new ChartPanel(chart), BorderLayout.CENTER);
        chartPanel.revalidate();
        chartPanel.repaint();
    }
}
