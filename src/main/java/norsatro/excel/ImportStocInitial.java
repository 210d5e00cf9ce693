/*
 * Imports an opening stock from the first sheet of an old-format Excel workbook into a store, as
 * one transaction saved with one detail row per product. The constructor does all the work. It
 * builds the expected column list from the VAT setting, the store type and the product-code flags,
 * finds where the data starts, and reads rows until the first empty name cell. For each row it
 * resolves or creates the article, computes the markup or sale price, and saves the detail.
 * Everything runs inside one client database transaction, which is committed only after the
 * negative-stock check, and rolled back and rethrown on any error.
 */
package norsatro.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Tranzactie;
import norsatro.db.beans.TranzactieDetaliu;
import norsatro.db.beans.TranzactieDetaliuReala;

public class ImportStocInitial {
	private int countRowsAdded = 0;
	private int countRowsUpdated = 0;
	private int nrProduseSalvate = 0;
	ArrayList<String> headers = new ArrayList<String>();
	/**
	 * Both flags are read from the configuration once per instance and are true only for the exact
	 * string "true".
	 */
	boolean useCodProdus = new Config().getValue("cod_produs").equals("true");
	boolean useCodBare = new Config().getValue("cod_bare").equals("true");
	boolean useDataIntrarii = false;

	/**
	 * The whole import happens here. Callers read the saved-product count through the getter only
	 * after this returns without throwing.
	 */
	public ImportStocInitial(File file, Gestiune gestiune, Date dateImport) throws IOException,
	FileNotFoundException, Exception {

		// Every detail saved is grouped under the single header transaction, so this map holds one
		// key whose list grows by one per imported row.
		HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();
		int rowStart = -1;
		int row = -1;
		try {

			// Column order matters because each header's index is also its cell offset from the
			// first data column. For a VAT payer with a type 1 store and codes on, the list
			// becomes Denumire, Cod produs, Pret achizitie, Cantitate, UM, Cota TVA, Adaos %, Pret
			// de vanzare.
			if (Common.isPlatitorTva()) {
				headers = new ArrayList<String>(Arrays.asList(new String[] { //
					"Denumire", "Pret achizitie", "Cantitate", "UM", "Cota TVA" }));
			} else {
				headers = new ArrayList<String>(Arrays.asList(new String[] { //
					"Denumire", "Pret achizitie", "Cantitate", "UM" }));
			}
			if (gestiune.getTip() == 1) {
				headers.add("Adaos %");
				headers.add("Pret de vanzare");
			}

			// Inserts go only at positions 1 and 2, so "Denumire" stays at index 0, which later
			// code relies on when it reads robj[0].
			if(useCodProdus || useCodBare) {
				headers.add(1, "Cod produs");
			}
			if(useDataIntrarii) {
				headers.add(2, "Data intrarii");
			}

			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(file));
			HSSFWorkbook wb = new HSSFWorkbook(fs);
			HSSFSheet sheet = wb.getSheetAt(0);
			short colStart = -1;

			// Scans the top-left 10 by 10 cells row by row and takes the first non-empty cell as
			// the table origin. Data placed lower or further right is reported as an empty file.
			for (int i = 0; i < 10; i++) {
				HSSFRow hssfRow = sheet.getRow(i);
				if (hssfRow != null) {
					for (short j = 0; j < 10; j++) {
						if (hssfRow.getCell(j) != null && !hssfRow.getCell(j).toString().equals("")) {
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
				throw new Exception("Fisierul este posibil gol! \n" + "Stocul initial nu a fost importat!");
			}

			row = rowStart;
			// A first cell containing "Denumire" or "Nume" is taken as a header row and skipped.
			// Otherwise the first non-empty row is treated as data.
			if (sheet.getRow(row).getCell(colStart).toString().indexOf("Denumire") > -1 || sheet.getRow(row).getCell(colStart).toString().indexOf("Nume") > -1) {
				++row;
				rowStart = row;
			}
			if (sheet.getRow(row).getCell(colStart).toString().equals("")) {
				throw new Exception("Fisierul este posibil gol! \n" + "Stocul initial nu a fost importat!");
			}

			// The transaction opens only after the layout checks pass, so the catch's rollback
			// also runs for failures that happen before anything is opened.
			DBAccess.beginClientTransaction();
			int precizie = 2;
			Tranzactie modelTranzactie = new Tranzactie(0, 0, "", "SI", "X", new java.sql.Date(dateImport.getTime()), 0, 0, 0,
				gestiune.getId(), "", "", precizie, 0, 0, "", "", "", "", "", "", 'a', "v");

			Tranzactie.saveTranzactie(modelTranzactie);
			// The header's id must be read right after its save, before any other insert changes
			// the last insert id.
			int tranzactieId = Common.getLastInsertId();
			// Rows are read until the cell under the first column is missing or empty, so a blank
			// name ends the import instead of raising an error.
			while (sheet.getRow(row) != null && sheet.getRow(row).getCell(colStart) != null && !sheet.getRow(row).getCell(colStart).toString().equals("")) {
				HSSFRow hr = sheet.getRow(row);
				// Each slot holds a value parsed for the header at the same index: a CotaTva, a
				// BigDecimal for prices, quantity and markup, or a String otherwise.
				Object[] robj = new Object[headers.size() + 1];
				String denProdCurent = "";
				for (short i = 0; i < headers.size(); i++) {
					String value = hr.getCell((short) (colStart + i)) != null ? hr.getCell((short) (colStart + i)).toString(): "";
					if (headers.get(i).equals("Cota TVA") && Common.isPlatitorTva()) {
						CotaTva cotaTva = null;
						if (hr.getCell((short) (colStart + i)).getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							// a value between 0 and 1 is a percentage cell (e.g. 0.19 for 19%)
							double pd = hr.getCell((short) (colStart + i)).getNumericCellValue();
							// A numeric cell of 0.19 becomes 19, and 19.0 becomes 19. A text cell
							// is passed to the lookup as written.
							int pi = (pd > 0 && pd < 1) ? (int) (pd * 100) : (int) pd;
							cotaTva = Common.findCotaTva(pi + "");
						} else {
							cotaTva = Common.findCotaTva(value);
						}

						if (cotaTva == null) {
							throw new Exception("Cota TVA " + value + " pentru produsul \"" + denProdCurent
								+ "\" nu este valida! \n" + "Stocul initial nu a fost importat!");
						} else {
							robj[i] = cotaTva;
						}
					} else if (!headers.get(i).contains(".")) {
						// Commas become decimal points, and more than four decimals are rounded
						// half-up. For example "12,345678" becomes 12.3457, while an empty price
						// becomes zero.
						if (headers.get(i).contains("Pret")) {
							value = value.replaceAll(",", ".");
							try {
								if (!value.trim().equals("")) {
									BigDecimal pret = new BigDecimal(value);
									if (pret.scale() > 4) {
										pret = pret.setScale(4, RoundingMode.HALF_UP);
									}
									robj[i] = pret;
								} else {
									robj[i] = BigDecimal.ZERO;
								}
							} catch (NumberFormatException nfe) {
								throw new Exception("Pretul " + value + " pentru produsul \"" + denProdCurent
									+ "\" nu este valid! \n" + "Stocul initial nu a fost importat!");
							}
						} else if (headers.get(i).contains("Cantitate")) {
							value = value.replaceAll(",", ".");
							try {
								if (value.trim().equals("")) {
									throw new Exception("Cantitatea nu este valida pentru produsul \"" + denProdCurent
										+ "\"! \n" + "Stocul initial nu a fost importat!");
								} else {
									BigDecimal cantitate = new BigDecimal(value);
									if (cantitate.scale() > 4) {
										cantitate = cantitate.setScale(4, RoundingMode.HALF_UP);
									}
									robj[i] = cantitate;
								}
							} catch (NumberFormatException nfe) {
								throw new Exception("Cantitatea " + value + " pentru produsul \"" + denProdCurent
									+ "\" nu este valida! \n" + "Stocul initial nu a fost importat!");
							}
						} else if (headers.get(i).contains("Adaos")) {
							value = value.replaceAll(",", ".");
							try {
								if (!value.trim().equals("")) {
									BigDecimal adaos = new BigDecimal(value);
									if (adaos.scale() > 4) {
										adaos = adaos.setScale(4, RoundingMode.HALF_UP);
									}
									robj[i] = adaos;
								} else {
									robj[i] = BigDecimal.ZERO;
								}
							} catch (NumberFormatException nfe) {
								throw new Exception("Adaosul " + value + " pentru produsul \"" + denProdCurent
									+ "\" nu este valid! \n" + "Stocul initial nu a fost importat!");
							}
						} else if (headers.get(i).contains("UM")) {
							if (value.trim().equals("")) {
								throw new Exception("Trebuie sa definiti o unitate de masura pentru produsul \""
									+ denProdCurent + "\". \n" + "Stocul initial nu a fost importat!");
							} else {
								robj[i] = value;
							}
						} else if (headers.get(i).contains("Cod produs")) {
							HSSFCell cell = hr.getCell((short) (colStart + i));
							// A numeric code is converted through BigDecimal so that long numbers
							// come out without an exponent. For example, 5941234567890 stays
							// digits, and 123 is written as "123.0" until the ".0" is stripped
							// further down.
							if (cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
								// read the number cell value as a BigDecimal
								// and convert it to a String with plain format
								BigDecimal bd = BigDecimal.valueOf(cell.getNumericCellValue());
								value = bd.toPlainString();
							}
							robj[i] = value;
						} else {
							if (headers.get(i).contains("Denumire")) {
								if (value.trim().equals("")) {
									throw new Exception(
										"Aveti in lista un produs care nu are denumirea setata!. \n"
											+ "Stocul initial nu a fost importat!");
								}
								// The name is kept for the error messages of later columns in the
								// same row. This works because the name column comes first.
								denProdCurent = value;
							}
							robj[i] = value;
						}
					}
				}
				BigDecimal adaosProcent = BigDecimal.ZERO;
				BigDecimal pretCuAdaos = BigDecimal.ZERO;
				BigDecimal tvaUnitar = BigDecimal.ZERO;
				BigDecimal adaosUnitar = BigDecimal.ZERO;
				BigDecimal cota = BigDecimal.ZERO;
				if (Common.isPlatitorTva()) {
					cota = BigDecimal.valueOf(((CotaTva) robj[headers.indexOf("Cota TVA")]).getProcent());
				}
				// Ten significant digits are used for the intermediate divisions. Results are then
				// rounded to precizie (2) decimals.
				MathContext mc = new MathContext(10, RoundingMode.HALF_UP);

				BigDecimal cantitate = (BigDecimal) robj[headers.indexOf("Cantitate")];
				BigDecimal pret = (BigDecimal) robj[headers.indexOf("Pret achizitie")];
				char cuTva = 'n';

				// Only type 1 stores carry markup and sale-price columns. For other types both
				// stay zero and only purchase price and quantity are stored.
				if (gestiune.getTip() == 1) {
					if (Common.isPlatitorTva()) {
						adaosProcent = (BigDecimal) robj[headers.indexOf("Adaos %")];
						pretCuAdaos = (BigDecimal) robj[headers.indexOf("Pret de vanzare")];
						cota = BigDecimal.valueOf(((CotaTva) robj[headers.indexOf("Cota TVA")]).getProcent());
						cuTva = 'y';
						// When the markup is zero, it is derived from the sale price, which
						// includes VAT. With price 80, sale price 119 and VAT 19: VAT = 119*19/119
						// = 19.00, unit markup = 119-19-80 = 20, and markup = 20*100/80 = 25.00.
						if (adaosProcent.compareTo(BigDecimal.ZERO) == 0) { // adaosProcent = 0
							if (pretCuAdaos.compareTo(BigDecimal.ZERO) == 0) { // pret = 0
								throw new Exception("Pretul de vanzare si adaosul nu pot fi nule.");
							} else { // adaosProcent = 0, pretCuAdaos != 0

								pretCuAdaos = pretCuAdaos.setScale(precizie, RoundingMode.HALF_UP);
								tvaUnitar = pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100).add(cota), mc);
								tvaUnitar = tvaUnitar.setScale(precizie, RoundingMode.HALF_UP);

								adaosUnitar = pretCuAdaos.subtract(tvaUnitar).subtract(pret);
								adaosProcent = adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(pret, mc);
								adaosProcent = adaosProcent.setScale(precizie, RoundingMode.HALF_UP);
							}
						} else { // adaosProcent != 0
							// When the sale price is zero, it is built from the markup. With price
							// 80, markup 25 and VAT 19: unit markup = 20.00, 80+20 = 100, VAT =
							// 19.00, and the sale price is 119.00. When both are non-zero, they
							// are kept as entered.
							if (pretCuAdaos.compareTo(BigDecimal.ZERO) == 0) { // pretCuAdaos = 0 => nu se stie direct
								// si trebuie calculat
								adaosProcent = adaosProcent.setScale(precizie, RoundingMode.HALF_UP);

								adaosUnitar = pret.multiply(adaosProcent).divide(BigDecimal.valueOf(100), mc);
								adaosUnitar = adaosUnitar.setScale(precizie, RoundingMode.HALF_UP);

								pretCuAdaos = pret.add(adaosUnitar);
								tvaUnitar = pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100), mc);

								tvaUnitar = tvaUnitar.setScale(precizie, RoundingMode.HALF_UP);

								pretCuAdaos = pretCuAdaos.add(tvaUnitar);
							}

						}

					} else { // NU este platitor de TVA

						adaosProcent = (BigDecimal) robj[headers.indexOf("Adaos %")];
						pretCuAdaos = (BigDecimal) robj[headers.indexOf("Pret de vanzare")];
						cuTva = 'n';
						// Same derivation as above but without VAT. With price 80 and sale price
						// 100, the unit markup is 20 and the markup is 25.00. With markup 25 and
						// no sale price, the sale price becomes 100.00.
						if (adaosProcent.compareTo(BigDecimal.ZERO) == 0) { // adaosProcent = 0
							if (pretCuAdaos.compareTo(BigDecimal.ZERO) == 0) { // pret = 0
								throw new Exception("Pretul de vanzare si adaosul nu pot fi nule");
							} else { // adaosProcent = 0, pretCuAdaos != 0

								pretCuAdaos = pretCuAdaos.setScale(precizie, RoundingMode.HALF_UP);
								adaosUnitar = pretCuAdaos.subtract(pret);
								adaosProcent = adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(pret, mc);
								adaosProcent = adaosProcent.setScale(precizie, RoundingMode.HALF_UP);
							}
						} else { // adaosProcent != 0
							if (pretCuAdaos.compareTo(BigDecimal.ZERO) == 0) { // pretCuAdaos = 0 => nu se stie direct
								// si trebuie calculat
								adaosProcent = adaosProcent.setScale(precizie, RoundingMode.HALF_UP);

								adaosUnitar = pret.multiply(adaosProcent).divide(BigDecimal.valueOf(100), mc);
								adaosUnitar = adaosUnitar.setScale(precizie, RoundingMode.HALF_UP);

								pretCuAdaos = pret.add(adaosUnitar);
							}
						}
					}
				}

				// For a non-payer the rate stays zero and a missing id is accepted, because the
				// detail row then stores -1 instead.
				int tvaId = CotaTva.getIdByProcent(cota);
				if (tvaId < 1 && Common.isPlatitorTva()) {
					throw new Exception("Nu aveti nicio cota de " + cota.toPlainString() + " definita.\n"
						+ "Stocul initial nu a fost importat!");
				}

				String codActual = "";
				if(useCodProdus || useCodBare) {
					codActual = robj[headers.indexOf("Cod produs")].toString().trim();
				}

				if (!codActual.equals("")) {
					// Strips every ".0" occurrence in the code, so "4001.0" becomes "4001".
					codActual = codActual.replace(".0", "");
				}
				// The lookup uses the name together with the code when codes are enabled, and the
				// name alone otherwise. A miss (id below 1) creates a new article.
				int articolId = Articol.findIdByDenumire(robj[0].toString(), 
						(useCodProdus || useCodBare) ? codActual: null);

				Articol art;
				if (articolId < 1) {
					art = new Articol(robj[0].toString().trim(), robj[headers.indexOf("UM")].toString().trim(), "RON",
						cuTva, tvaId, pret, 'y');
					art.setTip_pozitie("articol");
					art.setCod_limba("RO");

					if(useCodProdus || useCodBare) {
						// A new article may not reuse an existing code. The error message depends
						// on whether the code is empty or duplicated.
						if (!Common.hasArticolWithCod(codActual)) {
							art.setCod(codActual);
						} else {
							throw new Exception(codActual.equals("") ? "Nu ati introdus " + "Cod produs" + " pentru \"" + denProdCurent
								+ "\". \n" + "Stocul initial nu a fost importat!" : "Exista deja un produs care "
								+ "are codul " + codActual + ". \n"
								+ "Incercati sa stergeti produsul respectiv din nomenclatorul de produse "
								+ "\nsau schimbati codul in fisierul din care faceti importul de stoc. \n"
								+ "Stocul initial nu a fost importat!");
						}
					}

					art.save();
					articolId = art.getArticol_id();
				} else {
					art = Articol.get(articolId);
				}

				TranzactieDetaliu td = null;
				if (Common.isPlatitorTva()) {
					td = new TranzactieDetaliu(0, tranzactieId, articolId, cantitate, pret,
						tvaId, 0, 0, 0, art.getDenumire(), art.getUM(),
						art.getCod(), art.isServiciu(), pretCuAdaos, 0);
				} else {
					td = new TranzactieDetaliu(0, tranzactieId, articolId, cantitate, pret,
						-1, 0, 0, 0, art.getDenumire(), art.getUM(),
						art.getCod(), art.isServiciu(), pretCuAdaos, 0);
				}

				// The last insert id is read immediately so the real-detail row below links to
				// this detail.
				TranzactieDetaliu.insertOrReplace(td);
				int tdId = Common.getLastInsertId();
				if (checkArticole.get(modelTranzactie) == null) {
					ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
					al.add(td);
					checkArticole.put(modelTranzactie, al);
				} else {
					checkArticole.get(modelTranzactie).add(td);
				}

				// The real-detail row uses the header's date and carries the markup and sale price
				// computed above.
				TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tdId, cantitate, pret, BigDecimal.ZERO,
					modelTranzactie.getData(), BigDecimal.ZERO, BigDecimal.ZERO, adaosProcent, pretCuAdaos,
					BigDecimal.ZERO);
				TranzactieDetaliuReala.insert(tdr);
				++nrProduseSalvate;

				++row;
			}
			// Runs over all collected details before the commit, so a failure here still rolls
			// back the header and every row.
			Tranzactie.checkNegativeStock(checkArticole);
			DBAccess.commitClientTransaction();
		} catch (Exception e) {
			// A failure on any row undoes the whole import, and the original exception is rethrown
			// to the caller.
			DBAccess.rollbackClientTransaction();
			throw e;
		}
	}

	public int getCountRowsAdded() {
		return countRowsAdded;
	}

	public int getCountRowsUpdated() {
		return countRowsUpdated;
	}

	/**
	 * The number of rows saved by the constructor. It equals the number of data rows read, since
	 * any error aborts the import.
	 */
	public int getNrProduseSalvate() {
		return nrProduseSalvate;
	}
}
