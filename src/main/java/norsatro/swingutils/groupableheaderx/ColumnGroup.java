package norsatro.swingutils.groupableheaderx;

import java.util.ArrayList;

import javax.swing.table.TableColumn;

/**
 * A heading drawn above a run of adjacent columns of a GroupableTableHeader.
 */
public class ColumnGroup {
    protected String text;
    /**
     * Columns in the order they were added; add drops null.
     */
    protected ArrayList<TableColumn> columns = new ArrayList<TableColumn>();
    protected int margin = 0;

    public ColumnGroup(String text) {
        this.text = text;
    }

    public void add(TableColumn column) {
        if (column != null) {
            columns.add(column);
        }
    }

    /**
     * Adds this group to g and returns g when the group holds the column, otherwise null.
     */
    public ArrayList getColumnGroups(TableColumn c, ArrayList g) {
        // Only this group's own columns are searched; the argument g is returned with this group
        // added.
        if (!columns.contains(c)) {
            return null;
        }
        g.add(this);
        return g;
    }

    public Object getHeaderValue() {
        return text;
    }

    /**
     * Width of the group: the sum of its columns' widths.
     */
    public int getWidth() {
        int width = 0;
        for (TableColumn column : columns) {
            // Only the column widths are summed; margin does not enter the width.
            width += column.getWidth();
        }
        return width;
    }

    public void setColumnMargin(int margin) {
        this.margin = margin;
    }
}
