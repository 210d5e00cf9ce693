package norsatro.frames.declaratia394;

/**
 * Inverse operation attached to an Operatiune: base and VAT as ints with a code; the constructor
 * and setters check none of these values.
 */
public class OperatiuneInversa {
	private int baza;
	private int tva;
	private String cod;

	public OperatiuneInversa(int baza, int tva, String cod) {
		this.baza = baza;
		this.tva = tva;
		this.cod = cod;
	}

	/**
	 * @return the baza
	 */
	public int getBaza() {
		return baza;
	}

	/**
	 * @param baza the baza to set
	 */
	public void setBaza(int baza) {
		this.baza = baza;
	}

	/**
	 * @return the cod
	 */
	public String getCod() {
		return cod;
	}

	/**
	 * @param cod the cod to set
	 */
	public void setCod(String cod) {
		this.cod = cod;
	}

	/**
	 * @return the tva
	 */
	public int getTva() {
		return tva;
	}

	/**
	 * @param tva the tva to set
	 */
	public void setTva(int tva) {
		this.tva = tva;
	}

}
