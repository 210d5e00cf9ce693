/*
 * Writes a Swing TableModel to an Excel workbook and saves it to a file. Each constructor sets the
 * column range, picks a sheet (a new one, or the first sheet of a template), converts the AWT
 * font, calls writeTable, and then writes the workbook out. writeTable puts the header at sheet
 * row 0 and the data from row 1. It then adds any merged regions from a PagingModel and auto-sizes
 * the columns. The workbook, font and shared data style are fields, and the font must be set
 * before writeTable runs because writeTable attaches it to that style.
 */
package norsatro.excel;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import norsatro.Common;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Moneda;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.swingutils.cellspan.DefaultCellAttribute;

public class Export {

    /**
     * Every style, font and sheet is created from this workbook, so the template constructor must
     * replace it before anything else is created.
     */
    HSSFWorkbook workbook = new HSSFWorkbook();
    HSSFFont font;
    /**
     * One style object shared by every data cell; its font is attached in writeTable.
     */
    HSSFCellStyle cellStyle = workbook.createCellStyle();
    /**
     * startColumn is inclusive and endColumn exclusive; both are model column indexes and also
     * sheet column indexes, with no shift between them.
     */
    int startColumn;
    int endColumn;

    public Export(TableModel table, File file, java.awt.Font font) {
	startColumn = 0;
	// Exclusive bound, so every model column is exported.
	endColumn = table.getColumnCount();
	HSSFSheet sheet = workbook.createSheet();
	this.font = createFont(font);
	writeTable(table, sheet);
	try {
	    // Any write failure is printed and rethrown unchecked, so callers get a RuntimeException
	    // rather than a checked exception.
	    FileOutputStream fos = new FileOutputStream(file);
	    workbook.write(fos);
	    fos.close();
	} catch (Exception ex) {
	    ex.printStackTrace();
	    throw new RuntimeException(ex);
	}
    }

    /**
     * colFrom and colTo are not checked against the model; for example 2 and 5 write model columns
     * 2, 3 and 4 into sheet columns 2, 3 and 4, leaving columns 0 and 1 empty.
     */
    public Export(TableModel table, File file, java.awt.Font font, int colFrom, int colTo) {
	endColumn = colTo;
	startColumn = colFrom;
	HSSFSheet sheet = workbook.createSheet();
	this.font = createFont(font);
	writeTable(table, sheet);
	try {
	    FileOutputStream fos = new FileOutputStream(file);
	    workbook.write(fos);
	    fos.close();
	} catch (IOException ex) {
	    ex.printStackTrace();
	    throw new RuntimeException(ex);
	}
    }

