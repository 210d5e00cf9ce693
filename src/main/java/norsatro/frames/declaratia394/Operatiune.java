package norsatro.frames.declaratia394;

import java.util.ArrayList;

/**
 * One row of the 394 declaration: operation type, partner CIF and name, invoice count, base and
 * VAT as whole ints, plus any inverse operations tied to it. The removed flag starts false and is
 * only changed through setRemoved.
 */
public class Operatiune {
	private String tipOp;
	private String cif;
	private String denumire;
	private int baza;
	private int tva;
	private int nrFacturi;
	boolean removed;

	public Operatiune(String tip_op,String cif,String denumire,int nrFacturi, int baza, int tva,
			ArrayList<OperatiuneInversa> listOpInverse) {
		this.tipOp=tip_op;
		this.cif=cif;
		this.denumire=denumire;
		this.nrFacturi=nrFacturi;
		this.baza = baza;
		this.tva = tva;
		// The list is stored as given, not copied, so later changes by the caller show up here,
		// and null is kept as null.
		this.listOpInverse = listOpInverse;
		removed=false;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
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
	 * @return the cif
	 */
	public String getCif() {
		return cif;
	}

	/**
	 * @param cif the cif to set
	 */
	public void setCif(String cif) {
		this.cif = cif;
	}

	/**
	 * @return the denumire
	 */
	public String getDenumire() {
		return denumire;
	}

	/**
	 * @param denumire the denumire to set
	 */
	public void setDenumire(String denumire) {
		this.denumire = denumire;
	}

	/**
	 * Declared after the accessors but assigned in the constructor like the other fields;
	 * setListOpInverse replaces the reference outright.
	 */
	private ArrayList<OperatiuneInversa> listOpInverse;// operatiuni inverse

	/**
	 * @return the listOpInverse
	 */
	public ArrayList<OperatiuneInversa> getListOpInverse() {
		return listOpInverse;
	}

	/**
	 * @param listOpInverse the listOpInverse to set
	 */
	public void setListOpInverse(
			ArrayList<OperatiuneInversa> listOpInverse) {
		this.listOpInverse = listOpInverse;
	}

	/**
	 * @return the tip_op
	 */
	public String getTip_op() {
		return tipOp;
	}

	/**
	 * @param tip_op the tip_op to set
	 */
	public void setTip_op(String tip_op) {
		this.tipOp = tip_op;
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

	/**
	 * @return the nrFacturi
	 */
	public int getNrFacturi() {
		return nrFacturi;
	}

	/**
	 * @param nrFacturi the nrFacturi to set
	 */
	public void setNrFacturi(int nrFacturi) {
		this.nrFacturi = nrFacturi;
	}

}
