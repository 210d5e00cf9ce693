package norsatro.pm;

import java.util.ArrayList;

import norsatro.swingutils.SBAbstractTableModel;

/**
 * Shows one page of sourceModel. Row indices here are page-local and map to the source as row +
 * pageOffset * pageSize. Table events of the source are passed on by PMJPanel.tableModelChanged.
 */
public class SBPagingModel extends SBAbstractTableModel {

    protected SBAbstractTableModel sourceModel;

    protected int pageSize = 50;

    protected int pageOffset;

    /**
     * Column widths are taken from the wrapped model so the paged table keeps the same layout.
     */
    public SBPagingModel(SBAbstractTableModel sourceModel) {
        this.sourceModel = sourceModel;
        preferredColumnWidths = sourceModel.getPreferredColumnWidths();
    }

    @Override
    public ArrayList<Object[]> getData() {
        return sourceModel.getData();
    }

    @Override
    public int getRowCount() {
        // The page row count is negative when the offset lies past the source's rows (for example
        // after the source shrank), and then no rows show.
        return Math.max(getPageRowCount(), 0);
    }

    @Override
    public int getColumnCount() {
        return sourceModel.getColumnCount();
    }

    @Override
    public String getColumnName(int col) {
        return sourceModel.getColumnName(col);
    }

    @Override
    public Class getColumnClass(int col) {
        return sourceModel.getColumnClass(col);
    }

    @Override
    public Object getValueAt(int row, int col) {
        return sourceModel.getValueAt(getRealRow(row), col);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return sourceModel.isCellEditable(getRealRow(row), col);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        sourceModel.setValueAt(value, getRealRow(row), col);
    }

    /**
     * The source's loading state, so the table reports the source loading in the background.
     */
    @Override
    public boolean isBusyLoading() {
        return sourceModel.isBusyLoading();
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset) {
        // The offset is neither range checked nor announced; the caller has to refresh the table.
        this.pageOffset = pageOffset;
    }

    /**
     * Rounds up so a partial last page counts: 120 rows at 50 per page give 3 pages.
     */
    public int getPageCount() {
        // An empty source gives 0 pages.
        return (int) Math.ceil((double) sourceModel.getRowCount() / pageSize);
    }

    /**
     * Keeps roughly the same first row in view: size 50 at offset 3 starts at row 150, and size
     * 100 then gives offset 1.
     */
    public void setPageSize(int size) {
        if (size == pageSize) {
            return;
        }
        // Integer division rounds down: size 40 at offset 3 (row 150) gives offset 3, which starts
        // at row 120. A size of 0 resets to the first page.
        pageOffset = size != 0 ? pageSize * pageOffset / size : 0;
        pageSize = size;
        fireTableDataChanged();
    }

    public void nextPage() {
        // With no rows the page count is 0, so the offset stays at 0.
        if (pageOffset < getPageCount() - 1) {
            pageOffset++;
            fireTableDataChanged();
        }
    }

    public void previousPage() {
        if (pageOffset > 0) {
            pageOffset--;
            fireTableDataChanged();
        }
    }

    public void firstPage() {
        if (pageOffset > 0) {
            pageOffset = 0;
            fireTableDataChanged();
        }
    }

    public void lastPage() {
        if (pageOffset < getPageCount() - 1) {
            pageOffset = getPageCount() - 1;
            fireTableDataChanged();
        }
    }

    /**
     * Rows on the current page: pageSize, or fewer on the last page.
     */
    public int getPageRowCount() {
        // 120 rows, size 50, offset 2: min(50, 120 - 100) = 20 rows.
        return Math.min(pageSize, sourceModel.getRowCount() - pageSize * pageOffset);
    }

    public int getRealRow(int row) {
        // Not range checked; row is expected to be page-local.
        return row + pageOffset * pageSize;
    }

    public int getRowFromRealRow(int realRow) {
        return realRow - pageOffset * pageSize;
    }
}
