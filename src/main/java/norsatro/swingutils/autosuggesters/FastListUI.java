package norsatro.swingutils.autosuggesters;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.plaf.basic.BasicListUI;

/**
 * List UI for long suggestion lists: every row gets the same height, and the cell size is measured
 * on the first rows only instead of rendering all of them (up to 2000 HTML labels) on each update.
 */
public class FastListUI extends BasicListUI {

    /**
     * How many rows are rendered to measure the cell size.
     */
    private static final int SAMPLE_ROWS = 100;

    @Override
    protected void updateLayoutState() {
        ListModel model = list.getModel();
        ListCellRenderer renderer = list.getCellRenderer();
        // Entries past the sample are never measured. One wider or taller than the sampled rows is
        // clipped to the sampled size.
        int rows = Math.min(model.getSize(), SAMPLE_ROWS);

        // An empty list or a missing renderer falls back to the standard layout.
        if (rows == 0 || renderer == null) {
            super.updateLayoutState();
            return;
        }

        int width = 0;
        int height = 0;
        for (int i = 0; i < rows; i++) {
            Component c = renderer.getListCellRendererComponent(list, model.getElementAt(i), i, false, false);
            // As BasicListUI does, the component is put in the renderer pane before it is
            // measured.
            rendererPane.add(c);
            Dimension d = c.getPreferredSize();
            width = Math.max(width, d.width);
            height = Math.max(height, d.height);
        }

        // A fixed cell width or height set on the list still takes precedence over the measured
        // size.
        cellWidth = list.getFixedCellWidth() > 0 ? list.getFixedCellWidth() : width;
        cellHeight = list.getFixedCellHeight() > 0 ? list.getFixedCellHeight() : height;
        // With cellHeights null, BasicListUI uses cellHeight for every row.
        cellHeights = null;
    }
}
