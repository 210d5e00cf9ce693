/*
 * Stores, for every cell of a grid, a two-element span in the format CellSpan describes, and
 * answers span and visibility queries from it. A fresh grid, and each row added later, starts with
 * every cell at {1,1}. combine rewrites a block in place, and getCellsMergedList reads back the
 * first cells of blocks as inclusive ranges for the Excel export.
 */
package norsatro.swingutils.cellspan;

import java.util.ArrayList;

/**
 * Cell spans of a rows x columns grid. Cells outside the grid are plain single cells.
 */
public class DefaultCellAttribute implements CellAttribute, CellSpan {
    /**
     * Indexed as [row][column][ROW or COLUMN]. All rows have the same length, which isOutOfBounds
     * assumes by reading only row 0.
     */
    protected int[][][] span;

    public DefaultCellAttribute(int numRows, int numColumns) {
        span = new int[numRows][numColumns][2];
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numColumns; j++) {
                span[i][j][ROW] = 1;
                span[i][j][COLUMN] = 1;
            }
        }
    }

    private boolean isOutOfBounds(int row, int column) {
        // With no rows, every cell counts as outside, so an empty grid reports single visible
        // cells.
        return row < 0 || row >= span.length || column < 0 || span.length == 0 || column >= span[0].length;
    }

    public int[] getSpan(int row, int column) {
        if (isOutOfBounds(row, column)) {
            return new int[] { 1, 1 };
        }
        return span[row][column];
    }

    public boolean isVisible(int row, int column) {
        if (isOutOfBounds(row, column)) {
            return true;
        }
        // A first cell such as {2,3} is visible; a covered cell holds a zero or negative offset in
        // at least one part, for example {0,-1}.
        return span[row][column][ROW] >= 1 && span[row][column][COLUMN] >= 1;
    }

    /**
     * Does nothing when the block leaves the grid or overlaps an already merged cell.
     */
    public void combine(int[] rows, int[] columns) {
        int startRow = rows[0];
        int startColumn = columns[0];
        int rowSpan = rows.length;
        int columnSpan = columns.length;
        // Only the first and last cells are checked, which is enough for a rectangular block.
        if (isOutOfBounds(startRow, startColumn) || isOutOfBounds(startRow + rowSpan - 1, startColumn + columnSpan - 1)) {
            return;
        }
        for (int i = 0; i < rowSpan; i++) {
            for (int j = 0; j < columnSpan; j++) {
                // Any cell that is already part of a block cancels the whole merge before anything
                // is written.
                if (span[startRow + i][startColumn + j][ROW] != 1 || span[startRow + i][startColumn + j][COLUMN] != 1) {
                    return;
                }
            }
        }
        for (int i = 0; i < rowSpan; i++) {
            for (int j = 0; j < columnSpan; j++) {
                // Rows {2,3} with columns {1,2,3} store {-1,-2} at (3,3) and {0,-1} at (2,2), each
                // pointing back to (2,1).
                span[startRow + i][startColumn + j][ROW] = -i;
                span[startRow + i][startColumn + j][COLUMN] = -j;
            }
        }
        // Written after the loop, which also set (2,1) to {0,0}; that cell now holds the size
        // {2,3}.
        span[startRow][startColumn][ROW] = rowSpan;
        span[startRow][startColumn][COLUMN] = columnSpan;
    }

    public void addRow() {
        int numColumns = span.length > 0 ? span[0].length : 0;
        int[][][] oldSpan = span;
        span = new int[oldSpan.length + 1][][];
        // Only the outer array is copied; existing rows keep their arrays, and the new row starts
        // as single cells.
        System.arraycopy(oldSpan, 0, span, 0, oldSpan.length);
        span[oldSpan.length] = new int[numColumns][2];
        for (int j = 0; j < numColumns; j++) {
            span[oldSpan.length][j][ROW] = 1;
            span[oldSpan.length][j][COLUMN] = 1;
        }
    }

    public ArrayList<ExcelMergeCells> getCellsMergedList() {
        ArrayList<ExcelMergeCells> list = new ArrayList<ExcelMergeCells>();
        for (int i = 0; i < span.length; i++) {
            for (int j = 0; j < span[i].length; j++) {
                int[] s = span[i][j];
                if ((s[ROW] > 1 || s[COLUMN] > 1)) {
                    // A span of {2,3} at (2,1) gives rows 2 to 3 and columns 1 to 3.
                    list.add(new ExcelMergeCells(i, i + s[ROW] - 1, (short) j, (short) (j + s[COLUMN] - 1)));
                }
            }
        }
        return list;
    }

    /**
     * One merged block as inclusive first/last row and column, for POI's Region.
     */
    public static class ExcelMergeCells {
        private int rowStart;
        private int rowEnd;
        private short colStart;
        private short colEnd;

        public ExcelMergeCells(int rowStart, int rowEnd, short colStart, short colEnd) {
            this.rowStart = rowStart;
            this.rowEnd = rowEnd;
            this.colStart = colStart;
            this.colEnd = colEnd;
        }

        public int getRowStart() {
            return rowStart;
        }

        public int getRowEnd() {
            return rowEnd;
        }

        public short getColStart() {
            return colStart;
        }

        public short getColEnd() {
            return colEnd;
        }
    }
}
