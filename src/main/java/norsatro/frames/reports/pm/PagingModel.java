/*
 * Abstract Swing table model that shows the records array one page at a time, adding rows below
 * the data on screen: a blank separator and a general-total row when all data fits one page, or a
 * separator, a page-total row and a general-total row when there are several pages. Subclasses
 * fill records, columnNames and columnIndexes in loadRecords. A visible row r maps to record r +
 * pageIndex * pageSize, and getRecordIndex maps a view column to a record value position.
 * Navigation changes pageIndex and fires a full data-changed event. showAllRecords and endExport
 * bracket an export that treats all data as a single page.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import norsatro.swingutils.SBDate;
import norsatro.swingutils.cellspan.CellAttribute;

/**
 * Table model that shows records page by page, followed by page and general
 * total rows.
 */
public abstract class PagingModel extends AbstractTableModel {

	/**
	 * Number of data rows per page; showAllRecords overwrites it with the full data length until
	 * endExport.
	 */
	public int pageSize = 50;

	/**
	 * Zero-based page shown; the first visible data row is record pageIndex * pageSize.
	 */
	int pageIndex;

	/**
	 * Absolute-indexed backing data; sortRecords reorders this array in place.
	 */
	public Record[] records;

	public ResultSet resultSet;

	/**
	 * Set by subclasses; the paging arithmetic here uses getDataLength instead.
	 */
	public int recordCount;

	/**
	 * While this is empty, isSummable only sums columns whose header contains "(".
	 */
	public String filterText = "";

	public String[] columnNames;

	/**
	 * Maps a column header to the position of its value in a Record; getRecordIndex resolves view
	 * columns through it.
	 */
	protected HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();

	/**
	 * Together with toJasper, makes getRowCount return only data rows, with no separator or total
	 * rows.
	 */
	boolean exporting = false;

	public static final int SORT_NONE = 0;

	public static final int SORT_ASC = 1;

	public static final int SORT_DESC = 2;

	/**
	 * Holds the page size from before showAllRecords so endExport can restore it.
	 */
	int savedPageSize = 0;

	// counted in the loadRecords() method
	int cancelledCount = 0;

	/**
	 * This, cancelledCount and excludedCount are subtracted from records.length in getDataLength.
	 */
	int suspendedCount = 0;

	/**
	 * Set by loadRecords when rows with these statuses remain in the data.
	 */
	boolean hasCancelled = false;
	
	boolean hasSuspended = false;

	int excludedCount = 0;
	
	int collected = 0;
	
	Date startDate = null;
	
	boolean dontHideMoneda = false;
	
	boolean toJasper = false;
	
	/**
	 * View column that isCellEditable allows on data rows; -1 means none besides the last column.
	 */
	public int editableColumn = -1;
	
	public int defaultSortColumn = -1;
	
	/**
	 * Example with pageSize 50: 120 records give 53 rows on pages 0 and 1 and 23 on page 2 (20
	 * data rows plus 3); 30 records give 32 rows.
	 */
	public int getRowCount() {

		// Empty data shows no separator or total rows at all.
		if (getDataLength() == 0)
			return 0;
		
		if (toJasper && exporting)
			return getDataLength();
		
		if (getDataLength() <= pageSize) {
			// takes into account the totals rows
			return getDataLength() + 2;
		} else {
			// we have more records than would fit into a single page
			if ((getDataLength() - pageSize * pageIndex) >= pageSize) {
				// returning all *other* pages which are always completely full
				// takes into account the totals row
				return pageSize + 3;
			} else {
				// and here's the last page with residue records (not filling
				// page size
				// takes into account the totals row
				return getDataLength() - pageSize * pageIndex + 3;
			}
		}

	}

	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Default implementation: on data rows the last column and the editable
	 * column are editable. Override to change this.
	 */
	public boolean isCellEditable(int row, int col) {
		// Rows past the page's data rows are separator or total rows and are never editable.
		if (row+1 > getPageRowCount())
			return false;
		
		if (col == getColumnCount()-1)
			return true;
		
		if (col == editableColumn)
			return true;
		
		return false;
	}

	/**
	 * The row is a visible row; it is converted to an absolute record index.
	 */
	public int getId(int row) {
		int realRow = row + pageIndex * pageSize;
		return records[realRow].getId();
	}

	/* the actual data i'm displaying */
	public Object getValueAt(int row, int col) {
		// Extra rows below the data: the first is blank; with only two extras (single page) the
		// second is the general total, otherwise the second is the page total and the third the
		// general total. Example, full page of 50: row 50 blank, row 51 page total, row 52 general
		// total.
		int initRowCount = getPageRowCount();
		if (row+1 > initRowCount) {
			if (row + 1 - initRowCount == 1) {
				return "";
			}
			if ((getRowCount() - initRowCount) == 2) {
				return getTotalValue(col);
			} else if (row + 1 - initRowCount == 2) {
				return getPageTotalValue(col);
			} else {
				return getTotalValue(col);
			}
		} else {
			int realRow = row + pageIndex * pageSize;
			int realCol = getRecordIndex(col);
			return records[realRow].getValueAt(realCol);
		}
	}

