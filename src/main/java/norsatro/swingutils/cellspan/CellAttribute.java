package norsatro.swingutils.cellspan;

import java.util.ArrayList;

/**
 * Per-cell attributes kept beside a table model, one row of attributes per model row.
 */
public interface CellAttribute {
    /**
     * Appends one row of single cells, to keep the attributes in step with a row added to the
     * model.
     */
    public void addRow();

    /**
     * The merged blocks, for the Excel export.
     */
    public ArrayList<DefaultCellAttribute.ExcelMergeCells> getCellsMergedList();
}
