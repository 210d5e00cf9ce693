/*
 * Maps rows of the tranzactii_detalii_reale table to objects that hold quantity, entry and exit
 * price, entry date, reversed quantity, document quantity, markup percent, price with markup and
 * discount value, each tied to a parent tranzactie_detaliu_id. Static methods run parameterized
 * SQL through DBAccess: writes go through fetchUidWithParams, and reads either walk a ResultSet
 * from queryRowsWithParams or pass a ResultSetHandler to queryWithHandler. Dates are formatted on
 * insert and parsed on read with the same Common.isoDateFormat, so stored text must match that
 * format. Every read builds its decimals from column strings, reading a null adaos_procent as
 * zero, and two methods sum quantities over one parent detail.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

public class TranzactieDetaliuReala {

	/**
	 * Filled from tranzactie_detaliu_r_id on read; updatePretIesire, updateCantitateStornata and
	 * deleteById select rows by this value.
	 */
	int id;
	/**
	 * Parent key; several rows may share it, which is why get returns a Vector.
	 */
	int tranzactieDetaliuId;
	BigDecimal cantitate;
	BigDecimal pretIntrare;
	BigDecimal pretIesire;
	Date dataIntrarii;
	/**
	 * The constructor assigns all five of these fields, so these zero defaults are always replaced
	 * by its arguments, and a null passed in stays null.
	 */
	BigDecimal cantitateStornata = BigDecimal.ZERO;
	BigDecimal cantitateConformDoc = BigDecimal.ZERO;
	BigDecimal adaosProcent = BigDecimal.ZERO;
	BigDecimal pretCuAdaos = BigDecimal.ZERO;
	BigDecimal valoareDiscount = BigDecimal.ZERO;

	/**
	 * Stores each argument as given, with no checks; the Date reference is kept as passed, so
	 * later changes to that Date object show through getDataIntrarii.
	 */
	public TranzactieDetaliuReala(int id, int tranzactieDetaliuId, BigDecimal cantitate, BigDecimal pretIntrare, BigDecimal pretIesire, Date dataIntrarii,
			BigDecimal cantitateStornata, BigDecimal cantitateConformDoc, BigDecimal adaosProcent, BigDecimal pretCuAdaos, BigDecimal valoareDiscount) {
		super();
		this.id = id;
		this.tranzactieDetaliuId = tranzactieDetaliuId;
		this.cantitate = cantitate;
		this.pretIntrare = pretIntrare;
		this.pretIesire = pretIesire;
		this.dataIntrarii = dataIntrarii;
		this.cantitateStornata = cantitateStornata;
		this.cantitateConformDoc = cantitateConformDoc;
		this.adaosProcent = adaosProcent;
		this.pretCuAdaos = pretCuAdaos;
		this.valoareDiscount = valoareDiscount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTranzactieDetaliuId() {
		return tranzactieDetaliuId;
	}

	public void setTranzactieDetaliuId(int tranzactieDetaliuId) {
		this.tranzactieDetaliuId = tranzactieDetaliuId;
	}

	public BigDecimal getCantitate() {
		return cantitate;
	}

	public void setCantitate(BigDecimal cantitate) {
		this.cantitate = cantitate;
	}

	public BigDecimal getPretIntrare() {
		return pretIntrare;
	}

	public void setPretIntrare(BigDecimal pretIntrare) {
		this.pretIntrare = pretIntrare;
	}

	public BigDecimal getPretIesire() {
		return pretIesire;
	}

	public void setPretIesire(BigDecimal pretIesire) {
		this.pretIesire = pretIesire;
	}

	public Date getDataIntrarii() {
		return dataIntrarii;
	}

	public void setDataIntrarii(Date dataIntrarii) {
		this.dataIntrarii = dataIntrarii;
	}

	public BigDecimal getAdaosProcent() {
		return adaosProcent;
	}

	public void setAdaosProcent(BigDecimal adaosProcent) {
		this.adaosProcent = adaosProcent;
	}

	public BigDecimal getCantitateConformDoc() {
		return cantitateConformDoc;
	}

	public void setCantitateConformDoc(BigDecimal cantitateConformDoc) {
		this.cantitateConformDoc = cantitateConformDoc;
	}

	public BigDecimal getPretCuAdaos() {
		return pretCuAdaos;
	}

	public void setPretCuAdaos(BigDecimal pretCuAdaos) {
		this.pretCuAdaos = pretCuAdaos;
	}

	public BigDecimal getValoareDiscount() {
		return valoareDiscount;
	}

	public void setValoareDiscount(BigDecimal valoareDiscount) {
		this.valoareDiscount = valoareDiscount;
	}

	/**
	 * The id field is neither sent nor updated, and the result of fetchUidWithParams is dropped.
	 * The array order must match the column list one to one, with the date turned into text by
	 * isoDateFormat.
	 */
	public static void insert(TranzactieDetaliuReala t) throws SQLException {
		DBAccess.fetchUidWithParams("INSERT INTO tranzactii_detalii_reale (tranzactie_detaliu_id, cantitate, pret_intrare, "
				+ "pret_iesire, data_intrarii, cantitate_stornata,cantitate_conform_doc,adaos_procent,"
				+ "pret_cu_adaos,valoare_discount) VALUES(?, ?, ?, ?, ?,?,?,?,?,?)", new Object[] { t.getTranzactieDetaliuId(), t.getCantitate(),
				t.getPretIntrare(), t.getPretIesire(), Common.isoDateFormat.format(t.getDataIntrarii()), t.getCantitateStornata(),
				t.getCantitateConformDoc(), t.getAdaosProcent(), t.getPretCuAdaos(), t.getValoareDiscount() });
	}

	/**
	 * Returns every row for the parent detail, or an empty Vector when there are none.
	 */
	@SuppressWarnings("resource")
	public static Vector<TranzactieDetaliuReala> get(int tranzactieDetaliuId) throws SQLException {
		Vector<TranzactieDetaliuReala> t = new Vector<TranzactieDetaliuReala>();
		String query = "SELECT * FROM tranzactii_detalii_reale WHERE tranzactie_detaliu_id = ? ";
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { tranzactieDetaliuId });
		while (rs.next())
			try {
				// Each decimal is built from the column's text; adaos_procent NULL becomes "0" and
				// so BigDecimal zero, but a NULL in any other decimal column makes new BigDecimal
				// throw, and the catch below then drops just that row.
				t.add(new TranzactieDetaliuReala(rs.getInt("tranzactie_detaliu_r_id"), rs.getInt("tranzactie_detaliu_id"), new BigDecimal(rs
						.getString("cantitate")), new BigDecimal(rs.getString("pret_intrare")), new BigDecimal(rs.getString("pret_iesire")), Common.isoDateFormat
						.parse(rs.getString("data_intrarii")), new BigDecimal(rs.getString("cantitate_stornata")), new BigDecimal(rs
						.getString("cantitate_conform_doc")),new BigDecimal(rs.getString("adaos_procent")!=null ? rs.getString("adaos_procent") : "0"), new BigDecimal(rs
						.getString("pret_cu_adaos")), new BigDecimal(rs.getString("valoare_discount"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Reached only if the loop finishes; an SQLException from rs.next propagates before the
		// close.
		rs.close();
		return t;
	}

	@SuppressWarnings("resource")
	public static Vector<TranzactieDetaliuReala> getTranzactiiByAaId(int aaId) throws SQLException {
		Vector<TranzactieDetaliuReala> v = new Vector<TranzactieDetaliuReala>();
		String query = "SELECT tdr.* FROM tranzactii_detalii AS td INNER JOIN tranzactii_detalii_reale AS tdr "
				+ "ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) WHERE td.aa_id = ? ";
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { aaId });
		while (rs.next())
			try {
				v.add(new TranzactieDetaliuReala(rs.getInt("tranzactie_detaliu_r_id"), rs.getInt("tranzactie_detaliu_id"), new BigDecimal(rs
						.getString("cantitate")), new BigDecimal(rs.getString("pret_intrare")), new BigDecimal(rs.getString("pret_iesire")), Common.isoDateFormat
						.parse(rs.getString("data_intrarii")), new BigDecimal(rs.getString("cantitate_stornata")), new BigDecimal(rs
						.getString("cantitate_conform_doc")), new BigDecimal(rs.getString("adaos_procent")!=null ? rs.getString("adaos_procent") : "0"), new BigDecimal(rs
								.getString("pret_cu_adaos")), new BigDecimal(rs.getString("valoare_discount"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		rs.close();
		return v;
	}

	@SuppressWarnings("resource")
	public static Vector<TranzactieDetaliuReala> getTranzactiiByFaId(int faId) throws SQLException {
		Vector<TranzactieDetaliuReala> v = new Vector<TranzactieDetaliuReala>();
		// Same as getTranzactiiByAaId but filtered on fa_id. A null adaos_procent is read as zero
		// here too.
		String query = "SELECT tdr.* FROM tranzactii_detalii AS td INNER JOIN tranzactii_detalii_reale AS tdr "
				+ "ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) WHERE td.fa_id = ? ";
		// Rows that fail to build are printed and skipped, as in the other list readers.
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { faId });
		while (rs.next())
			try {
				v.add(new TranzactieDetaliuReala(rs.getInt("tranzactie_detaliu_r_id"), rs.getInt("tranzactie_detaliu_id"), new BigDecimal(rs
						.getString("cantitate")), new BigDecimal(rs.getString("pret_intrare")), new BigDecimal(rs.getString("pret_iesire")), Common.isoDateFormat
						.parse(rs.getString("data_intrarii")), new BigDecimal(rs.getString("cantitate_stornata")), new BigDecimal(rs
						.getString("cantitate_conform_doc")), new BigDecimal(rs.getString("adaos_procent")!=null ? rs.getString("adaos_procent") : "0"), new BigDecimal(rs
								.getString("pret_cu_adaos")), new BigDecimal(rs.getString("valoare_discount"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		rs.close();
		return v;
	}

	/**
	 * Matches the parent id, an entry price compared with SQL equality, and only the calendar day
	 * of data_intrarii, since the column goes through date() and is compared against the formatted
	 * date.
	 */
	public static TranzactieDetaliuReala findByDetaliuPretIntrareData(final int tranzactieDetaliuId, final BigDecimal pretIntrare, final Date dataIntrarii) throws SQLException {
		TranzactieDetaliuReala t= null;
		String query = "SELECT * FROM tranzactii_detalii_reale WHERE tranzactie_detaliu_id = ? AND pret_intrare=? AND date(data_intrarii)=?";
		t = (TranzactieDetaliuReala) DBAccess.queryWithHandler(query, new Object[] { tranzactieDetaliuId, pretIntrare, Common.isoDateFormat.format(dataIntrarii) }, new ResultSetHandler() {
			
			@Override
			public Object handle(ResultSet rs) throws SQLException {
				// Only the first matching row is read; the result is null when no row matches or
				// when data_intrarii fails to parse, while a NumberFormatException from a bad
				// decimal is not caught here.
				if (rs.next())
					try {
						return (new TranzactieDetaliuReala(rs.getInt("tranzactie_detaliu_r_id"), rs.getInt("tranzactie_detaliu_id"), new BigDecimal(rs
							.getString("cantitate")), new BigDecimal(rs.getString("pret_intrare")), new BigDecimal(rs.getString("pret_iesire")), Common.isoDateFormat
							.parse(rs.getString("data_intrarii")), new BigDecimal(rs.getString("cantitate_stornata")), new BigDecimal(rs
							.getString("cantitate_conform_doc")), new BigDecimal(rs.getString("adaos_procent")!=null ? rs.getString("adaos_procent") : "0"), new BigDecimal(rs
									.getString("pret_cu_adaos")), new BigDecimal(rs.getString("valoare_discount"))));
					} catch (ParseException pe) {
						pe.printStackTrace();
					}
				return null;
			}
		});
		return t;
	}
	
	@SuppressWarnings("resource")
	public static TranzactieDetaliuReala getById(int tranzactieDetaliuId) throws SQLException {
		TranzactieDetaliuReala t = null;
		String query = "SELECT * FROM tranzactii_detalii_reale WHERE tranzactie_detaliu_id = ? ";
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { tranzactieDetaliuId });
		while (rs.next())
			try {
				// A row that throws here leaves t holding the previous good row, if any.
				t = (new TranzactieDetaliuReala(rs.getInt("tranzactie_detaliu_r_id"), rs.getInt("tranzactie_detaliu_id"), new BigDecimal(rs
						.getString("cantitate")), new BigDecimal(rs.getString("pret_intrare")), new BigDecimal(rs.getString("pret_iesire")), Common.isoDateFormat
						.parse(rs.getString("data_intrarii")), new BigDecimal(rs.getString("cantitate_stornata")), new BigDecimal(rs
						.getString("cantitate_conform_doc")), new BigDecimal(rs.getString("adaos_procent")!=null ? rs.getString("adaos_procent") : "0"), new BigDecimal(rs
								.getString("pret_cu_adaos")), new BigDecimal(rs.getString("valoare_discount"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		rs.close();
		return t;
	}

	/**
	 * Changes only the stored row whose tranzactie_detaliu_r_id equals id; objects already loaded
	 * in memory keep the old pretIesire.
	 */
	public static void updatePretIesire(BigDecimal pret, int id) throws SQLException {
		DBAccess.fetchUidWithParams("UPDATE tranzactii_detalii_reale SET pret_iesire = ? WHERE tranzactie_detaliu_r_id = ?", new Object[] { pret, id });
	}

	
	/**
	 * Writes the absolute value rather than adding to it: if 2 is stored and 3 is passed, the
	 * column becomes 3, not 5.
	 */
	public static void updateCantitateStornata(BigDecimal cantitate, int id) throws SQLException {
		DBAccess.fetchUidWithParams("UPDATE tranzactii_detalii_reale SET cantitate_stornata = ? WHERE tranzactie_detaliu_r_id = ?", new Object[] { cantitate, id });
	}
	
	/**
	 * Removes at most the one row with this tranzactie_detaliu_r_id.
	 */
	public static void deleteById(int id) throws SQLException {
		DBAccess.fetchUidWithParams("DELETE FROM tranzactii_detalii_reale WHERE tranzactie_detaliu_r_id = ?", new Object[] { id });
	}

	/**
	 * Removes every reale row under the given parent detail.
	 */
	public static void deleteByTranzactieDetaliuId(int id) throws SQLException {
		DBAccess.fetchUidWithParams("DELETE FROM tranzactii_detalii_reale WHERE tranzactie_detaliu_id = ?", new Object[] { id });
	}

	public BigDecimal getCantitateStornata() {
		return cantitateStornata;
	}

	public void setCantitateStornata(BigDecimal cantitateStornata) {
		this.cantitateStornata = cantitateStornata;
	}
	
	@SuppressWarnings("resource")
	public static Vector<TranzactieDetaliuReala> getByTranzactieAndArticol(int tranzactieId, int articolId) throws SQLException {
		Vector<TranzactieDetaliuReala> t = new Vector<TranzactieDetaliuReala>();
		// The query has two placeholders, bound in order to tranzactieId and articolId.
		String query = "SELECT tdr.* FROM tranzactii_detalii_reale tdr left join tranzactii_detalii td on   tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id WHERE tranzactie_id = ? and td.articol_id=?";
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { tranzactieId,articolId });
		while (rs.next())
			try {
				t.add(new TranzactieDetaliuReala(rs.getInt("tranzactie_detaliu_r_id"), rs.getInt("tranzactie_detaliu_id"), new BigDecimal(rs
						.getString("cantitate")), new BigDecimal(rs.getString("pret_intrare")), new BigDecimal(rs.getString("pret_iesire")), Common.isoDateFormat
						.parse(rs.getString("data_intrarii")), new BigDecimal(rs.getString("cantitate_stornata")), new BigDecimal(rs
						.getString("cantitate_conform_doc")),new BigDecimal(rs.getString("adaos_procent")!=null ? rs.getString("adaos_procent") : "0"), new BigDecimal(rs
						.getString("pret_cu_adaos")), new BigDecimal(rs.getString("valoare_discount"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		rs.close();
		return t;
	}
	
	@SuppressWarnings("resource")
	public static Vector<TranzactieDetaliuReala> getByTranzactieArticolPretIntrare(int tranzactieId, int articolId, BigDecimal pretIntrare) throws SQLException {
		Vector<TranzactieDetaliuReala> t = new Vector<TranzactieDetaliuReala>();
		String query = "SELECT tdr.* FROM tranzactii_detalii_reale tdr left join tranzactii_detalii td on   tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id WHERE tranzactie_id = ? and td.articol_id=? and tdr.pret_intrare = ? ";
		// The three parameters bind in the order of the placeholders: transaction, article, then
		// price.
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { tranzactieId,articolId,pretIntrare });
		while (rs.next())
			try {
				t.add(new TranzactieDetaliuReala(rs.getInt("tranzactie_detaliu_r_id"), rs.getInt("tranzactie_detaliu_id"), new BigDecimal(rs
						.getString("cantitate")), new BigDecimal(rs.getString("pret_intrare")), new BigDecimal(rs.getString("pret_iesire")), Common.isoDateFormat
						.parse(rs.getString("data_intrarii")), new BigDecimal(rs.getString("cantitate_stornata")), new BigDecimal(rs
						.getString("cantitate_conform_doc")),new BigDecimal(rs.getString("adaos_procent")!=null ? rs.getString("adaos_procent") : "0"), new BigDecimal(rs
						.getString("pret_cu_adaos")), new BigDecimal(rs.getString("valoare_discount"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		rs.close();
		return t;
	}

	/**
	 * Sums cantitate_conform_doc over all rows of one parent detail. Unlike the readers above, it
	 * swallows every exception and returns zero if one is thrown before the sum is read.
	 */
	public static BigDecimal getCantitateScriptica(int tranzactieDetaliuId){
		ResultSet rs;
		BigDecimal cantitate = BigDecimal.ZERO;
		try {
			// An aggregate with no GROUP BY always yields one row, so with no matching rows SUM is
			// NULL and getBigDecimal returns null instead of the zero default.
			rs = DBAccess.queryRowsWithParams("SELECT sum(cantitate_conform_doc) as cantitate FROM tranzactii_detalii_reale WHERE tranzactie_detaliu_id = ? ", new Object[] { tranzactieDetaliuId });
			if(rs.next()){
				cantitate = rs.getBigDecimal("cantitate");
			}
			rs.close();
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return cantitate;
	}


	/**
	 * Same flow as getCantitateScriptica but sums cantitate; it returns null when the parent has
	 * no rows and zero when the query throws.
	 */
	public static BigDecimal getDiferentaInventar(int tranzactieDetaliuId){
		ResultSet rs;
		BigDecimal cantitate = BigDecimal.ZERO;
		try {
			rs = DBAccess.queryRowsWithParams("SELECT sum(cantitate) as cantitate FROM tranzactii_detalii_reale WHERE tranzactie_detaliu_id = ? ", new Object[] { tranzactieDetaliuId });
			if(rs.next()){
				// For rows with cantitate 2 and 3 the result is 5, whatever their prices or dates.
				cantitate = rs.getBigDecimal("cantitate");
			}
			rs.close();
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return cantitate;
	}
	
}
