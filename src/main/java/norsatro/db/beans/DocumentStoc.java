/*
 * Describes a stock-moving document with the values and column data needed to print it through a
 * template. It also holds the id of the draft it came from and a dirty flag that can be checked
 * and cleared.
 */
package norsatro.db.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

import norsatro.jasper.FType;

/**
 * Documents that affect stock levels.
 */
public interface DocumentStoc extends Serializable {
	public String getReportTitle();
	public String getSerie();
	public String getNumar();
	public int getId();
	public Tranzactie getTranzactie();
	public Gestiune getPredator();
	public Gestiune getPrimitor();
	public Angajat getAngajat();
	public Furnizor getFurnizor();
	public BigDecimal getTotal();
	public int getPrintId();
	public void setPrintId(int id);
	/** Titluri coloane care apar la printarea documentelor (.jasper) */
	public String[] getColumnsNames();
	/** Datele pentru printarea documentelor (.jasper) */
	public Object[][] getDataForPrint();
	/**
	 * The flag chooses between all columns and a filtered subset.
	 */
	public Object[][] getDataForPrintFiltered(boolean toateColoanele);
	public Object[][] getDataForPrintAlb();
	public FType getTemplate();

	public FType getMainTemplate();


	public FType getAltTemplate();
	public int getCotaTva();
	public int getPrecizie();

	/**
	 * Declared to throw any Exception, so callers must handle a checked failure.
	 */
	public ArrayList<String> getRowsForTranzactie(Tranzactie tr) throws Exception;

	public int getDraftId();
	public void setDraftId(int draftId);

	/**
	 * clearDirty resets the flag that isDirty reports.
	 */
	public void clearDirty();
	public boolean isDirty();
}