	/**
	 * A blank header maps to record position 0. A header not found as a key is cut before the
	 * character preceding "(" and trimmed, e.g. "Valoare (X)" becomes "Valoare"; an unknown result
	 * also gives 0.
	 */
	public int getRecordIndex(int col) {
		if ("".equals(getColumnName(col).trim()))
			return 0;
		// instanceof is false for a missing key, so a null lookup falls through to the bracket
		// handling.
		if (columnIndexes.get(getColumnName(col)) instanceof Integer) {
			return columnIndexes.get(getColumnName(col)).intValue();
		} else {
			String cn = getColumnName(col);
			cn = cn.substring(0, cn.indexOf("(")-1).trim();
			if (columnIndexes.get(cn) != null)
				return columnIndexes.get(cn).intValue();
			else return 0;
		}
	}

	/* Table column names */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Returns the page index, not a row offset.
	 */
	public int getPageOffset() {
		return pageIndex;
	}

	public void setExporting(boolean enabled) {
		this.exporting = true;
	}

	/**
	 * Sets pageIndex directly, with no range check and no table event.
	 */
	public void setPageOffset(int offset) {
		pageIndex = offset;

	}

	/**
	 * Example: 120 records with pageSize 50 give ceil(2.4) = 3 pages.
	 */
	public int getPageCount() {
		return (int) Math.ceil((double) getDataLength() / pageSize);
	}

	public int getRealRowCount() {
		return getDataLength();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int newSize) {
		if (newSize == pageSize)
			return;
		int oldPageSize = pageSize;

		pageSize = newSize;
		// Keeps the earlier first record on screen: pageSize 50 at page 3 (record 150) changed to
		// 100 gives 50 * 3 / 100 = 1, the page holding record 150. A size of 0 resets to page 0.
		pageIndex = (pageSize != 0 ? oldPageSize * pageIndex / pageSize : 0);

		fireTableDataChanged();
	}

	public void nextPage() {
		// Events fire only when the page actually changes; the same holds for the other navigation
		// methods.
		if (pageIndex < getPageCount() - 1) {
			pageIndex++;
			fireTableDataChanged();
		}
	}

	public void previousPage() {
		if (pageIndex > 0) {
			pageIndex--;
			fireTableDataChanged();
		}
	}

	public void firstPage() {
		if (pageIndex > 0) {
			pageIndex = 0;
			fireTableDataChanged();
		}
	}

	public void lastPage() {
		if (pageIndex < getPageCount() - 1) {
			pageIndex = getPageCount() - 1;
			fireTableDataChanged();
		}
	}

	/**
	 * Separator and total rows report false here and in isSuspendat.
	 */
	public boolean isAnulat(int row) {
		int initRowCount = getPageRowCount();
		if (row+1 > initRowCount)
			return false;
		int realRow = row + pageIndex * pageSize;
		return records[realRow].isAnulat();
	}

	public boolean isSuspendat(int row) {
		int initRowCount = getPageRowCount();
		if (row+1 > initRowCount)
			return false;
		int realRow = row + pageIndex * pageSize;
		return records[realRow].isSuspendat();
	}

	public abstract void loadRecords();

	public int getPageRowCount() {
		// Data rows on the current page: a full pageSize, or the remainder on the last page, e.g.
		// 20 for page 2 of 120 records.
		return (getDataLength() - pageSize * pageIndex) >= pageSize ? pageSize : getDataLength() - pageSize * pageIndex;
	}

	public boolean isSummable(int col) {
		// The type of the value in the first visible row decides whether the column can be summed.
		if (!(getValueAt(0, col) instanceof java.math.BigDecimal))
			return false;
		if ("".equals(filterText) && getColumnName(col).indexOf("(") < 0)
			return false;
		return true;
	}

	public Object getPageTotalValue(int col) {
		// Column 1 of a total row carries the label instead of a sum.
		if (col == 1) {
			return "Totaluri pagina";
		}
		int pgsize = getPageSize();
		BigDecimal ptotal = BigDecimal.ZERO;

		int realFirstRow = 0 + pageIndex * pageSize;
		if (!isSummable(col))
			return "";
		int columnIndex = getRecordIndex(col);
		
		// The loop may run past the data on the last page; the bounds check skips those indexes.
		// Cancelled and suspended records are left out and null values count as zero.
		for (int i = realFirstRow; i < realFirstRow + pgsize; i++) {
			if (i < getDataLength() && records[i] != null) {
				if (!records[i].isAnulat() && !records[i].isSuspendat()) {
					BigDecimal toAdd = (BigDecimal) (records[i].getValueAt(columnIndex));
					ptotal = ptotal.add((toAdd != null ? toAdd : BigDecimal.ZERO));					
				}
			}
		}

		return ptotal;

	}
	
