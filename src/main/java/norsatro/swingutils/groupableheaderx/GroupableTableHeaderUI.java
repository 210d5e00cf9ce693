/*
 * Paints a header column by column from left to right, accumulating x from the column widths. For
 * a GroupableTableColumnModel, each column's groups are fetched and stacked from the top, each in
 * an equal band, with the column's own title filling what remains below. A group's rectangle is
 * created the first time one of its columns is met and reused for its later columns, so the
 * heading spans the whole group. Every piece is stamped through paintCell, which adds the optional
 * border.
 */
package norsatro.swingutils.groupableheaderx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Paints a GroupableTableHeader: a grouped column gets its group heading in the upper part of the
 * header (one heading drawn across all the group's columns) and its own title below; other
 * columns take the full height.
 */
public class GroupableTableHeaderUI extends BasicTableHeaderUI {
    private Color borderColor;

    /**
     * Colour of the lines drawn around every header cell; null draws none.
     */
    public void setBorder(Color borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        TableColumnModel cm = header.getColumnModel();
        if (cm.getColumnCount() <= 0) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        int height = header.getHeight();
        // Keyed by group so each heading keeps the position and size set at its first column.
        HashMap<ColumnGroup, Rectangle> groupRects = new HashMap<ColumnGroup, Rectangle>();
        int x = 0;
        for (int column = 0; column < cm.getColumnCount(); column++) {
            TableColumn aColumn = cm.getColumn(column);
            Rectangle cellRect = new Rectangle(x, 0, aColumn.getWidth(), height);
            ArrayList<ColumnGroup> groups = new ArrayList<ColumnGroup>();
            if (cm instanceof GroupableTableColumnModel) {
                Iterator it = ((GroupableTableColumnModel) cm).getGroupsForColumn(aColumn);
                while (it != null && it.hasNext()) {
                    groups.add((ColumnGroup) it.next());
                }
            }
            // Each group level and the column title share the height equally.
            int levelHeight = height / (groups.size() + 1);
            int y = 0;
            for (ColumnGroup group : groups) {
                Rectangle groupRect = groupRects.get(group);
                if (groupRect == null) {
                    groupRect = new Rectangle(x, y, group.getWidth(), levelHeight);
                    groupRects.put(group, groupRect);
                }
                // A null clip paints everything.
                if (clip == null || groupRect.intersects(clip)) {
                    // Group headings use the header's default renderer.
                    paintCell(g, groupRect, group.getHeaderValue(), null, -1);
                }
                y += levelHeight;
            }
            cellRect.y = y;
            // The title takes the rest of the height, including any remainder of the division: a
            // 41-high header with one group gives the group 20 and the title 21.
            cellRect.height = height - y;
            if (clip == null || cellRect.intersects(clip)) {
                paintCell(g, cellRect, aColumn.getHeaderValue(), aColumn.getHeaderRenderer(), column);
            }
            x += cellRect.width;
        }
    }

    private void paintCell(Graphics g, Rectangle r, Object value, TableCellRenderer renderer, int column) {
        if (renderer == null) {
            renderer = header.getDefaultRenderer();
        }
        // Row -1 marks header painting; group headings pass column -1 because they belong to no
        // single column.
        Component component = renderer.getTableCellRendererComponent(header.getTable(), value, false, false, -1, column);
        rendererPane.paintComponent(g, component, header, r.x, r.y, r.width, r.height, true);
        if (borderColor != null) {
            Color old = g.getColor();
            g.setColor(borderColor);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            g.setColor(old);
        }
    }
}
