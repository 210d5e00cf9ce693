/*
 * Imports rows from the first sheet of an .xls file into a nomenclator dialog. The first non-empty
 * cell in the top-left 10x10 block marks the start. An optional header row is skipped, and rows
 * are then read downward until the start column is missing or empty. Each row's cells are matched
 * to the dialog's import column names and checked or converted by column name. The row is then
 * inserted or updated according to whether the dialog finds an id for the first value. Counts of
 * inserts and updates are kept for reading after the constructor returns.
 */
package norsatro.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Moneda;
import norsatro.frames.JDialogNomenclator;
import norsatro.frames.JDialogNomenclatorClienti;
import norsatro.frames.JDialogNomenclatorFurnizori;
import norsatro.frames.JDialogNomenclatorProduse;

public class Import {

    /**
     * Each counter is incremented once per imported row and is read through the getters below.
     */
    private int rowsAdded = 0;
    private int rowsUpdated = 0;

    public Import(File file, JDialogNomenclator dialog) throws IOException, FileNotFoundException, Exception {
	POIFSFileSystem fs =
		new POIFSFileSystem(new FileInputStream(file));
	HSSFWorkbook wb = new HSSFWorkbook(fs);
	HSSFSheet sheet = wb.getSheetAt(0);

	// Determine the starting row and column
	int rowStart = -1;
	short colStart = -1;

	// Scans rows 0-9 and, within each row, columns 0-9; for example, if the first filled cell is
	// at row 2, column 3, then rowStart is 2 and colStart is 3.
	for (int i = 0; i < 10; i++) {
	    HSSFRow headerRow = sheet.getRow(i);
	    if (headerRow != null) {
		for (short j = 0; j < 10; j++) {
		    if (headerRow.getCell(j) != null && !headerRow.getCell(j).toString().equals("")) {
			rowStart = i;
			colStart = j;
			break;
		    }
		}
		if (rowStart != -1) {
		    break;
		}
	    }
	}
	if (rowStart == -1) {
	    throw new Exception("Fisierul este posibil gol!");
	}
	int row = rowStart;
	// A start cell containing "Denumire" or "Nume" is treated as a header and skipped.
	if (sheet.getRow(row).getCell(colStart).toString().indexOf("Denumire") > -1 || sheet.getRow(row).getCell(colStart).toString().indexOf("Nume") > -1) {
	    row++;
	}
	if (sheet.getRow(row).getCell(colStart).toString().equals("")) {
	    throw new Exception("Fisierul este posibil gol!");
	}

	for (; sheet.getRow(row) != null && sheet.getRow(row).getCell(colStart) != null && !sheet.getRow(row).getCell(colStart).toString().equals(""); row++) {
	    HSSFRow hr = sheet.getRow(row);
	    String[] columns = dialog.getImportColumns();
	    // One extra slot at the end holds the id looked up for the row.
	    Object[] values = new Object[columns.length + 1];
	    int skippedColumns = 0;
	    boolean serviciu = false;
	    boolean codProdus = new Config().getValue("cod_produs").equals("true");
	    boolean codBare = new Config().getValue("cod_bare").equals("true");
	    short j = 0;
	    if (dialog instanceof JDialogNomenclatorProduse && ((JDialogNomenclatorProduse) dialog).serviceMode) {
		serviciu = true;
	    }
	    for (short i = 0; i < columns.length; i++) {
		// j counts the file cells consumed so far and advances only for columns that take a cell.
		// For example, with columns name, a.b, um, name reads colStart, a.b reads nothing and um
		// reads colStart + 1.
		int currentCol = colStart + j - skippedColumns;
		// A missing cell is read as an empty string.
		String value = hr.getCell((short) currentCol) != null ? hr.getCell((short) currentCol).toString() : "";

		// massaging the read value
		if (columns[i].equals("tva_id")) {
		    CotaTva cota = null;
		    if (Common.isPlatitorTva()) {
			if (hr.getCell((short) currentCol).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
			    // A fractional value such as 0.19 is read as a percentage of 19.
			    double procent = hr.getCell((short) currentCol).getNumericCellValue();
			    int procentInt = procent > 0 && procent < 1 ? (int) Math.round(procent * 100) : (int) procent;
			    cota = dialog.getCota(procentInt);
			} else {
			    cota = dialog.findTvaRate(value);
			}
		    } else {
			// Non-payers get a placeholder zero-percent rate and the cell is not examined.
			cota = new CotaTva(-1, "", 0, 'n');
		    }
		    if (cota == null) {
			throw new Exception("Cota " + value + " nu este valida!");
		    }
		    values[i] = cota;
		} else if (columns[i].contains(".")) {
		    // columns with a dot take no cell in the file
		    continue;
		} else if (columns[i].equals("moneda")) {
		    Moneda moneda = dialog.findCurrency(value);
		    if (moneda == null) {
			throw new Exception("Moneda " + value + " nu este valida!");
		    }
		    // The currency is looked up by the cell text, but only its symbol is stored.
		    values[i] = moneda.getSimbol();
		} else if (columns[i].equals("um")) {
		    values[i] = value;
		} else if (columns[i].equals("pret")) {
		    // A decimal comma is accepted, so "12,5" is read as 12.5.
		    value = value.replaceAll(",", ".");
		    try {
			if (!value.trim().equals("")) {
			    new BigDecimal(value);
			}
		    } catch (NumberFormatException nfe) {
			throw new Exception("Pretul " + value + " nu este valid!");
		    }
		    values[i] = new BigDecimal(value);
		} else if (columns[i].equals("cu_tva")) {
		    if (!Common.isPlatitorTva()) {
			// For non-payers the value is forced to "Da" and no file cell is consumed, so the next
			// column reads this same cell.
			values[i] = "Da";
			continue;
		    } else {
			boolean exceptie = false;
			// Only "da" or "nu", in any case and with surrounding spaces, is accepted, and the
			// untrimmed text is stored.
			if (value.trim().compareToIgnoreCase("da") == 0 ||
				value.trim().compareToIgnoreCase("nu") == 0) {

			    values[i] = value;
			} else {
			    exceptie = true;
			}
			if (exceptie) {
			    throw new Exception("Cu TVA nu poate avea valoarea " + value + ", ci doar Da sau Nu!");
			}
		    }
		} else if (columns[i].equals("cod")) {
		    if (codProdus || codBare) {
			if (!serviciu) {
			    // Numeric cells come back as double text such as "5.94123456789E12"; formatting
			    // them with "#" restores the plain digits "5941234567890".
			    if (value.indexOf(".") > 0 && hr.getCell((short) currentCol).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
				DecimalFormat df = new DecimalFormat("#");
				value = df.format(Double.valueOf(value));
			    }
			    // The duplicate check uses values[0] as the article name, so the name column must
			    // come first.
			    if (!value.equals("") && Common.hasArticolWithCodNotDenumire((String) values[0], value)) {
				throw new Exception("Exista deja un articol cu codul " + value + ".");
			    }
			    values[i] = value;
			} else {
			    // In service mode, or when product codes and barcodes are both off, the code is
			    // blank and no cell is consumed.
			    values[i] = "";
			    continue;
			}
		    } else {
			values[i] = "";
			continue;
		    }
		} else if (columns[i].equals("cnp") ||
			columns[i].equals("cif") ||
			columns[i].equals("telefon")) {
		    if (value.indexOf(".") > 0 && hr.getCell((short) currentCol).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
			DecimalFormat df = new DecimalFormat("#");
			value = df.format(Double.valueOf(value));
		    }
		    if (columns[i].equals("telefon")) {
			// Only digits are kept, so "0721 123-456" becomes "0721123456".
			value = value.replaceAll("[^\\d]", "");
		    }
		    values[i] = value;
		} else {
		    values[i] = value;
		}
		j++;
	    }
	    // is the actual dialog component that figures if the new row should be
	    // inserted or the existing one should be updated
	    String denumire = (String) values[0];
	    // An id of -1 means no existing entry has this name.
	    int id = dialog.findIdByName(denumire);
	    values[columns.length] = id;

	    if (id == -1) {
		// insert a row
		if (dialog instanceof JDialogNomenclatorClienti || dialog instanceof JDialogNomenclatorFurnizori) {
		    // Clients and suppliers are inserted through the method that also handles VAT-payer
		    // status.
		    dialog.insertRowWithPlatitorTva(values);
		} else {
		    dialog.insertRow(values);
		}
		rowsAdded++;
	    } else {
		// update the found row
		dialog.updateRow(values, dialog.getIndex(id));
		rowsUpdated++;
	    }
	}
    }

    public int getCountRowsAdded() {
	return rowsAdded;
    }

    public int getCountRowsUpdated() {
	return rowsUpdated;
    }
}