	public Object getTotalValue(int col) {
		if (col == 1)
			return "Totaluri generale";
		if (!isSummable(col))
			return "";
		int columnIndex = getRecordIndex(col);
		BigDecimal val = BigDecimal.ZERO;
		// Sums every record up to getDataLength, ignoring paging, with the same exclusions as the
		// page total.
		for (int i = 0; i < getDataLength(); i++) {
			if (!records[i].isAnulat() && !records[i].isSuspendat()) {
				BigDecimal toAdd = (BigDecimal) (records[i].getValueAt(columnIndex));
				toAdd = toAdd == null ? BigDecimal.ZERO : toAdd;
				val = val.add(toAdd);
			}
		}
		return val;
	}

	public void showAllRecords() {
		// Fires no table event; with pageSize set to the data length, getRowCount then returns
		// data rows plus 2 unless toJasper is set.
		exporting = true;
		savedPageSize = pageSize;
		pageSize = getDataLength();
		pageIndex = 0;
	}

	public void endExport() {
		// Restores the page size but leaves pageIndex at 0.
		exporting = false;
		pageSize = savedPageSize;
	}

	/**
	 * Get real size of data collection
	 */
	public int getDataLength() {
		return records.length - cancelledCount - suspendedCount - excludedCount;
	}

	public boolean hasCancelled() {
		return hasCancelled;
	}

	public boolean hasSuspended() {
		return hasSuspended;
	}
	