    public Export(TableModel table, File file, java.awt.Font font, File template) throws IOException {
	this.startColumn = 0;
	this.endColumn = table.getColumnCount();
	// The template is read as a legacy .xls file, and passing true keeps the template's other file
	// parts when it is rewritten; the output goes to file, not to the template.
	POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(template));
	// Replaces the workbook created at field initialisation; cellStyle is recreated on the new
	// workbook.
	workbook = new HSSFWorkbook(fs, true);
	cellStyle = workbook.createCellStyle();
	// Data is written into the template's first sheet, and writeValue reuses any row or cell
	// already there, keeping that cell's position.
	HSSFSheet sheet = workbook.getSheetAt(0);
	this.font = createFont(font);
	writeTable(table, sheet);
	try {
	    FileOutputStream fos = new FileOutputStream(file);
	    workbook.write(fos);
	    fos.close();
	} catch (Exception ex) {
	    ex.printStackTrace();
	    throw new RuntimeException(ex);
	}
    }

    public void writeTable(TableModel table, HSSFSheet sheet) {

	int rowCount = table.getRowCount();

	int colCount = 0;

	int currentSheetRow = 0;

	// Requires this.font to be set already; every constructor calls createFont first.
	cellStyle.setFont(font);

	for (int headerIndex = startColumn; headerIndex < endColumn; headerIndex++) {
	    // VAT payers get every header; otherwise the "Cota TVA" and "Pretul contine TVA" headers
	    // are left out, although the data cells of those columns are still written below.
	    if (Common.isPlatitorTva()) {
		writeHeaderCell(table.getColumnName(headerIndex), headerIndex, sheet, currentSheetRow);
		if (!table.getColumnName(headerIndex).equals("")) {
		    colCount++;
		}
	    } else {
		if (!table.getColumnName(headerIndex).equals("Cota TVA") && !table.getColumnName(headerIndex).equals("Pretul contine TVA")) {
		    writeHeaderCell(table.getColumnName(headerIndex), headerIndex, sheet, currentSheetRow);
		    if (!table.getColumnName(headerIndex).equals("")) {
			colCount++;
		    }
		}
	    }
	}
	// The header always takes exactly one row, even if every column name is empty.
	currentSheetRow++;

	// Merge coordinates are relative to the table's data, so they are shifted down by this header
	// offset.
	int firstTableRow = currentSheetRow;
	for (int tableRowIndex = 0;
		tableRowIndex < rowCount; tableRowIndex++) {
	    for (int tableColIndex = startColumn; tableColIndex < endColumn; tableColIndex++) {
		writeDataCell(table, tableRowIndex, tableColIndex, sheet, currentSheetRow);
	    }

	    currentSheetRow++;
	}
	ArrayList<DefaultCellAttribute.ExcelMergeCells> list = null;
	// Merged regions come only from a PagingModel that has a cell attribute; for example a merge
	// of table rows 0-2 in columns 1-1 becomes sheet rows 1-3, with columns unchanged.
	if (table instanceof PagingModel && ((PagingModel) table).getCellAttribute() != null) {
	    list = ((PagingModel) table).getCellAttribute().getCellsMergedList();
	}
	if (list != null) {
	    for (DefaultCellAttribute.ExcelMergeCells mergeCells : list) {
		sheet.addMergedRegion(new Region(
			mergeCells.getRowStart() + firstTableRow, mergeCells.getColStart(),
			mergeCells.getRowEnd() + firstTableRow, mergeCells.getColEnd()));
	    }
	}
	for (int tableColIndex = startColumn;
		tableColIndex < endColumn; tableColIndex++) {
	    try {
		// A failure while sizing one column is printed and skipped so the remaining columns are
		// still sized.
		sheet.autoSizeColumn((short) tableColIndex);
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
    }

    /**
     * An empty column name produces no cell at all; otherwise the header gets a new bordered style
     * that uses the same font as the data.
     */
    private void writeHeaderCell(String column, int headerIndex, HSSFSheet sheet, int currentSheetRow) {
	Object cellValue = column;
	if (cellValue.equals("")) {
	    return;
	}
	HSSFCell cell = writeValue(sheet, cellValue, currentSheetRow, headerIndex);
	HSSFFont hssfFont = this.font;
	HSSFCellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setFont(hssfFont);
        headerStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        headerStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        headerStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        headerStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
	
	cell.setCellStyle(headerStyle);
    }

    private void writeDataCell(TableModel table, int tableRowIndex, int tableColIndex, HSSFSheet sheet, int currentSheetRow) {
	Object cellValue = table.getValueAt(tableRowIndex, tableColIndex);
	// A VAT rate with a non-zero percent is written as its percent in text; a zero-percent rate
	// keeps the object, so its toString is written.
	if (cellValue instanceof CotaTva) {
	    if (((CotaTva) cellValue).getProcent() != 0) {
		cellValue = ((CotaTva) cellValue).getProcent() + "";
	    }
	}
	// Currencies are written as their symbol only.
	if (cellValue instanceof Moneda) {
		cellValue = ((Moneda) cellValue).getSimbol() + "";
	    }
	HSSFCell cell = writeValue(sheet, cellValue, currentSheetRow, tableColIndex);
	applyDefaultStyle(cell);
    }

    /**
     * Reuses an existing row or cell (as in a template) or creates it. BigDecimal becomes a
     * numeric cell, Date becomes text through Common.dateFormat, null becomes an empty string, and
     * every other value, including other number types, becomes its toString as text.
     */
    private HSSFCell writeValue(HSSFSheet sheet, Object value, int row, int col) {
	HSSFRow hssfRow = sheet.getRow(row);
	hssfRow = (hssfRow == null) ? sheet.createRow(row) : hssfRow;
	HSSFCell cell = hssfRow.getCell((short) col);
	cell = (cell == null) ? hssfRow.createCell((short) col) : cell;
	HSSFRichTextString cellValue = (value == null) ? new HSSFRichTextString("")
		: new HSSFRichTextString(value.toString());
	if (value instanceof BigDecimal) {
	    cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
	    cell.setCellValue(((BigDecimal) value).doubleValue());
	} else {
	    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	    if (value instanceof Date) {
		cell.setCellValue(new HSSFRichTextString(Common.dateFormat.format(value)));
	    } else {
		cell.setCellValue(cellValue);
	    }
	}
	return cell;
    }

    public void applyDefaultStyle(HSSFCell cell) {
	cell.setCellStyle(cellStyle);
    }

    /**
     * The AWT point size is cast to short, and underline is always turned off regardless of the
     * source font.
     */
    private HSSFFont createFont(java.awt.Font font) {
	HSSFFont hssfFont = workbook.createFont();
	hssfFont.setFontName(font.getName());
	hssfFont.setItalic(font.isItalic());
	hssfFont.setBoldweight(
		font.isBold() ? HSSFFont.BOLDWEIGHT_BOLD : HSSFFont.BOLDWEIGHT_NORMAL);
	hssfFont.setFontHeightInPoints((short) font.getSize());
	hssfFont.setUnderline(HSSFFont.U_NONE);
	return hssfFont;
    }

    /**
     * Returns the cached font, creating it from the argument only when none is cached yet; later
     * arguments are ignored.
     */
    private HSSFFont getFont(java.awt.Font font) {
	if (this.font == null) {
	    this.font = createFont(font);
	}
	return this.font;
    }
}
