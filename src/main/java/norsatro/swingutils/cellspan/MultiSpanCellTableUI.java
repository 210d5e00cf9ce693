/*
 * Replaces BasicTableUI painting when the model is a PagingModel whose cell attribute is a
 * CellSpan. Rows are walked from top to bottom, accumulating heights, and only rows that touch the
 * clip are painted, cell by cell. Table rows are mapped to the model's real rows before spans are
 * looked up, and a covered cell is painted with the row and column of its block's first cell. Each
 * cell gets a grid outline and then either the live editor or a renderer stamp.
 */
package norsatro.swingutils.cellspan;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

import norsatro.frames.reports.pm.PagingModel;

/**
 * Table UI that paints merged cells: a merged block is painted once, as its first cell, over the
 * whole block rectangle (the table's getCellRect gives the block rectangle). Spans are kept by
 * real row in the paging model's CellSpan; tables without one paint as usual.
 */
public class MultiSpanCellTableUI extends BasicTableUI {

    @Override
    public void paint(Graphics g, JComponent c) {
        if (!(table.getModel() instanceof PagingModel) || !(((PagingModel) table.getModel()).getCellAttribute() instanceof CellSpan)) {
            super.paint(g, c);
            return;
        }
        PagingModel pm = (PagingModel) table.getModel();
        CellSpan cellAtt = (CellSpan) pm.getCellAttribute();
        Rectangle clip = g.getClipBounds();
        int y = 0;
        for (int row = 0; row < table.getRowCount(); row++) {
            int rowHeight = table.getRowHeight(row);
            // A row is skipped when it ends before the clip or starts after it, which keeps the
            // painting cost tied to the visible area.
            if (y + rowHeight >= clip.y && y <= clip.y + clip.height) {
                paintRow(g, clip, pm, cellAtt, row);
            }
            y += rowHeight;
        }
    }

    private void paintRow(Graphics g, Rectangle clip, PagingModel pm, CellSpan cellAtt, int row) {
        int realRow = pm.getRealRow(row);
        for (int column = 0; column < table.getColumnCount(); column++) {
            Rectangle cellRect = table.getCellRect(row, column, true);
            if (!cellRect.intersects(clip)) {
                continue;
            }
            int cellRow = row;
            int cellColumn = column;
            if (!cellAtt.isVisible(realRow, column)) {
                int[] span = cellAtt.getSpan(realRow, column);
                // Adding the negative offsets finds the first cell: real row 5 with span {-1,-2}
                // at column 3 points to real row 4, column 1.
                int firstReal = realRow + span[CellSpan.ROW];
                cellColumn = column + span[CellSpan.COLUMN];
                // The first cell of the block may sit on an earlier page; it is not painted then.
                if (!pm.isRealRowVisible(firstReal)) {
                    continue;
                }
                cellRow = pm.getVisibleRow(firstReal);
            }
            paintCell(g, cellRect, cellRow, cellColumn);
        }
    }

    private void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
        int spacingHeight = table.getRowMargin();
        int spacingWidth = table.getColumnModel().getColumnMargin();
        Color old = g.getColor();
        g.setColor(table.getGridColor());
        // The grid line is drawn around each painted rectangle here, since this paint path
        // replaces the base class's grid painting.
        g.drawRect(cellRect.x, cellRect.y, cellRect.width - 1, cellRect.height - 1);
        g.setColor(old);
        // Content is inset by half the margins: with row and column margins of 2, a 100 by 20
        // rectangle at (0,0) becomes 98 by 18 at (1,1).
        Rectangle r = new Rectangle(cellRect.x + spacingWidth / 2, cellRect.y + spacingHeight / 2,
                cellRect.width - spacingWidth, cellRect.height - spacingHeight);
        // The cell being edited shows the editor component, only resized to the rectangle, instead
        // of a renderer stamp.
        if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
            Component component = table.getEditorComponent();
            component.setBounds(r);
            component.validate();
        } else {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component component = table.prepareRenderer(renderer, row, column);
            rendererPane.paintComponent(g, component, table, r.x, r.y, r.width, r.height, true);
        }
    }
}