	public void setIncasata(int incasata) {
		this.collected = incasata;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	
	public void setStartDate(Date date) {
		startDate = date;
	}

	public void setDontHideMoneda(boolean dontHide) {
		dontHideMoneda = dontHide;
	}
	
	public boolean isDontHideMoneda() {
		return dontHideMoneda;
	}
	
	public boolean isToJasper() {
		return toJasper;
	}
	
	public void setToJasper(boolean enabled) {
		toJasper = enabled;
	}
	
	public int indexOfColumn(String colName) {
		if (columnNames == null)
			return -1;
		// Position in columnNames, or -1 when the names are unset or the header is absent.
		return Arrays.asList(columnNames).indexOf(colName);
	}
	
	public int getColumnIndex(String colName) {
		// Precondition: the name must be a key of columnIndexes, otherwise unboxing null throws
		// NullPointerException.
		return columnIndexes.get(colName);
	}
	
	/**
	 * Get absolute row index from paged row index
	 */
	public int getRealRow(int row) {
		return row + pageIndex * pageSize;
	}
	
	/**
	 * Check if an absolute row is currently visible 
	 */
	public boolean isRealRowVisible(int row) {
		int r = row - pageIndex * pageSize; 
		// getRowCount also counts the separator and total rows.
		if (r >= 0 && r < getRowCount()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns visible row number for a real row
	 * @param realRow
	 * @return visible row number or invalid (negative, or larger than rowcount)
	 * in which case one should use {@link #getValidVisibleRow(int)} instead
	 */
	public int getVisibleRow(int realRow) {
		return realRow - pageIndex * pageSize;
	}

	/**
	 * Returns visible row for a real row
	 * @param realRow
	 * @return visible row clamped between 0 and the table's row count
	 */
	public int getValidVisibleRow(int realRow) {
		int r = realRow - pageIndex * pageSize;
		int rowCount = getRowCount();
		if (r < 0)
			return 0;
		else if (r >= rowCount)
			return rowCount;
		else return r;
	}
	
	/**
	 * Check if a row value is of an object that may be viewed/edited
	 * Default implementation returns true. Override to not allow view/edit
	 */
	public boolean isViewable(int row) {
		return true;
	}
	
	protected CellAttribute cellAttribute;

	   public CellAttribute getCellAttribute() {
		   return cellAttribute;
	   }

	/**
	 * Sort records by the specified columns.
	 * @param colsOrder a map = {column index -> column order}
	 * column index is 0-based; order 1 sorts ascending, 0 and 2 sort descending
	 * A negative column sorts by the number of the first column (Nr. crt.) instead.
	 */
	public void sortRecords(final LinkedHashMap<Integer, Integer> colsOrder, int column, final boolean isAscent) {
		// A negative column sorts by the value at record position of column 0, parsed as an
		// integer with null as 0, using isAscent; otherwise colsOrder alone decides and column and
		// isAscent are not used.
		final int col = getRecordIndex(column < 0 ? 0 : column);
		if (column < 0) {
			// The list returned by Arrays.asList is backed by records, so sorting it reorders
			// records in place.
			Collections.sort(Arrays.asList(records), new Comparator<Object>() {
				public int compare(Object row1, Object row2) {
					if (row1 instanceof Record && row2 instanceof Record) {
						Record row11 = (Record) row1;
						Record row22 = (Record) row2;
						Integer s1 = row11.values[col] == null ? 0 : Integer.parseInt(row11.values[col].toString());
						Integer s2 = row22.values[col] == null ? 0 : Integer.parseInt(row22.values[col].toString());
						return isAscent ? s1.compareTo(s2) : -s1.compareTo(s2);
					}
					return 0;
				}
			});
		} else {
			Collections.sort(Arrays.asList(records), new MyComp(colsOrder));
		}
	}

	/**
	 * Compares by each column in colsOrder insertion order and returns at the first difference;
	 * full ties fall back to getExtraSortAsc in descending order.
	 */
	class MyComp implements Comparator<Object> {
		public static final int SORT_NONE = 0;
		public static final int SORT_ASC = 1;
		public static final int SORT_DESC = 2;

		LinkedHashMap<Integer, Integer> columnOrders;
		public MyComp(LinkedHashMap<Integer, Integer> colsOrder) {
			this.columnOrders = colsOrder;
		}

		public int compare(Object o1, Object o2) {
			if (o1 instanceof Record && o2 instanceof Record) {
				Record row11 = (Record)o1;
				Record row22 = (Record)o2;
				Set<Integer> set = columnOrders.keySet(); 
				for (Iterator<Integer> iterator = set.iterator(); iterator.hasNext();) {
					int column = iterator.next().intValue();
					int col = getRecordIndex(column);
					int order = columnOrders.get(column).intValue();
					Object val1 = row11.values[col];
					Object val2 = row22.values[col];
					int compareValue = 0;
					if (val1 instanceof BigDecimal && val2 instanceof BigDecimal) {
						BigDecimal bdVal1 = (BigDecimal) val1;
						BigDecimal bdVal2 = (BigDecimal) val2;
						compareValue = bdVal1.compareTo(bdVal2);
					} else if (val1 instanceof Integer && val2 instanceof Integer) {
						compareValue = ((Integer)val1).compareTo((Integer) val2);
					} else if (val1 instanceof String && val2 instanceof String && 
							((String)val1).contains("/") && ((String)val2).contains("/")) {
						String sVal1 = ((String) val1).replace("/", "");
						sVal1 = sVal1.replace(":", "");
						sVal1 = sVal1.replace(" ", "");
						String sVal2 = ((String) val2).replace("/", "");
						sVal2 = sVal2.replace(":", "");
						sVal2 = sVal2.replace(" ", "");
						BigInteger redoS1 = new BigInteger(sVal1);
						BigInteger redoS2 = new BigInteger(sVal2);
						compareValue = redoS1.compareTo(redoS2);
					} else if (val1 instanceof SBDate && val2 instanceof SBDate) {
						// Values whose isLinie is true sort before the others; two values with
						// false compare by Date.compareTo.
						if (((SBDate) val1).isLinie() && ((SBDate) val2).isLinie()) {
							compareValue = 0;
						} else if (((SBDate) val1).isLinie() && !((SBDate) val2).isLinie()) {
							compareValue = -1;
						} else if (!((SBDate) val1).isLinie() && ((SBDate) val2).isLinie()) {
							compareValue = 1;
						} else if (!((SBDate) val1).isLinie() && !((SBDate) val2).isLinie()) {
							compareValue = ((Date)val1).compareTo((Date)val2);
						}
					} else if (val1 instanceof Date && val2 instanceof Date &&
							!(val1 instanceof SBDate) && !(val2 instanceof SBDate)) {						
						compareValue = ((Date)val1).compareTo((Date)val2);
					} else if (val1 == null || val2 == null) {
						// In ascending order a null value sorts before any non-null value.
						compareValue = val1 == null ? (val2 == null ? 0 : -1) : 1;
					} else {
						String sVal1 = val1.toString();
						String sVal2 = val2.toString();						
						compareValue = sVal1.compareTo(sVal2);
					}
					if (compareValue != 0) {
						// SORT_NONE reverses the comparison just like SORT_DESC.
						if (order == SORT_DESC || order == SORT_NONE) {
							return compareValue * -1;
						} else {
							return compareValue;
						}
					}
				}
				Integer id1 = row11.getExtraSortAsc();
				Integer id2 = row22.getExtraSortAsc();
				return id1.compareTo(id2) * -1;
			}
			return 0;
		}
	}

}
