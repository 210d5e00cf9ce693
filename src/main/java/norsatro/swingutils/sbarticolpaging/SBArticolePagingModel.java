/*
 * Presents one page of rows from a wrapped source table model, so a JTable bound to it shows at
 * most pageSize rows at a time. Each local row index is shifted by pageOffset * pageSize to reach
 * the source row, and cell reads, edits and editability checks all pass through to the source
 * model. The navigation and page-size methods change pageOffset and then fire a full data change,
 * so the attached table reloads the new page. Row counts are always read live from the source, so
 * the page count follows the source's current size.
 */
package norsatro.swingutils.sbarticolpaging;

import java.util.ArrayList;
import java.util.HashMap;

import norsatro.db.beans.Articol;
import norsatro.swingutils.SBArticoleTableModel;

public class SBArticolePagingModel extends SBArticoleTableModel {

    public SBArticolePagingModel() {
        super();
    }

    /**
     * this() runs the superclass constructor first. The source model and its preferred column
     * widths are then taken over, so the paged view keeps the source's column layout.
     */
    public SBArticolePagingModel(SBArticoleTableModel sbtm) {
        this();
        sourceModel = sbtm;
        preferredColumnWidths = sbtm.getPreferredColumnWidths();
    }

    /**
     * pageOffset is a zero-based page index, not a row offset; page 2 with the default size of 50
     * starts at source row 100.
     */
    public int pageSize = 50;
    public int pageOffset;
    public int pageTotal;
    protected HashMap<String, Integer> columnIndexByName = new HashMap<>();
    boolean loading = false;
    int rowMark = 0;
    int columnMark = 0;
    boolean editing = false;
    int selectedRow = 0;
    SBArticoleTableModel sourceModel;

    @Override
    public int getRowCount() {
        if (sourceModel == null) {
            return 0;
        } else {
            // For 120 source rows and pageSize 50, pages 0 and 1 report 50 rows and page 2 reports
            // 120 - 100 = 20.
            if (getDataLength() <= pageSize) {
                return getDataLength();
            } else {
                if ((getDataLength() - pageSize * pageOffset) >= pageSize) {
                    return pageSize;
                } else {
                    return getDataLength() - pageSize * pageOffset;
                }
            }
        }
    }

    @Override
    public int getColumnCount() {
        return sourceModel.getColumnCount();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        int realRow = row + pageOffset * pageSize;
        return sourceModel.isCellEditable(realRow, col);
    }

    @Override
    public Object getValueAt(int row, int col) {
        int realRow = row + pageOffset * pageSize;
        return sourceModel.getValueAt(realRow, col);
    }

    @Override
    public String getColumnName(int col) {
        return sourceModel.getColumnName(col);
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pOfs) {
        pageOffset = pOfs;
    }

    public int getPageCount() {
        // The ratio is rounded up: 120 rows at 50 per page gives ceil(2.4) = 3 pages, and an empty
        // source gives 0.
        return (int) Math.ceil((double) getDataLength() / pageSize);
    }

    public int getRealRowCount() {
        return getDataLength();
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int s) {
        if (s == pageSize) {
            return;
        }

        int oldPageSize = pageSize;
        pageSize = s;
        // Keeps the view near the same first row. With old size 50 at page 3 (row 150) and new
        // size 20, the new page is 150 / 20 = 7, which covers rows 140 to 159. A size of 0 resets
        // to page 0 to avoid dividing by zero.
        pageOffset = (pageSize != 0) ? (oldPageSize * pageOffset / pageSize)
                : 0;
        fireTableDataChanged();
    }

    public void nextPage() {
        // Stays on the last page: with 3 pages, the offset never rises above 2, and no event fires
        // when nothing changes.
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

    public int getPageRowCount() {
        // Unlike getRowCount, this does not check whether sourceModel is null.
        return (getDataLength() - pageSize * pageOffset) >= pageSize ? pageSize : (getDataLength() - pageSize * pageOffset);
    }

    public int getDataLength() {
        return sourceModel.getRowCount();
    }

    public int getRealRow(int row) {
        // With pageOffset 2 and pageSize 50, local row 5 maps to source row 105; getRowFromRealRow
        // reverses this.
        return row + pageOffset * pageSize;
    }

    public int getRowFromRealRow(int realRow) {
        // A source row on another page yields a negative value or one of pageSize or more.
        return realRow - pageOffset * pageSize;
    }

    public void setPreferredColumnWidths(int[] pcws) {
        preferredColumnWidths = pcws;
    }

    @Override
    public Class getColumnClass(int c) {
        // The class comes from the value in local row 0; an empty page or a null value there
        // gives Object.class.
        Object v = getRowCount() > 0 ? getValueAt(0, c) : null;
        return v != null ? v.getClass() : Object.class;
    }

    @Override
    public ArrayList<Articol> getData() {
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // The edit is written straight to the source model, so it stays in place when the page
        // changes.
        int realRow = row + pageOffset * pageSize;
        sourceModel.setValueAt(value, realRow, col);
    }
}
