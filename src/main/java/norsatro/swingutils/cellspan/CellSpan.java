package norsatro.swingutils.cellspan;

/**
 * Merged cells of a table. A span is {rows, columns}: the first cell of a merged block holds the
 * block's size, the other cells hold the (negative) offset back to the first cell.
 */
public interface CellSpan {
    /**
     * Indexes into a span array: ROW holds the row count or offset, COLUMN the column one.
     */
    public final int ROW = 0;
    public final int COLUMN = 1;

    /**
     * Returns {1, 1} for a cell that is not merged.
     */
    public int[] getSpan(int row, int column);

    /**
     * False for the cells covered by another cell of a merged block.
     */
    public boolean isVisible(int row, int column);

    /**
     * Merges the block of the given (adjacent, ascending) rows and columns into one cell.
     */
    public void combine(int[] rows, int[] columns);
}
